package com.mathworks.toolbox.slproject.project.GUI.util;

/**
 * This interface is useful in situations where often updates need to happen during various GUI actions, 
 * and gathering up all such updates into an update() method is more desirable than making lots of nested
 * calls.
 */
public interface Updatable {
    /**
     * Takes no arguments and returns nothing, so callers such as UpdatableGroup can trigger it
     * without knowing what it refreshes.
     */
    public void update();
}
