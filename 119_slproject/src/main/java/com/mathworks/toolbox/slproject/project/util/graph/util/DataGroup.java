/*
 * Contract for a per-element value store that also reports its changes as item events through
 * ItemSelectable listeners.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import java.awt.ItemSelectable;
import java.util.Collection;
import java.util.Map;

public interface DataGroup<T, V> extends ItemSelectable {

    public V getValue(T element);

    public Map<T, V> getValues(Collection<T> elements);

    public void setValue(T element, V value);

    public void setValues(Map<T, V> values);

    public void removeItem(T element);

    public void clear();
}
