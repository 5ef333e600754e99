// Stand-in for Minecraft's ChatFormatting: the text colours the mod and the stand-in style text with.
package net.minecraft;

import javax.annotation.Nullable;

/**
 * Only nine colours exist here; Minecraft's ChatFormatting also has the other colours and the
 * format codes.
 */
public enum ChatFormatting {
    DARK_PURPLE("DARK_PURPLE", '5', 0xAA00AA),
    GOLD("GOLD", '6', 0xFFAA00),
    GRAY("GRAY", '7', 0xAAAAAA),
    DARK_GRAY("DARK_GRAY", '8', 0x555555),
    AQUA("AQUA", 'b', 0x55FFFF),
    RED("RED", 'c', 0xFF5555),
    LIGHT_PURPLE("LIGHT_PURPLE", 'd', 0xFF55FF),
    YELLOW("YELLOW", 'e', 0xFFFF55),
    WHITE("WHITE", 'f', 0xFFFFFF);

    private final String name;
    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(String name, char code, @Nullable Integer color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    public char getChar() {
        return code;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    public String getName() {
        return name.toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
