package com.lorrazo.android.shuchusen.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens run on AppCompat, for the Toolbar as action bar and the support fragments.
 */
public abstract class BaseActivity extends AppCompatActivity
{
}
