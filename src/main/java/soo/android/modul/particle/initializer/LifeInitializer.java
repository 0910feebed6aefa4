/*
 * Gives each particle a random whole-number life between the configured bounds.
 */
package soo.android.modul.particle.initializer;

import java.util.Random;

import soo.android.modul.particle.Particle;

public class LifeInitializer implements ParticleInitializer
{
    private int minLife;
    private int maxLife;

    public LifeInitializer(int minLife, int maxLife)
    {
        this.minLife = minLife;
        this.maxLife = maxLife;
    }

    @Override
    public void initParticle(Particle particle, Random random)
    {
        // nextInt(n) returns 0 to n-1, so life falls in [minLife, maxLife). For example, 100 and
        // 300 give 100 to 299. The bound must be positive, so maxLife must exceed minLife.
        particle.life = random.nextInt(maxLife - minLife) + minLife;
    }
}
