/*
 * Renders time series table cells by first asking a format-specific array renderer for the
 * component, then overriding its background and sometimes its text. Unselected cells get a plain
 * background, read-only columns after the first are shaded and labelled as events, and in a table
 * with two or more columns the first column takes the header's look. Each later background rule
 * overrides the earlier ones, so the order of the checks decides the final colour.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mlwidgets.array.ArrayCellComponentFactory;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * <P>This class implements the TableCellRenderer interface. The overidden
 * getTableCellRendererComponent() method delegates to an array cell renderer
 * and adjusts the background and text of the returned component.
 */
public class tsviewRenderer implements TableCellRenderer
{
     boolean fisPC;
     boolean fisMAC;
	 protected boolean fgrayTimeColumn = true;
     protected TableCellRenderer fInternalCellRenderer;
     
     private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
     private static final String key = "arrayEditor.";
     private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    public tsviewRenderer()
    {
    	init();
    }
    
     public tsviewRenderer(FormatIdentifier format)
    {
    	init(format);
    }
    
    private void init()
    {
    	init(FormatIdentifier.SHORT);
    } 
    
    public void init(FormatIdentifier format) 
    {
    	
    	fisPC = PlatformInfo.isWindows();
        fisMAC = PlatformInfo.isMacintosh();
         // The delegate depends on the number format; setInternalRendererInstance swaps it later
         // and leaves the platform flags unchanged.
         fInternalCellRenderer = ArrayCellComponentFactory.getRendererInstance(format);
    }
    
    public void setInternalRendererInstance(final FormatIdentifier identifier)
    {
        fInternalCellRenderer = ArrayCellComponentFactory.getRendererInstance(identifier);
    }
  
    public void cleanup()
    {
        // After cleanup the delegate is null, so init or setInternalRendererInstance must run
        // again before the next render.
        if(fInternalCellRenderer != null && fInternalCellRenderer instanceof SpreadsheetCellRenderer)
            ((SpreadsheetCellRenderer) fInternalCellRenderer).cleanup();
        fInternalCellRenderer = null;
    }
    
    @Override
    public  Component	getTableCellRendererComponent(JTable  table, 
									Object  value, 
									boolean  isSelected, 
									boolean  hasFocus, 
									int  row, 
									int  column)
    {
    	// The component is cast so that its text and background can be changed after the delegate
    	// has set them.
    	DefaultTableCellRenderer c = (DefaultTableCellRenderer) fInternalCellRenderer.getTableCellRendererComponent(table,  value,  isSelected,  hasFocus,  row,  column);
    	if(!isSelected)
        {
    		if(fisPC)
                        c.setBackground(SystemColor.text);
                else
                        c.setBackground(Color.white);
        }
        
    	// A null value here means the series has no time column yet, so the cell is left blank
    	// rather than labelled.
    	if((!table.isCellEditable(row, column)) && column >0)//dates
        {
        	c.setBackground(table.getGridColor());
               if(value!=null)
            	   c.setText( resources.getString(key+"Event")+" "+value.toString());
               else//tseries that dont have time column yet
            	   c.setText("");
        	
        }
        else if(value!=null && !(value instanceof Double) && !(value instanceof ComplexScalar))
        {
			c.setText(value.toString());
		}
        if(isSelected && table.isCellEditable(row, column))
        {
            c.setBackground(Color.lightGray);
        }
        else if(table.getColumnCount()>=2 && column==0)
        {
    		if(fisMAC)
    		{
    			c.setBackground(Color.lightGray);
    		}
    		else
    		{
                c.setBackground(table.getTableHeader().getBackground()); 
    		}
        }
        return c ;  
    }
  
}
