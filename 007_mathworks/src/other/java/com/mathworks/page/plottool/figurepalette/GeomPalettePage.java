/*
 * Builds a palette page of five geometry items that share one rectangle icon and have empty
 * argument arrays. A click reaches onButtonPress through the inherited listener, and that queues
 * doMatlabGeomObject to run when MATLAB is idle. The figure and selection manager used by that
 * listener come from setFigureObjects, not from this constructor.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.plottool.FigurePalette;
import com.mathworks.page.plottool.SelectionManager;

public class GeomPalettePage extends AbstractPalettePage {
	public GeomPalettePage(Matlab mtlab, Object f, SelectionManager selMgr) {
		super();
        addItem("Fill", 
                FigurePalette.makeImage("palette-scribe-rectangle.gif"),
				new Object[] {});
        addItem("Patch", 
                FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
				new Object[] {});
        addItem("Sphere", 
                FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
				new Object[] {});
        addItem("Ellipsoid", 
                FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
				new Object[] {});
        addItem("Cylinder", 
                FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
				new Object[] {});
	}

	protected void onButtonPress() {
        // When MATLAB is not available, nothing is queued.
        if( Matlab.isMatlabAvailable() )
            Matlab.whenMatlabIdle(doMatlabGeomObject);
    }

    // Place-holder for the runnable that does the work of the "onButtonPress"
    // callback; it currently does nothing.
    private Runnable doMatlabGeomObject = new Runnable() {
            public void run() { 
            }
        };

}
