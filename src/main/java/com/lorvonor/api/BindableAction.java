/*
 * One action exposed by a provider, where only the identity, label, category and fire() must be
 * implemented. The defaults describe an action with no key, no toggle, no readable state (UNKNOWN)
 * and no key freeing, and modHint falls back to category().
 */
package com.lorvonor.api;

public interface BindableAction {

    String id();

    String providerId();

    String label();

    String category();

    default String modHint() {
        return category();
    }

    /** The mod this action belongs to (for icon lookup), or null when not mod-scoped. */
    default String modId() {
        return null;
    }

    default String currentKey() {
        return null;
    }

    default void bindTo(String keyTranslation) {
    }

    default boolean isToggle() {
        return false;
    }

    default boolean supportsRealState() {
        return false;
    }

    void fire();

    default ActionState readState() {
        return ActionState.UNKNOWN;
    }

    default boolean canFreeKey() {
        return false;
    }

    default boolean isKeyFree() {
        return false;
    }

    /**
     * Returns the key translation it replaced, or null; Lorvonor records a non-null result and
     * later passes it back to restoreKey.
     */
    default String freeKey() {
        return null;
    }

    default void restoreKey(String originalKeyTranslation) {
    }
}
