/*
 * Renders row, column and top-left corner header cells by reconfiguring one shared label on every
 * call and returning it. The header type picks the selection test. That test uses the sizing table
 * if one was given, otherwise the rendered table. The scheme picks the text: one-based numbers,
 * SpreadsheetUtils' Excel-style labels, or the cell value. Colors and lines come from a
 * SpreadsheetColor registered for color interests in the constructor. In high-contrast mode the
 * label is an opaque MJLabel marked by borders; otherwise it is a HeaderLabel painting gradient
 * fills. cleanup releases the SpreadsheetColor, so it must come last.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the row, column and top-left header cells of a spreadsheet table.
 */
public class HeaderRenderer implements TableCellRenderer, IHeaderRenderer
{
    /**
     * Returned by every getTableCellRendererComponent call, so its text, font, colors and border
     * carry over until the next call sets them.
     */
    private JLabel fLabel = null;
    /**
     * The font the cached fonts were derived from; when the label font changes, they are derived
     * again.
     */
    private Font fLabelFont;
    private Font fDerivedSelected;   // cached
    private Font fDerivedUnselected; // cached
    /**
     * Source of header colors and lines; set to null by cleanup.
     */
    private SpreadsheetColor fSpreadsheetColor = null;

    /**
     * Optional table whose selection is shown instead of the rendered table's selection.
     */
    private JTable fTable = null;

    /**
     * Header types for fType, fixed in the constructor.
     */
    public static final int TYPE_COLUMN_HEADER = 0;
    public static final int TYPE_ROW_HEADER = 1;
    public static final int TYPE_TOP_LEFT_HEADER = 2;

    /**
     * Label schemes for fScheme, fixed in the constructor.
     */
    public static final int SCHEME_MATLAB = 0;
    public static final int SCHEME_SPREADSHEET = 1;
    public static final int SCHEME_VALUE = 2;

    private int fType = -1;
    private int fScheme = -1;

    /**
     * Null for SCHEME_VALUE, so those headers show no border when unselected.
     */
    private Border BORDER_UNSELECTED;
    private Border BORDER_SELECTED = null;


    // The colors for the column header.
    private Color TOP_COLUMN_HEADER_COLOR_SELECTED =  new Color(230,230,230);
    private Color BOTTOM_COLUMNHEADER_COLOR_SELECTED = new Color(200, 200, 200);

    /**
     * A selected row header uses this color at both gradient ends, which gives a flat fill.
     */
    private Color ROW_HEADRER_COLOR_SELECTED =new Color(200,200, 200);



    //------------Unselected ----------------
    // The colors for the column header.
    private Color TOP_COLUMN_HEADER_COLOR_UNSELECTED =  new Color( 255, 255, 255);
    private Color BOTTOM_COLUMNHEADER_COLOR_UNSELECTED = new Color( 241, 242, 244);

    /**
     * An unselected row header also uses one color at both gradient ends.
     */
    private Color ROW_HEADRER_COLOR_UNSELECTED =  new Color(241, 242, 244);


    /**
     * Construct a HeaderRenderer object
     * @param type
     * @param scheme
     */
    public HeaderRenderer(int type, int scheme)
    {
        // Centered text and no sizing table.
        this(type, scheme, SwingConstants.CENTER, null);
    }

    /**
     * Construct a HeaderRenderer object
     * @param type
     * @param scheme
     * @param alignment
     */
    public HeaderRenderer(int type, int scheme, int alignment)
    {
        this(type, scheme, alignment, null);
    }
    /**
     * Construct a HeaderRenderer object
     * @param type
     * @param scheme
     * @param sizingTable
     */
    public HeaderRenderer(int type, int scheme, JTable sizingTable)
    {
        this(type, scheme, SwingConstants.CENTER, sizingTable);
    }
    /**
     * Construct a HeaderRenderer object
     *
     * @param type
     * @param scheme
     * @param alignment
     * @param sizingTable - The table whose selection state is shown, if any.  Set to NULL to use the rendered table.
     */
    public HeaderRenderer(int type, int scheme, int alignment, JTable sizingTable)
    {
        fType = type;
        fScheme = scheme;
        fTable = sizingTable;

        JTable spreadsheetColorInitializer = fTable;
        if (spreadsheetColorInitializer == null) {
            // Without a sizing table, a new MJTable is made only so SpreadsheetColor has a table
            // to start from.
            spreadsheetColorInitializer = new MJTable();
        }

        fSpreadsheetColor = new SpreadsheetColor(spreadsheetColorInitializer);
        // Registered here and unregistered in cleanup.
        fSpreadsheetColor.registerColorInterests();

        // High contrast uses an opaque plain label and shows selection through borders. Otherwise
        // the non-opaque gradient HeaderLabel is used.
        if (fSpreadsheetColor.useHighContrast())  {
            fLabel = new MJLabel("", alignment);
            fLabel.setOpaque(true);
        }
        else {
            fLabel = new HeaderLabel("", alignment);
        }

        if (fScheme == SCHEME_VALUE) {
            BORDER_UNSELECTED = null;
        } else {
            BORDER_UNSELECTED = new HeaderBorder(fSpreadsheetColor.getHeaderUnselectedLine());
        }
        // Built for every scheme, but setLabelState gives it only to the high-contrast label.
        BORDER_SELECTED = new HeaderBorder(fSpreadsheetColor.getHeaderSelectedLine());
    }

    public int getScheme()
    {
        return fScheme;
    }

    public int getPreferredWidth(FontMetrics fm, Object column)
    {
        // Text width plus 4 pixels of padding on Windows and 6 elsewhere, so a 38-pixel label
        // needs 42 on Windows. The value must be non-null because toString is called on it.
        return fm.stringWidth(column.toString()) + ((PlatformInfo.isWindows()) ? 4 :6);
    }

    //////////////////////////////////////////////////////////////////////////
    //                         TableCellRenderer                            //
    //////////////////////////////////////////////////////////////////////////
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        JTable tableToUse = table;

        // When a sizing table was given, selection always comes from it, whichever table is being
        // rendered.
        if (fTable != null) {
            tableToUse = fTable;
        }

        switch (fType)
        {
        case TYPE_COLUMN_HEADER:
            setLabelState(fLabel, tableToUse.isColumnSelected(column), HeaderRenderer.TYPE_COLUMN_HEADER);
            switch (fScheme)
            {
            case SCHEME_MATLAB:
                // Columns are zero-based, so column 0 shows "1".
                fLabel.setText(Integer.toString(column + 1));
                break;
            case SCHEME_SPREADSHEET:
                // The Excel-style text comes from the zero-based column index.
                fLabel.setText(SpreadsheetUtils.getExcelSchemeHeaderLabel(column));
                break;
            case SCHEME_VALUE:
                // With a null value the label text is cleared.
                if (value != null) {
                    fLabel.setText(value.toString());
                } else {
                    // Clears text left over from the previous cell, since the label is shared.
                    fLabel.setText("");
                }
                break;
            default:
                break;
            }
            break;
        case TYPE_ROW_HEADER:
            // Row headers test row selection the same way column headers test columns.
            setLabelState(fLabel, tableToUse.isRowSelected(row), HeaderRenderer.TYPE_ROW_HEADER);
            switch (fScheme)
            {
            case SCHEME_MATLAB:
                fLabel.setText(Integer.toString(row + 1));
                break;
            case SCHEME_SPREADSHEET:
                fLabel.setText(SpreadsheetUtils.getExcelSchemeHeaderLabel(row));
                break;
            case SCHEME_VALUE:
                if (value != null) {
                    fLabel.setText(value.toString());
                } else {
                    fLabel.setText("");
                }
                break;
            default:
                break;
            }
            break;

        case TYPE_TOP_LEFT_HEADER:
                JTable table2 =  tableToUse;
                // Every row and every column must be selected. A table with no rows and no columns
                // also counts, because 0 equals 0 on both sides.
                boolean allSelected = table2.getSelectedRows().length == table2.getRowCount() && table2.getSelectedColumns().length == table2.getColumnCount();
                // No text is set for the corner, so the label keeps whatever text it already had.
                setLabelState(fLabel, allSelected, HeaderRenderer.TYPE_TOP_LEFT_HEADER);
        default:
            break;
        }
        return fLabel;
    }

    public void setFont(Font font)
    {
        // Changing the label font makes the next setLabelState call derive its cached fonts again.
        fLabel.setFont(font);
    }

    //////////////////////////////////////////////////////////////////////////
    //                            Misc. methods                             //
    //////////////////////////////////////////////////////////////////////////
    private void setLabelState(JLabel label, boolean selected, int headerType)
    {
        Font f = fLabel.getFont();
        // fLabelFont starts as null, so the first call always derives; both derived fonts keep the
        // current size.
        if (!f.equals(fLabelFont)) {
            fLabelFont = f;
            fDerivedSelected = null;
        }
        if (fDerivedSelected == null) {
            int size = f.getSize();
            fDerivedSelected = f.deriveFont((float) size);
            fDerivedUnselected = f.deriveFont((float) size);
        }

        // Make sure we're reset
        label.setBorder(BORDER_UNSELECTED);

        if (selected)
        {
            label.setFont(fDerivedSelected);
            label.setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
            label.setBackground(fSpreadsheetColor.getHeaderSelectedBackground());
            
            // Gradient colors apply only to a HeaderLabel, and the corner header keeps whatever
            // gradient colors it had before.
            if (label instanceof HeaderLabel) {
              switch (headerType) {
                case TYPE_COLUMN_HEADER:
                    ((HeaderLabel)label).setBackgroundColors(TOP_COLUMN_HEADER_COLOR_SELECTED, BOTTOM_COLUMNHEADER_COLOR_SELECTED);
                    break;
                case TYPE_ROW_HEADER:
                    ((HeaderLabel)label).setBackgroundColors(ROW_HEADRER_COLOR_SELECTED, ROW_HEADRER_COLOR_SELECTED);
                    break;
                default:

                  break;
              }
              
            } else {                
                // The high-contrast label marks selection with the selected-line border instead of
                // a gradient.
                label.setBorder(BORDER_SELECTED);
            }
        }
        else {
            label.setFont(fDerivedUnselected);
            label.setForeground(fSpreadsheetColor.getHeaderUnselectedForeground());
            label.setBackground(fSpreadsheetColor.getHeaderUnselectedBackground());
            
            if (label instanceof HeaderLabel) {
              switch(headerType) {
                case TYPE_COLUMN_HEADER:
                  ((HeaderLabel)label).setBackgroundColors(TOP_COLUMN_HEADER_COLOR_UNSELECTED, BOTTOM_COLUMNHEADER_COLOR_UNSELECTED);
                  break;
                case TYPE_ROW_HEADER:
                    ((HeaderLabel)label).setBackgroundColors(ROW_HEADRER_COLOR_UNSELECTED, ROW_HEADRER_COLOR_UNSELECTED);
                    break;
                default:
                  break;                
              }
            } else {
              label.setBorder(BORDER_UNSELECTED);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //                        IHeaderRenderer methods                       //
    //////////////////////////////////////////////////////////////////////////
    /**
     * Get this header cell renderer's preferred grid color.
     */
    public Color getPreferredGridColor() {
        // Uses the same line color as the unselected border, so grid lines and header edges match.
        return fSpreadsheetColor.getHeaderUnselectedLine();
    }

    public void cleanup() {
        // The base table is cleared before unregistering. After this the renderer has no color
        // source and must not render again.
        fSpreadsheetColor.setBaseTable(null);
        fSpreadsheetColor.unregisterColorInterests();
        fSpreadsheetColor = null;
    }


    private class HeaderLabel extends JLabel {
      /**
       * Defaults until setLabelState supplies colors: white at the top fading to light gray.
       */
      private Color iStartColor = new Color(255,255,255);
      private Color iEndColor =  new Color( 241, 242, 244);
      
      HeaderLabel(String title, int alignment) {
          super(title, alignment);
          // Non-opaque so JLabel's own painting keeps the gradient background drawn below.
          this.setOpaque(false);
      }

      void setBackgroundColors( Color iInitialColor, Color iFinalColor ) {
          iStartColor = iInitialColor;
          iEndColor = iFinalColor;
      }
      
      @Override
      public void paintComponent(final Graphics graphics) {          
          // Use a gradient for fill.          
          final int width = this.getWidth();
          final int height = this.getHeight();

          final Paint backgroundPaint; 
          // Printing gets a flat fill in the start color instead of a gradient.
          if ( isPaintingForPrint() ) {
              backgroundPaint = iStartColor;
          } else {
              // A vertical gradient from the start color at the top to the end color at the label
              // height; the cyclic flag repeats it beyond that height.
              backgroundPaint = new GradientPaint(0, 0, iStartColor,
                                                  0, height, iEndColor, true);
          }
          
          final Graphics2D g2d = (Graphics2D) graphics;
          // The previous paint is put back before JLabel paints the text and icon.
          final Paint prevPaint = g2d.getPaint();
          g2d.setPaint(backgroundPaint);
          g2d.fillRect(0, 0, width, height);
          g2d.setPaint(prevPaint);
          super.paintComponent(g2d);
      }      
  }
}
