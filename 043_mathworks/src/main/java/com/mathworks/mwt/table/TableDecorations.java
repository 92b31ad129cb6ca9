/*
 * Paints table decorations with AWT Graphics: expand/collapse tree boxes, header backgrounds and
 * cell backgrounds, picking a Mac, Windows (classic or XP) or Unix look from PlatformInfo and
 * TableUtils. A caller first has getTreeControlBounds place the tree box inside a cell, then
 * passes that rectangle to renderTreeControl, which dispatches to one per-platform renderer. Each
 * renderer translates the Graphics to the box origin and translates back before returning, so the
 * shared Graphics keeps its origin. All members are static, and the only mutable field is the
 * cached Excel-style selection color.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

// ****************************************************************************
// Class   : TableDecorations
// Purpose : Collection of static fields or methods for rendering table
//           decorations, such as header backgrounds
// ****************************************************************************
class TableDecorations
{
  // ****************************************************************************
  //                            Colors

  private static final Color LT_BLUE          = new Color(204, 204, 255);
  private static final Color BLUE             = new Color(153, 153, 255);
  private static final Color DK_BLUE          = new Color(102, 102, 204);
  private static final Color DK_DK_BLUE       = new Color( 51,  51, 204);
  private static final Color DK_GRAY          = new Color(136, 136, 136);
  private static final Color LT_GRAY          = new Color(187, 187, 187);
  
  private static final Color XP_BORDER        = new Color(120, 152, 181);
  private static final Color XP_CORNER        = new Color(176, 194, 211);
  private static final Color XP_GRAY1         = new Color(195, 186, 170);
  private static final Color XP_GRAY2         = new Color(210, 204, 192);
  private static final Color XP_GRAY3         = new Color(237, 237, 231);

  /**
   * Filled in by getBackgoundSelColor on the first Excel-style request and returned unchanged on
   * every later one.
   */
  private static Color fExcelColor            = null;

  /**
   * Pixel side lengths of the square tree box; getTreeControlBounds uses them to center the box in
   * the indent and in the cell height.
   */
  private static final int WIN_BOX_SIZE       = 9;
  private static final int MAC_BOX_SIZE       = 11;

  // ****************************************************************************
  //                            Header Types

  public static final int COLUMN_HEADER       = 0;
  public static final int ROW_HEADER          = 1;
  public static final int COLUMN_FILLER       = 2;
  /**
   * Shares the value 2 with COLUMN_FILLER, so drawXPButtonBevel treats a row filler exactly like a
   * column filler and draws its edge shading.
   */
  public static final int ROW_FILLER          = 2;


  // ****************************************************************************
  //                            Treectrl Methods
  
  static void getTreeControlBounds(Rectangle cellBounds, Rectangle treeCtlBounds)
    {
      // The result is written into treeCtlBounds, and cellBounds is only read; a null target makes
      // the call do nothing.
      if (treeCtlBounds == null) return;
      
      // Tree nodes are indented for treectrl
      int treectrlIndent = TableUtils.getTreeIndent();
  
      if (TableUtils.isMac())
      {
        // On Mac the box is centered in the indent at the cell's left edge. For example, with
        // indent 16 and a cell at x=0 with height 20, x = (16-11)/2 = 2 and y = (20-11)/2 = 4,
        // using integer division.
        treeCtlBounds.x = cellBounds.x + (treectrlIndent - MAC_BOX_SIZE) / 2;
        treeCtlBounds.width = MAC_BOX_SIZE;
        
        treeCtlBounds.y = cellBounds.y + (cellBounds.height - MAC_BOX_SIZE) / 2;
        treeCtlBounds.height = MAC_BOX_SIZE;
      }
        
      else
      {
        // Off Mac the box sits in the last treectrlIndent pixels at the cell's right edge, shifted
        // one pixel right and down. For example, with x=0, width=100, height=20 and indent 16, x =
        // 100-16+(16-9)/2+1 = 88 and y = (20-9)/2+1 = 6.
        treeCtlBounds.x = cellBounds.x + cellBounds.width - treectrlIndent + (treectrlIndent - WIN_BOX_SIZE) / 2 + 1;
        treeCtlBounds.width = WIN_BOX_SIZE;
        
        treeCtlBounds.y = cellBounds.y + (cellBounds.height - WIN_BOX_SIZE) / 2 + 1;
        treeCtlBounds.height = WIN_BOX_SIZE; 
      }
    }

  /**
   * ctlBounds is expected to come from getTreeControlBounds; an appearance value other than 0, 1
   * or 2 matches no case and draws nothing.
   */
  static void renderTreeControl(Graphics graphics, Rectangle cellBounds, boolean expanded, boolean cellSelected)
  {
    // 0: Macintosh, 1: Windows, 2: Unix appearance
    switch (PlatformInfo.getAppearance())
    {
      case 0:
        renderMacTreeCtl(graphics, cellBounds, expanded, cellSelected); break;

      case 1:
        renderWinTreeCtl(graphics, cellBounds, expanded, cellSelected);
        break;

      case 2:
        renderUnixTreeCtl(graphics, cellBounds, expanded, cellSelected);
        break;
    }
  }

  // ****************************************************************************
  //                             Mac Appearance

  private static void renderMacTreeCtl(Graphics graphics, Rectangle bounds, boolean open, boolean selected)
  {
    // The shapes use fixed pixel offsets sized for MAC_BOX_SIZE, so only the rectangle's x and y
    // are read, never its width or height.
    graphics.translate(bounds.x, bounds.y);
    // Expanded draws a triangle pointing down, through (0,3), (10,3) and (5,8); collapsed draws
    // one pointing right, through (3,0), (3,10) and (8,5).
    if (open)
    {
      graphics.setColor(Color.black);           // outline
      graphics.drawLine( 0,  3, 10,  3); 
      graphics.drawLine(10,  3,  5,  8);
      graphics.drawLine( 5,  8,  0,  3);

      // When selected, DK_DK_BLUE stays in effect for all three interior shades, because each
      // later setColor is guarded by !selected; the two gray shadow lines are drawn in either
      // state.
      if (selected)
        graphics.setColor(DK_DK_BLUE);
      if (!selected)
        graphics.setColor(LT_BLUE);
      graphics.drawLine( 2,  4,  7,  4);        // lt blue

      if (!selected)
        graphics.setColor(BLUE);
      graphics.drawLine( 3,  5,  6,  5);
      graphics.drawLine( 4,  6,  5,  6);
      graphics.drawLine( 8,  4,  8,  4);        // blue

      if (!selected)
        graphics.setColor(DK_BLUE);
      graphics.drawLine( 5,  7,  7,  5);        // dk blue

      graphics.setColor(DK_GRAY);
      graphics.drawLine( 6,  8, 10,  4);        // dk gray

      graphics.setColor(LT_GRAY);
      graphics.drawLine( 6,  9, 11,  4);        // lt gray
    }
    else
    {
      graphics.setColor(Color.black);           // outline
      graphics.drawLine( 3,  0,  3, 10); 
      graphics.drawLine( 3, 10,  8,  5);
      graphics.drawLine( 8,  5,  3,  0);

      if (selected)
        graphics.setColor(DK_DK_BLUE);
      if (!selected)
        graphics.setColor(LT_BLUE);
      graphics.drawLine( 4,  2,  4,  7);        // lt blue

      if (!selected)
        graphics.setColor(BLUE);
      graphics.drawLine( 5,  3,  5,  6);
      graphics.drawLine( 6,  4,  6,  5);
      graphics.drawLine( 4,  8,  4,  8);        // blue

      if (!selected)
        graphics.setColor(DK_BLUE);
      graphics.drawLine( 7,  5,  5,  7);        // dk blue

      graphics.setColor(DK_GRAY);
      graphics.drawLine( 8,  6,  4, 10);        // dk gray

      graphics.setColor(LT_GRAY);
      graphics.drawLine( 9,  6,  4, 11);        // lt gray
    }
    // Undoes the translate so later painting on the shared Graphics uses the caller's origin.
    graphics.translate(-bounds.x, -bounds.y);
  }


  // ****************************************************************************
  //                             Windows Appearance

  private static void renderWinTreeCtl(Graphics graphics, Rectangle ctlBounds, boolean open, boolean cellSelected)
  {
    int treeCtlWidth  = ctlBounds.width;
    int treeCtlHeight = ctlBounds.height;
    graphics.translate(ctlBounds.x, ctlBounds.y);
    if (cellSelected)
      graphics.setColor(Color.black);
    else
      graphics.setColor(Color.white);
    // The fill is inset one pixel so the border drawn next frames it without being painted over.
    graphics.fillRect( 1,  1, treeCtlWidth - 2, treeCtlHeight - 2);

    if (!PlatformInfo.useWindowsXPAppearance())
    {
      graphics.setColor(Decorations.getColor(9));
      graphics.drawRect( 0,  0, treeCtlWidth - 1, treeCtlHeight - 1);
    }
    else
    {
      // Draw node border
      graphics.setColor(XP_BORDER);
      graphics.drawRect( 0,  0, treeCtlWidth - 1, treeCtlHeight - 1);

      // Draw shaded corners
      graphics.setColor(XP_CORNER);
      // Repaints the four border corner pixels in a lighter color so the XP box looks rounded.
      graphics.drawLine( 0,  0,  0,  0);
      graphics.drawLine( 0, treeCtlHeight - 1,  0, treeCtlHeight - 1);
      graphics.drawLine( treeCtlWidth - 1,  0, treeCtlWidth - 1,  0);
      graphics.drawLine( treeCtlWidth - 1, treeCtlHeight - 1, 
                         treeCtlWidth - 1, treeCtlHeight - 1);

      // Draw shaded edges of node
      if (! cellSelected)
      {
        // These shading lines are drawn only when the cell is not selected, so a selected box
        // keeps a solid black interior.
        graphics.setColor(XP_GRAY1);
        graphics.drawLine( 2, treeCtlHeight - 2, treeCtlWidth - 2, treeCtlHeight - 2);

        graphics.setColor(XP_GRAY2);
        graphics.drawLine( 2, treeCtlHeight - 3, treeCtlWidth - 3, treeCtlHeight - 3);
        graphics.drawLine( treeCtlWidth - 2,  3, treeCtlWidth - 2, treeCtlHeight - 3);

        graphics.drawLine( 1, treeCtlHeight - 2, 1, treeCtlHeight - 2);

        graphics.setColor(XP_GRAY3);
        graphics.fillRect( 1,  3, 6, 3);
        graphics.drawLine( 1, treeCtlHeight - 3, 1, treeCtlHeight - 3);
        graphics.drawLine( treeCtlWidth - 2,  2, treeCtlWidth - 2,  2);
      }
    }
    
    // Draw +/- symbol
    if (cellSelected)
      graphics.setColor(Color.white);
    else
      graphics.setColor(Color.black);
    // For a 9 by 9 box this draws a horizontal bar from (2,4) to (6,4); the vertical bar from
    // (4,2) to (4,6) is added only when collapsed, so a collapsed node shows a plus and an
    // expanded node a minus.
    graphics.drawLine( treeCtlWidth / 4,  treeCtlHeight / 2,  3 * treeCtlWidth / 4,  treeCtlHeight / 2);
    if (!open)
      graphics.drawLine( treeCtlWidth / 2,  treeCtlHeight / 4,  treeCtlWidth / 2,  3 * treeCtlHeight / 4);
    graphics.translate(-ctlBounds.x, -ctlBounds.y);
  }


  // ****************************************************************************
  //                             Unix Appearance

  private static void renderUnixTreeCtl(Graphics graphics, Rectangle ctlBounds, boolean open, boolean cellSelected)
  {
    int treeCtlWidth  = ctlBounds.width;
    int treeCtlHeight = ctlBounds.height;
    
    // The bevel is drawn before translating, so it receives ctlBounds in the caller's coordinates;
    // the symbol drawn after the translate is always black, whatever the selection state.
    Decorations.drawButtonBevel(graphics, ctlBounds, cellSelected, false, true);
    
    // Draw +/- symbol
    graphics.translate(ctlBounds.x, ctlBounds.y);
    graphics.setColor(Color.black);
    graphics.drawLine( treeCtlWidth / 4,  treeCtlHeight / 2,  3 * treeCtlWidth / 4,  treeCtlHeight / 2);

    
    if (!open)
      graphics.drawLine( treeCtlWidth / 2,  treeCtlHeight / 4,  treeCtlWidth / 2,  3 * treeCtlHeight / 4);
    graphics.translate(-ctlBounds.x, -ctlBounds.y);
  }


  // ****************************************************************************
  //                              Column Header 

  static void renderHeaderBackground(Graphics graphics, Rectangle box, int type)
  {
    // Macintosh columns need an extra pixel in the upper and left directions
    if (TableUtils.isMac())
    {
      // This changes the caller's rectangle: on Mac the box grows by one pixel to the left and
      // upward, and it keeps those values after the method returns.
      box.x--;
      box.y--;
      box.width++;
      box.height++;
    }

    // Only the XP path receives type as the edge style; the standard bevel draws the same way for
    // every header type.
    if (PlatformInfo.useWindowsXPAppearance())
      drawXPButtonBevel(graphics, box, false, false, true, type);
    else
      Decorations.drawButtonBevel(graphics, box, false, false, true);
  }

  private static void drawXPButtonBevel(Graphics graphics, Rectangle bounds,
                                        boolean sunken, boolean selected,
                                        boolean focused, int edge)
  {
    // Fields for Windows XP decorations
    Color lefteColor    = new Color(239, 231, 222);
    Color topEdgeColor  = new Color(231, 235, 222);
    Color grayColor1    = new Color(222, 219, 206);
    Color grayColor2    = new Color(214, 207, 189);
    Color grayColor3    = new Color(206, 199, 181);
    Color grayColor4    = new Color(198, 195, 181);
    Color leftEdgeColor = Color.white;

    // Translate graphics and initialize coordinates
    graphics.translate(bounds.x, bounds.y);
    final int w = bounds.width;
    final int h = bounds.height;

    // Fill background
    graphics.setColor(lefteColor);
    // Fills the whole background first; the top highlight and the bottom shadows are then drawn
    // over it.
    graphics.fillRect(0, 1, w, h);

    // Draw highlight at top edge
    graphics.setColor(topEdgeColor);
    graphics.drawLine(0, 0, w - 1, 0);

    // Draw shadows on bottom edge
    graphics.setColor(grayColor3);
    // The three bottom rows get darker toward the bottom edge, giving the header a raised look.
    graphics.drawLine(0, h - 1, w - 1, h - 1);
    graphics.setColor(grayColor2);
    graphics.drawLine(0, h - 2, w - 1, h - 2);
    graphics.setColor(grayColor1);
    graphics.drawLine(0, h - 3, w - 1, h - 3);

    // Draw shading on left and right edges
    boolean left = (edge == COLUMN_HEADER);
    boolean right = (edge == COLUMN_FILLER);
    // Edge shading is drawn only for COLUMN_HEADER and the value 2 shared by both filler types, so
    // ROW_HEADER gets none; the lines span y=3 to h-5 and leave the top and bottom shading alone.
    if (left | right)
    {
      graphics.setColor(leftEdgeColor);
      graphics.drawLine(0, 3, 0, h - 5);
      graphics.setColor(grayColor4);
      graphics.drawLine(w - 1, 3, w - 1, h - 5);
    }

    // Restore graphics
    graphics.translate(-bounds.x, -bounds.y);
  }

  // ****************************************************************************
  //                              Cell Background


  static void renderCellBackground(Graphics graphics, Rectangle box, Style style, boolean selected, boolean drawMargins, boolean cellFocused, Color focusColor)
  {
    // Same as the full overload with excelSelection false, so a selected cell uses the normal
    // selection color.
    renderCellBackground(graphics, box, style, selected, drawMargins, cellFocused, false, focusColor);
  }

  static void renderCellBackground(Graphics graphics, Rectangle box, Style style, boolean selected, boolean drawMargins,
                                   boolean cellFocused, boolean excelSelection, Color focusColor)
  {
    int                      w = box.width;
    int                      h = box.height;
    // hSize and vSize become 1 when a vertical or horizontal grid line takes the cell's last
    // column or row, so the fill below does not paint over the grid.
    int                  hSize = 0;
    int                  vSize = 0;
    Insets        marginInsets = style.getMargins();
    
    graphics.translate(box.x, box.y);
    
    // Draw grid lines
    if (style.isHGridVisible())
    {
      graphics.setColor(style.getHGridColor());
      // The horizontal grid line runs along the bottom row of the cell.
      graphics.drawLine(0, h - 1, w - 1, h - 1);
      vSize = 1;
    }

    if (style.isVGridVisible())
    {
      graphics.setColor(style.getVGridColor());
      // When the horizontal grid is drawn, the vertical line stops one pixel short of the bottom,
      // leaving the corner pixel in the horizontal grid color.
      graphics.drawLine(w - 1, 0, w - 1, h - 1 - vSize);
      hSize = 1;
    }

    // Fill background (w-hSize, h-vSize)
    if (selected && (!style.getCustomHilite() || excelSelection))
      graphics.setColor(getBackgoundSelColor(cellFocused,excelSelection,focusColor));
    else 
      graphics.setColor(style.getBackground());
    // For example, a 50 by 20 cell with both grids shown is filled over 49 by 19 pixels starting
    // at the top-left corner.
    graphics.fillRect(0, 0, w - hSize, h - vSize);

    // Draw margin border (if necessary)
    if (drawMargins)
    {
      // Repaints the inner area in the style background, leaving a ring as wide as the margins in
      // the fill color. With 2-pixel margins on the 49 by 19 fill, the inner rectangle is at (2,2)
      // with size 45 by 15.
      graphics.setColor(style.getBackground());
      graphics.fillRect(marginInsets.left, marginInsets.top,
                        w - hSize - (marginInsets.right + marginInsets.left),
                        h - vSize - (marginInsets.bottom + marginInsets.top));
    }

    // Restore graphics to original state
    graphics.translate(-box.x, -box.y);
  }
  
  /**
   * In Excel mode the color is built from the arguments of the first Excel call only, and every
   * later Excel call returns that cached color whatever its arguments are. The non-Excel path
   * recomputes the color on every call.
   */
  static Color getBackgoundSelColor(boolean tableHasFocus, boolean excelSelection, Color focusColor)
  {
    Color retColor;
    
    // Excel-style selection uses a gray selection background color
    if (excelSelection)
    {
      // Computed once and cached
      if (fExcelColor == null)
      {
        fExcelColor = new Color(165,165,165); // The default gray color
        Color def = Decorations.getColor(4,tableHasFocus,focusColor);
        int red = def.getRed();
        int green = def.getGreen();
        int blue = def.getBlue();
        // Weights the channels with the standard luma coefficients 0.299, 0.587 and 0.114. At or
        // above the threshold, the plain gray (165,165,165) is kept.
        if ( red*0.299 + green*0.587 + blue*0.114 < 231.6f) // Check intensity
        { // Light enough to get lighter
          // Maps each channel from 0..255 into about 165..255. For example, (51,102,204) has luma
          // near 98, so it becomes about (183,201,237); black becomes (165,165,165).
          float redLight = (float)((red*0.3529 + 165.0)/255);
          float grnLight = (float)((green*0.3529 + 165.0)/255);
          float bluLight = (float)((blue*0.3529 + 165.0)/255);
          fExcelColor = new Color(redLight, grnLight, bluLight);
        }
      }
      retColor = fExcelColor;
    }
    else
    {
      retColor = Decorations.getColor(4,tableHasFocus,focusColor);
    }
    
    return retColor;
  }
  
}
