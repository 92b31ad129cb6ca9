/*
 * Base for serializable data objects that notify registered ChangeListeners, with subclasses
 * calling fireStateChange after they change. The listener list is transient and created lazily, so
 * it starts empty after deserialization and listeners must register again.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class for mutable objects that must be {@link Serializable}.
 * Provides support for notifying {@link ChangeListener}s of state
 * changes using {@link #fireStateChange()}.
 *
 * 
 */
public class MutableDataObject implements Serializable {

    private static final long serialVersionUID = 7102224403319743874L;

    private transient ArrayList<ChangeListener> fChangeListeners;

    public MutableDataObject() {
        super();
    }

    public void addStateChangeListener(ChangeListener listener) {
        getChangeListeners().add(listener);
    }

    public void removeStateChangeListener(ChangeListener listener) {
        getChangeListeners().remove(listener);
    }

    void fireStateChange() {
        final ChangeEvent changeEvent = new ChangeEvent(this);
        // Listeners are iterated over a copy, so one that adds or removes listeners inside
        // stateChanged does not break the loop; its change applies from the next event.
        for (Iterator iter = new ArrayList<ChangeListener>(getChangeListeners()).iterator(); iter.hasNext();) {
            ChangeListener next = (ChangeListener) iter.next();
            next.stateChanged(changeEvent);
        }
    }

    private ArrayList<ChangeListener> getChangeListeners() {
        if (fChangeListeners == null) {
            fChangeListeners = new ArrayList<ChangeListener>();
        }
        return fChangeListeners;
    }

}
