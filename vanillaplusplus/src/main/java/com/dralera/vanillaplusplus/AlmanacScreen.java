/*
 * Client-side screen for the almanac menu. It shows the menu's enchantment options five to a page,
 * each row with a minus, a choose and a plus button, and reports clicks to the server as numbered
 * inventory button ids. Every button's visibility, label and enabled state is rebuilt from the
 * menu's data by updateButtons, which runs on init, on every container tick and after each page
 * change. The background is drawn by hand with fills, in a gold or a purple palette chosen by the
 * item in menu slot 1; the nested buttons look up the same palette through the current screen. The
 * option button records whether its name was cut off, and render then shows that name as a
 * tooltip.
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
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Rows start 22 pixels below topPos and sit 19 apart at 18 pixels tall, so five rows span 22 to
 * 116. The button positions in init and the row fills in renderBg use these same offsets and must
 * change together.
 */
public class AlmanacScreen extends AbstractContainerScreen<AlmanacMenu> {
    /**
     * Also the page size: option index = page * ROWS + row.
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
     * These arrays are indexed by the on-screen row, not by the option index, so one set of
     * widgets serves every page.
     */
    private final OptionButton[] choose = new OptionButton[ROWS];
    private final Button[] minus = new Button[ROWS];
    private final Button[] plus = new Button[ROWS];
    private Button previousPage;
    private Button nextPage;
    /**
     * Zero-based page number, kept only on the client. It is clamped back into range in
     * updateButtons when the option count shrinks.
     */
    private int page;

    public AlmanacScreen(AlmanacMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // super.init centres the screen using imageWidth and imageHeight to derive leftPos and
        // topPos.
        this.imageWidth = 336;
        this.imageHeight = 214;
        this.inventoryLabelX = 88;
        this.inventoryLabelY = 121;
        this.titleLabelX = 0;
        this.titleLabelY = 0;
    }

    @Override
    protected void init() {
        // super.init must run first because it computes the leftPos and topPos used for every
        // bounds call below.
        super.init();
        for (int i = 0; i < ROWS; i++) {
            // The row is copied to a final local for the lambdas. option(j) is then evaluated at
            // click time, so a click uses the page shown at that moment.
            final int j = i;
            int y = this.topPos + 22 + i * 19;
            // Button ids encode the action: choose sends the option index, minus sends 100 plus
            // it, plus sends 200 plus it. Example: page 1, row 2 gives option 7, so minus sends
            // 107 and plus sends 207.
            this.minus[i] = this.addRenderableWidget(Button.builder(Component.literal("−"), button -> send(100 + option(j)))
                    .bounds(this.leftPos + 78, y, 18, 18).build(RuneButton::new));
            this.choose[i] = this.addRenderableWidget(new OptionButton(Button.builder(Component.empty(), button -> send(option(j)))
                    .bounds(this.leftPos + 98, y, 198, 18)));
            this.plus[i] = this.addRenderableWidget(Button.builder(Component.literal("+"), button -> send(200 + option(j)))
                    .bounds(this.leftPos + 298, y, 18, 18).build(RuneButton::new));
        }
        // Paging only changes the local page and relabels the rows. No packet is sent.
        this.previousPage = this.addRenderableWidget(Button.builder(Component.literal("‹"), button -> {
            if (this.page > 0) this.page--;
            updateButtons();
        }).bounds(this.leftPos + 318, this.topPos + 22, 14, 38).build(RuneButton::new));
        this.nextPage = this.addRenderableWidget(Button.builder(Component.literal("›"), button -> {
            // Advances only if the next page has at least one option. With 10 options on page 1,
            // (1 + 1) * 5 = 10 is not below 10, so it stays.
            if ((this.page + 1) * ROWS < this.menu.getOptionCount())
                this.page++;
            updateButtons();
        }).bounds(this.leftPos + 318, this.topPos + 62, 14, 38).build(RuneButton::new));
        // Sets the first labels and enabled states before the first frame, instead of waiting for
        // the next tick.
        updateButtons();
    }

    private int option(int row) { return this.page * ROWS + row; }

    /**
     * gameMode is checked because the screen can exist without an active game session.
     * handleInventoryButtonClick forwards the id for this container to the server.
     */
    private void send(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null)
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateButtons();
    }

    private void updateButtons() {
        // The enchantment registry is reached through the level, so without one nothing can be
        // resolved.
        if (this.minecraft == null || this.minecraft.level == null)
            return;
        int total = this.menu.getOptionCount();
        // Pulls the page back to the last non-empty page. Example: 7 options on page 2 gives 10 >=
        // 7, so page becomes (7 - 1) / 5 = 1. With 0 options, (0 - 1) / 5 is 0 in Java, so page
        // becomes 0.
        if (this.page * ROWS >= total && this.page > 0)
            this.page = Math.max(0, (total - 1) / ROWS);
        for (int i = 0; i < ROWS; i++) {
            int opt = option(i);
            // Options at or beyond MAX_OPTIONS, or with a negative id, get no holder. Otherwise
            // the id is looked up by its integer position in the enchantment registry's holder id
            // map.
            Holder<Enchantment> enchantment = opt < AlmanacMenu.MAX_OPTIONS && this.menu.getEnchantmentId(opt) >= 0 ? this.minecraft.level.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT).asHolderIdMap().byId(this.menu.getEnchantmentId(opt)) : null;
            // A row with no enchantment hides all three of its buttons and skips the rest of the
            // loop.
            boolean visible = enchantment != null;
            this.plus[i].visible = visible;
            this.minus[i].visible = visible;
            this.choose[i].visible = visible;
            if (!visible)
                continue;

            int level = this.menu.getEnchantmentLevel(opt);
            int cost = this.menu.getXpCost(opt);
            // Compares the chosen level with getCurrentLevel; choosing is only meaningful when
            // they differ.
            boolean changed = level != this.menu.getCurrentLevel(opt);
            // The right-hand text is the cost when there is one, otherwise a free label when the
            // level differs, or an unchanged label when it does not.
            Component secondary = cost > 0 ? Component.translatable("gui.obsidiansurvival.cost_short", cost)
                    : changed ? Component.translatable("gui.obsidiansurvival.free")
                    : Component.translatable("gui.obsidiansurvival.unchanged");
            Component name = Enchantment.getFullname(enchantment, level);
            // The name colour depends only on whether getCurrentLevel is above zero for this
            // option.
            int color = this.menu.getCurrentLevel(opt) > 0 ? 0xFF75D9E8 : 0xFFE39BFF;
            this.choose[i].setTexts(name, secondary, color);
            // Choose is enabled only for a changed level and when the player is in instant-build
            // mode or has at least cost experience levels.
            this.choose[i].active = changed
                    && this.minecraft.player != null && (this.minecraft.player.getAbilities().instabuild || this.minecraft.player.experienceLevel >= cost);
            // Minus stops at level 1 and plus stops at getMaximumLevel, so the client never offers
            // a step past either bound.
            this.minus[i].active = level > 1;
            this.plus[i].active = level < this.menu.getMaximumLevel(opt);
        }
        this.previousPage.active = this.page > 0;
        this.nextPage.active = (this.page + 1) * ROWS < total;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Every frame picks the palette from the current slot contents, so swapping the almanac
        // recolours the screen at once.
        boolean grand = isGrandAlmanac();
        int border = grand ? GOLD : PURPLE;
        int light = grand ? GOLD_BRIGHT : PURPLE_BRIGHT;
        // Three nested fills, each inset one pixel, give a dark outer edge, a border line and the
        // main background. The coloured frame line then sits 4 pixels in.
        g.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFF050407);
        g.fill(this.leftPos + 1, this.topPos + 1, this.leftPos + this.imageWidth - 1,
                this.topPos + this.imageHeight - 1, BORDER_DARK);
        g.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2,
                this.topPos + this.imageHeight - 2, BG);
        lineBox(g, this.leftPos + 4, this.topPos + 4, this.imageWidth - 8, this.imageHeight - 8, border);

        g.fill(this.leftPos + 7, this.topPos + 7, this.leftPos + this.imageWidth - 7, this.topPos + 18, 0xFF120B18);
        g.fill(this.leftPos + 9, this.topPos + 17, this.leftPos + this.imageWidth - 9, this.topPos + 18, border);
        drawRune(g, this.leftPos + 11, this.topPos + 8, 0, light);
        drawRune(g, this.leftPos + this.imageWidth - 19, this.topPos + 8, 3, light);
        // Ceiling division with a floor of 1. Example: 11 options gives (11 + 4) / 5 = 3 pages,
        // and 0 options still shows 1/1.
        int pages = Math.max(1, (this.menu.getOptionCount() + ROWS - 1) / ROWS);
        Component pageText = Component.literal((this.page + 1) + "/" + pages);
        int pw = 32;
        int px = this.leftPos + 278;
        int py = this.topPos + 7;
        g.fill(px, py, px + pw, py + 11, 0xFF09060D);
        lineBox(g, px, py, pw, 11, border);
        centered(g, pageText, px + pw / 2, py + 2, light);

        // Left panel: a frame, a fill, corner marks and two runic slots, labelled by the text
        // drawn above and below them.
        g.fill(this.leftPos + 6, this.topPos + 20, this.leftPos + 65, this.topPos + 116, 0xFF0A0710);
        lineBox(g, this.leftPos + 7, this.topPos + 21, 57, 94, border);
        g.fill(this.leftPos + 10, this.topPos + 24, this.leftPos + 62, this.topPos + 112, PANEL);
        drawRuneCorners(g, this.leftPos + 11, this.topPos + 25, 50, 86, light);
        drawRunicSlot(g, this.leftPos + 28, this.topPos + 34, border, light);
        drawRunicSlot(g, this.leftPos + 28, this.topPos + 70, border, light);
        centered(g, Component.translatable("gui.obsidiansurvival.item"), this.leftPos + 34, this.topPos + 24, MUTED);
        centered(g, Component.translatable("gui.obsidiansurvival.almanac"), this.leftPos + 34, this.topPos + 96, MUTED);

        g.fill(this.leftPos + 73, this.topPos + 20, this.leftPos + 335, this.topPos + 116, 0xFF09060D);
        lineBox(g, this.leftPos + 74, this.topPos + 21, 259, 94, border);
        g.fill(this.leftPos + 76, this.topPos + 22, this.leftPos + 330, this.topPos + 113, 0xFF120B18);
        // Row fills alternate two shades by even and odd row and cover x 76 to 317, behind the
        // minus, choose and plus buttons.
        for (int i = 0; i < ROWS; i++) {
            int y = this.topPos + 22 + i * 19;
            int rowColor = i % 2 == 0 ? 0xFF1B1024 : 0xFF160D1D;
            g.fill(this.leftPos + 76, y, this.leftPos + 317, y + 18, rowColor);
            // Adding page to the row shifts each row's rune type when the page changes.
            drawRune(g, this.leftPos + 79, y + 5, (i + this.page) % 5, border);
        }
        // Drawn after the row fills but before the widgets, which the screen renders after the
        // background, so the specks appear behind the buttons.
        renderMagic(g, border, light);

        // A full-width dark divider with a shorter palette-coloured line on top, and a diamond at
        // the centre.
        g.fill(this.leftPos + 8, this.topPos + 119, this.leftPos + this.imageWidth - 8, this.topPos + 120, BORDER_DARK);
        g.fill(this.leftPos + 34, this.topPos + 119, this.leftPos + this.imageWidth - 34, this.topPos + 120, border);
        drawDiamond(g, this.leftPos + this.imageWidth / 2, this.topPos + 119, 4, light);
        g.fill(this.leftPos + 82, this.topPos + 127, this.leftPos + 254, this.topPos + 211, 0xFF08060B);
        lineBox(g, this.leftPos + 83, this.topPos + 128, 170, 82, BORDER_DARK);
        g.fill(this.leftPos + 85, this.topPos + 130, this.leftPos + 251, this.topPos + 208, 0xFF120B18);
        // The 27 main slots use the dark border. The hotbar starts 58 below the top: three rows of
        // 18 plus a 4-pixel gap.
        drawPlayerInventory(g, this.leftPos + 87, this.topPos + 131, border);

        drawRune(g, this.leftPos + 24, this.topPos + 151, 1, border);
        drawRune(g, this.leftPos + 39, this.topPos + 177, 4, light);
        drawRune(g, this.leftPos + 293, this.topPos + 151, 2, border);
        drawRune(g, this.leftPos + 309, this.topPos + 177, 0, light);
    }

    private boolean isGrandAlmanac() {
        // Slot 1 of the menu decides the palette. An empty slot always gives the purple one.
        ItemStack stack = this.menu.getSlot(1).getItem();
        return !stack.isEmpty() && stack.is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
    }

    private void renderMagic(GuiGraphics g, int border, int light) {
        // Advances once every 75 ms of wall-clock time, so the motion does not depend on frame
        // rate.
        long tick = Util.getMillis() / 75L;
        for (int i = 0; i < 22; i++) {
            // Overflowing int arithmetic gives each index a fixed pseudo-random seed, so the
            // specks keep their columns from frame to frame.
            int seed = i * 1103515245 + 12345;
            int x = this.leftPos + 70 + Math.floorMod(seed >>> 8, 208);
            // The time term subtracts from the seed, and floorMod wraps the result into 0..87.
            // Each speck therefore moves toward smaller y and reappears at the bottom. Dividing by
            // 9 to 12, chosen by i % 4, gives four different speeds.
            int y = this.topPos + 23 + Math.floorMod((seed >>> 16) - (int) (tick / (9 + i % 4)), 88);
            int color = i % 4 == 0 ? light : border;
            // Only indices 0, 9 and 18 draw a 2-by-2 speck; the others are single pixels.
            int size = i % 9 == 0 ? 2 : 1;
            g.fill(x, y, x + size, y + size, color);
        }
    }

    private void drawPlayerInventory(GuiGraphics g, int slotsX, int slotsY, int accent) {
        // Three rows of nine slots at an 18-pixel pitch, the same pitch as the hotbar.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                drawInventorySlot(g, slotsX + c * 18, slotsY + r * 18, BORDER_DARK);
        int hotbarY = slotsY + 58;
        for (int c = 0; c < 9; c++)
            drawInventorySlot(g, slotsX + c * 18, hotbarY, accent);
    }

    /**
     * Layered fills: a dark square, a one-pixel accent outline, then two progressively inset inner
     * shades.
     */
    private static void drawInventorySlot(GuiGraphics g, int x, int y, int accent) {
        g.fill(x, y, x + 18, y + 18, 0xFF070509);
        lineBox(g, x, y, 18, 18, accent);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF2A2130);
        g.fill(x + 2, y + 2, x + 16, y + 16, 0xFF25202A);
    }

    private void drawRunicSlot(GuiGraphics g, int x, int y, int accent, int light) {
        // Two diamonds of radius 13 and 11 centred on the 18-pixel slot give a double outline
        // behind the slot texture.
        drawDiamond(g, x + 9, y + 9, 13, 0xFF2F1B3A);
        drawDiamond(g, x + 9, y + 9, 11, accent);
        drawVanillaSlot(g, x, y);
        // Small 2-by-2 marks centred above and below the slot, in the bright colour.
        g.fill(x + 8, y - 4, x + 10, y - 2, light);
        g.fill(x + 8, y + 20, x + 10, y + 22, light);
    }

    private void drawVanillaSlot(GuiGraphics g, int x, int y) {
        // Copies an 18-by-18 region starting at texture coordinates 7, 83 of INVENTORY_LOCATION as
        // the slot image.
        g.blit(INVENTORY_LOCATION, x, y, 7, 83, 18, 18);
    }

    /**
     * One-pixel outline drawn inside the given rectangle: the top, bottom, left and right edges
     * each take one fill.
     */
    private static void lineBox(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.fill(x, y, x + width, y + 1, color);
        g.fill(x, y + height - 1, x + width, y + height, color);
        g.fill(x, y, x + 1, y + height, color);
        g.fill(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawDiamond(GuiGraphics g, int cx, int cy, int radius, int color) {
        // Draws only the outline, four pixels per step from the top and bottom tips out to the
        // sides. Example: radius 1 sets pixels at (cx, cy ± 1) and (cx ± 1, cy).
        for (int i = 0; i <= radius; i++) {
            g.fill(cx - i, cy - radius + i, cx - i + 1, cy - radius + i + 1, color);
            g.fill(cx + i, cy - radius + i, cx + i + 1, cy - radius + i + 1, color);
            g.fill(cx - i, cy + radius - i, cx - i + 1, cy + radius - i + 1, color);
            g.fill(cx + i, cy + radius - i, cx + i + 1, cy + radius - i + 1, color);
        }
    }

    private static void drawRuneCorners(GuiGraphics g, int x, int y, int width, int height, int color) {
        // Each corner gets an L of two 6-pixel strokes, one horizontal and one vertical.
        int s = 6;
        g.fill(x, y, x + s, y + 1, color);
        g.fill(x, y, x + 1, y + s, color);
        g.fill(x + width - s, y, x + width, y + 1, color);
        g.fill(x + width - 1, y, x + width, y + s, color);
        g.fill(x, y + height - 1, x + s, y + height, color);
        g.fill(x, y + height - s, x + 1, y + height, color);
        g.fill(x + width - s, y + height - 1, x + width, y + height, color);
        g.fill(x + width - 1, y + height - s, x + width, y + height, color);
    }
    // Draws one of five small pixel runes.
    private static void drawRune(GuiGraphics g, int x, int y, int type, int color) {
        // floorMod maps any int, including negatives and callers' values above 4, onto the five
        // cases.
        switch (Math.floorMod(type, 5)) {
            case 0 -> {
                g.fill(x + 3, y, x + 4, y + 8, color);
                g.fill(x + 1, y + 2, x + 6, y + 3, color);
                g.fill(x + 1, y + 6, x + 6, y + 7, color);
            }
            case 1 -> {
                g.fill(x + 1, y, x + 2, y + 8, color);
                g.fill(x + 5, y, x + 6, y + 8, color);
                g.fill(x + 2, y + 3, x + 5, y + 4, color);
            }
            case 2 -> {
                g.fill(x, y + 1, x + 7, y + 2, color);
                g.fill(x + 3, y + 1, x + 4, y + 8, color);
                g.fill(x + 1, y + 6, x + 6, y + 7, color);
            }
            case 3 -> {
                for (int i = 0; i < 4; i++) {
                    g.fill(x + i, y + i, x + i + 1, y + i + 1, color);
                    g.fill(x + 6 - i, y + i, x + 7 - i, y + i + 1, color);
                }
                g.fill(x + 3, y + 3, x + 4, y + 8, color);
            }
            default -> {
                g.fill(x + 3, y, x + 4, y + 8, color);
                for (int i = 0; i < 4; i++) {
                    g.fill(x + 3 + i, y + i, x + 4 + i, y + i + 1, color);
                    g.fill(x + 3 - i, y + 4 + i, x + 4 - i, y + 5 + i, color);
                }
            }
        }
    }

    private void centered(GuiGraphics g, Component component, int x, int y, int color) {
        // Centres on x by subtracting half the text width. No shadow is drawn.
        g.drawString(this.font, component, x - this.font.width(component) / 2, y, color, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to leftPos and topPos here, so the title is centred
        // across imageWidth at y 8. The inventory label is not drawn.
        g.drawString(this.font, this.title, (this.imageWidth - this.font.width(this.title)) / 2, 8, TEXT, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the widgets, and with them the option buttons update primaryClipped,
        // before the tooltip check below reads it.
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        for (OptionButton button : this.choose)
            if (button != null && button.visible && button.isHovered() && button.isPrimaryClipped()) {
                g.renderTooltip(this.font, button.getPrimary(), mouseX, mouseY);
                break;
            }
    }

    private static class RuneButton extends Button {
        private RuneButton(Builder builder) { super(builder); }

        /**
         * As a static nested class the button holds no screen reference, so it reads the palette
         * through the currently open screen and falls back to purple for any other screen.
         */
        protected int accent() {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.screen instanceof AlmanacScreen s && s.isGrandAlmanac() ? GOLD : PURPLE;
        }

        protected int accentBright() {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.screen instanceof AlmanacScreen s && s.isGrandAlmanac() ? GOLD_BRIGHT : PURPLE_BRIGHT;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.isHoveredOrFocused();
            int x = this.getX();
            int y = this.getY();
            int width = this.getWidth();
            int height = this.getHeight();
            // Disabled buttons ignore hover and the palette and use fixed grey tones.
            int accent = this.active ? (hovered ? accentBright() : accent()) : 0xFF4B4050;
            int fill = !this.active ? 0xFF17131A : hovered ? PANEL_HOVER : PANEL_INNER;
            int text = !this.active ? 0xFF756B7B : hovered ? 0xFFFFFFFF : TEXT;

            g.fill(x, y, x + width, y + height, 0xFF08050B);
            lineBox(g, x + 1, y + 1, width - 2, height - 2, accent);
            g.fill(x + 2, y + 2, x + width - 2, y + height - 2, fill);
            // Only buttons at least 30 wide get the corner accents, so the 18-wide step buttons
            // and 14-wide page buttons skip them.
            if (width >= 30) {
                g.fill(x + 4, y + 4, x + 8, y + 5, accent);
                g.fill(x + width - 8, y + height - 5, x + width - 4, y + height - 4, accent);
            }

            Minecraft mc = Minecraft.getInstance();
            // Centres an 8-pixel text line vertically. For an 18-pixel button that is y + 5.
            int textY = y + (height - 8) / 2;
            int textX = x + (width - mc.font.width(getMessage())) / 2;
            // The scissor keeps text wider than the button from spilling past its inner edges.
            g.enableScissor(x + 4, y + 2, x + width - 4, y + height - 2);
            g.drawString(mc.font, getMessage(), textX, textY, text, false);
            g.disableScissor();
        }
    }

    private static final class OptionButton extends RuneButton {
        /**
         * Set by updateButtons through setTexts and drawn instead of the button message, which is
         * left empty in init.
         */
        private Component primary = Component.empty();
        private Component secondary = Component.empty();
        private int primaryColor = TEXT;
        /**
         * Written during each render and read by AlmanacScreen.render to decide on a tooltip.
         */
        private boolean primaryClipped;

        private OptionButton(Builder builder) { super(builder); }

        private void setTexts(Component primary, Component secondary, int primaryColor) {
            this.primary = primary;
            this.secondary = secondary;
            this.primaryColor = primaryColor;
        }

        private Component getPrimary() { return this.primary; }

        private boolean isPrimaryClipped() { return this.primaryClipped; }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.isHoveredOrFocused();
            int x = this.getX();
            int y = this.getY();
            int width = this.getWidth();
            int height = this.getHeight();
            int accent = this.active ? (hovered ? accentBright() : accent()) : 0xFF4B4050;
            int fill = !this.active ? 0xFF17131A : hovered ? PANEL_HOVER : PANEL_INNER;

            g.fill(x, y, x + width, y + height, 0xFF08050B);
            lineBox(g, x + 1, y + 1, width - 2, height - 2, accent);
            g.fill(x + 2, y + 2, x + width - 2, y + height - 2, fill);
            g.fill(x + 4, y + 4, x + 8, y + 5, accent);
            g.fill(x + width - 8, y + height - 5, x + width - 4, y + height - 4, accent);

            Minecraft mc = Minecraft.getInstance();
            int textY = y + (height - 8) / 2;
            // Right-aligns the secondary text 6 pixels from the edge and lets the name use the
            // space up to 8 pixels before it. Example: a 198-wide button with 40-wide secondary
            // text puts it at x + 152, leaving the name 138 pixels from x + 6.
            int secondaryWidth = mc.font.width(this.secondary);
            int secondaryX = x + width - 6 - secondaryWidth;
            int primaryX = x + 6;
            int primaryRight = secondaryX - 8;
            int primaryWidth = Math.max(0, primaryRight - primaryX);
            // Compares the full name width with the space left, so the tooltip appears only when
            // the scissor actually hides part of the name.
            this.primaryClipped = mc.font.width(this.primary) > primaryWidth;
            int nameColor = !this.active ? 0xFF756B7B : hovered ? 0xFFFFFFFF : this.primaryColor;
            int costColor = !this.active ? 0xFF756B7B : hovered ? 0xFFFFFFFF : 0xFFE7D6A8;
            // When the secondary text leaves no room, the name is skipped entirely rather than
            // given an empty scissor.
            if (primaryWidth > 0) {
                g.enableScissor(primaryX, y + 2, primaryRight, y + height - 2);
                g.drawString(mc.font, this.primary, primaryX, textY, nameColor, false);
                g.disableScissor();
            }
            // The secondary text is drawn unclipped, so it always stays fully visible at the cost
            // of the name's space.
            g.drawString(mc.font, this.secondary, secondaryX, textY, costColor, false);
        }
    }
}
