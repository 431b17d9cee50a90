package com.lorvonor.api;

/**
 * UNKNOWN means the provider cannot tell, and Lorvonor then falls back to its own stored toggle
 * flag.
 */
public enum ActionState {

    ON,

    OFF,

    UNKNOWN;
}
