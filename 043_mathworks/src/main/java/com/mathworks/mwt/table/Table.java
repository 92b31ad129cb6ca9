package com.mathworks.mwt.table;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.MutableInt;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Scrollable grid of cells with optional row and column headers and an optional tree drawn in
 * column 0. Methods take (row, col), but Points and Rectangles store the column in x and the row
 * in y. Scrollbar visibility and bounds are worked out away from painting and applied at the start
 * of paint.
 */
public class Table
    extends MWContainer
    implements ItemSelectable, MWMouseWheelTarget {
    /** Table border style indicating no border. */
    public static final int BORDER_NONE = 0;
    /** Table border style indicating a simple-line border. */
    public static final int BORDER_SIMPLE = 1;
    /** Table border style indicating a bevel-line border. */
    public static final int BORDER_BEVEL = 2;

    /** Index that denotes a row or column header. */
    public static final int HEADER_INDEX = -1;
    /** Can be used in most methods where index is a param. */
    public static final int NO_INDEX = -2;
    /**
     * Can be used only to specify a Tree Cell as opposed to
     * a header or table cell.
     */
    public static final int TREE_INDEX = -3;

    /** Restores the default row height or column width. */
    public static final int DEFAULT_SIZE = -1;
    /** Specifies that no column should ever automatically expand. */
    public static final int EXPAND_NONE = -1;
    /** Specifies that the last column should always expand. */
    public static final int EXPAND_LAST = -2;

    /** Minimum auto-expand width that follows the widest cell. */
    public static final int AUTO_MIN_SIZE = -1;

    /** Internal constant to represent an index before the table. */
    protected static final int BEFORE_INDEX = -3;
    /** Internal constant to represent an index after the table. */
    protected static final int AFTER_INDEX = -4;
    // Scroll bar parts
    /** Home scroll bar event. */
    protected static final int HOME = -1;
    /** End scroll bar event. */
    protected static final int END = -2;
    /** Unit decrement scroll bar event. */
    protected static final int UNIT_DEC = AdjustmentEvent.UNIT_DECREMENT;
    /** Unit increment scroll bar event. */
    protected static final int UNIT_INC = AdjustmentEvent.UNIT_INCREMENT;
    /** Block decrement scroll bar event. */
    protected static final int BLOCK_DEC = AdjustmentEvent.BLOCK_DECREMENT;
    /** Block increment scroll bar event. */
    protected static final int BLOCK_INC = AdjustmentEvent.BLOCK_INCREMENT;
    // Table part identifiers
    /** The part of the table under the cursor event. */
    protected static final int NO_PART = 0;
    /** The part of the table under the cursor event. */
    protected static final int CONTENT = 1;
    /** The part of the table under the cursor event. */
    protected static final int COLUMN_HEADER = 2;
    /** Column header resize event. */
    protected static final int COLUMN_RESIZE = 3;
    /** The part of the table under the cursor event. */
    protected static final int ROW_HEADER = 4;
    /** Row header resize event. */
    protected static final int ROW_RESIZE = 5;
    /** The part of the table under the cursor event. */
    protected static final int HSCROLL = 6;
    /** The part of the table under the cursor event. */
    protected static final int VSCROLL = 7;
    /** The part of the table under the cursor event. */
    protected static final int NW_CORNER = 8;
    /** The part of the table under the cursor event. */
    protected static final int NE_CORNER = 9;
    /** The part of the table under the cursor event. */
    protected static final int SW_CORNER = 10;
    /** The part of the table under the cursor event. */
    protected static final int SE_CORNER = 11;
    /** For resize dragging, the window in pixels. */
    private static final int RESIZE_THRESHOLD = 5;
    /** Unit increment of the scrollbars in pixels. */
    private static final int SMOOTH_SCROLL_STEP = 10;
    /** Hide scrollbar. */
    private static final int SCROLLBAR_NO = 0;
    /** Show scrollbar only if the other one is shown. */
    private static final int SCROLLBAR_MAYBE = 1;
    /** Show scrollbar. */
    private static final int SCROLLBAR_YES = 2;

    // Data & style
    /** The data source for the table. This is never null. */
    private TableData fData;
    /** The data source for the tree, if any . */
    private TreeData fTreeData;
    /** The default style of the table. This is never null. */
    private Style fStyle;

    // Borders
    /** The type of border. */
    private int fBorderStyle;
    /**
     * Scrollbar policies. getMode 0 scrolls by whole columns or rows; getVisibility is 0 as
     * needed, 1 never, 2 always.
     */
    private ScrollbarOptions fHScrollOptions;
    private ScrollbarOptions fVScrollOptions;
    /** Cell renderers registered by data class. */
    private Hashtable fCells;
    // Row, column and cell styles
    /** A table of styles for specific columns. */
    private IntHashtable fColStyles;
    /** A table of styles for specific rows. */
    private IntHashtable fRowStyles;
    /** A table of styles for specific cells. */
    private IntHashtable fCellStyles;
    /**
     * A Vector that keeps track of the priority order of the column and
     * row styles. This is necessary for take proper care of inheritance.
     */
    private Vector fStylePriority;
    /** A table of column headers. */
    private IntHashtable fColHeaderData;
    /** A table of row headers. */
    private IntHashtable fRowHeaderData;
    /** Column options. */
    private OptionsColumn fColOptions;
    /** Row options. */
    private OptionsRow fRowOptions;
    /** The number of columns in the data source. */
    private int fColCount;
    /** The number of rows in the data source. */
    private int fRowCount;
    /** Table to keep track of each explicity set column width. */
    private IntHashtable fColWidth;
    /** Table to keep track of each explicity set row height. */
    private IntHashtable fRowHeight;
    /** The horizontal offset of the table. */
    private int fHOffset;
    /** The vertical offset of the table. */
    private int fVOffset;
    /** A listener for the vertical and horizontal scrollbars. */
    private AdjustmentHandler fAdjustmentHandler;
    /** Horizontal scroll bar. */
    private MWScrollbar fHScroll;
    /** Vertical scroll bar. */
    private MWScrollbar fVScroll;
    /**
     * A flag set in a thread safe manner that tells the paint method
     * that the offsets have changed since the current rendering
     * commenced.
     */
    private boolean fNeedsUpdate;
    /** A flag set while the table is rendering itself. */
    private boolean fPainting;
    /**
     * Cached version of the Horizontal offset saved in case
     * the table is scrolled while it is rendering itself.
     */
    private int fCachedHOffset;
    /**
     * Cached version of the Vertical offset saved in case
     * the table is scrolled while it is rendering itself.
     */
    private int fCachedVOffset;
    /** Selection object. */
    private Selection fSelection;
    /** A point representing the cell/header being tracked. */
    private Point fTrackingCell;
    /** A point representing the cell being edited, if any. */
    private Point fEditingCell;
    /** The active cell in Excel mode. */
    private Point fActiveCell;
    /**
     * If in Excel mode, this is the bounding rectangle for the
     * active cell drawn with a special highlighted border.
     */
    private Rectangle fActiveBorder;
    /**
     * A flag to indicate that zero width columns should be considered
     * when checking for a column resize.
     */
    private boolean fResizeZeroWidthColumns;
    /** Flag used by the trackers for context trigger handling. */
    private boolean fContextTriggerAware;
    /** For Windows look and feel. */
    private boolean fNoSelectionFocus;
    // For Excel mode
    /** For Excel mode, set when editing was started without a key press. */
    private boolean fDblClickEdit;
    /** For Excel mode. */
    private boolean fExcelMode;
    /** For Excel mode. */
    private ExcelHandler fExcelHandler;
    /** Flag indicating anchor cell is to be visible. */
    private boolean fAnchorVisible;
    /** Type of cursor. */
    private int fCursorType;
    /**
     * A Font object is maintained for the table.
     * This font reflects the cumulative font setting for the table.
     */
    private Font fCurFont;
    /**
     * A Dimension object is maintained for the table.
     * This reflects the preferred size of the cells in the table.
     */
    private Dimension fPreferredCellSize;
    /** Preferred table size. */
    private Dimension fPreferredTableSize;
    /** Include or not the scrollbars in preferred size. */
    private boolean fIncludeScroll;
    /** A cached version of the Insets for the table, based on the border style. */
    private Insets fInsets;
    /**
     * All painting and extend selection tracking is buffered offscreen for
     * rendering efficiency
     */
    private Offscreen fOffscreen;
    /** Color used to fill the area outside the cells. */
    private Color fTableBackground;

    /** List of item listeners. */
    private ItemListener fItemListener;
    /** List of action listeners. */
    private ActionListener fActionListener;
    /** List of value listeners. */
    private Vector fValueListener;
    /** List of table listeners. */
    private Vector fTableListener;

    // For the actionCommand property. Returned by the getActionCommand method.
    private String fActionCommand;

    // The TreeCellData object used in the getCellData() call.
    private TreeCellData fTreeCellData;

    // Should we paint the rootlines in the tree or not?
    private boolean fShowRootlines;

    // Column to expand to take up the extra space when the table is resized.
    private int fAutoExpandCol;
    // The minimum width of the just mentioned column
    private int fMinAutoColWidth;
    /**
     * Widest preferred cell width in the auto-expand column, -1 when unknown. It is the column's
     * floor under AUTO_MIN_SIZE.
     */
    private int fBiggestCellWidth;

    /**
     * Row holding the Windows-style focus rectangle, -1 when there is none.
     */
    private int fWindowsFocusIndex;
    /**
     * Column of that rectangle, or -1 in row mode.
     */
    private int fWindowsFocusCol;

    // Scrollbar visibility and bounds, applied to the scrollbars on the next paint
    private boolean fHScrollVisAWT;
    private boolean fVScrollVisAWT;
    /**
     * Pending scrollbar bounds, null once paint has applied them.
     */
    private Rectangle fHScrollBoundsAWT;
    private Rectangle fVScrollBoundsAWT;

    /**
     * Constructs a new table with the default values.
     * @param treeData the TreeData
     */
    public Table(final TreeData treeData) {
        // SimpleData takes the column count first: one column, no rows.
        initTable(new SimpleData(1, 0), treeData);
    }

    /**
     * Constructs a new table with the default values.
     * @param data the data
     */
    public Table(final TableData data) {
        initTable(data, null);
    }

    /**
     * Constructs a new table with the default values.
     *
     * @param rows the no. of rows
     * @param cols the no. of columns
     */
    public Table(final int rows, final int cols) {
        // SimpleData takes columns before rows, so the arguments are swapped here.
        initTable(new SimpleData(cols, rows), null);
    }

    /**
     *  Constructs a new table with default values
     */
    public Table() {
        this(10, 10);
    }

    /**
     * Selects the specified bounding rectangles in the table.
     *
     * @param bounds the bounds
     */
    public void select(final Rectangle[] bounds) {
        getSelection().select(bounds);
        if (isShowing()) {
            repaint();
        }
    }

    /**
     * Selects the specified bounding rectangles in the table.
     *
     * @param bounds the bounds
     */
    public void select(final Rectangle bounds) {
        getSelection().select(bounds);
        if (isShowing()) {
            repaint();
        }
    }

    /**
     * Selects the table cell specified by row and column.
     *
     * @param row the row
     * @param col the column
     */

    public void select(final int row, final int col) {
        // Selection rectangles hold the column in x and the row in y.
        final Rectangle bounds = new Rectangle(col, row, 1, 1);
        getSelection().select(bounds);
        if (isShowing()) {
            repaint();
        }
    }

    /**
     * Deselects all selected elements in the table.
     */
    public void deselectAll() {
        getSelection().clearSelection(false);
        if (isShowing()) {
            repaint();
        }
    }

    /**
     * Get the first selected column.
     *
     * @return the first selected column or
     *           NO_INDEX if no column is selected
     */
    public int getFirstSelectedColumn() {
        final Rectangle[] selections = fSelection.getSelection();
        // The column count is the "none found" start value, so an empty selection gives NO_INDEX.
        int result = fData.getWidth();
        for (int i = 0; i < selections.length; i++) {
            if (selections[i].x < result) {
                result = selections[i].x;
            }
        }

        if (result == fData.getWidth()) {
            result = NO_INDEX;
        }

        return result;
    }

    /**
     * Get the first selected row.
     *
     * @return the first selected row or NO_INDEX if no row is selected
     */
    public int getFirstSelectedRow() {
        final Rectangle[] selections = fSelection.getSelection();
        int result = fData.getHeight();
        for (int i = 0; i < selections.length; i++) {
            if (selections[i].y < result) {
                result = selections[i].y;
            }
        }
        if (result == fData.getHeight()) {
            result = NO_INDEX;
        }
        return result;
    }

    /**
     * Get the last selected row.
     *
     * @return the last selected row or NO_INDEX if no row is selected
     */
    public int getLastSelectedRow() {
        final Rectangle[] selections = fSelection.getSelection();
        // Takes the largest bottom row among the rectangles; the start value -1 means an empty
        // selection gives NO_INDEX.
        int result = -1;
        for (int i = 0; i < selections.length; i++) {
            if (selections[i].y + selections[i].height - 1 > result) {
                result = selections[i].y + selections[i].height - 1;
            }
        }

        if (result == -1) {
            result = NO_INDEX;
        }

        return result;
    }

    /**
     * Get the first item in the selection.
     *
     * @return the selected item
     */
    public Object getFirstSelectedItem() {
        final Rectangle[] selections = fSelection.getSelection();
        int x = fData.getWidth();
        int y = fData.getHeight();
        Object result = null;
        for (int i = 0; i < selections.length; i++) {
            if (selections[i].y < y || selections[i].x < x) {
                x = selections[i].x;
                y = selections[i].y;
            }
        }
        if (x < fData.getWidth() && y < fData.getHeight()) {
            result = getData().getData(y, x);
        }
        return result;
    }

    /**
     * Determines if the specified cell is selected or not.
     *
     * @param row the row
     * @param col the column
     *
     * @return true if the cell is selected, otherwise false
     */
    public boolean isSelected(final int row, final int col) {
        return fSelection.isSelected(row, col);
    }

    /**
     * Returns an enumeration of selected cells in this table.
     *
     * @return the enumeration
     */
    public Enumeration getSelectedCells() {
        return new CellSelectionEnumerator();
    }

    /**
     * Get the selected columns.
     *
     * @return the selected columns
     */
    public int[] getSelectedColumns() {
        final Rectangle[] selections = fSelection.getSelection();
        int[] result;
        if (selections.length == 0) {
            result = new int[0];
        } else if (selections.length == 1) {
            result = new int[selections[0].width];
            for (int i = 0; i < selections[0].width; i++) {
                result[i] = selections[0].x + i;
            }
        } else {
            // With several rectangles, columns are merged without duplicates in the order first
            // seen. Example: x 0 width 2 and x 1 width 2 give 0, 1, 2.
            final IntBuffer cols = new IntBuffer();
            for (int i = 0; i < selections[0].width; i++) {
                cols.append(selections[0].x + i);
            }
            for (int i = 1; i < selections.length; i++) {
                for (int j = 0; j < selections[i].width; j++) {
                    final int col = selections[i].x + j;
                    int k;
                    for (k = 0; k < cols.length()
                                && col != cols.getAt(k); k++) {
                    }
                    if (k == cols.length()) {
                        cols.append(col);
                    }
                }
            }

            result = new int[cols.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = cols.getAt(i);
            }
        }

        return result;
    }

    /**
     * Get the selected rows.
     *
     * @return the selected rows
     */
    public int[] getSelectedRows() {
        final Rectangle[] selections = fSelection.getSelection();
        int[] result;
        if (selections.length == 0) {
            result = new int[0];
        } else if (selections.length == 1) {
            result = new int[selections[0].height];
            for (int i = 0; i < selections[0].height; i++) {
                result[i] = selections[0].y + i;
            }
        } else {
            // Rows are merged without duplicates in the order first seen, as in
            // getSelectedColumns.
            final IntBuffer rows = new IntBuffer();
            for (int i = 0; i < selections[0].height; i++) {
                rows.append(selections[0].y + i);
            }
            for (int i = 1; i < selections.length; i++) {
                for (int j = 0; j < selections[i].height; j++) {
                    final int row = selections[i].y + j;
                    int k;
                    for (k = 0; k < rows.length()
                                && row != rows.getAt(k); k++) {
                    }
                    if (k == rows.length()) {
                        rows.append(row);
                    }
                }
            }

            result = new int[rows.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = rows.getAt(i);
            }
        }

        return result;
    }

    /**
     * Determines if the rootlines will be drawn in a tree.
     *
     * @return true if rootlines will be drawn, otherwise false
     */
    public boolean getShowRootlines() {
        return fShowRootlines;
    }

    /**
     * Toggle display of the tree rootlines. This parameter affects the
     * tree displayed in the column with the indent.
     *
     * @param value True for showing rootlines,
     *             false for not showing rootlines
     */
    public void setShowRootlines(final boolean value) {
        fShowRootlines = value;
    }

    /**
     * Get the tree data for the table.
     *
     * @return the data
     */
    public TreeData getTreeData() {
        return fTreeData;
    }

    /**
     * Sets the tree data for the table.
     *
     * @param treeData the data
     */
    protected void setTreeData(final TreeData treeData) {
        fTreeData = treeData;
        // Also links the tree data back to this table; treeData must not be null.
        fTreeData.setTable(this);
    }

    /**
     * Gets the data for the table.
     * This method only returns the raw data without consideration
     * of headers or the tree.
     *
     * @return the TableData interface for the specified data
     */
    public TableData getData() {
        return fData;
    }

    // **************************************************************************
    //
    //              table settings
    //
    // **************************************************************************
    /**
     * Returns the table size.
     *
     * @return the table size
     */
    public Dimension getTableSize()  {
        // Counts come from the last bounds event, not from the data source directly.
        return new Dimension(fColCount, fRowCount);
    }

    /**
     * Gets the style for the table.
     *
     * @return the style for the table
     */
    public Style getTableStyle() {
        return fStyle;
    }

    /**
     * Sets the style for the table.
     *
     * @param style the style
     */
    public void setTableStyle(final Style style) {
        // Must not be null: fonts, colors and every cell style chain read the table style
        // unchecked.
        fStyle = style;
    }

    /**
     * Gets the value of the border style.  Default is Table.BORDER_BEVEL.
     *
     * @return the value of the border style
     */
    public int getBorderStyle() {
        return fBorderStyle;
    }

    /**
     * Sets the value of the border style.
     * @param style can be one of,<br>
     * 		Table.BORDER_NONE, Table.BORDER_SIMPLE or Table.BORDER_BEVEL.
     *
     */
    public void setBorderStyle(final int style) {
        switch (style) {
            case BORDER_NONE:
            case BORDER_SIMPLE:
            case BORDER_BEVEL:
                if (fBorderStyle != style) {
                    fInsets = null; // Force re-compute
                    fBorderStyle = style;
                    layoutScrollbars();
                }
                break;
            default: // Ignore request
                break;
        }
    }

    /**
     * Gets the horizontal scrollbar options.
     *
     * @return the options for the horizontal scrollbar
     */
    public ScrollbarOptions getHScrollbarOptions() {
        return fHScrollOptions;
    }

    /**
     * Sets the horizontal scrollbar options
     * @param options (see ScrollbarOptions)
     */
    public void setHScrollbarOptions(final ScrollbarOptions options) {
        fHScrollOptions = options;
    }

    /**
     * Gets the vertical scrollbar options
     * @return the options for the vertical scrollbar
     */
    public ScrollbarOptions getVScrollbarOptions() {
        return fVScrollOptions;
    }

    /**
     * Sets the Vertical scrollbar options
     * @param options (see ScrollbarOptions)
     */
    public void setVScrollbarOptions(final ScrollbarOptions options) {
        fVScrollOptions = options;
    }

    /**
     * Gets the selection options for the table.
     * @see SelectionOptions
     */
    public SelectionOptions getSelectionOptions() {
        return fSelection.getOptions();
    }

    /**
     * Sets the selection options for the table.
     * @see SelectionOptions
     */
    public void setSelectionOptions(final SelectionOptions options) {
        fSelection.setOptions(options);
    }

    public void setScrollOnExpand(final boolean value) {
        fRowOptions.setScrollOnExpand(value);
    }

    public boolean getScrollOnExpand() {
        return fRowOptions.getScrollOnExpand();
    }

    /**
     * Gets the index of the first column visible in the table.
     *
     * @return the index.  If, for some reason, there are no columns visible,
     * NO_INDEX is returned.
     */
    public int getFirstColumn() {
        // Probes just right of the row headers; NO_INDEX when no column is there.
        return columnAt(getContentBounds().x
                        + getRowOptions().getHeaderWidth());
    }

    /**
     *  Sets the index of the first column visible in the table.
     *  @param col The index of the column which will be the first
     *  column visible in the table
     */
    public void setFirstColumn(final int col)  {
        // Get the offset of col left of the client window
        int newColOffset = columnOffset(col);
        // The target is clamped to the scrollbar maximum, so asking for a column near the end
        // shows the last page instead. Example: maximum 560 and column 8 at 640 give 560.
        final int maxColOffset = fHScroll.getMaximum();
        final int prevColOffset = fHScroll.getValue();
        if (newColOffset > maxColOffset) {
            // If we couldn't scroll to the offset past the column left of the
            // client window then scroll to the last possible offset.
            newColOffset = maxColOffset;
        }

        // If we are about to scroll the new offset then scroll the table
        if (newColOffset != prevColOffset) {
            setHOffset(newColOffset, false);
            fHScroll.setValue(newColOffset);
            adjustScrollbars();
            repaint();
        }
    }

    /**
     * Gets the index of the first visible row in the table.
     *
     * @return the index.  If, for some reason, there are no rows visible,
     * NO_INDEX is returned.
     */
    public int getFirstRow()  {
        return rowAt(getContentBounds().y + getColumnOptions().getHeaderHeight());
    }

    /**
     *  Gets the index of the last visible row in the table.
     *  @return The index.  If, for some reason, there are no rows visible,
     * the last row of the table is returned.
     */
    public int getLastRow() {
        final Rectangle bounds = getContentBounds();
        final int y = bounds.y + bounds.height - 1;
        int result = rowAt(y);
        // NO_INDEX at the bottom edge means the data ends above it, so the last data row is
        // reported.
        if (result == NO_INDEX) {
            result = fRowCount - 1;
        } else {
            // If there is room for a whole row, report the last
            // fully visible row
            if (bounds.height >= getRowHeight(result)
                + getColumnOptions().getHeaderHeight()) {
                // Steps one row-height up from the edge, skipping a last row that is only partly
                // shown.
                result = rowAt(y - getRowHeight(result) + 1);
            }
        }
        return result;
    }

    /**
     *  Sets the index of the first row visible in the table.
     *  @param row The index of the row which will be the first
     *  row visible in the table
     */
    public void setFirstRow(final int row) {
        // Save the old row offset and the maximum row offset
        int newRowOffset = rowOffset(row);
        // Clamped to the scrollbar maximum in the same way as setFirstColumn.
        final int maxRowOffset = fVScroll.getMaximum();
        final int prevRowOffset = fVScroll.getValue();
        if (newRowOffset > maxRowOffset) {
            // If we couldn't scroll to the offset past the row above the
            // client window then scroll to the last possible offset.
            newRowOffset = maxRowOffset;
        }
        // If we are about to scroll the new offset then scroll the table
        if (newRowOffset != prevRowOffset) {
            setVOffset(newRowOffset, false);
            fVScroll.setValue(newRowOffset);
            adjustScrollbars();
            repaint();
        }

    }

    /**
     * Determines if the anchor is visible or not.
     * @return <code>true</code> if the anchor is visible, otherwise <code>false</code>
     *
     */
    public boolean isAnchorVisible() {
        return fAnchorVisible;
    }

    /**
     * Specifies whether or not the anchor is visible.
     *
     * @param value <code>true</code> if the anchor should be visible, otherwise
     *              <code>false</code>
     */
    public void setAnchorVisible(final boolean value) {
        fAnchorVisible = value;
    }

    /** For Windows look and feel. */
    public boolean isWindowsNoSelectionFocus() {
        return fNoSelectionFocus;
    }

    /** For Windows look and feel. */
    public void setWindowsNoSelectionFocus(final boolean value) {
        fNoSelectionFocus = value;
    }

    /**
     * Determines if the table is in Excel mode. In Excel mode the active
     * cell is drawn with a highlighted border and the tab, return, home,
     * end and arrow keys navigate between cells.
     *
     * @return <code>true</code> if the table is in Excel mode, otherwise <code>false</code>
     */
    public boolean isExcelMode() {
        return fExcelMode;
    }

    /**
     * Specifies whether or not the table is in Excel mode.
     *
     * @param value <code>true</code> to turn Excel mode on, otherwise
     *              <code>false</code>
     */
    public void setExcelMode(final boolean value) {
        // The Excel key handler exists only while Excel mode is on.
        if (value != fExcelMode) {
            fExcelMode = value;
            if (value) {
                fExcelHandler = new ExcelHandler();
            } else {
                fExcelHandler = null;
            }
        }
    }

    /**
     *  Gets the value of the cursor.
     *  @return Type of cursor
     */
    public int getCursorType() {
        return fCursorType;
    }

    /**
     *  Sets the value of the cursor.
     *  @param type Type of cursor
     */
    public void setCursorType(final int type) {
        // Cursor.getPredefinedCursor throws IllegalArgumentException for a type outside the
        // predefined range instead of returning null, so such a type ends in an exception, not a
        // silent ignore.
        if (Cursor.getPredefinedCursor(type) != null) {
            fCursorType = type;
        }
    }

    /**
     * Font and colors are stored on the table style, not on the component, so these accessors and
     * cell rendering share one value.
     */
    public java.awt.Font getFont() {
        return getTableStyle().getFont();
    }

    public void setFont(final java.awt.Font font) {
        getTableStyle().setFont(font);
    }

    public java.awt.Color getForeground() {
        return getTableStyle().getForeground();
    }

    public void setForeground(final java.awt.Color foreground) {
        getTableStyle().setForeground(foreground);
    }

    public java.awt.Color getBackground() {
        return getTableStyle().getBackground();
    }

    public void setBackground(final java.awt.Color background) {
        getTableStyle().setBackground(background);
    }

    public java.awt.Color getTableBackground() {
        return fTableBackground;
    }

    public void setTableBackground(final java.awt.Color background) {
        fTableBackground = background;
    }

    public Object getCellData(final int row, final int col) {
        Object result = null;
        // The row-header column is checked before the column-header row, so (HEADER_INDEX,
        // HEADER_INDEX) returns the row header data for HEADER_INDEX.
        if (col == HEADER_INDEX) {
            result = getRowHeaderData(row);
        } else if (row == HEADER_INDEX) {
            result = getColumnHeaderData(col);
        } else if (getTreeData() != null
                   && col == TREE_INDEX) {
            final int id = getTreeData().getItemId(row);

            // One TreeCellData is reused for every tree cell and overwritten on each call, so
            // callers must read or copy it before calling again.
            if (fTreeCellData == null) {
                fTreeCellData = new TreeCellData();
            }
            fTreeCellData.setBranch(getTreeData().isBranch(id));
            fTreeCellData.setExpanded(getTreeData().isExpanded(id));
            fTreeCellData.setHasChildren(getTreeData().hasChildren(id));
            fTreeCellData.setDepth(getTreeData().getDepth(id));

            result = fTreeCellData;
        } else {
            result = fData.getData(row, col);
        }

        return result;
    }

    public void setCellData(final int row, final int col, final Object value) {
        // Header cells are not written; all other indices go straight to the data source.
        if (col != HEADER_INDEX
            && row != HEADER_INDEX) {
            fData.setData(row, col, value);
        }
    }

    /**
     * Builds the style chain for a cell by re-basing shared Style objects: table style at the
     * bottom, then the lower-priority of the row and column styles, then the higher one, then the
     * cell style on top. Priority is the position in fStylePriority, so whichever row or column
     * style was set more recently wins. Example: set column 2's style, then row 5's, and at (5, 2)
     * row 5's style sits above column 2's. Every call rewires the base styles of these shared
     * objects.
     */
    public Style getCellStyle(final int row, final int col) {
        final Style rowStyle = getRowStyle(row);
        final Style colStyle = getColumnStyle(col);
        Style cellStyle = null;
        Style baseStyle = getTableStyle();

        // Get the priority for the column and row styles.
        // This pays attention to whether we are at a header.
        // We need to keep track of priority only for
        // non-header elements.
        int rowPri = -1;
        int colPri = -1;

        // First check to see if there are any styles associated with the
        // cell.
        final IntHashtable table = (fCellStyles != null)
                                   ? (IntHashtable) fCellStyles.get(row) : null;
        if (table != null) {
            cellStyle = (Style) table.get(col);
        }

        if (rowStyle != null) {
            rowPri = fStylePriority.indexOf(rowStyle);
        }
        if (colStyle != null) {
            colPri = fStylePriority.indexOf(colStyle);
        }

        // A row style is not applied in the row-header column, and a column style is not applied
        // in the column-header row. When the two priorities are equal, including when neither
        // style exists, no row or column style is chained.
        if (rowPri < colPri) {
            // Row style is less important
            if (col > HEADER_INDEX
                && rowStyle != null) {
                rowStyle.setBaseStyle(baseStyle);
                baseStyle = rowStyle;
            }
            if (row > HEADER_INDEX
                && colStyle != null) {
                colStyle.setBaseStyle(baseStyle);
                baseStyle = colStyle;
            }
        } else if (colPri < rowPri) {
            // Column style is less important
            if (row > HEADER_INDEX
                && colStyle != null) {
                colStyle.setBaseStyle(baseStyle);
                baseStyle = colStyle;
            }
            if (col > HEADER_INDEX
                && rowStyle != null) {
                rowStyle.setBaseStyle(baseStyle);
                baseStyle = rowStyle;
            }
        }
        // The cell style always ends on top, whatever the row and column priorities are.
        if (cellStyle != null) {
            cellStyle.setBaseStyle(baseStyle);
            baseStyle = cellStyle;
        }

        return baseStyle;
    }

    public void setCellStyle(final int row, final int col,
                             final Style rowStyle) {
        // A null style removes the cell style, and a row's table is dropped once it holds no
        // styles.
        synchronized (fCellStyles) {
            // Check to see if there is any existing style
            // for the specified cell.
            IntHashtable table = (IntHashtable) fCellStyles.get(row);
            if (table != null) {
                // Remove any previous style
                table.remove(col);
                if (table.size() == 0 && rowStyle == null) {
                    fCellStyles.remove(row);
                }
            }

            if (rowStyle != null) {
                // Now put the new style
                if (table == null) {
                    table = new IntHashtable(37);
                    fCellStyles.put(row, table);
                }
                table.put(col, rowStyle);
            }
        }
    }

    public int getAutoExpandColumn() {
        int result = fAutoExpandCol;
        final int len = getData().getWidth();

        // EXPAND_LAST resolves to the current last column, so it follows changes in the column
        // count. With no columns, EXPAND_LAST itself is returned.
        if (result == EXPAND_LAST && len > 0) {
            result = len - 1;
        }

        return result;
    }

    public void setAutoExpandColumn(final int value) {
        fAutoExpandCol = value;

        // The widest-cell value is rebuilt for the new column before any expansion.
        refreshBiggestCellWidth();

        if (isShowing()) {
            expandColumn();
        }
    }

    public int getMinAutoExpandColumnWidth() {
        return fMinAutoColWidth;
    }

    public void setMinAutoExpandColumnWidth(final int width) {
        fMinAutoColWidth = width;

        refreshBiggestCellWidth();
        if (isShowing()) {
            expandColumn();
        }
    }

    /**
     * Rescans every row of the auto-expand column for the widest preferred cell width, then
     * expands the column. -1 means no width is known.
     */
    private void refreshBiggestCellWidth() {
        final Dimension size = new Dimension();
        final int col = getAutoExpandColumn();

        fBiggestCellWidth = -1;

        if (col != -1) {
            for (int i = 0; i < getData().getHeight(); i++) {
                final Cell cell = getCell(i, col);

                if (cell != null) {
                    cell.getPreferredCellSize(i, col, size);

                    if (size.width > fBiggestCellWidth) {
                        fBiggestCellWidth = size.width;
                    }
                }
            }

            // Expands even when the table is not showing, unlike the public setters.
            expandColumn();
        }
    }

    public void setResizeZeroWidthColumns(final boolean value) {
        fResizeZeroWidthColumns = value;
    }

    boolean isResizeZeroWidthColumns() {
        return fResizeZeroWidthColumns;
    }

    boolean isContextTriggerAware() {
        return fContextTriggerAware;
    }

    public void setContextTriggerAware(final boolean value) {
        fContextTriggerAware = value;
    }

    public OptionsColumn getColumnOptions() {
        return fColOptions;
    }

    public void setColumnOptions(final OptionsColumn options) {
        fColOptions = options;
    }

    public int getColumnWidth(final int col) {
        int result = getColumnOptions().getDefaultWidth();

        // The row-header column's width is the row options' header size.
        if (col == HEADER_INDEX) {
            result = getRowOptions().getHeaderSize();
        } else {
            final Integer tmpObj = (Integer) fColWidth.get(col);
            if (tmpObj != null) {
                result = tmpObj.intValue();
            }
        }

        return result;
    }

    public void setColumnWidth(final int col, final int width) {
        // A width change can free or use space, so the auto-expand column is recomputed before the
        // scrollbars are laid out.
        setColumnWidth(col, width, true);
        layoutScrollbars();
        repaint();
    }

    /**
     * We have a variant calling this method that is used in the
     * expandColumn method so that we don't get into a nasty loop
     * with infinite recursion of expanding columns.
     */
    private void setColumnWidth(final int col, final int width,
                                final boolean doExpand) {
        if (col == HEADER_INDEX) {
            getRowOptions().setHeaderSize(width);
        } else {
            // DEFAULT_SIZE only clears the override, returning the column to the default width.
            fColWidth.remove(col);
            if (width != DEFAULT_SIZE) {
                fColWidth.put(col, new Integer(width));
            }
        }
        // In Excel mode, a width change at or left of a selection's right edge shifts the cached
        // active border, so the border is dropped and rebuilt on the next paint.
        if (fExcelMode) { // Get rid of active cell border
            if (fActiveBorder != null) {
                final Rectangle[] rects = fSelection.getSelection();
                for (int i = 0; i < rects.length; i++) {
                    if (col < rects[i].x + rects[i].width) {
                        fActiveBorder = null; // Force re-compute
                        break;
                    }
                }
            }
        }

        if (doExpand) {
            expandColumn();
        }
    }

    public Style getColumnStyle(final int col) {
        Style result = null;
        if (fColStyles != null) {
            result = (Style) fColStyles.get(col);
        }
        return result;
    }

    public void setColumnStyle(final int col, final Style colStyle) {
        // Replacing a style removes the old one from fStylePriority and appends the new one.
        // Setting a column style, even a second time, therefore gives it priority over every style
        // set earlier. Null removes the style.
        synchronized (fColStyles) {
            // check to see if there is an existing column style
            // for the specified column
            final Style oldColStyle = (Style) fColStyles.get(col);

            // If there was an old one, remove it
            if (oldColStyle != null) {
                fStylePriority.removeElement(oldColStyle);
                fColStyles.remove(col);
            }

            // If provided a new one, add it
            if (colStyle != null) {
                fStylePriority.addElement(colStyle);
                fColStyles.put(col, colStyle);
            }
        }
    }

    public Object getColumnHeaderData(final int col) {
        Object result = null;
        if (fColHeaderData.containsKey(col)) {
            result = fColHeaderData.get(col);
        }
        // An unset header, or one set to null, shows the automatic label built from the options.
        if (result == null) {
            result = TableUtils.buildAutoLabel(
                         getColumnOptions().getAutoLabel(), col);
        }
        return result;
    }

    public void setColumnHeaderData(final int col, final Object value) {
        if (fColHeaderData.containsKey(col)) {
            fColHeaderData.remove(col);
        }
        if (value != null) {
            fColHeaderData.put(col, value);
        }
    }

    public OptionsRow getRowOptions() {
        return fRowOptions;
    }

    public void setRowOptions(final OptionsRow options) {
        fRowOptions = options;
    }

    public int getRowHeight(final int row) {
        int result = getRowOptions().getDefaultHeight();

        if (row == HEADER_INDEX) {
            result = getColumnOptions().getHeaderSize();
        } else {
            final Integer tmpObj = (Integer) fRowHeight.get(row);
            if (tmpObj != null) {
                result = tmpObj.intValue();
            }
        }

        return result;
    }

    /**
     * DEFAULT_SIZE clears the override. Unlike setColumnWidth, nothing is expanded, laid out or
     * repainted here.
     */
    public void setRowHeight(final int row, final int value) {
        if (row == HEADER_INDEX) {
            getColumnOptions().setHeaderSize(value);
        } else {
            fRowHeight.remove(row);
            if (value != DEFAULT_SIZE) {
                fRowHeight.put(row, new Integer(value));
            }
        }
        if (fExcelMode)  { // Get rid of active cell border
            if (fActiveBorder != null) {
                final Rectangle[] rects = fSelection.getSelection();
                for (int i = 0; i < rects.length; i++) {
                    if (row < rects[i].y + rects[i].height) {
                        fActiveBorder = null; // Force re-compute
                        break;
                    }
                }
            }
        }
    }

    public Style getRowStyle(final int row) {
        Style result = null;
        if (fRowStyles != null) {
            result = (Style) fRowStyles.get(row);
        }
        return result;
    }

    public void setRowStyle(final int row, final Style rowStyle) {
        // Same priority rule as setColumnStyle: the style set last outranks all earlier ones.
        synchronized (fRowStyles) {
            // check to see if there is an existing row  style
            // for the specified row
            final Style oldRowStyle = (Style) fRowStyles.get(row);

            // If there was an old one, remove it
            if (oldRowStyle != null) {
                fStylePriority.removeElement(oldRowStyle);
                fRowStyles.remove(row);
            }

            // If provided a new one, add it
            if (rowStyle != null) {
                fStylePriority.addElement(rowStyle);
                fRowStyles.put(row, rowStyle);
            }
        }
    }

    public Object getRowHeaderData(final int row) {
        Object result = null;
        if (fRowHeaderData.containsKey(row)) {
            result = fRowHeaderData.get(row);
        }
        if (result == null) {
            result = TableUtils.buildAutoLabel(
                         getRowOptions().getAutoLabel(), row);
        }
        return result;
    }

    public void setRowHeaderData(final int row, final Object value) {
        if (fRowHeaderData.containsKey(row)) {
            fRowHeaderData.remove(row);
        }
        if (value != null) {
            fRowHeaderData.put(row, value);
        }
    }

    /**
     * Allows users to register their own cell renderer for a data class.
     * A null cell removes the registration.
     */
    public void registerCellType(final Class cellClass, final Cell cell) {
        if (fCells.containsKey(cellClass)) {
            fCells.remove(cellClass);
        }
        if (cell != null) {
            fCells.put(cellClass, cell);
        }
    }

    public Point findCell(final int x, final int y) {
        // Returns x = column and y = row. Inside a header strip the index is HEADER_INDEX, outside
        // the content area NO_INDEX, and in column 0's indent under a tree TREE_INDEX.
        final Point result =
            new Point(NO_INDEX, NO_INDEX);
        final Rectangle contentRect = getContentBounds();
        final int rowHeaderWidth = getRowOptions().getHeaderWidth();
        final int colHeaderHeight = getColumnOptions().getHeaderHeight();

        // If the point isn't even in the content bounds then don't do
        // anything.
        if (contentRect.contains(x, y)) {
            // If the point isn't in the row header area then translate it to
            // find the column.
            if ((x - contentRect.x) < rowHeaderWidth) {
                result.x = HEADER_INDEX;
            } else {
                result.x = columnAt(x);
            }
            // If the point isn't in the column header area then translate to
            // find the row.
            if ((y - contentRect.y) < colHeaderHeight) {
                result.y = HEADER_INDEX;
            } else {
                result.y = rowAt(y);
            }
        }

        // If we have a tree and we are in the first column
        // then check to see if we are in the tree area
        if (getTreeData() != null && result.x == 0 && result.y > -1) {
            // contentRect is reused for the cell's indented bounds; a point left of where the
            // content starts lies in the tree indent.
            getCellBoundsInternal(result.y, result.x, true, contentRect);
            if (x < contentRect.x) {
                result.x = TREE_INDEX;
            }
        }

        return result;
    }

    public Cell getCell(final int row, final int col) {
        Object cellValue;

        if (col == HEADER_INDEX) {
            cellValue = getRowHeaderData(row);
        } else if (row == HEADER_INDEX) {
            cellValue = getColumnHeaderData(col);
        } else {
            // A non-null getDataAsText value is used instead of the raw value when choosing the
            // renderer.
            cellValue = fData.getDataAsText(row, col);
            if (cellValue == null) {
                cellValue = fData.getData(row, col);
            }
        }

        return getCell(cellValue);
    }

    /**
     * An exact class match is tried first. Otherwise the first registered class that the data's
     * class extends or implements is used, in Hashtable enumeration order, so with several
     * matching registrations the choice is not fixed. Null data uses the String renderer, and no
     * match gives null.
     */
    public Cell getCell(final Object cellData) {
        final Cell result;
        Class cellClass = null;

        if (cellData == null) {
            // Get the CellText object
            cellClass = String.class;
            result = (Cell) fCells.get(cellClass);
        } else {
            // Get the class of the data so we can find
            // the proper cell renderer
            cellClass = cellData.getClass();
            result = (Cell) fCells.get(cellClass);
            if (result == null) {
                // We didn't find an exact match, so
                // let's see if we can find a match based upon
                // inheritance
                Cell inherited = null;
                Class inheritedFrom = null;
                for (final Enumeration e = fCells.keys();
                     e.hasMoreElements();) {
                    inheritedFrom = (Class) e.nextElement();
                    // Check to see if the original class inherits from the
                    // class we are considering
                    if (inheritedFrom.isAssignableFrom(cellClass)) {
                        inherited = (Cell) fCells.get(inheritedFrom);
                        break;
                    }
                }
                return inherited;
            }
        }

        return result;
    }

    /**
     * Repaints the range spanned by the two corner cells, clipped to the data area so headers are
     * left alone. The 5 ms delay lets AWT merge nearby requests.
     */
    public void repaintCells(final int startRow, final int startCol,
                             final int endRow, final int endCol) {
        final int row = startRow, col = startCol;
        final int numCols = endCol - startCol + 1;
        final int numRows = endRow - startRow + 1;
        Rectangle repaintRect = getCellBounds(row, col);
        final Rectangle tableRect = getContentBounds();
        final int headerWidth = getRowOptions().getHeaderWidth();
        final int headerHeight = getColumnOptions().getHeaderHeight();

        tableRect.x += headerWidth;
        tableRect.width -= headerWidth;
        tableRect.y += headerHeight;
        tableRect.height -= headerHeight;

        if (numCols > 1 || numRows > 1) {
            final Rectangle rect2 = getCellBounds(endRow, endCol);
            repaintRect = repaintRect.union(rect2);
        }

        repaintRect.setBounds(repaintRect.intersection(tableRect));
        repaint(5L, repaintRect.x, repaintRect.y, repaintRect.width,
                repaintRect.height);
    }

    public Insets getInsets() {
        // Cached until setBorderStyle clears it. Bevel is two pixels, or one under the Windows XP
        // appearance.
        if (fInsets == null) {
            switch (getBorderStyle()) {
                case Table.BORDER_NONE:
                    fInsets = new Insets(0, 0, 0, 0);
                    break;
                case Table.BORDER_SIMPLE:
                    fInsets = new Insets(1, 1, 1, 1);
                    break;
                case Table.BORDER_BEVEL:
                    fInsets = new Insets(2, 2, 2, 2);
                    if (PlatformInfo.useWindowsXPAppearance()) {
                        fInsets = new Insets(1, 1, 1, 1);
                    }
                    break;
                default:
                    fInsets = new Insets(0, 0, 0, 0);
                    break;
            }
        }
        return fInsets;
    }

    /**
     * Commits any edits that are currently in progress.  If there are
     * no edits in progress then nothing is done.
     */
    public void commitEdit() {
        // Both indices must be 0 or more; NO_INDEX in either means nothing is being edited.
        if (fEditingCell.x > -1 && fEditingCell.y > -1) {
            final Cell cell = getCell(fEditingCell.y, fEditingCell.x);
            if (cell != null) {
                cell.commitEdit(fEditingCell.y, fEditingCell.x);
            }
        }
    }

    /**
     * If a Windows-style focus rectangle was drawn and a selection now exists or focus is
     * elsewhere, widens the clip to cover that cell or row so the paint wipes it out. The new clip
     * is the union of the old clip and the focus area, clamped to the content bounds. Returns true
     * if the clip was changed.
     */
    private boolean eraseWindowsNoSelectionFocus(final Graphics gr) {
        boolean result = false;
        // Set clip to the current focus row if necessary
        if ((fNoSelectionFocus || fWindowsFocusIndex != -1) && !fExcelMode) {
            // Determine if we have a selection
            final boolean hasSel = !getSelection().isSelEmpty();

            // Determine if we have the focus
            boolean noFocus = false;
            final Window frame = getTopLevelWindow();
            if (frame != null) {
                if (frame.getFocusOwner() != this) {
                    noFocus = true;
                }
            }
            if (fWindowsFocusIndex != -1 && (hasSel || noFocus)) {
                // Get the current row and column
                int row = fWindowsFocusIndex;
                // fWindowsFocusCol -1 means row mode: the rectangle starts at column 0 and
                // stretches to the right edge.
                int col = fWindowsFocusCol == -1 ? 0 : fWindowsFocusCol;
                final Rectangle contentRect = getContentBounds();
                final Rectangle cellRect = getCellBounds(row, col);
                // If we are in row mode then "fake" to focus rectangle
                // mode by making the cell the width of the content
                // area.
                if (fWindowsFocusCol == -1) {
                    // We are in row select mode, so we really want to
                    // select the whole row.
                    cellRect.width = contentRect.width
                                     + contentRect.x - cellRect.x;
                }
                if (cellRect.intersects(contentRect)) {
                    // Get the current clip rectangle
                    final Rectangle clip = gr.getClipBounds();
                    // We will actually use the union of the cell rectangle and
                    // the current clip rectangle.
                    cellRect.setBounds(MWUtils.unionRect(clip, cellRect,
                                                         cellRect));

                    // Make sure it is within content bounds
                    if (cellRect.x < contentRect.x) {
                        cellRect.x = contentRect.x;
                    }
                    if (cellRect.y < contentRect.y) {
                        cellRect.y = contentRect.y;
                    }
                    if (cellRect.x + cellRect.width
                        > contentRect.x + contentRect.width) {
                        cellRect.width =
                            (contentRect.x + contentRect.width - cellRect.x);
                    }
                    if (cellRect.y + cellRect.height
                        > contentRect.y + contentRect.height) {
                        cellRect.height =
                            (contentRect.y + contentRect.height - cellRect.y);
                    }
                    gr.setClip(cellRect.x, cellRect.y, cellRect.width,
                               cellRect.height);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Draws the focus rectangle shown when the table has focus but nothing is selected. The first
     * time it goes on the first visible row, and on the first visible column when selecting by
     * cell, and it stays there. A selection, or selection mode 0, resets it.
     */
    public void drawWindowsNoSelectionFocus(final Graphics gr) {
        if (fNoSelectionFocus && !fExcelMode) { // Determine if we have a selection
            final boolean hasSel = !getSelection().isSelEmpty();
            final SelectionOptions options = getSelection().getOptions();
            if (options.getMode() != 0) {
                // Draw the selection rectangle when selecting by cell (0) or row (1)
                final int selectBy = options.getSelectBy();
                if (!hasSel && (selectBy == 0
                                || selectBy == 1)) {
                    // Nothing to draw while another component has the focus
                    final Window frame = getTopLevelWindow();
                    if (frame != null) {
                        if (frame.getFocusOwner() != this) {
                            return;
                        }
                    }
                    // Did we ever set our first focus spot
                    if (fWindowsFocusIndex == -1) {
                        fWindowsFocusIndex = getFirstRow();
                        if (fWindowsFocusIndex == NO_INDEX) {
                            fWindowsFocusIndex = 0;
                        }
                        if (selectBy == 0) {
                            fWindowsFocusCol = getFirstColumn();
                            if (fWindowsFocusCol == NO_INDEX) {
                                fWindowsFocusCol = 0;
                            }
                        }
                    }

                    // Get the current row and column
                    int row = fWindowsFocusIndex;
                    final int col =
                        fWindowsFocusCol == -1 ? 0 : fWindowsFocusCol;

                    final Rectangle contentRect = getContentBounds();
                    final Rectangle cellRect = getCellBounds(row, col);

                    // If we are in row mode then "fake" the focus
                    // rectangle mode by making the cell the width
                    // of the content area.
                    if (selectBy == 1) {
                        // We are in row select mode, so we really want to
                        // select the whole row.
                        // see how big the cell contents is...
                        if (getTreeData() != null && fColCount == 1) {
                            // For a single-column tree in row mode, the rectangle is narrowed to
                            // the item's preferred width when that is less than the content width.
                            final Cell renderCell = getCell(row, col);
                            final Dimension size =
                                renderCell
                                .getPreferredCellSize(row, col);
                            if (size.width < contentRect.width
                                && size.width > 0) {
                                contentRect.width = size.width + cellRect.x;
                            }
                        }
                        cellRect.width = (contentRect.width
                                          + contentRect.x - cellRect.x);
                        fWindowsFocusCol = -1;
                    }
                    if (cellRect.intersects(contentRect)) {
                        // Make sure it is within content bounds
                        final int endx = contentRect.x + contentRect.width;
                        final int endy =
                            contentRect.y + contentRect.height;

                        // Start with the content rectangle and whittle it
                        // down
                        if (cellRect.x > contentRect.x) {
                            contentRect.x = cellRect.x;
                        }
                        if (cellRect.y > contentRect.y) {
                            contentRect.y = cellRect.y;
                        }

                        // contentRect is cut down to the visible part of the cell and used as the
                        // clip, so the frame is cut off at the content edges.
                        contentRect.width =
                            (contentRect.x + cellRect.width < endx
                             ? cellRect.width
                             : (endx - contentRect.x));
                        contentRect.height =
                            (contentRect.y + cellRect.height < endy
                             ? cellRect.height
                             : (endy - contentRect.y));

                        gr.setClip(contentRect.x, contentRect.y,
                                   contentRect.width,
                                   contentRect.height);

                        // Draw the rectangle
                        Decorations.drawFocusRect(gr, cellRect.x, cellRect.y,
                                                  cellRect.width - 1,
                                                  cellRect.height - 1);

                    }
                } else {
                    fWindowsFocusIndex = -1;
                    fWindowsFocusCol = -1;
                }
            } else {
                fWindowsFocusIndex = -1;
                fWindowsFocusCol = -1;
            }
        }
    }

    public void paint(final Graphics g) {
        boolean update = false;
        boolean nsHorzScrolled = false;
        boolean nsVertScrolled = false;

        // Visibility is decided in determineScrollbarVisibility and bounds in layoutScrollbars,
        // but both reach the scrollbar components only here, at the start of a paint.
        if (fVScroll != null) {
            fVScroll.setVisible(fVScrollVisAWT);

            if (fVScrollBoundsAWT != null) {
                // Pending bounds are used once and then nulled, so a scrollbar moves only after
                // layoutScrollbars records new bounds. This lock pairs with the one
                // layoutScrollbars holds while writing them.
                synchronized (this) {

                    fVScroll.setBounds(fVScrollBoundsAWT.x,
                                       fVScrollBoundsAWT.y,
                                       fVScrollBoundsAWT.width,
                                       fVScrollBoundsAWT.height);
                    fVScrollBoundsAWT = null;
                }
            }
        }

        if (fHScroll != null) {
            fHScroll.setVisible(fHScrollVisAWT);

            if (fHScrollBoundsAWT != null) {
                synchronized (this) {

                    fHScroll.setBounds(fHScrollBoundsAWT.x,
                                       fHScrollBoundsAWT.y,
                                       fHScrollBoundsAWT.width,
                                       fHScrollBoundsAWT.height);
                    fHScrollBoundsAWT = null;
                }
            }
        }

        // While fPainting is set, setHOffset and setVOffset with refresh leave fHOffset and
        // fVOffset alone and park the new values in the cached fields, so the frame being rendered
        // keeps one offset throughout.
        fPainting = true;
        Rectangle clip = g.getClipBounds();

        // If a stale focus rectangle has to be wiped, the clip was widened to cover it, and the
        // union makes the offscreen copy cover that area as well.
        boolean kuhKlip = eraseWindowsNoSelectionFocus(g);
        if (kuhKlip) {
            clip = clip.union(g.getClipBounds());
        }

        // Render to some offscreen
        final Graphics ng = fOffscreen.startRender(g);

        // No offscreen graphics means nothing is drawn. fPainting must be cleared before leaving,
        // or scrolls would keep being parked in the cached fields.
        if (ng == null) {
            fPainting = false;
            return;
        }

        final Rectangle contentRect = getContentBounds();

        // Cells are clipped to the content area so they never paint over the border or the
        // scrollbars. The caller's clip is restored before the child scrollbars are painted.
        ng.setClip(contentRect);
        renderTable(ng, contentRect);
        ng.setClip(clip);

        super.paint(ng);

        // Now paint the border
        renderBorder(ng);

        // Draw the focus if we have lost the selection focus
        drawWindowsNoSelectionFocus(ng);

        fOffscreen.finishRender(g);

        fPainting = false;

        // See if we should invalidate the data port because it has
        // changed due to a scroll during rendering
        synchronized (this) {
            // Applies offsets that arrived during the render. Both cached fields are always
            // written as a pair, so copying both is correct even when only one axis moved.
            // Comparing them with the current values shows which axis actually changed.
            if (fNeedsUpdate) {
                nsHorzScrolled = (fHOffset != fCachedHOffset);
                nsVertScrolled = (fVOffset != fCachedVOffset);

                fHOffset = fCachedHOffset;
                fVOffset = fCachedVOffset;
                fNeedsUpdate = false;
                update = true;
            }
        }

        if (update && (nsHorzScrolled || nsVertScrolled)) {
            // We are currently moving the entire view, but we want
            // to exclude the headers from painting
            if (nsHorzScrolled && !nsVertScrolled) {
                // Only the horizontal offset changed, so the row headers on the left are unchanged
                // and the repaint starts to the right of them.
                contentRect.x += getRowOptions().getHeaderWidth();
                contentRect.width -= getRowOptions().getHeaderWidth();
            } else if (nsVertScrolled && !nsHorzScrolled) {
                // Only the vertical offset changed, so the column headers are unchanged and the
                // repaint starts below them.
                contentRect.y += getColumnOptions().getHeaderHeight();
                contentRect.height -= getColumnOptions()
                                      .getHeaderHeight();
            }

            // The data source learns about the newly visible cells before the repaint asks for
            // them.
            updateDataPort();
            repaint(contentRect.x, contentRect.y, contentRect.width,
                    contentRect.height);
        }
    }

    public void setBounds(final int x, final int y, final int width,
                          final int height) {
        super.setBounds(x, y, width, height);
        layoutScrollbars();
        // The auto-expand column is fitted to the new width, and layout runs again because that
        // width can change whether a horizontal scrollbar is needed.
        if (getAutoExpandColumn() != EXPAND_NONE) {
            expandColumn();
            layoutScrollbars();
        }
        updateDataPort();
    }

    public void setBounds(final Rectangle r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public void setSize(final int width, final int height) {
        // Routed through setBounds so resizing always lays out the scrollbars and the auto-expand
        // column.
        final Rectangle r = getBounds();
        setBounds(r.x, r.y, width, height);
    }

    public void setSize(final Dimension d) {
        final Rectangle r = getBounds();
        setBounds(r.x, r.y, d.width, d.height);
    }

    public void setIncludeScrollInPrefSize(final boolean value) {
        fIncludeScroll = value;
    }

    /**
     * Columns go into width and rows into height.
     */
    public void setPreferredTableSize(final int rows, final int cols) {
        fPreferredTableSize.width = cols;
        fPreferredTableSize.height = rows;
    }

    public void requestFocus() {
        // If a cell is being edited, let it take the focus;
        // otherwise the table takes it.
        boolean handled = false;
        final Point activeCell = getEditingCell();
        if (activeCell.x != NO_INDEX
            && activeCell.y != NO_INDEX) {
            final Cell cell = getCell(activeCell.y, activeCell.x);
            handled = cell.grabFocus(activeCell.y, activeCell.x);
        }
        if (!handled) {
            super.requestFocus();
        }
    }

    /**
     * Returns <code>true</code> if <code>getFocusOwner()</code> is this component
     * or any of it's children, otherwise <code>false</code>.
     *
     * @return <code>true</code> if <code>getFocusOwner()</code> is this component
     or any of it's children, otherwise <code>false</code>
     */
    public boolean getActiveFocus() {
        boolean result = false;
        if (MWUtils.isParentFrameActive(this)) {
            // Selection visibility 1 counts as focused whenever the parent frame is active.
            // Otherwise the focus owner, or one of its ancestors, must be this table.
            if (getSelectionOptions().getSelectionVisibility()
                == 1) {
                result = true;
            } else {
                // Is the table in focus (includes any children that have focus)?
                Component nextComponent;
                final Window parent = getTopLevelWindow();
                if (parent != null) {
                    // We are on, so trace back up the tree
                    for (nextComponent = parent.getFocusOwner();
                         nextComponent != null && nextComponent != this;
                         nextComponent = nextComponent.getParent()) {
                        // Keep starting with next component
                    }
                    result = (nextComponent == this);
                }
            }
        }
        return result;
    }

    /**
     * Uses the preferred column and row counts (8 by 15 at start) times the default column width
     * and row height, plus insets, headers and, unless turned off, both scrollbars. Example: 8
     * columns of 80, insets 2, row header 40 and scrollbar 16 give a width of 640 + 4 + 40 + 16 =
     * 700.
     */
    public Dimension getPreferredSize() {
        final Dimension result = new Dimension();
        final int width = getColumnOptions().getDefaultWidth();
        final int height = getRowOptions().getDefaultHeight();
        final Insets insets = getInsets();
        final int scrollWidth = fVScroll.getPreferredWidth();
        final int scrollHeight = fHScroll.getPreferredWidth();
        final int headerWidth = getRowOptions().getHeaderWidth();
        final int headerHeight = getColumnOptions().getHeaderHeight();

        result.width = fPreferredTableSize.width * width;
        result.height = fPreferredTableSize.height * height;
        result.width += insets.left + insets.right + headerWidth;
        result.height += insets.top + insets.bottom + headerHeight;

        if (fIncludeScroll) {
            result.width += scrollWidth;
            result.height += scrollHeight;
        }

        return result;
    }

    /**
     * Updates ranges and visibility, then records where each scrollbar goes along the far edge of
     * the content area; paint applies these bounds.
     */
    public void layoutScrollbars() {
        // determine if the scrollbars should be shown
        adjustScrollbars();

        // Compute client coordinates
        final Rectangle contentRect = getContentBounds();
        final int left = contentRect.x;
        final int top = contentRect.y;
        final int right = left + contentRect.width;
        final int bottom = top + contentRect.height;

        // Update vertical scrollbar, if present
        if (fVScroll != null) {
            final int scrollWidth = fVScroll.getPreferredWidth();
            final Rectangle scrollRect =
                new Rectangle(right, top, scrollWidth, contentRect.height);

            // These scrollbars always overlap the non-client areas
            // on a mac.
            if (TableUtils.isMac()) {
                // On the Mac a bar spans the border: one pixel longer with no border, otherwise
                // one pixel further out at each end.
                if (getBorderStyle() == Table.BORDER_NONE) {
                    scrollRect.height++;
                } else {
                    scrollRect.y -= 1;
                    scrollRect.height += 2;
                }
            }

            // If the vertical scroller doesn't overlap the header
            // then adjust the size
            if (!getVScrollbarOptions().isOverlappingHeader()) {
                final int headerHeight =
                    getColumnOptions().getHeaderHeight();
                scrollRect.y += headerHeight;
                scrollRect.height -= headerHeight;
                // We might have to set the height to zero.
                if (scrollRect.height < 0) {
                    scrollRect.height = 0;
                }
            }

            // Written under the table lock that paint holds while it reads these bounds.
            synchronized (this) {
                if (fVScrollBoundsAWT == null) {
                    fVScrollBoundsAWT = new Rectangle(scrollRect);
                } else {
                    fVScrollBoundsAWT.setBounds(scrollRect.x, scrollRect.y,
                                                scrollRect.width,
                                                scrollRect.height);
                }
            }

            // A visible bar that moves leaves stale pixels behind, so its old area is repainted.
            if (fVScroll.isVisible()) {
                final Rectangle oldValue = fVScroll.getBounds();
                if (oldValue.x != scrollRect.x
                    || oldValue.y != scrollRect.y
                    || oldValue.height != scrollRect.height
                    || oldValue.width != scrollRect.width) {
                    repaint(oldValue.x, oldValue.y, oldValue.width,
                            oldValue.height);
                }
            }
        }

        // Update horizontal scrollbar, if present
        if (fHScroll != null) {
            final int scrollHeight = fHScroll.getPreferredWidth();
            final Rectangle scrollRect =
                new Rectangle(left, bottom, contentRect.width, scrollHeight);

            // These scrollbars always overlap the non-client areas
            // on a mac.
            if (TableUtils.isMac()) {
                if (getBorderStyle() == Table.BORDER_NONE) {
                    scrollRect.width++;
                } else {
                    scrollRect.x -= 1;
                    scrollRect.width += 2;
                }
            }

            // If the horizontal scroller doesn't overlap the header
            // then adjust the size
            if (!getHScrollbarOptions().isOverlappingHeader()) {
                final int headerWidth =
                    getRowOptions().getHeaderWidth();
                scrollRect.x += headerWidth;
                scrollRect.width -= headerWidth;
                // We might have to set the width to zero.
                if (scrollRect.width < 0) {
                    scrollRect.width = 0;
                }
            }

            synchronized (this) {
                if (fHScrollBoundsAWT == null) {
                    fHScrollBoundsAWT = new Rectangle(scrollRect);
                } else {
                    fHScrollBoundsAWT.setBounds(scrollRect.x, scrollRect.y,
                                                scrollRect.width,
                                                scrollRect.height);
                }
            }

            if (fHScroll.isVisible()) {
                final Rectangle oldValue = fHScroll.getBounds();
                if (oldValue.x != scrollRect.x
                    || oldValue.y != scrollRect.y
                    || oldValue.height != scrollRect.height
                    || oldValue.width != scrollRect.width) {
                    repaint(oldValue.x, oldValue.y, oldValue.width,
                            oldValue.height);
                }
            }
        }

    }

    public String getActionCommand() {
        // Without an explicit command the component name is used.
        if (fActionCommand == null) {
            return this.getName();
        }
        return fActionCommand;
    }

    public void setActionCommand(final String command) {
        fActionCommand = command;
    }

    /**
     * @param l An action listener
     */
    public void addActionListener(final ActionListener l) {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    /**
     * @param l An action listener
     */
    public void removeActionListener(final ActionListener l) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    protected void fireActionEvent() {
        if (fActionListener != null) {
            final ActionEvent e = new ActionEvent(this,
                                            ActionEvent.ACTION_PERFORMED,
                                            getActionCommand());
            fActionListener.actionPerformed(e);
        }
    }

    /**
     * @param l A table listener
     */
    public void addTableListener(final TableListener l) {
        // Null and duplicate listeners are ignored. The list is created on first use and dropped
        // when removal empties it.
        if (l != null) {
            if (fTableListener == null) {
                fTableListener = new java.util.Vector();
            }
            if (!fTableListener.contains(l)) {
                fTableListener.addElement(l);
            }
        }
    }

    /**
     * @param l A table listener
     */
    public void removeTableListener(final ValueListener l) {
        if (l != null) {
            if (fTableListener != null) {
                if (fTableListener.contains(l)) {
                    fTableListener.removeElement(l);
                }
                if (fTableListener.size() == 0) {
                    fTableListener = null;
                }
            }
        }
    }

    public void fireEditCommitedEvent(final int row, final int col,
                                      final Object data) {
        if (fTableListener != null && fTableListener.size() > 0) {
            // The listener list is cloned, so a listener that adds or removes listeners during
            // dispatch does not change this round.
            final Vector targets = (Vector) fTableListener.clone();
            TableListener curl;
            // Type 0: edit committed
            final TableEvent e = new TableEvent(this,
                                          0, row, col,
                                          data);

            for (int i = 0; i < targets.size(); i++) {
                curl = (TableListener) targets.elementAt(i);
                if (curl != null) {
                    curl.editCommitted(e);
                }
            }
        }
    }

    public void fireEditCancelledEvent(final int row, final int col) {
        if (fTableListener != null && fTableListener.size() > 0) {
            final Vector targets = (Vector) fTableListener.clone();
            TableListener curl;
            // Type 1: edit cancelled
            final TableEvent e = new TableEvent(this,
                                          1, row, col,
                                          null);

            for (int i = 0; i < targets.size(); i++) {
                curl = (TableListener) targets.elementAt(i);
                if (curl != null) {
                    curl.editCancelled(e);
                }
            }
        }
    }

    /**
     * @param l A value listener
     */

    public void addValueListener(final ValueListener l) {
        if (l != null) {
            if (fValueListener == null) {
                fValueListener = new java.util.Vector();
            }
            if (!fValueListener.contains(l)) {
                fValueListener.addElement(l);
            }
        }
    }

    /**
     * @param l A value listener
     */
    public void removeValueListener(final ValueListener l) {
        if (l != null) {
            if (fValueListener != null) {
                if (fValueListener.contains(l)) {
                    fValueListener.removeElement(l);
                }
                if (fValueListener.size() == 0) {
                    fValueListener = null;
                }
            }
        }
    }

    public void fireValueChangedEvent(final int row, final int col) {
        fireValueChangedEvent(row, col, null);
    }

    public void fireValueChangedEvent(final int row, final int col,
                                      final Object data) {
        // Table listeners hear editCommitted before value listeners hear valueChanged.
        fireEditCommitedEvent(row, col, data);
        if (fValueListener != null
            && fValueListener.size() > 0) {
            final Vector targets = (Vector) fValueListener.clone();
            ValueListener curl;
            final ValueEvent e = new ValueEvent(this, row,
                                          col, data);

            for (int i = 0; i < targets.size(); i++) {
                curl = (ValueListener) targets.elementAt(i);
                if (curl != null) {
                    curl.valueChanged(e);
                }
            }
        }
    }

    /**
     * One entry per selected cell, rectangle by rectangle and column by column within each. A cell
     * covered by two rectangles appears twice. Example: a 2 by 3 rectangle gives 6 entries.
     */
    public Object[] getSelectedObjects() {
        Object[] result = null;
        int index = 0, size = 0;
        final Rectangle[] rects = fSelection.getSelection();

        // Determine the array size
        for (int i = 0; i < rects.length; i++) {
            size += rects[i].width * rects[i].height;
        }
        result = new Object[size];

        // Fill the array
        for (int i = 0; i < rects.length; i++) {
            for (int x = rects[i].x; x < rects[i].x + rects[i].width; x++) {
                for (int y = rects[i].y; y < rects[i].y + rects[i].height;
                     y++) {
                    result[index++] = getData().getData(y, x);
                }
            }
        }
        return result;
    }

    /**
     * Add a new item listener.
     *
     * @param l the listener
     */
    public void addItemListener(final ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    /**
     * Remove an item listener.
     *
     * @param l the listener
     */
    public void removeItemListener(final ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * Listens to the scrollbars and scrolls the table accordingly.
     */
    private class AdjustmentHandler implements AdjustmentListener {
        /**
         * Handles real scrollbar events and the synthetic ones built in scroll(). In mode 0 the
         * scrollbar value is first snapped to a column or row boundary, and the resulting value
         * then becomes the table offset.
         */
        public void adjustmentValueChanged(final AdjustmentEvent e) {
            final Rectangle contentRect = getContentBounds();
            final int headerWidth =
                getRowOptions().getHeaderWidth();
            final int headerHeight =
                getColumnOptions().getHeaderHeight();
            final int hMode = getHScrollbarOptions().getMode();
            final int vMode = getVScrollbarOptions().getMode();

            // Commit the active cell edit
            if (fEditingCell.x > -1 && fEditingCell.y > -1) {
                // Any edit in progress is committed before the view scrolls.
                final Cell cell = getCell(fEditingCell.y, fEditingCell.x);
                if (cell != null) {
                    cell.commitEdit(fEditingCell.y, fEditingCell.x);
                }
            }

            // Is it horizontal?
            if (e.getAdjustable() == fHScroll) {
                // Mode 0 scrolls by whole columns
                if (hMode == 0) {
                    switch (e.getAdjustmentType()) {
                        case AdjustmentEvent.UNIT_INCREMENT:
                            synchronized (this) {
                                int offset;
                                // If a scroll is still pending from the current paint, the next
                                // step starts from that parked offset rather than from the one
                                // being drawn.
                                if (fNeedsUpdate) {
                                    offset = fCachedHOffset;
                                } else {
                                    offset = fHOffset;
                                }
                                final int col =
                                    columnAt(contentRect.x + headerWidth);
                                // One unit step moves by the width of the first visible column.
                                // Example: offset 160 and a first visible column 80 wide give a
                                // new value of 240.
                                final int nv = offset + getColumnWidth(col);
                                fHScroll.setValue(nv);
                            }
                            break;
                        case AdjustmentEvent.UNIT_DECREMENT:
                            synchronized (this) {
                                int offset;
                                if (fNeedsUpdate) {
                                    offset = fCachedHOffset;
                                } else {
                                    offset = fHOffset;
                                }
                                final int col =
                                    columnAt(contentRect.x + headerWidth);
                                // Steps back by the width of the column just left of the first
                                // visible one. At column 0, or when no column is visible, it goes
                                // straight to 0.
                                final int nv = (col > 0
                                                ? offset
                                                  - getColumnWidth(col - 1)
                                                : 0);
                                fHScroll.setValue(nv);
                            }
                            break;
                        case AdjustmentEvent.BLOCK_DECREMENT:
                        case AdjustmentEvent.BLOCK_INCREMENT:
                        case AdjustmentEvent.TRACK:
                            // Snap to the left edge of a column
                            synchronized (this) {
                                // Block and drag values round down to the left edge of the column
                                // they land in. Example: with default width 80, value 190 lies in
                                // column 2 and becomes 160.
                                final int col =
                                    columnAtOffset(fHScroll.getValue());
                                final int nv = columnOffset(col);
                                fHScroll.setValue(nv);
                            }
                            break;

                        default: // Don't do anything
                            break;
                    }
                }
                setHOffset(fHScroll.getValue(), true);
            } // Is it vertical?
            else if (e.getAdjustable() == fVScroll) {
                // Mode 0 scrolls by whole rows
                if (vMode == 0) {
                    // Same rules as the horizontal branch, using row heights.
                    switch (e.getAdjustmentType()) {
                        case AdjustmentEvent.UNIT_INCREMENT:
                            synchronized (this) {
                                int offset;
                                if (fNeedsUpdate) {
                                    offset = fCachedVOffset;
                                } else {
                                    offset = fVOffset;
                                }
                                final int row =
                                    rowAt(contentRect.y + headerHeight);
                                final int nv =
                                    offset + getRowHeight(row);
                                fVScroll.setValue(nv);
                            }
                            break;
                        case AdjustmentEvent.UNIT_DECREMENT:
                            synchronized (this) {
                                int offset;
                                if (fNeedsUpdate) {
                                    offset = fCachedVOffset;
                                } else {
                                    offset = fVOffset;
                                }
                                final int row =
                                    rowAt(contentRect.y + headerHeight);
                                final int nv =
                                    row > 0 ? offset - getRowHeight(row - 1)
                                    : 0;
                                fVScroll.setValue(nv);
                            }
                            break;
                        case AdjustmentEvent.BLOCK_DECREMENT:
                        case AdjustmentEvent.BLOCK_INCREMENT:
                        case AdjustmentEvent.TRACK:
                            // Snap to the top edge of a row
                            synchronized (this) {
                                final int row =
                                    rowAtOffset(fVScroll.getValue());
                                final int nv = rowOffset(row);
                                fVScroll.setValue(nv);
                            }
                            break;

                        default: // Don't do anything
                            break;
                    }
                }
                setVOffset(fVScroll.getValue(), true);
            }
        }
    }

    /**
     * Handles changes in the table data.
     */
    private class TableDataHandler implements TableDataListener {
        public void dataChanged(final TableDataEvent e) {
            final Rectangle rect = e.getChangeBounds();
            final int col = getAutoExpandColumn();
            final int minWidth = getMinAutoExpandColumnWidth();

            // The widest-cell width only grows here. Making it smaller needs the full rescan in
            // refreshBiggestCellWidth.
            if (col != EXPAND_NONE
                && minWidth == AUTO_MIN_SIZE
                && col >= rect.x && col < rect.x + rect.width) {
                final Dimension size = new Dimension();
                boolean changed = false;
                for (int y = rect.y; y < rect.y + rect.height; y++) {
                    final Cell cell = getCell(y, col);
                    if (cell != null) {
                        cell.getPreferredCellSize(y, col, size);

                        if (size.width > fBiggestCellWidth) {
                            changed = true;
                            fBiggestCellWidth = size.width;
                        }
                    }
                }

                if (changed) {
                    // This causes the table to layout only when it has
                    // already been shown
                    if (isShowing()) {
                        expandColumn();
                    }
                }
            }

            // Adjust the dimensions to what we can see right now
            final Rectangle visSquare = rect.intersection(getVisibleCells());
            // Only the visible part of the change is repainted; an empty intersection repaints
            // nothing.
            if (!visSquare.isEmpty()) {
                repaintCells(visSquare.y, visSquare.x,
                             visSquare.y + visSquare.height - 1,
                             visSquare.x + visSquare.width - 1);
            }
        }

        public void dataBoundsChanging(final TableDataEvent e) {
            // Commits any pending edit and, in Excel mode, clears the selection.
            final Point editingPt = getEditingCell();

            if (editingPt.x != NO_INDEX
                && editingPt.y != NO_INDEX) {
                final Cell cell = getCell(editingPt.y, editingPt.x);
                if (cell != null) {
                    cell.commitEdit(editingPt.y, editingPt.x);
                }
            }
            if (fExcelMode) {
                fSelection.clearSelection(true);
            }
        }

        public void dataBoundsChanged(final TableDataEvent e) {
            final Dimension newBounds = e.getDataBounds();

            // The pending edit is committed, and in Excel mode the selection is cleared, only when
            // the row or column count actually changed.
            if (fColCount != newBounds.width
                || fRowCount != newBounds.height) {
                dataBoundsChanging(e);
            }

            fColCount = newBounds.width;
            fRowCount = newBounds.height;
            // Layout runs before and after expanding. expandColumn needs the content width from
            // the first pass, and the new column width can change whether a horizontal scrollbar
            // is needed.
            layoutScrollbars();
            expandColumn();
            layoutScrollbars();
            updateDataPort();

            repaint();
        }

        /**
         * Row-keyed style tables are renumbered so styles stay with their rows: every row at or
         * after the insertion point moves down by count. Example: inserting 3 rows at 5 moves a
         * style on row 7 to row 10 and leaves one on row 4 where it is.
         */
        public void rowsAdded(final TableDataEvent e) {
            final int row = e.getIndex();
            final int count = e.getCount();

            if (fRowStyles != null && fRowStyles.size() > 0) {
                // We need to adjust the row styles
                synchronized (fRowStyles) {
                    // Keys are collected before any entry moves. The moves must then run from the
                    // highest row down, or moving row r to r + count could overwrite a row that
                    // has not moved yet.
                    final IntBuffer rows =
                        new IntBuffer(fRowStyles.size(), 1);
                    for (final Enumeration e2 = fRowStyles.keys();
                         e2.hasMoreElements();) {
                        // Keys are MutableInt handles
                        final int currRow =
                            ((MutableInt) e2
                             .nextElement())
                            .getValue();
                        if (currRow >= row) {
                            TableUtils
                            .insertSorted(currRow, rows, false);
                        }
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        final int currRow = rows.getAt(i);
                        final Style style = (Style) fRowStyles.get(currRow);
                        if (style != null) {
                            fRowStyles.remove(currRow);
                            fRowStyles.put(currRow + count, style);
                        }
                    }
                }
            }

            if (fCellStyles != null && fCellStyles.size() > 0) {
                // We need to adjust the cell styles
                synchronized (fCellStyles) {
                    // Same renumbering for per-cell styles, moving one row's table at a time.
                    final IntBuffer rows =
                        new IntBuffer(fCellStyles.size(), 1);
                    for (final Enumeration e2 = fCellStyles.keys();
                         e2.hasMoreElements();) {
                        // Keys are MutableInt handles
                        final int currRow =
                            ((MutableInt) e2
                             .nextElement())
                            .getValue();
                        if (currRow >= row) {
                            TableUtils
                            .insertSorted(currRow, rows, false);
                        }
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        final int currRow = rows.getAt(i);
                        final IntHashtable table =
                            (IntHashtable) fCellStyles.get(currRow);
                        if (table != null) {
                            fCellStyles.remove(currRow);
                            fCellStyles.put(currRow + count, table);
                        }
                    }
                }
            }

            // Update the changes to the selection if necessary
            // (selection modes: 0 none, 1 single, 2 contiguous, 3 multiple)
            if (getSelectionOptions().getMode()
                == 1) {
                // A single selected cell at or below the insertion point is re-selected count rows
                // lower.
                final int selRow = getFirstSelectedRow();
                final int selCol = getFirstSelectedColumn();
                if (selRow >= row) {
                    select(selRow + count, selCol);
                }
            } else if (getSelectionOptions().getMode()
                       != 0) {
                final Rectangle[] selRects = fSelection.getSelection();

                // Contiguous mode (2): a selection starting at or after the insertion point moves
                // down, and one that straddles it grows by count rows. Multiple mode (3): each
                // rectangle starting at or after it moves down, and rectangles above it are
                // unchanged even if they extend past it.
                if (selRects.length > 0) {
                    // The first selected row
                    if (getSelectionOptions().getMode()
                        == 2) {
                        // If the row is after the inserted rows
                        if (selRects[0].y >= row) {
                            // Just change the top row to be after the inserted rows
                            selRects[0].y = selRects[0].y + count;
                            fSelection.select(selRects);
                        } else if (selRects[0].y + selRects[0].height
                                   > row) {
                            selRects[0].height = selRects[0].height + count;
                            fSelection.select(selRects);
                        }
                    } else if (getSelectionOptions().getMode()
                               == 3) {
                        // The rectangles represent a list of selected items.
                        boolean needsSelection = false;
                        for (int i = 0; i < selRects.length; i++) {
                            // If the row is after or equal to the inserted rows then
                            // adjust the row
                            if (selRects[i].y >= row) {
                                selRects[i].y += count;
                                needsSelection = true;
                            }
                        }
                        if (needsSelection) {
                            fSelection.select(selRects);
                        }
                    }
                }
            }
        }

        /**
         * Styles on removed rows are discarded and styles below the removed block move up by
         * count. Example: removing 2 rows at 4 drops styles on rows 4 and 5 and moves a style on
         * row 8 to row 6.
         */
        public void rowsRemoved(final TableDataEvent e) {
            final int row = e.getIndex();
            int count = e.getCount();
            final int endRow = row + count;

            if (fRowStyles != null && fRowStyles.size() > 0) {
                // We need to adjust the row styles
                synchronized (fRowStyles) {
                    // Rows to shift are moved starting from the lowest, so moving row r to r -
                    // count never lands on an entry that is still waiting to move.
                    final IntBuffer rowsToRemove =
                        new IntBuffer(fRowStyles.size(), 1);
                    final IntBuffer rowsToShuffle =
                        new IntBuffer(fRowStyles.size(), 1);

                    for (final Enumeration e2 = fRowStyles.keys();
                         e2.hasMoreElements();) {
                        // Keys are MutableInt handles
                        final int currRow =
                            ((MutableInt) e2
                             .nextElement())
                            .getValue();
                        if (currRow >= row) {
                            if (currRow >= endRow) {
                                TableUtils.insertSorted(currRow,
                                                        rowsToShuffle, true);
                            } else {
                                rowsToRemove.append(currRow);
                            }
                        }
                    }

                    // Delete all of the row styles that we don't have to shuffle
                    for (int i = 0; i < rowsToRemove.length(); i++) {
                        fRowStyles.remove(rowsToRemove.getAt(i));
                    }

                    // Handle the rows to shuffle
                    for (int i = 0; i < rowsToShuffle.length(); i++) {
                        final int currRow = rowsToShuffle.getAt(i);
                        final Style style = (Style) fRowStyles.get(currRow);
                        if (style != null) {
                            fRowStyles.remove(currRow);
                            fRowStyles.put(currRow - count, style);
                        }
                    }
                }
            }

            // We need to adjust the cell styles
            if (fCellStyles != null && fCellStyles.size() > 0) {
                synchronized (fCellStyles) {
                    final IntBuffer rowsToRemove =
                        new IntBuffer(fCellStyles.size(), 1);
                    final IntBuffer rowsToShuffle =
                        new IntBuffer(fCellStyles.size(), 1);

                    for (final Enumeration e2 = fCellStyles.keys();
                         e2.hasMoreElements();) {
                        // Keys are MutableInt handles
                        final int currRow =
                            ((MutableInt) e2
                             .nextElement())
                            .getValue();
                        if (currRow >= row) {
                            if (currRow >= endRow) {
                                TableUtils.insertSorted(currRow,
                                                        rowsToShuffle, true);
                            } else {
                                rowsToRemove.append(currRow);
                            }
                        }
                    }

                    // Delete all of the cell styles that we don't have to shuffle
                    for (int i = 0; i < rowsToRemove.length(); i++) {
                        fCellStyles.remove(rowsToRemove.getAt(i));
                    }

                    // Handle the rows to shuffle
                    for (int i = 0; i < rowsToShuffle.length(); i++) {
                        final int currRow = rowsToShuffle.getAt(i);
                        final IntHashtable table =
                            (IntHashtable) fCellStyles.get(currRow);
                        if (table != null) {
                            fCellStyles.remove(currRow);
                            fCellStyles.put(currRow - count, table);
                        }
                    }
                }
            }

            // Update the changes to the selection if necessary
            // (selection modes: 0 none, 1 single, 2 contiguous, 3 multiple)
            if (getSelectionOptions().getMode()
                != 0) {
                final Rectangle[] selRects = fSelection.getSelection();

                if (selRects.length > 0) {
                    // The ending row of the removed region
                    final int toDeselect = row + count;
                    // The first selected row
                    final int selRow = selRects[0].y;
                    // The first selected column
                    final int selCol;

                    // Single mode: a selected cell inside the removed rows is cleared, and one
                    // below them moves up by count.
                    if (getSelectionOptions().getMode()
                        == 1) {
                        if (selRects.length > 0) {
                            selCol = selRects[0].x;
                            // The selected row was after the removed rows
                            if (selRow >= row) {
                                // If the row is within the deleted range then handle it
                                if (selRow < toDeselect) {
                                    // If the point is in the range then simple get rid
                                    // of it.
                                    deselectAll();
                                    getSelection().clearSelection(true);
                                    // Otherwise re-select it
                                } else {
                                    select(selRow - count, selCol);
                                }
                            }
                        }
                    } else if (getSelectionOptions().getMode()
                               == 2) {
                        final int end = selRects[0].y + selRects[0].height;
                        // If the row is after the removed rows
                        if (selRow >= row) {
                            // Something was removed from it.
                            if (end <= toDeselect) {
                                deselectAll();
                                getSelection().clearSelection(true);
                            } else {
                                // If the top of the selection was removed
                                if (selRow < toDeselect) {
                                    // The following computes the shortening of the selection.
                                    selRects[0].height -=
                                        (toDeselect - selRow);
                                    count -= (selRow - row);
                                }
                                // Remove the amount of rows from the selection
                                selRects[0].y -= count;
                                fSelection.select(selRects);
                            }
                        } else {
                            // If it overlaps the selection then
                            // we need to shorten the selection
                            if (end > row) {
                                // If the end of the selection is within the deleted
                                // rows then only keep the part before them.
                                if (end <= toDeselect) {
                                    selRects[0].height -= (end - row);
                                    // If the end of the selection is after the deleted
                                    // rows then just do a simple subtraction.
                                } else {
                                    selRects[0].height -= count;
                                }
                                fSelection.select(selRects);
                            }
                        }
                    } else if (getSelectionOptions().getMode()
                               == 3) {
                        // The rectangles represent a list of selected items.
                        for (int i = 0; i < selRects.length; i++) {
                            // If the row is after or equal to the deleted rows
                            if (selRects[i].y >= row) {
                                // The point is within the removed area
                                // so we must deselect it.
                                if (selRects[i].y < endRow) {
                                    selRects[i] = null;
                                } else {
                                    selRects[i].y -= count;
                                }
                            }
                        }
                        fSelection.select(selRects);
                    }
                }
            }
            // Calculate the new width of the expand column and
            // adjust cached column width.  This may cause a repaint
            refreshBiggestCellWidth();
        }
    }

    /**
     * Listens for selection changes.
     */
    private class SelectionHandler implements SelectionListener {
        public void selectionChanged(final SelectionEvent e) {
            // Does nothing unless there is an item listener or Excel mode is on.
            if (fItemListener != null || fExcelMode) {
                // Report the change in selection
                int state = ItemEvent.SELECTED;
                if (e.getSelectionType() == 1
                    && e.getDeselectedBounds() == null) {
                    state = ItemEvent.DESELECTED;
                }

                // Notify listeners of the change in selection
                if (fItemListener != null) {
                    fItemListener.itemStateChanged(new ItemEvent(Table.this,
                                          ItemEvent.ITEM_STATE_CHANGED, null,
                                          state));
                }

                // Move the active cell border
                if (fExcelMode) {
                    // In Excel mode the active cell follows the selection anchor and the border
                    // goes around the last selection rectangle. With no selection, both are
                    // cleared.
                    final Rectangle[] recs = fSelection.getSelection();
                    if (recs.length > 0) {
                        final Point anchor = fSelection.getAnchor();
                        fActiveCell.x = anchor.x;
                        fActiveCell.y = anchor.y;
                        fActiveBorder = calcActiveBorder(recs[recs.length - 1],
                                                         fActiveBorder);
                    } else { // Kill it all
                        fActiveCell.x = NO_INDEX;
                        fActiveCell.y = NO_INDEX;
                        fActiveBorder = null;
                    }
                }
            }
        }
    }

    /**
     * Each wheel notch becomes one unit step on the vertical scrollbar. Example: scroll -3 gives
     * three UNIT_DEC steps.
     */
    public void mouseWheelTurned(final int scroll, final int axis) {
        // Only the vertical axis (0) scrolls the table
        if (axis == 0) {
            // A negative scroll amount scrolls up
            final int type = (scroll < 0 ? UNIT_DEC : UNIT_INC);

            final int amount = (scroll > 0 ? scroll : -scroll);

            for (int i = 0; i < amount; i++) {
                vScroll(type);
            }
        }
    }

    /**
     * Allows the table to handle a mouse press style event and scroll
     * the table vertically.
     */
    protected void vScroll(final int type) {
        scroll(fVScroll, type);
    }

    /**
     * Allows the table to handle a mouse press style event and scroll
     * the table horizontally.
     */
    protected void hScroll(final int type) {
        scroll(fHScroll, type);
    }

    /**
     * Reproduces what a click on the scrollbar would do, then passes the matching AdjustmentEvent
     * straight to the handler. A missing or hidden scrollbar does nothing.
     */
    private void scroll(final MWScrollbar scroll, final int type) {
        // Don't do anything if we don't even know about the scroller
        if (scroll != null) {
            if (scroll.isShowing()) {
                // Just implement what the scrollbar class would normally do
                int ticks = 0;
                int event = type;

                switch (type) {
                    // Home and End are sent as TRACK so that, in whole-column or whole-row mode,
                    // the handler snaps the result. Example: value 40 and maximum 300 make End
                    // move by 260 and Home by -40.
                    case END:
                        event = AdjustmentEvent.TRACK;
                        ticks = scroll.getMaximum() - scroll.getValue();
                        break;
                    case HOME:
                        event = AdjustmentEvent.TRACK;
                        ticks = -(scroll.getValue());
                        break;
                    case UNIT_INC:
                        ticks = scroll.getUnitIncrement();
                        break;
                    case UNIT_DEC:
                        ticks = -(scroll.getUnitIncrement());
                        break;
                    case BLOCK_DEC:
                        ticks = -(scroll.getBlockIncrement());
                        break;
                    case BLOCK_INC:
                        ticks = scroll.getBlockIncrement();

                        // Scroll down a whole row if partial row is shown
                        if (ticks > 0 && fRowCount > 0) {
                            // A block step is never smaller than the height of the first visible
                            // row. Example: a block increment of 12 with a first row 20 high moves
                            // 20.
                            final int height =
                                getRowHeight(getFirstRow());
                            if (ticks < height) {
                                ticks = height;
                            }
                        }
                        break;
                    default:
                        break;
                }

                if (ticks != 0) {
                    final int orgValue = scroll.getValue();
                    scroll.setValue(orgValue + ticks);
                    // setValue may clamp at either end. The event is sent only if the value really
                    // changed, so scrolling past an end produces no event.
                    if (scroll.getValue() != orgValue) {
                        // Dispatch the adjustment event
                        final AdjustmentEvent e =
                            new AdjustmentEvent(scroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, event, 0);
                        fAdjustmentHandler.adjustmentValueChanged(e);
                    }
                }
            }
        }
    }

    /**
     * Scroll the table horizontally and vertically to make
     * the specified cell visible
     */
    public boolean scrollToCell(final int row, final int col) {
        boolean result = false;
        final Rectangle tableRect = new Rectangle();
        final Rectangle contentRect = new Rectangle();
        final Rectangle cellRect = new Rectangle();

        final int headerHeight = getColumnOptions().getHeaderHeight();
        final int headerWidth = getRowOptions().getHeaderWidth();

        // This is used to determine if we found a scroll location
        int scrollToCellX = -1;
        int scrollToCellY = -1;

        getVisibleCellsInternal(tableRect);
        getContentBoundsInternal(contentRect);
        getCellBoundsInternal(row, col, true, cellRect);
        // Get the content rectangle without headers
        contentRect.x += headerWidth;
        contentRect.width -= headerWidth;
        contentRect.y += headerHeight;
        contentRect.height -= headerHeight;

        // Check to see if we need to scroll horizontally (not when selecting by row)
        if (getSelectionOptions().getSelectBy()
            != 1) {
            // Horizontal scrolling is skipped when selecting by row (1) and vertical scrolling
            // when selecting by column (2). Returns true if either offset changed.
            if (cellRect.x < contentRect.x) { // We always scroll to the left instead of scrolling
                // the effected cell as the width of the content rectangle
                scrollToCellX = columnOffset(col);
            } else if (cellRect.x + cellRect.width
                       > contentRect.x + contentRect.width) {
                // Aligns the cell's right edge with the view's. Example: view 300 wide and a cell
                // at 400 that is 80 wide give 180. In whole-column mode 180 lies in column 2 (160
                // to 240) and moves on to 240.
                scrollToCellX = columnOffset(col) + cellRect.width
                                - contentRect.width;
                // Check to see if we only show entire columns at a time
                final int hMode = getHScrollbarOptions().getMode();
                if (hMode == 0) {
                    final int firstCol = columnAtOffset(scrollToCellX);
                    final int firstColOffset = columnOffset(firstCol);
                    // If the saved first column offset is less than the
                    // desired offset, but we haven't displayed the needed
                    // column, then add the width of firstCol, else use
                    // firstColOffset
                    if (firstColOffset < scrollToCellX && firstCol != col) {
                        scrollToCellX = columnOffset(firstCol + 1);
                    } else {
                        scrollToCellX = firstColOffset;
                    }
                }
            }
        }
        // Check to see if we need to scroll vertically (not when selecting by column)
        if (getSelectionOptions().getSelectBy()
            != 2) {
            if (cellRect.y < contentRect.y) {
                // We scroll to the top instead of scrolling a partially
                // displayed row into view.
                scrollToCellY = rowOffset(row);
            } else if (cellRect.y + cellRect.height
                       > contentRect.y + contentRect.height) {
                scrollToCellY = rowOffset(row) + cellRect.height
                                - contentRect.height;

                // Check to see if we only show entire rows at a time
                final int vMode = getVScrollbarOptions().getMode();
                if (vMode == 0) {
                    final int firstRow = rowAtOffset(scrollToCellY);
                    final int firstRowOffset = rowOffset(firstRow);
                    // If the saved first row offset is less than the
                    // desired offset, but we haven't displayed the needed
                    // row, then add the height of firstRow, else use
                    // firstRowOffset
                    if (firstRowOffset < scrollToCellY && firstRow != row) {
                        scrollToCellY = rowOffset(firstRow + 1);
                    } else {
                        scrollToCellY = firstRowOffset;
                    }
                }
            }
        }
        // Set whichever location needs to be scrolled
        if (scrollToCellX != -1) {
            fHScroll.setValue(scrollToCellX);
            setHOffset(scrollToCellX, true);
            result = true;
        }
        if (scrollToCellY != -1) {
            fVScroll.setValue(scrollToCellY);
            setVOffset(scrollToCellY, true);
            result = true;
        }

        return result;
    }

    /**
     * Scrolls so rows row to row + rows - 1 are in view, moving the first row as little as
     * possible. A block taller than the view is shown from its first row.
     */
    void showRows(final int row, final int rows) {
        final Rectangle visCells = getVisibleCells();

        // Nothing to do when the block already ends inside the view or row is already the first
        // visible row.
        if (row >= visCells.y
            && row + rows < visCells.y + visCells.height
            || row == visCells.y) {
            return;
        }
        // Rows above the view are scrolled to the top
        int firstIndex = getFirstRow();
        if (row < firstIndex) {
            setFirstRow(row);
            return;
        }

        final Rectangle contentRect = getContentBounds();
        final int headerHeight = getColumnOptions().getHeaderHeight();
        contentRect.y += headerHeight;
        contentRect.height -= headerHeight;
        // Uniform heights, counted in rows. Example: a 200-pixel area with rows 20 high shows 10
        // rows; with first row 5, asking for rows 12 to 15 gives end 16 past bottom 15, so the
        // first row becomes 6.
        if (fRowHeight.size() == 0) {
            final int visRows =
                contentRect.height / getRowOptions().getDefaultHeight();
            final int onScreenRows =
                rows > visRows ? visRows : rows;
            final int bottom = firstIndex + visRows;
            final int end = row + onScreenRows;
            if (end > bottom) {
                final int vPos = firstIndex + end - bottom;

                setFirstRow(vPos);
            }

        } else {
            // Walk down over the rows to show, then drop rows off the
            // top until the last one fits
            int yCurrentPosition = getCellBounds(row, 0).y;
            // Mixed heights: sum heights down to the end of the block, capped at one screen, then
            // drop rows off the top until the bottom fits, never passing row itself.
            final int limit = yCurrentPosition + contentRect.height;
            for (int i = row; i < row + rows && yCurrentPosition < limit; i++) {
                yCurrentPosition += getRowHeight(i);
            }
            while (yCurrentPosition > contentRect.y + contentRect.height
                   && firstIndex < row) {
                yCurrentPosition -= getRowHeight(firstIndex);
                firstIndex++;
            }

            setFirstRow(firstIndex);
        }
    }

    // **************************************************************************
    //
    //              cell and table related
    //
    // **************************************************************************

    /** Attempt to access the selection interface */
    protected Selection getSelection() {
        return fSelection;
    }

    /**
     * Maps a point on a header edge to the row or column whose far edge it is. Within
     * RESIZE_THRESHOLD of a cell's near edge the edge belongs to the previous index; within it of
     * the far edge it belongs to this one. Example with threshold 5: 3 pixels right of column 4's
     * left edge resizes column 3, and 5 pixels left of its right edge resizes column 4. Anything
     * else gives NO_INDEX.
     */
    private int getResizeIndex(final int part, final int x, final int y) {
        int result = NO_INDEX;

        if (part == ROW_RESIZE) {
            // Find the row to resize
            final Rectangle bounds = getVisibleCells();
            int v = 0;
            Rectangle newCellRect = getCellBounds(bounds.y + v, -1);

            // Scan for the row
            while (v < bounds.height && !newCellRect.contains(x, y)) {
                v += 1;
                newCellRect = getCellBounds(bounds.y + v, -1);
            }

            // If we found a row to resize
            if (newCellRect.contains(x, y)) {
                // Check to see if it was on the top side
                if ((y - newCellRect.y) < RESIZE_THRESHOLD) {
                    result = bounds.y + v - 1;
                } else
                // Check to see if it was on the bottom side
                if ((newCellRect.y + newCellRect.height - y)
                    <= RESIZE_THRESHOLD) {
                    result = bounds.y + v;
                }
            }
        } else if (part == COLUMN_RESIZE) {
            // Find the column to resize
            final Rectangle bounds = getVisibleCells();
            int v = 0;
            Rectangle newCellRect = getCellBounds(-1, bounds.x + v);

            // Scan for the column
            while (v < bounds.width && !newCellRect.contains(x, y)) {
                v += 1;
                newCellRect = getCellBounds(-1, bounds.x + v);
            }

            // If we found a column to resize
            if (newCellRect.contains(x, y)) {
                // Check to see if it was on the left side
                if ((x - newCellRect.x) < RESIZE_THRESHOLD) {
                    result = bounds.x + v - 1;
                } else
                // Check to see if it was on the right side
                if ((newCellRect.x + newCellRect.width - x)
                    <= RESIZE_THRESHOLD) {
                    result = bounds.x + v;
                }
            }
            // Skip over the auto expand column
            final int i = getAutoExpandColumn();
            // An index at or after the auto-expand column moves one to the right, so the
            // auto-expand column itself is never returned. Example: with column 2 expanding, a
            // drag on its right edge resizes column 3.
            if (i != -1 && i <= result) {
                result++;
            }
            // Nothing to resize past the last column.
            if (result >= getData().getWidth()) {
                result = NO_INDEX;
            }
        }

        return result;
    }

    /** Gets the index of the row or column to resize at the given point. */
    protected int getResizeIndex(final int x, final int y) {
        final int part = findPart(x, y);

        return getResizeIndex(part, x, y);
    }

    /** Determines the part of the table at the given point. */
    protected int findPart(final int x, final int y) {
        // Classifies a point as corner, row or column header (or one of their resize edges),
        // content, or NO_PART outside the content area. For the first visible row or column only
        // the far edge counts as a resize edge.
        int result = NO_PART;
        final Rectangle contentRect = getContentBounds();
        // Visible cells
        final Rectangle bounds = getVisibleCells();
        // First row and col to consider
        final int startRow, startCol;
        final boolean inRowHeader, inColHeader;
        // Number of rows and columns to look at
        final int rowMax, colMax;
        final int headerWidth, headerHeight;
        // The current cell rect
        final Rectangle cellRect;

        startRow = bounds.y;
        rowMax = bounds.height;
        startCol = bounds.x;
        colMax = bounds.width;
        cellRect = new Rectangle();
        headerWidth = getRowOptions().getHeaderWidth();
        headerHeight = getColumnOptions().getHeaderHeight();
        // See if we are over the cell content
        if (contentRect.contains(x, y)) {
            // Now determine other parts
            inRowHeader =
                (x - contentRect.x < headerWidth);
            inColHeader =
                (y - contentRect.y < headerHeight);
            // See if the click occurred within a cell or a header
            if (inRowHeader && inColHeader) {
                result = NW_CORNER;
            } else if (inRowHeader) {
                result = ROW_HEADER;
                // Check to see its near the edge, allow extra space
                if (getRowOptions().isResizable()) {
                    int i = 0;
                    // Same edge rules for rows, without the zero-size check used for columns.
                    while (i < rowMax && result == ROW_HEADER) {
                        // Check to see if the click is in this row's bounds
                        getCellBoundsInternal(startRow + i, -1, false, cellRect);
                        if (cellRect.contains(x, y)) {
                            if (i == 0 && (cellRect.y + cellRect.height - y
                                           <= RESIZE_THRESHOLD)) {
                                // If this is the first row then we had better be close
                                // to the bottom to resize it.
                                result = ROW_RESIZE;
                            } else if (i != 0
                                       && ((y - cellRect.y
                                            < RESIZE_THRESHOLD)
                                           || (cellRect.y + cellRect.height - y
                                               <= RESIZE_THRESHOLD))) {
                                // If this is any other row then either edge will do
                                result = ROW_RESIZE;
                            }
                        }
                        i++;
                    }
                }
            } else if (inColHeader) {
                result = COLUMN_HEADER;
                if (getColumnOptions().isResizable()) {
                    int i = 0;

                    // Check to see if the tracked cell is a column resize call
                    colDone: while (i < colMax && result == COLUMN_HEADER) {
                        // Check to see if the click is in this column's bounds
                        getCellBoundsInternal(-1, startCol + i, false, cellRect);
                        if (cellRect.contains(x, y)) {
                            // The first visible column's right edge resizes only when some column
                            // to its right has a width, or zero widths may be resized. A
                            // one-column table always allows it.
                            if (i == 0 && (cellRect.x + cellRect.width - x
                                           <= RESIZE_THRESHOLD)) {
                                // If this is the first column then we had better be close
                                // to the right side to resize it.
                                // A table with only one column can always resize it.
                                if (fColCount != 1) {
                                    // Check to see if all the columns after this, if any, are zero-length
                                    int colNdx = startCol + 1;
                                    while (colNdx < fColCount) {
                                        if (getColumnWidth(colNdx)
                                            != 0 || fResizeZeroWidthColumns) {
                                            result = COLUMN_RESIZE;
                                            break colDone;
                                        }

                                        colNdx++;
                                    }
                                } else {
                                    result = COLUMN_RESIZE;
                                }
                            } else if (i != 0
                                       && ((x - cellRect.x
                                            < RESIZE_THRESHOLD)
                                           || (cellRect.x + cellRect.width - x
                                               <= RESIZE_THRESHOLD))) {
                                // Take the column index to resize.
                                final int resizeIndex =
                                    getResizeIndex(COLUMN_RESIZE, x, y);
                                // Only resize columns that have any width,
                                // unless zero width columns may be resized
                                if (resizeIndex != NO_INDEX) {
                                    // Other columns use getResizeIndex and skip zero-width columns
                                    // unless fResizeZeroWidthColumns is set.
                                    if (fResizeZeroWidthColumns
                                        || getColumnWidth(resizeIndex) > 0)
                                    {
                                        result = COLUMN_RESIZE;
                                    }
                                }
                            }
                        }
                        i++;
                    }

                }
            } else {
                result = CONTENT;
            }
        }

        return result;
    }

    /** Get the point containing the cell associated with the tracked cell */
    protected Point getTrackingCell() {
        return fTrackingCell;
    }

    /** Set the point containing the cell associated with the tracked cell */
    protected void setTrackingCell(final int row, final int col) {

        fTrackingCell.x = col;
        fTrackingCell.y = row;
    }

    /**
     * Commits any editing event that may be in progress.
     */
    public void commitEditingCell() {
        final Point editingPt = getEditingCell();

        if (editingPt.x != NO_INDEX
            && editingPt.y != NO_INDEX) {
            final Cell cell = getCell(editingPt.y, editingPt.x);
            if (cell != null) {
                cell.commitEdit(editingPt.y, editingPt.x);
            }
        }
    }

    /** get the cell currently being edited, if any */
    public Point getEditingCell() {
        return fEditingCell;
    }

    /** Set the cell currently being edited, if any */
    public void setEditingCell(final int row, final int col) {
        // If we lose the active focus then repaint the table as this
        // might affect the way selections are displayed
        if (fEditingCell.x != NO_INDEX
            && (col == NO_INDEX || row == NO_INDEX)) {
            // When editing ends without active focus the table repaints, because renderTable draws
            // selections differently without focus.
            if (!getActiveFocus()) {
                repaint();
            }
        }
        fEditingCell.x = col;
        fEditingCell.y = row;
        // In Excel mode the Excel key handler is attached to the editor's text field so navigation
        // keys work during editing.
        if (fExcelMode && col != NO_INDEX && row != NO_INDEX) {
            final Cell cell = getCell(row, col);
            if (cell != null && cell instanceof CellText) {
                fDblClickEdit = false;
                final MWTextField field = ((CellText) cell).getField();
                if (field != null) {
                    field.addKeyListener(fExcelHandler);
                }
            }
        }
    }

    /** @return The Point of the active cell */
    Point getActiveCell() {
        return fActiveCell;
    }

    /** Check to see if we activate in Excel mode */
    void setExcelEdit(final KeyEvent e) {
        // A null event means editing began without a key press; a key event goes through the Excel
        // navigation handler.
        if (fExcelMode) {
            if (e == null) {
                fDblClickEdit = true;
            } else {
                fExcelHandler.keyPressed(e);
            }
        }
    }

    private class ExcelHandler extends KeyAdapter {
        /**
         * Navigation keys in Excel mode, for the table and for the editor's text field. A consumed
         * key scrolls the active cell into view.
         */
        public void keyPressed(final KeyEvent e) {
            if (e.isConsumed()) {
                return;
            }

            boolean consumed = false;
            final int key = e.getKeyCode(),
                      modifiers = e.getModifiers();

            switch (key) {
                // Commit & cell nav
                case KeyEvent.VK_TAB:
                case KeyEvent.VK_ENTER:
                    // Only handled if no meta, alt or control
                    if ((modifiers & (KeyEvent.META_MASK
                                      | KeyEvent.ALT_MASK
                                      | KeyEvent.CTRL_MASK)) == 0) {
                        // Tab and Enter each have their own direction setting, and Shift as the
                        // only modifier reverses it. Mode 0 returns without consuming the key.
                        int option;
                        int rDir = 0,
                            cDir = 0;
                        if (key == KeyEvent.VK_TAB) {
                            option = fSelection.getOptions().getTabKeyMode();
                        } else {
                            option =
                                fSelection.getOptions().getReturnKeyMode();
                        }
                        switch (option) {
                            case 0: // No movement
                                return;
                            case 1: // Right
                                cDir = 1;
                                break;
                            case 2: // Left
                                cDir = -1;
                                break;
                            case 3: // Down
                                rDir = 1;
                                break;
                            case 4: // Up
                                rDir = -1;
                                break;
                            default: // Do nothing
                                break;
                        }

                        if (e.getModifiers() == KeyEvent.SHIFT_MASK) {
                            rDir = -rDir;
                            cDir = -cDir;
                        }

                        consumed = TableUtils.navToNextCell(Table.this,
                                                            fSelection
                                                            .getSelection(),
                                                            fActiveCell, rDir,
                                                            cDir);
                    }
                    break;
                case KeyEvent.VK_END:
                    // End only commits the edit; the key is consumed but the selection does not
                    // move.
                    commitEditingCell();
                    consumed = true;
                    break;
                case KeyEvent.VK_HOME:
                    // Home commits, then selects column 0 of the active row, or row 0 when there
                    // is no active cell.
                    commitEditingCell();
                    // Move to the left edge of the same row
                    select(fActiveCell.y == NO_INDEX ? 0 : fActiveCell.y, 0);
                    consumed = true;
                    break;
                // Do arrow key navigation
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    consumed = TableUtils.arrowKeyNav(Table.this, key, modifiers,
                                                      fDblClickEdit);
                    break;
                default:
                    break;
            }
            if (consumed) {
                // Consume the event
                e.consume();
                // Scroll the current cell
                scrollToCell(fActiveCell.y, fActiveCell.x);
            }
        }
    }

    /**
     * Computes the bounds of the given cell range, shifted by the current
     * offsets minus one pixel.
     */
    private Rectangle calcActiveBorder(final Rectangle range,
                                       Rectangle active) {
        // Returns active filled with the union of every cell in range, or null for a null range.
        // The result is shifted by the current offsets minus one, and renderTable subtracts the
        // offsets again when drawing. Example: offset 100 and a cell at x 50 are stored as 149;
        // after scrolling to 120 it is drawn at 29, moving with the cells.
        if (range == null) {
            active = null;
        } else {
            if (active == null) {
                active = new Rectangle();
            }

            // Start with top-left cell and precede right and down
            getCellBoundsInternal(range.y, range.x, true, active);
            // Widen by horizontal and vertical span
            if (range.width > 1 || range.height > 1) {
                final Rectangle temp = new Rectangle();
                for (int i = 0; i < range.width; i++) {
                    for (int j = 0; j < range.height; j++) {
                        getCellBoundsInternal(range.y + j, range.x + i, true,
                                              temp);
                        MWUtils.unionRect(active, temp, active);
                    }
                }
            }
            // Shift by offset for fast drawing
            active.translate(fHOffset - 1, fVOffset - 1);
        }
        return active;
    }

    /**
     * Allows the table to determine the bounds of the cell specified by row
     * and column.
     */
    public Rectangle getCellBounds(final int row, final int col) {
        final Rectangle result = new Rectangle();
        getCellBoundsInternal(row, col, true, result);
        return result;
    }

    /**
     * Gets the preferred cell size.
     * This computes the preferred cell size based upon the current
     * Font setting for the table.
     */
    protected Dimension getPreferredCellSize() {
        // Cached and rebuilt when the table font changes. The size is margins + 1 plus eight 'M'
        // widths and one text line. Example: margins 2 all round, 'M' 10 wide and line height 14
        // give 85 by 19.
        if (fPreferredCellSize == null
            || fCurFont == null
            || (fCurFont != null && !fCurFont.equals(getFont()))) {
            final Insets margins = getTableStyle().getMargins();

            fCurFont = getFont();
            if (fPreferredCellSize == null) {
                fPreferredCellSize =
                    new Dimension(margins.left + margins.right + 1,
                                  margins.top + margins.bottom + 1);
            } else {
                fPreferredCellSize.width =
                    margins.left + margins.right + 1;
                fPreferredCellSize.height =
                    margins.top + margins.bottom + 1;
            }

            // Room for eight 'M' characters and one line of text
            if (fCurFont != null) {
                final FontMetrics metrics = getFontMetrics(fCurFont);
                fPreferredCellSize.width += 8 * metrics.charWidth('M');
                fPreferredCellSize.height += metrics.getHeight();
            }
        }
        return fPreferredCellSize;
    }

    /**
     * Gets the bounds of the area in which the table should be drawn.
     */
    protected Rectangle getContentBounds() {
        final Rectangle result = new Rectangle();
        getContentBoundsInternal(result);
        return result;
    }

    private void getContentBoundsInternal(final Rectangle result) {
        // Content area is the component size minus insets and minus each scrollbar the pending
        // flags will show. The pending flags are used instead of isVisible so this geometry
        // matches what the next paint applies.
        if (result != null) {
            // Start with the size of the widget
            final Dimension size = getSize();

            result.x = result.y = 0;
            result.width = size.width;
            result.height = size.height;

            // Subtract the Insets and the scroll bars, if
            // they are present
            final Insets insets = getInsets();
            int fudge;

            result.x += insets.left;
            result.width -= insets.left + insets.right;
            result.y += insets.top;
            result.height -= insets.top + insets.bottom;

            // On the Mac with a border, the scrollbars overlap the border by one pixel (see
            // layoutScrollbars), so one pixel less is taken off per bar.
            if (TableUtils.isMac() && getBorderStyle() != BORDER_NONE) {
                fudge = -1;
            } else {
                fudge = 0;
            }

            if (fHScroll != null) {
                if (fHScrollVisAWT) {
                    result.height -= (fHScroll.getPreferredWidth() + fudge);
                }
            }

            if (fVScroll != null) {
                if (fVScrollVisAWT) {
                    result.width -= (fVScroll.getPreferredWidth() + fudge);
                }
            }
        }
    }

    /**
     * Figure out what the maximum allowable horizontal offset is for this
     * table, where the view port reaches the end of data.
     */
    private int maxHOffset() {
        // Largest horizontal offset: right edge of the last column minus the width of the data
        // area, never below 0. In whole-column mode it rounds up to the next column edge so the
        // view always starts on a column. Example: ten columns of 80 and a data area 300 wide give
        // 800 - 300 = 500, which lies in column 6 (480 to 560) and rounds up to 560.
        int result = 0;
        final int len = getData().getWidth();
        final int mode = getHScrollbarOptions().getMode();

        if (len > 0) {
            // See what the location of the left edge of the last column is
            result = columnOffset(len - 1);
            // Add the width of the last column
            result += getColumnWidthInternal(len - 1);
            // Subtract off the room we are given in the client width.
            result -= getContentBounds().width
                      - getRowOptions().getHeaderWidth();
            // Don't want negative offset
            if (result < 0) {
                result = 0;
            } else if (mode == 0) {
                // Scrolling by whole columns: align the offset to the
                // left edge of a column.
                final int firstCol = columnAtOffset(result);
                final int firstColOffset = columnOffset(firstCol);
                // If the first column was the last one then save the offset
                if (firstCol == len - 1) {
                    result = firstColOffset;
                } else {
                    if (firstColOffset != result) {
                        // If the first column offset isn't at the left edge of the
                        // content area then scroll forward to the next column.
                        result = columnOffset(firstCol + 1);
                    } else {
                        result = firstColOffset;
                    }
                }
            }
        }
        return result;
    }

    /**
     *  Determines the maximum vertical offset for the table, where the view port
     *  reaches the end of the data.
     */
    private int maxVOffset() {
        // Vertical counterpart. Example: 50 rows of 20 and a data area 190 high give 1000 - 190 =
        // 810, which lies in row 40 and rounds up to 820 in whole-row mode.
        int result = 0;
        final int len = getData().getHeight();
        final int mode = getVScrollbarOptions().getMode();

        if (len > 0) {
            // See what the location of the top edge of the last row is
            result = rowOffset(len - 1);
            // Add the height of the last row
            result += getRowHeight(len - 1);

            result -= getContentBounds().height
                      - getColumnOptions().getHeaderHeight();
            // Don't want negative offset
            if (result < 0) {
                result = 0;
            } else if (mode == 0) {
                // Scrolling by whole rows: align the offset to the
                // top edge of a row.
                final int firstRow = rowAtOffset(result);
                final int firstRowOffset = rowOffset(firstRow);
                // If the first row was the last one then save the offset
                if (firstRow == len - 1) {
                    result = firstRowOffset;
                } else {
                    if (firstRowOffset != result) {
                        // If the first row offset isn't at the top edge of the
                        // content area then scroll forward to the next row.
                        result = rowOffset(firstRow + 1);
                    } else {
                        result = firstRowOffset;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get the scroll bar offset for the left side of col.
     */
    private int columnOffset(final int col) {
        // Offset of the column's left edge from the start of the data, before scrolling. Example:
        // default width 80, no overrides and a tree of max depth 2 with indent 16 put column 3 at
        // 240 + 48 = 288. The summing path gives the same result, 128 + 80 + 80.
        int result = 0;

        // If there are no column overrides then determine the location
        // of the column by multiplying the width by the column index.
        if (fColWidth.size() == 0) {
            if (col > 0) {
                result =
                    col * getColumnOptions().getDefaultWidth();
            }
            // Allow for the width of the tree to be considered
            if (getTreeData() != null && col > 0) {
                result += ((getTreeData().getMaxDepth() + 1)
                           * TableUtils.getTreeIndent());
            }
        }
        // There are column overrides so loop through to calculate the
        // offset of col.
        else {
            if (col > 0) {
                for (int i = 0; i < col; i++) {
                    // Include the tree if necessary
                    result += getColumnWidthInternal(i);
                }
            }
        }
        return result;
    }

    /**
     * Get the scroll bar offset for the top side of row.
     */
    private int rowOffset(final int row) {
        // Offset of the row's top edge: a multiplication when no row height is overridden,
        // otherwise a sum over the rows above. Example: default height 20 puts row 7 at 140.
        int result = 0;

        if (fRowHeight.size() == 0) {
            if (row > 0) {
                result = row * getRowOptions().getDefaultHeight();
            }
        } else {
            if (row > 0) {
                for (int i = 0; i < row; i++) {
                    result += getRowHeight(i);
                }
            }
        }

        return result;
    }

    /**
     * Returns the column which is located at the specified offset from the
     * beginning of the data area.
     */
    private int columnAtOffset(final int offset) {
        // Column whose span contains the data offset. Negative offsets and offsets past the last
        // column give NO_INDEX. Example: widths 50 and 80 map 49 to column 0, 50 to column 1 and
        // 130 to NO_INDEX.
        int result = NO_INDEX;
        final int len = getData().getWidth();

        if (offset >= 0) {
            int i = 0;
            int accumWidth = 0;
            int colWidth = getColumnWidthInternal(0);

            while (i < len && offset >= accumWidth + colWidth) {
                accumWidth = accumWidth + colWidth;
                if (++i < len) {
                    colWidth = getColumnWidthInternal(i);
                }
            }

            if (i == len) {
                result = NO_INDEX;
            } else {
                result = i;
            }
        }

        return result;
    }

    /**
     * Returns the column that the x coordinate lies along.
     */
    private int columnAt(int x) {
        // Turns a component x into a data offset. Example: content x 2, row header 40 and offset
        // 100 map x 62 to offset 120.
        final Rectangle tableRect = getContentBounds();
        final int headerWidth = getRowOptions().getHeaderWidth();

        x -= (tableRect.x + headerWidth - fHOffset);

        return columnAtOffset(x);
    }

    /**
     * Returns the row at the pixel offset on the vertical scrollbar.
     */
    private int rowAtOffset(final int offset) {
        // Row containing the offset, or NO_INDEX past the last row or when there are no rows.
        // Example: default height 20 with no overrides maps offset 45 to row 2.
        int result = NO_INDEX;
        final int len = getData().getHeight();

        if (fRowHeight.size() == 0) {
            if (len > 0) {
                result =
                    offset / getRowOptions().getDefaultHeight();
                if (result >= len) {
                    // We are past the last row
                    result = NO_INDEX;
                }
            }
        } else {
            if (offset >= 0) {
                int i = 0;
                int accumHeight = 0;
                int rowHeight = getRowHeight(0);

                while (i < len && offset >= accumHeight + rowHeight) {
                    accumHeight = accumHeight + rowHeight;
                    if (++i < len) {
                        rowHeight = getRowHeight(i);
                    }
                }

                if (i == len) {
                    result = NO_INDEX;
                } else {
                    result = i;
                }
            }
        }

        return result;
    }

    /**
     * Returns the row that the y coordinate lies along.
     */
    private int rowAt(int y) {
        // Turns a component y into a data offset, as columnAt does for x.
        final Rectangle tableRect = getContentBounds();
        final int headerHeight = getColumnOptions().getHeaderHeight();

        y -= (tableRect.y + headerHeight - fVOffset);

        return rowAtOffset(y);
    }

    /**
     * Resizes the auto-expand column so that it takes up the width left
     * over by the other columns.
     */
    protected void expandColumn() {
        final int col = getAutoExpandColumn();

        if (col != EXPAND_NONE) {
            final int len = getData().getWidth();
            // Space left for the column is content width minus row header minus every other
            // column. Example: content 500, row header 40 and other columns of 100 and 120 leave
            // 240. Under AUTO_MIN_SIZE a widest cell of 260 raises this to 260; otherwise
            // fMinAutoColWidth is the floor.
            int width = getContentBounds().width
                        - getRowOptions().getHeaderWidth();

            for (int i = 0; i < len; i++) {
                if (i != col) {
                    // Include the tree if necessary
                    width -= getColumnWidthInternal(i);
                }
            }
            // When column 0 expands under a tree, the tree width is not part of its stored width,
            // so it is taken from the space here.
            if (getTreeData() != null
                && col == 0) {
                width -= ((getTreeData().getMaxDepth() + 1)
                          * TableUtils.getTreeIndent());
            }
            // Prevent the column width from shrinking, if no min width is specified
            if (fMinAutoColWidth == AUTO_MIN_SIZE && width < fBiggestCellWidth) {
                width = fBiggestCellWidth;
            } else if (width < fMinAutoColWidth) {
                width = fMinAutoColWidth;
            }

            // Uses the overload that does not expand, because the public setColumnWidth calls back
            // into expandColumn.
            setColumnWidth(col, width, false);
        }
    }

    /**
     * Updates the scroll bar to correspond to the amount of data and widget size
     */
    private void adjustScrollbars() {
        // Visibility is decided first because it changes the content bounds used for the ranges
        // below.
        determineScrollbarVisibility();

        // Now set the scrollbar values
        final Rectangle contentRect = getContentBounds();
        final int headerWidth = getRowOptions().getHeaderWidth();
        final int headerHeight = getColumnOptions().getHeaderHeight();
        // setMaximum may clamp the current value. The table offset then follows without a repaint
        // of its own.
        int curValue = fHScroll.getValue();

        fHScroll.setMaximum(maxHOffset());
        // Visible amount and block step both equal the width of the data area to the right of the
        // row headers; a unit step is SMOOTH_SCROLL_STEP pixels.
        fHScroll.setVisibleAmount(contentRect.width - headerWidth);
        fHScroll.setBlockIncrement(contentRect.width - headerWidth);
        fHScroll.setUnitIncrement(SMOOTH_SCROLL_STEP);

        if (fHScroll.getValue() != curValue) {
            setHOffset(fHScroll.getValue(), false);
        }

        // Hide the scrollbar when there is nothing to scroll, unless it is
        // always visible (2)
        if (fHScroll.getMaximum() == fHScroll.getMinimum()
            && getHScrollbarOptions().getVisibility()
            != 2) {
            // This step only hides a scrollbar; showing one is decided in
            // determineScrollbarVisibility.
            fHScrollVisAWT = false;
            if (fHScroll.isVisible() != fHScrollVisAWT) {
                fHScroll.repaint();
            }
        }

        curValue = fVScroll.getValue();

        fVScroll.setMaximum(maxVOffset());
        fVScroll.setVisibleAmount(contentRect.height - headerHeight);
        fVScroll.setBlockIncrement(contentRect.height - headerHeight);
        fVScroll.setUnitIncrement(SMOOTH_SCROLL_STEP);

        if (fVScroll.getValue() != curValue) {
            setVOffset(fVScroll.getValue(), false);
        }

        if (fVScroll.getMaximum() == fVScroll.getMinimum()
            && getVScrollbarOptions().getVisibility()
            != 2) {
            fVScrollVisAWT = false;
            if (fVScroll.isVisible() != fVScrollVisAWT) {
                fVScroll.repaint();
            }
        }
    }

    /**
     * Decides which scrollbars are shown, based on the visibility policies
     * (0 if needed, 1 never, 2 always) and on the size of the data.
     */
    private void determineScrollbarVisibility() {
        // MAYBE means the data fits only while the other scrollbar is hidden, so this bar is
        // needed only if the other one shows. Two MAYBEs hide both, since each would be needed
        // only because of the other. Results go into the pending flags that paint applies.
        int hState = SCROLLBAR_YES;
        int vState = SCROLLBAR_YES;
        final Insets insets = getInsets();
        final int cols = getData().getWidth();
        final int rows = getData().getHeight();
        final int treeWidth = getTreeData() != null
                              ? (getTreeData().getMaxDepth() + 1)
                                * TableUtils.getTreeIndent()
                              : 0;
        final int dataWidth = cols > 0
                              ? columnOffset(cols - 1) + getColumnWidth(cols - 1)
                              : 0;
        final int dataHeight = rows > 0
                               ? rowOffset(rows - 1) + getRowHeight(rows - 1)
                               : 0;
        final int scrollWidth = fVScroll.getPreferredWidth();
        final int scrollHeight = fHScroll.getPreferredWidth();
        final int headerWidth = getRowOptions().getHeaderWidth();
        final int headerHeight = getColumnOptions().getHeaderHeight();
        final Dimension size = getSize();
        final int viewWidth =
            size.width - insets.left - insets.right - headerWidth;
        final int viewHeight =
            size.height - insets.top - insets.bottom - headerHeight;
        final int totalWidth = dataWidth + treeWidth;

        switch (getVScrollbarOptions().getVisibility()) {
            case 0:
                // Example: view 200 high and horizontal bar 15 high give MAYBE for data 190, NO
                // for 180 and YES for 210.
                if (dataHeight > viewHeight) {
                    vState = SCROLLBAR_YES;
                } else if (dataHeight > viewHeight - scrollHeight) {
                    vState = SCROLLBAR_MAYBE;
                } else {
                    vState = SCROLLBAR_NO;
                }
                break;
            case 1:
                vState = SCROLLBAR_NO;
                break;
            case 2:
                vState = SCROLLBAR_YES;
                break;
            default:
                break;
        }

        switch (getHScrollbarOptions().getVisibility()) {
            case 0: {
                // Width the auto-expand column can give up
                int slack;
                // slack is how far the auto-expand column can shrink before the data has to
                // scroll: its current width, less its fixed minimum, less the vertical bar if that
                // bar will show, plus the tree width when it is column 0.
                if (getAutoExpandColumn() != EXPAND_NONE) {
                    slack = getColumnWidth(getAutoExpandColumn());
                    if (fMinAutoColWidth != AUTO_MIN_SIZE) {
                        slack -= fMinAutoColWidth;
                    }
                    if (vState == SCROLLBAR_YES) {
                        slack -= scrollWidth;
                    }
                    if (getAutoExpandColumn() == 0) {
                        slack += treeWidth;
                    }
                } else {
                    slack = 0;
                }
                // Example: view 400, data 450 and an auto-expand column of 120 with minimum 50
                // give slack 70. 450 - 70 = 380 fits, so no bar is needed.
                if (totalWidth > viewWidth) {
                    if (totalWidth - slack > viewWidth) {
                        hState = SCROLLBAR_YES;
                    } else {
                        hState = SCROLLBAR_NO;
                    }
                } else if (totalWidth > viewWidth - scrollWidth) {
                    // The vertical bar width taken off slack above is added back, because in this
                    // band the test subtracts it from the view width instead.
                    if (vState == SCROLLBAR_YES
                        && getAutoExpandColumn() != EXPAND_NONE) {
                        slack += scrollWidth;
                    }
                    if (totalWidth - slack > viewWidth - scrollWidth) {
                        hState = SCROLLBAR_MAYBE;
                    } else {
                        hState = SCROLLBAR_NO;
                    }
                } else {
                    hState = SCROLLBAR_NO;
                }
                break;
            }
            case 1:
                hState = SCROLLBAR_NO;
                break;
            case 2:
                hState = SCROLLBAR_YES;
                break;
            default:
                break;
        }

        if (hState == SCROLLBAR_MAYBE && vState == SCROLLBAR_MAYBE) {
            fHScrollVisAWT = false;
            fVScrollVisAWT = false;
            if (fHScroll.isVisible()) {
                fHScroll.repaint();
            }
            if (fVScroll.isVisible()) {
                fVScroll.repaint();
            }
        } else if (hState == SCROLLBAR_MAYBE) {
            // The horizontal scrollbar follows the vertical one
            fVScrollVisAWT = vState == SCROLLBAR_YES;
            fHScrollVisAWT = vState == SCROLLBAR_YES;
            if (fVScroll.isVisible() != fVScrollVisAWT) {
                fVScroll.repaint();
            }
            if (fHScroll.isVisible() != fHScrollVisAWT) {
                fHScroll.repaint();
            }
        } else if (vState == SCROLLBAR_MAYBE) {
            // The vertical scrollbar follows the horizontal one
            fHScrollVisAWT = hState == SCROLLBAR_YES;
            fVScrollVisAWT = hState == SCROLLBAR_YES;
            if (fVScroll.isVisible() != fVScrollVisAWT) {
                fVScroll.repaint();
            }
            if (fHScroll.isVisible() != fHScrollVisAWT) {
                fHScroll.repaint();
            }
        } else {
            fHScrollVisAWT = hState == SCROLLBAR_YES;
            fVScrollVisAWT = vState == SCROLLBAR_YES;
            if (fVScroll.isVisible() != fVScrollVisAWT) {
                fVScroll.repaint();
            }
            if (fHScroll.isVisible() != fHScrollVisAWT) {
                fHScroll.repaint();
            }
        }
    }

    /** Enumerates the data of each cell in the current selection. */
    private class CellSelectionEnumerator implements Enumeration {
        /**
         * The selection array is copied when the enumerator is created, but the Rectangle objects
         * are shared with the selection. Each rectangle is walked row by row, left to right.
         */
        Rectangle[] fSelRects;
        int fRect;
        int fCol;
        int fRow;

        CellSelectionEnumerator() {
            final Rectangle[] sels = fSelection.getSelection();
            fSelRects = new Rectangle[sels.length];
            System.arraycopy(sels, 0, fSelRects, 0, sels.length);

            // Start at beginning
            fRect = 0;
            if (fRect < fSelRects.length) {
                fCol = fSelRects[fRect].x;
                fRow = fSelRects[fRect].y;
            }
        }

        public boolean hasMoreElements() {
            return fRect < fSelRects.length;
        }

        public Object nextElement() {
            Object result = null;

            if (fRect < fSelRects.length) {
                final Rectangle curr = fSelRects[fRect];

                final int endCol = curr.x + curr.width;
                final int endRow = curr.y + curr.height;

                if (fCol < endCol && fRow < endRow) {
                    // Get the current result
                    result = getData().getData(fRow, fCol++);

                    if (fCol == endCol) {
                        fCol = fSelRects[fRect].x;
                        fRow++;
                    }

                    if (fRow == endRow) {
                        // Advance to the next one
                        fRect++;

                        // Reset counters
                        if (fRect < fSelRects.length) {
                            fCol = fSelRects[fRect].x;
                            fRow = fSelRects[fRect].y;
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Gets the column width of column at index. Includes the width
     * of the tree, if necessary.
     */
    private int getColumnWidthInternal(final int col) {
        // Column 0 under a tree includes the full tree width; getColumnWidth never does. Example:
        // stored 80, max depth 2 and indent 16 give 128.
        int result = getColumnWidth(col);

        if (getTreeData() != null && col == 0) {
            result += ((getTreeData().getMaxDepth() + 1)
                       * TableUtils.getTreeIndent());
        }

        return result;
    }

    /**
     * Calculate the bounds of the cell specified by row and col. If
     * withIndent is true then the bounds will not include the indent
     * of the tree as determined by the row
     */
    protected void getCellBoundsInternal(final int row, final int col,
                                         final boolean withIndent,
                                         final Rectangle rect) {
        // Fills rect, in component coordinates, with the cell's bounds after scrolling. x is first
        // computed as if every column had the default width, then corrected by (actual - default)
        // for column 0 under a tree and for each overridden column to the left. Rows work the same
        // way with heights. Example: default width 80, content x 2, row header 40, offset 0 and
        // column 1 set to 120 put column 3 at 2 + 40 + 240 + 40 = 322. HEADER_INDEX gives the
        // header strip; TREE_INDEX gives the indent area at the left of column 0.
        if (rect != null) {
            // Get the client coordinates first
            final Rectangle tableRect = getContentBounds();
            final int headerWidth = getRowOptions().getHeaderWidth();
            final int headerHeight = getColumnOptions().getHeaderHeight();

            // The x,width
            if (col == HEADER_INDEX) {
                rect.x = tableRect.x;
                rect.width = headerWidth;
            } else {
                final int width =
                    getColumnOptions().getDefaultWidth();

                // Get the default width w/ tree included
                rect.width = getColumnWidthInternal(col);

                // Account for the current offset now.
                rect.x = tableRect.x + headerWidth - fHOffset;

                // If we are not specifying the tree on a branch
                // then add the # of columns * the default width
                // to the offset.
                if (col != TREE_INDEX) {
                    rect.x += col * width;
                }

                if (col > 0) {
                    // Add in the tree
                    if (getTreeData() != null) {
                        // Under a tree, column 0 differs from the default by the tree width and by
                        // any override, and that difference shifts every later column.
                        final int col0Width =
                            getColumnWidthInternal(0);

                        // Check to see if the first column differs from the default
                        if (col0Width != width) {
                            rect.x += (col0Width - width);
                        }
                    }

                    // We will traverse any overridden column widths and include them
                    // in the x offset
                    synchronized (fColWidth) {
                        for (final Enumeration e = fColWidth.keys();
                             e.hasMoreElements();) {
                            // Keys are MutableInt handles
                            final int currCol =
                                ((MutableInt) e
                                 .nextElement())
                                .getValue();
                            // Column 0 is skipped when a tree exists because col0Width above
                            // already includes its override.
                            if (currCol < col
                                && (currCol != 0
                                    || getTreeData() == null)) {
                                int currWidth =
                                    ((Integer) fColWidth
                                     .get(currCol))
                                    .intValue();
                                rect.x += (currWidth - width);
                            }
                        }
                    }

                }

                if (getTreeData() != null && row > -1) {
                    final int itemId =
                        getTreeData().getItemId(row);
                    final int depth =
                        getTreeData().getDepth(itemId);
                    // Indent for this row is (depth + 1) tree indents. Example: depth 2 with
                    // indent 16 gives 48.
                    final int indent =
                        (depth + 1) * TableUtils.getTreeIndent();
                    // If we wanted the bounds without the indent
                    if (withIndent && col == 0) {
                        rect.x += indent;
                        rect.width -= indent;
                    } else if (col == TREE_INDEX) {
                        rect.width = indent;
                    }
                }
            }

            if (row == HEADER_INDEX) {
                rect.y = tableRect.y;
                rect.height = headerHeight;
            } else {
                final int height =
                    getRowOptions().getDefaultHeight();

                rect.height = getRowHeight(row);

                // Same scheme vertically: default height times row, corrected for each overridden
                // row above.
                rect.y = tableRect.y + headerHeight - fVOffset
                         + row * height;

                if (row > 0) {
                    // We will traverse any overridden row heights and include them
                    // in the y offset
                    synchronized (fRowHeight) {
                        for (final Enumeration e = fRowHeight.keys();
                             e.hasMoreElements();) {
                            // Keys are MutableInt handles
                            final int currRow =
                                ((MutableInt) e
                                 .nextElement())
                                .getValue();
                            if (currRow < row) {
                                int currHeight =
                                    ((Integer) fRowHeight
                                     .get(currRow))
                                    .intValue();
                                rect.y += (currHeight - height);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Update the data object with the new cordinates how much is
     * visible on the screen
     */
    private void updateDataPort() {
        // Only while showing; tells the data source which block of cells is visible.
        if (isShowing()) {
            final Rectangle dataPort = getVisibleCells();

            fData.setPort(this, dataPort.x, dataPort.y, dataPort.width,
                          dataPort.height);
        }
    }

    /** Sets the horizontal offset of the table. */
    private void setHOffset(final int offset, final boolean refresh) {

        // With refresh false the offset takes effect at once and no repaint is requested; such
        // callers repaint themselves. With refresh true only the data area to the right of the row
        // headers is repainted, since a horizontal shift leaves the row headers unchanged. During
        // a paint the value is deferred, and paint applies it afterwards.
        if (!refresh) {
            fHOffset = offset;
            updateDataPort();
        } else {
            final Rectangle bounds = getContentBounds();
            bounds.x += getRowOptions().getHeaderWidth();
            bounds.width -= getRowOptions().getHeaderWidth();

            // We are currently not rendering the table
            if (!fPainting) {
                fHOffset = offset;
                updateDataPort();
                repaint(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            // Otherwise we have to save up the offset
            else {
                synchronized (this) {
                    // Both cached offsets are written so paint can copy them back as a pair; the
                    // vertical one keeps its current value.
                    fCachedHOffset = offset;
                    fCachedVOffset = fVOffset;
                    fNeedsUpdate = true;
                }
            }
        }

    }

    /** Sets the vertical offset of the table. */
    private void setVOffset(final int offset, final boolean refresh) {
        // Vertical counterpart of setHOffset. The refreshed area excludes the column headers,
        // which a vertical shift leaves unchanged.
        if (!refresh) {
            fVOffset = offset;
            updateDataPort();
        } else {
            final Rectangle bounds = getContentBounds();
            bounds.y += getColumnOptions().getHeaderHeight();
            bounds.height -= getColumnOptions().getHeaderHeight();

            // We are currently not rendering the table
            if (!fPainting) {
                fVOffset = offset;
                updateDataPort();
                repaint(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            // Otherwise we have to save up the offset
            else {
                synchronized (this) {
                    // Both cached offsets are written as a pair; the horizontal one keeps its
                    // current value.
                    fCachedHOffset = fHOffset;
                    fCachedVOffset = offset;
                    fNeedsUpdate = true;
                }
            }
        }
    }

    /**
     * Drawn after the children. It fills the header-coloured strips next to scrollbars that stop
     * short of the headers, draws the border, and fills the corner between two visible scrollbars.
     */
    private void renderBorder(final Graphics g) {
        final Dimension size = getSize();
        final int width = size.width;
        final int height = size.height;
        int inset = 0;

        if (getBorderStyle() == BORDER_SIMPLE) {
            inset = 1;
        } else if (getBorderStyle() == BORDER_BEVEL) {
            inset = 2;
        }

        // Fill the area beside the horizontal scrollbar
        if (fHScroll.isVisible() && !getHScrollbarOptions().isOverlappingHeader()) {
            int x = inset;
            int y = fHScroll.getBounds().y;
            int w = fHScroll.getBounds().x - x;
            int h = fHScroll.getBounds().height;

            // Mac scrollbars overlap the border by a pixel, so the filler is nudged to meet them.
            if (TableUtils.isMac()) {
                y++;
                w++;
                h--;
            }

            if (w > 0) {
                TableDecorations.renderHeaderBackground(g, new Rectangle(x, y, w, h), 2);
            }
        }

        // Fill the area above the vertical scrollbar
        if (fVScroll.isVisible() && !getVScrollbarOptions().isOverlappingHeader()) {
            int x = fVScroll.getBounds().x;
            int y = inset;
            int w = fVScroll.getBounds().width;
            int h = fVScroll.getBounds().y - y;

            if (TableUtils.isMac()) {
                x++;
                h++;
                w--;
            }

            if (h > 0) {
                TableDecorations.renderHeaderBackground(g, new Rectangle(x, y, w, h), 2);
            }
        }

        if (getBorderStyle() == BORDER_SIMPLE) {
            g.setColor(Color.black);

            g.drawRect(0, 0, width - 1, height - 1);
        } else if (getBorderStyle() == BORDER_BEVEL) {
            Decorations.drawBevelFrame(g, 0, 0, width, height);
        }

        if (fHScroll.isVisible() && fVScroll.isVisible()) {
            final int scrollWidth =
                (fHScroll.getBounds().x + fHScroll.getBounds().width);
            final int scrollHeight =
                (fVScroll.getBounds().y + fVScroll.getBounds().height);

            final int unFillWidth = (width - scrollWidth - inset);
            final int unFillHeight = (height - scrollHeight - inset);

            final java.awt.Color color =
                Decorations.getColor(6);

            g.setColor(color);
            g.fillRect(scrollWidth, scrollHeight, unFillWidth, unFillHeight);
        }
    }

    private void renderTable(final Graphics g, final Rectangle bounds) {
        // Renders while holding the data source's monitor, so any code that changes the data under
        // the same monitor waits until the render ends.
        synchronized (fData) {
            final Rectangle visCells = getVisibleCells();
            final Rectangle cellRect = new Rectangle();
            final Rectangle clipRect = g.getClipBounds();

            // Renders the cells in the visible rect
            final int activeCellHiliteLeft =
                getInsets().left + getRowOptions().getHeaderWidth();
            final int activeCellHiliteTop =
                getInsets().top + getColumnOptions().getHeaderHeight();
            Style cellStyle;
            Cell cell;
            Object cellData;
            int col, row;
            final boolean activeFocus = getActiveFocus();

            // This allows users to not have any columns or rows, but to show the
            // upper left corner over the rest of the table.
            if ((visCells.width > 0 || visCells.height > 0)
                && getRowOptions().isHeaderVisible()
                && getColumnOptions().isHeaderVisible()) {

                getCellBoundsInternal(HEADER_INDEX,
                                      HEADER_INDEX, false,
                                      cellRect);
                TableDecorations.renderHeaderBackground(g, cellRect, 2);
            }

            // In Excel mode, while the selection is being tracked, the border follows the hilite
            // rectangle and the active cell follows the anchor. Otherwise a dropped border is
            // rebuilt from the selection rectangle that contains the active cell.
            if (fExcelMode) {
                if (fSelection.isTracking()) {
                    // Keep hi-lite in tandem with tracking anchor
                    final Point anchor = fSelection.getAnchor();

                    if (!anchor.equals(fActiveCell)) {
                        fActiveCell.x = anchor.x;
                        fActiveCell.y = anchor.y;
                    }
                    fActiveBorder =
                        calcActiveBorder(fSelection.getHiliteRect(),
                                         fActiveBorder);
                } else if (fActiveBorder == null) {
                    if (fActiveCell.x != NO_INDEX
                        && fActiveCell.y != NO_INDEX) {
                        final Rectangle[] sels =
                            fSelection.getSelection();
                        for (int i = 0; i < sels.length; i++) {
                            if (sels[i].contains(fActiveCell.x,
                                                 fActiveCell.y)) {
                                // This selection contains the active cell
                                fActiveBorder =
                                    calcActiveBorder(sels[i],
                                                     fActiveBorder);
                                break;
                            }
                        }
                    }
                }
            }
            g.setFont(getFont());

            // Walks column by column: each column draws its header and then its cells. Row headers
            // are drawn only during the first visible column.
            for (col = visCells.x;
                 col < visCells.x + visCells.width; col++) {
                // Render the column headers if they are
                // supposed to be visible
                if (getColumnOptions().isHeaderVisible()) {
                    cellData = getColumnHeaderData(col);
                    cell = getCell(cellData);

                    // Get the style of the header cell
                    cellStyle =
                        getCellStyle(HEADER_INDEX, col);

                    getCellBoundsInternal(HEADER_INDEX, col,
                                          false, cellRect);
                    // hiLiteL clamps the left edge to just right of the row headers, so a column
                    // scrolled partly under them does not paint over them. Example: inset 2 and
                    // row header 40 mean nothing left of x 42 is drawn.
                    final int hiLiteL =
                        cellRect.x < activeCellHiliteLeft ? activeCellHiliteLeft
                        : cellRect.x;
                    final int hiLiteW =
                        cellRect.width - (hiLiteL - cellRect.x);

                    g.setClip(clipRect);
                    g.clipRect(hiLiteL, cellRect.y, hiLiteW, cellRect.height);
                    TableDecorations
                    .renderHeaderBackground(g, cellRect, 0);
                    // Have the cell object render it
                    if (cell != null) {
                        cell.render(g, HEADER_INDEX, col,
                                    cellRect, cellData, cellStyle, false);
                    }

                    // Restore table clip rectangle
                    g.setClip(clipRect);
                }

                for (row = visCells.y;
                     row < visCells.y + visCells.height; row++) {

                    // if this is the first visible column, render the row header, if necessary
                    if (col == visCells.x
                        && getRowOptions().isHeaderVisible()) {
                        cellData = getRowHeaderData(row);
                        cell = getCell(cellData);

                        // Get the style of the header cell
                        cellStyle =
                            getCellStyle(row, HEADER_INDEX);

                        getCellBoundsInternal(row, HEADER_INDEX,
                                              false, cellRect);
                        // Same clamp vertically, keeping scrolled rows out of the column header.
                        final int hiLiteT =
                            cellRect.y < activeCellHiliteTop ? activeCellHiliteTop
                            : cellRect.y;
                        final int hiLiteH =
                            cellRect.height - (hiLiteT - cellRect.y);

                        g.setClip(clipRect);
                        g.clipRect(cellRect.x, hiLiteT, cellRect.width,
                                   hiLiteH);

                        TableDecorations.renderHeaderBackground(g, cellRect, 1);

                        // Have the cell object render it
                        if (cell != null) {
                            cell.render(g, row, HEADER_INDEX,
                                        cellRect, cellData, cellStyle, false);
                        }

                        // Restore table clip Rectangle
                        g.setClip(clipRect);
                    }

                    // Get the data we want to display
                    cellData = fData.getDataAsText(row, col);
                    if (cellData == null) {
                        cellData = fData.getData(row, col);
                    }

                    cell = getCell(cellData);

                    // Get the cell's style
                    cellStyle = getCellStyle(row, col);

                    // Determine if the cell is hilited
                    getCellBoundsInternal(row, col, false, cellRect);
                    final int hiLiteL =
                        (cellRect.x < activeCellHiliteLeft
                         ? activeCellHiliteLeft : cellRect.x);
                    final int hiLiteW =
                        cellRect.width - (hiLiteL - cellRect.x);
                    final int hiLiteT =
                        (cellRect.y < activeCellHiliteTop
                         ? activeCellHiliteTop : cellRect.y);
                    final int hiLiteH =
                        cellRect.height - (hiLiteT - cellRect.y);
                    // A visible grid line uses the last pixel column or row of the cell, so the
                    // content clip below stops one pixel short of it.
                    final int vGrid =
                        cellStyle.isVGridVisible() ? 1 : 0;
                    final int hGrid =
                        cellStyle.isHGridVisible() ? 1 : 0;
                    // && binds tighter than ||. A hilited cell is drawn as selected when the table
                    // has focus, or when selection visibility is not 0 and Excel mode is off.
                    boolean cellSelected =
                        fSelection.isHilited(row, col)
                        && (activeFocus
                            || getSelectionOptions()
                            .getSelectionVisibility()
                            != 0
                            && !fExcelMode);
                    final boolean anchorCell =
                        (cellSelected
                         && fSelection.isAnchor(row, col)
                         && isAnchorVisible()
                         && !cellStyle.getCustomHilite());

                    // Clip to the cell bounds w/o indent
                    g.setClip(clipRect);
                    g.clipRect(hiLiteL, hiLiteT, hiLiteW, hiLiteH);
                    // Leave hole in active cell
                    if (fExcelMode && fActiveCell.x == col
                        && fActiveCell.y == row) {
                        // Let the border tell the story
                        cellSelected = false;
                        TableDecorations
                        .renderCellBackground(g, cellRect, cellStyle,
                                              cellSelected, anchorCell,
                                              activeFocus,
                                              getBackground());
                    } else {
                        TableDecorations.renderCellBackground(g, cellRect,
                                                              cellStyle,
                                                              cellSelected,
                                                              anchorCell,
                                                              activeFocus,
                                                              fExcelMode,
                                                              getBackground());
                    }
                    // Now have the cell paint its content
                    if (cell != null) {
                        // Clip to the cell content bounds w/ indent
                        getCellBoundsInternal(row, col, true, cellRect);
                        // cellRect now holds the indented bounds, so content is placed right of
                        // the tree indent while the clip still starts at the clamped edge.
                        g.clipRect(hiLiteL, hiLiteT, hiLiteW - vGrid,
                                   hiLiteH - hGrid);
                        cell.render(g, row, col, cellRect, cellData,
                                    cellStyle, cellSelected && !fExcelMode);
                    }

                    // If we have a tree and this is the zeroth column
                    if (getTreeData() != null && col == 0) {
                        // Get the cell for the trunk
                        cellData = getCellData(row, TREE_INDEX);
                        cell = getCell(cellData);

                        // Get the bounds for the trunk
                        getCellBoundsInternal(row, TREE_INDEX,
                                              false, cellRect);

                        // Have the cell paint the tree
                        if (cell != null) {
                            // Clip to the tree cell
                            g.setClip(clipRect);
                            g.clipRect(cellRect.x, cellRect.y,
                                       cellRect.width, cellRect.height);
                            cell.render(g, row, TREE_INDEX,
                                        cellRect, cellData, cellStyle,
                                        cellSelected);
                            // Restore table clip rectangle
                            g.setClip(clipRect);
                        }

                        // Get the bounds of the cell
                        getCellBoundsInternal(row, col, false, cellRect);
                    }
                    // Restore table clip rectangle
                    g.setClip(clipRect);
                }
            }
            // After the loops cellRect holds the last cell drawn, the bottom-right visible one.
            // The area to its right and below is filled with the table background.
            g.setColor(getTableBackground());
            if (cellRect.x + cellRect.width < bounds.x + bounds.width) {
                final int x = cellRect.x + cellRect.width;
                final int w = bounds.x + bounds.width - x;

                g.fillRect(x, bounds.y, w, bounds.height);
            }

            if (cellRect.y + cellRect.height < bounds.y + bounds.height) {
                final int y = cellRect.y + cellRect.height;
                final int h = bounds.y + bounds.height - y;

                g.fillRect(bounds.x, y, bounds.width, h);
            }

            // If we have the focus, draw the active border or the
            // editing cell border
            if (activeFocus) {
                int offset;

                getContentBoundsInternal(cellRect);

                // There is a small gap between the header/scroll bars and the
                // first and last rows/cols that isn't covered by the scrollbars.
                // Try to accommodate that here.
                offset = activeCellHiliteLeft > 1 ? activeCellHiliteLeft - 2
                         : 0;
                cellRect.x += offset;
                cellRect.width -= offset;

                offset = activeCellHiliteTop > 1 ? activeCellHiliteTop - 2
                         : 0;
                cellRect.y += offset;
                cellRect.height -= offset;

                g.clipRect(cellRect.x, cellRect.y, cellRect.width,
                           cellRect.height);
                // Here we draw the movable border if present
                g.setColor(Color.black);
                // fActiveBorder is stored in unscrolled coordinates (see calcActiveBorder), so
                // subtracting the current offsets makes it move with the view. The three nested
                // rectangles form a three-pixel frame.
                if (fActiveBorder != null) {
                    int x = fActiveBorder.x - fHOffset;
                    int y = fActiveBorder.y - fVOffset;
                    int w = fActiveBorder.width;
                    int h = fActiveBorder.height;
                    g.drawRect(x - 1, y - 1, w + 2, h + 2);
                    g.drawRect(x, y, w, h);
                    g.drawRect(x + 1, y + 1, w - 2, h - 2);
                }
                // If editing, draw cell border
                else if (fEditingCell.x != NO_INDEX) {
                    // The two-pixel editing frame grows by one pixel on a side where the cell has
                    // no grid line.
                    cellRect.setBounds(getCellBounds(fEditingCell.y,
                                                     fEditingCell.x));
                    cellStyle =
                        getCellStyle(fEditingCell.y, fEditingCell.x);
                    int x =
                        cellRect.x - 1,
                        y = cellRect.y - 1,
                        w =
                            cellRect.width
                            + (cellStyle.isVGridVisible() ? 0 : 1),
                        h =
                            cellRect.height
                            + (cellStyle.isHGridVisible() ? 0 : 1);
                    g.drawRect(x, y, w, h);
                    g.drawRect(x - 1, y - 1, w + 2, h + 2);
                }
                g.setClip(clipRect);
            }
        }
    }

    /**
     * Computes the visible cells in the drawn area. Note that cells that are
     * partially drawn on an edge are considered visible
     */
    private Rectangle getVisibleCells() {
        final Rectangle result = new Rectangle();
        getVisibleCellsInternal(result);
        return result;
    }

    /**
     * Computes the visible cells in the drawn area. Note that cells that are
     * partially drawn on an edge are considered visible.  You can pass in
     * a rect, that will get filled with the values, as well.
     */
    private void getVisibleCellsInternal(final Rectangle result) {
        // If we were given an output parameter then use that
        if (result != null) {
            // Partly visible cells count. A NO_INDEX edge past the data becomes the first or last
            // index, and with no columns or no rows the width or height is 0. Example: columns 80
            // wide, offset 100 and a data area 300 wide give columns 1 to 4.
            final Rectangle contentRect = getContentBounds();
            final int headerWidth = getRowOptions().getHeaderWidth();
            final int headerHeight = getColumnOptions().getHeaderHeight();
            int firstCol = columnAt(contentRect.x + headerWidth);
            int lastCol =
                columnAt(contentRect.x + contentRect.width - 1);
            int firstRow = rowAt(contentRect.y + headerHeight);
            int lastRow =
                rowAt(contentRect.y + contentRect.height - 1);
            final int maxCol = getData().getWidth();
            final int maxRow = getData().getHeight();

            // A table might not be showing any rows, so the rows and columns
            // of the table act as an origin for the content rectangle
            if (firstCol == NO_INDEX) {
                firstCol = 0;
            }
            if (lastCol == NO_INDEX) {
                lastCol = maxCol > 0 ? (maxCol - 1) : 0;
            }
            if (firstRow == NO_INDEX) {
                firstRow = 0;
            }
            if (lastRow == NO_INDEX) {
                lastRow = maxRow > 0 ? (maxRow - 1) : 0;
            }

            // Calculate the x start and the width
            result.x = firstCol;
            result.y = firstRow;
            result.width = maxCol > 0 ? (lastCol - firstCol + 1) : 0;
            result.height = maxRow > 0 ? (lastRow - firstRow + 1) : 0;
        }
    }

    /**
     * Determines if the cell identified by row and col is in view.
     * The cell is considered to be in view if any part is visible in
     * the client area.
     */
    protected boolean isCellVisible(final int row, final int col) {
        boolean result = false;
        final Rectangle contentRect = getContentBounds();
        final int headerHeight = getColumnOptions().getHeaderHeight();
        final int firstRow = rowAt(contentRect.y + headerHeight);
        int lastRow = rowAt(contentRect.y + contentRect.height - 1);
        final int maxRow = getData().getHeight();

        // If the row is visible then check for visibility of the col
        if (lastRow == NO_INDEX && maxRow > 0) {
            lastRow = maxRow - 1;
        }
        if (row >= firstRow && row <= lastRow) {
            final int headerWidth = getRowOptions().getHeaderWidth();
            final int firstCol = columnAt(contentRect.x + headerWidth);
            int lastCol =
                columnAt(contentRect.x + contentRect.width - 1);
            final int maxCol = getData().getWidth();

            if (lastCol == NO_INDEX && maxCol > 0) {
                lastCol = maxCol - 1;
            }
            if (col >= firstCol && col <= lastCol) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Determines if the row identified by row is the first visible row.
     */
    protected boolean isRowVisible(final int row) {
        boolean result = false;
        final Rectangle contentRect = getContentBounds();
        final int headerHeight = getColumnOptions().getHeaderHeight();
        final int firstRow = rowAt(contentRect.y + headerHeight);

        if (firstRow != NO_INDEX && firstRow == row) {
            result = true;
        }
        return result;
    }

    /**Initializes a table with default values.*/
    private void initTable(final TableData data,
                           final TreeData treeData) {
        // We position and size the scrollbars ourselves.
        setLayout(null);
        // Interior cache
        fOffscreen = new Offscreen(this);
        // Listener list
        fItemListener = null;
        fActionListener = null;
        // String
        fActionCommand = null; // Value listener list
        fValueListener = null;
        // Table listener list
        fTableListener = null; // The TreeCellData object used in the getCellData() call.
        fTreeCellData = null;
        // Cursor position and behavior
        fAnchorVisible = false;
        fCursorType = 1;
        fCurFont = null;
        fPreferredCellSize = null;
        fPreferredTableSize = new Dimension(8, 15);
        fIncludeScroll = true;
        // BaseStyle
        fStyle = new Style();
        fBorderStyle = BORDER_BEVEL;
        fHScrollOptions = new ScrollbarOptions(this);
        fVScrollOptions = new ScrollbarOptions(this);
        // Data
        fTreeData = treeData;
        fData = data;
        // The data listener keeps counts, styles, selection and the auto-expand column in step
        // with the data.
        fData.addDataListener(new TableDataHandler());
        // Specific cell types
        fCells = new Hashtable(37);
        // Built-in renderers; registerCellType can replace any of them.
        registerCellType(String.class, new CellText(this));
        registerCellType(Boolean.class, new CellBoolean(this));
        registerCellType(Character.class, new CellCharacter(this));
        registerCellType(MWImageResource.class, new CellImageResource(this));
        registerCellType(LabeledImageResource.class, new CellImageResource(this));
        registerCellType(TreeCellData.class, new CellTreeCellData(this));
        registerCellType(File.class, new CellFile(this));
        registerCellType(MWCheckbox.class, new CellMWCheckbox(this));
        registerCellType(MixedState.class , new CellMWCheckbox(this));
        registerCellType(Color.class, new CellColor(this));
        registerCellType(EnumWithState.class, new CellEnumData(this));

        // General table style information
        fColStyles = new IntHashtable(37);
        // The style tables must exist before the header styles below are set.
        fRowStyles = new IntHashtable(37);
        fCellStyles = new IntHashtable(37);
        fStylePriority = new Vector();

        // Create special styles for the headers
        Style tmpStyle;
        // Row style HEADER_INDEX styles the column-header row, and column style HEADER_INDEX
        // styles the row-header column (see getCellStyle).
        tmpStyle = new Style(256);
        tmpStyle.setHAlignment(1);
        setRowStyle(HEADER_INDEX, tmpStyle);
        tmpStyle = new Style(256);
        tmpStyle.setHAlignment(2);
        setColumnStyle(HEADER_INDEX, tmpStyle);

        // Headers
        fColHeaderData = new IntHashtable(37);
        fRowHeaderData = new IntHashtable(37);

        // Column options
        fColOptions = new OptionsColumn(this);
        fRowOptions = new OptionsRow(this);
        fColCount = fData.getWidth();
        fRowCount = fData.getHeight();
        // Remembers each column and row with non-default values
        fColWidth = new IntHashtable(37);
        // fColWidth and fRowHeight must exist before setFirstColumn and setFirstRow, which compute
        // offsets from them.
        fRowHeight = new IntHashtable(37);
        // Scrollbars, listeners etc
        fHScroll = new MWScrollbar(1);
        // The scrollbars must exist before the first offsets are set, because setFirstColumn and
        // setFirstRow read their range.
        fVScroll = new MWScrollbar(0);
        fHScroll.setCursor(Cursor.getDefaultCursor());
        fVScroll.setCursor(Cursor.getDefaultCursor());
        fAdjustmentHandler = new AdjustmentHandler();
        add(fHScroll);
        fHScroll.addAdjustmentListener(fAdjustmentHandler);
        add(fVScroll);
        fVScroll.addAdjustmentListener(fAdjustmentHandler);
        // The table is not showing yet, so these only set the offsets and the data source is not
        // told.
        setFirstColumn(0);
        setFirstRow(0);
        adjustScrollbars();

        fSelection = new Selection(this);
        fSelection.addSelectionListener(new SelectionHandler());
        // Used to store table deltas during an offscreen cache render
        fNeedsUpdate = false;
        fPainting = false;
        // By default, no column auto-expands
        fAutoExpandCol = EXPAND_NONE;
        fMinAutoColWidth = AUTO_MIN_SIZE;
        fBiggestCellWidth = -1;
        fWindowsFocusIndex = -1;
        fWindowsFocusCol = -1;

        addKeyListener(new KeyTracker());
        // Track and repaint accordingly
        final TrackDispatcher dispatcher = new TrackDispatcher(this);
        dispatcher.addTracker(new TrackerFocus());
        dispatcher.addTracker(new TrackerCell());
        dispatcher.addTracker(new TrackerResize());
        dispatcher.addTracker(new TrackerSelection(fSelection));
        dispatcher.addTracker(new TrackerCursor());
        dispatcher.addTracker(new TrackerAction());
        // Allocate singletons
        fTrackingCell = new Point(-2, -2);
        // NO_INDEX in both coordinates: nothing is tracked, edited or active.
        fEditingCell = new Point(-2, -2);
        fActiveCell = new Point(-2, -2);
        // Setup defaults
        fResizeZeroWidthColumns = true;
        fShowRootlines = true;
        // Table focus listener
        addFocusListener(new FocusHandler());

        fTableBackground = Decorations.getColor(6);

        updateDataPort();
    }

    private class FocusHandler implements FocusListener {
        public void focusGained(final FocusEvent e) {
            repaintIfSel();
        }

        public void focusLost(final FocusEvent e) {
            repaintIfSel();
        }

        private void repaintIfSel() {
            // Repaints the whole table within 5 ms on every focus change, since selection drawing
            // depends on focus.
            repaint(5L);
        }
    }
}
