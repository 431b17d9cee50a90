/*
 * Lists the layouts a panel can render in; new PanelData objects start as GRID.
 */
package com.lorvonor.model;

public enum PanelStyle {
    GRID,
    LIST,
    /**
     * ProfileData.radialPanel returns the first panel in a profile that has this style.
     */
    RADIAL
}
