package com.mathworks.beans.editors;

/**
 * Allows you to listen and react to ValueValidityEvents. Use addValueValidityListener
 * to establish that you wish to listen to a ValueValiditySource's events.
 *
 * valueValidityChanged indicates that the validity state of a value has changed.
 */
public interface ValueValidityListener {

    /**
     * Indicates that the validity state of a value has changed.
     * @param event The event indicating state change.
     */
    public void valueValidityChanged(ValueValidityEvent event);

} // end interface ValueValidityListener
