/*
 * Draws the client side of an almanac menu that lists enchantment options five to a page, each row
 * with a lower-level button, a name-and-cost button and a raise-level button. The screen keeps
 * only the page index; row contents, visibility and enabled state are rebuilt from the menu's
 * getters in updateButtons on init, on every container tick and on each page change. Clicks become
 * numeric ids passed through the game mode to the menu's container. All art is drawn with fills,
 * using a gold accent when menu slot 1 holds the grand almanac item and a purple accent otherwise;
 * the nested buttons make the same check through the current screen.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class AlmanacScreen extends AbstractContainerScreen<AlmanacMenu> {
    /**
     * Rows per page, used for button layout, the background stripes, paging arithmetic and the
     * page label.
     */
    private static final int ROWS = 5;

    private static final int BG = 0xFF0D0911;
    private static final int PANEL = 0xFF17101F;
    private static final int PANEL_INNER = 0xFF21152B;
    private static final int PANEL_HOVER = 0xFF352047;
    private static final int BORDER_DARK = 0xFF3A2845;
    private static final int PURPLE = 0xFF8E52B8;
    private static final int PURPLE_BRIGHT = 0xFFC47AF2;
    private static final int GOLD = 0xFFD2A85A;
    private static final int GOLD_BRIGHT = 0xFFF0D38A;
    private static final int TEXT = 0xFFEADFF1;
    private static final int MUTED = 0xFF9B8CA6;

    /**
     * Per-row widgets indexed by row on screen, not by option; option(row) maps them to the option
     * on the current page.
     */
    private final OptionButton[] choose = new OptionButton[ROWS];
    private final Button[] minus = new Button[ROWS];
    private final Button[] plus = new Button[ROWS];
    private Button previousPage;
    private Button nextPage;
    /**
     * Zero-based page index; updateButtons pulls it back when the option count shrinks.
     */
    private int page;

    /**
     * The panel size must be set before init, because the inherited init centres leftPos and
     * topPos using imageWidth and imageHeight.
     */
    public AlmanacScreen(AlmanacMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 336;
        imageHeight = 214;
        inventoryLabelX = 88;
        inventoryLabelY = 121;
        titleLabelX = 0;
        titleLabelY = 0;
    }

    @Override
    protected void init() {
        super.init();
        // Button ids sent to the menu: option index selects, +100 lowers the level, +200 raises it
        for (int row = 0; row < ROWS; row++) {
            int index = row;
            int y = topPos + 22 + row * 19;
            minus[row] = addRenderableWidget(Button.builder(Component.literal("−"),
                    button -> send(100 + option(index))).bounds(leftPos + 78, y, 18, 18).build(RuneButton::new));
            choose[row] = addRenderableWidget(new OptionButton(Button.builder(Component.empty(),
                    button -> send(option(index))).bounds(leftPos + 98, y, 198, 18)));
            plus[row] = addRenderableWidget(Button.builder(Component.literal("+"),
                    button -> send(200 + option(index))).bounds(leftPos + 298, y, 18, 18).build(RuneButton::new));
        }
        // Paging only changes local state and refreshes the rows; nothing is sent to the menu.
        previousPage = addRenderableWidget(Button.builder(Component.literal("‹"), button -> {
            if (page > 0) page--;
            updateButtons();
        }).bounds(leftPos + 318, topPos + 22, 14, 38).build(RuneButton::new));
        nextPage = addRenderableWidget(Button.builder(Component.literal("›"), button -> {
            // Moves on only while the next page would start before the option count. With 12
            // options, page 0 goes to 1 and 1 goes to 2, but page 2 stays because 15 is not below
            // 12.
            if ((page + 1) * ROWS < menu.getOptionCount()) page++;
            updateButtons();
        }).bounds(leftPos + 318, topPos + 62, 14, 38).build(RuneButton::new));
        updateButtons();
    }

    /**
     * Option index for a row on the current page: page times five plus row.
     */
    private int option(int row) {
        return page * ROWS + row;
    }

    /**
     * Forwards the id to the server for this menu's container; the click is dropped when no client
     * game mode exists.
     */
    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateButtons();
    }

    private void updateButtons() {
        // Registry lookups need the client level, so nothing is refreshed before one exists.
        if (minecraft == null || minecraft.level == null) return;
        int options = menu.getOptionCount();
        // Pulls the page back to the last non-empty one when the option count drops. With 7
        // options on page 3, the page becomes 6 / 5 = 1. With 0 options, (0 - 1) / 5 truncates to
        // 0, so the page becomes 0.
        if (page * ROWS >= options && page > 0) {
            page = Math.max(0, (options - 1) / ROWS);
        }
        for (int row = 0; row < ROWS; row++) {
            int option = option(row);
            // The MAX_OPTIONS check comes before the id query, and a negative id marks an empty
            // option. A row is shown only when a registry holder is resolved for the id.
            Holder<Enchantment> enchantment = option < AlmanacMenu.MAX_OPTIONS && menu.getEnchantmentId(option) >= 0
                    ? minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                    .asHolderIdMap().byId(menu.getEnchantmentId(option))
                    : null;
            boolean visible = enchantment != null;

            plus[row].visible = visible;
            minus[row].visible = visible;
            choose[row].visible = visible;
            // Hidden rows skip the rest of the loop, so their texts and active flags keep whatever
            // an earlier refresh left.
            if (!visible) continue;

            int level = menu.getEnchantmentLevel(option);
            int cost = menu.getXpCost(option);
            boolean changed = level != menu.getCurrentLevel(option);
            // The cost label is chosen in order: a positive cost shows that cost; otherwise a
            // level that differs from the current one reads as free; otherwise the label reads
            // unchanged.
            MutableComponent costText = cost > 0
                    ? Component.translatable("gui.obsidiansurvival.cost_short", cost)
                    : changed
                    ? Component.translatable("gui.obsidiansurvival.free")
                    : Component.translatable("gui.obsidiansurvival.unchanged");
            Component name = Enchantment.getFullname(enchantment, level);
            // One name colour for options the item already has at a level above zero, another for
            // options it lacks.
            int color = menu.getCurrentLevel(option) > 0 ? 0xFF75D9E8 : 0xFFE39BFF;
            choose[row].setTexts(name, costText, color);
            // Applying is allowed only for a changed level and when the player is in instant-build
            // mode or has at least the cost in levels. A cost of 5 with 4 levels leaves the button
            // disabled.
            choose[row].active = changed
                    && minecraft.player != null
                    && (minecraft.player.getAbilities().instabuild || minecraft.player.experienceLevel >= cost);
            // Lowering stops at level 1 and raising stops at the menu's maximum for that option,
            // so these buttons never ask for a level outside that range.
            minus[row].active = level > 1;
            plus[row].active = level < menu.getMaximumLevel(option);
        }
        previousPage.active = page > 0;
        nextPage.active = (page + 1) * ROWS < options;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float frameTime, int mouseX, int mouseY) {
        // Decided once per frame and used for every accent fill below.
        boolean grand = isGrandAlmanac();
        int accent = grand ? GOLD : PURPLE;
        int accentBright = grand ? GOLD_BRIGHT : PURPLE_BRIGHT;

        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF050407);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, BORDER_DARK);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, BG);
        lineBox(graphics, leftPos + 4, topPos + 4, imageWidth - 8, imageHeight - 8, accent);

        graphics.fill(leftPos + 7, topPos + 7, leftPos + imageWidth - 7, topPos + 18, 0xFF120B18);
        graphics.fill(leftPos + 9, topPos + 17, leftPos + imageWidth - 9, topPos + 18, accent);
        drawRune(graphics, leftPos + 11, topPos + 8, 0, accentBright);
        drawRune(graphics, leftPos + imageWidth - 19, topPos + 8, 3, accentBright);

        // Ceiling division with a floor of 1, so 12 options give 3 pages and 0 options still read
        // 1/1.
        int pages = Math.max(1, (menu.getOptionCount() + ROWS - 1) / ROWS);
        Component pageLabel = Component.literal((page + 1) + "/" + pages);
        int px = leftPos + 278;
        int py = topPos + 7;
        int pw = 32;
        graphics.fill(px, py, px + pw, py + 11, 0xFF09060D);
        lineBox(graphics, px, py, pw, 11, accent);
        centered(graphics, pageLabel, px + pw / 2, py + 2, accentBright);

        // Left panel holding the two runic slot frames drawn at fixed positions, with item and
        // almanac captions above and below.
        graphics.fill(leftPos + 6, topPos + 20, leftPos + 65, topPos + 116, 0xFF0A0710);
        lineBox(graphics, leftPos + 7, topPos + 21, 57, 94, accent);
        graphics.fill(leftPos + 10, topPos + 24, leftPos + 62, topPos + 112, PANEL);
        drawRuneCorners(graphics, leftPos + 11, topPos + 25, 50, 86, accentBright);
        drawRunicSlot(graphics, leftPos + 28, topPos + 34, accent, accentBright);
        drawRunicSlot(graphics, leftPos + 28, topPos + 70, accent, accentBright);
        centered(graphics, Component.translatable("gui.obsidiansurvival.item"), leftPos + 34, topPos + 24, MUTED);
        centered(graphics, Component.translatable("gui.obsidiansurvival.almanac"), leftPos + 34, topPos + 96, MUTED);

        // Right panel behind the option rows. The stripes below use the same row pitch of 19 and
        // height of 18 as the buttons from init.
        graphics.fill(leftPos + 73, topPos + 20, leftPos + 335, topPos + 116, 0xFF09060D);
        lineBox(graphics, leftPos + 74, topPos + 21, 259, 94, accent);
        graphics.fill(leftPos + 76, topPos + 22, leftPos + 330, topPos + 113, 0xFF120B18);
        for (int row = 0; row < ROWS; row++) {
            int y = topPos + 22 + row * 19;
            int color = (row % 2 == 0) ? 0xFF1B1024 : 0xFF160D1D;
            graphics.fill(leftPos + 76, y, leftPos + 317, y + 18, color);
            // Adding the page to the rune index shifts which of the five glyphs each stripe shows
            // when the page changes.
            drawRune(graphics, leftPos + 79, y + 5, row + page, accent);
        }
        renderMagic(graphics, accent, accentBright);

        graphics.fill(leftPos + 8, topPos + 119, leftPos + imageWidth - 8, topPos + 120, BORDER_DARK);
        graphics.fill(leftPos + 34, topPos + 119, leftPos + imageWidth - 34, topPos + 120, accent);
        drawDiamond(graphics, leftPos + imageWidth / 2, topPos + 119, 4, accentBright);

        // Backdrop for the player inventory; drawPlayerInventory paints empty slot frames with the
        // same 18 pixel step.
        graphics.fill(leftPos + 82, topPos + 127, leftPos + 254, topPos + 211, 0xFF08060B);
        lineBox(graphics, leftPos + 83, topPos + 128, 170, 82, BORDER_DARK);
        graphics.fill(leftPos + 85, topPos + 130, leftPos + 251, topPos + 208, 0xFF120B18);
        drawPlayerInventory(graphics, leftPos + 87, topPos + 131, accent);

        drawRune(graphics, leftPos + 24, topPos + 151, 1, accent);
        drawRune(graphics, leftPos + 39, topPos + 177, 4, accentBright);
        drawRune(graphics, leftPos + 293, topPos + 151, 2, accent);
        drawRune(graphics, leftPos + 309, topPos + 177, 0, accentBright);
    }

    /**
     * Slot 1 of the menu is checked against the registered grand almanac item; an empty slot
     * counts as the regular almanac.
     */
    private boolean isGrandAlmanac() {
        ItemStack source = menu.getSlot(1).getItem();
        return !source.isEmpty() && source.is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
    }

    // Drifting sparkles over the option list; each particle gets a fixed pseudo-random position
    private void renderMagic(GuiGraphics graphics, int accent, int accentBright) {
        // Time advances one step every 75 ms. Particle i moves up one pixel every 9 + i % 4 steps,
        // then wraps with floorMod into an 88 pixel band.
        long tick = Util.getMillis() / 75L;
        for (int i = 0; i < 22; i++) {
            // Multiply-and-add on the index gives a fixed scrambled int per particle; overflow
            // just wraps. Trace for i = 0: random is 12345, 12345 >>> 8 is 48 so x is leftPos +
            // 118, and 12345 >>> 16 is 0 so y starts at topPos + 23 and drifts upward.
            int random = i * 1103515245 + 12345;
            int x = leftPos + 70 + Math.floorMod(random >>> 8, 208);
            int y = topPos + 23 + Math.floorMod((random >>> 16) - (int) (tick / (9 + i % 4)), 88);
            int color = (i % 4 == 0) ? accentBright : accent;
            // Every ninth particle, starting at 0, is 2 by 2 pixels; the rest are single pixels.
            int size = i % 9 == 0 ? 2 : 1;
            graphics.fill(x, y, x + size, y + size, color);
        }
    }

    private void drawPlayerInventory(GuiGraphics graphics, int x, int y, int accent) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawInventorySlot(graphics, x + column * 18, y + row * 18, BORDER_DARK);
            }
        }
        // The hotbar sits 58 pixels below the top, leaving a 4 pixel gap after three rows of 18,
        // and takes the accent colour instead of the dark border.
        int hotbarY = y + 58;
        for (int column = 0; column < 9; column++) {
            drawInventorySlot(graphics, x + column * 18, hotbarY, accent);
        }
    }

    /**
     * Layered fills: a dark base, a one pixel outline, then two inset fills that give the slot a
     * bevel.
     */
    private static void drawInventorySlot(GuiGraphics graphics, int x, int y, int border) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF070509);
        lineBox(graphics, x, y, 18, 18, border);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF2A2130);
        graphics.fill(x + 2, y + 2, x + 16, y + 16, 0xFF25202A);
    }

    private void drawRunicSlot(GuiGraphics graphics, int x, int y, int accent, int accentBright) {
        // Two nested diamond outlines make a frame around the slot. The small bars drawn afterward
        // mark the middle of its top and bottom edges.
        drawDiamond(graphics, x + 9, y + 9, 13, 0xFF2F1B3A);
        drawDiamond(graphics, x + 9, y + 9, 11, accent);
        drawVanillaSlot(graphics, x, y);
        graphics.fill(x + 8, y - 4, x + 10, y - 2, accentBright);
        graphics.fill(x + 8, y + 20, x + 10, y + 22, accentBright);
    }

    private void drawVanillaSlot(GuiGraphics graphics, int x, int y) {
        // Copies an 18 by 18 region of the standard inventory texture, starting at 7, 83, as the
        // slot face.
        graphics.blit(INVENTORY_LOCATION, x, y, 7, 83, 18, 18);
    }

    /**
     * One pixel outline drawn inside the rectangle from x to x + width and y to y + height, as
     * four edge fills.
     */
    private static void lineBox(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawDiamond(GuiGraphics graphics, int centerX, int centerY, int size, int color) {
        // Plots the outline of a diamond whose points lie size pixels from the centre, four pixels
        // per step. With size 2, the points run from the top tip at centerY - 2 through the widest
        // pixels at centerX ± 2 on the centre row.
        for (int i = 0; i <= size; i++) {
            graphics.fill(centerX - i, centerY - size + i, centerX - i + 1, centerY - size + i + 1, color);
            graphics.fill(centerX + i, centerY - size + i, centerX + i + 1, centerY - size + i + 1, color);
            graphics.fill(centerX - i, centerY + size - i, centerX - i + 1, centerY + size - i + 1, color);
            graphics.fill(centerX + i, centerY + size - i, centerX + i + 1, centerY + size - i + 1, color);
        }
    }

    private static void drawRuneCorners(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // Draws only six pixel L-shaped brackets at each of the four corners of the rectangle.
        int length = 6;
        graphics.fill(x, y, x + length, y + 1, color);
        graphics.fill(x, y, x + 1, y + length, color);
        graphics.fill(x + width - length, y, x + width, y + 1, color);
        graphics.fill(x + width - 1, y, x + width, y + length, color);
        graphics.fill(x, y + height - 1, x + length, y + height, color);
        graphics.fill(x, y + height - length, x + 1, y + height, color);
        graphics.fill(x + width - length, y + height - 1, x + width, y + height, color);
        graphics.fill(x + width - 1, y + height - length, x + width, y + height, color);
    }

    private static void drawRune(GuiGraphics graphics, int x, int y, int index, int color) {
        // floorMod keeps any index, including a negative or large sum such as row + page, within
        // the five glyphs.
        switch (Math.floorMod(index, 5)) {
            case 0 -> {
                graphics.fill(x + 3, y, x + 4, y + 8, color);
                graphics.fill(x + 1, y + 2, x + 6, y + 3, color);
                graphics.fill(x + 1, y + 6, x + 6, y + 7, color);
            }
            case 1 -> {
                graphics.fill(x + 1, y, x + 2, y + 8, color);
                graphics.fill(x + 5, y, x + 6, y + 8, color);
                graphics.fill(x + 2, y + 3, x + 5, y + 4, color);
            }
            case 2 -> {
                graphics.fill(x, y + 1, x + 7, y + 2, color);
                graphics.fill(x + 3, y + 1, x + 4, y + 8, color);
                graphics.fill(x + 1, y + 6, x + 6, y + 7, color);
            }
            case 3 -> {
                for (int step = 0; step < 4; step++) {
                    graphics.fill(x + step, y + step, x + step + 1, y + step + 1, color);
                    graphics.fill(x + 6 - step, y + step, x + 7 - step, y + step + 1, color);
                }
                graphics.fill(x + 3, y + 3, x + 4, y + 8, color);
            }
            default -> {
                graphics.fill(x + 3, y, x + 4, y + 8, color);
                for (int step = 0; step < 4; step++) {
                    graphics.fill(x + 3 + step, y + step, x + 4 + step, y + step + 1, color);
                    graphics.fill(x + 3 - step, y + 4 + step, x + 4 - step, y + 5 + step, color);
                }
            }
        }
    }

    private void centered(GuiGraphics graphics, Component text, int x, int y, int color) {
        // Centres by subtracting half the text width from x; the text is drawn without shadow.
        graphics.drawString(font, text, x - font.width(text) / 2, y, color, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn relative to the panel origin, so only the title is centred at y 8. The
        // inventory label coordinates from the constructor are not used here.
        graphics.drawString(font, title, (imageWidth - font.width(title)) / 2, 8, TEXT, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and widgets. OptionButton sets its clipped flag while
        // drawing, so the check below sees this frame's layout.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // At most one full-name tooltip is drawn, for the first hovered row whose name was cut
        // off, after the slot item tooltip.
        for (OptionButton button : choose) {
            if (button != null && button.visible && button.isHovered() && button.isPrimaryClipped()) {
                graphics.renderTooltip(font, button.getPrimary(), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Static nested button that takes its look from the open screen through the client instance
     * instead of an outer reference. It falls back to purple when the current screen is not an
     * AlmanacScreen.
     */
    private static class RuneButton extends Button {
        private RuneButton(Builder builder) {
            super(builder);
        }

        protected int accent() {
            return Minecraft.getInstance().screen instanceof AlmanacScreen screen && screen.isGrandAlmanac()
                    ? GOLD
                    : PURPLE;
        }

        protected int accentBright() {
            return Minecraft.getInstance().screen instanceof AlmanacScreen screen && screen.isGrandAlmanac()
                    ? GOLD_BRIGHT
                    : PURPLE_BRIGHT;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = isHoveredOrFocused();
            int x = getX();
            int y = getY();
            int width = getWidth();
            int height = getHeight();
            // Disabled buttons use fixed grey tones whatever the hover state; hover brightens the
            // border and background only when the button is active.
            int border = active
                    ? (hovered ? accentBright() : accent())
                    : 0xFF4B4050;
            int background = !active
                    ? 0xFF17131A
                    : (hovered ? PANEL_HOVER : PANEL_INNER);
            int foreground = !active
                    ? 0xFF756B7B
                    : (hovered ? 0xFFFFFFFF : TEXT);
            graphics.fill(x, y, x + width, y + height, 0xFF08050B);
            AlmanacScreen.lineBox(graphics, x + 1, y + 1, width - 2, height - 2, border);
            graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, background);
            // Corner ticks need room, so the 18 wide row buttons and 14 wide page buttons skip
            // them.
            if (width >= 30) {
                graphics.fill(x + 4, y + 4, x + 8, y + 5, border);
                graphics.fill(x + width - 8, y + height - 5, x + width - 4, y + height - 4, border);
            }
            Minecraft minecraft = Minecraft.getInstance();
            // The text is centred vertically on an 8 pixel line height and horizontally by its
            // width. The scissor keeps an over-long label inside the inner frame.
            int textY = y + (height - 8) / 2;
            int textX = x + (width - minecraft.font.width(getMessage())) / 2;
            graphics.enableScissor(x + 4, y + 2, x + width - 4, y + height - 2);
            graphics.drawString(minecraft.font, getMessage(), textX, textY, foreground, false);
            graphics.disableScissor();
        }
    }

    /**
     * The option button shows the enchantment name on the left and the cost label on the right,
     * and records whether the name had to be clipped.
     */
    private static final class OptionButton extends RuneButton {
        private Component primary = Component.empty();
        private Component secondary = Component.empty();
        private int primaryColor = TEXT;
        /**
         * Written during every renderWidget call and read by the screen's render to decide on a
         * tooltip, so it lags if the button is not drawn.
         */
        private boolean primaryClipped;

        private OptionButton(Builder builder) {
            super(builder);
        }

        /**
         * Called by updateButtons each refresh. The colour applies only while the button is active
         * and not hovered.
         */
        private void setTexts(Component primary, Component secondary, int primaryColor) {
            this.primary = primary;
            this.secondary = secondary;
            this.primaryColor = primaryColor;
        }

        private Component getPrimary() {
            return primary;
        }

        private boolean isPrimaryClipped() {
            return primaryClipped;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = isHoveredOrFocused();
            int x = getX();
            int y = getY();
            int width = getWidth();
            int height = getHeight();
            int border = active
                    ? (hovered ? accentBright() : accent())
                    : 0xFF4B4050;
            int background = !active
                    ? 0xFF17131A
                    : (hovered ? PANEL_HOVER : PANEL_INNER);
            graphics.fill(x, y, x + width, y + height, 0xFF08050B);
            AlmanacScreen.lineBox(graphics, x + 1, y + 1, width - 2, height - 2, border);
            graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, background);
            graphics.fill(x + 4, y + 4, x + 8, y + 5, border);
            graphics.fill(x + width - 8, y + height - 5, x + width - 4, y + height - 4, border);

            Minecraft minecraft = Minecraft.getInstance();
            int textY = y + (height - 8) / 2;
            // The cost is right-aligned 6 pixels in from the edge, and the name gets the space
            // from 6 pixels in up to 8 pixels before the cost. With width 198 and a cost 40 wide,
            // costX is x + 152 and the name area is 138 wide, so a name 150 wide is clipped.
            int costX = x + width - 6 - minecraft.font.width(secondary);
            int primaryX = x + 6;
            int primaryRight = costX - 8;
            int primaryWidth = Math.max(0, primaryRight - primaryX);
            primaryClipped = minecraft.font.width(primary) > primaryWidth;
            int foreground = !active
                    ? 0xFF756B7B
                    : (hovered ? 0xFFFFFFFF : primaryColor);
            int costColor = !active
                    ? 0xFF756B7B
                    : (hovered ? 0xFFFFFFFF : 0xFFE7D6A8);

            // When a very wide cost leaves no room, the name is skipped entirely rather than drawn
            // into an empty scissor. The cost is always drawn, unclipped.
            if (primaryWidth > 0) {
                graphics.enableScissor(primaryX, y + 2, primaryRight, y + height - 2);
                graphics.drawString(minecraft.font, primary, primaryX, textY, foreground, false);
                graphics.disableScissor();
            }
            graphics.drawString(minecraft.font, secondary, costX, textY, costColor, false);
        }
    }
}
