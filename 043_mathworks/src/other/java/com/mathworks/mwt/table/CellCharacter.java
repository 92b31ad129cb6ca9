/*
 * Shows Character cells as one-character text through CellText and starts editing with that
 * character. On commit, single-character text becomes a Character and any other text is passed on
 * as a String. The preferred size adds the character's display width and a line height to the
 * superclass size.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.MWTextField;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CellCharacter extends CellText
{
   public CellCharacter(Table table)
   {
      super(table);
   }


   public void render(Graphics g, int r, int c, Rectangle bounds,
                      Object cell_value, Style formatting, boolean is_selected)
   {
      if (cell_value instanceof Character)
      {
         // Values that are not a Character draw nothing.
         super.render(g, r, c, bounds, cell_value.toString(),  formatting, is_selected);
      }
   }


   protected String getInitialValue(int r, int c)
   {
      // Any value that is not a Character starts editing with empty text.
      String s = "";
      Object value = getTable().getData().getData(r, c);
      if (value instanceof Character)
      {
         s = value.toString();
      }
      return s;
   }


   public void commitEdit(int r, int c)
   {
      MWTextField f = getField();
      if (f != null)
      {
         Object newValue;
         // For example, "a" commits the Character 'a', while "" or "ab" is committed as a String.
         if (f.getText().length() == 1)
         {
            newValue = new Character(f.getText().charAt(0));
         }
         else
         {
            // not a single character: the text itself is passed on
            newValue = f.getText();
         }
         commitEdit(r, c, newValue);
      }
      else
      {
         // When no text field exists, the superclass commit is used.
         super.commitEdit(r, c);
      }
   }


   protected void getPreferredCellSize(int r, int c, Dimension size)
   {
      if (size != null)
      {
         //  rather than completely re-implement CellText.getPreferredCellSize,
         //  super.getPreferredCellSize is called and the return value is
         //  modified.
         super.getPreferredCellSize(r, c, size);
         Font font = getTable().getCellStyle(r, c).getFont();
         Object value = getTable().getCellData(r, c);
         if ((font != null) && (value instanceof Character))
         {
            String s = ((Character) value).toString();
            FontMetrics fontMetrics = getTable().getFontMetrics(font);
            // The height grows by one font line and the width by the width of displayString
            // applied to the character, on top of the size the superclass already set.
            size.height += fontMetrics.getHeight();
            size.width += fontMetrics.stringWidth(displayString(s));
         }
      }
   }
}
