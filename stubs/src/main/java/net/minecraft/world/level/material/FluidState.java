// Stand-in for Minecraft's FluidState: the fluid (if any) that a block position holds.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
