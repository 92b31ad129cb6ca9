/*
 * Stores one value per element in a concurrent map and answers lookups for unset elements with a
 * default. It notifies listeners after each write or removal. Writes fire SELECTED, while removals
 * and clear fire DESELECTED. The event carries the group itself rather than the changed element,
 * so listeners must read back whatever they need.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MutableDataGroup<T, V> implements DataGroup<T, V> {

    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so nulls cannot be
     * stored or looked up.
     */
    private final Map<T, V> fState;
    private final Collection<ItemListener> fListeners;

    private final V fDefaultValue;

    public MutableDataGroup(final V defaultValue) {

        this.fState = new ConcurrentHashMap<T, V>();
        // A copy-on-write list lets listeners be added or removed while an event is being
        // delivered; the firing loop walks a snapshot.
        this.fListeners = new CopyOnWriteArrayList<ItemListener>();

        this.fDefaultValue = defaultValue;
    }

    @Override
    public V getValue(final T element) {

        final V value = this.fState.get(element);

        // Because null is never stored, a null from get means the element is unset.
        return value == null ? this.fDefaultValue : value;
    }

    @Override
    public Map<T, V> getValues(final Collection<T> elements) {

        // A fresh map the caller may change; every requested element gets an entry, including
        // those that only have the default.
        final Map<T, V> values = new HashMap<T, V>();

        for (final T element : elements) {

            values.put(element, this.getValue(element));
        }

        return values;
    }

    @Override
    public void setValue(final T element, final V value) {

        this.fState.put(element, value);

        // Fires even when the stored value is unchanged.
        this.fireChangeEvent(ItemEvent.SELECTED);
    }

    @Override
    public void setValues(final Map<T, V> values) {

        this.fState.putAll(values);

        this.fireChangeEvent(ItemEvent.SELECTED);
    }

    @Override
    public void removeItem(final T element) {

        this.fState.remove(element);

        this.fireChangeEvent(ItemEvent.DESELECTED);
    }

    @Override
    public void clear() {

        this.fState.clear();

        this.fireChangeEvent(ItemEvent.DESELECTED);
    }

    @Override
    public Object[] getSelectedObjects() {

        // Lists only elements with an explicit value, not those falling back to the default.
        return this.fState.keySet().toArray();
    }

    @Override
    public void addItemListener(final ItemListener l) {

        this.fListeners.add(l);
    }

    @Override
    public void removeItemListener(final ItemListener l) {

        this.fListeners.remove(l);
    }

    private void fireChangeEvent(final int stateChange) {

        final ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_FIRST, this, stateChange);

        for (final ItemListener listener : this.fListeners) {

            listener.itemStateChanged(event);
        }
    }
}
