/*
 * Holds the set of picked items and tells item listeners when that set changes. The single-item
 * pick delegates to the bulk pick. Each change path fires at most one event, and only when the set
 * actually changed; the event carries the group itself. The set and listener list are plain
 * collections with no locking, and the class is marked for thread confinement.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

@ThreadCheck(access=ThreadConfined.class)
public class MutablePickedGroup<T> implements PickedGroup<T> {

    private final Collection<T> fPicked;
    private final Collection<ItemListener> fListeners;

    public MutablePickedGroup() {

        this.fPicked = new HashSet<T>();
        this.fListeners = new LinkedList<ItemListener>();
    }

    @Override
    public boolean pick(final T vertex, final boolean set) {

        // Read before the change so the caller gets the prior state; picking an already picked
        // vertex returns true and fires nothing.
        final boolean wasPicked = this.isPicked(vertex);

        this.pick(Collections.singleton(vertex), set);

        return wasPicked;
    }

    @Override
    public void pick(final Collection<T> vertices, final boolean set) {

        //Avoid firing a change event when new items are not being picked.
        if (set) {
            // addAll is true only if at least one element was new, so repeated picks stay silent.
            if (this.fPicked.addAll(vertices)) {
                //Fire a "selected" event
                this.fireChangeEvent(ItemEvent.SELECTED);
            }
        } else {
            // removeAll is true only if something was actually removed.
            if (this.fPicked.removeAll(vertices)) {
                //Fire a "deselected" event
                this.fireChangeEvent(ItemEvent.DESELECTED);
            }
        }
    }

    @Override
    public void setPicked(final Collection<T> vertices) {

        //Only make a change event if we are actually changing the selection
        if (!this.fPicked.containsAll(vertices) || !vertices.containsAll(this.fPicked)) {

            this.fPicked.clear();
            this.fPicked.addAll(vertices);

            // SELECTED is fired even when the new selection is smaller or empty.
            this.fireChangeEvent(ItemEvent.SELECTED);
        }
    }

    @Override
    public void clear() {

        if (!this.fPicked.isEmpty()) {

            this.fPicked.clear();

            this.fireChangeEvent(ItemEvent.DESELECTED);
        }
    }

    @Override
    public boolean isPicked(final T vertex) {

        return this.fPicked.contains(vertex);
    }

    @Override
    public Set<T> getPicked() {

        // A copy, so callers can iterate or modify it without affecting the group.
        return new HashSet<T>(this.fPicked);
    }

    @Override
    public Object[] getSelectedObjects() {

        return this.fPicked.toArray();
    }

    @Override
    public void addItemListener(final ItemListener listener) {

        this.fListeners.add(listener);
    }

    @Override
    public void removeItemListener(final ItemListener listener) {

        this.fListeners.remove(listener);
    }

    private void fireChangeEvent(final int stateChange) {

        final ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_FIRST, this, stateChange);

        for (final ItemListener listener : this.fListeners) {

            listener.itemStateChanged(event);
        }
    }
}
