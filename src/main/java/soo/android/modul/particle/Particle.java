package soo.android.modul.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

import soo.android.modul.particle.modifier.AlphaModifier;

/**
 * One image of a burst. The initializers set where and how it starts; update places it at an age
 * in milliseconds: speeds are pixels per ms, acceleration pixels per ms², rotation degrees.
 */
public class Particle {
	public long life;
	public float x;
	public float y;
	public float rotation;
	public float velocityX;
	public float velocityY;
	public float alpha = 1f;

	float accelerationX;
	float accelerationY;
	/** Degrees per second. */
	float rotationSpeed;
	float currentX;
	float currentY;
	float currentRotation;

	private final Bitmap image;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	Particle(Bitmap image) {
		this.image = image;
	}

	/**
	 * Moves, turns and sets the alpha for the given age; false once the particle has outlived its
	 * life.
	 */
	boolean update(long age, List<AlphaModifier> modifiers) {
		if (age >= life) {
			return false;
		}
		currentX = x + velocityX * age + accelerationX * age * age / 2;
		currentY = y + velocityY * age + accelerationY * age * age / 2;
		currentRotation = rotation + rotationSpeed * age / 1000;
		alpha = 1f;
		for (AlphaModifier modifier : modifiers) {
			modifier.apply(this, age);
		}
		return true;
	}

	void draw(Canvas canvas) {
		matrix.setTranslate(currentX - image.getWidth() / 2f, currentY - image.getHeight() / 2f);
		matrix.postRotate(currentRotation, currentX, currentY);
		paint.setAlpha((int) (alpha * 255));
		canvas.drawBitmap(image, matrix, paint);
	}
}
