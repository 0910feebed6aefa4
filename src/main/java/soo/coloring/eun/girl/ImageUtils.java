package soo.coloring.eun.girl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

final class ImageUtils {

	private ImageUtils() {
	}

	/** Brightness of a pixel: 0 for black up to 255 for white. */
	static int luminance(int argb) {
		return (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
	}

	/**
	 * Fills dst with white, then draws the centred part of src that has dst's aspect ratio,
	 * scaled to cover dst.
	 */
	static void drawScaled(Bitmap src, Bitmap dst) {
		int sw = src.getWidth(), sh = src.getHeight();
		int dw = dst.getWidth(), dh = dst.getHeight();
		Rect part;
		if ((long) sw * dh > (long) sh * dw) {
			int w = (int) ((long) sh * dw / dh);
			part = new Rect((sw - w) / 2, 0, (sw - w) / 2 + w, sh);
		} else {
			int h = (int) ((long) sw * dh / dw);
			part = new Rect(0, (sh - h) / 2, sw, (sh - h) / 2 + h);
		}
		Canvas canvas = new Canvas(dst);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(src, part, new Rect(0, 0, dw, dh), new Paint(Paint.FILTER_BITMAP_FLAG));
	}
}
