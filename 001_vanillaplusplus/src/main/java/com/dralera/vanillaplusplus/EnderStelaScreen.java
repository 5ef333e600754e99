/*
 * Client screen for an ender stela, built from the payload the server sends when it opens it. It
 * has two modes that share one init method: a rename form and a paged list of teleport
 * destinations. init clears and rebuilds every widget, so mode switches and page turns only change
 * renameMode or page and then call init again. Picking a destination or saving a name sends one
 * payload to the server carrying the source stela's dimension and position, then closes the
 * screen. render draws the panel and labels behind the widgets and computes the page count the
 * same way init does.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.network.PacketDistributor;

public class EnderStelaScreen extends Screen {
    /**
     * Destination buttons per page; both init and render derive the page count from this value.
     */
    private static final int ROWS = 6;

    private final OpenEnderStelaPayload payload;
    /**
     * Starts from the payload's flag and is flipped by the Rename and Cancel buttons, each of
     * which then calls init so the widgets match the mode.
     */
    private boolean renameMode;
    /**
     * Zero-based page index; it survives repeated init calls and is clamped there if the list has
     * fewer pages.
     */
    private int page;
    /**
     * Assigned only in rename mode; saveName returns early while it is still null.
     */
    private EditBox nameBox;

    public EnderStelaScreen(OpenEnderStelaPayload payload) {
        super(Component.translatable("screen.obsidiansurvival.ender_stela.title"));
        this.payload = payload;
        this.renameMode = payload.renameMode();
    }

    @Override
    protected void init() {
        // Clearing first lets init run again on page or mode changes without stacking duplicate
        // widgets.
        this.clearWidgets();

        int x = this.width / 2;
        // Layout anchor: the horizontal centre and a top edge 100 pixels above the vertical
        // centre, which render reuses for the panel.
        int y = this.height / 2 - 100;

        if (renameMode) {
            this.nameBox = new EditBox(this.font, x - 105, y + 52, 210, 20, Component.translatable("screen.obsidiansurvival.ender_stela.name"));
            this.nameBox.setMaxLength(24);
            this.nameBox.setHint(Component.translatable("screen.obsidiansurvival.ender_stela.name_hint"));
            this.nameBox.setValue(payload.currentName());
            this.addRenderableWidget(this.nameBox);
            this.setInitialFocus(this.nameBox);

            this.addRenderableWidget(Button.builder(Component.translatable("screen.obsidiansurvival.ender_stela.save"), button -> this.saveName())
                    .bounds(x - 105, y + 82, 100, 20).build());

            // A blank current name means there is no list view to fall back to, so Cancel closes
            // the whole screen; otherwise it returns to the destination list.
            this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> {
                if (payload.currentName().isBlank()) {
                    this.onClose();
                } else {
                    this.renameMode = false;
                    this.init();
                }
            }).bounds(x + 5, y + 82, 100, 20).build());
            return;
        }

        List<OpenEnderStelaPayload.Waypoint> destinations = destinations();
        // Ceiling division with a floor of one page, so an empty list still shows "1/1": 13
        // destinations give (13 + 5) / 6 = 3 pages.
        int pages = Math.max(1, (destinations.size() + ROWS - 1) / ROWS);
        // If the page kept from an earlier init is past the end, it snaps to the last page.
        if (page >= pages) {
            page = pages - 1;
        }

        // Page 2 covers indexes 12 to 17; the loop stops at the end of the list, so the last page
        // may hold fewer rows.
        int start = page * ROWS;
        int rowY = y + 36;
        for (int i = 0; i < ROWS; i++) {
            int index = start + i;
            if (index >= destinations.size()) {
                break;
            }

            OpenEnderStelaPayload.Waypoint waypoint = destinations.get(index);
            String dimension = dimensionName(waypoint.dimension());
            this.addRenderableWidget(Button.builder(
                            Component.literal(waypoint.name() + "  [" + dimension + "]"),
                            button -> teleport(waypoint))
                    .bounds(x - 125, rowY + i * 24, 250, 20)
                    .build());
        }

        // The arrow buttons exist only when there are at least two pages, and each ignores presses
        // that would leave the valid range.
        if (pages > 1) {
            this.addRenderableWidget(Button.builder(Component.literal("‹"), button -> {
                        if (page > 0) {
                            page--;
                            this.init();
                        }
                    })
                    .bounds(x - 125, y + 184, 32, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal("›"), button -> {
                        if (page + 1 < pages) {
                            page++;
                            this.init();
                        }
                    })
                    .bounds(x + 93, y + 184, 32, 20).build());
        }

        this.addRenderableWidget(Button.builder(Component.translatable("screen.obsidiansurvival.ender_stela.rename"), button -> {
            this.renameMode = true;
            this.init();
        }).bounds(x - 80, y + 184, 160, 20).build());
    }

    // All known waypoints except the stela this screen was opened from
    private List<OpenEnderStelaPayload.Waypoint> destinations() {
        return this.payload.waypoints().stream()
                .filter(waypoint -> !waypoint.dimension().equals(this.payload.sourceDimension()) || waypoint.pos() != this.payload.sourcePos())
                .toList();
    }

    private void saveName() {
        if (nameBox == null) {
            return;
        }

        // Surrounding whitespace is removed, and a name that is empty after stripping sends
        // nothing and leaves the screen open.
        String name = nameBox.getValue().strip();
        if (name.isEmpty()) {
            return;
        }

        PacketDistributor.sendToServer(new SetEnderStelaNamePayload(
                payload.sourceDimension(),
                payload.sourcePos(),
                name
        ));

        // Setting a null screen closes this one after the packet has been queued.
        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    private void teleport(OpenEnderStelaPayload.Waypoint waypoint) {
        PacketDistributor.sendToServer(new TeleportEnderStelaPayload(
                payload.sourceDimension(),
                payload.sourcePos(),
                waypoint.dimension(),
                waypoint.pos()
        ));

        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    /**
     * Turns a namespaced dimension id into a short label: the three vanilla ids get fixed names by
     * suffix, any other id loses its namespace ("mymod:caves" shows as "caves"), and an id with no
     * colon is shown whole.
     */
    private static String dimensionName(String dimension) {
        if (dimension.endsWith(":overworld")) {
            return "Overworld";
        }

        if (dimension.endsWith(":the_nether")) {
            return "Nether";
        }

        if (dimension.endsWith(":the_end")) {
            return "End";
        }

        int colon = dimension.indexOf(':');
        return colon >= 0 ? dimension.substring(colon + 1) : dimension;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter confirms the new name
        if (renameMode && (keyCode == 257 || keyCode == 335)) {
            saveName();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first and super.render last, so the panel sits between them and the
        // widgets are drawn on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        int x = this.width / 2;
        int y = this.height / 2 - 100;
        int panelWidth = 284;
        int panelHeight = 214;
        int left = x - panelWidth / 2;
        int right = x + panelWidth / 2;
        int bottom = y + panelHeight;

        // A 284 by 214 pixel filled panel, then a two-pixel top edge and two-pixel borders on the
        // bottom and both sides.
        graphics.fill(left, y, right, bottom, 0xF0100A18);
        graphics.fill(left, y, right, y + 2, 0xFF9A5CFF);
        graphics.fill(left, bottom - 2, right, bottom, 0xFF603B86);
        graphics.fill(left, y, left + 2, bottom, 0xFF603B86);
        graphics.fill(right - 2, y, right, bottom, 0xFF603B86);

        MutableComponent title = renameMode
                ? Component.translatable("screen.obsidiansurvival.ender_stela.name_title")
                : Component.translatable("screen.obsidiansurvival.ender_stela.select");

        graphics.drawCenteredString(this.font, title, x, y + 14, 0xFFE8D7FF);

        if (!renameMode) {
            List<OpenEnderStelaPayload.Waypoint> destinations = destinations();
            if (destinations.isEmpty()) {
                graphics.drawCenteredString(this.font, Component.translatable("screen.obsidiansurvival.ender_stela.empty"), x, y + 82, 0xFF9D90A8);
            }

            // Same page formula as init, shown as a one-based "page/pages" counter.
            int pages = Math.max(1, (destinations.size() + ROWS - 1) / ROWS);
            graphics.drawCenteredString(this.font, Component.literal((page + 1) + "/" + pages), x, y + 166, 0xFFBFA5E8);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
