// Stand-in for Minecraft's EnderDragonPhase: the dragon's phases, each making its phase instance.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    private static final List<EnderDragonPhase<?>> PHASES = new ArrayList<>();
    public static final EnderDragonPhase<DragonPhaseInstance> HOLDING_PATTERN = create("HoldingPattern");
    public static final EnderDragonPhase<DragonPhaseInstance> STRAFE_PLAYER = create("StrafePlayer");
    public static final EnderDragonPhase<DragonPhaseInstance> LANDING_APPROACH = create("LandingApproach");
    public static final EnderDragonPhase<DragonPhaseInstance> LANDING = create("Landing");
    public static final EnderDragonPhase<DragonPhaseInstance> TAKEOFF = create("Takeoff");
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_FLAMING = create("SittingFlaming");
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_SCANNING = create("SittingScanning");
    public static final EnderDragonPhase<DragonPhaseInstance> SITTING_ATTACKING = create("SittingAttacking");
    public static final EnderDragonPhase<DragonPhaseInstance> CHARGING_PLAYER = create("ChargingPlayer");
    public static final EnderDragonPhase<DragonPhaseInstance> DYING = create("Dying");
    public static final EnderDragonPhase<DragonPhaseInstance> HOVERING = create("Hover");

    private final int id;
    private final String name;

    private EnderDragonPhase(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private static EnderDragonPhase<DragonPhaseInstance> create(String name) {
        EnderDragonPhase<DragonPhaseInstance> phase = new EnderDragonPhase<>(PHASES.size(), name);
        PHASES.add(phase);
        return phase;
    }

    /**
     * Every phase builds a plain DragonPhaseInstance here, whereas Minecraft builds each phase's
     * own instance class.
     */
    public DragonPhaseInstance createInstance(EnderDragon dragon) {
        return new DragonPhaseInstance(dragon, this);
    }

    public static EnderDragonPhase<?> getById(int id) {
        return id >= 0 && id < PHASES.size() ? PHASES.get(id) : HOLDING_PATTERN;
    }

    public static int getCount() {
        return PHASES.size();
    }

    public int getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.name + " (#" + this.id + ")";
    }
}
