/*
 * Renders column, row and top-left header cells of a JTable by configuring one reused label per
 * renderer instance. Each call picks the table to consult and sets the label's font, colours and
 * border from that table's row or column selection. It then sets the text from the header type and
 * numbering scheme. Colours come from a SpreadsheetColor built for the table at construction,
 * whose colour interests stay registered until cleanup is called.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A common renderer for the JTable header cells in the spreadsheet family components.
 */

public class HeaderRenderer implements TableCellRenderer {
    /**
     * Header type decides which selection is checked and which label text is shown.
     */
    public static final int TYPE_COLUMN_HEADER = 0;
    public static final int TYPE_ROW_HEADER = 1;
    public static final int TYPE_TOP_LEFT_HEADER = 2;

    /**
     * Numbering scheme: MATLAB shows 1-based indices, SPREADSHEET asks SpreadsheetUtils for a
     * label, VALUE shows the cell value's text.
     */
    public static final int SCHEME_MATLAB = 0;
    public static final int SCHEME_SPREADSHEET = 1;
    public static final int SCHEME_VALUE = 2;

    /**
     * One label is returned for every cell, so each call must reset all the label state it relies
     * on.
     */
    private MJLabel fLabel;
    /**
     * Fonts derived from fLabelFont, rebuilt when the label's font differs from it.
     */
    private Font fDerivedSelected;
    private Font fDerivedUnselected;
    private Font fLabelFont;

    /**
     * When set, this table overrides the one Swing passes to the renderer.
     */
    private JTable fTable = null;

    private SpreadsheetColor fSpreadsheetColor = null;
    private int fType = -1;
    private int fScheme = -1;
    private int TEXT_SELECTED_STYLE;
    private int TEXT_UNSELECTED_STYLE;
    private Border BORDER_UNSELECTED;
    private Border BORDER_SELECTED;

    //Selected headers are shown in bold, except on Macintosh and Windows XP:
    static final boolean USES_BOLD = !PlatformInfo.isMacintosh() && !PlatformInfo.isWindowsXP();

    /**
     * Construct a renderer of a header of a certain type and scheme.
     * @see #TYPE_COLUMN_HEADER
     * @see #TYPE_ROW_HEADER
     * @see #TYPE_TOP_LEFT_HEADER
     * @see #SCHEME_SPREADSHEET
     * @see #SCHEME_MATLAB
     * @see #SCHEME_VALUE
     */
    public HeaderRenderer(final int type,final int scheme) {
        this(type, scheme, SwingConstants.CENTER, null);
    }

    public HeaderRenderer(int type, int scheme, int horizontalAlignment) {
        this(type, scheme, horizontalAlignment, null);
    }
    
    public HeaderRenderer(int type, int scheme, JTable table) {
        this(type, scheme, SwingConstants.CENTER, table);
    }

    public HeaderRenderer(final int type, final int scheme, final int horizontalAlignment, JTable table) {
        super();
        fLabel = new MJLabel("", horizontalAlignment);
        fLabel.setOpaque(true);
        fType = type;
        fScheme = scheme;
        fTable = table;

        // With no table given, a fresh MJTable feeds SpreadsheetColor while fTable stays null, so
        // rendering uses the caller's table.
        if (table == null) {
            table = new MJTable();
        }

        fSpreadsheetColor = new SpreadsheetColor(table);
        fSpreadsheetColor.registerColorInterests();
    
        if (PlatformInfo.isMacintosh()) {
            TEXT_UNSELECTED_STYLE = Font.PLAIN;
            TEXT_SELECTED_STYLE = Font.PLAIN;
        } else if (PlatformInfo.isWindowsXP()) {
            TEXT_UNSELECTED_STYLE =  Font.PLAIN;
            TEXT_SELECTED_STYLE = Font.PLAIN;
        } else {
            TEXT_UNSELECTED_STYLE =  Font.PLAIN;
            TEXT_SELECTED_STYLE = Font.BOLD;
        }

        // After both steps selected text is bold except on Macintosh and Windows XP, where it
        // stays plain.
        if (USES_BOLD) {
            TEXT_SELECTED_STYLE = Font.BOLD;
        }

        BORDER_UNSELECTED = new HeaderBorder(fSpreadsheetColor.getHeaderUnselectedLine());
        // On Windows other than XP the selected border adds a gray inner bottom-right line and a
        // white top-left line.
        if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsXP()) {
            BORDER_SELECTED = new HeaderBorder(fSpreadsheetColor.getHeaderSelectedLine(), Color.gray, Color.white);
        } else {
            BORDER_SELECTED = new HeaderBorder(fSpreadsheetColor.getHeaderSelectedLine());
        }
    }

    public int getScheme() {
        return fScheme;
    }

    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {

        JTable correctTable = (fTable != null) ? fTable : table;

        switch (fType) {
            case TYPE_COLUMN_HEADER:
                setLabelState(fLabel, correctTable.isColumnSelected(column));

                // An unknown scheme sets no text, leaving whatever the shared label held before.
                switch (fScheme) {
                    case SCHEME_MATLAB:
                        // Indices are 0-based, so column 0 is shown as 1.
                        fLabel.setText(Integer.toString(column + 1));
                        break;

                    case SCHEME_SPREADSHEET:
                        fLabel.setText(SpreadsheetUtils.getExcelSchemeHeaderLabel(column));
                        break;

                    case SCHEME_VALUE:
                        // A null value gives an empty label.
                        if (value != null) {
                            fLabel.setText(value.toString());
                        } else {
                            fLabel.setText("");
                        }
                }
                break;
            case TYPE_ROW_HEADER:
                setLabelState(fLabel, correctTable.isRowSelected(row));

                switch (fScheme) {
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
                }

                break;
            case TYPE_TOP_LEFT_HEADER:
                // Shown selected only when every row and column is selected; an empty table gives
                // 0 == 0 on both counts and so counts as selected.
                setLabelState(fLabel,
                        correctTable.getSelectedRows().length == correctTable.getRowCount() &&
                        correctTable.getSelectedColumns().length == correctTable.getColumnCount());
                fLabel.setText(getTopLeftLabel());
                break;
        }
        return fLabel;
    }

    /**
     * Reads the font from fLabel, not the label argument, so the cache fits only when both are the
     * same label, as in every call here.
     */
    private void setLabelState(JLabel label, boolean selected) {
        Font f = fLabel.getFont();
        // Any change of the label's font clears the cache so both derived fonts are rebuilt at the
        // new size.
        if (!f.equals(fLabelFont)) {
            fLabelFont = f;
            fDerivedSelected = null;
        }
        if (fDerivedSelected == null) {
            int size = f.getSize();
            fDerivedSelected = f.deriveFont(TEXT_SELECTED_STYLE, size);
            fDerivedUnselected = f.deriveFont(TEXT_UNSELECTED_STYLE, size);
        }
        if (selected) {
            label.setFont(fDerivedSelected);
            label.setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
            label.setBackground(fSpreadsheetColor.getHeaderSelectedBackground());
            label.setBorder(BORDER_SELECTED);
        } else {
            label.setFont(fDerivedUnselected);
            label.setForeground(fSpreadsheetColor.getHeaderUnselectedForeground());
            label.setBackground(fSpreadsheetColor.getHeaderUnselectedBackground());
            label.setBorder(BORDER_UNSELECTED);
        }
    }



    /**
     * Macintosh shows "<>" in the corner cell; other platforms leave it empty.
     */
    static String getTopLeftLabel() {
        String topLeftLabel = "";        
        if (PlatformInfo.isMacintosh()) {
            topLeftLabel = "<>";
        }
        return topLeftLabel;
    }
    
    /**
     * Matches the unselected header line colour so grid and header borders agree.
     */
    public Color getPreferredGridColor() {
        return fSpreadsheetColor.getHeaderUnselectedLine();
    }

    /**
     * Drops the SpreadsheetColor, so no cell may be rendered after this call.
     */
    public void cleanup() {
        fSpreadsheetColor.setBaseTable(null);
        fSpreadsheetColor.unregisterColorInterests();
        fSpreadsheetColor = null;
    }
}
