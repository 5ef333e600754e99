// Stand-in for Minecraft's NeutralMob: a mob that gets angry at whoever hurt it, for a while.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int time);

    @Nullable
    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(@Nullable UUID target);

    void startPersistentAngerTimer();

    /**
     * The game's version also clears the mob's target and last attacker.
     */
    default void stopBeingAngry() {
        this.setPersistentAngerTarget(null);
        this.setRemainingPersistentAngerTime(0);
    }
}
