/*
 * A synchronous fan-out: notify calls each listener on the caller's thread, in the order they were
 * added. CopyOnWriteArrayList lets a listener remove itself during notify without breaking the
 * loop; the removal takes effect from the next notify.
 */
package com.lorvezo.vpn.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a value to the listeners that screens add and remove.
 */
public class Notifier<T> {
    public interface Listener<T> {
        void onNotify(T value);
    }

    public final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public void notify(T value) {
        for (Listener<T> listener : listeners) {
            listener.onNotify(value);
        }
    }
}
