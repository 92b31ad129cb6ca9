package com.mathworks.toolbox.distcomp.ui.model;

/**
 * A listener to hear about model selection events.
 */
public interface SelectionListener<T> {
    /**
     * The selected object has changed. 
     * @param e the selection event.
     */
    public void selectionChanged(SelectionEvent<T>  e);
}
