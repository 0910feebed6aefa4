/*
 * Robolectric tests that drive the paint screen through AppTestSupport's helpers, each starting
 * with the big02 outline. A touch fills the region inside the outline with the current colour,
 * plays a sound and adds a star overlay. The colour buttons, eraser, pipette, palette dialog and
 * pick-colour activity each change that colour, and the palette keeps recently used colours on its
 * buttons. Canvas pixels are read back from the paint view's state to check what each touch
 * painted.
 */
package soo.coloring.eun.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColouringTest extends AppTestSupport {

	@Test
	public void touchFillsUpToTheOutlineWithSoundAndStars() {
		startWith(R.drawable.big02);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Counted after loading so the star overlay shows up as exactly one extra child.
		int children = content.getChildCount();

		touchCentre();
		// Red is the paint colour before any button is pressed; the white corner shows the fill
		// stopped at the outline.
		assertEquals(Color.RED, centre());
		assertEquals(Color.WHITE, canvas().getPixel(1, 1));
		// Robolectric's sound pool shadow records which resources were played.
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.img_touch));
		assertEquals(children + 1, content.getChildCount());

		// A second touch, outside the frame, fills there and keeps the first fill.
		click(R.id.ib_color06);
		touch(1, 1);
		// The corner lies in another region, so it takes the new colour while the centre stays
		// red.
		assertEquals(activity.getColor(R.color.color06), canvas().getPixel(1, 1));
		assertEquals(Color.RED, centre());

		// The stars are gone after their time to live.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// 2100 ms outlasts the stars' animation, after which the overlay is removed.
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void colourButtonSetsPaintColourBrushIconAndRectangle() {
		startWith(R.drawable.big02);
		click(R.id.ib_color05);
		int color = activity.getColor(R.color.color05);
		assertEquals(color, activity.currentColorRect.getColor());
		for (int i = 0; i < activity.colorButtons.length; i++) {
			// The pressed button, index 4, shows the brush icon, and every other button keeps its
			// own colour icon.
			int expected = i == 4 ? R.drawable.btn_brush05 : SoosPaintActivity.colorDrawableIds[i];
			assertEquals(expected, iconOf(activity.colorButtons[i]));
		}
		touchCentre();
		assertEquals(color, centre());
	}

	@Test
	public void eraserPaintsWhite() {
		startWith(R.drawable.big02);
		touchCentre();
		click(R.id.ib_eraser_forbaby);
		assertEquals(R.drawable.btn_eraser_long, iconOf(activity.eraserButton));
		assertEquals(Color.WHITE, activity.currentColorRect.getColor());
		touchCentre();
		assertEquals(Color.WHITE, centre());
	}

	@Test
	public void pipetteTakesTheTouchedColourThenLocks() {
		startWith(R.drawable.big02);
		click(R.id.ib_color09);
		touchCentre();
		click(R.id.ib_color03);
		// The centre now holds colour09 while colour03 is selected, so the pipette's pick can be
		// told apart from the selection.
		click(R.id.ib_pipette);
		assertEquals(R.drawable.btn_pipette_open_, iconOf(activity.pipetteButton));

		// With the pipette open, a touch takes the pixel's colour instead of filling; the pipette
		// then locks and is no longer active.
		touchCentre();
		int picked = activity.getColor(R.color.color09);
		assertEquals(picked, activity.currentColorRect.getColor());
		assertEquals(R.drawable.btn_pipette_lock_, iconOf(activity.pipetteButton));
		assertFalse(activity.clickListener.pipetteActive);
		touch(1, 1);
		// The next touch fills with the picked colour, not colour03.
		assertEquals(picked, canvas().getPixel(1, 1));
	}

	@Test
	public void paletteDialogChoosesAColourAndCancelChangesNothing() {
		startWith(R.drawable.big02);
		click(R.id.ib_palette);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		assertEquals(R.drawable.btn_paint_active, iconOf(activity.paletteButton));
		List<OldColorButton> buttons = new ArrayList<>();
		// Collects the dialog's buttons the same way the dialog itself does.
		activity.collectColorButtons((ViewGroup) dialog.getWindow().getDecorView(), buttons);

		OldColorButton chosen = buttons.get(7);
		// A button click reports its colour and dismisses the dialog.
		chosen.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(chosen.getColor(), activity.currentColorRect.getColor());
		touchCentre();
		assertEquals(chosen.getColor(), centre());

		click(R.id.ib_palette);
		// Cancelling reports onCancel only, so the colour chosen before stays.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(chosen.getColor(), activity.currentColorRect.getColor());
		touch(1, 1);
		assertEquals(chosen.getColor(), canvas().getPixel(1, 1));
	}

	@Test
	public void pickedColourReturnsAndBecomesThePaintColour() {
		PickColorActivity picker = Robolectric.buildActivity(PickColorActivity.class).setup().get();
		List<OldColorButton> buttons = new ArrayList<>();
		picker.collectColorButtons(buttons);
		assertEquals(12, buttons.size());
		buttons.get(4).performClick();
		int color = buttons.get(4).getColor();
		// The picker reports the chosen colour as its result code, which is how onActivityResult
		// receives it below.
		assertEquals(color, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());

		startWith(R.drawable.big02);
		// Passes request code 1 with the colour as the result code, the way the picker returns it.
		activity.onActivityResult(1, color, null);
		touchCentre();
		assertEquals(color, centre());
	}

	@Test
	public void paletteRecolorsTheLeastRecentlyUsedButton() {
		startWith(R.drawable.big02);
		int[] start = (int[]) activity.colorPalette.getPaletteColors();
		activity.colorPalette.addColor(0xFF000001);
		activity.colorPalette.addColor(0xFF000002);
		activity.colorPalette.addColor(start[0]);  // a colour it has moves to the front
		activity.colorPalette.addColor(start[5]);  // ... even the next one to be replaced
		activity.colorPalette.addColor(0xFF000003);
		// Entries 0 to 7 are the buttons and entry 8 is the selected colour. The first two new
		// colours took slots 7 and 6. Re-adding start[0] and start[5] refreshed them in place, so
		// the third new colour skipped slot 5 and replaced slot 4.
		int[] colors = (int[]) activity.colorPalette.getPaletteColors();
		assertEquals(9, colors.length);
		assertEquals(0xFF000003, colors[4]);
		assertEquals(start[5], colors[5]);
		assertEquals(0xFF000002, colors[6]);
		assertEquals(0xFF000001, colors[7]);
		assertEquals(start[0], colors[0]);
		assertEquals(0xFF000003, colors[8]);  // the selected colour, which paints
		touchCentre();
		assertEquals(0xFF000003, centre());
	}
}
