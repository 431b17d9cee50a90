package com.lorvonor.model;

/**
 * How a slot renders. SlotData starts every slot as TEXT.
 */
public enum ButtonStyle {
    TEXT,      // label only
    ICON,      // icon only
    ICON_TEXT  // icon + label
}
