// Stand-in for Minecraft's ContainerData: a list of ints a menu keeps in step (progress bars, choices).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
