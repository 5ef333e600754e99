// Stand-in for Minecraft's SoundSource: the sound categories the mod plays sounds in.
package net.minecraft.sounds;

/**
 * Ordinals differ from Minecraft's SoundSource, which has more categories and lists BLOCKS before
 * HOSTILE.
 */
public enum SoundSource {
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player"),
    BLOCKS("block");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
