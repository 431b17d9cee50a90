package com.lorvonor.util;

/**
 * Lightweight substring + subsequence fuzzy match scoring. Higher score = better match.
 *
 * <p>Match rules:</p>
 * <ul>
 *   <li>Empty query matches everything with score 0</li>
 *   <li>Substring match scores 1000 - 2 * position, plus 200 when it is a prefix</li>
 *   <li>Subsequence match earns points that grow with runs of consecutive letters</li>
 *   <li>Empty text or no subsequence match returns -1</li>
 * </ul>
 */
public final class Fuzzy {
    private Fuzzy() {
    }

    public static int score(String query, String text) {
        // Checked before the text, so a null or empty query scores 0 even against empty text.
        if (query == null || query.isEmpty()) {
            return 0;
        }
        if (text == null || text.isEmpty()) {
            return -1;
        }
        String q = query.toLowerCase();
        String t = text.toLowerCase();

        int direct = t.indexOf(q);
        if (direct >= 0) {
            // Earlier hits rank higher: "ju" in "jump" gives 1000 + 200 = 1200 and "mp" gives 1000
            // - 4 = 996.
            int score = 1000 - direct * 2;
            if (direct == 0) {
                score += 200;
            }
            return score;
        }

        int qi = 0;
        int score = 0;
        int streak = 0;
        // Greedy left-to-right subsequence where each hit adds 5 + 2 * streak. For example, "jp"
        // in "jump" gives 7 + 7 = 14.
        for (int ti = 0; ti < t.length() && qi < q.length(); ti++) {
            if (t.charAt(ti) == q.charAt(qi)) {
                qi++;
                streak++;
                score += 5 + streak * 2;
            } else {
                streak = 0;
            }
        }
        if (qi < q.length()) {
            return -1;
        }
        return score;
    }

    public static boolean matches(String query, String text) {
        return score(query, text) >= 0;
    }
}
