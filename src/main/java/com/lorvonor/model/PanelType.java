package com.lorvonor.model;

/**
 * Separate from PanelStyle. radialPanel() matches on the style, not on this type.
 */
public enum PanelType {
    /** Corresponds to a real mod (carries iconModId). */
    MOD_PANEL,
    /** Sub-page of another panel (reached via a submenu slot). */
    PAGE,
    /** The radial wheel. */
    RADIAL,
    /** User-made panel. */
    CUSTOM
}
