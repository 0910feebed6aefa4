/*
 * Gives each particle a uniformly random starting rotation between the two bounds.
 */
package soo.android.modul.particle.initializer;

import java.util.Random;

import soo.android.modul.particle.Particle;

public class RotationInitializer implements ParticleInitializer
{
	private float minRotation;
	private float maxRotation;

	public RotationInitializer(float minRotation, float maxRotation)
	{
		this.minRotation = minRotation;
		this.maxRotation = maxRotation;
	}

	@Override
	public void initParticle(Particle particle, Random random)
	{
		// With bounds 0 and 360, a draw of 0.5 gives 180. The upper bound itself is never reached.
		particle.rotation = random.nextFloat()*(maxRotation - minRotation) + minRotation;
	}
}
