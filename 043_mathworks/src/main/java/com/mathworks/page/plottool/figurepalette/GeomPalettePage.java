/*
 * Palette page listing five geometry items, all with the same rectangle icon and empty argument
 * arrays. Pressing any of them queues the same doMatlabGeomObject runnable for MATLAB's idle time
 * when MATLAB is available.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.plottool.FigurePalette;
import com.mathworks.page.plottool.SelectionManager;

public class GeomPalettePage extends  AbstractPalettePage
{

    public GeomPalettePage(final Matlab matlab, final Object figure, final SelectionManager selMgr)
    {
        // An empty argument array means fPlotArgs is empty after a click on any of these items.
        addItem("Fill", 
            FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
            new Object[] { });
        addItem("Patch", 
            FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
            new Object[] { });
        addItem("Sphere", 
            FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
            new Object[] { });
        addItem("Ellipsoid", 
            FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
            new Object[] { });
        addItem("Cylinder", 
            FigurePalette.makeImage("palette-scribe-rectangle.gif"), 
            new Object[] { });
   }

    protected void onButtonPress()
    {
        if (Matlab.isMatlabAvailable())
        {
            // One runnable object is shared by all five items and queued anew on every press.
            Matlab.whenMatlabIdle(doMatlabGeomObject);
        }
    }

    private Runnable doMatlabGeomObject = new Runnable()
    {
        public void run()
        {
            
        }
    };

}
