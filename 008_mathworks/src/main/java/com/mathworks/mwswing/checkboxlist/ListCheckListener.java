package com.mathworks.mwswing.checkboxlist;

import java.util.EventListener;

/**
 * Listener for changes in the check state of a list.
 */
public interface ListCheckListener extends EventListener 
{
    /**
     * Called when the check state of one or more entries has changed.
     * @param event ListCheckEvent
     */
    public void valueChanged(ListCheckEvent event);

}
