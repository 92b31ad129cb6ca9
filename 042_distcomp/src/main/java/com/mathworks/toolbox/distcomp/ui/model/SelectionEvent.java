package com.mathworks.toolbox.distcomp.ui.model;

/**
 * 
 * object to represent a change in selection made to a component such as a JList or JTree 
 *
 */
public class SelectionEvent<T> {

    private final T fOldSelection;
    private final T fNewSelection;
    
    /**
     * construct the selection event
     * @param oldSelection the previous selected object.
     * @param newSelection the newly selected object.
     */
    public SelectionEvent(T oldSelection, T newSelection) {
        // Both values are held exactly as passed, and either may be null, such as the old value on
        // a first selection.
        fOldSelection = oldSelection;
        fNewSelection = newSelection;
    }
    
    /**
     * @return the old selected object.
     */
    public T getOldSelection() {
        return fOldSelection;
    }
    
    /**
     * the the newly selected object.
     * @return the new selected object.
     */
    public T getNewSelection() {
        return fNewSelection;
    }
}
