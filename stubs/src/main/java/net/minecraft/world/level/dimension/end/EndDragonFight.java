// Stand-in for Minecraft's EndDragonFight: the End's dragon fight around its exit portal origin.
package net.minecraft.world.level.dimension.end;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EndDragonFight {
    private final ServerLevel level;
    private final BlockPos origin;
    @Nullable
    private UUID dragonUUID;
    private boolean dragonKilled;
    private boolean previouslyKilled;

    /**
     * The seed is ignored; Minecraft uses it to order end gateways.
     */
    public EndDragonFight(ServerLevel level, long seed, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** Makes this fight's dragon over the origin (fight set, origin set). */
    public EnderDragon createNewDragon() {
        EnderDragon dragon = new EnderDragon(net.minecraft.world.entity.EntityType.ENDER_DRAGON, this.level);
        dragon.setDragonFight(this);
        dragon.setFightOrigin(this.origin);
        dragon.getPhaseManager().setPhase(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.HOLDING_PATTERN);
        dragon.moveTo(this.origin.getX() + 0.5, 128.0, this.origin.getZ() + 0.5, this.level.random.nextFloat() * 360.0F, 0.0F);
        this.level.addFreshEntity(dragon);
        this.dragonUUID = dragon.getUUID();
        this.dragonKilled = false;
        return dragon;
    }

    /**
     * Only sets flags; Minecraft also spawns the exit portal, a gateway and, the first time, the
     * egg.
     */
    public void setDragonKilled(EnderDragon dragon) {
        if (dragon.getUUID().equals(this.dragonUUID)) {
            this.dragonKilled = true;
            this.previouslyKilled = true;
        }
    }

    public boolean hasPreviouslyKilledDragon() {
        return this.previouslyKilled;
    }

    @Nullable
    public UUID getDragonUUID() {
        return this.dragonUUID;
    }
}
