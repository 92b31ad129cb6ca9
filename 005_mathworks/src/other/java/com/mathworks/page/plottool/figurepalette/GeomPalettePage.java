/*
 * Palette page with five geometry items, Fill, Patch, Sphere, Ellipsoid and Cylinder, which share
 * one icon and have empty argument arrays. Pressing any item queues doMatlabGeomObject when MATLAB
 * is available, and its run has no body. The base listener reads fSelectionMgr after each press,
 * so setFigureObjects must be called first.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.plottool.SelectionManager;

import javax.swing.ImageIcon;

public class GeomPalettePage extends AbstractPalettePage {

    public GeomPalettePage(Matlab matlab, Object figure, SelectionManager selectionMgr) {
        super();
    
        addItem("Fill",
                new ImageIcon(makeImage("palette-scribe-rectangle.gif")),
                new Object[] { });
        addItem("Patch",
                new ImageIcon(makeImage("palette-scribe-rectangle.gif")),
                new Object[] { });
        addItem("Sphere",
                new ImageIcon(makeImage("palette-scribe-rectangle.gif")),
                new Object[] { });
        addItem("Ellipsoid",
                new ImageIcon(makeImage("palette-scribe-rectangle.gif")),
                new Object[] { });
        addItem("Cylinder",
                new ImageIcon(makeImage("palette-scribe-rectangle.gif")),
                new Object[] { });
    }

    /**
     * Runnable executed by onButtonPress; it does nothing yet.
     */
    private Runnable doMatlabGeomObject = new Runnable() {
        public void run() {
        }
    };
    protected void onButtonPress() {
        if (Matlab.isMatlabAvailable())
            Matlab.whenMatlabReady (doMatlabGeomObject);
    }
}
