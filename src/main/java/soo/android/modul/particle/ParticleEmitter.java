/*
 * Spawns a capped burst of particles from a point in a view and animates them on a full-size
 * overlay added to the activity's content view. The builder setters record speed, acceleration,
 * rotation, fade and alpha settings. emit moves particles from the pool to the active list,
 * applies the initializers, adds the overlay and then drives update from a ValueAnimator's play
 * time. Each update ages every active particle, returns expired ones to the pool and invalidates
 * the overlay, whose onDraw paints whatever is still active. When the animation ends, the overlay
 * is removed from the content view.
 */
package soo.android.modul.particle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import soo.android.modul.particle.initializer.ParticleInitializer;
import soo.android.modul.particle.initializer.PositionInitializer;
import soo.android.modul.particle.initializer.RotationInitializer;
import soo.android.modul.particle.modifier.AlphaModifier;

/**
 * Emits bursts of one drawable over an activity's content. Each particle moves by its speed and
 * the acceleration, turns by the rotation speed, takes its alpha from the modifiers, fades out
 * over the last fadeOut ms and is gone after timeToLive; then the overlay is removed.
 */
public class ParticleEmitter {
	private final Activity activity;
	private final Bitmap image;
	private final long timeToLive;
	/**
	 * Preallocated particles not in flight; its size caps how many particles one burst can hold,
	 * and expired particles return here for reuse.
	 */
	private final List<Particle> pool = new ArrayList<Particle>();
	/**
	 * Particles in flight, drawn by the overlay; package-visible so tests can read their state.
	 */
	final List<Particle> active = new ArrayList<Particle>();
	private final List<ParticleInitializer> initializers = new ArrayList<ParticleInitializer>();
	private final List<AlphaModifier> modifiers = new ArrayList<AlphaModifier>();
	private final Random random = new Random();
	private float accelerationX;
	private float accelerationY;
	private float rotationSpeed;
	private long fadeOut;
	/**
	 * The overlay of the latest emit; update invalidates it, so it must be assigned before the
	 * first update.
	 */
	View overlay;

	public ParticleEmitter(Activity activity, int maxParticles, int drawableId, long timeToLive) {
		this.activity = activity;
		this.timeToLive = timeToLive;
		image = BitmapFactory.decodeResource(activity.getResources(), drawableId);
		for (int i = 0; i < maxParticles; i++) {
			pool.add(new Particle(image));
		}
	}

	/** Speeds in pixels per ms, each component uniform in its range. */
	public ParticleEmitter setSpeedRange(float minX, float maxX, float minY, float maxY) {
		// Initializers run in the order they were added, so a second call adds another initializer
		// whose values overwrite the first's. Example: minX 0.1 and maxX 0.2 map nextFloat's [0,
		// 1) onto [0.1, 0.2).
		initializers.add((particle, random) -> {
			particle.velocityX = random.nextFloat() * (maxX - minX) + minX;
			particle.velocityY = random.nextFloat() * (maxY - minY) + minY;
		});
		return this;
	}

	/** Pixels per ms² towards the angle in degrees (90 is down). */
	public ParticleEmitter setAcceleration(float acceleration, int angle) {
		// Screen y grows downward, so angle 90 gives cos ≈ 0 and sin = 1, which puts all of the
		// acceleration into y. The result is stored here and copied into particles only at emit.
		accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
		accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
		return this;
	}

	public ParticleEmitter setRotationRange(int minAngle, int maxAngle) {
		initializers.add(new RotationInitializer(minAngle, maxAngle));
		return this;
	}

	/** Degrees per second. */
	public ParticleEmitter setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
		return this;
	}

	public ParticleEmitter setFadeOut(long fadeOut) {
		this.fadeOut = fadeOut;
		return this;
	}

	public ParticleEmitter addModifier(AlphaModifier modifier) {
		modifiers.add(modifier);
		return this;
	}

	/** Emits count particles (at most the pool's size) from point (x, y) of the view. */
	public void emit(View view, int count, int x, int y) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int[] viewLocation = new int[2];
		int[] contentLocation = new int[2];
		view.getLocationInWindow(viewLocation);
		content.getLocationInWindow(contentLocation);
		// Converts the point from the view's coordinates to the content view's, where the overlay
		// draws. A view at window (50, 200) under content at (0, 80), with x 30 and y 40, starts
		// at (80, 160).
		float startX = viewLocation[0] - contentLocation[0] + x;
		float startY = viewLocation[1] - contentLocation[1] + y;
		ParticleInitializer position = new PositionInitializer(startX, startX, startY, startY);

		// Stops at whichever runs out first: asking for 20 from a pool of 10 emits 10.
		while (count-- > 0 && !pool.isEmpty()) {
			Particle particle = pool.remove(pool.size() - 1);
			particle.life = timeToLive;
			particle.accelerationX = accelerationX;
			particle.accelerationY = accelerationY;
			particle.rotationSpeed = rotationSpeed;
			// Position is set before the configured initializers, so one of them could still move
			// the start.
			position.initParticle(particle, random);
			for (ParticleInitializer initializer : initializers) {
				initializer.initParticle(particle, random);
			}
			active.add(particle);
		}
		overlay = new ParticleField(activity);
		content.addView(overlay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Places the particles at their start before the first animator frame, so the first draw
		// has valid positions.
		update(0);
		// The animated value is unused; the animator only supplies the elapsed play time in ms
		// over timeToLive.
		ValueAnimator animator = ValueAnimator.ofInt(0, 1);
		animator.setDuration(timeToLive);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(animation -> update(animation.getCurrentPlayTime()));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Age timeToLive reaches every particle's life, so all of them return to the pool
				// before the overlay is removed.
				update(timeToLive);
				content.removeView(overlay);
			}
		});
		animator.start();
	}

	private void update(long age) {
		// Walks backwards so that remove(i) does not shift particles not yet visited.
		for (int i = active.size() - 1; i >= 0; i--) {
			Particle particle = active.get(i);
			if (!particle.update(age, modifiers)) {
				pool.add(active.remove(i));
			} else if (age > timeToLive - fadeOut) {
				// Scales the modifier's alpha by the time left in the fade: life 1000, fadeOut 500
				// and age 750 give 250 / 500 = 0.5. With fadeOut 0 a living particle never meets
				// the condition, so there is no division by zero.
				particle.alpha *= (timeToLive - age) / (float) fadeOut;
			}
		}
		overlay.invalidate();
	}

	private class ParticleField extends View {
		ParticleField(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Particle particle : active) {
				particle.draw(canvas);
			}
		}
	}
}
