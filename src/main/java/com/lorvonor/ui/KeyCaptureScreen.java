package com.lorvonor.ui;

import com.lorvonor.core.Conflicts;
import com.lorvonor.model.PanelData;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Captures exactly one input for a keybind: the next key press or mouse button click,
 * or Delete/Backspace to unbind. Before accepting, it warns if that input is already in
 * use by another bind; the user can back out or accept it anyway. The captured key's
 * name from Minecraft's key constants is what gets passed on.
 */
public class KeyCaptureScreen extends LorvonorScreen {

    private final String title;
    private final Consumer<String> onCapture;
    private PanelData excludePanel;
    private String excludeAction;

    /** A captured input that collides, waiting on the user's decision. */
    private String pending;
    /**
     * Set together with pending and only read while pending is non-null; boxH relies on this.
     */
    private List<String> conflicts;
    /**
     * Start time for the scrim fade and the box slide-in.
     */
    private final long openedAt = System.currentTimeMillis();

    public KeyCaptureScreen(Screen parent, String title, Consumer<String> onCapture) {
        super("Press a key", parent);
        this.title = title;
        this.onCapture = onCapture;
    }

    /** Exclude this action when checking for conflicts, so rebinding it doesn't collide
     *  with itself. */
    public KeyCaptureScreen forAction(String actionId) {
        this.excludeAction = actionId;
        return this;
    }

    public KeyCaptureScreen forPanel(PanelData panel) {
        this.excludePanel = panel;
        return this;
    }

    // The scrim fades in as the dialog opens.
    @Override
    protected int backgroundColor() {
        return Anim.alpha(theme.scrim, Anim.easeOut(Anim.since(openedAt, 120)));
    }

    /** A centred dialog, taller when it has to list conflicts. */
    private int boxW() {
        return 320;
    }

    private int boxH() {
        // 92px while listening. With conflicts it is 84 plus 11px per listed line, capped at 190.
        // The list holds at most 8 lines, so the tallest is 172.
        return pending == null ? 92 : Math.min(190, 84 + conflicts.size() * 11);
    }

    private int boxX() {
        return width / 2 - boxW() / 2;
    }

    private int boxY() {
        // Ease the box in a few pixels so it settles into place rather than popping.
        float p = Anim.easeOut(Anim.since(openedAt, 160));
        // The box starts 8px low and rises over 160ms. Buttons are hit-tested at the same moving
        // position they are drawn at.
        return (int) (height / 2 - boxH() / 2 + (1 - p) * 8);
    }

    private int btnY() {
        return boxY() + boxH() - 26;
    }

    private int btnW() {
        return 100;
    }

    private int cancelX() {
        return boxX() + 12;
    }

    private int confirmX() {
        return boxX() + boxW() - 12 - btnW();
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        int x = boxX(), y = boxY(), bw = boxW(), bh = boxH();
        Ui.roundRect(ctx, x, y, bw, bh, 5, theme.panel);
        Ui.roundBorder(ctx, x, y, bw, bh, 5, theme.accent);
        ctx.fill(x + 5, y, x + bw - 5, y + 2, theme.accent);

        if (pending == null) {
            Fonts.drawFitCentered(ctx, tr(), title, width / 2, y + 16, bw - 20, theme.text);
            Fonts.drawFitCentered(ctx, tr(), "Press any key or mouse button...", width / 2, y + 38, bw - 20, theme.accent);
            Fonts.drawFitCentered(ctx, tr(), "[Delete] unbind      [Esc] cancel", width / 2, y + 64, bw - 20, theme.textDim);
        } else {
            Fonts.drawFitCentered(ctx, tr(), ManagerScreen.keyName(pending) + " is already in use", width / 2, y + 14, bw - 20, 0xFFE0A23A);
            Fonts.drawFitCentered(ctx, tr(), "Binding it anyway means both will fire.", width / 2, y + 27, bw - 20, theme.textDim);
            int ly = y + 44;
            for (String c : conflicts) {
                // One 11px line per conflict, starting 44px below the box top, matching the 11px
                // per line in boxH.
                Fonts.drawFit(ctx, tr(), "- " + c, x + 16, ly, bw - 32, theme.text);
                ly += 11;
            }
            // Two buttons: back out and pick another, or accept the collision.
            boolean ch = Ui.inside(mouseX, mouseY, cancelX(), btnY(), btnW(), 20);
            Ui.roundRect(ctx, cancelX(), btnY(), btnW(), 20, 4, ch ? theme.slotHover : theme.slot);
            Ui.roundBorder(ctx, cancelX(), btnY(), btnW(), 20, 4, ch ? theme.accent : theme.border);
            Fonts.drawFitCentered(ctx, tr(), "Pick another", cancelX() + btnW() / 2, btnY() + 6, btnW() - 8, theme.text);
            boolean fh = Ui.inside(mouseX, mouseY, confirmX(), btnY(), btnW(), 20);
            Ui.roundRect(ctx, confirmX(), btnY(), btnW(), 20, 4, fh ? theme.accent : theme.slot);
            Ui.roundBorder(ctx, confirmX(), btnY(), btnW(), 20, 4, theme.accent);
            Fonts.drawFitCentered(ctx, tr(), "Bind anyway", confirmX() + btnW() / 2, btnY() + 6, btnW() - 8, fh ? theme.badgeText : theme.accent);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int key = input.key();
        // Escape works even while a decision is pending, and closes without capturing anything.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            Sounds.back();
            onClose();
            return true;
        }
        // While a conflict is shown, only Escape and the two buttons act; other keys are ignored.
        if (pending != null) return true; // a decision is pending; ignore more presses
        if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) { // clears the bind
            Sounds.click();
            // Passing null to the callback means unbind.
            finish(null);
            return true;
        }
        try {
            // What is passed on is the key's name from InputConstants, not its numeric code.
            offer(InputConstants.getKey(input).getName());
        } catch (Throwable t) {
            // If the key can't be named, close without capturing.
            onClose();
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (pending != null) {
            // "Pick another" clears pending and goes back to listening. The old conflicts list
            // stays but is not read until pending is set again.
            if (Ui.inside(click.x(), click.y(), cancelX(), btnY(), btnW(), 20)) { Sounds.click(); pending = null; return true; }
            if (Ui.inside(click.x(), click.y(), confirmX(), btnY(), btnW(), 20)) { Sounds.click(); finish(pending); return true; }
            // Clicks off the buttons are swallowed, so they aren't captured as a bind.
            return true;
        }
        try {
            // Any mouse button is captured while listening, including a left click anywhere on the
            // screen.
            offer(InputConstants.Type.MOUSE.getOrCreate(click.button()).getName());
        } catch (Throwable t) {
            onClose();
        }
        return true;
    }

    /** Accept the captured input if it's free, otherwise show the conflict warning. */
    private void offer(String translation) {
        List<String> found = Conflicts.forKey(translation, excludePanel, excludeAction);
        if (found.isEmpty()) {
            Sounds.click();
            finish(translation);
        } else {
            // Collision: ask, rather than failing silently. Show at most 8 conflicts.
            Sounds.warn();
            pending = translation;
            // At most 8 conflicts are kept, as a subList view of found.
            conflicts = found.size() > 8 ? found.subList(0, 8) : found;
        }
    }

    private void finish(String translation) {
        // The callback runs before the parent is shown, so the parent sees the new bind.
        onCapture.accept(translation);
        Minecraft.getInstance().setScreenAndShow(parent);
    }
}
