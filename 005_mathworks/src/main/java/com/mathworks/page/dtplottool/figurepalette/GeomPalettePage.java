/*
 * Builds a palette page of five geometric-object items, each with an empty argument array.
 * Pressing any item queues the single shared doMatlabGeomObject runnable for when MATLAB is ready,
 * and only if MATLAB is available.
 */
package com.mathworks.page.dtplottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.dtplottool.FigurePalette;
import com.mathworks.page.dtplottool.SelectionManager;

/**
 * GeomPalettePage handles button presses for the Geometric object category in the FigurePalette.
 */
public class GeomPalettePage extends AbstractPalettePage
{
  /**
   * The superclass constructor runs first and creates fGridLayout and fGridPanel, which addItem
   * needs in order to grow the grid one row per item.
   */
  public GeomPalettePage(Matlab matlab,
			 Object container,
			 SelectionManager selectionMgr)
  {
    addItem("Fill",
	    FigurePalette.makeImage("palette-scribe-rectangle.gif"),
	    new Object[]{});
    addItem("Patch",
	    FigurePalette.makeImage("palette-scribe-rectangle.gif"),
	    new Object[]{});
    addItem("Sphere",
	    FigurePalette.makeImage("palette-scribe-rectangle.gif"),
	    new Object[]{});
    addItem("Ellipsoid",
	    FigurePalette.makeImage("palette-scribe-rectangle.gif"),
	    new Object[]{});
    addItem("Cylinder",
	    FigurePalette.makeImage("palette-scribe-rectangle.gif"),
	    new Object[]{});
  }
  
  protected void onButtonPress()
  {
    // fPlotArgs is not read here, so every item queues the same runnable.
    if (Matlab.isMatlabAvailable())
      Matlab.whenMatlabReady(doMatlabGeomObject);
  }
  
  private Runnable doMatlabGeomObject = new Runnable() {
    public void run() {
      
    }
  };
}
