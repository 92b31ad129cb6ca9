package com.mathworks.page.plottool.figurepalette;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.ErrorHandler;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Palette page whose items start interactive creation of an annotation in the figure.
 */
public class ScribePalettePage extends AbstractPalettePage {

    /**
     * Constructor - Stage/format items specific to this palette page.
     */
    public ScribePalettePage() {
        super();

    	// internationalized formatting for titles
        
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.line"),
                new ImageIcon(makeImage("palette-scribe-line.gif")),
                new Object[] { "line" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.arrow"),
                new ImageIcon(makeImage("palette-scribe-arrow.gif")),
                new Object[] { "arrow" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.doublearrow"),
                new ImageIcon(makeImage("palette-scribe-dbl-arrow.gif")),
                new Object[] { "doublearrow" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.textarrow"),
                new ImageIcon(makeImage("palette-scribe-textarrow.gif") ),
                new Object[] { "textarrow" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.textbox"),
        		new ImageIcon(makeImage("palette-scribe-text.gif")),
                new Object[] { "textbox" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.rectangle"),
                new ImageIcon(makeImage("palette-scribe-rectangle.gif")),
                new Object[] { "rectangle" });
        addItem(FigurePaletteResources.getBundle().getString("annotations.item.ellipse"),
                new ImageIcon(makeImage("palette-scribe-ellipse.gif")),
                new Object[] { "ellipse" });
    }

    /**
     * addSingletonItem adds a checkbox item to the palette; the icon is
     * not used.
     */
    public void addSingletonItem(String name, Icon icon, Object[] args) {
        MJCheckBox btn = new MJCheckBox(name);
        setupItemButton(btn);
        // Checkboxes use their own item listener, so toggling one never calls onButtonPress or
        // moves focus.
        btn.addItemListener(itemCheckLsnr);
        argsTable.put(btn, args);

        /*
         * Grid layout means add only covers additional rows
         */
        fGridLayout.setRows(fGridLayout.getRows() + 1);
        fGridPanel.add(btn);
    }

    public void addSpace() {
    	fGridLayout.setRows(fGridLayout.getRows() + 1);
    	// An empty label fills one grid row as a spacer and keeps the row count in step.
    	fGridPanel.add(new MJLabel(""));
    }

    /**
     * protected itemCheckLsnr controls the responses to selection in the
     * button palettes lines are represented as checkboxes for now.
     */
    protected ItemListener itemCheckLsnr = new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
            Object obj = ie.getSource();
            // fPlotArgs is overwritten on both select and deselect.
            fPlotArgs = (Object[])argsTable.get(obj);

            boolean flag = (ie.getStateChange() == ItemEvent.SELECTED);
            if (flag) {
                // No action on selection yet
            }
        }
    };

    /**
     * Starts interactive creation of the annotation in the figure.
     */
    protected void onButtonPress() {
        if (Matlab.isMatlabAvailable()) {
            final Object[] plotArgs = fPlotArgs;
            final Object figure = fFigure;
            Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        // fPlotArgs and fFigure are taken at the press, so a later press or
                        // cleanup in between does not change what is sent.
                        Object[] args = new Object[plotArgs.length+1];
                        System.arraycopy(plotArgs, 0, args, 0, plotArgs.length);
                        args[plotArgs.length] = figure;
                        try {
                            Matlab.mtFeval("startscribeobject", args, 0);
                        } catch (Exception e) {
                            ErrorHandler.showJavaException("startscribeobject", e);
                        }
                    }
                }
            );
        }
    }
}
