/*
 * Wires the main editing screen onto ImageEditActivity: it creates preferences, animations, icons
 * and helpers, restores the saved mode, URIs and color, and then binds views and click, long-press
 * and seek-bar handlers once the layout is set. Several parent methods are overridden so that
 * their body runs on a worker thread or on the main thread, whichever thread the call came from.
 * Activity results are routed by request code to the parent's handlers, and onSaveInstanceState
 * writes the same six keys that restoreState reads back.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.Application_;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.util.ImageLoader;
import com.lorrazo.android.shuchusen.util.IntentFactory;
import com.lorrazo.android.shuchusen.util.NotificationHelper;
import com.lorrazo.android.shuchusen.util.StorageHelper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends ImageEditActivity implements HasViews, OnViewChangedListener {
  /**
   * Notifier owned by this activity; onCreate makes it the current one while fields are set up, so
   * the listener registration lands on it, and each setContentView fires it.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  /**
   * Runs in onCreate before super.onCreate, so every field here exists before the parent's
   * onCreate runs. restoreState comes before initialize(), so initialize sees the mode, URIs and
   * color of a recreated activity rather than the initial values.
   */
  private void initFields(Bundle savedInstanceState) {
    Resources resources_ = getResources();
    appPreferences = new AppStatePrefs(this);
    settings = new AppSettingPrefs(this);
    // Registers with whichever notifier is current, which onCreate has just replaced with
    // viewInjector.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
    expandAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
    adFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
    shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
    expandIcon = ContextCompat.getDrawable(this, R.drawable.ic_shrink);
    shrinkIcon = ContextCompat.getDrawable(this, R.drawable.ic_expand);
    colorColumnNum = resources_.getInteger(R.integer.color_column_num);
    analytics = Application_.getInstance();
    storageHelper = new StorageHelper(this);
    intentFactory = new IntentFactory(this);
    imageLoader = new ImageLoader(this);
    notificationHelper = new NotificationHelper(this);
    restoreState(savedInstanceState);
    this.initialize();
  }

  /**
   * With a null bundle, as on a fresh start, the fields keep their initial values. The keys must
   * match onSaveInstanceState; a missing mSelectedColor reads as 0 because Bundle.getInt defaults
   * to 0, and a missing mode or URI reads as null.
   */
  private void restoreState(Bundle bundle) {
    if (bundle == null) {
      return;
    }
    mode = ((OutputMode) (bundle.getSerializable("mMode")));
    inputUri = ((Uri) (bundle.getParcelable("mUri")));
    cameraUri = ((Uri) (bundle.getParcelable("mCameraUri")));
    pendingUri = ((Uri) (bundle.getParcelable("mSavingUri")));
    outputUri = ((Uri) (bundle.getParcelable("mSavedUri")));
    color = (bundle.getInt("mSelectedColor"));
  }

  /**
   * Runs the parent's fetch on a BackgroundExecutor worker and returns at once; any Throwable is
   * passed to the default uncaught-exception handler instead of ending the task silently.
   */
  @Override
  void fetchRemoteConfig() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.fetchRemoteConfig();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * The chosen URI is captured as a final and handed to the parent's handler on a worker thread,
   * so the caller does not wait for it; failures go to the default uncaught-exception handler.
   */
  @Override
  void onSaveTargetSelected(final Uri uri) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.onSaveTargetSelected(uri);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * Unchecked cast: T is inferred from the caller's assignment, so a mismatched view type shows up
   * as a ClassCastException at the call site, and an id absent from the layout yields null.
   */
  @Override
  public <T extends View> T internalFindViewById(int resId) {
    return ((T) (findViewById(resId)));
  }

  /**
   * Called through viewInjector after each setContentView. Views are looked up again every time
   * and each listener is attached only when its view exists, so a layout without fab_share leaves
   * shareImage without a trigger. setupViews runs last, after all fields and listeners are in
   * place.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    rootView = ((View) hasViews.internalFindViewById(android.R.id.content));
    container = ((ViewGroup) hasViews.internalFindViewById(R.id.area_image));
    placeholderText = ((TextView) hasViews.internalFindViewById(R.id.label_caption));
    controllerPanel = hasViews.internalFindViewById(R.id.controller_container);
    lineControls = hasViews.internalFindViewById(R.id.state_container);
    alphaSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seek_alpha));
    lengthSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seek_length));
    weightSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seek_weight));
    intervalSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seek_interval));
    refreshFab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_refresh));
    kindFab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_kind));
    colorFab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_color));
    loadButton = hasViews.internalFindViewById(R.id.fab_gallery);
    saveFab = hasViews.internalFindViewById(R.id.fab_save);
    shareFab = hasViews.internalFindViewById(R.id.fab_share);
    doneFab = hasViews.internalFindViewById(R.id.fab_done);
    toggleFab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_shrink));
    adView = ((AdView) hasViews.internalFindViewById(R.id.adView));
    myAppAdView = hasViews.internalFindViewById(R.id.ad_myapp_container);
    calculatorRegularAdView = hasViews.internalFindViewById(R.id.ic_calculator_regular);
    calculatorDesignAdView = hasViews.internalFindViewById(R.id.ic_calculator_design);
    if (myAppAdView != null) {
      myAppAdView.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.openMyAppAd();
        }
      }
      );
    }
    if (refreshFab != null) {
      refreshFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.refreshSeed();
        }
      }
      );
    }
    if (kindFab != null) {
      kindFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.toggleShapeKind();
        }
      }
      );
    }
    if (colorFab != null) {
      colorFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.showColorPicker();
        }
      }
      );
      // A long press opens the RGB picker. Returning true consumes the event.
      colorFab.setOnLongClickListener(new View.OnLongClickListener() {


        public boolean onLongClick(View view) {
          MainActivity_.this.showRgbPicker();
          return true;
        }
      }
      );
    }
    if (loadButton != null) {
      loadButton.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.onPickRequested();
        }
      }
      );
      // A long press starts a camera capture instead of the picker; returning true consumes it, so
      // the click handler does not also fire.
      loadButton.setOnLongClickListener(new View.OnLongClickListener() {


        public boolean onLongClick(View view) {
          MainActivity_.this.startCameraCapture();
          return true;
        }
      }
      );
    }
    if (saveFab != null) {
      saveFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.startSave();
        }
      }
      );
    }
    if (shareFab != null) {
      shareFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.shareImage();
        }
      }
      );
    }
    if (doneFab != null) {
      doneFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.finishWithResult();
        }
      }
      );
    }
    if (toggleFab != null) {
      toggleFab.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          MainActivity_.this.toggleController();
        }
      }
      );
    }
    // The same pattern holds for all four seek bars: every reported progress change, from the user
    // or from code, calls clearOutput, while onStateChanged runs once when the touch is released.
    // Example: dragging from 10 to 40 calls clearOutput on each reported value and onStateChanged
    // once at 40.
    if (alphaSeekBar != null) {
      alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
          MainActivity_.this.clearOutput();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
          MainActivity_.this.onStateChanged();
        }
      }
      );
    }
    if (lengthSeekBar != null) {
      lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
          MainActivity_.this.clearOutput();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
          MainActivity_.this.onStateChanged();
        }
      }
      );
    }
    if (weightSeekBar != null) {
      weightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
          MainActivity_.this.clearOutput();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
          MainActivity_.this.onStateChanged();
        }
      }
      );
    }
    if (intervalSeekBar != null) {
      intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
          MainActivity_.this.clearOutput();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
          MainActivity_.this.onStateChanged();
        }
      }
      );
    }
    setupViews();
  }

  /**
   * Posts the parent's ad loading to the main thread with a 2000 ms delay, so it starts two
   * seconds after this call.
   */
  @Override
  void loadShapeAd() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        MainActivity_.super.loadShapeAd();
      }
    }
    , 2000);
  }

  /**
   * The parent's share runs on the main thread with no added delay, whatever thread called this.
   */
  @Override
  void shareWithUri(final Intent shareIntent, final Uri fileUri) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        MainActivity_.super.shareWithUri(shareIntent, fileUri);
      }
    }
    , 0);
  }

  /**
   * The loaded result is handed to the parent on the main thread, so the parent's handler can
   * touch views even when the call comes from a worker.
   */
  @Override
  void onImageLoaded(final ImageLoader.Result result) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        MainActivity_.super.onImageLoaded(result);
      }
    }
    , 0);
  }

  /**
   * The final parameter outputUri, not the field of the same name, is what reaches the parent's
   * handler on the main thread.
   */
  @Override
  void onSaveResult(final boolean isSuccess, final Uri outputUri) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        MainActivity_.super.onSaveResult(isSuccess, outputUri);
      }
    }
    , 0);
  }

  /**
   * The fallback share runs on a worker thread; failures go to the default uncaught-exception
   * handler.
   */
  @Override
  void shareFallback(final Intent shareIntent) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.shareFallback(shareIntent);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * super runs first, then the request code picks one parent handler: 1 goes to onResetResult, 2
   * to onImageResult, 3 to onCameraResult and 4 to onSaveLocationPicked. Any other code stops
   * after super.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        onResetResult(resultCode);
        break;
      case 2:
        onImageResult(resultCode, data);
        break;
      case 3:
        onCameraResult(resultCode, data);
        break;
      case 4:
        onSaveLocationPicked(resultCode, data);
        break;
      default:
        break;
    }
  }

  /**
   * Order matters: viewInjector is made current so initFields registers this activity on it, the
   * parent's onCreate runs with all fields set, the previous notifier is put back, and only then
   * does setContentView fire viewInjector, which binds the views.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
    initFields(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_main);
  }

  /**
   * The parent's return value decides whether the inflated menu is shown.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.activity_main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Only menu_settings is handled here and consumed with true; other items fall through to the
   * parent.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_settings) {
      openSettings();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Writes the six values under the keys that restoreState reads; renaming a key on one side only
   * would lose that value after recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("mMode", mode);
    outState.putParcelable("mUri", inputUri);
    outState.putParcelable("mCameraUri", cameraUri);
    outState.putParcelable("mSavingUri", pendingUri);
    outState.putParcelable("mSavedUri", outputUri);
    outState.putInt("mSelectedColor", color);
  }

  /**
   * All three setContentView variants fire viewInjector after the layout is set, so every new
   * content view rebinds the views, reattaches the listeners and reruns setupViews.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewInjector.notifyViewChanged(this);
  }

  /**
   * The parent's input loading runs on a worker thread; failures go to the default
   * uncaught-exception handler.
   */
  @Override
  void loadInputImage() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.loadInputImage();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }
}
