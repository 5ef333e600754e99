// Stand-in for Minecraft's Font: measures text with the default font's glyph advances; drawing does nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // Section-sign formatting codes are measured as glyphs here; Minecraft's Font skips
            // them.
            width += advance(codePoint);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    // The longest start of the text that fits in maxWidth pixels.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            width += advance(codePoint);
            if (width > maxWidth) break;
            i += Character.charCount(codePoint);
        }
        return text.substring(0, i);
    }

    // Glyph width plus one pixel of spacing, as in the vanilla ascii font.
    private static int advance(int codePoint) {
        return switch (codePoint) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|' -> 2;
            case '`', 'l' -> 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}' -> 4;
            case '<', '>', 'f', 'k' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }
}
