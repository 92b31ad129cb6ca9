/*
 * Lays out, paints and hit-tests a FunctionBrowser. The browser treats a row lookup of -1 as a
 * miss.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

public interface FunctionBrowserPainter {

    void update(FunctionBrowser renderer);
    
    Dimension getPreferredSize(FunctionBrowser browser);

    void paint(FunctionBrowser renderer,
               Graphics2D g2d);

    int getRow(FunctionBrowser renderer,
               Point position);

    int getLabelRow(FunctionBrowser browser,
                    Point p);

    int getExpanderRow(FunctionBrowser browser,
                       Point p);
}
