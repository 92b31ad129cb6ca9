/*
 * Picked group that never holds anything. Every change is ignored, every query answers "not
 * picked" or empty, and listeners are dropped, so no event is ever fired. It can fill any place
 * that needs a PickedGroup where picking must have no effect.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class NullPickedGroup<T> implements PickedGroup<T> {

    /**
     * Shared by all instances; a zero-length array has no elements to change.
     */
    private final static Object[] EMPTY_ARRAY = new Object[0];

    @Override
    public boolean pick(final T vertex, final boolean set) {

        // False matches isPicked, since nothing was picked before.
        return false;
    }

    @Override
    public void pick(final Collection<T> vertices, final boolean set) {

        ;
    }

    @Override
    public void setPicked(final Collection<T> vertices) {

        ;
    }

    @Override
    public void clear() {

        ;
    }

    @Override
    public boolean isPicked(final T vertex) {

        return false;
    }

    @Override
    public Set<T> getPicked() {

        return Collections.emptySet();
    }

    @Override
    public Object[] getSelectedObjects() {

        return EMPTY_ARRAY;
    }

    @Override
    public void addItemListener(final ItemListener listener) {

        ;
    }

    @Override
    public void removeItemListener(final ItemListener listener) {

        ;
    }
}
