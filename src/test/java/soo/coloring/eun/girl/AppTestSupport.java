package soo.coloring.eun.girl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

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
		SoundSettings.isSoundPaused = false;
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
