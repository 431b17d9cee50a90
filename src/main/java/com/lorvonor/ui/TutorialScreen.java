/*
 * Draws a centred card that steps through five pages, with position dots, page text, and Back,
 * Skip and Next buttons. On each draw, drawContent clears the hit list and registers a rectangle
 * and action for every button it draws, and mouseClicked runs the first one under the pointer.
 * step is plain state that the nav actions change, and every value from 4 up shows the legend
 * page. Two pages open editor screens, giving them a new TutorialScreen at the same step as their
 * parent. finish, reached from Skip, Finish or onClose, marks the tutorial done, saves, and opens
 * ManagerScreen.
 */
package com.lorvonor.ui;

import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.PanelStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * A step-by-step walkthrough of Lorvonor's flow. Some steps link straight to the
 * real editor screens. Finishing, skipping or closing marks the tutorial done and
 * opens the manager screen.
 */
public class TutorialScreen extends LorvonorScreen {

    /**
     * Card size in pixels; every position on the card is offset from its top-left corner.
     */
    private static final int BW = 400;
    private static final int BH = 210;

    /**
     * A clickable rectangle with its action, rebuilt on each draw.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Not range-checked: Back stops at 0 because it is hidden there, and values of 4 or more show
     * the legend.
     */
    private int step;
    /**
     * Drives the number of dots and which page labels its button "Finish".
     */
    private static final int STEPS = 5;

    public TutorialScreen(Screen parent) { this(parent, 0); }

    public TutorialScreen(Screen parent, int startStep) {
        super("Lorvonor tutorial", parent);
        this.step = startStep;
    }

    /**
     * Centres the card; it is recomputed from the current size on every call.
     */
    private int boxX() { return width / 2 - BW / 2; }
    private int boxY() { return height / 2 - BH / 2; }

    /** Keep the Lorvonor table faintly visible behind the tutorial card. */
    @Override protected int backgroundColor() { return theme.bg; }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Cleared first, so only the buttons drawn in this frame can be clicked.
        hits.clear();
        int x = boxX(), y = boxY();
        Ui.roundRect(ctx, x, y, BW, BH, 6, theme.panel);
        Ui.roundBorder(ctx, x, y, BW, BH, 6, theme.accent);
        ctx.fill(x + 6, y, x + BW - 6, y + 2, theme.accent);

        // step dots
        int dx = x + BW - 14 - 50;
        // Five 6 px dots spaced 10 px apart, starting 64 px in from the right edge; the current
        // step's dot uses the accent colour.
        for (int i = 0; i < STEPS; i++) {
            Ui.roundRect(ctx, dx + i * 10, y + 10, 6, 6, 2, i == step ? theme.accent : theme.border);
        }

        // The last step and any larger value fall through to the legend page.
        switch (step) {
            case 0 -> welcome(ctx, x, y, mouseX, mouseY);
            case 1 -> radialStep(ctx, x, y, mouseX, mouseY);
            case 2 -> importStep(ctx, x, y, mouseX, mouseY);
            case 3 -> bindStep(ctx, x, y, mouseX, mouseY);
            default -> legendStep(ctx, x, y, mouseX, mouseY);
        }

        // nav
        int by = y + BH - 26;
        // Back is drawn, and so registered, only after the first page.
        if (step > 0) navButton(ctx, "< Back", x + 12, by, mouseX, mouseY, theme.textDim, () -> step--);
        String skip = "Skip tutorial";
        int skipW = Fonts.width(tr(), skip) + 14;
        // The Skip button is centred on the card.
        navButtonAt(ctx, skip, x + BW / 2 - skipW / 2, by, skipW, mouseX, mouseY, theme.textDim, this::finish);
        // The Next action checks step when it is clicked, so the last page finishes instead of
        // advancing.
        String next = step == STEPS - 1 ? "Finish" : "Next >";
        int nw = Fonts.width(tr(), next) + 16;
        navButtonAt(ctx, next, x + BW - 12 - nw, by, nw, mouseX, mouseY, theme.accent,
                () -> { if (step == STEPS - 1) finish(); else step++; });
    }

    private void title(GuiGraphicsExtractor ctx, int x, int y, String t, String sub) {
        Fonts.drawFit(ctx, tr(), t, x + 14, y + 14, 310, theme.accent);
        Fonts.drawFit(ctx, tr(), sub, x + 14, y + 28, BW - 28, theme.textDim);
    }

    private void lines(GuiGraphicsExtractor ctx, int x, int y, String... ls) {
        // Text starts 48 px below the card top, with 13 px between lines; empty strings leave
        // blank lines.
        int ly = y + 48;
        for (String l : ls) { Fonts.drawFit(ctx, tr(), l, x + 14, ly, BW - 28, theme.text); ly += 13; }
    }

    // ---- steps --------------------------------------------------------

    private void welcome(GuiGraphicsExtractor ctx, int x, int y, int mx, int my) {
        title(ctx, x, y, "Welcome to Lorvonor",
                "Your keyboard is full. Lorvonor fixes that.");
        lines(ctx, x, y,
                "Too many mods = too many keybinds. Lorvonor folds a pile of",
                "them onto ONE key.",
                "",
                "A panel is a menu of actions that opens from a single key.",
                "A radial is the quick 8-slot ring you hold a key to open.",
                "",
                "When you add an action to Lorvonor it FREES that action's old",
                "key, so your keyboard gets space back. It's reversible.",
                "",
                "Lorvonor starts completely empty - nothing is preset.");
    }

    private void radialStep(GuiGraphicsExtractor ctx, int x, int y, int mx, int my) {
        title(ctx, x, y, "Step 1 - Set up your radial",
                "The fastest win: 8 actions on one key.");
        lines(ctx, x, y,
                "Hold R in game to open the radial, aim a wedge, release.",
                "",
                "In the setup screen you'll see the 8 wedges laid out exactly",
                "where they appear in game:",
                "  - Click an empty wedge to fill it with any action",
                "  - Drag wedges to rearrange them",
                "  - Right-click a wedge for icon / replace / clear",
                "  - 'Key' changes R to any key you like");
        actionButton(ctx, x, y, "Open radial setup",
                mx, my, () -> {
                    // If the profile has no radial panel, the button does nothing apart from the
                    // click sound.
                    PanelData radial = radial();
                    if (radial != null) {
                        // The new tutorial keeps this screen's parent and reopens at step 1.
                        Minecraft.getInstance().setScreenAndShow(
                                new RadialEditorScreen(radial, new TutorialScreen(parent, 1)));
                    }
                });
    }

    private void importStep(GuiGraphicsExtractor ctx, int x, int y, int mx, int my) {
        title(ctx, x, y, "Step 2 - Bring in a mod's keybinds",
                "Import whole mods at once.");
        lines(ctx, x, y,
                "'+ Add a mod' lists every mod that actually has keybinds.",
                "",
                "  - Tick one or more mods",
                "  - 'Separate panels' = one panel per mod",
                "  - 'Combine into one panel' = all of them on one page",
                "    (great for e.g. all three Xaero's mods together)",
                "",
                "Unused/unbound controls come in hidden. The panel has a",
                "'Show unused' button so you can always find them.");
        // The import screen is given a tutorial at step 2 as its parent, keeping the original
        // parent.
        actionButton(ctx, x, y, "Open mod import",
                mx, my, () -> Minecraft.getInstance()
                        .setScreenAndShow(new ModPickerScreen(new TutorialScreen(parent, 2))));
    }

    private void bindStep(GuiGraphicsExtractor ctx, int x, int y, int mx, int my) {
        title(ctx, x, y, "Step 3 - Give it a key",
                "Any key. As many panels as you want.");
        lines(ctx, x, y,
                "Every panel has a 'Key' button. Click it, press any key,",
                "and that key now opens the panel. There is no slot limit.",
                "",
                "Per panel you can also choose:",
                "  Fullscreen or Minimal - big menu, or a small box",
                "  Toggle or Hold - stays open, or hold-key + click to fire",
                "  Dim or No dim - darken the game behind it, or don't",
                "",
                "Press [Delete] while binding to unbind a key.");
    }

    private void legendStep(GuiGraphicsExtractor ctx, int x, int y, int mx, int my) {
        title(ctx, x, y, "The menu, button by button",
                "Everything in the Lorvonor screen.");
        // Rows start at 46 px, 12 px apart, with labels on the left and descriptions 94 px further
        // right.
        int ly = y + 46;
        String[][] legend = {
                {"Panels tab", "your panels. Click one to EDIT it."},
                {"Keybinds tab", "every action from every mod. Rebind, unbind, or add."},
                {"+ Add a mod", "import a mod's keybinds as a ready-made panel."},
                {"+ New panel", "an empty panel you fill yourself."},
                {"+ Add (in editor)", "add an action, or a SUBMENU - a button that opens"},
                {"", "another panel. Huge mods get nested, not a wall of buttons."},
                {"Key", "press any key to bind / [Delete] to unbind. Warns on clashes."},
                {"Hold to preview", "peek at a panel without leaving the editor."},
                {"keys freed", "the counter up top - how much keyboard you won back."},
                {"Profiles / Look", "swappable layouts; font, accent, light/dark."},
        };
        for (String[] legendRow : legend) {
            Fonts.draw(ctx, tr(), legendRow[0], x + 14, ly, theme.accent);
            Fonts.drawFit(ctx, tr(), legendRow[1], x + 108, ly, BW - 122, theme.textDim);
            ly += 12;
        }
        Fonts.drawFit(ctx, tr(), "You can replay this any time: 'Tutorial' in the Lorvonor header.",
                x + 14, ly + 4, BW - 28, theme.text);
    }

    /** The profile's radial, for the radial step's button. */
    private PanelData radial() {
        // Returns the first panel in the profile with the RADIAL style, or null if none has it.
        for (PanelData p : Lorvonor.INSTANCE.profile().panels) {
            if (p.style == PanelStyle.RADIAL) return p;
        }
        return null;
    }

    // ---- buttons ------------------------------------------------------

    /** A primary action button anchored bottom-right of the card, above the nav row. */
    private void actionButton(GuiGraphicsExtractor ctx, int x, int y, String label,
                              int mx, int my, Runnable a) {
        // Placed at BH - 52, so its 19 px height ends 7 px above the nav row at BH - 26.
        int w = Fonts.width(tr(), label) + 18;
        int bx = x + BW - 14 - w;
        int by = y + BH - 52;
        boolean hov = Ui.inside(mx, my, bx, by, w, 19);
        Ui.roundRect(ctx, bx, by, w, 19, 3, hov ? theme.accent : theme.slot);
        Ui.roundBorder(ctx, bx, by, w, 19, 3, theme.accent);
        Fonts.drawFitCentered(ctx, tr(), label, bx + w / 2, by + 5, w - 6, hov ? theme.badgeText : theme.accent);
        // Registered like the nav buttons, so mouseClicked handles both kinds the same way.
        hits.add(new Hit(bx, by, w, 19, a));
    }

    private void navButton(GuiGraphicsExtractor ctx, String label, int x, int y, int mx, int my, int color, Runnable a) {
        // Width is the label width plus 14 px of padding.
        navButtonAt(ctx, label, x, y, Fonts.width(tr(), label) + 14, mx, my, color, a);
    }

    private void navButtonAt(GuiGraphicsExtractor ctx, String label, int x, int y, int w,
                             int mx, int my, int color, Runnable a) {
        boolean hov = Ui.inside(mx, my, x, y, w, 18);
        Ui.roundRect(ctx, x, y, w, 18, 3, hov ? theme.slotHover : theme.slot);
        Ui.roundBorder(ctx, x, y, w, 18, 3, hov ? theme.accent : theme.border);
        Fonts.drawFitCentered(ctx, tr(), label, x + w / 2, y + 5, w - 6, color);
        hits.add(new Hit(x, y, w, 18, a));
    }

    private void finish() {
        // The flag is saved before leaving, so the finished state persists.
        Lorvonor.INSTANCE.config.tutorialDone = true;
        Lorvonor.INSTANCE.save();
        Minecraft.getInstance().setScreenAndShow(new ManagerScreen(parent));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Loops over a copy, so an action that changes the hit list does not disturb this loop.
        for (Hit h : new ArrayList<>(hits)) {
            if (Ui.inside(click.x(), click.y(), h.x(), h.y(), h.w(), h.h())) {
                Sounds.click();
                h.action().run();
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public void onClose() {
        // Closing the screen also counts as finishing, so the tutorial is marked done.
        finish();
    }
}
