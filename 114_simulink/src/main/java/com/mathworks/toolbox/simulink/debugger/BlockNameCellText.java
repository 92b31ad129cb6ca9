package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** A class for rendering block names in the call stack,
 * cutting off the leading part of the path when it does not fit.
 */
class BlockNameCellText extends CellText {

  /** Constructor */
  public BlockNameCellText(MWListbox listbox) {
    super(listbox);
  }

  /** Render the cell.
   * Add leading '...' to text if required
   */
  public void render(Graphics g, int row, int col,
     Rectangle rect, Object value, Style style, boolean isSelected) {
     // Values that are not Strings draw nothing at all.
     if (value instanceof String) {
      g.setFont(style.getFont());
      FontMetrics fm = g.getFontMetrics();
      // Keeps 5 pixels of the cell width as a margin.
      String path = getDisplayPath((String) value, (rect.width-5), fm);
      super.render(g, row, col, rect, path, style, isSelected);
    }
  }
  
  /** Get the path taking into account the desired length
   * This is compiled taking the most significant (rightmost) characters
   * back until the target length is reached and then an ellipse is added. 
   */
  private String getDisplayPath(String inPath, int targetLength, FontMetrics fm) {
    String path = new String();
    String ellipse = "...";
    int ellipseLen = fm.stringWidth(ellipse);    
    int pathLen = inPath.length();
    // Walks from the last character and prepends while the width so far is under the target minus
    // the ellipsis. The test runs before each prepend, so the result can overshoot by one
    // character. After the limit is hit, the loop continues without adding.
    for (int i = pathLen-1; i >=0; i--) {
      if (fm.stringWidth(path) < targetLength-ellipseLen) {
        path = inPath.charAt(i) + path;
      }
    }
    // The ellipsis is added only if characters were dropped. If the target is no wider than the
    // ellipsis, a non-empty path becomes just "...".
    if (pathLen > path.length()) {
      path = ellipse + path;
    }
    return path;
  }
}
