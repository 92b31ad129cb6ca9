/*
 * Callback that draws onto a JComponent subtype through a Graphics2D context.
 */
package com.mathworks.mwswing;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public interface Painter<T extends JComponent> {
    public void paint(T component, Graphics2D graphics, int x0, int y0, int x1, int y1);
}
