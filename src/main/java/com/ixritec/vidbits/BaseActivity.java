/*
 * Base activity that gives its subclasses shared helpers: a feedback email, template download and
 * Lottie playback, a network check, storage or media permission requests chosen by API level, and
 * template opening. Template playback runs from loadAndPlayTemplate, which downloads the zip if it
 * is not cached, to setupAnimation, which configures the view, to loadComposition, which reads the
 * zip on a background executor and posts the result to the main looper. openTemplate continues
 * only when checkAndRequestPermissions returns true. It builds intents from activityContext, which
 * is set in onCreate, so onCreate must run first.
 */
package com.ixritec.vidbits;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.TextDelegate;
import com.ixritec.vidbits.activity.PreviewVideoTemplate;
import com.ixritec.vidbits.activity.SelectImageActivity;
import com.ixritec.vidbits.myclasses.IntentExtras;
import com.ixritec.vidbits.model.Template;
import com.ixritec.vidbits.view.ZipTemplateLoader;
import com.ixritec.vidbits.view.AppPrefs;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Assigned in onCreate and read by openTemplate and openSelectImageActivity to build intents
	 * and directory paths.
	 */
	Context activityContext;

	/**
	 * The subject is a string resource plus the app name, and the recipient comes from AdUtils.
	 * Any throwable, including a failed resource lookup, ends in a short "something wrong" toast.
	 */
	public void reportIssue(String mInfo) {
		try {
			String[] recipient = {AdUtils.supportEmail};
			String subject = getString(R.string.any_suggestion_feedback_issue) + " (VidBits)";
			sendFeedbackEmail(recipient, subject, mInfo);
		} catch (Throwable t) {
			Toast.makeText(this, getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
		}
	}

	private void sendFeedbackEmail(String[] recipient, String subject, String deviceInfo) {
		try {
			// ACTION_SENDTO with a bare mailto: uri. If no app can handle it, startActivity
			// throws, and the catch below turns that into a toast.
			Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
			shareIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
			shareIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The body puts the device info first and a greeting last, so the user writes below
			// it.
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Device info : " + deviceInfo + "\n\n Hi,  ");
			startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the loader, then plays the template's cached zip, downloading it first if absent. The
	 * loader is hidden once a composition is delivered in loadComposition, or when the download or
	 * the reading of the zip fails.
	 */
	public static void loadAndPlayTemplate(Context context, LottieAnimationView lottieAnimationView, Template template, LottieAnimationView loaderAnimationView) {
		String url = template.getUrl();
		// The last path segment becomes the file name. For example, ".../t/birthday.zip" gives
		// "birthday.zip". A url with no '/' keeps the whole url, because lastIndexOf returns -1
		// and substring(0) is used.
		final String fileName = url.substring(url.lastIndexOf('/') + 1);
		// The cache path is the internal directory ".cacheTemplate/<template name>/<fileName>".
		// The download below writes into that same directory, so on later calls the exists check
		// finds the file and skips the network.
		final File file = new File(AdUtils.getInternalDir(context, ".cacheTemplate" + "/" + template.getName()), fileName);
		// The loader is shown before either branch. It is hidden by onError or by
		// loadComposition's callbacks.
		loaderAnimationView.setVisibility(View.VISIBLE);
		if (!file.exists()) {
			// The new thread only starts the PRDownloader request. On completion, the same file
			// object is handed to setupAnimation.
			Thread thread = new Thread(() -> PRDownloader.download(url, AdUtils.getInternalDir(context, ".cacheTemplate" + "/" + template.getName()), fileName)
					.build()
					.start(new OnDownloadListener() {
						@Override
						public void onDownloadComplete() {
							setupAnimation(context, lottieAnimationView, template, loaderAnimationView, file);
						}

						@Override
						public void onError(com.downloader.Error error) {
							loaderAnimationView.setVisibility(View.GONE);
							Toast.makeText(context, "Download Failed. Please try again", Toast.LENGTH_SHORT).show();
						}
					}));
			thread.start();
		} else {
			setupAnimation(context, lottieAnimationView, template, loaderAnimationView, file);
		}
	}

	public static void setupAnimation(Context context, LottieAnimationView lottieAnimationView, Template template, LottieAnimationView loaderAnimationView, File file) {
		lottieAnimationView.setRenderMode(RenderMode.HARDWARE);
		// The repeat count is reset to zero here, but loadComposition later calls loop(true), so
		// the delivered animation repeats.
		lottieAnimationView.setRepeatCount(0);
		// Every font family the animation asks for resolves to the same bundled asset font,
		// whatever its name.
		lottieAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
			@Override
			public Typeface fetchFont(String fontFamily) {
				return Typeface.createFromAsset(
						context.getAssets(), "fonts/Times New Roman.ttf");
			}
		});
		// A TextDelegate bound to this view is attached so that text layers can later be given
		// replacement strings.
		lottieAnimationView.setTextDelegate(new TextDelegate(lottieAnimationView));
		loadComposition(context, lottieAnimationView, template, file, loaderAnimationView);
	}

	/**
	 * The zip is read on a background executor, whose thread ends once the read is done. If the
	 * file is missing, nothing happens and the loader stays visible.
	 */
	private static void loadComposition(Context context, LottieAnimationView lottieAnimationView, Template template, File file, LottieAnimationView loaderAnimationView) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try {
				if (file.exists()) {
					FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
					BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
					ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
					// The loader gets the stream together with the template id. The composition is
					// applied on the main looper because views may only be changed there, and the
					// loader is hidden in the same step.
					ZipTemplateLoader.load(context, zipInputStream, template.getId()).addListener(composition -> {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(() -> {
							lottieAnimationView.setComposition(composition);
							lottieAnimationView.playAnimation();
							lottieAnimationView.loop(true);
							loaderAnimationView.setVisibility(View.GONE);
						});
					}).addFailureListener(error -> new Handler(Looper.getMainLooper()).post(() -> loaderAnimationView.setVisibility(View.GONE)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				new Handler(Looper.getMainLooper()).post(() -> loaderAnimationView.setVisibility(View.GONE));
			}
		});
		executor.shutdown();
	}

	/**
	 * Returns false when there is no active network or it is not connected, and shows a toast as a
	 * side effect.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if (!isConnected) {
			Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
		return isConnected;
	}

	/**
	 * Returns true only when the permissions are already granted. Otherwise it starts a request or
	 * shows a message and returns false, so the caller must try again after the user answers. API
	 * 29 and below ask for read and write external storage, 30 to 32 ask for read external storage
	 * only, and 33 and above ask for the three READ_MEDIA permissions.
	 */
	public boolean checkAndRequestPermissions() {
		String[] permissions;
		if (hasStoragePermissions())
			return true;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		} else {
			permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			// Below API 33 the request goes through Dexter. A rationale prompt always continues
			// the request, and any permanently denied permission opens the settings dialog.
			Dexter.withContext(this).withPermissions(permissions).withListener(new MultiplePermissionsListener() {
				@Override
				public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
					permissionToken.continuePermissionRequest();
				}

				@Override
				public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
					if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
						showPermissionDeniedDialog();
					}
				}
			}).check();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO) ||
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)) {
			Toast.makeText(this, this.getResources().getString(R.string.dialog_permission_message), Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, permissions, 110);
		}
		return false;
	}

	/**
	 * The positive button closes the dialog and opens this app's details page in system settings.
	 * Cancel only dismisses the dialog.
	 */
	public void showPermissionDeniedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_permission_title));
		builder.setMessage(getString(R.string.dialog_permission_message));
		builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> {
			onSettingsDialogClicked(dialog, which);
		});
		builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
			dialog.cancel();
		});
		builder.show();
	}


	private void onSettingsDialogClicked(DialogInterface dialog, int which) {
		dialog.cancel();
		openAppSettings();
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 21);
	}

	// The ranges match checkAndRequestPermissions.
	private boolean hasStoragePermissions() {
		// For example, on API 31 only READ_EXTERNAL_STORAGE counts, while on API 33 all three
		// media permissions must be granted for true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			} else {
				int checkReadImages = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES);
				int checkReadVideo = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO);
				int checkReadAudio = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_AUDIO);
				return checkReadImages == PackageManager.PERMISSION_GRANTED && checkReadVideo == PackageManager.PERMISSION_GRANTED
						&& checkReadAudio == PackageManager.PERMISSION_GRANTED;
			}
		} else {
			int checkReadPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
			int checkWritePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return checkReadPermission == PackageManager.PERMISSION_GRANTED && checkWritePermission == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * An existing extracted template at "ae/<name>" goes to SelectImageActivity. Otherwise the
	 * template opens in PreviewVideoTemplate with its fields as extras. In both cases the preview
	 * url is saved in AppPrefs before launch.
	 */
	public void openTemplate(Template template, final LottieAnimationView lottieAnimationView) {
		if (!checkAndRequestPermissions()) {
			return;
		}
		Intent intent;

		File file = new File(AdUtils.getInternalDir(activityContext, "ae"), template.getName());

		if (file.exists()) {
			if (lottieAnimationView != null) {
				// When a view is given, the launch is posted 100 ms later through that view. The
				// early return skips the AppPrefs write below, so openSelectImageActivity writes
				// the preview url itself.
				lottieAnimationView.postDelayed(() -> {
					openSelectImageActivity(template);
				}, 100);
				return;
			}
			intent = new Intent(activityContext, SelectImageActivity.class);
			intent.putExtra(IntentExtras.TEMPLATE_DIR, AdUtils.getInternalDir(activityContext, "ae"));
			intent.putExtra(IntentExtras.TEMPLATE_NAME, template.getName());
			intent.putExtra(IntentExtras.TEMPLATE_TYPE, template.getType());
		} else {
			intent = new Intent(activityContext, PreviewVideoTemplate.class);
			// Concatenating with "" means a null field arrives as the string "null" rather than as
			// a missing extra.
			intent.putExtra(IntentExtras.TEMPLATE_NAME, "" + template.getName());
			intent.putExtra(IntentExtras.TEMPLATE_ID, "" + template.getId());
			intent.putExtra(IntentExtras.TEMPLATE_TYPE, "" + template.getType());
			intent.putExtra(IntentExtras.CATEGORY, "" + template.getCategory());
			intent.putExtra(IntentExtras.PREVIEW_URL, template.getPreviewUrl());
		}
		AppPrefs.putString(IntentExtras.PREVIEW_URL, template.getPreviewUrl());
		startActivity(intent);
	}

	private void openSelectImageActivity(Template template) {
		Intent intent = new Intent(activityContext, SelectImageActivity.class);
		intent.putExtra(IntentExtras.TEMPLATE_DIR, AdUtils.getInternalDir(activityContext, "ae"));
		intent.putExtra(IntentExtras.TEMPLATE_NAME, template.getName());
		intent.putExtra(IntentExtras.TEMPLATE_TYPE, template.getType());
		AppPrefs.putString(IntentExtras.PREVIEW_URL, template.getPreviewUrl());
		startActivity(intent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before openTemplate, which builds its intents and paths from this field.
		activityContext = this;
	}

	/**
	 * Vibrates for 100 ms. API 26 and above use a one-shot VibrationEffect at default amplitude.
	 * Exceptions such as a SecurityException are printed and ignored.
	 */
	public void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		int currentApiVersion = Build.VERSION.SDK_INT;
		try {
			if (currentApiVersion >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// an interrupted request delivers empty result arrays
		if (requestCode == 110 && grantResults.length > 0) {
			int result = grantResults[0];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
