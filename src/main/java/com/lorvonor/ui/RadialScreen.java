/*
 * Shows a panel's visible slots as up to eight wedges in a ring around the screen centre, aims at
 * the wedge nearest the cursor's angle, and fires it on left click, on release of the opening key,
 * or by number key. drawContent rebuilds the slot list, aim and animation state every frame and
 * then polls the open key, so both aiming and release firing depend on frames being drawn. The
 * consumed flag is shared by the click, release and number-key paths, so at most one slot is acted
 * on per screen. Submenu slots open a PanelScreen for their target panel instead of firing.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.SlotData;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The radial panel: up to 8 visible slots of a panel are laid out around the
 * screen centre; wedges animate in and grow while aimed at. Aim + click, or
 * release the open key, to fire the aimed slot; keys 1-8 fire a slot directly.
 */
public class RadialScreen extends LorvonorScreen {

    private final PanelData panel;
    /**
     * GLFW key code polled each frame for release; a non-positive code turns release firing off,
     * leaving click and number keys.
     */
    private final int openKeyCode;
    /**
     * selected indexes into slots(), and is -1 when nothing is aimed. lastSelected lets the tick
     * sound play only when the aim moves onto a new wedge.
     */
    private int selected = -1, lastSelected = -1;
    /**
     * keyWasDown records that the open key was seen held while this screen was up, so a release
     * only fires after a press was observed. consumed makes firing happen at most once.
     */
    private boolean keyWasDown = false, consumed = false;
    private final long openedAt = System.currentTimeMillis();
    /**
     * Per-wedge hover amount from 0 to 1, indexed like slots(); its 8 entries match the slot cap.
     */
    private final float[] grow = new float[8];
    private long lastFrame = System.currentTimeMillis();

    public RadialScreen(PanelData panel, int openKeyCode) {
        super("Radial", null);
        this.panel = panel;
        this.openKeyCode = openKeyCode;
        Sounds.open();
    }

    @Override protected int backgroundColor() { return 0x00000000; }

    private List<SlotData> slots() {
        // Visible slots in the order of the wedges the radial editor gives them. The cap of 8
        // matches the size of grow and the 1-8 number keys. Slots past the eighth wedge are never
        // drawn or fired.
        return Arrays.stream(SlotLayout.arrange(panel.visibleSlots(), 8)).filter(Objects::nonNull).toList();
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        long now = System.currentTimeMillis();
        // Frame time capped at 0.1 s so a stall does not snap the grow animation; a 500 ms gap
        // counts as 0.1.
        float dt = Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        // Opening progress that scales the hub size, wedge radius and alpha; labels appear only
        // once it passes 0.6.
        float in = Anim.easeOut(Anim.since(openedAt, 150));

        int cx = width / 2, cy = height / 2;
        int radius = 104;
        List<SlotData> slots = slots();
        int n = slots.size();

        // --- aim ---
        double dx = mouseX - cx, dy = mouseY - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        selected = -1;
        // Within 40 px of the centre nothing is aimed, so a release or click there closes without
        // firing.
        if (n > 0 && dist > 40) {
            double ang = Math.atan2(dy, dx);
            double sector = (Math.PI * 2) / n;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                // Wedge i sits at -π/2 + i·sector, so wedge 0 is straight up and the rest follow
                // clockwise (screen y grows downward). With n = 4 the angles are up, right, down,
                // left; a cursor at (cx+50, cy+10) gives ang ≈ 0.2 and picks wedge 1.
                double a = -Math.PI / 2 + i * sector;
                // The wrapped difference keeps the comparison right across ±π; cursor straight
                // left (π) against wedge 0 (-π/2) is a raw 3π/2 but wraps to -π/2.
                double d = Math.abs(angleDiff(ang, a));
                if (d < best) { best = d; selected = i; }
            }
        }
        if (selected != lastSelected) {
            if (selected >= 0) Sounds.tick();
            lastSelected = selected;
        }

        // --- centre hub ---
        int hubW = (int) (108 * in), hubH = (int) (40 * in);
        Ui.roundRect(ctx, cx - hubW / 2, cy - hubH / 2, hubW, hubH, 6, Anim.alpha(theme.panel, in));
        Ui.roundBorder(ctx, cx - hubW / 2, cy - hubH / 2, hubW, hubH, 6, Anim.alpha(theme.accent, in));
        if (in > 0.6f) {
            String center = selected >= 0 ? slots.get(selected).displayLabel() : panel.name;
            Fonts.drawFitCentered(ctx, tr(), center, cx, cy - 8, hubW - 12, theme.text);
            Fonts.drawFitCentered(ctx, tr(),
                selected >= 0 ? "click / release" : "aim a wedge", cx, cy + 4, hubW - 12, theme.textDim);
        }

        // --- wedges ---
        double sector = n > 0 ? (Math.PI * 2) / n : 0;
        for (int i = 0; i < n; i++) {
            boolean hov = (i == selected);
            // Aimed wedge grows toward 1, others shrink toward 0, at rate 14 scaled by dt.
            grow[i] = Anim.approach(grow[i], hov ? 1f : 0f, 14f, dt);
            double a = -Math.PI / 2 + i * sector;
            // Size goes from 92×34 at rest to 108×40 fully grown; at grow 0.5 it is 100×37.
            int bw = (int) Anim.lerp(92, 108, grow[i]);
            int bh = (int) Anim.lerp(34, 40, grow[i]);
            // Radius scales with the opening progress, so wedges move out from the centre as the
            // screen opens.
            int r = (int) (radius * in);
            int bx = (int) (cx + Math.cos(a) * r) - bw / 2;
            int by = (int) (cy + Math.sin(a) * r) - bh / 2;
            SlotData slot = slots.get(i);
            BindableAction action = Lorvonor.INSTANCE.resolve(slot);
            Boolean toggle = action == null ? null : Lorvonor.INSTANCE.displayState(slot, action);
            // Only an explicit true state draws the wedge in toggle-on colours; a missing action
            // or null state draws it as off.
            boolean on = toggle != null && toggle;

            int base = on ? theme.toggleOnBg : theme.panel;
            int fill = Theme.mix(base, theme.accent, grow[i]);
            Ui.roundRect(ctx, bx, by, bw, bh, 6, Anim.alpha(fill, in));
            Ui.roundBorder(ctx, bx, by, bw, bh, 6,
                Anim.alpha(Theme.mix(on ? theme.toggleOn : theme.border, theme.text, grow[i]), in));
            if (in > 0.6f) {
                // Icon is a square 12 px shorter than the wedge, centred vertically.
                int iconSize = bh - 12;
                String modId = action == null ? null : action.modId();
                Ui.autoIcon(ctx, tr(), bx + 6, by + (bh - iconSize) / 2, iconSize,
                    modId, slot.symbol, slot.displayLabel(), theme);
                int tc = Theme.mix(theme.text, theme.badgeText, grow[i]);
                Fonts.drawFit(ctx, tr(), slot.displayLabel(),
                    bx + iconSize + 10, by + (bh - tr().lineHeight) / 2, bw - iconSize - 22, tc);
                // Number shortcut hint.
                Fonts.draw(ctx, tr(), String.valueOf(i + 1), bx + bw - 9, by + 3, theme.textDim);
            }
        }
        if (n == 0) {
            Fonts.drawFitCentered(ctx, tr(),
                "Radial is empty - open Lorvonor and set it up.", cx, cy + 50, 280, theme.textDim);
        }

        // Polled after aiming is updated, so a release fires the wedge aimed in this same frame.
        pollRelease();
    }

    /** The radial key works as press-drag-release: firing happens on release. */
    private void pollRelease() {
        if (openKeyCode <= 0) return;
        long handle = Minecraft.getInstance().getWindow().handle();
        boolean down = GLFW.glfwGetKey(handle, openKeyCode) == GLFW.GLFW_PRESS;
        // If the key is already up on the first poll, keyWasDown stays false and nothing fires
        // until a fresh press and release.
        if (down) { keyWasDown = true; }
        else if (keyWasDown) { fireSelected(); }
    }

    private void fireSelected() {
        if (consumed) return;
        // Set before acting, so any later click, release or number key on this screen does
        // nothing.
        consumed = true;
        List<SlotData> slots = slots();
        // slots() is rebuilt here, so the index is checked against the current list; no valid aim
        // just closes.
        if (selected >= 0 && selected < slots.size()) fireSlot(slots.get(selected));
        else onClose();
    }

    private void fireSlot(SlotData slot) {
        if (slot.isSubmenu()) {
            PanelData sub = Lorvonor.INSTANCE.profile().panel(slot.subPanelId);
            // A submenu whose panel id is not found in the profile just closes.
            if (sub != null) {
                Sounds.open();
                Minecraft.getInstance().setScreenAndShow(new PanelScreen(sub, null));
                return;
            }
            onClose();
            return;
        }
        Sounds.fire();
        Lorvonor.INSTANCE.fire(slot);
        // An action that opened a screen of its own (a mod's config) keeps it open.
        if (Minecraft.getInstance().gui.screen() == this) onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int k = input.key();
        // GLFW_KEY_1 through GLFW_KEY_8 are consecutive codes, so key 3 gives idx 2, the third
        // wedge, matching the number drawn on it.
        if (k >= GLFW.GLFW_KEY_1 && k <= GLFW.GLFW_KEY_8) {
            int idx = k - GLFW.GLFW_KEY_1;
            List<SlotData> slots = slots();
            if (idx < slots.size() && !consumed) {
                consumed = true;
                fireSlot(slots.get(idx));
            }
            // Number keys are swallowed even with no slot at that index, so they never reach the
            // base handling.
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Fires the aimed wedge, or closes when none is aimed.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) { fireSelected(); return true; }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public void onClose() { Minecraft.getInstance().setScreenAndShow(null); }

    /**
     * Wraps a − b into [-π, π]; for a = 3.0, b = -3.0 the raw 6.0 becomes about -0.28.
     */
    private static double angleDiff(double a, double b) {
        double d = a - b;
        while (d > Math.PI) d -= Math.PI * 2;
        while (d < -Math.PI) d += Math.PI * 2;
        return d;
    }
}
