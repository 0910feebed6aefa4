/*
 * Places each particle at a uniformly random point inside the box spanned by the x and y ranges.
 */
package soo.android.modul.particle.initializer;

import java.util.Random;

import soo.android.modul.particle.Particle;

/**
 Particle position initializer class sets particle initial position around given region.
 */
public class PositionInitializer implements ParticleInitializer
{
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;

	public PositionInitializer(float minX, float maxX, float minY, float maxY)
	{
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	@Override
	public void initParticle(Particle particle, Random random)
	{
		// nextFloat is in [0,1), so x lands in [minX, maxX). With minX 10 and maxX 30, a draw of
		// 0.25 gives 15. Reversed bounds give the same span, mirrored.
		particle.x = random.nextFloat()*(maxX - minX) + minX;
		particle.y = random.nextFloat()*(maxY - minY) + minY;
	}
}
