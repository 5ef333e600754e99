// Stand-in for Minecraft's Explosion: breaks weak blocks in a sphere and hurts and pushes entities nearby.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Collects blocks whose resistance the blast overcomes (strength falls off with distance), hurts and pushes entities. */
    public void explode() {
        // Blocks are picked over a full sphere, with strength falling linearly with distance.
        // Minecraft instead casts rays of random strength that solid blocks use up, so here nearer
        // blocks shield nothing behind them.
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > radius) {
                        continue;
                    }
                    BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                    BlockState state = level.getBlockState(pos);
                    float power = (float) (radius * 1.3F * (1.0D - distance / radius));
                    if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0
                            && (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F < power) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        double reach = radius * 2.0D;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity entity : level.getEntities(source, area, e -> true)) {
            double distance = Math.sqrt(entity.distanceToSqr(x, y, z)) / reach;
            if (distance > 1.0D) {
                continue;
            }
            double impact = 1.0D - distance;
            // No exposure factor is applied, unlike Minecraft, so blocks between the entity and
            // the centre reduce neither damage nor push.
            entity.hurt(level.damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            Vec3 push = entity.position().subtract(x, y, z).normalize().scale(impact);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
        }
    }

    /** Removes the collected blocks (dropping them unless the interaction keeps blocks) and lights fires. */
    public void finalizeExplosion() {
        if (blockInteraction == BlockInteraction.KEEP) {
            return;
        }
        for (BlockPos pos : toBlow) {
            // Only DESTROY drops items here. Minecraft drops with decay odds for
            // DESTROY_WITH_DECAY and only triggers blocks for TRIGGER_BLOCK.
            level.destroyBlock(pos, blockInteraction == BlockInteraction.DESTROY, source);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolid() && level.getRandom().nextInt(3) == 0) {
                    level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
                }
            }
        }
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
