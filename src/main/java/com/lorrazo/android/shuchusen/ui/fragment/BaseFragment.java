/*
 * Base for the app's support fragments, adding a shared readiness test built on the resumed state.
 */
package com.lorrazo.android.shuchusen.ui.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{

  /**
   * Resumed, so the fragment may report to its host and leave the back stack without losing
   * state.
   */
  protected boolean isReady() {
    return isResumed();
  }
}
