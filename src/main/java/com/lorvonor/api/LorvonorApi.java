/*
 * Static registry of action providers keyed by id, kept in registration order. Registering an id
 * that already exists replaces that provider but keeps its original position. Lookups and the
 * combined action list skip providers that are unavailable, and they swallow any exception a
 * provider throws.
 */
package com.lorvonor.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LorvonorApi {

    private static final Map<String, ActionProvider> PROVIDERS = new LinkedHashMap<>();

    private LorvonorApi() {
    }

    public static void registerProvider(ActionProvider provider) {
        if (provider == null) return;
        PROVIDERS.put(provider.id(), provider);
    }

    public static ActionProvider getProvider(String id) {
        return PROVIDERS.get(id);
    }

    public static List<ActionProvider> providers() {
        // Returns a copy, so callers can change the list without touching the registry.
        return new ArrayList<>(PROVIDERS.values());
    }

    public static List<BindableAction> allActions() {
        List<BindableAction> out = new ArrayList<>();
        for (ActionProvider p : PROVIDERS.values()) {
            // Unavailable providers are skipped, and a provider whose enumerate throws is dropped
            // without hiding the others' actions.
            if (!p.isAvailable()) continue;
            try {
                out.addAll(p.enumerate());
            } catch (Throwable ignored) {
            }
        }
        return out;
    }

    public static BindableAction resolve(String providerId, String actionId) {
        // Returns null for null ids, an unknown or unavailable provider, or a lookup that throws.
        if (providerId == null || actionId == null) return null;
        ActionProvider p = PROVIDERS.get(providerId);
        if (p == null || !p.isAvailable()) return null;
        try {
            return p.findById(actionId);
        } catch (Throwable t) {
            return null;
        }
    }
}
