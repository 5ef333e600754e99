// Stand-in for Minecraft's GuiGraphics: the screen drawing calls; no renderer is rebuilt, so drawing does nothing,
// but the pose and scissor stacks are kept and text calls report where the text ends, as in the game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final Deque<Rect2i> scissorStack = new ArrayDeque<>();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Drawing: nothing to do without a renderer.
    }

    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int width, int height) {
        // Drawing: nothing to do without a renderer.
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    // Scissor areas nest: each new one is cut to the one below it.
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Rect2i area = new Rect2i(minX, minY, maxX - minX, maxY - minY);
        Rect2i outer = scissorStack.peekLast();
        if (outer != null) area = outer.intersect(area);
        scissorStack.addLast(area);
    }

    public void disableScissor() {
        if (scissorStack.isEmpty()) throw new IllegalStateException("More scissors disabled than enabled");
        scissorStack.removeLast();
    }

    public boolean containsPointInScissor(int x, int y) {
        Rect2i area = scissorStack.peekLast();
        return area == null || area.contains(x, y);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // Drawing: nothing to do without a renderer.
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Drawing: nothing to do without a renderer.
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // Drawing: nothing to do without a renderer.
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Drawing: nothing to do without a renderer.
    }
}
