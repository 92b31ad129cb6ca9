package com.mathworks.toolbox.simulink.buseditor;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * This class is the header of the bus editor table. It presents each
 * header column with its respective tooltip, which is given by
 * the ToolTips strings array.
 * Its purpose is to overwrite the JTableHeader's function getToolTipText
 * in order to provide appropriate tooltips for each Column.
 */
class ToolTipHeader extends JTableHeader 
{

   String[] fToolTips;

   // Constructor:
   public ToolTipHeader(TableColumnModel columnModel, String[] toolTips) 
   {
      super(columnModel);
      fToolTips = toolTips;
   }

   public String getToolTipText(MouseEvent event) 
   {
      String tip = "";
      int columnIndex = columnAtPoint(event.getPoint());
      int realIndex;
      // Columns may be reordered, so the view index is mapped to the model index before the tip
      // lookup. A point outside any column gives -1, which ends in the out-of-bounds catch.
      realIndex = getTable().convertColumnIndexToModel(columnIndex);
      try 
      {
         tip = fToolTips[realIndex];
      }
      catch (NullPointerException e) 
      {
         tip = "";
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
         tip = "";
      }
      // An empty tip falls back to the default header tooltip.
      if (tip.length() < 1) tip = super.getToolTipText(event);
      return tip;
   }
}
