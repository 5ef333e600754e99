/*
 * Draws the Dragon Furnace's container screen: the furnace background texture comes first, then
 * solid coloured rectangles for the flame and the cook arrow, sized from the menu's lit and burn
 * progress. Labels and the hovered-slot tooltip are then drawn on top.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DragonFurnaceScreen extends AbstractContainerScreen<DragonFurnaceMenu> {

    private static final ResourceLocation FURNACE_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");

    public DragonFurnaceScreen(DragonFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The whole 176 by 166 texture region is copied at the GUI origin, so the sizes set in the
        // constructor must match the texture's layout.
        graphics.blit(FURNACE_LOCATION, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        if (this.menu.isLit()) {
            int flame = this.menu.getLitProgress(13);
            // The bar's bottom edge stays at row 50 while its top rises with flame: flame 13 fills
            // rows 36 to 50, and flame 0 still leaves a one-pixel strip.
            graphics.fill(this.leftPos + 57, this.topPos + 49 - flame, this.leftPos + 71, this.topPos + 50, 0xFFB04CE0);
        }
        int arrow = this.menu.getBurnProgress(24);
        // The arrow is a 16-pixel-tall fill growing rightward from column 79, so a progress of 0
        // gives zero width.
        graphics.fill(this.leftPos + 79, this.topPos + 34, this.leftPos + 79 + arrow, this.topPos + 50, 0xFF8D3C2A);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, 0xFFE6C590, false);
        // Label coordinates are relative to the GUI origin; 166 minus 94 puts the inventory title
        // at row 72.
        graphics.drawString(this.font, this.playerInventoryTitle, 8, this.imageHeight - 94, 0xFF404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after the superclass pass so it covers the slots and items.
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
