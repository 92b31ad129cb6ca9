package com.mathworks.toolbox.distcomp.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Object to represent a SelectionEvent from a component such as a JTree or JList
 *
 */
public class Selection {
    private Object fSelectedObject;
    private List<SelectionListener> fSelectionListeners;
    
    /**
     * Construct a selection from a selected object
     * @param selection the object that's currently selected.
     */
    public Selection(Object selection) {
        fSelectedObject = selection;
        // Listeners are kept in the order they were added, and duplicates are allowed. A listener
        // added twice is called twice, and each remove takes out one occurrence.
        fSelectionListeners = new ArrayList<SelectionListener>();
    }
    
    /**
     * Add a selection listener to receive selection events
     * @param listener the listener to add
     */
    public void addSelectionListener(SelectionListener listener) {
        fSelectionListeners.add(listener);
    }
    
    /**
     * Remove a selection listener from recieving selection events
     * @param listener listener to remove
     */
    public void removeSelectionListener(SelectionListener listener) {
        fSelectionListeners.remove(listener);
    }
    
    /**
     * @return The selected object
     */
    public Object getSelection() {
        return fSelectedObject;
    }
    
    /**
     * Set the selection
     * @param newSelection the new selected object
     */
    public void setSelection(Object newSelection) {
        // The field is updated before listeners run, so getSelection inside a callback returns the
        // new value. An event fires even when the new selection equals the old one.
        Object oldSelection = fSelectedObject;
        fSelectedObject = newSelection;
        
        SelectionEvent e = new SelectionEvent(oldSelection, newSelection);
        // If a listener adds or removes listeners during this loop, the list's iterator can throw
        // ConcurrentModificationException.
        for (SelectionListener l : fSelectionListeners) {
            l.selectionChanged(e);
        }
    }
}
