package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWFrameProxy;

import java.awt.Rectangle;

/**
 * FOR MATLAB INTERNAL USE ONLY<br><br>
 * Represents a client's location in the MATLAB Desktop.
 */
public class DTDockPath {
    /**
     * Create a DTDockPath object from the specified pathString.
     *
     * @param pathString
     * a string representing a location (or "path") in the desktop.
     */
    public DTDockPath(String pathString) {}
    /**
     * Like the string constructor, this keeps nothing from its argument. Every getter returns a
     * fixed value: container ID 0, empty bounds at 0,0, and an empty path string.
     */
    public DTDockPath(MWFrameProxy proxy) {}
    /**
     * Get the container ID.
     * @return the container ID for this
     * location in the desktop.
     */
    public int getContainerID() { return 0; }
    /**
     * Get the frame bounds for this location in the desktop.
     * @return
     * the frame for this location in the desktop.
     */
    public Rectangle getFrameBounds() { return new Rectangle(0, 0, 0, 0); }
    /**
     * Return the string representation of the location of this object.
     * @return
     * the location of this object, expressed as a string.
     */
    public String getPathString() { return ""; }
}
