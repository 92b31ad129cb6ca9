/*
 * Palette page with a 2-D and a 3-D axes item, each shown as the main button plus an arrow button
 * that pops up a dimension picker. Clicking the main button asks MATLAB's addsubplot to add one
 * axes at the bottom of the figure, passing the item's arguments. Picking a grid in the picker
 * calls plottoolfunc with "makeSubplotGrid", the figure, the grid width and height, and the item's
 * property/value pairs. fNumSubplots counts axes added through this page and seeds the picker's
 * occupancy each time it opens.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.FigurePalette;

import java.awt.BorderLayout;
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

public class AxesPalettePage extends AbstractPalettePage
{
    /**
     * Incremented by each main-button press and replaced by width times height when a grid is
     * chosen.
     */
    private int fNumSubplots = 0;
    protected String fPlotLoc;

    public AxesPalettePage()
    {
        // Each array starts with "axes" followed by property/value pairs; the dimension picker
        // strips that first element.
        addItem(
            FigurePaletteResources.getBundle().getString("axes.item.2d"),
            FigurePalette.makeImage("palette-subplot-plot.gif"),
            new Object[] { "axes", "View", new double[] { 0, 90 }, "Box", "on", "XGrid", "off", "YGrid", "off", "ZGrid", "off"});
        addItem(
            FigurePaletteResources.getBundle().getString("axes.item.3d"),
            FigurePalette.makeImage("palette-subplot-3d.gif"),
            new Object[] { "axes", "View", new double[] { -37.5, 30 }, "XGrid", "on", "YGrid", "on", "ZGrid", "on"});
    }

    /**
     * Unlike the base version, the hand cursor goes on the compound panel and the button sits in a
     * panel with its arrow.
     */
    public void addItem(String buttonName,
                          Icon buttonIcon,
                          Object[] plotArgs)
    {
        MJButton itemButton = new MJButton(buttonName, buttonIcon);
        setupItemButton(itemButton);
        itemButton.setToolTipText(FigurePaletteResources.getBundle().getString("axes.button.tooltip"));
        itemButton.addMouseListener(itemBtnLsnr);
        
        // Add original plot button arguments
        argsTable.put(itemButton, plotArgs);  // Bind args to this button
        // Must come after argsTable.put, because building the picker reads this button's arguments
        // from the table.
        JComponent compoundButton = createItemWithArrow(itemButton);
        compoundButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        fGridLayout.setRows(fGridPanel.getComponentCount() + 1);
        fGridPanel.add(compoundButton);
    }


    protected void onButtonPress()
    {
        fPlotLoc = "Bottom"; // Add to bottom of figure

        // Layout is figure, location, then the item's arguments: the 2-D item's 11 entries become
        // 13, starting {figure, "Bottom", "axes", "View", ...}.
        Object[] args = new Object[fPlotArgs.length + 2];
        args[0] = fFigure;
        args[1] = fPlotLoc;
        System.arraycopy(fPlotArgs, 0, args, 2, fPlotArgs.length);
        if (Matlab.isMatlabAvailable())
        {
            Matlab.whenMatlabIdle(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Matlab.mtFeval("addsubplot", args, 0);
                    }
                    catch (Exception e)
                    {
                        ErrorHandler.showJavaException("addsubplot", e);
                    }
                }
            });
        }
        // Counted even when MATLAB is not available and no call is made.
        fNumSubplots++;
    }

    // Creates a component that consists of the specified button plus a right arrow button.
    // The right arrow button has a dimension picker attached to it and pops it up
    // when pressed.
    protected JComponent createItemWithArrow(MJButton button)
    {
        // One picker per item, created once and reused on every arrow press.
        MJDimensionPicker picker = createDimensionPicker(button);

        final MJButton arrowBtn = new MJButton(FigurePalette.makeImage("right-arrow.gif"));
        arrowBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Component c = arrowBtn;
                Rectangle r = c.getBounds();
                // Occupancy is refreshed on each press, so the picker reflects the latest count.
                picker.setOccupancy(fNumSubplots);
                picker.show(c, r.width, r.y);
            }
        });
        arrowBtn.setToolTipText(FigurePaletteResources.getBundle().getString("axes.pullright.tooltip"));
        setupItemButton(arrowBtn);

        // Small margins keep the arrow button narrow beside the main button.
        arrowBtn.setMargin(new Insets(0, 2, 0, 5));
        arrowBtn.setName(button.getText() + "PullrightButton"); 
        
        MJPanel compoundButton = new MJPanel(new BorderLayout());
        compoundButton.add(button, BorderLayout.CENTER);
        compoundButton.add(arrowBtn, BorderLayout.EAST);
        compoundButton.setBackground(UIManager.getColor("List.background"));
        return compoundButton;
    }

    private MJDimensionPicker createDimensionPicker(MJButton btn)
    {
        // Relies on argsTable already holding this button's arguments.
        Object[] orig = (Object[])argsTable.get(btn);
        // Drops the leading "axes": for the 3-D item the 9 entries become 8 property/value
        // entries.
        final Object[] pvArgs = new Object[orig.length - 1];
        System.arraycopy(orig, 1, pvArgs, 0, orig.length - 1);
        final MJDimensionPicker picker = new MJDimensionPicker(new Dimension(4, 5));
        picker.setName(btn.getText() + "DimensionPicker");
        picker.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Dimension size = ((MJDimensionPicker)e.getSource()).getSelectedSize();
                // Choosing a 2 by 3 grid sets the count to 6, the value the picker shows next
                // time.
                fNumSubplots = size.width * size.height;  // Set # of subplots added for default
                // The first element names the plottoolfunc action; the pairs go as one nested
                // array.
                final Object[] args = new Object[] {
                    "makeSubplotGrid",
                    fFigure,
                    new Integer(size.width),
                    new Integer(size.height),
                    pvArgs
                };
                if (Matlab.isMatlabAvailable())
                {
                    Matlab.whenMatlabIdle(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                Matlab.mtFeval("plottoolfunc", args, 0);
                            }
                            catch (Exception e)
                            {
                                ErrorHandler.showJavaException("makeSubplotGrid", e);
                            }
                        }
                    });
                }
                // Like the base click handler, this gives focus back to the figure canvas after
                // the choice.
                Component c = fSelectionMgr.getFigureCanvas();
                if (c != null)
                {
                    c.requestFocusInWindow();
                }
            }
        });
        return picker;
    }

}
