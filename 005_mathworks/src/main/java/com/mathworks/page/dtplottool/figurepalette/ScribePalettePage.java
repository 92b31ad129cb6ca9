package com.mathworks.page.dtplottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.FigurePalette;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;

/**
 * ScribePalettePage handles button presses for the scribe objects category in the FigurePalette.
 */
public class ScribePalettePage extends AbstractPalettePage
{
  
  /**
	Create a palette page for scribe objects.
*/
  public ScribePalettePage() {
    String text = null;
    // Each item's arguments hold only the scribe object type; onButtonPress appends the figure.
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.line");
    addItem(text, FigurePalette.makeImage("palette-scribe-line.gif"),
	    new Object[]{"line"});
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.arrow");
    addItem(text, FigurePalette.makeImage("palette-scribe-arrow.gif"),
	    new Object[]{"arrow"});
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.doublearrow");
    addItem(text,
	    FigurePalette.makeImage("palette-scribe-dbl-arrow.gif"),
	    new Object[]{"doublearrow"});
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.textarrow");
    addItem(text,
	    FigurePalette.makeImage("palette-scribe-textarrow.gif"),
	    new Object[]{"textarrow"});
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.textbox");
    addItem(text,
	    FigurePalette.makeImage("palette-scribe-text.gif"),
	    new Object[]{"textbox"});
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.rectangle");
    addItem(text,
	    FigurePalette.makeImage("palette-scribe-rectangle.gif"),
	    new Object[]{"rectangle"});
    text = 
      FigurePaletteResources.getBundle().getString("annotations.item.ellipse");
    addItem(text,
	    FigurePalette.makeImage("palette-scribe-ellipse.gif"),
	    new Object[]{"ellipse"});
    
  }
  
  
  /**
	Add an item that is a checkbox rather than a push 
	button. This should be used for adding a singleton item
	that is a toggle state.
	@param label is the label or name of the item
	@param icon is an icon (may be null)
	@param itemArgs is an object array containing arguments for the
  callback
*/
  public void addSingletonItem(String label, Icon icon, Object[] itemArgs)
  {
    MJCheckBox button = new MJCheckBox(label);
    setupItemButton(button); // in AbstractPalettePage
    button.addItemListener(itemCheckLsnr);
    // Checkbox arguments go in the same table, so itemCheckLsnr can find them by source.
    argsTable.put(button, itemArgs);
    fGridLayout.setRows(fGridLayout.getRows() + 1);
    fGridPanel.add(button);
  }
  
  /**
	Add an empty label to the grid layout as a hack to enforce
	some space between each scribe item.
*/
  public void addSpace()
  {
    // An empty label takes a full grid row, giving the gap.
    fGridLayout.setRows(fGridLayout.getRows() + 1);
    fGridPanel.add(new MJLabel(""));
  }
  
  /**
	An Item listener for checkbox items.
*/
  protected ItemListener itemCheckLsnr = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      Object source = e.getSource();
      // Only records the arguments; onButtonPress is never called, so toggling sends nothing to
      // MATLAB.
      fPlotArgs = (Object[]) argsTable.get(source);
      
      if (e.getStateChange() == ItemEvent.SELECTED) {
	// do not do any callback.
      }
    }
  };
  
  protected void onButtonPress()
  {
    // Without MATLAB a press does nothing.
    if (Matlab.isMatlabAvailable()) {
      // fPlotArgs and fFigure are read at press time, so a later press or cleanup before MATLAB
      // runs this does not change what is sent.
      final Object[] finalArgs = new Object[fPlotArgs.length+1];
      System.arraycopy(fPlotArgs, 0, finalArgs, 0, fPlotArgs.length);
      // The figure goes last: {"arrow"} becomes {"arrow", figure}.
      finalArgs[fPlotArgs.length] = fFigure;
      Matlab.whenMatlabReady(new Runnable() {
	public void run() {
	  try {
	    Matlab.mtFeval("startscribeobject", finalArgs, 0);
	  } catch (Exception e) {
	    ErrorHandler.showJavaException("startscribeobject", e);
	  }
	}
      });
    }
  }
}
