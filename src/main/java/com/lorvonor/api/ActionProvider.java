/*
 * Contract for one source of bindable actions: it gives its id, name, availability and action
 * list. findById scans enumerate() linearly and returns null when no id matches, and options()
 * defaults to empty.
 */
package com.lorvonor.api;

import java.util.Collections;
import java.util.List;

public interface ActionProvider {

    String id();

    String displayName();

    boolean isAvailable();

    List<BindableAction> enumerate();

    default BindableAction findById(String actionId) {
        for (BindableAction a : enumerate()) {
            if (a.id().equals(actionId)) return a;
        }
        return null;
    }

    default List<ConfigOption> options() {
        return Collections.emptyList();
    }
}
