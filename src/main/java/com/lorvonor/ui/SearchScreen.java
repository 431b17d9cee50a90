/*
 * Lists every action from LorvonorApi.allActions, filtered through ActionSearch by the query in
 * the text field, as a scrollable column of rows. The action list is fetched in init and filtered
 * again on every frame and every click, and both walk rows at the same 27 px step from TOP minus
 * the scroll offset, so a click lands on the row drawn under it. A click on a row hands the action
 * to the Picker and closes, or with no picker builds an action slot and fires it, leaving the
 * screen open.
 */
package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.api.LorvonorApi;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.SlotData;
import com.lorvonor.util.ActionSearch;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Search across every bindable action. Opened standalone it fires the pick;
 * opened with a picker it hands the chosen action back to it.
 */
public class SearchScreen extends LorvonorScreen {

    /**
     * Rows are ROW_H tall with a 3 px gap, so each takes 27 px starting at y TOP.
     */
    private static final int TOP = 58, ROW_H = 24, MARGIN = 14;
    /**
     * Null means standalone mode, where a clicked row is fired instead of handed back.
     */
    private final Picker picker;
    private EditBox field;
    private final Scroll scroll = new Scroll();
    private List<BindableAction> cache;

    public interface Picker { void pick(BindableAction action); }

    public SearchScreen(Screen parent, Picker picker) {
        super(picker == null ? "Search" : "Pick an action", parent);
        this.picker = picker;
    }

    @Override
    protected void init() {
        super.init();
        field = new EditBox(tr(), MARGIN, 32, Math.min(320, width - MARGIN * 2), 18,
            Component.literal("Search..."));
        field.setMaxLength(100);
        // Any change to the query sends the list back to the top.
        field.setResponder(s -> scroll.offset = 0);
        addRenderableWidget(field);
        setInitialFocus(field);
        cache = LorvonorApi.allActions();
    }

    private List<BindableAction> results() {
        // Before init has made the field, the query counts as empty.
        return ActionSearch.filter(cache, field == null ? "" : field.getValue());
    }

    private int listBottom() { return height - 16; }

    private int rowW() { return width - MARGIN * 2 - 12; }

    @Override
    protected void drawContent(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, width, 26, theme.panelHeader);
        ctx.fill(0, 26, width, 28, theme.accent);
        drawBrand(ctx, picker != null ? "PICK AN ACTION" : "SEARCH", MARGIN, 9, theme.accent);
        String hint = "name / mod: / key: / unbound";
        Fonts.draw(ctx, tr(), hint, width - MARGIN - Fonts.width(tr(), hint), 9, theme.textDim);

        List<BindableAction> list = results();
        // Content height is 27 px per result; 10 results make 270.
        scroll.viewport(TOP, listBottom() - TOP, list.size() * (ROW_H + 3));
        ctx.enableScissor(0, TOP - 2, width, listBottom());
        int y = TOP - scroll.offset;
        for (BindableAction a : list) {
            // Rows outside the visible band are skipped but still advance y, keeping positions
            // aligned with the click walk.
            if (y + ROW_H >= TOP && y <= listBottom()) {
                // Hover also requires the mouse inside the list band, so a row clipped at the edge
                // does not highlight from outside it.
                boolean hov = Ui.inside(mouseX, mouseY, MARGIN, y, rowW(), ROW_H) && mouseY > TOP && mouseY < listBottom();
                Ui.card(ctx, MARGIN, y, rowW(), ROW_H, hov, theme);
                Ui.autoIcon(ctx, tr(), MARGIN + 3, y + 3, 18, a.modId(), null, a.category(), theme);
                Fonts.drawFit(ctx, tr(), a.label(), MARGIN + 26, y + 3, rowW() - 24 - 110, theme.text);
                Fonts.draw(ctx, tr(), Ui.truncate(tr(), a.category(), 150), MARGIN + 26, y + 13, theme.textDim);
                String k = ActionSearch.keyName(a.currentKey());
                // Only a real bound key is shown; an empty name or "Not bound" is skipped.
                if (!k.isEmpty() && !k.equals("Not bound")) {
                    Fonts.draw(ctx, tr(), "[" + k + "]", MARGIN + rowW() - Fonts.width(tr(), "[" + k + "]") - 26, y + 8, theme.accentDim);
                }
                String tag = picker != null ? "+" : ">";
                Fonts.draw(ctx, tr(), tag, MARGIN + rowW() - 14, y + 8, theme.accent);
            }
            y += ROW_H + 3;
        }
        ctx.disableScissor();
        scroll.render(ctx, width, theme);
        Ui.centerText(ctx, tr(), list.size() + (picker != null ? " actions - click to add" : " actions - click to fire"),
            width / 2, height - 12, theme.textDim);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // The scrollbar gets the click first so track clicks are not read as row clicks, then the
        // widgets such as the text field.
        if (scroll.mouseClicked(click.x(), click.y(), width)) return true;
        if (super.mouseClicked(click, doubled)) return true;
        double mx = click.x(), my = click.y();
        // Clicks above or below the list band, where rows are clipped away, hit nothing.
        if (my < TOP || my > listBottom()) return false;
        int y = TOP - scroll.offset;
        for (BindableAction a : results()) {
            if (Ui.inside(mx, my, MARGIN, y, rowW(), ROW_H)) {
                if (picker != null) {
                    Sounds.click();
                    picker.pick(a);
                    onClose();
                } else {
                    Sounds.fire();
                    // Wraps the action in a new action slot with its provider, id and label so it
                    // fires through the same path as panel slots.
                    Lorvonor.INSTANCE.fire(SlotData.action(a.providerId(), a.id(), a.label()));
                }
                return true;
            }
            y += ROW_H + 3;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double ox, double oy) {
        if (scroll.mouseDragged(click.y())) return true;
        return super.mouseDragged(click, ox, oy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        scroll.mouseReleased();
        return super.mouseReleased(click);
    }

    /**
     * The wheel always scrolls the list and is always reported as handled.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
        scroll.wheel(v);
        return true;
    }
}
