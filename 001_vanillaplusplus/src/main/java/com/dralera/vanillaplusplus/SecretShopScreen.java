/*
 * Draws a client-side shop screen for a SecretShopMenu and sends the player's clicks back through
 * the container's button-click channel. The menu supplies the data: its product list for the
 * current page, the current page index and the page count. init builds six buy buttons and two
 * paging buttons. Each tick, the buttons are enabled or hidden to match that data. renderBg,
 * renderLabels and renderProductTooltip redraw the rows from the same product list each frame,
 * using the same row geometry as the buttons.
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
     * These texture offsets serve two uses: a single 18-pixel slot frame, and the corner of the
     * 9-column block that renderBg copies under the player inventory.
     */
    private static final int VANILLA_SLOT_U = 7;
    private static final int VANILLA_SLOT_V = 83;
    private static final int VANILLA_SLOT_SIZE = 18;
    /**
     * There is one button per product row, and each button's list position equals its row and the
     * button id it sends.
     */
    private final List<Button> purchaseButtons = new ArrayList<>();
    private Button previousPageButton;
    private Button nextPageButton;

    public SecretShopScreen(SecretShopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 250 by 258. The "Inventory" label at y 164 sits just below the product
        // area, which ends at 160, and above the inventory strip drawn at 175.
        this.imageWidth = 250;
        this.imageHeight = 258;
        this.inventoryLabelX = 44;
        this.inventoryLabelY = 164;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized, so the old buttons are dropped first to keep
        // exactly six.
        this.purchaseButtons.clear();
        for (int row = 0; row < 6; row++) {
            // The row is copied into a local so the lambda can capture it.
            int index = row;
            int x = this.leftPos + 8;
            // Rows are 23 pixels apart, and each button sits 2 pixels above its item row; for
            // example, row 2 gets topPos + 68.
            int y = this.topPos + 22 + row * 23;
            Button button = Button.builder(Component.translatable("gui.obsidiansurvival.buy"), pressed -> {
                        // The row index travels as the button id, so ids 0 to 5 mean "buy this
                        // row" and stay separate from the paging ids 100 and 101.
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, index);
                    })
                    .bounds(x + 190, y, 44, 20)
                    .build();
            this.purchaseButtons.add(this.addRenderableWidget(button));
        }
        this.previousPageButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
                })
                .bounds(this.leftPos + 202, this.topPos + 2, 20, 16)
                .build());
        this.nextPageButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 101);
                })
                .bounds(this.leftPos + 224, this.topPos + 2, 20, 16)
                .build());
        // The states are applied right away so that rows without a product are hidden from the
        // first frame.
        updateButtonStates();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The states are recomputed every tick because the product list and page can change after
        // the screen opens.
        updateButtonStates();
    }

    private void updateButtonStates() {
        // Buttons past the product count are hidden and disabled; with 4 products, buttons 4 and 5
        // disappear.
        int visibleButtons = this.menu.products().size();
        for (int i = 0; i < this.purchaseButtons.size(); i++) {
            Button button = this.purchaseButtons.get(i);
            button.visible = i < visibleButtons;
            button.active = i < visibleButtons;
        }
        if (this.previousPageButton != null) {
            this.previousPageButton.active = this.menu.page() > 0;
        }
        if (this.nextPageButton != null) {
            // Next is enabled only if a later page exists; with page 0 of 1 pageCount, 0 + 1 < 1
            // is false, so it is disabled.
            this.nextPageButton.active = this.menu.page() + 1 < this.menu.pageCount();
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Nested fills build a dark border, a white highlight, the grey body and a darker product
        // well from y 18 to 160.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth,
                this.topPos + this.imageHeight, 0xFF373737);
        graphics.fill(this.leftPos + 1, this.topPos + 1, this.leftPos + this.imageWidth - 1,
                this.topPos + this.imageHeight - 1, 0xFFFFFFFF);
        graphics.fill(this.leftPos + 3, this.topPos + 3, this.leftPos + this.imageWidth - 3,
                this.topPos + this.imageHeight - 3, 0xFFC6C6C6);
        graphics.fill(this.leftPos + 5, this.topPos + 18, this.leftPos + this.imageWidth - 5,
                this.topPos + 160, 0xFF8B8B8B);

        List<SecretShopMenu.Product> products = this.menu.products();
        for (int row = 0; row < products.size(); row++) {
            SecretShopMenu.Product product = products.get(row);
            int x = this.leftPos + 10;
            // This uses the same 23-pixel row pitch as the buttons, offset 2 pixels lower so the
            // 16-pixel item centres on the 20-pixel button.
            int y = this.topPos + 24 + row * 23;
            drawVanillaSlot(graphics, x - 1, y - 1);
            graphics.renderItem(product.result(), x, y);
            graphics.renderItemDecorations(this.font, product.result(), x, y);
            String productName = product.result().getHoverName().getString();
            // A name wider than 108 pixels is cut to 102 pixels before the ellipsis is added,
            // leaving room for that extra character.
            String visibleName = this.font.plainSubstrByWidth(productName, 108);
            if (visibleName.length() < productName.length()) {
                visibleName = this.font.plainSubstrByWidth(productName, 102) + "…";
            }
            graphics.drawString(this.font, visibleName, x + 20, y + 4, 0xFF303030, false);
            // The price is drawn as an amethyst shard icon followed by the count.
            graphics.renderItem(new ItemStack(Items.AMETHYST_SHARD), x + 145, y);
            graphics.drawString(this.font, "× " + product.price(), x + 163, y + 5,
                    0xFF303030, false);
        }
        // This copies a 162 by 76 area of the inventory texture (9 slots of 18 pixels wide) as the
        // backdrop for the player inventory slots.
        graphics.blit(INVENTORY_LOCATION, this.leftPos + 43, this.topPos + 175,
                VANILLA_SLOT_U, VANILLA_SLOT_V, 9 * VANILLA_SLOT_SIZE, 76);
    }

    private static void drawVanillaSlot(GuiGraphics graphics, int x, int y) {
        graphics.blit(INVENTORY_LOCATION, x, y, VANILLA_SLOT_U, VANILLA_SLOT_V,
                VANILLA_SLOT_SIZE, VANILLA_SLOT_SIZE);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, 0xFF404040, false);
        // The page is shown one-based: the int addition runs before the string join, so page 0 of
        // 3 reads "1/3".
        graphics.drawString(this.font, this.menu.page() + 1 + "/" + this.menu.pageCount(),
                174, 6, 0xFF404040, false);
        graphics.drawString(this.font, Component.translatable("container.inventory"),
                this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Vanilla slot tooltips are drawn first, then the product tooltip on top.
        this.renderTooltip(graphics, mouseX, mouseY);
        renderProductTooltip(graphics, mouseX, mouseY);
    }

    private void renderProductTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // No product tooltip is shown while the cursor is holding an item stack.
        if (!this.menu.getCarried().isEmpty()) {
            return;
        }
        List<SecretShopMenu.Product> products = this.menu.products();
        for (int row = 0; row < products.size(); row++) {
            int x = this.leftPos + 10;
            int y = this.topPos + 24 + row * 23;
            // The hit box starts at the slot frame (x - 1) and ends 139 pixels right of x (18 +
            // 121), so it covers the icon and the name but not the price or the button.
            if (mouseX >= x - 1 && mouseX < x + VANILLA_SLOT_SIZE + 121 && mouseY >= y - 1
                    && mouseY < y + VANILLA_SLOT_SIZE) {
                graphics.renderTooltip(this.font, products.get(row).result(), mouseX, mouseY);
                // Only the first matching row is shown.
                return;
            }
        }
    }
}
