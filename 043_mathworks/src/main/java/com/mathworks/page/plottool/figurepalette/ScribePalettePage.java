/*
 * Annotation palette page with seven buttons, each bound to a one-element array naming an
 * annotation type. Clicking one calls MATLAB's startscribeobject with that type and the figure
 * once MATLAB is idle. The page can also add checkbox items and blank spacer rows to the same
 * grid. The checkboxes' item listener records their bound arguments in fPlotArgs.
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

/**
 * ScribePalettePage class
 * Palette-like layout for plot palette.
 *
 */

public class ScribePalettePage extends AbstractPalettePage
{

    public ScribePalettePage()
    {
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.line"),
            FigurePalette.makeImage("palette-scribe-line.gif"),
            new Object[] { "line" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.arrow"),
            FigurePalette.makeImage("palette-scribe-arrow.gif"),
            new Object[] { "arrow" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.doublearrow"),
            FigurePalette.makeImage("palette-scribe-dbl-arrow.gif"),
            new Object[] { "doublearrow" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.textarrow"),
            FigurePalette.makeImage("palette-scribe-textarrow.gif"),
            new Object[] { "textarrow" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.textbox"),
            FigurePalette.makeImage("palette-scribe-text.gif"),
            new Object[] { "textbox" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.rectangle"),
            FigurePalette.makeImage("palette-scribe-rectangle.gif"),
            new Object[] { "rectangle" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.ellipse"),
            FigurePalette.makeImage("palette-scribe-ellipse.gif"),
            new Object[] { "ellipse" });
    }

    /**
     * The checkbox gets the shared styling but uses an item listener, not the base mouse listener,
     * so a toggle neither calls onButtonPress nor returns focus to the canvas.
     */
    public void addSingletonItem(String name,
                                    Icon icon,
                                    Object[] plotArgs)
    {
        MJCheckBox itemCheck = new MJCheckBox(name);
        setupItemButton(itemCheck);
        itemCheck.addItemListener(itemCheckLsnr);
        argsTable.put(itemCheck, plotArgs);  // Bind args to this button
        // Rows grow from the layout's current row count rather than the component count: after the
        // seven constructor items rows is 7, so a checkbox makes it 8.
        fGridLayout.setRows(fGridLayout.getRows() + 1);
        fGridPanel.add(itemCheck);
    }

    public void addSpace()
    {
        fGridLayout.setRows(fGridLayout.getRows() + 1);
        // An empty label takes up one full grid row as a visual gap.
        fGridPanel.add(new MJLabel(""));
    }

    protected ItemListener itemCheckLsnr =
        new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                Object o = ie.getSource();
                // fPlotArgs is updated on every state change, whether selected or deselected.
                fPlotArgs = (Object[])argsTable.get(o);

                if (ie.getStateChange() == ItemEvent.SELECTED)
                {
                }
            }
        };

    /**
     * args are built from fPlotArgs and fFigure as they are at click time, so a later click before
     * the Runnable runs does not change what is sent. {"arrow"} is sent as {"arrow", figure}.
     */
    protected void onButtonPress()
    {
        // Nothing is queued when MATLAB is not available.
        if (Matlab.isMatlabAvailable())
        {
            final Object[] plotArgs = fPlotArgs;
            final Object figure = fFigure;
            Matlab.whenMatlabIdle(new Runnable()
            {
                public void run()
                {
                    // The array is built when the runnable runs, from the values captured at click
                    // time.
                    final Object[] args = new Object[plotArgs.length + 1];
                    System.arraycopy(plotArgs, 0, args, 0, plotArgs.length);
                    args[plotArgs.length] = figure;
                    try
                    {
                        Matlab.mtFeval("startscribeobject", args, 0);
                    }
                    catch (Exception e)
                    {
                        // Errors from the MATLAB call are reported through ErrorHandler rather
                        // than thrown out of the idle callback.
                        ErrorHandler.showJavaException("startscribeobject", e);
                    }
                }
            });
        }
    }
}
