/*
 * Declares the frame operations a figure frame proxy exposes: location, bounds, packing, maximized
 * and showing state, and insets.
 */
package com.mathworks.hg.peer;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public interface FigureFrameProxyBase {

    public void setLocation(Point p_);
    public Point getLocation();
    public void setBounds(Rectangle rect_);
    public Rectangle getBounds();
    public void pack();
    public boolean isMaximized();
    public boolean isShowing();
    public Insets getInsets();
}
