// Stand-in for Minecraft's Crackiness: how cracked a golem looks at a given fraction of its health.
package net.minecraft.world.entity;

public class Crackiness {
    public static final Crackiness GOLEM = new Crackiness(0.75F, 0.5F, 0.25F);
    private final float fractionLow;
    private final float fractionMedium;
    private final float fractionHigh;

    private Crackiness(float fractionLow, float fractionMedium, float fractionHigh) {
        this.fractionLow = fractionLow;
        this.fractionMedium = fractionMedium;
        this.fractionHigh = fractionHigh;
    }

    public Level byFraction(float fraction) {
        if (fraction < this.fractionHigh) {
            return Level.HIGH;
        } else if (fraction < this.fractionMedium) {
            return Level.MEDIUM;
        } else {
            return fraction < this.fractionLow ? Level.LOW : Level.NONE;
        }
    }

    public enum Level {
        NONE,
        LOW,
        MEDIUM,
        HIGH
    }
}
