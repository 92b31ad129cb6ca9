/*
 * Builds the annotations palette page with seven items, each with a one-element argument array
 * naming the annotation type. A click reaches onButtonPress through the inherited listener, and it
 * queues startscribeobject for when MATLAB is idle, with the type name followed by the figure.
 * Checkbox items and blank spacer rows can also be added; a checkbox change records that item's
 * arguments.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.FigurePalette;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;

public class ScribePalettePage extends AbstractPalettePage {

	public ScribePalettePage() {
		super();
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.line"), 
                FigurePalette.makeImage("palette-scribe-line.gif"), new Object[] {"line"});
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.arrow"), 
                FigurePalette.makeImage("palette-scribe-arrow.gif"), new Object[] {"arrow"});
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.doublearrow"), 
                FigurePalette.makeImage("palette-scribe-dbl-arrow.gif"), new Object[] {"doublearrow"});
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.textarrow"), 
                FigurePalette.makeImage("palette-scribe-textarrow.gif"), new Object[] {"textarrow"});
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.textbox"), 
                FigurePalette.makeImage("palette-scribe-text.gif"), new Object[] {"textbox"});
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.rectangle"), 
                FigurePalette.makeImage("palette-scribe-rectangle.gif"), new Object[] {"rectangle"});
		addItem(FigurePaletteResources.getBundle().getString("annotations.item.ellipse"), 
                FigurePalette.makeImage("palette-scribe-ellipse.gif"), new Object[] {"ellipse"});
	}


    public void addSingletonItem(String label, Icon icon, Object[] args) {
        MJCheckBox cbx = new MJCheckBox(label);
		setupItemButton(cbx);
		// Checkboxes get the item listener instead of the inherited mouse listener, so a toggle
		// does not call onButtonPress.
		cbx.addItemListener(itemCheckLsnr);
        argsTable.put(cbx, args);

		// Add the button to the grid
		fGridLayout.setRows(fGridLayout.getRows() + 1);
		fGridPanel.add(cbx);
	}

	public void addSpace() {
        // Add space with a label with no text in it:
		fGridLayout.setRows(fGridLayout.getRows() + 1);
		fGridPanel.add(new MJLabel(""));
	}

	protected ItemListener itemCheckLsnr = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
            Object obj = e.getSource();
			// The arguments are recorded on both select and deselect.
			fPlotArgs = (Object[]) argsTable.get(obj);
			if (e.getStateChange() == ItemEvent.SELECTED) {
			}
        }
	};


	protected void onButtonPress() {
        if( Matlab.isMatlabAvailable() ) {
            Matlab.whenMatlabIdle(
                new Runnable() {
                    public void run() {
                        // copy of fPlotArgs so it can be accessed by runnable that
                        // is calling startscribeobject
                        Object[] args = new Object[fPlotArgs.length+1];
                        System.arraycopy(fPlotArgs,0,args,0,fPlotArgs.length);
                        args[fPlotArgs.length] = fFigure;
                        try {
                            Matlab.mtFeval("startscribeobject", args, 0);
                        } catch (Exception ex) {
                            // Failures are reported under the function name rather than thrown
                            // back into the MATLAB idle callback.
                            ErrorHandler.showJavaException("startscribeobject", ex);
                        }
                    }
                }
            );
        }
    }
    
}
