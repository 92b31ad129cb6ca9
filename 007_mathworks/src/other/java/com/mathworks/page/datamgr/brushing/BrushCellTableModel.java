/*
 * Gives cells a pale tint of the brush color by wrapping a BrushTableModel, reading its color for
 * each cell and sharing its listeners.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.spreadsheet.color.ColorTableModel;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.event.ChangeListener;

public class BrushCellTableModel
    implements ColorTableModel
{
    private final BrushTableModel fModel;

    public BrushCellTableModel(BrushTableModel model)
    {
        fModel = model;
    }

    public Color getColorAt(int row, int col)
    {
        // Each channel is one sixteenth brush color and fifteen sixteenths the system control
        // color, using integer division. For example, brush red 255 on control red 240 gives
        // (255+1+3600)/16 = 241. High contrast mode keeps the full color, and uncolored cells stay
        // null.
        Color rgb = fModel.getColorAt(row, col);

        if (rgb != null && !MJUtilities.isHighContrast()){
            rgb = new Color((rgb.getRed()  +1+ 15*SystemColor.control.getRed())/16,
                            (rgb.getGreen()+1+ 15*SystemColor.control.getGreen())/16,
                            (rgb.getBlue() +1+ 15*SystemColor.control.getBlue())/16 );
        }

        return rgb;

    }

    public void addColorTableModelListener(ChangeListener listener)
    {
        // Listeners are registered on the wrapped model, so its change events also refresh the
        // cell colors.
        fModel.addColorTableModelListener(listener);
    }

    public void removeColorTableModelListener(ChangeListener listener)
    {
        fModel.removeColorTableModelListener(listener);
    }
}
