/*
 * Common contract for the objects that set one starting property on a new particle.
 */
package soo.android.modul.particle.initializer;

import java.util.Random;

import soo.android.modul.particle.Particle;

public interface ParticleInitializer
{
	/**
	 * Writes the chosen values straight into the particle's fields, drawing any randomness from
	 * the given generator.
	 */
	void initParticle(Particle particle, Random random);
}
