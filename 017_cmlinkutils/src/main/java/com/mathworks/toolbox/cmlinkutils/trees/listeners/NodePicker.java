package com.mathworks.toolbox.cmlinkutils.trees.listeners;

import com.mathworks.toolbox.shared.computils.util.Unique;

public interface NodePicker<T> {

    /**
     *
     * Adds the object to the picker.
     *
     */
    public void select(Unique object);

    /**
     *
     * Remove an object from the picker.
     *
     */
    public void unselect(Unique object);

    public Class<T> getSupportedType();

    /**
     * Called once per selection event, after every node has been offered.
     */
    public void finished();

}
