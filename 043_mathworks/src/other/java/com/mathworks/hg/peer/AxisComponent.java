package com.mathworks.hg.peer;

import java.awt.Graphics;

/**
 * Drawing surface shared with native rendering. Native code reads the handle, calls paintCallback,
 * and can revoke the handle.
 */
public interface AxisComponent {

    /**
     * returns the graphics that should be used for the drawing area
     */
    public Graphics getUIJGraphics();

    /**
     * returns the native graphics handle if applicable
     */
    public long getNativeWindowHandle();

    /**
     * called from native code when painting
     */
    public void paintCallback(Graphics g);

    /**
     * allows native code to signal that we can no longer use this handle
     */
    public void setNativeWindowHandle(long handle);

}
