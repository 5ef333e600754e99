// Stand-in for Minecraft's Util: the small general helpers the mod uses.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1000000L;
    }
}
