/*
 * Checks the first launch: the waiting service is stopped, write-storage permission is requested,
 * the paint view shows with the progress bar gone, and the loaded outline becomes the overlay. The
 * outline is scaled to the canvas with the same helper the app uses, then compared sample by
 * sample: a dark source pixel must give a mostly opaque overlay pixel, and a light one a mostly
 * clear pixel.
 */
package soo.coloring.eun.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soo.android.modul.SooWaitService;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void launchShowsTheLoadedOutline() {
		start();
		assertEquals(SooWaitService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		PaintView paintView = activity.findViewById(R.id.paint_view_);
		assertEquals(View.VISIBLE, paintView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.paint_progress).getVisibility());
		assertTrue(paintView.hasSketch());

		// The overlay is the outline picture scaled to the canvas: dark where the picture is dark.
		Bitmap outline = BitmapFactory.decodeResource(activity.getResources(), activity.outlineState.outlineId);
		Bitmap expected = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
		ImageUtils.drawScaled(outline, expected);
		Bitmap overlay = ((PaintView.PaintState) paintView.getState()).overlay;
		int dark = 0;
		// Samples every fourth pixel in each direction to keep the comparison short.
		for (int y = 0; y < expected.getHeight(); y += 4) {
			for (int x = 0; x < expected.getWidth(); x += 4) {
				boolean outlinePixel = ImageUtils.luminance(expected.getPixel(x, y)) < 128;
				// An alpha above 127 counts as an outline pixel.
				assertEquals(outlinePixel, (overlay.getPixel(x, y) >>> 24) > 127);
				if (outlinePixel) dark++;
			}
		}
		// Requires enough dark samples that an all-light outline and an empty overlay can't pass
		// together.
		assertTrue(dark > 50);
	}
}
