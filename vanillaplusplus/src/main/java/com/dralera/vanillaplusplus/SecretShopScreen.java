/*
 * Draws the shop menu on the client: up to six product rows, each with an icon, a clipped name and
 * an amethyst-shard price beside a buy button, with the player's inventory grid below. Buy and
 * page buttons only send a button id to the server through the game mode, and the menu there makes
 * the purchase or page change and syncs the page back. Every tick the screen re-reads the menu's
 * current slice to hide unused buy buttons and enable the page arrows. Drawing and product
 * tooltips use the same row geometry.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SecretShopScreen extends AbstractContainerScreen<SecretShopMenu> {
    /**
     * Top-left texel of a slot frame in the vanilla inventory texture; each frame is 18 pixels
     * square.
     */
    private static final int VANILLA_SLOT_U = 7;
    private static final int VANILLA_SLOT_V = 83;
    private static final int VANILLA_SLOT_SIZE = 18;

    /**
     * One button per row, whose list index equals the row id sent to the server.
     */
    private final List<Button> purchaseButtons = new ArrayList<>();
    private Button previousPageButton;
    private Button nextPageButton;

    public SecretShopScreen(SecretShopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Sized to hold the product area, which ends at y 160, and the inventory grid drawn from y
        // 175 to 251.
        this.imageWidth = 250;
        this.imageHeight = 258;
        this.inventoryLabelX = 44;
        this.inventoryLabelY = 164;
    }

    @Override
    protected void init() {
        super.init();
        // Cleared first so a rebuild of the screen does not keep buttons from an earlier layout.
        purchaseButtons.clear();
        for (int row = 0; row < 6; row++) {
            // Copied into an effectively final local so each lambda captures its own row id.
            int id = row;
            int x = leftPos + 8;
            // Rows are 23 px apart, and each button sits 2 px above its row's item slot at y 24 +
            // row * 23.
            int y = topPos + 22 + row * 23;
            Button button = Button.builder(Component.translatable("gui.obsidiansurvival.buy"),
                            b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id))
                    .bounds(x + 190, y, 44, 20)
                    .build();
            purchaseButtons.add(addRenderableWidget(button));
        }

        previousPageButton = addRenderableWidget(Button.builder(Component.literal("<"),
                        b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 100))
                .bounds(leftPos + 202, topPos + 2, 20, 16)
                .build());
        nextPageButton = addRenderableWidget(Button.builder(Component.literal(">"),
                        b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 101))
                .bounds(leftPos + 224, topPos + 2, 20, 16)
                .build());
        updateButtonStates();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Refreshed every tick because the product slice and the page change only after the server
        // syncs the page slot.
        updateButtonStates();
    }

    private void updateButtonStates() {
        int productCount = menu.products().size();
        for (int row = 0; row < purchaseButtons.size(); row++) {
            Button button = purchaseButtons.get(row);
            // Rows past the end of a short last page get hidden, disabled buttons: with 13
            // products, page 3 shows one button.
            button.visible = row < productCount;
            button.active = row < productCount;
        }
        // Null until init creates them.
        if (previousPageButton != null) {
            previousPageButton.active = menu.page() > 0;
        }
        if (nextPageButton != null) {
            // Enabled while a later page exists: on page 0 of 2, 0 + 1 < 2 holds.
            nextPageButton.active = menu.page() + 1 < menu.pageCount();
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Panel background drawn from solid rectangles.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF373737);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFFFFFFF);
        graphics.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xFFC6C6C6);
        graphics.fill(leftPos + 5, topPos + 18, leftPos + imageWidth - 5, topPos + 160, 0xFF8B8B8B);

        List<SecretShopMenu.Product> products = menu.products();
        for (int row = 0; row < products.size(); row++) {
            SecretShopMenu.Product product = products.get(row);
            int x = leftPos + 10;
            int y = topPos + 24 + row * 23;
            drawVanillaSlot(graphics, x - 1, y - 1);
            graphics.renderItem(product.result(), x, y);
            graphics.renderItemDecorations(font, product.result(), x, y);

            String fullName = product.result().getHoverName().getString();
            // Names wider than 108 px are cut to 102 px and given an ellipsis, which keeps the
            // text left of the price icon at x + 145.
            String shortName = font.plainSubstrByWidth(fullName, 108);
            if (shortName.length() < fullName.length()) {
                shortName = font.plainSubstrByWidth(fullName, 102) + "…";
            }
            graphics.drawString(font, shortName, x + 20, y + 4, 0xFF303030, false);

            ItemStack currency = new ItemStack(Items.AMETHYST_SHARD);
            graphics.renderItem(currency, x + 145, y);
            // Price text starts 18 px right of the shard icon.
            graphics.drawString(font, "× " + product.price(), x + 163, y + 5, 0xFF303030, false);
        }

        // Player inventory slot grid taken from the vanilla inventory texture.
        graphics.blit(INVENTORY_LOCATION, leftPos + 43, topPos + 175,
                VANILLA_SLOT_U, VANILLA_SLOT_V, 162, 76);
    }

    private static void drawVanillaSlot(GuiGraphics graphics, int x, int y) {
        // Copies a single slot frame from the vanilla inventory texture.
        graphics.blit(INVENTORY_LOCATION, x, y, VANILLA_SLOT_U, VANILLA_SLOT_V,
                VANILLA_SLOT_SIZE, VANILLA_SLOT_SIZE);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 6, 0xFF404040, false);
        // Page shown one-based, for example 1/2 on the first of two pages.
        graphics.drawString(font, (menu.page() + 1) + "/" + menu.pageCount(), 174, 6, 0xFF404040, false);
        graphics.drawString(font, Component.translatable("container.inventory"), inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // Drawn after the normal slot tooltip, so a product tooltip appears on top.
        renderProductTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Skipped while the cursor carries a stack. Otherwise the first row whose icon-and-name area,
     * 140 by 19 px, contains the mouse shows the tooltip of that row's stack.
     */
    private void renderProductTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!menu.getCarried().isEmpty()) {
            return;
        }
        List<SecretShopMenu.Product> products = menu.products();
        for (int row = 0; row < products.size(); row++) {
            int x = leftPos + 10;
            int y = topPos + 24 + row * 23;
            if (mouseX >= x - 1 && mouseX < x + 139 && mouseY >= y - 1 && mouseY < y + 18) {
                graphics.renderTooltip(font, products.get(row).result(), mouseX, mouseY);
                return;
            }
        }
    }
}
