/*
 * Builds a palette with a 2-D and a 3-D axes item. Each item's button adds one subplot through
 * MATLAB's addsubplot. Each item's arrow opens a 4 by 5 dimension picker that builds a subplot
 * grid through plottoolfunc makeSubplotGrid. Every item's args start with "axes", followed by
 * property/value pairs. onButtonPress puts the figure and location in front of them, while the
 * picker drops the leading "axes". fNumSubplots is raised by each press, replaced by each picker
 * selection, and shown as the picker's occupancy. Both listeners read fFigure and fSelectionMgr,
 * so setFigureObjects must be called before any item is used.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;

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
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

public class AxesPalettePage extends AbstractPalettePage {

    // Keeps track of number of current subplots.
    private int fNumSubplots = 0;
    
    /**
     * Location where a new subplot is added; always set to Bottom.
     */
    protected String fPlotLoc;

    /**
     * Constructor
     */
    public AxesPalettePage() {
        super();


    	// internationalized formatting for titles
        
        addItem(
        		FigurePaletteResources.getBundle().getString("axes.item.2d"),
                new ImageIcon(makeImage("palette-subplot-plot.gif")),
                new Object[] { 
                    "axes",
                    "View", new double[] { 0, 90 },
                    "Box", "on",
                    "XGrid", "off",
                    "YGrid", "off",
                    "ZGrid", "off" });

        addItem(
        		FigurePaletteResources.getBundle().getString("axes.item.3d"),
                new ImageIcon(makeImage("palette-subplot-3d.gif")),
                new Object[] { 
                    "axes",
                    "View", new double[] { -37.5, 30 },
                    "XGrid", "on",
                    "YGrid", "on",
                    "ZGrid", "on" });
    }

    /**
     * Overrides the base addItem to wrap each button in a compound panel with a pull-right arrow;
     * the hand cursor goes on the compound rather than on the button, and a tooltip is added.
     */
    public void addItem(String name, Icon icon, Object[] args) {
        MJButton btn = new MJButton(name, icon);
        setupItemButton(btn);
        btn.setToolTipText(FigurePaletteResources.getBundle().getString("axes.button.tooltip"));

        btn.addActionListener(itemBtnLsnr);
        // The args must be stored before createItemWithArrow runs, because createDimensionPicker
        // reads them back from argsTable by this button.
        argsTable.put(btn, args);

        JComponent item = createItemWithArrow(btn);
        item.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                
        // The grid starts with 1 row and gains one per item, so after the two items it has 3 rows;
        // with more rows than components the GridLayout still lays them out in a single column.
        fGridLayout.setRows(fGridLayout.getRows() + 1);
        fGridPanel.add(item);
    }

    /**
     * Adds a subplot with the item's arguments to the figure.
     */
    protected void onButtonPress() {
        // For now hard code location
        fPlotLoc = "Bottom";
        // Special case addsubplot so have to stick figure and location
        // on inc fPlotArgs
        final Object[] args = new Object[fPlotArgs.length+2];
        // For the 2-D item the 11 stored args become 13: figure, "Bottom", then "axes", "View",
        // {0, 90} and the rest.
        args[0] = fFigure;
        args[1] = fPlotLoc;
        System.arraycopy(fPlotArgs, 0, args, 2, fPlotArgs.length);

        if (Matlab.isMatlabAvailable()) {
            // The call is queued until MATLAB is ready; args is built beforehand, so the runnable
            // sends the figure and args of this press.
            Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        try {
                            Matlab.mtFeval("addsubplot", args, 0);
                        } catch (Exception e) {
                            ErrorHandler.showJavaException("addsubplot", e);
                        }
                    }
                }
            );
        }
        // The count feeds the occupancy shown the next time a picker opens.
        fNumSubplots++;
    }

    /**
     * Combines the item button with a pull-right arrow that opens a
     * dimension picker for a subplot grid.
     */
    protected JComponent createItemWithArrow(MJButton btn) {
        final MJDimensionPicker picker = createDimensionPicker(btn);

        MouseInputAdapter arrowMouse = new MouseInputAdapter() {
                public void mousePressed(MouseEvent evt) {
                    // The component is the arrow button, and the picker opens offset by its width,
                    // placing it at the arrow's right edge.
                    Component btn = evt.getComponent();
                    Rectangle bounds = btn.getBounds();
                    picker.setOccupancy(fNumSubplots);  
                    picker.show(btn, bounds.width, bounds.y);
                }
            };

        MJButton arrowButton = new MJButton(
                                    new ImageIcon(makeImage("right-arrow.gif")));
        arrowButton.addMouseListener(arrowMouse);
        arrowButton.setToolTipText(FigurePaletteResources.getBundle().getString("axes.pullright.tooltip"));
        setupItemButton(arrowButton);
        arrowButton.setMargin(new Insets(0, 2, 0, 5));
        arrowButton.setName(btn.getText() + "PullrightButton");

        MJPanel compound = new MJPanel(new BorderLayout());
        compound.add(btn, BorderLayout.CENTER);
        compound.add(arrowButton, BorderLayout.EAST);
        compound.setBackground(UIManager.getColor("List.background"));
        return compound;
    }

    private MJDimensionPicker createDimensionPicker(MJButton btn) {
        Object[] allArgs = (Object[])argsTable.get(btn);
        // Drops the leading "axes" so pvArgs holds only property/value pairs; the 3-D item's 9
        // entries become 8.
        final Object[] pvArgs = new Object[allArgs.length-1];
        System.arraycopy(allArgs, 1, pvArgs, 0, allArgs.length - 1);
        
        MJDimensionPicker picker = new MJDimensionPicker(
                                               new Dimension(4,5));
        picker.setName(btn.getText() + "DimensionPicker");
         picker.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Dimension dims = ((MJDimensionPicker)e.getSource()).getSelectedSize();
                    // Picking 2 wide by 3 high sets the count to 6, replacing whatever count the
                    // presses had built up.
                    fNumSubplots = dims.width*dims.height;
                    // The command name goes first, then figure, width and height, with the pairs
                    // passed as one nested array.
                    final Object[] args = new Object[] {"makeSubplotGrid",
                                                      fFigure,
                                                      new Integer(dims.width),
                                                      new Integer(dims.height),
                                                      pvArgs };
                    if (Matlab.isMatlabAvailable()) {
                        Matlab.whenMatlabReady(new Runnable() {
                                public void run() {
                                    try {
                                        Matlab.mtFeval("plottoolfunc", args, 0);
                                    } catch (Exception exception) {
                                        ErrorHandler.showJavaException("makeSubplotGrid", exception);
                                    }
                                }
                            }
                        );
                    }
                    // Like the base listener, hands focus back to the figure canvas after acting.
                    Component canvas = fSelectionMgr.getFigureCanvas();
                    if (canvas != null)
                        canvas.requestFocusInWindow();
                }
            }
        );

        return picker;
    }
}
