// Stand-in for Minecraft's EditBox: a text field with a cursor, a max length, a filter and a responder.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    // Inserts at the cursor, cut to the room left under the max length; the filter may refuse the result.
    public void insertText(String text) {
        int room = maxLength - value.length();
        String insert = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String result = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (!filter.test(result)) return;
        value = result;
        cursorPos += insert.length();
        onValueChange(value);
    }

    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String result = value.substring(0, start) + value.substring(end);
        if (!filter.test(result)) return;
        value = result;
        cursorPos = start;
        onValueChange(value);
    }

    // A click puts the cursor where it landed in the text.
    @Override
    public void onClick(double mouseX, double mouseY) {
        // No scroll offset is kept, so the width is measured from the first character. Minecraft's
        // EditBox measures from the first visible one.
        cursorPos = font.plainSubstrByWidth(value, (int) mouseX - getX() - 4).length();
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        // Only these six keys are handled. Minecraft's EditBox also has select-all, copy, cut and
        // paste shortcuts and Shift selection.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The section sign passes this check here, though Minecraft's EditBox refuses it as a chat
        // character.
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused()) graphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF707070);
        else graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
