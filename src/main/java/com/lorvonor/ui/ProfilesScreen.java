/*
 * Draws the profile manager and turns clicks into profile changes. Each frame drawContent clears
 * hits and rebuilds it while drawing, in this order: the back link, the new-profile button, one
 * row per saved profile with its right-aligned buttons, and one row per exported file.
 * mouseClicked then tests clicks against the rectangles recorded by the most recent frame, so
 * actions line up with what was drawn. The scroll offset shifts every list element, and the
 * scissor clips them to the band from TOP to listBottom.
 */
package com.lorvonor.ui;

import com.lorvonor.core.Lorvonor;
import com.lorvonor.core.ConfigStore;
import com.lorvonor.core.DefaultLayout;
import com.lorvonor.model.ProfileData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Manage saved profiles: create, switch, copy, delete, export, import. */
public class ProfilesScreen extends LorvonorScreen {

    private static final int MARGIN = 14;
    private static final int TOP = 44;
    private static final int ROW_H = 24;

    /**
     * A clickable rectangle in screen coordinates, recorded during drawing, with the action it
     * runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private final List<Hit> hits = new ArrayList<>();
    /** Index of the first list row's hit; those before it are header controls. */
    private int firstListHit;
    private final Scroll scroll = new Scroll();

    public ProfilesScreen(Screen parent) { super("Profiles", parent); }

    /**
     * Bottom edge of the scrolling band, 12 pixels above the screen bottom; it is shared by
     * drawing, hover tests and click filtering.
     */
    private int listBottom() { return height - 12; }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        hits.clear();
        ctx.fill(0, 0, width, 30, theme.panelHeader);
        ctx.fill(0, 30, width, 32, theme.accent);
        drawBrand(ctx, "PROFILES", MARGIN, 10, theme.accent);
        String back = "< Back";
        int backX = width - MARGIN - Fonts.width(tr(), back);
        boolean bh = Ui.inside(mouseX, mouseY, backX, 10, Fonts.width(tr(), back), 12);
        Fonts.draw(ctx, tr(), back, backX, 10, bh ? theme.accent : theme.textDim);
        hits.add(new Hit(backX, 10, Fonts.width(tr(), back), 12, this::onClose));
        // Only the back link was added after the clear, so this is 1.
        firstListHit = hits.size();

        int rowW = width - MARGIN * 2 - 12;
        // The loop walks this snapshot, and each row's lambdas capture their profile from it.
        List<ProfileData> profiles = new ArrayList<>(Lorvonor.INSTANCE.config.profiles);
        List<Path> exports = ConfigStore.listExports();
        // Total scrollable height: 46 covers the new button (24), its gap (8) and the header line
        // (14). The empty-exports message still reserves one row. With 2 profiles and no exports:
        // 46 + 56 + 24 + 14 + 28 + 10 = 178.
        int contentH = 46 + profiles.size() * (ROW_H + 4) + 24 + 14 + Math.max(1, exports.size()) * (ROW_H + 4) + 10;
        scroll.viewport(TOP, listBottom() - TOP, contentH);
        // Clips rows scrolled above TOP or below listBottom.
        ctx.enableScissor(0, TOP - 2, width, listBottom());
        int y = TOP - scroll.offset;

        // Create new blank
        y = barButton(ctx, "+ New blank profile", MARGIN, y, mouseX, mouseY, () -> {
            // uniqueName yields "Profile", or "Profile 2" and so on if that name is taken.
            ProfileData np = DefaultLayout.blankProfile(uniqueName("Profile"));
            Lorvonor.INSTANCE.config.profiles.add(np);
            Lorvonor.INSTANCE.save();
        });
        y += 8;

        Fonts.draw(ctx, tr(), "Saved profiles - click a name to activate", MARGIN, y, theme.textDim);
        y += 14;
        for (ProfileData p : profiles) {
            boolean active = p.name.equals(Lorvonor.INSTANCE.config.activeProfile);
            // The band check stops rows hidden by the scissor from highlighting.
            boolean hov = Ui.inside(mouseX, mouseY, MARGIN, y, rowW, ROW_H) && mouseY > TOP && mouseY < listBottom();
            // Active rows use the hover fill plus an accent border and side bar
            Ui.roundRect(ctx, MARGIN, y, rowW, ROW_H, 4,
                    active ? theme.slotHover : hov ? theme.slotHover : theme.slot);
            Ui.roundBorder(ctx, MARGIN, y, rowW, ROW_H, 4, active ? theme.accent : theme.border);
            // A 2-pixel accent bar down the left edge, inset 4 pixels from top and bottom.
            if (active) ctx.fill(MARGIN, y + 4, MARGIN + 2, y + ROW_H - 4, theme.accent);
            // The text width leaves room for the right-aligned action buttons.
            Fonts.drawFit(ctx, tr(), p.name + "   (" + p.panels.size() + " panels)", MARGIN + 8, y + 8, rowW - 180,
                    active ? theme.text : theme.textDim);

            // Row click = activate
            hits.add(new Hit(MARGIN, y, rowW - 160, ROW_H,
                    () -> Lorvonor.INSTANCE.switchProfile(p.name)));
            // Action buttons right-aligned
            int bx = MARGIN + rowW - 8;
            // Delete is offered only while more than one profile exists, so a profile remains for
            // get(0) after removal.
            if (Lorvonor.INSTANCE.config.profiles.size() > 1) {
                bx = rowButton(ctx, "Delete", bx, y, mouseX, mouseY, 0xFFE0655F, () -> Minecraft.getInstance().setScreenAndShow(
                        new ConfirmScreen(this, "Delete profile \"" + p.name + "\"?", "This layout will be gone.",
                                "Delete", () -> {
                            // Only the active profile's freeing is live. If it was deleted, its
                            // keys come back and the first remaining one becomes active and is applied.
                            Lorvonor.INSTANCE.config.profiles.remove(p);
                            // Runs after the removal, so only deleting the active profile triggers
                            // a reassignment.
                            if (Lorvonor.INSTANCE.config.activeProfile.equals(p.name)) {
                                Lorvonor.INSTANCE.undoFreeingLive(p);
                                // The first remaining profile becomes active before its freeing is
                                // applied through profile().
                                Lorvonor.INSTANCE.config.activeProfile = Lorvonor.INSTANCE.config.profiles.get(0).name;
                                Lorvonor.INSTANCE.applyFreeing(Lorvonor.INSTANCE.profile());
                            }
                            Lorvonor.INSTANCE.save();
                        })));
                // 4-pixel gap; rowButton returns its left x, which becomes the next button's right
                // edge.
                bx -= 4;
            }
            bx = rowButton(ctx, "Copy", bx, y, mouseX, mouseY, theme.text, () -> {
                ProfileData copy = ConfigStore.copyProfile(p);
                // A profile named "Work" copies as "Work copy", then "Work copy 2".
                copy.name = uniqueName(p.name + " copy");
                Lorvonor.INSTANCE.config.profiles.add(copy);
                Lorvonor.INSTANCE.save();
            });
            bx -= 4;
            bx = rowButton(ctx, "Export", bx, y, mouseX, mouseY, theme.text, () -> {
                // A failed export opens a dialog with the exception message; String.valueOf turns
                // a null message into "null".
                try { ConfigStore.exportProfile(p); } catch (Exception e) {
                    Minecraft.getInstance().setScreenAndShow(new ConfirmScreen(this, "Export failed",
                            String.valueOf(e.getMessage()), "OK", () -> {}));
                }
            });
            y += ROW_H + 4;
        }

        y += 10;
        Fonts.draw(ctx, tr(), "Import from config/lorvonor/profiles - click to import", MARGIN, y, theme.textDim);
        y += 14;
        // Fills the row that contentH reserves when there are no exports.
        if (exports.isEmpty()) {
            Fonts.draw(ctx, tr(), "No exported .json profiles yet. Use Export above.", MARGIN + 6, y + 6, theme.textDim);
        }
        for (Path path : exports) {
            boolean hov = Ui.inside(mouseX, mouseY, MARGIN, y, rowW, ROW_H) && mouseY > TOP && mouseY < listBottom();
            Ui.card(ctx, MARGIN, y, rowW, ROW_H, hov, theme);
            Fonts.drawFit(ctx, tr(), "+ " + path.getFileName().toString(), MARGIN + 8, y + 8, rowW - 16, theme.text);
            hits.add(new Hit(MARGIN, y, rowW, ROW_H, () -> {
                try {
                    // A null result or a thrown exception adds nothing to the list.
                    ProfileData imported = ConfigStore.importProfile(path);
                    if (imported != null) {
                        // A file without a name is imported as "Imported", made unique like the
                        // others.
                        imported.name = uniqueName(imported.name == null ? "Imported" : imported.name);
                        Lorvonor.INSTANCE.config.profiles.add(imported);
                        Lorvonor.INSTANCE.save();
                    }
                } catch (Exception ignored) {}
            }));
            y += ROW_H + 4;
        }
        // Scissor is released before the scrollbar is drawn, so the scrollbar is not clipped.
        ctx.disableScissor();
        scroll.render(ctx, width, theme);
    }

    /**
     * Tries base first, then base + " 2", " 3" and so on until config.profile finds no match. With
     * "A" and "A 2" taken, it returns "A 3".
     */
    private String uniqueName(String base) {
        String name = base; int i = 2;
        while (Lorvonor.INSTANCE.config.profile(name) != null) name = base + " " + i++;
        return name;
    }

    /**
     * The button is the label width plus 16 pixels, drawn at (x, y). It returns the y just below
     * it so the caller can keep stacking.
     */
    private int barButton(GuiGraphicsExtractor ctx, String label, int x, int y, int mx, int my, Runnable action) {
        int w = Fonts.width(tr(), label) + 16;
        boolean hov = Ui.inside(mx, my, x, y, w, ROW_H);
        Ui.roundRect(ctx, x, y, w, ROW_H, 4, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, x, y, w, ROW_H, 4, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), label, x + w / 2, y + 8, w - 8, theme.accent);
        hits.add(new Hit(x, y, w, ROW_H, action));
        return y + ROW_H;
    }

    /**
     * The button ends at rightX and is inset 3 pixels top and bottom within the row. It returns
     * its left x so the next button can be placed to its left.
     */
    private int rowButton(GuiGraphicsExtractor ctx, String label, int rightX, int y, int mx, int my, int color, Runnable action) {
        int w = Fonts.width(tr(), label) + 10;
        int x = rightX - w;
        boolean hov = Ui.inside(mx, my, x, y + 3, w, ROW_H - 6);
        Ui.roundRect(ctx, x, y + 3, w, ROW_H - 6, 3, hov ? theme.slotHover : theme.panelHeader);
        Ui.roundBorder(ctx, x, y + 3, w, ROW_H - 6, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), label, x + w / 2, y + 8, w - 4, color);
        hits.add(new Hit(x, y + 3, w, ROW_H - 6, action));
        return x;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // The scrollbar gets the first chance, so dragging its thumb does not also click a row
        // under it.
        if (scroll.mouseClicked(click.x(), click.y(), width)) return true;
        if (super.mouseClicked(click, doubled)) return true;
        // Outside the list band only the header controls take clicks, so rows scrolled under the
        // header or past the bottom cannot be clicked. Iterates a copy so the loop is unaffected if
        // hits changes while an action runs.
        List<Hit> live = click.y() < TOP || click.y() > listBottom() ? hits.subList(0, firstListHit) : hits;
        for (Hit h : new ArrayList<>(live)) {
            // Hits are tested in insertion order, and the first match runs and ends the search.
            if (Ui.inside(click.x(), click.y(), h.x, h.y, h.w, h.h)) { Sounds.click(); h.action.run(); return true; }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double ox, double oy) {
        // While the scrollbar is being dragged it takes the motion, so the base screen does not
        // see it.
        if (scroll.mouseDragged(click.y())) return true;
        return super.mouseDragged(click, ox, oy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Always ends any scrollbar drag before the base screen handles the release.
        scroll.mouseReleased();
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
        // Only the vertical wheel amount is used, and the event is always reported as consumed.
        scroll.wheel(v);
        return true;
    }
}
