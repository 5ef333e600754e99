/*
 * Draws the forge screen by reusing the vanilla crafting-table background and painting a banner
 * behind the title.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DragonForgeScreen extends AbstractContainerScreen<DragonForgeMenu> {

    private static final ResourceLocation CRAFTING_TABLE_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/container/crafting_table.png");

    public DragonForgeScreen(DragonForgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176×166 matches the crafting-table texture blitted in renderBg and the slot positions
        // set in DragonForgeMenu.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(CRAFTING_TABLE_LOCATION, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        // Paints a 164×10 pixel band over the title area and a one-pixel line near its upper edge.
        // Both are drawn after the texture, so they sit on top of it.
        graphics.fill(this.leftPos + 6, this.topPos + 5, this.leftPos + 170, this.topPos + 15, 0xB0180B18);
        graphics.fill(this.leftPos + 7, this.topPos + 6, this.leftPos + 169, this.topPos + 7, 0xFF8D3C2A);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, 0xFFE6C590, false);
        // imageHeight - 94 gives 72, just above the player inventory rows, which start at y 84.
        graphics.drawString(this.font, this.playerInventoryTitle, 8, this.imageHeight - 94, 0xFF404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after the super render so they appear above slots and items.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
