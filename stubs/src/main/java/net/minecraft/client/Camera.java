// Stand-in for Minecraft's Camera: where the view is (the entity's eyes), and what fluid it is in.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;

    /**
     * The two view flags are ignored: the view stays at the eyes, where Minecraft moves a
     * third-person camera back.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.position = entity.getEyePosition(partialTick);
    }

    public Entity getEntity() {
        return entity;
    }

    public FogType getFluidInCamera() {
        if (!initialized) return FogType.NONE;
        BlockPos pos = new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
        FluidState fluid = level.getFluidState(pos);
        if (fluid.is(Fluids.WATER)) return FogType.WATER;
        if (fluid.is(Fluids.LAVA)) return FogType.LAVA;
        return FogType.NONE;
    }
}
