package com.lorvonor.util;

import com.lorvonor.api.BindableAction;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Scores a {@link BindableAction} against a free-form query and filters action lists.
 *
 * <p>Plain queries take the best fuzzy score over the label, then half the category and
 * mod id scores, then a third of the id and key name scores; an exact key-name hit scores
 * 900. Returns -1 when the query matches no field.</p>
 *
 * <p>Prefixed queries: {@code key:<token>} scores the row by key name
 * (e.g. {@code key:b}, {@code key:Mouse 4}), {@code mod:<modid>} scores by mod id or
 * category, and the bare token {@code unbound} surfaces every action with no key.
 * Prefixes are case-insensitive and the value is trimmed before matching.</p>
 */
public final class ActionSearch {
    private ActionSearch() {
    }

    /** Render a key translation key as a readable name. Empty when there is no input or it cannot be resolved. */
    public static String keyName(String translation) {
        if (translation == null || translation.isEmpty()) {
            return "";
        }
        try {
            InputConstants.Key k = InputConstants.getKey(translation);
            // UNKNOWN becomes the literal "Not bound"; hasKey and the unbound query compare
            // against this exact text.
            if (k.equals(InputConstants.UNKNOWN)) {
                return "Not bound";
            }
            return k.getDisplayName().getString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * A blank query scores 0 so every row is kept; filter drops rows that score below 0.
     */
    public static int score(BindableAction a, String q) {
        if (q == null || q.isBlank()) {
            return 0;
        }
        String query = q.trim();

        if (query.regionMatches(true, 0, "key:", 0, 4)) {
            String want = query.substring(4).trim();
            String kn = keyName(a.currentKey());
            // Rows whose key name cannot be resolved never match a key: query.
            if (kn.isEmpty()) return -1;
            return kn.equalsIgnoreCase(want) ? 1000 : Fuzzy.score(want, kn);
        }
        if (query.regionMatches(true, 0, "mod:", 0, 4)) {
            String want = query.substring(4).trim();
            // A null mod id drops the row even if the category would match; an empty value after
            // "mod:" scores 0 and keeps every row with a mod id.
            if (a.modId() == null) return -1;
            return Math.max(Fuzzy.score(want, a.modId()), Fuzzy.score(want, a.category()));
        }
        if (query.equalsIgnoreCase("unbound")) {
            String kn = keyName(a.currentKey());
            // Only keys that resolve to UNKNOWN match here; a key whose name is empty does not,
            // although hasKey also counts it as unbound.
            return kn.equals("Not bound") ? 800 : -1;
        }

        int best = -1;
        best = Math.max(best, Fuzzy.score(query, a.label()));
        best = Math.max(best, Math.floorDiv(Fuzzy.score(query, a.category()), 2));
        if (a.modId() != null) {
            best = Math.max(best, Math.floorDiv(Fuzzy.score(query, a.modId()), 2));
        }
        best = Math.max(best, Math.floorDiv(Fuzzy.score(query, a.id()), 3));
        String kn = keyName(a.currentKey());
        if (!kn.isEmpty()) {
            // An exact key-name hit (e.g. "b") gets a fixed high score.
            if (kn.equalsIgnoreCase(query)) {
                best = Math.max(best, 900);
            } else {
                best = Math.max(best, Math.floorDiv(Fuzzy.score(query, kn), 3));
            }
        }
        return best;
    }

    /** Which actions a filter keeps before the query is applied. */
    public enum Mode {
        ALL("All"),
        BOUND("Has a key"),
        UNBOUND("No key"),
        IN_PANELS("In my panels");

        public final String label;

        Mode(String label) {
            this.label = label;
        }
    }

    /** Whether an action has a real key bound (not blank or "Not bound"). */
    public static boolean hasKey(BindableAction a) {
        String kn = keyName(a.currentKey());
        return !kn.isEmpty() && !kn.equals("Not bound");
    }

    public static List<BindableAction> filter(List<BindableAction> all, String q, Mode mode, Set<String> inPanels) {
        List<BindableAction> pool = new ArrayList<>();
        for (BindableAction a : all) {
            // A null mode keeps everything, as ALL does.
            switch (mode == null ? Mode.ALL : mode) {
                case BOUND -> { if (hasKey(a)) pool.add(a); }
                case UNBOUND -> { if (!hasKey(a)) pool.add(a); }
                case IN_PANELS -> {
                    // Panel membership is keyed as providerId:id; a null set keeps nothing.
                    if (inPanels != null && inPanels.contains(a.providerId() + ":" + a.id())) pool.add(a);
                }
                default -> pool.add(a);
            }
        }
        // With no query the pool is returned in input order, unscored.
        if (q == null || q.isBlank()) {
            return pool;
        }
        List<int[]> scored = new ArrayList<>();
        for (int i = 0; i < pool.size(); i++) {
            int s = score(pool.get(i), q);
            if (s >= 0) {
                // Keep the pool index so the sorted scores map back to their actions.
                scored.add(new int[]{s, i});
            }
        }
        // Highest score first; List.sort is stable, so equal scores keep pool order.
        scored.sort(Comparator.comparingInt((int[] x) -> -x[0]));
        List<BindableAction> out = new ArrayList<>();
        for (int[] s : scored) {
            out.add(pool.get(s[1]));
        }
        return out;
    }

    public static List<BindableAction> filter(List<BindableAction> all, String q) {
        return filter(all, q, Mode.ALL, null);
    }
}
