/*
 * Loads an image (picked, captured with the camera, or passed in by another app through VIEW,
 * EDIT, SEND, PICK or GET_CONTENT) and overlays an effect drawn by the EffectImageView's drawer,
 * tuned by four sliders, a color and one of two shape kinds. The image is then saved, shared or
 * returned to the caller. initialize must run before setupViews, since readIntentData depends on
 * the action flags set by logAction. The URI fields inputUri, cameraUri, pendingUri and outputUri,
 * plus the isSaving and isSavePending flags, are the shared state; refreshUi derives every
 * button's visibility from inputUri and outputUri. Output goes through an OutputTarget: SaveTarget
 * writes the image and reports to onSaveResult, while CameraTarget hands the URI to a camera app
 * and onCameraResult loads the capture as new input.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.BaseApplication;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.model.RecentColors;
import com.lorrazo.android.shuchusen.model.effect.Effect;
import com.lorrazo.android.shuchusen.storage.UriProvider;
import com.lorrazo.android.shuchusen.ui.view.image.EffectImageView;
import com.lorrazo.android.shuchusen.util.ImageLoader;
import com.lorrazo.android.shuchusen.util.IntentFactory;
import com.lorrazo.android.shuchusen.util.NotificationHelper;
import com.lorrazo.android.shuchusen.util.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Date;

import me.priyesh.chroma.ChromaDialog;
import me.priyesh.chroma.ColorMode;
import me.priyesh.chroma.ColorSelectListener;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class ImageEditActivity extends BaseActivity
	implements SaveProgressFragment.SaveResultListener, EffectImageView.Listener {
	private static final String TAG = ImageEditActivity.class.getName();
	/**
	 * Bundle key for the shape kind name, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String STATE_KIND = TAG + "_state_kind";
	/**
	 * Tag used both to add the save progress fragment and to find it again when the save result
	 * arrives.
	 */
	private static final String FRAGMENT_SAVE = TAG + "_fragment_save";

	/**
	 * Each kind bundles its layout, toolbar icon and the hint shown after loading. RECT hides the
	 * line controls.
	 */
	enum ShapeKind {
		SHUCHUSEN(R.layout.part_shuchusen_image, R.drawable.ic_shuchusen, R.string.tap_image),
		RECT(R.layout.part_rect_image, R.drawable.ic_rect_area, R.string.drag_image);

		private int layoutRes;
		private int iconRes;
		private int labelRes;

		ShapeKind(int layout, int icon, int label) {
			layoutRes = layout;
			iconRes = icon;
			labelRes = label;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getLayoutRes() {
			return layoutRes;
		}

		public int getLabelRes() {
			return labelRes;
		}
	}

	enum OutputMode {
		SAVE, CAMERA
	}

	int colorColumnNum;
	AppSettingPrefs settings;
	AppStatePrefs appPreferences;
	View rootView;
	ViewGroup container;
	EffectImageView imageView;
	TextView placeholderText;
	View controllerPanel;
	View lineControls;
	SeekBar alphaSeekBar;
	SeekBar lengthSeekBar;
	SeekBar weightSeekBar;
	SeekBar intervalSeekBar;
	FloatingActionButton refreshFab;
	FloatingActionButton kindFab;
	FloatingActionButton colorFab;
	View loadButton;
	View saveFab;
	View shareFab;
	View doneFab;
	FloatingActionButton toggleFab;
	AdView adView;
	View myAppAdView;
	View calculatorRegularAdView;
	View calculatorDesignAdView;

	/**
	 * Chosen by setMode, which also replaces outputTarget; null leaves no target until startSave
	 * or startCameraCapture sets one.
	 */
	OutputMode mode;

	BaseApplication analytics;

	ImageLoader imageLoader;
	IntentFactory intentFactory;
	StorageHelper storageHelper;
	NotificationHelper notificationHelper;

	/**
	 * Source of the shown image; non-null means the edit controls and save button are offered.
	 */
	Uri inputUri;
	/**
	 * Set only while a camera capture is pending; onCameraResult either promotes it to inputUri or
	 * deletes it, and then clears it.
	 */
	Uri cameraUri;
	/**
	 * The just-written file, kept between a successful write and the listener's
	 * onSaveResult(boolean), which promotes it to outputUri or deletes it.
	 */
	Uri pendingUri;
	/**
	 * Last saved output; non-null shows share and done buttons. Color changes, cleared images and
	 * new inputs reset it to null because the saved file no longer matches the view.
	 */
	Uri outputUri;
	OutputTarget outputTarget;
	private ShapeKind shapeKind;
	/**
	 * Re-entry guard for startSave; it is released on every end path of a save, including refused
	 * permission and a cancelled location pick.
	 */
	private boolean isSaving;
	/**
	 * Set when the progress listener reports failure while a save is still running, so the file
	 * that onSaveResult(boolean, Uri) later receives is deleted rather than kept.
	 */
	private boolean isSavePending;
	private RecentColors colorSettings;

	int color = Color.WHITE;
	Animation fadeInAnimation;
	Animation expandAnimation;
	Animation adFadeInAnimation;
	private FirebaseRemoteConfig remoteConfig;
	Animation shrinkAnimation;
	Drawable expandIcon;
	private boolean isViewAction;
	private boolean isPickAction;
	Drawable shrinkIcon;

	private Effect drawer;

	/**
	 * An empty stored string yields an empty recent-color list; unparsable JSON is logged and also
	 * yields an empty list.
	 */
	private void initSettings() {
		String colorsJson = appPreferences.makedColorsJson().get();

		colorSettings = TextUtils.isEmpty(colorsJson) ? new RecentColors() :
			loadFromJson(colorsJson);
	}

	private RecentColors loadFromJson(String json) {
		try {
			return RecentColors.fromJson(json);
		} catch (IOException e) {
			Crashlytics.logException(e);

			return new RecentColors();
		}
	}

	/**
	 * Asks the user for a save location with request code 4. If no document request can be
	 * started, the error is shown and isSaving is released so startSave accepts taps again.
	 */
	private void requestSave(String fileName) {
		if (storageHelper.requestCreateDocument(this, 4, fileName, "image/png")) {
			return;
		}

		Snackbar.make(rootView, R.string.err_cant_save, Snackbar.LENGTH_SHORT).show();
		isSaving = false;

		Crashlytics.log("can't request saving.");
	}

	/**
	 * The output URI goes in both the data field and EXTRA_STREAM, so callers reading either one
	 * get it.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.setData(outputUri);
		intent.putExtra(Intent.EXTRA_STREAM, outputUri);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Any exception from the direct launch is logged, and the fallback re-shares outputUri as a
	 * FileProvider URI.
	 */
	private void startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		} catch (Exception e) {
			Crashlytics.logException(e);

			shareFallback(intent);
		}
	}

	/**
	 * Already visible views are left alone so the fade-in does not replay on every refreshUi.
	 */
	private void showView(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}

		view.startAnimation(fadeInAnimation);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs at most until the hint has been shown once, and only while the resident notification
	 * setting is on. The toast is posted 4000 ms later and skipped if the activity is finishing by
	 * then. The preference is marked only when the toast is actually shown.
	 */
	private void showNotificationHint() {
		boolean shown = appPreferences.hasExplainedNotificationResident().get();
		if (shown) return;

		boolean result = settings.isNotificationResidentEnabled().get();
		if (!result) {
			return;
		}

		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}

					Toast toast = Toast.makeText(
						ImageEditActivity.this,
						R.string.explain_for_launching_from_notification,
						Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();

					appPreferences.edit().hasExplainedNotificationResident().put(true).apply();

					analytics.logEvent("first_caption_about_launch_from_notification_is_shown");
				}
			},
			4000);
	}

	private void applyColorSettings() {
		// Each slider is read as a fraction of 100 and scaled, then negated for length and
		// interval, so a higher slider gives a smaller radius and step. At progress 50: alpha 127,
		// length -30, weight 400, interval -90.
		int alpha = (int) (alphaSeekBar.getProgress() / 100f * 255);
		// The int cast truncates before negating: progress 33 gives 19.8, which becomes 19 and
		// then -19.
		int length = (int) (lengthSeekBar.getProgress() / 100f * 60) * -1;
		int weight = (int) (weightSeekBar.getProgress() / 100f * 800);
		int interval = (int) (intervalSeekBar.getProgress() / 100f * 180) * -1;

		drawer.setAlpha(alpha);
		// Worked numbers: length -30 gives radius 0.3. The range runs from 0.6 at progress 0 down
		// to 0.0 at progress 100.
		drawer.setRadius((length + 60) * 1.f / 100);
		// Weight 400 gives scale 0.6. The range runs from 0.2 at progress 0 to 1.0 at progress 100.
		drawer.setScale((weight + 200) / 1000.f);
		// Interval -90 gives step (-90 + 30 + 180) / 10 = 12. The range runs from 21 at progress 0
		// down to 3 at progress 100.
		drawer.setStep((interval + 30 + 180) / 10f);

		imageView.invalidate();
	}

	/**
	 * Recomputes all button visibility from inputUri, outputUri, shapeKind and the action flags.
	 * It also pushes the current color into the drawer and tints the color button with
	 * LightingColorFilter(0, color), which multiplies the icon's RGB by zero and adds the color,
	 * so the icon shows as a solid swatch of that color.
	 */
	private void refreshUi() {
		if (hasInputImage()) {
			if (shapeKind == ShapeKind.SHUCHUSEN) {
				showView(refreshFab);
			} else {
				refreshFab.setVisibility(View.GONE);
			}

			showView(saveFab);
			showView(toggleFab);
		} else {
			hideView(refreshFab);
			hideView(saveFab);
			hideView(toggleFab);
		}

		if (hasOutputImage()) {
			showView(shareFab);

			// The done button only appears for pick or edit callers, and only once there is output
			// to return.
			if (isPickAction) {
				showView(doneFab);
			} else {
				hideView(doneFab);
			}
		} else {
			hideView(shareFab);
			hideView(doneFab);
		}

		// Callers that pass an image in never get the load button; nothing here makes it visible
		// again.
		if (isViewAction) {
			loadButton.setVisibility(View.GONE);
		}

		drawer.setColor(color);
		imageView.invalidate();
		Drawable drawable = colorFab.getDrawable();
		drawable.setColorFilter(new LightingColorFilter(0, color));
		colorFab.setImageDrawable(drawable);

		if (hasInputImage()) {
			placeholderText.setVisibility(View.GONE);
			kindFab.setAnimation(expandAnimation);
			kindFab.setVisibility(View.VISIBLE);
			colorFab.setVisibility(View.VISIBLE);

			switch (shapeKind) {
				case SHUCHUSEN:
					lineControls.setAnimation(expandAnimation);
					lineControls.setVisibility(View.VISIBLE);
					break;
				case RECT:
					lineControls.setVisibility(View.INVISIBLE);
					break;
			}
		} else {
			placeholderText.setVisibility(View.VISIBLE);
			lineControls.setVisibility(View.GONE);
			kindFab.setVisibility(View.GONE);
			colorFab.setVisibility(View.INVISIBLE);
		}

		kindFab.setImageResource(shapeKind.getIconRes());
	}

	/**
	 * The file name is the current epoch milliseconds plus .png. With a stored tree URI, the file
	 * is created inside that tree, or the user is asked for a location again if the tree no longer
	 * exists. Without one, write permission is required; request code 2 re-enters saveImage once
	 * permission is granted. The resulting URI goes to outputTarget, so camera capture reuses this
	 * same location logic.
	 */
	private void saveImage() {
		String fileName = new Date().getTime() + ".png";
		String treeUri = settings.treeUri().get();

		if (!TextUtils.isEmpty(treeUri)) {
			DocumentFile directory = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(treeUri));
			if (!directory.exists()) {
				requestSave(fileName);
				return;
			}

			DocumentFile file = directory.createFile("image/png", fileName);
			outputTarget.handleOutput(file.getUri());

			analytics.logEvent("save_with_tree_uri");
		} else {
			if (ContextCompat.checkSelfPermission(
				this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
					.requestPermissions(this, new String[]{ permission.WRITE_EXTERNAL_STORAGE }, 2);
			} else {
				UriProvider.UriCallback callback = new UriProvider.UriCallback() {
					@Override
					public void onFileMissing() {
						Snackbar.make(rootView, R.string.err_cant_save, Snackbar.LENGTH_SHORT).show();
						isSaving = false;
						Crashlytics.log("can't request saving.");
					}

					@Override
					public boolean isUriValid(Uri uri) {
						// The URI's last path segment becomes the suggested name for a
						// create-document request with code 4.
						return storageHelper
							.requestCreateDocument(ImageEditActivity.this, 4, uri.getLastPathSegment(), "image/png");
					}
				};

				UriProvider helper = UriProvider.create(getApplicationContext(), storageHelper, callback);
				Uri uri = helper.getUri(fileName);

				// When UriProvider yields no URI, nothing is written or launched from here.
				if (uri == null) {
					return;
				}

				outputTarget.handleOutput(uri);
				analytics.logEvent("save_directory");
			}
		}
	}

	/**
	 * Document URIs are deleted through DocumentFile, other content URIs (MediaStore, FileProvider)
	 * through their provider. Any other URI is treated as a plain file path.
	 */
	private void deleteUri(Uri uri) {
		if (DocumentFile.isDocumentUri(getApplicationContext(), uri)) {
			DocumentFile file = DocumentFile.fromSingleUri(getApplicationContext(), uri);
			file.delete();
		} else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			getContentResolver().delete(uri, null, null);
		} else {
			File file = new File(uri.getPath());
			file.delete();
		}
	}

	private void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	private void loadAd() {
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	/**
	 * Each inflation brings a new drawer, so the slider values must be applied to it again.
	 */
	private void initDrawer() {
		drawer = imageView.getDrawer();

		applyColorSettings();
	}

	/**
	 * The XML defaults answer getString and getDouble until a fetched config has been activated.
	 */
	private void initRemoteConfig() {
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
			.setDeveloperModeEnabled(false)
			.build();
		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setConfigSettings(configSettings);
		remoteConfig.setDefaults(R.xml.remote_config_defaults);
	}

	private void applyMode() {
		setMode(mode);
	}

	/**
	 * The history flag takes precedence over the notification extra; otherwise the launch counts
	 * as from the launcher. It also syncs the resident notification with the current setting.
	 */
	private void logLaunchSource() {
		boolean launchFromHistory = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) ==
			Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;

		boolean launchFromNotification = getIntent().getBooleanExtra(NotificationHelper.EXTRA_LAUNCH_FROM_NOTIFICATION, false);
		String launchSource;

		if (launchFromHistory) {
			launchSource = "launch from history";
		} else {
			if (launchFromNotification) {
				launchSource = "launch from notification";
			} else {
				launchSource = "launch from launcher";
			}
		}

		analytics.logEvent(launchSource);
		Log.d(TAG, launchSource);

		notificationHelper.update(settings.isNotificationResidentEnabled().get());
	}

	/**
	 * Replaces any previous image view, so the caller must reload the input afterwards, as
	 * toggleShapeKind and onRestoreInstanceState do.
	 */
	private void inflateDrawer() {
		imageView = (EffectImageView) View.inflate(this, shapeKind.getLayoutRes(), null);

		container.removeAllViews();
		container.addView(imageView);
		initDrawer();
	}

	private boolean hasInputImage() {
		return inputUri != null;
	}

	private boolean hasOutputImage() {
		return outputUri != null;
	}

	/**
	 * A missing or empty action leaves both flags false, which means a normal launch with load
	 * enabled and no done button.
	 */
	private void logAction() {
		String action = getIntent().getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		// ACTION_EDIT sets both flags: the load button is hidden, and the done button, which returns
		// the result to the caller, is enabled.
		isViewAction = action.equals(Intent.ACTION_VIEW) ||
			action.equals(Intent.ACTION_EDIT) ||
			action.equals(Intent.ACTION_SEND);

		isPickAction = action.equals(Intent.ACTION_PICK) ||
			action.equals(Intent.ACTION_GET_CONTENT) ||
			action.equals(Intent.ACTION_EDIT);

		// Every action except MAIN is logged as coming from another app, including an ACTION_VIEW
		// launch.
		String eventName = action.equals(Intent.ACTION_MAIN) ? "launch_from_launcher" : "launch_from_other_app";
		analytics.logEvent(eventName);
	}

	/**
	 * Without read permission it asks with request code 1, and the permission callback calls back
	 * here once granted. The picker result uses request code 2, which is separate from permission
	 * code 2.
	 */
	private void pickImage() {
		if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
				.requestPermissions(this, new String[]{ permission.READ_EXTERNAL_STORAGE }, 1);
			return;
		}

		Intent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		startActivityForResult(intent, 2);
	}

	/**
	 * Only for VIEW, EDIT or SEND launches. The intent's data URI is preferred; otherwise
	 * EXTRA_STREAM is stringified and parsed. If neither is present, inputUri stays null and
	 * loadInputImage does nothing.
	 */
	private void readIntentData() {
		if (!isViewAction) {
			return;
		}

		inputUri = getIntent().getData();

		if (inputUri == null) {
			Object param = getIntent().getExtras().get(Intent.EXTRA_STREAM);

			String paramText = null;
			if (param != null) {
				paramText = param.toString();
			}

			if (!TextUtils.isEmpty(paramText)) {
				inputUri = Uri.parse(paramText);
			} else {
				Log.e(TAG, "Uri is not pass.");
			}
		}

		loadInputImage();
	}

	/**
	 * Remote config must be initialised before fetchRemoteConfig and before loadShapeAd reads it
	 * in setupViews. logAction sets the flags that readIntentData and refreshUi use later.
	 */
	void initialize() {
		if (isFinishing()) {
			return;
		}

		shapeKind = ShapeKind.SHUCHUSEN;

		logLaunchSource();
		logAction();

		initRemoteConfig();

		applyMode();

		fetchRemoteConfig();

		initSettings();
		showNotificationHint();
	}

	/**
	 * inflateDrawer must come before refreshUi and readIntentData, because both use drawer and
	 * imageView.
	 */
	void setupViews() {
		if (isFinishing()) {
			return;
		}

		setSupportActionBar(findViewById(R.id.toolbar));

		loadAd();
		loadShapeAd();

		inflateDrawer();
		refreshUi();

		readIntentData();
	}

	void clearOutput() {
		outputUri = null;
		refreshUi();
		applyColorSettings();
	}

	/**
	 * Any remote value other than "calculator.regular" selects the design calculator. If the first
	 * intent has no handler, the same app's intent is rebuilt with false and launched instead.
	 */
	void openMyAppAd() {
		String id = remoteConfig.getString("shuchusen_myapp_ad");

		try {
			Intent intent;

			if ("calculator.regular".equals(id)) {
				intent = intentFactory.createCalculatorRegularIntent(true);
				analytics.logEvent("click_ad_myapp_calculator_regular");
			} else {
				intent = intentFactory.createCalculatorDesignIntent(true);
				analytics.logEvent("click_ad_myapp_calculator_design");
			}

			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent;

			if ("calculator.regular".equals(id)) {
				intent = intentFactory.createCalculatorRegularIntent(false);
			} else {
				intent = intentFactory.createCalculatorDesignIntent(false);
			}

			startActivity(intent);
		}
	}

	/**
	 * The swatch size is 200 dp in pixels, so at density 2.0 it is 400 px. Picking a swatch does
	 * not add the color to the recent list; only the RGB picker does that.
	 */
	void showColorPicker() {
		ColorPickerDialog dialogFragment = new ColorPickerDialog();

		dialogFragment.setColors(colorSettings.toIntArray(), color);

		int size = (int) (200 * getResources().getDisplayMetrics().density);

		dialogFragment.setArguments(
			R.string.blank,
			colorColumnNum,
			size);

		dialogFragment.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int value) {
				color = value;

				outputUri = null;
				refreshUi();

				analytics.logEvent("change_color");
			}
		});

		dialogFragment.show(getFragmentManager(), "colorPicker");
	}

	void finishWithResult() {
		returnResult();
	}

	void onPickRequested() {
		pickImage();
	}

	/**
	 * Switches between the two kinds, then rebuilds the view and reloads the current input into
	 * it.
	 */
	void toggleShapeKind() {
		shapeKind = shapeKind == ShapeKind.SHUCHUSEN ? ShapeKind.RECT : ShapeKind.SHUCHUSEN;

		inflateDrawer();
		loadInputImage();

		analytics.logEvent("change_kind_" + shapeKind.name());
	}

	void refreshSeed() {
		drawer.randomize();
		imageView.invalidate();

		analytics.logEvent("refresh_seed");
	}

	/**
	 * Later taps are ignored until the running save ends and clears isSaving.
	 */
	void startSave() {
		if (isSaving) {
			return;
		}

		isSaving = true;
		outputTarget = new SaveTarget();

		saveImage();
	}

	/**
	 * From Android N on, launch failures fall back to a FileProvider share; older versions launch
	 * directly.
	 */
	void shareImage() {
		analytics.logEvent("share_image");

		Intent intent = intentFactory.createShareIntent(outputUri);

		if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			startActivitySafely(intent);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * A GONE panel expands; any other state, including INVISIBLE, collapses it.
	 */
	void toggleController() {
		if (controllerPanel.getVisibility() == View.GONE) {
			controllerPanel.startAnimation(expandAnimation);
			controllerPanel.setVisibility(View.VISIBLE);
			toggleFab.setImageDrawable(expandIcon);

			analytics.logEvent("expand_controller");
		} else {
			controllerPanel.startAnimation(shrinkAnimation);
			controllerPanel.setVisibility(View.GONE);
			toggleFab.setImageDrawable(shrinkIcon);

			analytics.logEvent("shrink_controller");
		}
	}

	/**
	 * A chosen color is applied, added to the recent colors and persisted as JSON. If
	 * serialization fails it is only logged, and the color stays applied for this session.
	 */
	void showRgbPicker() {
		ChromaDialog.Builder builder = new ChromaDialog.Builder();

		builder.initialColor(color);
		builder.colorMode(ColorMode.RGB);

		builder.onColorSelected(new ColorSelectListener() {
			@Override
			public void onColorSelected(@ColorInt int value) {
				color = value;

				colorSettings.add(value);
				outputUri = null;
				refreshUi();

				analytics.logEvent("make_color");

				try {
					appPreferences
						.edit()
						.makedColorsJson()
						.put(colorSettings.toJson())
						.apply();
				} catch (JsonProcessingException e) {
					Crashlytics.logException(e);
				}
			}
		});

		builder.create().show(getSupportFragmentManager(), null);
	}

	/**
	 * Unlike startSave there is no isSaving guard; the camera writes into the URI that saveImage
	 * picks.
	 */
	void startCameraCapture() {
		outputTarget = new CameraTarget();
		saveImage();
	}

	void openSettings() {
		SettingsActivity_.SettingsIntentBuilder intent = new SettingsActivity_.SettingsIntentBuilder(this);
		intent.startForResult(1);

		analytics.logEvent("open_settings");
	}

	/**
	 * On success the capture becomes the new input with a reset drawer. On cancel or failure the
	 * reserved output file is deleted.
	 */
	void onCameraResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			drawer.reset();
			inputUri = cameraUri;
			outputUri = null;

			loadInputImage();
			analytics.logEvent("load_camera");
		} else {
			deleteUri(cameraUri);
		}

		cameraUri = null;
	}

	void onImageResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			drawer.reset();
			inputUri = data.getData();
			outputUri = null;

			loadInputImage();
			analytics.logEvent("load_image");
		}
	}

	/**
	 * Before Lollipop the returned URI is already the new document. From Lollipop on it is treated
	 * as a tree: a timestamped file is created in it, read and write access is persisted (the two
	 * flag bits are distinct, so + equals |), and the tree is stored so saveImage uses it directly
	 * next time.
	 */
	void onSaveLocationPicked(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			isSaving = false;
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			outputTarget.handleOutput(data.getData());
		} else {
			DocumentFile tree = DocumentFile.fromTreeUri(getApplicationContext(), data.getData());

			String fileName = new Date().getTime() + ".png";
			DocumentFile file = tree.createFile("image/png", fileName);

			outputTarget.handleOutput(file.getUri());

			getContentResolver().takePersistableUriPermission(
				data.getData(),
				Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			settings.edit().treeUri().put(tree.getUri().toString()).apply();
		}
	}

	/**
	 * Only a RESULT_OK from the reset screen reloads the drawer's bitmap.
	 */
	void onResetResult(int resultCode) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		drawer.loadBitmap();
		imageView.invalidate();
	}

	void onStateChanged() {
		analytics.logEvent("shuchusen_state_changed");
	}

	/**
	 * Fetched values are cached for 3600 seconds, or 0 in developer mode. On success they are
	 * activated, so only later reads of remoteConfig see them.
	 */
	void fetchRemoteConfig() {
		long cacheExpiration = 3600;

		if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			// 開発者モードの場合は即時取得を優先する
			cacheExpiration = 0;
		}

		remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					remoteConfig.activateFetched();
				} else {
					Crashlytics.log("can't load remote config.");
				}
			}
		});
	}

	/**
	 * Shows the progress fragment on the back stack, writes the image synchronously on this
	 * thread, then reports the outcome with the written URI.
	 */
	void onSaveTargetSelected(Uri uri) {
		pendingUri = null;

		SaveProgressFragment fragment = new SaveProgressFragment_.FragmentBuilder().build();
		getSupportFragmentManager()
			.beginTransaction()
			.addToBackStack(null)
			.add(android.R.id.content, fragment, FRAGMENT_SAVE)
			.commit();

		boolean isSuccessful = imageLoader.writeImage(imageView, uri);
		onSaveResult(isSuccessful, uri);
	}

	/**
	 * A null mode clears outputTarget; an enum value outside CAMERA and SAVE throws.
	 */
	public void setMode(OutputMode mode) {
		this.mode = mode;

		if (mode == null) {
			outputTarget = null;
			return;
		}

		switch (mode) {
			case CAMERA:
				outputTarget = new CameraTarget();

				break;
			case SAVE:
				outputTarget = new SaveTarget();

				break;
			default:
				throw new IllegalStateException("unknown mode: " + mode);
		}
	}

	/**
	 * Progress-listener callback. A failure while saving flags isSavePending and deletes the
	 * pending file. A success promotes pendingUri to outputUri, or sets outputUri to null if
	 * nothing is pending.
	 */
	@Override
	public void onSaveResult(boolean isSuccessful) {
		if (!isSuccessful && isSaving) {
			isSavePending = true;
		}

		if (!isSuccessful && pendingUri != null) {
			deleteUri(pendingUri);
			pendingUri = null;
		}

		if (isSuccessful) {
			outputUri = pendingUri;
		}

		refreshUi();
	}

	@Override
	public void onImageCleared() {
		outputUri = null;
		refreshUi();
	}

	/**
	 * Hidden whenever either calculator app is installed. Otherwise nextInt(100) draws 0 to 99 and
	 * the ad shows when the draw is below the configured frequency: a frequency of 30 shows it for
	 * draws 0 to 29, about 30% of launches; 0 never shows it and 100 always does.
	 */
	void loadShapeAd() {
		boolean isSuppressed = intentFactory.isCalculatorRegularInstalled() ||
			intentFactory.isCalculatorDesignInstalled();

		double frequency = remoteConfig.getDouble("shuchusen_myapp_ad_frequency");
		String id = remoteConfig.getString("shuchusen_myapp_ad");
		SecureRandom random = new SecureRandom();

		if (isSuppressed || random.nextInt(100) >= frequency) {
			myAppAdView.setVisibility(View.GONE);
		} else {
			if ("calculator.regular".equals(id)) {
				calculatorRegularAdView.setVisibility(View.VISIBLE);
				calculatorDesignAdView.setVisibility(View.GONE);

				analytics.logEvent("show_ad_myapp_calculator_regular");
			} else {
				calculatorRegularAdView.setVisibility(View.GONE);
				calculatorDesignAdView.setVisibility(View.VISIBLE);

				analytics.logEvent("show_ad_myapp_calculator_design");
			}

			myAppAdView.setAnimation(adFadeInAnimation);
			myAppAdView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The URI's path is wrapped with the package's ".fileprovider" authority so the receiver gets
	 * a content URI.
	 */
	void shareWithUri(Intent intent, Uri uri) {
		if (uri != null) {
			File file = new File(uri.getPath());

			Uri shareUri = FileProvider
				.getUriForFile(this, getPackageName() + ".fileprovider", file);

			startActivity(intentFactory.createShareIntent(shareUri));
		} else {
			Crashlytics.log("can't share.");
			analytics.logEvent("cannot_share");

			Snackbar.make(rootView, R.string.err_cant_share, Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Orientation is read from inputUri before the bitmap is set. The success snackbar carries the
	 * hint for the current shape kind.
	 */
	void onImageLoaded(ImageLoader.Result result) {
		if (isFinishing()) {
			return;
		}

		if (result.isSuccessful()) {
			imageView.setOrientation(imageLoader.readOrientation(inputUri));
			imageView.setImageBitmap(result.bitmap);

			if (result.shrunk) {
				Crashlytics.log("load shrinked image");
			}

			Snackbar.make(rootView, shapeKind.getLabelRes(), Snackbar.LENGTH_SHORT).show();
		} else {
			Snackbar.make(rootView, R.string.err_cant_load, Snackbar.LENGTH_SHORT).show();
			Crashlytics.log("can't load image.");
		}

		refreshUi();
	}

	/**
	 * isSavePending is captured before the finishing check. If it was set by a failure during this
	 * save, the freshly written file is deleted instead of being offered; so is a failed one.
	 */
	void onSaveResult(boolean isSuccessful, Uri uri) {
		boolean savePending = isSavePending;

		if (isFinishing()) {
			return;
		}

		if (isSuccessful) {
			if (savePending) {
				deleteUri(uri);
			} else {
				pendingUri = uri;
				SaveProgressFragment fragment = (SaveProgressFragment)
					getSupportFragmentManager().findFragmentByTag(FRAGMENT_SAVE);

				if (fragment != null) {
					fragment.onImageSaved();
				}
			}

			analytics.logEvent("save_image");

			// The first save time is recorded only once and never overwritten.
			if (!appPreferences.firstSaveDate().exists()) {
				appPreferences
					.edit()
					.firstSaveDate()
					.put(new Date().getTime())
					.apply();
			}
		} else {
			SaveProgressFragment fragment = (SaveProgressFragment)
				getSupportFragmentManager().findFragmentByTag(FRAGMENT_SAVE);

			if (fragment != null) {
				fragment.onSaveCancelled();
			}
			deleteUri(uri);

			Crashlytics.log("Can't save.");
		}

		// Both flags are cleared here; isSaving also on a cancelled location pick or when no save can
		// start. Until then startSave ignores further taps.
		isSavePending = false;
		isSaving = false;
	}

	/**
	 * Converts outputUri to a file URI through the factory; a null result ends in the cannot-share
	 * message.
	 */
	void shareFallback(Intent intent) {
		Uri uri = intentFactory.toFileUri(outputUri);
		shareWithUri(intent, uri);
	}

	/**
	 * Only the new launch is logged; action flags and input are not re-read for the new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		logLaunchSource();
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		@NonNull String[] permissions,
		@NonNull int[] grantResults) {
		// Both cases re-check the permission itself instead of reading grantResults.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 1: {
				if (ContextCompat
					.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
					pickImage();
				} else {
					Snackbar.make(rootView, R.string.warn_image_loading_has_been_cancelled, Snackbar.LENGTH_SHORT).show();
					analytics.logEvent("reject_permission_to_load");
				}

				break;
			}
			case 2: {
				if (ContextCompat.checkSelfPermission(
					this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					saveImage();
				} else {
					Snackbar
						.make(rootView, R.string.warn_image_saving_has_been_cancelled, Snackbar.LENGTH_SHORT)
						.show();
					isSaving = false;

					analytics.logEvent("reject_permission_to_save");
				}

				break;
			}
		}
	}

	/**
	 * The shape kind is restored first so the matching view is inflated before its state is
	 * restored; the image is then reloaded from inputUri, if it is set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String kind = savedInstanceState.getString(STATE_KIND);
		shapeKind = ShapeKind.valueOf(kind);

		inflateDrawer();
		imageView.restoreState(savedInstanceState);
		loadInputImage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(STATE_KIND, shapeKind.name());
		imageView.saveState(outState);
	}

	/**
	 * Loads synchronously on the calling thread. A missing file shows a message and leaves the
	 * view unchanged. The stream is always closed, and close errors are ignored.
	 */
	void loadInputImage() {
		if (inputUri == null) {
			return;
		}

		Snackbar.make(rootView, R.string.loading, Snackbar.LENGTH_SHORT).show();

		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(inputUri);
			ImageLoader.Result result = imageLoader.load(inputStream);

			onImageLoaded(result);
		} catch (FileNotFoundException e) {
			Snackbar.make(rootView, R.string.err_file_not_found, Snackbar.LENGTH_SHORT).show();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Decides what a chosen output URI is used for, so saveImage can serve both saving and camera
	 * capture.
	 */
	abstract static class OutputTarget {
		public abstract void handleOutput(Uri uri);
	}

	class CameraTarget extends OutputTarget {
		@Override
		public void handleOutput(Uri output) {
			// cameraUri is read back from the built intent's EXTRA_OUTPUT, so it matches whatever
			// the factory placed there; the result comes back with request code 3.
			Intent intent = intentFactory.createCameraIntent(output);
			cameraUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Writes the image to the chosen URI through onSaveTargetSelected.
	 */
	class SaveTarget extends OutputTarget {
		@Override
		public void handleOutput(Uri uri) {
			onSaveTargetSelected(uri);
		}
	}
}
