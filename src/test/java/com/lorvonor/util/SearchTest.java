/*
 * Checks Fuzzy and ActionSearch against four fixed actions from a local BindableAction record. A
 * score of -1 means no match; filter keeps matches best first, and modes narrow the list before
 * any query applies.
 */
package com.lorvonor.util;

import com.lorvonor.api.BindableAction;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The search rules under the Keybinds tab, the action picker and the symbol picker. */
class SearchTest {

    /**
     * The id is key. plus the lower-cased label and the provider is test, so MAP appears as
     * test:key.open map in the IN_PANELS set.
     */
    private record Action(String label, String category, String modId, String currentKey) implements BindableAction {
        @Override public String id() { return "key." + label.toLowerCase(); }
        @Override public String providerId() { return "test"; }
        @Override public void fire() { }
    }

    private static final Action JUMP = new Action("Jump", "Movement", null, "key.keyboard.space");
    private static final Action MAP = new Action("Open map", "Xaero", "xaero", "key.keyboard.x");
    private static final Action ZOOM = new Action("Zoom", "Camera", "zoomify", "key.keyboard.unknown");
    private static final Action ODD = new Action("Odd", "Other", null, "not.a.key");
    private static final List<BindableAction> ALL = List.of(JUMP, MAP, ZOOM, ODD);

    @Test
    void fuzzyPrefersEarlySubstringsThenRunsOfLetters() {
        assertEquals(0, Fuzzy.score("", ""));
        assertEquals(-1, Fuzzy.score("a", null));
        // A case-insensitive substring at the start scores 1200 and the same kind at index 2 only
        // 996; letters in order but apart score 14, and letters out of order score -1.
        assertEquals(1200, Fuzzy.score("JU", "jump"));
        assertEquals(996, Fuzzy.score("mp", "jump"));
        assertEquals(14, Fuzzy.score("jp", "jump"));
        assertEquals(-1, Fuzzy.score("pj", "jump"));
        assertFalse(Fuzzy.matches("x", "jump"));
    }

    @Test
    void prefixesSearchKeysModsAndUnboundActions() {
        // Query and prefix are trimmed and case-insensitive; space names JUMP's key, scoring 1000.
        assertEquals(1000, ActionSearch.score(JUMP, " KEY: space "));
        assertEquals(-1, ActionSearch.score(ODD, "key:odd"), "a key with no name");
        assertEquals(List.of(MAP), ActionSearch.filter(ALL, "mod:xae"));
        assertEquals(-1, ActionSearch.score(JUMP, "mod:"), "no mod id");
        // The word Unbound keeps only ZOOM, whose key is unknown, while Mode.UNBOUND below also
        // keeps ODD.
        assertEquals(List.of(ZOOM), ActionSearch.filter(ALL, "Unbound"));
        assertEquals(900, ActionSearch.score(MAP, "x"), "an exact key name");
    }

    @Test
    void plainQueriesDropRowsThatMatchNoFieldAndRankTheRest() {
        assertEquals(-1, ActionSearch.score(JUMP, "qqq"));
        assertEquals(List.of(), ActionSearch.filter(ALL, "qqq"));
        // MAP and ODD both start with o and keep list order; JUMP's only field with an o is its
        // category, Movement.
        assertEquals(List.of(MAP, ODD, ZOOM, JUMP), ActionSearch.filter(ALL, "o"), "best first, ties in list order");
        assertEquals(ALL, ActionSearch.filter(ALL, "  "));
    }

    @Test
    void modesFilterBeforeTheQuery() {
        assertEquals(List.of(JUMP, MAP), ActionSearch.filter(ALL, "", ActionSearch.Mode.BOUND, null));
        assertEquals(List.of(ZOOM, ODD), ActionSearch.filter(ALL, null, ActionSearch.Mode.UNBOUND, null));
        assertEquals(List.of(MAP), ActionSearch.filter(ALL, "", ActionSearch.Mode.IN_PANELS, Set.of("test:key.open map")));
        assertTrue(ActionSearch.filter(ALL, "", ActionSearch.Mode.IN_PANELS, null).isEmpty());
        assertEquals("Not bound", ActionSearch.keyName("key.keyboard.unknown"));
        assertEquals("", ActionSearch.keyName("not.a.key"));
    }
}
