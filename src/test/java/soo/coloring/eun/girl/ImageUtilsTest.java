package soo.coloring.eun.girl;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void luminanceRunsFromBlackToWhite() {
		assertEquals(0, ImageUtils.luminance(Color.BLACK));
		assertEquals(255, ImageUtils.luminance(Color.WHITE));
		assertEquals(76, ImageUtils.luminance(Color.RED));
		assertEquals(149, ImageUtils.luminance(Color.GREEN));
	}

	@Test
	public void drawScaledCoversTheTargetWithTheCentredPart() {
		// A tall picture: red top quarter, blue middle half, green bottom quarter.
		Bitmap src = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(src);
		Paint p = new Paint();
		p.setColor(Color.RED);
		c.drawRect(0, 0, 40, 20, p);
		p.setColor(Color.BLUE);
		c.drawRect(0, 20, 40, 60, p);
		p.setColor(Color.GREEN);
		c.drawRect(0, 60, 40, 80, p);

		// A square target takes the centred 40x40: all blue, scaled up.
		Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		ImageUtils.drawScaled(src, square);
		assertEquals(Color.BLUE, square.getPixel(50, 3));
		assertEquals(Color.BLUE, square.getPixel(50, 96));

		// A target of the same aspect shows the whole picture.
		Bitmap same = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
		ImageUtils.drawScaled(src, same);
		assertEquals(Color.RED, same.getPixel(10, 2));
		assertEquals(Color.GREEN, same.getPixel(10, 37));

		// A wide target takes the centred band of a wide picture's width; the rest is white.
		Bitmap wideSrc = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
		wideSrc.eraseColor(Color.TRANSPARENT);
		new Canvas(wideSrc).drawRect(30, 0, 60, 30, p);
		Bitmap tall = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
		ImageUtils.drawScaled(wideSrc, tall);
		assertEquals(Color.GREEN, tall.getPixel(0, 0));
		assertEquals(Color.GREEN, tall.getPixel(29, 59));
		Bitmap clear = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		ImageUtils.drawScaled(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), clear);
		assertEquals(Color.WHITE, clear.getPixel(5, 5));
	}
}
