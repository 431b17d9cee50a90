package com.lorvonor.model;

import java.util.ArrayList;
import java.util.List;

/** Top-level save data = all binding setups. */
public class RootConfig {
    public int schema = 1;
    public String activeProfile = "Default";
    /** true = dark, false = light. Default dark. */
    public boolean darkTheme = true;
    /** UI font name. */
    public String uiFont = "default";
    /** Accent color index. */
    public int accent = 0;
    public boolean tutorialDone = false;
    public List<ProfileData> profiles = new ArrayList<>();

    /** The active profile, or the first one if none matches. */
    public ProfileData active() {
        // Exact, case-sensitive name match. If names repeat, the first one wins.
        for (ProfileData p : profiles) if (p.name != null && p.name.equals(activeProfile)) return p;
        // Falls back to the first profile when no name matches. Returns null only when the list is
        // empty.
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Unlike active(), this has no fallback: null when no profile has that name.
     */
    public ProfileData profile(String name) {
        for (ProfileData p : profiles) if (p.name != null && p.name.equals(name)) return p;
        return null;
    }
}
