package soo.coloring.eun.girl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Starts the paint screen as the launcher does and drives it as a user would. */
abstract class AppTestSupport {
	ActivityController<SoosPaintActivity> controller;
	SoosPaintActivity activity;
	PaintView paintView;

	@Before
	public void hostSetup() {
		// The host decodes the music; Robolectric's player needs to be told what it holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundSettings.bgmOn = true;
		SoundSettings.isInterstitialLoaded = false;
	}

	SoosPaintActivity start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("soo.coloring.eun.girl", SoosPaintActivity.class.getName());
		controller = Robolectric.buildActivity(SoosPaintActivity.class, launch).setup();
		activity = controller.get();
		awaitLoad(activity);
		paintView = activity.findViewById(R.id.paint_view_);
		return activity;
	}

	/** Starts with the given outline, as the stored service request asks for. */
	SoosPaintActivity startWith(int outlineId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("state", Context.MODE_PRIVATE).edit()
				.putBoolean("isService", true).putInt("outlineResourceId_forService", outlineId).commit();
		return start();
	}

	/**
	 * Answers the storage permission request that is showing, as the user does in the host's
	 * dialog; rationale is whether the host would show a rationale for a denial.
	 */
	void answerPermission(boolean granted, boolean rationale) {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (granted) shadowOf(activity.getApplication()).grantPermissions(permission);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {granted ? 0 : -1}));
		awaitLoad(activity);
		paintView = activity.findViewById(R.id.paint_view_);
	}

	/** Starts with the outline and storage granted; the answer sets the screen up again. */
	SoosPaintActivity startGranted(int outlineId) {
		startWith(outlineId);
		activity.prefs.edit().putBoolean("isService", true).commit();
		answerPermission(true, false);
		return activity;
	}

	/** The host's media store: keeps the rows inserted and the uris deleted. */
	static class MediaStoreHost extends ContentProvider {
		final List<ContentValues> inserted = new ArrayList<>();
		final List<Uri> deleted = new ArrayList<>();

		static MediaStoreHost install() {
			MediaStoreHost media = new MediaStoreHost();
			ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, media);
			return media;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			return ContentUris.withAppendedId(uri, inserted.size());
		}
		@Override public int delete(Uri uri, String selection, String[] args) { deleted.add(uri); return 1; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The next activity started with the given action, skipping the others. */
	Intent nextStarted(String action) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (action.equals(i.getAction())) return i;
		}
		return null;
	}

	/** Runs the main looper until the outline load that is running or queued has finished. */
	static void awaitLoad(SoosPaintActivity activity) {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) throw new AssertionError("outline load did not finish");
			Thread.yield();
		} while (activity.outlineState.loading);
	}

	void touch(int x, int y) {
		long now = SystemClock.uptimeMillis();
		paintView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		paintView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap canvas() {
		return ((PaintView.PaintState) paintView.getState()).base;
	}

	/** The canvas pixel at the centre, inside every outline picture's shape. */
	int centre() {
		return canvas().getPixel(paintView.getWidth() / 2, paintView.getHeight() / 2);
	}

	void touchCentre() {
		touch(paintView.getWidth() / 2, paintView.getHeight() / 2);
	}

	static int iconOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
