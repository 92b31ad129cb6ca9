package com.mathworks.page.datamgr.brushing;

import com.mathworks.widgets.spreadsheet.color.ColorTableModel;

import java.awt.Color;

import javax.swing.event.ChangeListener;

/*******************************************************************************
 * Implements the table model used to define the color of the table cells
 */
public class BrushCellTableModel implements ColorTableModel{
    
    /**
     * Listener storage and firing live in the shared BrushTableModel; this class only delegates to
     * it.
     */
    private BrushTableModel fModel;
    
    public BrushCellTableModel(BrushTableModel model){
        fModel=model;
    }   
    
    /**
     * Overrides the ColorTableModel.getColorAt method.  This method is 
     * primarily called whenever a cell is unselected and must be redrawn.
     * @param row the row of the desired color
     * @param column the column of the desired color
     * @return the color to be used to paint the cell
     */
    public Color getColorAt(int row, int column){
        // A null color means the cell is not brushed; it is returned unchanged.
        Color c=fModel.getColorAt(row,column);
        if (c!=null){
            // Lightens the brush color toward white by mapping each channel from 0..255 onto
            // 239..255 with integer division. For example, red (255,0,0) becomes (255,239,239),
            // because (255+1)/16+239 is 255 and (0+1)/16+239 is 239.
            c=new Color((c.getRed()+1)/16+239,(c.getGreen()+1)/16+239,(c.getBlue()+1)/16+239);
        }
        return c;
    }
    
    /**
     * Overrides the ColorTableModel.addColorTableModelListener method.  The  
     * color change listeners are stored in the BrushTableModel object and it
     * manages firing the stateChanged method of the listener whenever the  
     * color needs to be recalculated.
     * @param listener the listener for color change events
     */
    public void addColorTableModelListener(ChangeListener listener){
        fModel.addColorTableModelListener(listener);
    }
    
    /**
     * Overrides the ColorTableModel.removeColorTableModelListener method.  The  
     * color change listeners are stored in the BrushTableModel object and it
     * manages firing the stateChanged method of the listener whenever the  
     * color needs to be recalculated.
     * @param listener the listener to be removed from the list of color 
     * change listeners.
     */
    public void removeColorTableModelListener(ChangeListener listener){
        fModel.removeColorTableModelListener(listener);
    } 
}
