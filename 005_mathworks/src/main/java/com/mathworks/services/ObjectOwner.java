package com.mathworks.services;

/**
 * The owner of objects registered in an {@link ObjectRegistry}: a browser or tool asks it to add,
 * remove, move, copy, paste, refresh or select its objects, and is told when one of them changed.
 */
public interface ObjectOwner
{
    void add(Object[] children, Object parent, int index);

    void remove(Object[] children);

    void move(Object[] children, Object parent, int index);

    void copy(Object[] children);

    void paste(Object parent, int index);

    void contentChanged(Object object);

    void refresh(Object[] children);

    void setSelected(Object[] children, boolean selected, boolean notify);

    void setSelected(Object[] children, boolean selected);
}
