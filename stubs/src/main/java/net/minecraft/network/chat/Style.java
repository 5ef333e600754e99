// Stand-in for Minecraft's Style: the colour a piece of text is shown in.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    @Nullable
    private final ChatFormatting color;

    private Style(@Nullable ChatFormatting color) {
        this.color = color;
    }

    @Nullable
    public ChatFormatting getColor() {
        return color;
    }

    /**
     * Stores any format, even BOLD, as the sole colour; Minecraft merges formats.
     */
    public Style applyFormat(ChatFormatting format) {
        return new Style(format);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && color == other.color;
    }

    @Override
    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }
}
