/*
 * Shows a paged list of Stela destinations taken from the payload the screen was opened with, plus
 * a rename mode that edits the source Stela's name. The layout is rebuilt by calling init() again
 * whenever the mode or page changes. Picking a destination sends a teleport payload to the server
 * with the source and target, and saving a name sends a name payload. Either one then closes the
 * screen. render draws the panel, heading, empty-list text and page counter under the widgets that
 * init() adds.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Ender Stela UI: a paged list of named Stela destinations; clicking one teleports there.
 * Renaming the Stela the player opened from reuses the same screen in a text-field mode.
 */
public class EnderStelaScreen extends Screen {
    /**
     * Number of destination buttons on one page.
     */
    private static final int ROWS = 6;

    private final OpenEnderStelaPayload payload;
    /**
     * Starts from the payload's flag and is changed by the Rename and Cancel buttons.
     */
    private boolean renameMode;
    /**
     * Zero-based page index; it is kept when init() runs again and clamped there if the list got
     * shorter.
     */
    private int page;
    /**
     * Only set while in rename mode; saveName returns early while it is still null.
     */
    private EditBox nameBox;

    public EnderStelaScreen(OpenEnderStelaPayload payload) {
        super(Component.translatable("screen.obsidiansurvival.ender_stela.title"));
        this.payload = payload;
        this.renameMode = payload.renameMode();
    }

    @Override
    protected void init() {
        // Clears the old widgets because init() is called again on each page or mode change, and
        // without this the buttons would pile up.
        clearWidgets();
        int cx = width / 2;
        // Every element is placed relative to this row, about 100 pixels above the screen's
        // centre.
        int top = height / 2 - 100;

        if (renameMode) {
            nameBox = new EditBox(font, cx - 105, top + 52, 210, 20,
                    Component.translatable("screen.obsidiansurvival.ender_stela.name"));
            nameBox.setMaxLength(24);
            nameBox.setHint(Component.translatable("screen.obsidiansurvival.ender_stela.name_hint"));
            nameBox.setValue(payload.currentName());
            addRenderableWidget(nameBox);
            setInitialFocus(nameBox);

            addRenderableWidget(Button.builder(
                            Component.translatable("screen.obsidiansurvival.ender_stela.save"),
                            b -> saveName())
                    .bounds(cx - 105, top + 82, 100, 20).build());
            // Cancel closes the screen when the Stela has no name yet; otherwise it goes back to
            // the destination list.
            addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> {
                        if (payload.currentName().isBlank()) {
                            onClose();
                        } else {
                            renameMode = false;
                            init();
                        }
                    })
                    .bounds(cx + 5, top + 82, 100, 20).build());
            return;
        }

        List<OpenEnderStelaPayload.Waypoint> points = destinations();
        // Rounds up with a floor of one page. For example, 13 destinations give (13 + 5) / 6 = 3
        // pages, and 0 destinations give 1.
        int pages = Math.max(1, (points.size() + ROWS - 1) / ROWS);
        if (page >= pages) {
            page = pages - 1;
        }

        // For page 2 (index 1), rows show indices 6 to 11, and the loop stops early at the end of
        // the list.
        int start = page * ROWS;
        for (int row = 0; row < ROWS; row++) {
            int index = start + row;
            if (index >= points.size()) {
                break;
            }
            OpenEnderStelaPayload.Waypoint target = points.get(index);
            // The dimension is turned into a short label so that stelae with the same name in
            // different dimensions can still be told apart.
            String dim = dimensionName(target.dimension());
            Component label = Component.literal(target.name() + "  [" + dim + "]");
            addRenderableWidget(Button.builder(label, b -> teleport(target))
                    .bounds(cx - 125, top + 36 + row * 24, 250, 20).build());
        }

        if (pages > 1) {
            // Paging arrows appear only when there is more than one page; each arrow checks the
            // bound before it changes the page.
            addRenderableWidget(Button.builder(Component.literal("‹"), b -> {
                        if (page > 0) {
                            page--;
                            init();
                        }
                    })
                    .bounds(cx - 125, top + 184, 32, 20).build());
            addRenderableWidget(Button.builder(Component.literal("›"), b -> {
                        if (page + 1 < pages) {
                            page++;
                            init();
                        }
                    })
                    .bounds(cx + 93, top + 184, 32, 20).build());
        }

        addRenderableWidget(Button.builder(Component.translatable("screen.obsidiansurvival.ender_stela.rename"),
                        b -> {
                            renameMode = true;
                            init();
                        })
                .bounds(cx - 80, top + 184, 160, 20).build());
    }

    private List<OpenEnderStelaPayload.Waypoint> destinations() {
        // The Stela you opened from is not a useful destination for itself.
        return payload.waypoints().stream()
                .filter(w -> !(w.dimension().equals(payload.sourceDimension()) && w.pos() == payload.sourcePos()))
                .toList();
    }

    private void saveName() {
        if (nameBox == null) {
            return;
        }
        // Surrounding whitespace is stripped. An empty result sends nothing and leaves the screen
        // open.
        String name = nameBox.getValue().strip();
        if (name.isEmpty()) {
            return;
        }
        PacketDistributor.sendToServer(
                new SetEnderStelaNamePayload(payload.sourceDimension(), payload.sourcePos(), name));
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    private void teleport(OpenEnderStelaPayload.Waypoint target) {
        PacketDistributor.sendToServer(new TeleportEnderStelaPayload(
                payload.sourceDimension(), payload.sourcePos(), target.dimension(), target.pos()));
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    /**
     * The three vanilla dimensions get fixed labels; any other id shows only its path. For
     * example, "mymod:deep_caves" becomes "deep_caves", and an id without a colon is shown as it
     * is.
     */
    private static String dimensionName(String id) {
        if (id.endsWith(":overworld")) {
            return "Overworld";
        }
        if (id.endsWith(":the_nether")) {
            return "Nether";
        }
        if (id.endsWith(":the_end")) {
            return "End";
        }
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (renameMode && (keyCode == 257 || keyCode == 335)) { // Enter / numpad Enter
            saveName();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int top = height / 2 - 100;
        // The panel is 284 pixels wide and 214 tall, centred horizontally, and starts at the same
        // top row that init() uses.
        int left = cx - 142;
        int right = cx + 142;
        int bottom = top + 214;

        // Dark panel with a light top edge and a darker border.
        g.fill(left, top, right, bottom, 0xF0100A18);
        g.fill(left, top, right, top + 2, 0xFF9A5CFF);
        g.fill(left, bottom - 2, right, bottom, 0xFF603B86);
        g.fill(left, top, left + 2, bottom, 0xFF603B86);
        g.fill(right - 2, top, right, bottom, 0xFF603B86);

        Component heading = renameMode
                ? Component.translatable("screen.obsidiansurvival.ender_stela.name_title")
                : Component.translatable("screen.obsidiansurvival.ender_stela.select");
        g.drawCenteredString(font, heading, cx, top + 14, 0xFFE8D7FF);

        if (!renameMode) {
            List<OpenEnderStelaPayload.Waypoint> points = destinations();
            if (points.isEmpty()) {
                g.drawCenteredString(font, Component.translatable("screen.obsidiansurvival.ender_stela.empty"),
                        cx, top + 82, 0xFF9D90A8);
            }
            // Uses the same page formula as init() so that the counter matches the buttons; this
            // is drawn above the paging row at top + 184.
            int pages = Math.max(1, (points.size() + ROWS - 1) / ROWS);
            g.drawCenteredString(font, Component.literal((page + 1) + "/" + pages),
                    cx, top + 166, 0xFFBFA5E8);
        }
        // Called last so the widgets are drawn on top of the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
