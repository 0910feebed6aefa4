/*
 * Gives each particle a velocity vector with a random whole-degree direction and a random speed,
 * each drawn from its own range, then splits it into x and y parts.
 */
package soo.android.modul.particle.initializer;

import java.util.Random;

import soo.android.modul.particle.Particle;

public class VelocityInitializer implements ParticleInitializer
{
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;

    public VelocityInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle)
    {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initParticle(Particle particle, Random random)
    {
        // The span is taken as an absolute value. A zero span is raised to 1 so nextInt gets a
        // positive bound, and every particle then gets exactly minAngle.
        int angle = Math.abs(maxAngle - minAngle);
        int range = angle == 0 ? angle + 1 : angle;
        // Degrees become radians here. For example, 0 to 90 yields 0 to 89 degrees, so 45 becomes
        // about 0.785 rad.
        final float radian = (float) ((minAngle + random.nextInt(range))*Math.PI / 180);
        float length = random.nextFloat()*(maxSpeed - minSpeed) + minSpeed;
        // cos and sin of the angle scale the speed into components. At 90 degrees with speed 2,
        // velocityX is about 0 and velocityY is 2.
        particle.velocityX = (float) (length * Math.cos(radian));
        particle.velocityY = (float) (length * Math.sin(radian));
    }
}
