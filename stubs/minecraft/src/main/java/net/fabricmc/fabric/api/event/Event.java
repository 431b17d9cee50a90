package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Fabric API's event (Fabric API is not served here): the game calls its listeners in order. */
public final class Event<T> {

    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** The registered listeners; the game calls them, and a fresh game clears them. */
    public List<T> listeners() { return listeners; }
}
