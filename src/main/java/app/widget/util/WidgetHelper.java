/*
 * Saves the state of a media session into the "playback_widget" preferences and renders every
 * playback widget from those preferences, with previous, play/pause and next buttons that
 * broadcast actions to the widget provider. The same class also fills several unrelated roles,
 * chosen by the kind field: a ViewModel factory, a profile-installer diagnostics callback and a
 * preference summary provider. Static helpers find native libraries inside the app's base and
 * split APKs, close resources without throwing and build a straight-line Path. The preferences are
 * the only state shared between saving and rendering, so they must be written before any widget is
 * rebuilt.
 */
package app.widget.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.support.v4.media.h_2;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.profileinstaller.ProfileInstaller;

import app.syvovik.syvovik.MainActivity;
import app.syvovik.syvovik.PlaybackWidgetProvider;
import app.syvovik.syvovik.R;

import logging.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import viewmodel.DefaultViewModel;
import java.util.Objects;
import profile.DiagnosticsCallback;
import result.FailedResult;

public final class WidgetHelper implements ViewModelProvider.Factory, DiagnosticsCallback {

	/**
	 * kind selects the branch taken in create, the diagnostics callbacks and getSummary; any value
	 * those switches don't name takes the default branch.
	 */
	public WidgetHelper(int kind) {

		this.kind = kind;
	}

	/**
	 * Metadata and playback state may each be null; a missing piece is stored as null or false,
	 * which makes the widget show placeholder text and disabled buttons.
	 */
	public final static void savePlaybackState(Context context, MediaController mediaController) {

		MediaMetadata metadata = mediaController.getMetadata();
		PlaybackState playbackState = mediaController.getPlaybackState();

		SharedPreferences preferences = context.getSharedPreferences("playback_widget", Context.MODE_PRIVATE);

		String artUri = null;

		if (metadata != null) {

			// Prefers the track art URI and falls back to the album art URI; either may be absent.
			artUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
			if (artUri == null) {
				artUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
			}
		}

		String artworkPath = null;

		Uri uri;

		if (artUri != null) {

			Object parsed;

			try {
				parsed = Uri.parse(artUri);
			}
			catch (Throwable e) {
				// Any parse failure becomes a FailedResult and then a null uri, so the artwork is
				// dropped instead of the whole save failing.
				parsed = new FailedResult(e);
			}

			uri = (Uri) ((parsed instanceof FailedResult) ? null : parsed);
		
			if (uri != null) {

				// Only local files can be shown in the widget
				Uri fileUri = !Objects.equals(uri.getScheme(), "file") ? null : uri;

				if (fileUri != null) {

					// For example, a file URI pointing at /sdcard/a.jpg stores the path
					// /sdcard/a.jpg, while content or http URIs leave artworkPath null.
					artworkPath = fileUri.getPath();
				}
			}
		}

		// Buffering counts as playing, so the button shows pause while loading. The skip flags
		// test action bits, so a null state gives actions 0 and disables both.
		preferences.edit()
				.putString("title",
						(metadata != null) ? metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : null)
				.putString("artist",
						(metadata != null) ? metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) : null)
				.putString("artworkPath", artworkPath)
				.putBoolean("playing",
						((playbackState != null) && (playbackState.getState() == PlaybackState.STATE_PLAYING)) ||
								((playbackState != null) &&
										(playbackState.getState() == PlaybackState.STATE_BUFFERING)))
				.putBoolean("canGoPrevious",
						(((playbackState != null) ? playbackState.getActions() : 0L) &
								PlaybackState.ACTION_SKIP_TO_PREVIOUS)
						!= 0L)
				.putBoolean("canGoNext",
						(((playbackState != null) ? playbackState.getActions() : 0L) & PlaybackState.ACTION_SKIP_TO_NEXT)
						!= 0L)
				.apply();
	
		// apply updates the in-memory preferences at once, so the rebuild below already sees the
		// new values before the disk write finishes.
		WidgetHelper.updateAllWidgets(context);
	}

	/**
	 * Rebuilds the full view set for each placed instance of PlaybackWidgetProvider; with no
	 * instances the loop does nothing.
	 */
	public final static void updateAllWidgets(Context context) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				PlaybackWidgetProvider.class));

		for (int appWidgetId : appWidgetIds) {
			// Update the AppWidget
			appWidgetManager.updateAppWidget(appWidgetId, buildWidgetViews(context));
		}
	}

	/**
	 * Renders only from the saved preferences, so it needs no media controller and shows defaults
	 * when nothing was ever saved.
	 */
	public final static RemoteViews buildWidgetViews(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(
				"playback_widget", Context.MODE_PRIVATE);

		String title = preferences.getString(
				"title", null);

		String artist = preferences.getString(
				"artist", null);

		// A null or empty title means there is nothing to control, so play, previous and next are
		// all disabled whatever flags are stored.
		boolean isEmpty = (title == null) || TextUtils.isEmpty(title);
		boolean canPlay = !isEmpty;

		boolean isPlaying = (!isEmpty)
				&& preferences.getBoolean("playing", false);

		boolean enablePrevious = ((!isEmpty)
				&& preferences.getBoolean("canGoPrevious", false));

		boolean enableNext = ((!isEmpty)
				&& preferences.getBoolean("canGoNext", false));

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.playback_widget);

		if (title == null) {

			// Placeholder text is used when no title was saved.
			title = context.getString(R.string.widget_nothing_playing);
		}
		views.setTextViewText(R.id.widget_title, title);

		// Both a null and an empty artist are shown as the app name.
		if (artist != null) {

			if (TextUtils.isEmpty(artist)) {
				artist = null;
			}
			if (artist == null) {
				artist = context.getString(R.string.app_name);
			}
		}
		else {
			artist = context.getString(R.string.app_name);
		}

		views.setTextViewText(R.id.widget_artist, artist);

		// Load artwork
		Bitmap bitmap = null;

		String artworkPath = preferences.getString("artworkPath", null);

		if (artworkPath != null) {

			// A saved path to a file that no longer exists leaves the placeholder artwork.
			if (!new File(artworkPath).isFile()) {
				bitmap = null;
			}
			else {

				// Height and width of your desired image.
				int COMMON_SIZE = 256;

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// This first pass reads only the image dimensions and allocates no pixels.
				bitmapOptions.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(artworkPath, bitmapOptions);
				
				// Non-positive bounds mean the file could not be decoded as an image.
				if ((bitmapOptions.outWidth <= 0) || (bitmapOptions.outHeight <= 0)) {
					bitmap = null;
				}
				else {

					int inSampleSize = 1;

					// Doubles the sample size until both sides fit within 256 pixels; a 1000x800
					// image needs 4 and decodes to about 250x200, which keeps the bitmap passed
					// through RemoteViews small.
					while ((bitmapOptions.outWidth / inSampleSize > COMMON_SIZE) || 
							(bitmapOptions.outHeight / inSampleSize > COMMON_SIZE)) {
						inSampleSize *= 2;
					}

					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					decodeOptions.inSampleSize = inSampleSize;

					bitmap = BitmapFactory.decodeFile(artworkPath, decodeOptions);
				}
			}
		}

		if (bitmap == null) {
			
			// The placeholder icon gets an 18dp inset on every side, while a real cover fills the
			// frame with zero padding.
			views.setImageViewResource(R.id.widget_artwork, R.drawable.ic_widget_artwork);
			
			int dip = dipToPixels(context);
			views.setViewPadding(R.id.widget_artwork, dip, dip, dip, dip);
		}
		else {
			
			views.setImageViewBitmap(R.id.widget_artwork, bitmap);
			
			views.setViewPadding(R.id.widget_artwork, 0, 0, 0, 0);
		}

	
		// The icon shows what a tap will do: pause while playing, play otherwise.
		views.setImageViewResource(R.id.widget_play_pause, isPlaying
				? R.drawable.ic_widget_pause : R.drawable.ic_widget_play);

		setButtonEnabled(views, R.id.widget_previous, enablePrevious);
		setButtonEnabled(views, R.id.widget_play_pause, canPlay);
		setButtonEnabled(views, R.id.widget_next, enableNext);

		String label = preferences.getString(
				"playLabel", null);

		String playLabel = (label != null) ? label : context.getString(R.string.widget_play);

		label = preferences.getString("pauseLabel", null);
		String pauseLabel = (label != null) ? label : context.getString(R.string.widget_pause);

		label = preferences.getString("previousLabel", null);
		label = (label != null) ? label : context.getString(R.string.widget_previous);

		views.setContentDescription(R.id.widget_previous, label);
		// The play/pause description follows the same isPlaying flag as the icon.
		views.setContentDescription(R.id.widget_play_pause, isPlaying ? pauseLabel : playLabel);

		label = preferences.getString("nextLabel", null);
		label = (label != null) ? label : context.getString(R.string.widget_next);

		views.setContentDescription(R.id.widget_next, label);

		// Distinct request codes 20 to 23 and distinct intents keep the four PendingIntents
		// separate. FLAG_UPDATE_CURRENT refreshes an existing one instead of leaving it stale, and
		// FLAG_IMMUTABLE stops the sender from altering the intent.
		views.setOnClickPendingIntent(R.id.widget_root,
				PendingIntent.getActivity(context, 20,
						new Intent(context, MainActivity.class),
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		views.setOnClickPendingIntent(R.id.widget_previous, PendingIntent.getBroadcast(context,
				21,
				new Intent(context, PlaybackWidgetProvider.class)
						.setAction("app.syvovik.widget.PREVIOUS"),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		views.setOnClickPendingIntent(R.id.widget_play_pause, PendingIntent.getBroadcast(context,
				22,
				new Intent(context, PlaybackWidgetProvider.class)
						.setAction("app.syvovik.widget.TOGGLE"),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		views.setOnClickPendingIntent(R.id.widget_next, PendingIntent.getBroadcast(context,
				23,
				new Intent(context, PlaybackWidgetProvider.class)
						.setAction("app.syvovik.widget.NEXT"),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		return views;
	}

	// Utility

	public final static void setButtonEnabled(RemoteViews remoteViews, int id, boolean enabled) {
		
		// A disabled button stays visible but stops taking clicks and is dimmed to alpha 76 of
		// 255, about 30 percent.
		remoteViews.setBoolean(id, "setEnabled", enabled);
		remoteViews.setInt(id, "setImageAlpha", enabled ? 255 : 76);
	}

	/**
	 * Converts a fixed 18dp to pixels, truncating: a density of 2.0 gives 36, and 2.625 gives
	 * 47.25, which becomes 47.
	 */
	public final static int dipToPixels(Context context) {

		return (int) (18 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The path holds one straight segment from the first point to the second.
	 */
	public final static Path makeLinePath(float x1, float y1, float x2, float y2) {

		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);

		return path;
	}

	@Override // androidx.lifecycle.ViewModelProvider.Factory
	public ViewModel create(Class cls) {

		// kind 2 yields a FragmentManagerViewModel built with true; every other kind, whatever
		// class is requested, gets a DefaultViewModel.
		switch (kind) {

			case 2:

				return new FragmentManagerViewModel(true);

			default:

				return new DefaultViewModel();
		}
	}

	public final int kind;

	// Profile installer diagnostics; kind 10 stays silent
	@Override
	public void logCompressedDiagnostic() {

		switch (kind) {
			case 10:
				break;
			default:
				Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
				break;
		}
	}

	@Override
	public void onResultReceived(int code, Object data) {

		switch (kind) {
			case 10:
				break;
			default: {

				String result;

				// Turns installer result codes into their names; an unknown code logs an empty
				// message at debug level.
				switch (code) {
					case ProfileInstaller.RESULT_INSTALL_SUCCESS:
						result = "RESULT_INSTALL_SUCCESS";
						break;
					case ProfileInstaller.RESULT_ALREADY_INSTALLED:
						result = "RESULT_ALREADY_INSTALLED";
						break;
					case ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION:
						result = "RESULT_UNSUPPORTED_ART_VERSION";
						break;
					case ProfileInstaller.RESULT_NOT_WRITABLE:
						result = "RESULT_NOT_WRITABLE";
						break;
					case ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED:
						result = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
						break;
					case ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND:
						result = "RESULT_BASELINE_PROFILE_NOT_FOUND";
						break;
					case ProfileInstaller.RESULT_IO_EXCEPTION:
						result = "RESULT_IO_EXCEPTION";
						break;
					case ProfileInstaller.RESULT_PARSE_EXCEPTION:
						result = "RESULT_PARSE_EXCEPTION";
						break;
					case ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS:
						result = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
						break;
					case ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS:
						result = "RESULT_DELETE_SKIP_FILE_SUCCESS";
						break;
					default:
						result = "";
						break;
				}

				// Failures carry the causing throwable
				if (code != ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND
						&& code != ProfileInstaller.RESULT_IO_EXCEPTION
						&& code != ProfileInstaller.RESULT_PARSE_EXCEPTION) {
					Log.d("ProfileInstaller", result);
					break;
				}
				Log.e("ProfileInstaller", result, (Throwable) data);
				break;
			}
		}
	}

	/*  Static Utilities */

	public final static void closeQuietly(Closeable closeable) {

		// A null argument is ignored and an IOException from close is swallowed, so cleanup inside
		// loops never throws.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Searches each APK, base first, for lib/<abi>/fileName, trying the ABIs in the given order.
	 * It returns the first match together with its still-open ZipFile, which is not closed here,
	 * so the caller must close it. APKs without a match are closed, and null means no APK holds
	 * the file.
	 */
	public final static h_2 findLibraryInApk(
			Context context, String[] abis, String fileName, Logger logger) {

		for (String apkPath : WidgetHelper.getApkPaths(context)) {
			ZipFile zipFile = null;

			// Retry opening the apk up to five times.
			for (int tries = 0; tries < 5; tries++) {
				try {
					zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
					break;
				} catch (IOException e) {
				}
			}

			// An APK that failed all five opens is skipped rather than ending the search.
			if (zipFile == null) {
				continue;
			}

			// Now we've opened the apk, retry the open of the jar entry file.
			for (int tries = 0; tries < 5; tries++) {
				for (String abi : abis) {
					String entryName = "lib" + File.separatorChar + abi
							+ File.separatorChar + fileName;
					logger.debug("Looking for %s in APK %s...", new Object[]{entryName, apkPath});

					ZipEntry jarEntry = zipFile.getEntry(entryName);
					if (jarEntry != null) {
						h_2 ret = new h_2();
						ret.a = zipFile;
						ret.b = jarEntry;
						return ret;
					}
				}
			}

			WidgetHelper.closeQuietly(zipFile);
		}
		return null;
	}

	/**
	 * Returns the names of the ABIs whose library folder in the app's APKs holds the given file.
	 */
	public final static String[] findLibraryAbis(Context context, String fileName) {

		// fileName is quoted so that its dots match literally; with fileName libx.so, the entry
		// lib/arm64-v8a/libx.so captures arm64-v8a, while deeper nesting is rejected by the
		// separator-free group.
		Pattern pattern = Pattern.compile(
				"lib" + File.separatorChar
						+ "([^\\" + File.separatorChar + "]*)"
						+ File.separatorChar + Pattern.quote(fileName));

		// A set merges ABIs found in more than one APK, so the returned array has no duplicates
		// and no fixed order.
		HashSet<String> result = new HashSet<>();

		for (String apkPath : WidgetHelper.getApkPaths(context)) {
			ZipFile zipFile;

			try {
				zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
			} catch (IOException e) {
				// An APK that cannot be opened is skipped.
				continue;
			}

			Enumeration<? extends ZipEntry> e = zipFile.entries();

			while (e.hasMoreElements()) {
				Matcher matcher = pattern.matcher(e.nextElement().getName());

				if (matcher.matches()) {
					result.add(matcher.group(1));
				}
			}
			WidgetHelper.closeQuietly(zipFile);
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the list of apk files for the current APK. This includes the base.apk and any split
	 * apk.
	 */
	public final static String[] getApkPaths(Context context) {

		ApplicationInfo appInfo = context.getApplicationInfo();

		// The base APK comes first and the splits follow in their stored order, so two splits give
		// three paths; a null or empty split list yields only the base.
		if ((appInfo.splitSourceDirs != null) && (appInfo.splitSourceDirs.length != 0)) {
			String[] result = new String[appInfo.splitSourceDirs.length + 1];
			result[0] = appInfo.sourceDir;
			System.arraycopy(appInfo.splitSourceDirs, 0, result, 1, appInfo.splitSourceDirs.length);
			return result;
		} else {
			return new String[]{appInfo.sourceDir};
		}
	}

	/**
	 * kind 8 treats the preference as an EditTextPreference and every other kind as a
	 * ListPreference, so a preference of the other type throws ClassCastException. Empty or
	 * missing text shows the not_set string.
	 */
	public CharSequence getSummary(Preference preference) {

		String value;

		switch (kind) {
			case 8:

				EditTextPreference etPref = (EditTextPreference) preference;
				value = etPref.getText();
				return TextUtils.isEmpty(value) ? etPref.getContext().getString(R.string.not_set) : value;

			default:
			
			ListPreference lPref = (ListPreference) preference;
			// getEntry is null when the stored value matches none of the list's values, and the
			// summary then falls back to not_set.
			value = lPref.getEntry() == null ? null : lPref.getEntry().toString();
			return TextUtils.isEmpty(value) ? lPref.getContext().getString(R.string.not_set) : value;
		}
	}

	public static WidgetHelper sharedInstance, alternateInstance;
}
