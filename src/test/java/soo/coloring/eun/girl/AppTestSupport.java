package soo.coloring.eun.girl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the paint screen as the launcher does and waits for its outline loads. */
abstract class AppTestSupport {
	ActivityController<SoosPaintActivity> controller;
	SoosPaintActivity activity;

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
		return activity;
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
}
