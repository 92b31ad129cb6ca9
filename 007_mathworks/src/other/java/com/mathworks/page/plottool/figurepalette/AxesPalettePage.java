/*
 * Builds the axes palette page with a 2-D and a 3-D item; each item is a link-style button with an
 * arrow button beside it that pops up a dimension picker. Clicking the main button goes through
 * the inherited mouse listener to onButtonPress, which queues an addsubplot call for when MATLAB
 * is idle. Picking a size in the picker queues plottoolfunc's makeSubplotGrid with the chosen
 * width, height and the item's property-value pairs. Both paths read fFigure and fSelectionMgr, so
 * setFigureObjects must run before either is used.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.FigurePalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class AxesPalettePage extends AbstractPalettePage {
	/**
	 * Running subplot count shared by both paths: onButtonPress adds one per click, a grid pick
	 * overwrites it with width times height, and the arrow button passes it to the picker as
	 * occupancy.
	 */
	private int    fNumSubplots = 0;
    protected String fPlotLoc;

    //-----------------------------------------------------
    public AxesPalettePage() {
        super();
        addItem(FigurePaletteResources.getBundle().getString("axes.item.2d"), 
                FigurePalette.makeImage("palette-subplot-plot.gif"),
				new Object[] {"axes", "View", new double[]{0.,90.},
                                          "Box", "on",
										  "XGrid", "off", "YGrid", "off", "ZGrid", "off"});
        addItem(FigurePaletteResources.getBundle().getString("axes.item.3d"), 
                FigurePalette.makeImage("palette-subplot-3d.gif"),
				new Object[] {"axes", "View", new double[]{-37.5,30.}, 
                                          "XGrid", "on", "YGrid", "on", "ZGrid", "on"});
    }

    // Pull right items require a subclassing of AbstractPalettePage util addItem
    // to include the creation of an item button with a dimension picker popup
    public void addItem(String label, Icon icon, Object[] args) {
        MJButton btn = new MJButton(label, icon);
        setupItemButton(btn);
        btn.setToolTipText(FigurePaletteResources.getBundle().getString("axes.button.tooltip")); 
        btn.addMouseListener(itemBtnLsnr);
        // The args must be in argsTable before createItemWithArrow runs, because
        // createDimensionPicker reads them back with argsTable.get(btn); in the other order it
        // would get null and fail at items.length.
        argsTable.put(btn, args);
        JComponent itemPanel = createItemWithArrow(btn);
        // The hand cursor goes on the whole item panel, so it covers both the main button and the
        // arrow.
        itemPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// Add the button to the grid
        fGridLayout.setRows(fGridLayout.getRows() + 1);
		fGridPanel.add(itemPanel);
    }
    
    //-----------------------------------------------------
    protected void onButtonPress() {
        fPlotLoc = "Bottom";
        // Make a copy of fPlotArgs so it can be accessed by runnable that
        // is calling addsubplot.  The plot arguments start at the third
        // parameter of the feval below:
        // newargs{1} = figure
        // newargs{2} = 'Location'
        final Object[] args = new Object[fPlotArgs.length+2];
        args[0] = fFigure;
        args[1] = fPlotLoc;
        System.arraycopy(fPlotArgs,0,args,2,fPlotArgs.length);

        if( Matlab.isMatlabAvailable() ) {
            Matlab.whenMatlabIdle (
                new Runnable() {
                    public void run() {
                        try {
                            Matlab.mtFeval("addsubplot", args, 0);
                        } catch (Exception ex) {
                            ErrorHandler.showJavaException("addsubplot", ex);
                        }
                    }
                }
            );
        }
		// The count goes up at click time, before addsubplot has run, and it also goes up when
		// MATLAB is not available.
		fNumSubplots++;
	}
    
    //-----------------------------------------------------
    protected JComponent createItemWithArrow(MJButton btn) {
        final MJDimensionPicker dimPick = createDimensionPicker(btn);

        final MJButton arrowBtn = new MJButton(FigurePalette.makeImage("right-arrow.gif"));
        arrowBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Adjust the dimension picker so the proper cell picks up focus
                    final Component comp = arrowBtn;
                    Rectangle r = comp.getBounds();
                    // The occupancy is set each time the picker opens, so it picks up the count as
                    // changed by clicks and by earlier grid picks.
                    dimPick.setOccupancy(fNumSubplots);
                    // Offset to bring menu up beside the button
                    dimPick.show(comp,r.width,r.y);
                }});

		arrowBtn.setToolTipText(FigurePaletteResources.getBundle().getString("axes.pullright.tooltip"));
        setupItemButton(arrowBtn);
        arrowBtn.setMargin(new Insets(0,2,0,5));
        // The arrow's name is the item label plus a resource suffix, which keeps it apart from the
        // main button, whose name is the bare label.
        arrowBtn.setName( btn.getText() + FigurePaletteResources.getBundle().getString("axes.pullright.button.suffix"));

        MJPanel itemPanel = new MJPanel(new BorderLayout());
        itemPanel.add(btn, BorderLayout.CENTER);
        itemPanel.add(arrowBtn, BorderLayout.EAST);

        final Color bkgrnd = UIManager.getColor("List.background");
        itemPanel.setBackground(bkgrnd);
        return itemPanel;
    }

    //-----------------------------------------------------
    //  This panel implements all the common items for
    //    subplot insertion popup
    private MJDimensionPicker createDimensionPicker(MJButton btn) {
        Object[] items = (Object[]) argsTable.get(btn);
        final Object[] pvArgs = new Object[items.length - 1];
        // For the 2-D item, the 11 entries lose the leading "axes", which leaves the 10
        // property-value entries starting with "View".
        System.arraycopy(items, 1, pvArgs, 0, items.length-1);  // Skip the first item (the object type)

        final MJDimensionPicker dimPick = new MJDimensionPicker(new Dimension(4,5));
        dimPick.setName(btn.getText() + "DimensionPicker");
        dimPick.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Dimension dim = ((MJDimensionPicker)e.getSource()).getSelectedSize();
				// A pick 2 wide and 3 high sets the count to 6; the next arrow click then shows an
				// occupancy of 6.
				fNumSubplots = dim.width * dim.height;
                final Object[] args = new Object[] {"makeSubplotGrid", fFigure, 
                                                    dim.width, dim.height, 
                                                    pvArgs};
                if( Matlab.isMatlabAvailable() ) {
                    Matlab.whenMatlabIdle(
                        new Runnable() {
                            public void run() {
                                try {
                                    Matlab.mtFeval("plottoolfunc", args, 0);
                                } catch (Exception ex) {
                                    ErrorHandler.showJavaException("makeSubplotGrid", ex);
                                }
                            }
                        }
                    );
                }
                // Select the figure canvas in the desktop
                final Component canvas = fSelectionMgr.getFigureCanvas();
                if (canvas != null) {
                    MatlabDesktopServices.getDesktop().setClientSelected(canvas, true);
                }
			}
		});			
        return dimPick;
    }

}
