/*
 * Robolectric tests of the particle package. A burst emitted over a plain activity is followed
 * through its start, mid-fade and end. AlphaModifier is checked at both clamps and in between, and
 * the initializers are sampled with a seeded Random to check their ranges.
 */
package soo.android.modul.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Random;

import soo.android.modul.particle.initializer.LifeInitializer;
import soo.android.modul.particle.initializer.PositionInitializer;
import soo.android.modul.particle.initializer.RotationInitializer;
import soo.android.modul.particle.initializer.VelocityInitializer;
import soo.android.modul.particle.modifier.AlphaModifier;
import soo.coloring.eun.girl.R;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

	@Test
	public void burstMovesFadesAndIsRemovedAfterItsTimeToLive() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout page = new FrameLayout(activity);
		View target = new View(activity);
		page.addView(target, 100, 100);
		activity.setContentView(page);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);

		// Life is 1000 ms with the last 500 ms fading, acceleration points downward, rotation runs
		// at 90 degrees per second, and alpha rises from 0 to 1 over the first 200 ms.
		ParticleEmitter emitter = new ParticleEmitter(activity, 10, R.drawable.complex_stars, 1000L)
				.setSpeedRange(0.1f, 0.2f, -0.2f, -0.1f)
				.setAcceleration(0.0001f, 90)
				.setRotationRange(0, 360)
				.setRotationSpeed(90f)
				.setFadeOut(500L)
				.addModifier(new AlphaModifier(0.0f, 1.0f, 0L, 200L));
		emitter.emit(target, 20, 30, 40);
		// The pool of 10 caps the request for 20.
		assertEquals(10, emitter.active.size());  // no more than maxParticles
		// The content view holds the page plus the emitter's overlay.
		assertEquals(2, content.getChildCount());
		for (Particle p : emitter.active) {
			assertEquals(30f, p.currentX, 0.01f);
			assertEquals(40f, p.currentY, 0.01f);
			// At age 0 the modifier gives its start value, 0.
			assertEquals(0f, p.alpha, 0.001f);
		}

		// Advancing the main looper clock drives the animator; the tolerances below allow the last
		// frame to land a little before 750 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		for (Particle p : emitter.active) {
			long age = 750;
			assertEquals(30f + p.velocityX * age, p.currentX, 3f);
			// Angle 90 puts the acceleration in y only: 0.0001 × 750² / 2 ≈ 28.1 px.
			assertEquals(40f + p.velocityY * age + 0.0001f * age * age / 2, p.currentY, 3f);
			assertTrue(p.currentX > 30f);
			// At 90 degrees per second, 0.75 s adds 67.5 degrees.
			assertEquals(p.rotation + 90f * age / 1000, p.currentRotation, 2f);
			assertEquals(0.5f, p.alpha, 0.05f);  // full from 200 ms, half way through the fade
		}

		// 1050 ms in total passes the 1000 ms life: the animator has ended, every particle is back
		// in the pool and the overlay is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, emitter.active.size());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void alphaModifierHoldsItsEndsAndInterpolatesBetween() {
		// No bitmap is needed because only apply is exercised, never draw.
		Particle particle = new Particle(null);
		AlphaModifier modifier = new AlphaModifier(0.2f, 1.0f, 100L, 300L);
		modifier.apply(particle, 0);
		assertEquals(0.2f, particle.alpha, 1e-6);
		// 200 lies halfway from 100 to 300, so alpha is 0.2 + 0.8 × 0.5 = 0.6.
		modifier.apply(particle, 200);
		assertEquals(0.6f, particle.alpha, 1e-6);
		modifier.apply(particle, 900);
		assertEquals(1.0f, particle.alpha, 1e-6);
	}

	@Test
	public void initializersStayInTheirRanges() {
		// A fixed seed keeps the 500 samples repeatable.
		Random random = new Random(7);
		Particle p = new Particle(null);
		for (int i = 0; i < 500; i++) {
			new LifeInitializer(100, 200).initParticle(p, random);
			assertTrue(p.life >= 100 && p.life < 200);
			new PositionInitializer(10, 20, -5, 5).initParticle(p, random);
			assertTrue(p.x >= 10 && p.x < 20 && p.y >= -5 && p.y < 5);
			new RotationInitializer(0, 360).initParticle(p, random);
			assertTrue(p.rotation >= 0 && p.rotation < 360);
			// Angles 0 to 90 keep both components non-negative, and the magnitude must stay within
			// the speed range.
			new VelocityInitializer(1, 2, 0, 90).initParticle(p, random);
			double speed = Math.hypot(p.velocityX, p.velocityY);
			assertTrue(speed >= 1 - 1e-6 && speed < 2 && p.velocityX > 0 && p.velocityY >= 0);
		}
		// Equal angles give that angle exactly.
		new VelocityInitializer(1, 1, 180, 180).initParticle(p, random);
		// Speed 1 at 180 degrees points straight left: (-1, 0).
		assertEquals(-1f, p.velocityX, 1e-6);
		assertEquals(0f, p.velocityY, 1e-6);
	}
}
