/*
 * Robolectric tests of how the painting activity gets, keeps and writes out its pictures: New and
 * Open, the menu's refresh, save, share and gallery actions, the storage-permission answers,
 * rotation, the photo crop flow and the composing of a saved sketch. Each test starts the activity
 * through AppTestSupport helpers, which expose activity, controller and paintView; after
 * controller.recreate() the test must point these at the new activity itself. Loads and saves
 * finish later on the main looper, so a test waits with awaitLoad or awaitSave before it checks a
 * result.
 */
package soo.coloring.eun.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureTest extends AppTestSupport {
	/**
	 * The outlines a New load may pick from; the test only checks that the loaded id is one of
	 * them.
	 */
	static final List<Integer> BIG = Arrays.asList(R.drawable.big01, R.drawable.big02, R.drawable.big03, R.drawable.big04);

	/**
	 * A finished load shows its progress bar at 100 and leaves the centre white. The callers touch
	 * the centre first, so white there proves the earlier paint was cleared.
	 */
	private void assertBlankLoad() {
		assertEquals(Color.WHITE, centre());
		assertEquals(100, ((android.widget.ProgressBar) activity.findViewById(R.id.paint_progress)).getProgress());
	}

	@Test
	public void newLoadsARandomOutlineBlank() {
		// The random pick may be big02 again; the test does not require a different picture.
		startWith(R.drawable.big02);
		touchCentre();
		click(R.id.ib_new);
		awaitLoad(activity);
		assertTrue(BIG.contains(activity.outlineState.outlineId));
		// big04's band runs through the centre, the others leave it white.
		if (activity.outlineState.outlineId != R.drawable.big04) assertBlankLoad();
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.img_chage));
	}

	@Test
	public void openShowsTheThumbnailsAndLoadsTheTappedPicture() {
		startWith(R.drawable.big02);
		click(R.id.ib_open);
		// Open starts the picture grid for a result under the app's own action with request code
		// 0. The grid's answer comes back under that same code.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("soo.coloring.eun.girl.action.START_NEW", request.intent.getAction());
		assertEquals(0, request.requestCode);
		// The activity is reached through the manifest's intent filter, so this proves the action
		// resolves to the grid.
		ResolveInfo target = activity.getPackageManager().resolveActivity(request.intent, 0);
		assertEquals(GridViewActivity.class.getName(), target.activityInfo.name);

		// The grid is built from a copy of the intent, so it runs the way the system would start
		// it.
		GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class, new Intent(request.intent)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView gridView = grid.findViewById(R.id.start_new_grid);
		assertEquals(4, gridView.getAdapter().getCount());
		ImageView cell = (ImageView) gridView.getAdapter().getView(2, null, gridView);
		assertEquals(100, cell.getLayoutParams().width);  // the cell size for a 320 pixel screen
		assertEquals(R.drawable.small03, iconOf(cell));
		// Each cell carries its full outline's drawable id as its view id. A tap returns that id
		// as the result code, which is why the result code equals big03 here.
		assertEquals(R.drawable.big03, cell.getId());
		cell.performClick();
		assertEquals(R.drawable.big03, shadowOf(grid).getResultCode());
		assertTrue(grid.isFinishing());

		// The grid's answer is fed back with the picture id as its result code, as a real return
		// would deliver it.
		shadowOf(activity).receiveResult(request.intent, R.drawable.big03, null);
		awaitLoad(activity);
		assertEquals(R.drawable.big03, activity.outlineState.outlineId);
		assertBlankLoad();

		// Backing out of the grid loads nothing.
		touchCentre();
		click(R.id.ib_open);
		// RESULT_CANCELED is 0 and drawable ids are never 0, so a back-out can't be mistaken for a
		// picture. No load starts, and the red paint stays.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.outlineState.loading);
		assertEquals(Color.RED, centre());
	}

	@Test
	public void gridPairsEachThumbnailWithItsPicture() {
		GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
		GridView gridView = grid.findViewById(R.id.start_new_grid);
		for (int i = 0; i < 4; i++) {
			ImageView cell = (ImageView) gridView.getAdapter().getView(i, null, gridView);
			String small = grid.getResources().getResourceEntryName(iconOf(cell));
			String big = grid.getResources().getResourceEntryName(cell.getId());
			// Thumbnail and picture share a suffix: small03 and big03 both give "03" after their
			// prefixes are cut off.
			assertEquals(small.substring("small".length()), big.substring("big".length()));
		}
	}

	/**
	 * Opens the menu dialog and returns it, failing at once if it did not show.
	 */
	private Dialog openMenu() {
		click(R.id.ib_menu);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	/**
	 * Polls the activity's saving flag in 100 ms steps of looper time, so that work posted back to
	 * the main thread can run. The 20-second wall-clock bound turns a save that never ends into a
	 * failure instead of a hang.
	 */
	private void awaitSave() {
		long end = System.currentTimeMillis() + 20000;
		while (activity.saving) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue("save did not finish", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void menuRefreshesSavesSharesAndOpensTheGallery() throws Exception {
		// Saving needs mounted external storage. MediaStoreHost records the media entries that are
		// inserted and deleted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreHost media = MediaStoreHost.install();
		startGranted(R.drawable.big02);

		touchCentre();
		openMenu().findViewById(R.id.iv_refresh).performClick();
		awaitLoad(activity);
		assertEquals(R.drawable.big02, activity.outlineState.outlineId);
		assertBlankLoad();

		touchCentre();
		Dialog menu = openMenu();
		menu.findViewById(R.id.tv_save).performClick();
		assertFalse(menu.isShowing());
		assertTrue(activity.savingDialog.isShowing());
		awaitSave();
		assertFalse(activity.savingDialog.isShowing());
		// Saved files go to a folder named by the saved_path string. Only names of 8 digits, a
		// dash, 6 digits and .png count.
		File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.saved_path));
		File[] saved = folder.listFiles((dir, name) -> name.matches("\\d{8}-\\d{6}\\.png"));
		assertEquals(1, saved.length);
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		// The painting over its outline, at the outline picture's width and the canvas's aspect.
		assertEquals(480, png.getWidth());
		// The height keeps the canvas's aspect. For a 320x400 view it would be 480*400/320 = 600;
		// the delta of 1 allows for integer rounding.
		assertEquals(480 * paintView.getHeight() / paintView.getWidth(), png.getHeight(), 1);
		assertEquals(Color.RED, png.getPixel(240, png.getHeight() / 2));
		// The pixel at x=70, mid height, is expected to fall on a dark stroke of the outline drawn
		// over the paint.
		assertTrue(ImageUtils.luminance(png.getPixel(70, png.getHeight() / 2)) < 40);
		// Kept so the share step can prove it removed this entry.
		Uri first = activity.outlineState.savedUri;
		assertEquals(saved[0].getPath(), media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));

		// Sharing saves again, replaces this outline's media entry and sends the PNG.
		openMenu().findViewById(R.id.iv_share).performClick();
		// The chooser is taken before the save ends. The PNG's content URI is only checked once
		// the save is done.
		Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
		awaitSave();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The PNG goes out through the app's own content provider rather than as a file path.
		assertEquals("soo.coloring.eun.girl.provider", stream.getAuthority());
		assertEquals("image/png", share.getType());
		// The re-save replaced the first media entry: that entry, and only it, was deleted.
		assertEquals(Arrays.asList(first), media.deleted);

		openMenu().findViewById(R.id.iv_gallery).performClick();
		Intent gallery = nextStarted(Intent.ACTION_VIEW);
		// The gallery is filtered by bucket id. This is the hash code of the folder's lower-cased
		// path, which is how the media store numbers a folder.
		assertEquals(String.valueOf(folder.getPath().toLowerCase().hashCode()), gallery.getData().getQueryParameter("bucketId"));

		Dialog closing = openMenu();
		closing.findViewById(R.id.ib_menu_close).performClick();
		assertFalse(closing.isShowing());
		// Closing the menu starts nothing.
		assertTrue(nextStarted(Intent.ACTION_VIEW) == null);
	}

	@Test
	public void saveWithoutPermissionToastsAndOpensSettingsOnceNeverAskAgain() {
		startWith(R.drawable.big02);
		// Denied while a rationale may still be shown: a toast, and no settings page.
		answerPermission(false, true);
		openMenu().findViewById(R.id.iv_save).performClick();
		assertEquals("Permission is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(nextStarted(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS) == null);

		// Denied with never-ask-again: the next save opens this app's details page in Settings,
		// since asking again would show nothing.
		answerPermission(false, false);
		openMenu().findViewById(R.id.iv_save).performClick();
		Intent settings = nextStarted(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		assertEquals("package:soo.coloring.eun.girl", settings.getData().toString());
	}

	@Test
	public void rotationKeepsPicturePaintingPaletteAndARunningLoad() {
		startGranted(R.drawable.big02);
		touchCentre();
		// Request code 1 delivers a picked colour in the result code. 0xFF123456 is an opaque
		// colour, so the palette changes and can be compared after the rotation.
		activity.onActivityResult(1, 0xFF123456, null);
		Object palette = activity.colorPalette.getPaletteColors();

		// recreate() rebuilds the activity as a rotation would. The old references still point at
		// the destroyed activity, so they are replaced.
		controller.recreate();
		SoosPaintActivity rotated = controller.get();
		assertNotSame(activity, rotated);
		activity = rotated;
		paintView = rotated.findViewById(R.id.paint_view_);
		// Lets the restored state that was posted to the main thread be applied before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.big02, rotated.outlineState.outlineId);
		assertEquals(Color.RED, centre());
		assertTrue(Arrays.equals((int[]) palette, (int[]) rotated.colorPalette.getPaletteColors()));

		// A load running at the rotation starts again in the new activity.
		rotated.outlineState.loading = true;
		controller.recreate();
		activity = controller.get();
		paintView = activity.findViewById(R.id.paint_view_);
		awaitLoad(activity);
		assertBlankLoad();

		// Turned to landscape, the view is wider than the kept picture: a touch past it is let pass.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		activity = controller.get();
		paintView = activity.findViewById(R.id.paint_view_);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(paintView.getWidth() > canvas().getWidth());
		touch(paintView.getWidth() - 1, 1);
		assertEquals(Color.WHITE, canvas().getPixel(canvas().getWidth() - 1, 1));
	}

	@Test
	public void croppedPhotoShowsInTheCropDialogToColourAndShare() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreHost media = MediaStoreHost.install();
		startGranted(R.drawable.big02);
		// A crop app is registered for the crop action, so the activity finds one to start.
		Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "org.example.crop";
		cropper.activityInfo.name = "org.example.crop.CropActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(crop, cropper);

		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Request code 2 returns a picked photo; the activity passes it on to the crop app for a
		// result under code 3.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		assertEquals("org.example.crop.CropActivity", started.intent.getComponent().getClassName());
		assertEquals(photo, started.intent.getData());
		// The URI where the crop app must write its result; this test plays the crop app.
		Uri output = started.intent.getParcelableExtra("output");

		// The crop app writes its result into the output file.
		Bitmap cropped = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A successful crop result opens the crop dialog on the written 60x80 image.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		Dialog dialog = activity.cropDialog;
		assertTrue(dialog.isShowing());
		assertEquals(60, ((android.graphics.drawable.BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_crop)).getDrawable()).getBitmap().getWidth());

		dialog.findViewById(R.id.iv_crop_share).performClick();
		Intent share = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(output, share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(dialog.isShowing());

		// showCropDialog can be called again to reopen the dialog. Close hides it; Edit loads the
		// crop as the outline.
		activity.showCropDialog(Activity.RESULT_OK);
		activity.cropDialog.findViewById(R.id.ib_crop_close).performClick();
		assertFalse(activity.cropDialog.isShowing());
		activity.showCropDialog(Activity.RESULT_OK);
		activity.cropDialog.findViewById(R.id.iv_crop_edit).performClick();
		awaitLoad(activity);
		// Id -1 marks an outline that came from the crop rather than from a drawable.
		assertEquals(-1, activity.outlineState.outlineId);
		assertBlankLoad();

		// A save uses the cropped picture as the outline.
		openMenu().findViewById(R.id.iv_save).performClick();
		awaitSave();
		Uri savedUri = activity.outlineState.savedUri;
		String path = media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA);
		// The saved PNG takes the outline picture's width, so the cropped outline gives 60 here,
		// where big02 gave 480.
		assertEquals(60, BitmapFactory.decodeFile(path).getWidth());
		assertTrue(savedUri != null);
	}

	@Test
	public void saveSketchPadsThePaintingAndFitsItIntoTheOutline() throws Exception {
		startWith(R.drawable.big02);
		// A 4x2 painting: one red pixel at the left, one blue at the right, white between.
		PaintView.PaintState painting = new PaintView.PaintState();
		painting.base = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		painting.base.eraseColor(Color.WHITE);
		painting.base.setPixel(0, 0, Color.RED);
		painting.base.setPixel(3, 1, Color.BLUE);
		paintView.setState(painting);
		// A 40x40 outline, white but for a black pixel at its centre.
		Bitmap outline = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		outline.eraseColor(Color.WHITE);
		outline.setPixel(20, 20, Color.BLACK);

		File file = new File(activity.getCacheDir(), "sketch.png");
		// The file can be decoded right after the call returns, so the write has finished by then.
		paintView.saveSketch(file, outline, new android.os.Handler(Looper.getMainLooper()));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// Fitted at the painting's aspect; the outline's centred 40x20 is laid over it.
		assertEquals(40, saved.getWidth());
		assertEquals(20, saved.getHeight());
		// White pixels next to paint take its colour, one pixel deep, left neighbour first.
		assertEquals(Color.RED, saved.getPixel(15, 5));
		assertEquals(Color.RED, saved.getPixel(5, 15));
		assertEquals(Color.BLUE, saved.getPixel(25, 15));
		assertEquals(Color.BLUE, saved.getPixel(35, 5));
		// The outline's black pixel (20,20) moves up by the 10 cut rows, to (20,10).
		assertEquals(Color.BLACK, saved.getPixel(20, 10));
		// Painting pixel (2,0) has only white neighbours, so it stays white. It becomes x 20-29, y
		// 0-9.
		assertEquals(Color.WHITE, saved.getPixel(25, 5));
	}
}
