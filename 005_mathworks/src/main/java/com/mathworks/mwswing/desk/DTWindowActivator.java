package com.mathworks.mwswing.desk;

/**
 * This object can be used to activate and return information about JFrames and
 * JDialogs.  It has no knowledge of a DTDesktop
 */
public interface DTWindowActivator {
    /**
     * Request focus on window it represents.
     */
    void activate();
    
    /**
     * Return the short title of the window.
     * @return the short title of the window
     */
    String getShortTitle();
    
    /**
     * Get name of group this window is associated with, this will usually be the empty string.
     * @return name of group
     */
    String getGroupName();
    
}
