package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

/**
 * This class maintains a collection of {@link Updatable} objects, which, when {@link #update()}
 * is called, calls {@link Updatable#update()} on all contained objects.
 */
public class UpdatableGroup implements Updatable {
    
    private Collection<Updatable> fUpdatables;
    
    /**
     * Construct an {@link UpdatableGroup} which maintains a (modifiable) group of {@link Updatable}s.
     */
    public UpdatableGroup() {
        this.fUpdatables = new CopyOnWriteList<Updatable>();
    }
    /**
     * Add this {@link Updatable} to the group, so that {@link Updatable#update()} will be called for
     * it when {@link #update()} is called.
     * @param updatable the {@link Updatable} to add
     */
    public void add(final Updatable updatable) {
        fUpdatables.add(updatable);
    }


    /**
     * Members are updated one after another on the calling thread. An exception from one stops the
     * rest. An empty group does nothing.
     */
    public void update() {
        for (Updatable updatable : fUpdatables) {
            updatable.update();
        }
        
    }
}
