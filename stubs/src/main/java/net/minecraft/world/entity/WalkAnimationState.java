// Stand-in for Minecraft's WalkAnimationState: limb swing position and speed, advanced as the entity moves.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor) {
        this.speedOld = this.speed;
        this.speed += (targetSpeed - this.speed) * factor;
        this.position += this.speed;
    }

    public float speed() {
        return this.speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, this.speedOld, this.speed);
    }

    public float position() {
        return this.position;
    }

    public float position(float partialTick) {
        return this.position - this.speed * (1.0F - partialTick);
    }

    public boolean isMoving() {
        return this.speed > 1.0E-5F;
    }
}
