// Stand-in for Minecraft's EnderDragonPhaseManager: the dragon's current phase and phase changes.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private DragonPhaseInstance currentPhase;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        this.currentPhase = EnderDragonPhase.HOVERING.createInstance(dragon);
    }

    public void setPhase(EnderDragonPhase<?> phase) {
        if (this.currentPhase != null && phase == this.currentPhase.getPhase()) {
            return;
        }
        if (this.currentPhase != null) {
            this.currentPhase.end();
        }
        // Builds a fresh instance on every change, where Minecraft reuses one cached instance per
        // phase.
        this.currentPhase = phase.createInstance(this.dragon);
        this.currentPhase.begin();
    }

    public DragonPhaseInstance getCurrentPhase() {
        return this.currentPhase;
    }
}
