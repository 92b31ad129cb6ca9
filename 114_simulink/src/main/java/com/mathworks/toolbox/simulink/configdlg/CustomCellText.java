/*
 * Draws String cells of a list box, placing the text by the style's alignment and margins and
 * highlighting rows that are ticked in the list's column 1. Values that are not Strings draw
 * nothing. The tick flag is read from the list passed to the constructor, not from the rendered
 * value, so that list must be the one being drawn.
 */
package com.mathworks.toolbox.simulink.configdlg;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableData;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
  Renders String values as text, aligning and formatting them.
  Ignores all non-String values. Rows whose member flag (column 1)
  is set are highlighted.
*/
class CustomCellText extends CellText {

  private MWListbox fList = null;
  private Color fSelectionColor = null;

  public CustomCellText(MWListbox list) {
    super(list);
    // Light fill color for ticked rows that are not selected.
    fSelectionColor = new Color(204, 204, 255);
    fList = list;
  }


  /**
   * Returns the text's baseline origin inside bounds. For example, centering 40-pixel text in a
   * 100-wide cell with left and right margins of 2 gives x = bounds.x + 2 + (96 - 40) / 2 =
   * bounds.x + 30. The max ascent is added to y because drawString places text by its baseline. An
   * alignment other than 0, 1 or 2 leaves that coordinate at 0.
   */
  private Point getTextLocation(Rectangle bounds, FontMetrics fm, 
				String cellString, Style style) {
    Point location = new Point();
    Insets margins = style.getMargins();
  
    // Calculate X coordinate (0 = left, 1 = center, 2 = right).
    int horizontalSpace = bounds.width - margins.left - margins.right;
    switch(style.getHAlignment()) {
    
    case 0:
      location.x = bounds.x + margins.left;
      break;
    
    case 2:
      location.x = bounds.x + (bounds.width - margins.right 
			       - fm.stringWidth(cellString));
      break;
    
    case 1:
      location.x = (bounds.x + margins.left +
     		    (horizontalSpace -
		     fm.stringWidth(cellString)) / 2);
      break;
    }
    // Calculate the Ycoordinate (0 = top, 1 = center, 2 = bottom).
    int verticalSpace = bounds.height - margins.top - margins.bottom;
    int cellHeight = fm.getMaxAscent() + fm.getMaxDescent();
    switch(style.getVAlignment()) {
    case 0:
      location.y = bounds.y + margins.top 
	+ fm.getMaxAscent();
      break;
    
    case 2:
      location.y = bounds.y + bounds.height - margins.bottom 
	- fm.getMaxDescent();
      break;
    
    case 1:
      location.y = bounds.y + margins.top +  
	(verticalSpace - cellHeight) / 2 + fm.getMaxAscent();
      break;
    }
    
    return location;
  }


  public void render(Graphics g, int row, int col, 
		     Rectangle bounds, Object data, Style style, 
		     boolean selected) 
  {
    if (data instanceof String) {
      boolean active = isTableActive();
      String  cellString = (String)data;

      TableData fTableData = fList.getData();

      boolean choiceclicked = false;
      // Column 1 is read whatever column is being drawn, so both cells of a ticked row are
      // highlighted. A value there that is not a Boolean counts as not ticked.
      Object  choiceflag_obj = fTableData.getData(row,1);

      if (choiceflag_obj instanceof Boolean) {
	choiceclicked = ((Boolean)choiceflag_obj).booleanValue();
      }


      // Place the text acording to the alignment and margins
      g.setFont(style.getFont());
      Point textLocation = getTextLocation(bounds, g.getFontMetrics(),
					   cellString, style);
      
      FontMetrics fontMetrics = g.getFontMetrics();
      int cellWidth = fontMetrics.stringWidth(cellString);
      // Moves from the baseline up to the top of the glyph box, so the fill covers both ascent and
      // descent.
      int cellStart = textLocation.y - fontMetrics.getMaxAscent();
      int cellHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();

      // The highlight extends one pixel beyond the text on every side.

      g.setFont(style.getFont());

      // Selection takes priority over the member highlight. An unticked, unselected cell gets no
      // fill at all, and its background color is set but then replaced by the foreground below.
      if (selected) {
	// 4 is the selected background color.
	g.setColor(Decorations.getColor(4,
					active, getTable().getBackground()));
	g.fillRect(textLocation.x - 1,  cellStart-1,  
		   cellWidth + 2, cellHeight+2);
      } else if (choiceclicked) {
	g.setColor(fSelectionColor);
	g.fillRect(textLocation.x - 1,  cellStart-1,  
		   cellWidth + 2, cellHeight+2);
      } else {
	g.setColor(style.getBackground());
      }
      
      // 5 is the selected foreground color.
      if (selected && PlatformInfo.getAppearance() != 0) {
	g.setColor(Decorations.getColor(5,
					active, null));
      } else {
	if (choiceclicked) {
	  g.setColor(Color.blue);
	} else {
	  g.setColor(style.getForeground());
	}
      }
      g.drawString(cellString, textLocation.x, textLocation.y);
    }
  }
}
