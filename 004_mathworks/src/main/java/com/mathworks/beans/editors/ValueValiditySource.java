package com.mathworks.beans.editors;

/**
 * <p>Defines a source of ValueValidityEvents.
 * 
 * isValueValid is true if the value of the source is legal, false otherwise. 
 * addValueValidityListener adds vl as a listener to this source's events.
 * removeValueValidityListener removes vl as a listener to this source's events. 
 * 
 */
public interface ValueValiditySource {

    /**
     * @return True if the value of the source is legal, false otherwise.
     */
    public boolean isValueValid();

    /**
     * Adds vl as a listener to this source's events. You need this since
     * sometimes you may want to react to illegal values. For example, if the
     * default edit button is enabled or disabled based on validity.
     * 
     * @param vl
     */
    public void addValueValidityListener(ValueValidityListener vl);

    /**
     * Removes vl as a listener to this source's events.
     * 
     * @param vl
     */
    public void removeValueValidityListener(ValueValidityListener vl);
    
}
// end interface ValueValiditySource
