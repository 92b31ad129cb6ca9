package com.mathworks.toolbox.distcomp.ui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A selection object holds an object that an end user can select in some way
 * (such as with a table) and notifies its listeners when the selection changes.
 */
public class Selection<T> {
    private AtomicReference<T> fSelectedObject;
    private List<SelectionListener<T>> fSelectionListeners;
    
    public Selection(T defaultObject) {
        fSelectedObject = new AtomicReference<T>(defaultObject);
        fSelectionListeners = new ArrayList<SelectionListener<T>>();
    }

    public void addSelectionListener(SelectionListener<T> listener) {
        // Duplicates are kept, so a listener added twice is notified twice. remove drops one
        // occurrence.
        fSelectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener<T> listener) {
        fSelectionListeners.remove(listener);
    }
    
    /**
     * @return the selected object
     */
    public T getSelection() {
        return fSelectedObject.get();
    }
    
    /**
     * Updates the selection and notifies the listeners with the previous
     * and the new selection.
     * 
     * @param selection the new selection, may be null.
     */
    public void setSelection(T selection) {
        // getAndSet returns the replaced value, so the event reports exactly what was overwritten.
        // Listeners are notified even when the new selection equals the old one.
        T old = fSelectedObject.getAndSet(selection);
        
        final SelectionEvent<T> selectionChange =
                new SelectionEvent<T>(old, selection);
        
        // Listeners run on the caller's thread in the order they were added. A listener that adds
        // or removes listeners during this loop causes a ConcurrentModificationException.
        for (SelectionListener<T> listener : fSelectionListeners) {
            listener.selectionChanged(selectionChange);
        }
    }
}
