// Stand-in for Minecraft's Component: chat/GUI text (literal or translatable), with style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    /** The text's own part: literal text, or the translation key (no language file is loaded). */
    String getContentsString();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder builder = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this);
        return copy;
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
