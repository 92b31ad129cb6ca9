package com.mathworks.page.dtplottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.FigurePalette;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * AxesPalettePage handles button presses for the axes category in the FigurePalette.
 */
public class AxesPalettePage extends AbstractPalettePage
{
  /**
   * Count shown as occupied in the subplot picker; each press adds one, and a picker choice
   * replaces it with width times height.
   */
  private int fNumSubplots = 0;
  protected String fPlotLoc;
  
  /**
	Create an AxesPalettePage.
*/
  public AxesPalettePage()
  {
    // first row is 2D
    addItem(FigurePaletteResources.getBundle().getString("axes.item.2d"),
	    FigurePalette.makeImage("palette-subplot-plot.gif"),
	    new Object[]{"axes", "View", new double[]{0,90}, "Box", "on", 
			   "XGrid", "off", "YGrid", "off", "ZGrid", "off"});
    
    addItem(FigurePaletteResources.getBundle().getString("axes.item.3d"),
	    FigurePalette.makeImage("palette-subplot-3d.gif"),
	    new Object[]{"axes", "View", new double[]{-37.5, 30}, 
			   "XGrid", "on", "YGrid", "on", "ZGrid", "on"});
    
  }
  
  public void addItem(String label, Icon icon, Object[] itemArgs)
  {
    MJButton button = new MJButton(label, icon);
    setupItemButton(button); // in AbstractPalettePage
    button.setToolTipText(
      FigurePaletteResources.getBundle().getString("axes.button.tooltip"));
    button.addActionListener(itemBtnLsnr);
    // Must be stored before createItemWithArrow, which reads this entry to build the picker's
    // arguments.
    argsTable.put(button, itemArgs);
    JComponent comp = createItemWithArrow(button);
    // The hand cursor goes on the wrapper, covering both the button and its arrow.
    comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    fGridLayout.setRows(fGridPanel.getComponentCount() + 1);
    fGridPanel.add(comp);
  }
  
  /**
	Handles a button press in the New Subplot palette.
	
	Automatically supplies the first two arguments, so they should <b>not</b>
	be supplied by the caller. The first should be the java figure object,
	and the second should be the location - "Bottom", in our case.
*/
  protected void onButtonPress()
  {
    // we only ever use the bottom location currently
    fPlotLoc = "Bottom";
    
    // Two leading slots for the figure and location; the 2D item's 11 arguments become 13.
    Object[] args = new Object[fPlotArgs.length + 2];
    args[0] = fFigure; // the java figure
    args[1] = fPlotLoc; // the place to add the subplot.
    
    // insert the plotting arguments of the pressed button
    System.arraycopy(fPlotArgs, 0, args, 2, fPlotArgs.length);
    
    // Without MATLAB nothing is sent, yet the subplot count below still grows.
    if (Matlab.isMatlabAvailable()) {
      
      final Object[] finalArgs = args;
      
      // The call is queued until MATLAB is ready; failures are reported through ErrorHandler
      // rather than thrown to the caller.
      Matlab.whenMatlabReady(new Runnable() {
	public void run() {
	  try {
	    Matlab.mtFeval("addsubplot", finalArgs, 0);
	  } catch (Exception e) {
	    ErrorHandler.showJavaException("addsubplot", e);
	  }
	}
      });
    }
    
    // just a way to get a "state" of the plot.
    fNumSubplots++;
  }
  
  /**
	Creates a 'NewSubplot' palette item, in which the right arrow is clickable,
	causing a grid of subplot choices to pop up.
	
	@param button is the MJButton to receive the arrow.
	@return the final component, which is a container containing the button and its arrow
*/
  protected JComponent createItemWithArrow(final MJButton button)
  {
    final MJDimensionPicker picker = createDimensionPicker(button);
    
    MouseInputAdapter arrowListener = new MouseInputAdapter() {
      public void mousePressed(MouseEvent me) {
	Component c = me.getComponent();
	Rectangle r = c.getBounds();
	// Occupancy is refreshed on every open, since presses and earlier picks change the count.
	picker.setOccupancy(fNumSubplots);
	picker.show(c, r.width, r.y);
      }
    };
    
    final MJButton button2 = new MJButton(FigurePalette.makeImage("right-arrow.gif"));
    button2.addMouseListener(arrowListener);
    button2.setToolTipText(
      FigurePaletteResources.getBundle().getString("axes.pullright.tooltip"));
    setupItemButton(button2); // in AbstractPalettePage
    button2.setMargin(new Insets(0, 2, 0, 5));
    button2.setName(button.getText() + "PullrightButton");
    
    MJPanel comp = new MJPanel(new BorderLayout());
    comp.add(button, BorderLayout.CENTER);
    comp.add(button2, BorderLayout.EAST);
    comp.setBackground(UIManager.getColor("List.background"));
    return comp;
  }
  
  /**
	Create a dimension picker.
	@param button is the push button that causes the dimension picker to pop up.
	This button is used here only to get at the PV args and make a name for the picker.
	@return a dimension picker
*/
  private MJDimensionPicker createDimensionPicker(final MJButton button)
  {
    final Object[] buttonArgs = (Object[])argsTable.get(button);
    // Drops the first entry ("axes" for both items here), keeping the property/value pairs: 11
    // arguments give 10. An empty argument array would make this length negative.
    final Object[] pvArgs = new Object[buttonArgs.length - 1];
    System.arraycopy(buttonArgs, 1, pvArgs, 0, buttonArgs.length - 1);
    
    MJDimensionPicker picker = new MJDimensionPicker(new Dimension(4, 5));
    picker.setName(button.getText() + "DimensionPicker");
    
    picker.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
	MJDimensionPicker picker = (MJDimensionPicker)ae.getSource();
	Dimension dim = picker.getSelectedSize();
	// A 2-by-3 pick sets the count to 6.
	fNumSubplots = dim.width * dim.height;
	
	// plottoolfunc receives the internal function name first, then the figure, width, height and
	// the property/value pairs.
	final Object[] finalArgs = new Object[5];
	finalArgs[0] = "makeSubplotGrid"; //internal function
	finalArgs[1] = fFigure; // the java figure
	finalArgs[2] = new Integer(dim.width);
	finalArgs[3] = new Integer(dim.height);
	finalArgs[4] = pvArgs;
	
	if (Matlab.isMatlabAvailable()) {
	  Matlab.whenMatlabReady(new Runnable() {
	    public void run() {
	      try {
		Matlab.mtFeval("plottoolfunc", finalArgs, 0);
	      } catch (Exception e) {
		ErrorHandler.showJavaException("makeSubplotGrid", e);
	      }
	    }
	  });
	}
	
	// give focus back to the figure canvas
	Component canvas = fSelectionMgr.getFigureCanvas();
	// in some cases, a canvas does not exist
	if (canvas != null) canvas.requestFocusInWindow();
      }
    });
    
    return picker;
  }
}
