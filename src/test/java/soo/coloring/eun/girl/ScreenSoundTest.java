/*
 * Robolectric tests of the activity's settings, sound and lifecycle: the settings dialog's volume,
 * brightness and links, the music button, the exit dialog, ads, the remembered permission denial,
 * analytics and the music player's life. Ads and analytics run on the stub classes. Their private
 * flags (paused, destroyed, loaded) are read with ReflectionHelpers, and the Tracker's sentHits
 * list shows what was sent.
 */
package soo.coloring.eun.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenSoundTest extends AppTestSupport {

	/**
	 * The playback state of the activity's music player, as Robolectric's MediaPlayer shadow
	 * tracks it.
	 */
	private State music() {
		return shadowOf(activity.bgmPlayer).getState();
	}

	@Test
	public void settingsSetVolumeAndBrightnessAndOpenTheirPages() {
		start();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		click(R.id.ib_setting);
		Dialog settings = activity.clickListener.settingDialog;
		assertTrue(settings.isShowing());
		SeekBar volume = settings.findViewById(R.id.SeekBar_Volumn);
		// The volume bar mirrors the music stream, and moving it sets the stream volume directly.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
		volume.setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		SeekBar brightness = settings.findViewById(R.id.SeekBar_Brightness);
		assertEquals(5, brightness.getProgress());  // the stored default 0.6
		brightness.setProgress(2);
		// Both shown points fit brightness = (progress + 1) / 10: progress 5 gives 0.6 and
		// progress 2 gives 0.3.
		assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);

		settings.findViewById(R.id.iv_rating).performClick();
		assertEquals("market://details?id=soo.coloring.eun.girl", nextStarted(Intent.ACTION_VIEW).getDataString());
		settings.findViewById(R.id.tv_recommend).performClick();
		Intent recommend = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", recommend.getType());
		assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=soo.coloring.eun.girl"));
		settings.findViewById(R.id.iv_feedback).performClick();
		assertEquals("mailto", nextStarted(Intent.ACTION_SENDTO).getData().getScheme());
		settings.findViewById(R.id.b_more_apps).performClick();
		assertTrue(nextStarted(Intent.ACTION_VIEW).getDataString().startsWith("market://search"));
		settings.findViewById(R.id.ib_setting_close).performClick();
		assertFalse(settings.isShowing());

		// The next start applies the stored brightness.
		controller.pause().stop().destroy();
		start();
		assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void musicButtonTogglesTheMusicAndAsksForVolumeWhenMuted() {
		start();
		assertEquals(State.STARTED, music());
		click(R.id.ib_bgm);
		// The music setting is stored in the preferences, and turning it off pauses the player.
		assertFalse(activity.prefs.getBoolean("isOnBGM", true));
		assertEquals(R.drawable.bgm_off, iconOf(activity.bgmButton));
		assertEquals(State.PAUSED, music());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// With the music stream muted, turning music on also opens a volume dialog; its bar sets
		// the stream volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		click(R.id.ib_bgm);
		assertTrue(activity.prefs.getBoolean("isOnBGM", false));
		assertEquals(R.drawable.bgm_on, iconOf(activity.bgmButton));
		assertEquals(State.STARTED, music());
		AlertDialog volumeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(volumeDialog.isShowing());
		SeekBar bar = volumeDialog.findViewById(R.id.SeekBar_Volumn_Trans);
		bar.setProgress(4);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backAsksBeforeEnding() {
		start();
		// Both the down and the up event are sent, so the activity sees a whole back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog exit = activity.exitDialog;
		assertTrue(exit.isShowing());
		// No closes the dialog and keeps the activity running; Yes finishes it.
		exit.findViewById(R.id.btn_exit_no).performClick();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		activity.exitDialog.findViewById(R.id.btn_exit_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerFollowsTheActivityAndTheInterstitialShowsAfterFiveLoads() {
		start();
		LinearLayout adLayout = activity.findViewById(R.id.layoutForAd);
		// The banner is the first child of the ad layout. The stub's paused flag follows the
		// activity's pause and resume.
		AdView banner = (AdView) adLayout.getChildAt(0);
		controller.pause();
		assertTrue(ReflectionHelpers.<Boolean>getField(banner, "paused"));
		controller.resume();
		assertFalse(ReflectionHelpers.<Boolean>getField(banner, "paused"));

		Object interstitial = ReflectionHelpers.getField(activity, "interstitialAd");
		assertTrue(ReflectionHelpers.<Boolean>getField(interstitial, "loaded"));
		// The start's own load counts as 1, and New loads 2 to 4 raise the count to 4. The fifth
		// load shows the interstitial, which uses up its loaded ad, and resets the count to 0.
		assertEquals(1, activity.interstitialCounter.count);
		for (int load = 2; load <= 4; load++) {
			click(R.id.ib_new);
			awaitLoad(activity);
		}
		assertEquals(4, activity.interstitialCounter.count);
		assertTrue(ReflectionHelpers.<Boolean>getField(interstitial, "loaded"));
		click(R.id.ib_new);
		awaitLoad(activity);
		assertEquals(0, activity.interstitialCounter.count);
		assertFalse(ReflectionHelpers.<Boolean>getField(interstitial, "loaded"));

		controller.pause().stop().destroy();
		assertTrue(ReflectionHelpers.<Boolean>getField(banner, "destroyed"));
	}

	@Test
	public void denialWithoutRationaleIsNotAskedAgain() {
		start();
		PaintView before = paintView;
		answerPermission(false, false);
		// A denial without rationale is stored, and the screen is built again, with a new
		// PaintView that still holds a sketch.
		assertTrue(activity.prefs.getBoolean("neverAskAgain", false));
		assertNotSame(before, paintView);  // the screen is set up again
		assertTrue(paintView.hasSketch());

		controller.pause().stop().destroy();
		start();
		// After the stored denial, the next start launches nothing for a result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void theApplicationKeepsOneTrackerPerIdAndTheScreenViewGoesThroughIt() {
		start();
		GoogleAnalyticsApp app = (GoogleAnalyticsApp) activity.getApplication();
		Tracker tracker = app.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		// The application keeps one tracker for each id and returns that same tracker on every
		// call.
		assertSame(tracker, app.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER));
		assertNotSame(tracker, app.getTracker(GoogleAnalyticsApp.TrackerId.GLOBAL_TRACKER));
		assertEquals(1, tracker.sentHits.size());
		// The stub tracker copies its current screen name into each hit's "&cd" entry, so one hit
		// named after the activity proves the screen view was sent through it.
		assertEquals("SoosPaintActivity", tracker.sentHits.get(0).get("&cd"));
	}

	@Test
	public void musicPausesOnStopResumesWhenOnAndIsReleasedOnFinish() {
		start();
		controller.pause().stop();
		assertEquals(State.PAUSED, music());
		controller.restart().resume();
		assertEquals(State.STARTED, music());

		// The mode set before finishing is written to the preferences as the activity ends. The
		// music player is released, which gives END.
		activity.modeBabyChild = 1;
		activity.finish();
		controller.pause().stop().destroy();
		assertEquals(State.END, music());
		assertEquals(1, activity.prefs.getInt("mode_baby_child", 0));
	}
}
