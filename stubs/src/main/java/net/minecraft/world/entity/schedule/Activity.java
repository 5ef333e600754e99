// Stand-in for Minecraft's Activity: a named brain activity (idle, work, rest ...).
package net.minecraft.world.entity.schedule;

/**
 * Defines only four of the game's activities.
 */
public class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity REST = new Activity("rest");

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
