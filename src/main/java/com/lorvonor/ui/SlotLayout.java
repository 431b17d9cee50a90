package com.lorvonor.ui;

import com.lorvonor.api.BindableAction;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.SlotData;
import com.lorvonor.util.ActionSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stable slot layout for paged + searchable panels: a saved {@code pos} pins a
 * slot to its grid index, so paging and search never shuffle the layout -
 * only moves and sorts do.
 */
public final class SlotLayout {

    private SlotLayout() {}

    /**
     * Arrange {@code slots} into a grid of {@code capacity} cells: slots with
     * a valid pos take their cell; the rest fill the remaining free cells in
     * natural (existing) order.
     */
    public static SlotData[] arrange(List<SlotData> slots, int capacity) {
        SlotData[] grid = new SlotData[Math.max(0, capacity)];
        List<SlotData> flow = new ArrayList<>();
        for (SlotData s : slots) {
            // A pin is kept only if it is in range and the cell is still free. Among slots pinned
            // to the same cell, the first in list order takes it and the others flow.
            if (s.pos >= 0 && s.pos < grid.length && grid[s.pos] == null) grid[s.pos] = s;
            else flow.add(s);
        }
        int fi = 0;
        // Flow stops once the grid is full, so surplus slots are left out of the result. A
        // negative capacity gives an empty grid.
        for (int i = 0; i < grid.length && fi < flow.size(); i++)
            if (grid[i] == null) grid[i] = flow.get(fi++);
        return grid;
    }

    /** Move/swap a slot to a grid index; keeps both pinned so the swap sticks. */
    public static void place(SlotData[] grid, SlotData moving, int from, int target) {
        if (moving == null || target < 0 || target >= grid.length) return;
        SlotData occupant = grid[target];
        // Dropping a slot on its own cell changes and saves nothing.
        if (occupant == moving) return;
        moving.pos = target;
        // The occupant takes the mover's old index, so from must be the mover's current cell.
        if (occupant != null) occupant.pos = from;
        Lorvonor.INSTANCE.save();
    }

    public enum Sort {
        USED_FIRST("Used first"), UNUSED_FIRST("Unused first"), NAME("A-Z"), KEY("By key");
        public final String label;
        Sort(String label) { this.label = label; }
    }

    /** Permanently reorder a panel's slot list (the explicit sort action). */
    public static void sort(PanelData panel, Sort mode) {
        List<SlotData> list = panel.slots;
        switch (mode) {
            // List.sort is stable, and false sorts before true, so non-hidden slots come first in
            // their prior order.
            case USED_FIRST -> list.sort((a, b) -> Boolean.compare(a.hidden, b.hidden));
            case UNUSED_FIRST -> list.sort((a, b) -> Boolean.compare(b.hidden, a.hidden));
            case NAME -> list.sort((a, b) -> a.displayLabel().compareToIgnoreCase(b.displayLabel()));
            case KEY -> list.sort((a, b) -> {
                String ka = keyOf(a), kb = keyOf(b);
                // Slots without a key sort after bound ones.
                if (ka.isEmpty() && !kb.isEmpty()) return 1;
                if (!ka.isEmpty() && kb.isEmpty()) return -1;
                return ka.compareToIgnoreCase(kb);
            });
        }
        // Reordered slots no longer need their old pins - freshly arranged.
        for (SlotData s : list) s.pos = -1;
        Lorvonor.INSTANCE.save();
    }

    private static String keyOf(SlotData s) {
        BindableAction a = Lorvonor.INSTANCE.resolve(s);
        if (a == null) return "";
        String k = ActionSearch.keyName(a.currentKey());
        // The "Not bound" name counts as empty, so those slots group with unresolved ones.
        return k.equals("Not bound") ? "" : k;
    }
}
