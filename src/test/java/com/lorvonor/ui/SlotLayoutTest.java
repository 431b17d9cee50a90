/*
 * Checks SlotLayout on plain slots: arrange builds a fixed-size grid from pins plus flow, place
 * moves a slot and rewrites pins, and sort reorders a panel's slots and clears all pins.
 */
package com.lorvonor.ui;

import com.lorvonor.Game;
import com.lorvonor.model.PanelData;
import com.lorvonor.model.SlotData;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The layout rules under the panel, the editor and the radial editor. */
class SlotLayoutTest {

    private static SlotData slot(String id, int pos) {
        SlotData s = SlotData.action("vanilla", id, null);
        s.pos = pos;
        return s;
    }

    /**
     * Shows a grid as action ids with - for an empty cell, so a whole layout compares as one list.
     */
    private static List<String> ids(SlotData[] grid) {
        return Arrays.stream(grid).map(s -> s == null ? "-" : s.actionId).toList();
    }

    @Test
    void pinsTakeTheirCellsAndTheRestFlowIntoTheGaps() {
        // a claims cell 2 first, so b's equal pin loses, and c's pin 9 lies outside four cells; b,
        // c and d then flow in list order into cells 0, 1 and 3.
        SlotData a = slot("a", 2), b = slot("b", 2), c = slot("c", 9), d = slot("d", -1);
        assertEquals(List.of("b", "c", "a", "d"), ids(SlotLayout.arrange(List.of(a, b, c, d), 4)));
        assertEquals(List.of("b", "c", "a"), ids(SlotLayout.arrange(List.of(a, b, c, d), 3)), "surplus left out");
        assertEquals(List.of("b", "c", "a", "d", "-"), ids(SlotLayout.arrange(List.of(a, b, c, d), 5)));
        assertEquals(0, SlotLayout.arrange(List.of(a), -1).length);
    }

    @Test
    void placeSwapsPinsAndSortReordersAndUnpins() {
        Game.start().play();
        SlotData a = slot("key.jump", -1), b = slot("key.sneak", -1);
        SlotData[] grid = SlotLayout.arrange(List.of(a, b), 4);
        // Moving a from cell 0 onto b's cell 1 swaps them and pins both: a to 1, b to 0.
        SlotLayout.place(grid, a, 0, 1);
        assertEquals(List.of(1, 0), List.of(a.pos, b.pos));
        SlotLayout.place(grid, a, 1, 3);
        assertEquals(List.of(3, 0), List.of(a.pos, b.pos), "an empty target");

        SlotData none = slot("key.smoothCamera", 5), drop = slot("key.drop", 2);
        b.hidden = true;
        PanelData p = new PanelData("p", "P", null, null);
        p.slots.addAll(List.of(b, a, none, drop));
        // The hidden sneak slot goes last while the others keep their list order, and the pins 5
        // and 2 are cleared too.
        SlotLayout.sort(p, SlotLayout.Sort.USED_FIRST);
        assertEquals(List.of("key.jump", "key.smoothCamera", "key.drop", "key.sneak"), ids(p.slots.toArray(new SlotData[0])));
        assertEquals(List.of(-1, -1, -1, -1), p.slots.stream().map(s -> s.pos).toList());
        SlotLayout.sort(p, SlotLayout.Sort.UNUSED_FIRST);
        assertEquals("key.sneak", p.slots.get(0).actionId);
        SlotLayout.sort(p, SlotLayout.Sort.NAME);
        assertEquals(List.of("key.drop", "key.jump", "key.smoothCamera", "key.sneak"), ids(p.slots.toArray(new SlotData[0])));
        SlotLayout.sort(p, SlotLayout.Sort.KEY);
        assertEquals(List.of("key.sneak", "key.drop", "key.jump", "key.smoothCamera"), ids(p.slots.toArray(new SlotData[0])),
                "Left Shift, Q, Space, then no key");
    }
}
