package soo.android.modul.particle.modifier;

import soo.android.modul.particle.Particle;

/**
 * Sets a particle's alpha linearly from one value to another between two ages in milliseconds;
 * before the first it is the start value, after the second the end value.
 */
public class AlphaModifier {
	private final float from;
	private final float to;
	private final long startMs;
	private final long endMs;

	public AlphaModifier(float from, float to, long startMs, long endMs) {
		this.from = from;
		this.to = to;
		this.startMs = startMs;
		this.endMs = endMs;
	}

	public void apply(Particle particle, long age) {
		if (age >= endMs) {
			particle.alpha = to;
		} else if (age <= startMs) {
			particle.alpha = from;
		} else {
			particle.alpha = from + (to - from) * (age - startMs) / (endMs - startMs);
		}
	}
}
