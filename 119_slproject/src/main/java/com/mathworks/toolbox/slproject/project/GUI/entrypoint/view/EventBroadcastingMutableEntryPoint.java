/*
 * Wraps a mutable entry point and tells registered listeners after each change made through it.
 * Each overridden setter, and substitute, first delegates to the decorator base and then calls
 * every listener's changed method synchronously on the calling thread. setIsVisible and the
 * extension-data methods are not overridden here, so changes through them reach the wrapped entry
 * point without any notification.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class EventBroadcastingMutableEntryPoint extends MutableEntryPointDecorator {

    public static interface Listener {
        public void changed();
    }

    /**
     * The copy-on-write list lets a listener add or remove itself inside changed, for example a
     * widget disposing, while dispatch is iterating; each loop walks a snapshot. Adding the same
     * listener twice makes it fire twice, and remove takes out one copy.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public EventBroadcastingMutableEntryPoint(MutableEntryPoint entryPointDefinition) {
        super(entryPointDefinition);
    }

    public void add(Listener listener) {
        fListeners.add(listener);
    }

    public void remove(Listener listener) {
        fListeners.remove(listener);
    }

    private void dispatchUpdateEvent() {
        for(Listener listener : fListeners) {
            listener.changed();
        }
    }

    @Override
    public void substitute(MutableEntryPoint updatedEntryPoint) {
        super.substitute(updatedEntryPoint);
        dispatchUpdateEvent();
    }

    @Override
    public MutableEntryPoint setType(EntryPointType type) {
        super.setType(type);
        dispatchUpdateEvent();
        return this;
    }

    @Override
    public MutableEntryPoint setGroup(EntryPointGroup group) {
        super.setGroup(group);
        dispatchUpdateEvent();
        return this;
    }

    @Override
    public MutableEntryPoint setName(String shortTitle) {
        super.setName(shortTitle);
        dispatchUpdateEvent();
        return this;
    }

    @Override
    public MutableEntryPoint setIcon(Icon icon) {
        super.setIcon(icon);
        dispatchUpdateEvent();
        return this;
    }

    @Override
    public MutableEntryPoint setFile(File file) {
        super.setFile(file);
        dispatchUpdateEvent();
        return this;
    }
}
