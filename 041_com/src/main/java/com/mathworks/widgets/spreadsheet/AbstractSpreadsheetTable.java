/*
 * Provides an abstract spreadsheet-style table on top of MJTable. Row and column selection are
 * both enabled, so cells can be picked one axis at a time, and the "anchor" is the pair of anchor
 * indices held by the row and column selection models. Keystrokes map to AnonNavigationAction
 * objects, which reflectively call package-private selection methods of this class by name, and
 * most of those methods reset intervals and then put the anchor back. A header mouse listener
 * turns a left-button drag across column headers into a column range, tracked by a start and a
 * previous column index. Two lazily built RestrictedSelectionModel objects report the selection
 * clipped to the model's data bounds and can apply intervals back to the table. The row height
 * comes from font metrics, so it is set only once getGraphics returns a context, at addNotify or
 * on a later setFont.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Subclasses must supply selectEntireColumns and selectEntireRows and may override the empty
 * navigation hooks; everything else works on the selection models inherited from the table and its
 * column model.
 */
public abstract class AbstractSpreadsheetTable extends MJTable
           implements   ISelectionOpProvider,
                        ISpreadsheetSelectionController,
                        ISpreadsheetNavPrefControl,
                        SelectionHider
{
    // Input map used for the keybindings.
    protected MInputMap fInputMap;

    // the header renderer
    protected IHeaderRenderer fHeaderRenderer = null;

    //
    // Implementation of the ISpreadsheetTable interfaces.
    //
    protected boolean fMotionOnEnter;

    /**
     * Stored and returned unchanged by the accessors below; the constructor starts it at 0.
     */
    protected int fMotionOnEnterDirection;

    protected boolean fEditable;

    //
    // Alignment stuff
    //
    protected int fHAlignmentOverrideDir = 2;

    protected boolean fHAlignmentOverride = false;

    // The popupmenu stuff
    protected MJPopupMenu fSelectionPopupMenu;

    // --------------------------------------
    // Look-and-feel related bits.
    //
    // Note: the row height is a function of the font and needs getGraphics(),
    //       so it is cached here and only set once the table is displayable.

    private int fRowHeight = -1;

    // Extra row height added to the font height, per platform.
    private static int ROW_HEIGHT_ADJUSTMENT = 0;
    /**
     * Each branch assigns 4, so the row height is the font height plus 4 on every platform; a
     * per-platform change only needs the matching branch edited.
     */
    static
    {
        if (PlatformInfo.isWindows())
        {
            ROW_HEIGHT_ADJUSTMENT = 4;
        }
        else if (PlatformInfo.isMacintosh())
        {
            ROW_HEIGHT_ADJUSTMENT = 4;
        }
        else
        {
            ROW_HEIGHT_ADJUSTMENT = 4;
        }
    }

    // ----------------------------------------
    // Focus stuff
    //

    protected boolean fIsPrimaryFocusOwner = false;

    /**
     * Only ModifiedWrapAction reads this; while it is null, the first-cell case of that action
     * does nothing at all.
     */
    protected MJAbstractAction fStopEditingAction;

    private boolean fSelectionModeByHeader = false;

    /**
     * Registered as a focus listener at the end of the constructor.
     */
    protected AppearanceFocusDispatcher fAFD;

    // Selection hiding bits
    protected boolean fSelectionHidden;

    // These two objects expose row and column selection restricted to the
    // data region of the view.
    private RangeSelectionModel fRestrictedRowSelectionModel;
    /**
     * Both restricted models are created on first request by their getters and then reused, so
     * each registers its listeners only once.
     */
    private RangeSelectionModel fRestrictedColumnSelectionModel;

    // Column selection by dragging in the header
    private boolean fIsDragSelectionEnabled = true;
    /**
     * Column where the current header drag began; -1 means no drag is active, and mouseDragged
     * returns at once in that state.
     */
    private int fStartSelectionIndex = -1;
    /**
     * Column the header drag last reached; the drag code compares it with the new column to decide
     * whether the selection grows or shrinks.
     */
    private int fPrevSelectionIndex = -1;

     // Constants for distinguishing rows from columns.
    public static final int ROWS = 0;

    /**
     * Used as the rowsOrColumns argument throughout; getLastDataCell and
     * restrictRowColumnSpecToValidRegion treat any value other than ROWS as columns.
     */
    public static final int COLUMNS = 1;

    // arguments to setScheme
    public static final int SCHEME_MATLAB = 0;

    public static final int SCHEME_SPREADSHEET = 1;

    /**
     * The scheme values are passed straight to the HeaderRenderer constructor by
     * setHeaderRenderer.
     */
    public static final int SCHEME_VALUE = 2;

    /**
     * Corners of the selection for the anchor location.
     */
    private static final int NONE = 0;

    /**
     * Values returned by whichCornerOfSelection and consumed by rotateAnchorLocation; NONE (0)
     * means no selection or a location away from the corners.
     */
    private static final int UPPER_LEFT = 1;

    private static final int UPPER_RIGHT = 2;

    private static final int LOWER_RIGHT = 3;

    private static final int LOWER_LEFT = 4;

    // -----------------------------------------------------------------------

    protected static int HEADER_HEIGHT = 24;

    /**
     * When resizing columns, we set the tolerance for cursor movement to
     * be this value in each direction (left or right).
     */
    protected static final int COLUMN_RESIZE_TOLERANCE = 2;

    // Header listener for drag selection of columns
    private AbstractTableHeaderMouseEventListener fAThmel;

    /**
     * Bound to Ctrl+Space; AnonNavigationAction looks this method up on
     * AbstractSpreadsheetTable.class, and Method.invoke dispatches to the subclass override.
     */
    public abstract void selectEntireColumns();

    /**
     * Bound to Shift+Space and reached the same reflective way as selectEntireColumns.
     */
    public abstract void selectEntireRows();

    // Navigation hooks; subclasses override them as needed.
    public void arrowRight()
    {
    }

    public void arrowLeft()
    {
    }

    public void arrowUp()
    {
    }

    public void arrowDown()
    {
    }

    public void pageDown()
    {
    }

    public void pageUp()
    {
    }

    public void selectUp()
    {
    }

    public void selectDown()
    {
    }

    public void selectRight()
    {
    }

    public void selectLeft()
    {
    }

    /**
     * Package-private no-op; a subclass in this package can override it.
     */
    void startEditingWithAppend()
    {
    }

    /**
     * Builds the table in an order the later steps rely on: the input map first, then selection
     * flags, header listeners and key bindings.
     */
    public AbstractSpreadsheetTable(TableModel dm)
    {
        super(dm);

        // Must come before bindKeysAsPerSpreadsheet, because every registration puts keystrokes
        // into fInputMap; moved later it would still be null there.
        fInputMap = MInputMap.createMInputMap(this);

        setupSelectionAsPerSpreadsheet();

        // The key binding preference stuff
        setMotionOnEnter(true);
        setMotionOnEnterDirection(0);

        // Columns cannot be rearranged by dragging the headers.
        getTableHeader().setReorderingAllowed(false);

        // Support for selecting columns by dragging in the header.
        fAThmel = new AbstractTableHeaderMouseEventListener();
        // The same listener gets press and drag events: the press records the start column and
        // each drag extends from it.
        getTableHeader().addMouseListener(fAThmel);
        getTableHeader().addMouseMotionListener(fAThmel);

        bindKeysAsPerSpreadsheet();

        // Middle-button selection is turned on only under the X Window System.
        if (PlatformInfo.isXWindows())
        {
            setMiddleSelectionEnabled(true);
        }

        setHorizontalAutoScrollEnabled(true);

        fIsPrimaryFocusOwner = true;

        // Added last, after key bindings and header listeners are in place.
        fAFD = new AppearanceFocusDispatcher();
        addFocusListener(fAFD);
    }

    protected JTableHeader createDefaultTableHeader()
    {
        // Uses the columnModel field from JTable so the fixed-height header shares the table's
        // columns.
        return new SpreadsheetTableHeader(columnModel);
    }

    /**
     * With both row and column selection allowed, the selected cells are the cross product of the
     * selected rows and the selected columns.
     */
    protected void setupSelectionAsPerSpreadsheet()
    {
        // The default selection model of the JTable allows only one selection
        // or one selection interval (when multiple selection is enabled) to be
        // made at a time.  A separate row and column selection model lets one
        // select rows and columns independently of one another.  When both are
        // enabled, each cell is in effect independently selectable.

        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);
        setRightSelectionEnabled(true);
    }

    /**
     * Reflection failures in AnonNavigationAction end up here; the stack trace is printed and
     * nothing is rethrown, so a bad method name does not stop construction.
     */
    private static void logException(Exception e)
    {
        e.printStackTrace();
    }

    //
    // bindKeysAsPerSpreadsheet
    //
    /**
     * Bind the spreadsheet keyboard navigation and selection keys.
     */
    protected void bindKeysAsPerSpreadsheet()
    {
        // Each navigation action names a no-argument method declared in this class; the fourth
        // argument asks for a second Ctrl keystroke on Mac. Here the menu shortcut key with Home
        // selects cell (0,0) and gets that dual registration.
        registerWithInputMap(new AnonNavigationAction("SelectZeroZero",
                                                      KeyEvent.VK_HOME,
                                                      KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK,
                                                      true,
                                                      "selectZeroZero"));

        // Ctrl+Space and Shift+Space reach the abstract methods, so their behaviour is defined by
        // the subclass.
        registerWithInputMap(new AnonNavigationAction("SelectEntireColumns",
                                                      KeyEvent.VK_SPACE,
                                                      InputEvent.CTRL_MASK,
                                                      false,
                                                      "selectEntireColumns"));

        registerWithInputMap(new AnonNavigationAction("SelectEntireRows",
                                                      KeyEvent.VK_SPACE,
                                                      InputEvent.SHIFT_MASK,
                                                      false,
                                                      "selectEntireRows"));

        // Menu shortcut plus Shift+End extends from the anchor to the last data cell and is also
        // dual-registered on Mac.
        registerWithInputMap(new AnonNavigationAction("SelectToBottomRight",
                                                      KeyEvent.VK_END,
                                                      KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK | InputEvent.SHIFT_MASK,
                                                      true,
                                                      "selectToBottomRight"));

        // Ctrl+Shift+8 selects the whole data region when the anchor lies inside it, otherwise
        // only the anchor cell.
        registerWithInputMap(new AnonNavigationAction("SelectCurrentRegion",
                                                      KeyEvent.VK_8,
                                                      InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK,
                                                      false,
                                                      "selectCurrentRegion"));

        // The Ctrl+Shift arrows extend only one axis from the anchor to the data edge; the other
        // axis keeps its selection.
        registerWithInputMap(new AnonNavigationAction("SelectToColumnTop",
                                                      KeyEvent.VK_UP,
                                                      InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK,
                                                      false,
                                                      "selectToColumnTop"));

        registerWithInputMap(new AnonNavigationAction("SelectToColumnBottom",
                                                      KeyEvent.VK_DOWN,
                                                      InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK,
                                                      false,
                                                      "selectToColumnBottom"));

        registerWithInputMap(new AnonNavigationAction("SelectToLeftmostRow",
                                                      KeyEvent.VK_LEFT,
                                                      InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK,
                                                      false,
                                                      "selectToLeftmostRow"));

        registerWithInputMap(new AnonNavigationAction("SelectToRightmostRow",
                                                      KeyEvent.VK_RIGHT,
                                                      InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK,
                                                      false,
                                                      "selectToRightmostRow"));

        // Ctrl+period moves the anchor to the next corner of the selection.
        registerWithInputMap(new AnonNavigationAction("RotateAnchorLocation",
                                                      KeyEvent.VK_PERIOD,
                                                      InputEvent.CTRL_MASK,
                                                      false,
                                                      "rotateAnchorLocation"));

        // The plain Ctrl arrows collapse the selection to a single edge cell of the anchor's row
        // or column.
        registerWithInputMap(new AnonNavigationAction("SelectColumnTop",
                                                      KeyEvent.VK_UP,
                                                      InputEvent.CTRL_MASK,
                                                      false,
                                                      "selectColumnTop"));

        registerWithInputMap(new AnonNavigationAction("SelectColumnBottom",
                                                      KeyEvent.VK_DOWN,
                                                      InputEvent.CTRL_MASK,
                                                      false,
                                                      "selectColumnBottom"));

        registerWithInputMap(new AnonNavigationAction("SelectRowLeftmost",
                                                      KeyEvent.VK_LEFT,
                                                      InputEvent.CTRL_MASK,
                                                      false,
                                                      "selectRowLeftmost"));

        registerWithInputMap(new AnonNavigationAction("SelectRowRightmost",
                                                      KeyEvent.VK_RIGHT,
                                                      InputEvent.CTRL_MASK,
                                                      false,
                                                      "selectRowRightmost"));

        // Add some extra actions so that we can maintain the row where the cursor
        // was when doing select previous column on the left column.
        getActionMap().put("selectPreviousColumnCell",
                           new ModifiedWrapAction(COLUMNS));
        // The ModifiedWrapAction is built while its put call's arguments are evaluated, before put
        // runs, so its constructor still finds the original Swing action under this name and wraps
        // it; the column entry above works the same way.
        getActionMap().put("selectPreviousRowCell",
                           new ModifiedWrapAction(ROWS));
    }

    // ===============================================
    // Implementation of the ISpreadsheetTable interfaces.
    // ===============================================

    public void setScheme(int scheme)
    {
        // The scheme only selects the header renderer.
        setHeaderRenderer(scheme);
    }

    /**
     * The new renderer is installed on the header before the old one is cleaned up, so the header
     * never holds a renderer that has already been cleaned up.
     */
    protected void setHeaderRenderer(int scheme)
    {
        // Save the old renderer so we can clean it up once we have installed a
        // fresh one.
        IHeaderRenderer oldRenderer = fHeaderRenderer;

        fHeaderRenderer = new HeaderRenderer(0,
                                             scheme);

        getTableHeader().setDefaultRenderer(fHeaderRenderer);

        // Cleanup old renderer.
        if (oldRenderer != null)
        {
            // Skipped on the first call, when no renderer has been set yet.
            oldRenderer.cleanup();
        }
    }

    // *******************
    // MotionOnEnter stuff
    // *******************

    public int getMotionOnEnterDirection()
    {
        return fMotionOnEnterDirection;
    }

    public void setMotionOnEnterDirection(int motionOnEnterDirection)
    {
        this.fMotionOnEnterDirection = motionOnEnterDirection;
    }

    public boolean isMotionOnEnter()
    {
        return fMotionOnEnter;
    }

    public void setMotionOnEnter(boolean motionOnEnter)
    {
        this.fMotionOnEnter = motionOnEnter;
    }

    public boolean isEditable()
    {
        return false;
    }

    public boolean isDragSelectionEnabled()
    {
        return fIsDragSelectionEnabled;
    }

    /**
     * Checked on each press and drag, so turning it off mid-drag stops further extension, while
     * the recorded start index stays set until the mouse is released.
     */
    public void setDragSelectionEnabled(boolean isDragSelectionEnabled)
    {
        this.fIsDragSelectionEnabled = isDragSelectionEnabled;
    }

    // Change event that can carry an incident that occurred while updating the model.

    public static class TableModelChangeEvent extends ChangeEvent
    {
        /**
         * null means no incident; incidentOccured reports exactly that.
         */
        private Throwable fIncident;

        public TableModelChangeEvent(Object source)
        {
            // Passes a null incident, so incidentOccured returns false for events built this way.
            this(source, null);
        }

        public TableModelChangeEvent(Object source, Throwable incident)
        {
            super(source);
            fIncident = incident;
        }

        Throwable getIncident()
        {
            return fIncident;
        }

        boolean incidentOccured()
        {
            return fIncident != null;
        }
    }

    /**
     * Refines the inherited check on which keystrokes may start cell editing.
     */
    protected boolean mayAutoStartEdit(KeyStroke keyStroke,
                                       KeyEvent event,
                                       int code,
                                       boolean whichOne)
    {
        // Strokes without a key code, such as key-typed strokes, never start editing here.
        if (keyStroke.getKeyCode() == KeyEvent.VK_UNDEFINED)
            return false;

        // Only auto-start editing without Ctrl/Meta (Alt only on Mac) and not on Escape.
        return super.mayAutoStartEdit(keyStroke, event, code, whichOne) &&
               !event.isControlDown() && !event.isMetaDown() &&
               (!event.isAltDown() || PlatformInfo.isMacintosh()) &&
               event.getKeyCode() != KeyEvent.VK_ESCAPE;
    }

    // Handle popup events. If there is a popup event, pop-up the menu & consume the event.
    public boolean processPossiblePopup(MouseEvent e)
    {
        // Returns true only when the event was a popup trigger coming from a Component;
        // fSelectionPopupMenu must already be set by then, because show is called on it directly.
        boolean value = false;
        if (e.isPopupTrigger())
        {
            Object source = e.getSource();
            if (source instanceof Component)
            {
                Component c = (Component)source;

                fSelectionPopupMenu.show(c, e.getX(), e.getY());
                // Consumed so later handlers can tell the popup has been shown.
                e.consume();
                value = true;
            }
        }

        return value;
    }

    // ---------------------------------------------------------------------
    // Look and feel stuff
    //

    public void setFont(Font f)
    {
        // The header and the header renderer follow the table font, and the row height is
        // recomputed from it.
        super.setFont(f);
        getTableHeader().setFont(f);

        // fHeaderRenderer stays null until setScheme has run.
        if (fHeaderRenderer != null)
        {
            fHeaderRenderer.setFont(f);
        }

        // Has no effect while getGraphics returns null, that is before the table is displayable;
        // addNotify then does the work.
        setTableRowHeight();
    }

    public void addNotify()
    {
        // Once super.addNotify has run, the component is displayable and getGraphics can return a
        // context.
        super.addNotify();

        // The row height can only be computed once the table is displayable.
        if (fRowHeight == -1)
            setTableRowHeight();
    }

    /**
     * Height is the line height from the font metrics plus the platform adjustment. For example a
     * font metrics height of 15 gives a row height of 15 + 4 = 19.
     */
    private void setTableRowHeight()
    {
        // Take the font height and add the platform adjustment.
        Graphics currentG = getGraphics();
        if (currentG != null)
        {
            FontMetrics fm = currentG.getFontMetrics();
            int aSuitableHeight = fm.getHeight() + getRowHeightAdjustment();
            // setRowHeight is called only when the value changes, so repeated calls with the same
            // font do nothing.
            if (fRowHeight != aSuitableHeight)
            {
                setRowHeight(aSuitableHeight);
                fRowHeight = aSuitableHeight;
            }

            // getGraphics hands out a fresh context on each call, so it is disposed here.
            currentG.dispose();
        }
    }

    static int getRowHeightAdjustment()
    {
        return ROW_HEIGHT_ADJUSTMENT;
    }

    boolean isPrimaryFocusOwner()
    {
        return fIsPrimaryFocusOwner;
    }

    public boolean isSelectionModeByHeader()
    {
        return fSelectionModeByHeader;
    }

    /**
     * Turning header mode off re-enables cell selection; turning it on changes no selection flags
     * here.
     */
    public void setSelectionModeByHeader(boolean selectionModeByHeader)
    {
        this.fSelectionModeByHeader = selectionModeByHeader;

        // Make sure you have the cell selection enabled
        if (!selectionModeByHeader)
            setCellSelectionEnabled(true);
    }

    /**
     * Bound to the menu shortcut key with Home; moves the anchor to (0,0) and scrolls there.
     */
    void selectZeroZero()
    {
        selectSingleCell(0, 0);
    }

    /**
     * Select from the top-leftmost cell to the current anchor location, keeping the anchor.
     */
    void selectToZeroZero()
    {
        // With the default selection models, setting an interval moves the anchor to the
        // interval's first index, so the anchor read here is put back afterwards. For example
        // anchor (5,3) selects rows 0..5 and columns 0..3 and then restores the anchor to (5,3).
        CellLocation anchor = getAnchorLocation();

        setRowSelectionInterval(0, anchor.getRow());
        setColumnSelectionInterval(0, anchor.getColumn());

        setAnchorLocation(anchor);

        // Scroll synchronously to home.
        scrollRectToVisible(new Rectangle(0, 0));
    }

    /**
     * Only upper bounds are compared, so an anchor index of -1 (no anchor) counts as inside the
     * data region.
     */
    private boolean isInDataRegion(CellLocation anchor)
    {
        return anchor.getColumn() <= getLastDataCell(COLUMNS)
               && anchor.getRow() <= getLastDataCell(ROWS);
    }

    /**
     * Example with last data row 9 and last data column 4: anchor (2,1) selects rows 0..9 and
     * columns 0..4 and keeps the anchor; anchor (12,1) lies outside and selects only that cell.
     */
    void selectCurrentRegion()
    {
        CellLocation anchor = getAnchorLocation();
        if (isInDataRegion(anchor))
        {
            // Select the whole data region, keeping the anchor.
            setRowSelectionInterval(0, getLastDataCell(ROWS));
            setColumnSelectionInterval(0, getLastDataCell(COLUMNS));
            setAnchorLocation(anchor);
        }
        else
        {
            selectActiveCell();
        }
    }

    /**
     * Don't select the complete sheet. Select the anchor cell.
     * 
     */
    void selectActiveCell()
    {
        CellLocation anchor = getAnchorLocation();
        setRowSelectionInterval(anchor.getRow(), anchor.getRow());
        setColumnSelectionInterval(anchor.getColumn(), anchor.getColumn());
    }

    // Selects the top cell of the anchor column
    void selectColumnTop()
    {
        selectSingleCell(0, getAnchorLocation().getColumn());
    }

    // Selects the leftmost cell of the anchor row
    void selectRowLeftmost()
    {
        selectSingleCell(getAnchorLocation().getRow(), 0);
    }

    // Selects the last data cell of the anchor column
    void selectColumnBottom()
    {
        // The row comes from the model's data bounds, not from the table's row count, when the
        // model supplies bounds.
        selectSingleCell(getLastDataCell(ROWS), getAnchorLocation().getColumn());
    }

    // Selects the last data cell of the anchor row
    void selectRowRightmost()
    {
        selectSingleCell(getAnchorLocation().getRow(), getLastDataCell(COLUMNS));
    }

    /**
     * Selects the cell at (row, col), makes it the anchor and scrolls it into view.
     */
    private void selectSingleCell(int row, int col)
    {
        setRowSelectionInterval(row, row);
        setColumnSelectionInterval(col, col);
        setAnchorLocation(CellLocation.getInstance(row, col));

        scrollCellToVisible(row, col);
    }

    /**
     * Only the row interval changes, so the selected columns stay as they are. The anchor is not
     * restored, so with the default model the row anchor becomes 0; for example anchor row 7
     * selects rows 0..7 and leaves the row anchor at 0.
     */
    void selectToColumnTop()
    {
        setRowSelectionInterval(0, getAnchorLocation().getRow());
    }

    /**
     * The interval starts at the anchor row, so the row anchor stays where it was.
     */
    void selectToColumnBottom()
    {
        setRowSelectionInterval(getAnchorLocation().getRow(), getLastDataCell(ROWS));
    }

    void selectToLeftmostRow()
    {
        // The column counterpart of selectToColumnTop: the column anchor becomes 0 with the
        // default model.
        setColumnSelectionInterval(0, getAnchorLocation().getColumn());
    }

    void selectToRightmostRow()
    {
        setColumnSelectionInterval(getAnchorLocation().getColumn(), getLastDataCell(COLUMNS));
    }

    /**
     * Scrolls the cell at (row, col) into view, including its spacing.
     */
    public void scrollCellToVisible(int row, int col)
    {
        scrollRectToVisible(getCellRect(row, col, true));
    }

    /**
     * Return the corner of the selection at which the given location lies. NONE is returned when
     * nothing is selected or the location is not at a corner of the selection's bounds.
     */
    private int whichCornerOfSelection(CellLocation loc)
    {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();

        int which = NONE; /* unknown */

        if (rows.length == 0 || cols.length == 0)
        {
            return which;
        }

        // The top row is checked first, so in a single-row selection the location counts as an
        // upper corner. A top-row location in a middle column yields NONE, because the else branch
        // is then skipped. For example rows {2,3,4}, columns {1,5} and location (4,5) give
        // LOWER_RIGHT.
        if (rows[0] == loc.getRow())
        {
            if (cols[0] == loc.getColumn())
            {
                which = UPPER_LEFT;
            }
            else if (cols[cols.length - 1] == loc.getColumn())
            {
                which = UPPER_RIGHT;
            }
        }
        else if (rows[rows.length - 1] == loc.getRow())
        {
            if (cols[0] == loc.getColumn())
            {
                which = LOWER_LEFT;
            }
            else if (cols[cols.length - 1] == loc.getColumn())
            {
                which = LOWER_RIGHT;
            }
        }

        return which;
    }

    // Column selection by dragging in the table header.
    protected class AbstractTableHeaderMouseEventListener extends MouseAdapter
    {
        /**
         * Starts a drag only for a left-button press that lies clearly inside a column header,
         * away from its borders.
         */
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            JTableHeader th = getTableHeader();
            th.getColumnModel();

            Point p = e.getPoint();
            int pointCol = th.columnAtPoint(p);

            // -1 means the press is not over any column.
            if (pointCol == -1)
                return;

            // Ignore presses near a column border, where the column is being resized.
            Point p1 = new Point(p.x - COLUMN_RESIZE_TOLERANCE,
                                 p.y);
            Point p2 = new Point(p.x + COLUMN_RESIZE_TOLERANCE,
                                 p.y);
            int colAt1 = th.columnAtPoint(p1);
            int colAt2 = th.columnAtPoint(p2);

            // The right probe must hit the same column, so a press within 2 pixels of the last
            // column's right edge, where the probe finds no column, also starts no drag.
            if (colAt2 != pointCol)
            {
                return;
            }

            // The left probe may find no column, which lets presses near the left edge of the
            // first column start a drag.
            if (colAt1 != pointCol && colAt1 != -1)
                return;

            if (isDragSelectionEnabled())
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    fStartSelectionIndex = pointCol;
                    fPrevSelectionIndex = pointCol;
                }
            }
        }

        /**
         * Extends or shrinks the column range between fStartSelectionIndex and the column under
         * the pointer, scrolling as the pointer leaves the view.
         */
        public void mouseDragged(MouseEvent e)
        {
            super.mouseDragged(e);

            if (fStartSelectionIndex < 0)
                return;

            if (fStartSelectionIndex < 0)
                return;
            JTableHeader th = getTableHeader();
            TableColumnModel cm = th.getColumnModel();
            ListSelectionModel m = cm.getSelectionModel();
            // The selection model is flagged as adjusting for the whole drag; mouseReleased clears
            // the flag.
            m.setValueIsAdjusting(true);

            Point p = e.getPoint();
            int pointCol = th.columnAtPoint(p);

            // The pointer is past every column, so it is clamped to an end column based on the
            // table's visible rectangle.
            if (pointCol < 0)
            {
                m.setValueIsAdjusting(true);
                // We are out of the header region

                // Need to interrogate the visible rect of the table to ensure
                // we are not out of the white space of the spreadsheet
                if (p.x >= getVisibleRect().width - getVisibleRect().x)
                    pointCol = getColumnCount() - 1;
                else if (p.x <= getVisibleRect().x)
                    pointCol = 0;
                else // In white space
                    return;

                // Nothing to do when the clamped column is already the one last reached.
                if (fPrevSelectionIndex == pointCol)
                    return;

                Rectangle r = getCellRect(0, pointCol, true);
                scrollRectToVisible(r);

                // The three removals clear whatever lies between start, previous and new column in
                // any direction, and the add then selects start..pointCol. For example start 3,
                // previous 6 and new 1 end with exactly columns 1..3 from this drag selected;
                // columns selected outside those ranges are untouched.
                removeColumnSelectionInterval(fPrevSelectionIndex,
                                              pointCol);
                removeColumnSelectionInterval(fPrevSelectionIndex,
                                              fStartSelectionIndex);
                removeColumnSelectionInterval(fStartSelectionIndex,
                                              pointCol);
                addColumnSelectionInterval(fStartSelectionIndex, pointCol);
                fPrevSelectionIndex = pointCol;
            }
            else
            {
                // Scroll the table if the cursor location is outside the visible area.
                if (fStartSelectionIndex != -1 && isDragSelectionEnabled())
                {
                    Rectangle r;
                    Rectangle visibleRect = getVisibleRect();
                    if (visibleRect.y > 1000000)
                        return;
                    // While the pointer is outside the visible area, the table scrolls to the
                    // column under its x position, if there is one.
                    if (!visibleRect.contains(p))
                    {
                        int xValue = p.x;
                        int cIndex = getColumnModel().getColumnIndexAtX(xValue);
                        if (cIndex >= 0)
                        {
                            r = getCellRect(0, cIndex, true);
                            scrollRectToVisible(r);
                        }
                    }
                }
                if (fStartSelectionIndex != -1 && isDragSelectionEnabled())
                {
                    // True when the pointer moved back toward the start or crossed over it. For
                    // example start 2, previous 5 and current 4 match the first clause, so the
                    // range is rebuilt as 2..4 and column 5 is dropped; start 2, previous 0 and
                    // current 3 match the crossing case.
                    if ((fStartSelectionIndex <= pointCol && pointCol
                                                             < fPrevSelectionIndex)
                        || (fStartSelectionIndex >= pointCol && pointCol
                                                                > fPrevSelectionIndex) || (pointCol
                                                                                            >= fStartSelectionIndex && fStartSelectionIndex
                                                                                                                       > fPrevSelectionIndex) || (pointCol
                                                                                                                                                    <= fStartSelectionIndex && fStartSelectionIndex
                                                                                                                                                                               < fPrevSelectionIndex))
                    {
                        removeColumnSelectionInterval(fPrevSelectionIndex,
                                                      pointCol);
                        removeColumnSelectionInterval(fPrevSelectionIndex,
                                                      fStartSelectionIndex);
                        removeColumnSelectionInterval(fStartSelectionIndex,
                                                      pointCol);
                        addColumnSelectionInterval(fStartSelectionIndex, pointCol);
                    }

                    // Growing case: the range is extended only when the new column is not already
                    // selected, and fPrevSelectionIndex is updated whenever the pointer reaches a
                    // different column. For example start 2, previous 4 and current 6 add columns
                    // 2..6.
                    if (pointCol != fStartSelectionIndex)
                    {
                        if (pointCol != fPrevSelectionIndex && pointCol >= 0)
                        {
                            if (!getColumnModel().getSelectionModel().isSelectedIndex(pointCol))
                                addColumnSelectionInterval(fStartSelectionIndex, pointCol);
                            fPrevSelectionIndex = pointCol;
                        }
                        th.repaint();
                    }
                }
            }
        }

        /**
         * Any release ends the drag: adjusting is cleared and both indices go back to -1, so later
         * drags are ignored until a valid press.
         */
        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            ListSelectionModel m = getTableHeader().getColumnModel()
               .getSelectionModel();
            m.setValueIsAdjusting(false);
            fStartSelectionIndex = -1;
            fPrevSelectionIndex = -1;
        }
    }

    // Select from the anchor to the last data cell, keeping the anchor.
    void selectToBottomRight()
    {
        CellLocation anchor = getAnchorLocation();

        int maxColumn = getLastDataCell(COLUMNS);
        int maxRow = getLastDataCell(ROWS);

        setRowSelectionInterval(anchor.getRow(),
                                maxRow);
        setColumnSelectionInterval(anchor.getColumn(),
                                   maxColumn);

        setAnchorLocation(anchor);
    }

    /**
     * Rotate the current anchor location to the next corner of the selection.
     * 
     */
    void rotateAnchorLocation()
    {
        int rows[] = getSelectedRows();
        int cols[] = getSelectedColumns();

        // Don't set the anchor location if the selection is empty.
        if (cols.length == 0 || rows.length == 0)
        {
            return;
        }

        int where = whichCornerOfSelection(getAnchorLocation());

        // A placeholder only; whichCornerOfSelection returns one of the five corner values, and
        // each value reaches at least one branch below.
        CellLocation anch = CellLocation.getInstance(0, 0);

        if (where == NONE || where == LOWER_LEFT)
        {
            anch = CellLocation.getInstance(rows[0],
                                            cols[0]);
        }
        if (where == UPPER_LEFT)
        {
            anch = CellLocation.getInstance(rows[0],
                                            cols[cols.length - 1]);
        }
        if (where == NONE || where == UPPER_RIGHT)
        {
            anch = CellLocation.getInstance(rows[rows.length - 1],
                                            cols[cols.length - 1]);
        }
        if (where == NONE || where == LOWER_RIGHT)
        {
            anch = CellLocation.getInstance(rows[rows.length - 1],
                                            cols[0]);
        }

        setAnchorLocation(anch);
    }

    /**
     * Has effect only when the model is a ResizingTableModelWrapper; other models ignore the call.
     */
    public void setAutoGrowthTemporarilyDisabled(boolean disabled)
    {
        TableModel mdl = getModel();
        if (mdl instanceof ResizingTableModelWrapper)
            ((ResizingTableModelWrapper)mdl).setAutoGrowthTemporarilyDisabled(disabled);
    }

    public boolean getAutoGrowthTemporarilyDisabled()
    {
        TableModel mdl = getModel();
        // For any other model, auto-growth is reported as disabled.
        if (!(mdl instanceof ResizingTableModelWrapper))
            return true;

        return ((ResizingTableModelWrapper)mdl).getAutoGrowthTemporarilyDisabled();
    }

    /**
     * Row and column anchors come from two separate selection models; either may be -1 when that
     * model has no anchor.
     */
    public CellLocation getAnchorLocation()
    {
        return CellLocation.getInstance(getSelectionModel().getAnchorSelectionIndex(),
                                        getColumnModel().getSelectionModel()
                                           .getAnchorSelectionIndex());
    }

    public void setAnchorLocation(CellLocation anchor)
    {
        getSelectionModel().setAnchorSelectionIndex(anchor.getRow());
        getColumnModel().getSelectionModel()
           .setAnchorSelectionIndex(anchor.getColumn());
    }

    // Utility stuff for adding items to the keystroke map.
    protected void registerWithInputMap(MJAbstractAction a)
    {
        KeyStroke ksPC = a.getAccelerator();
        registerWithInputMapNoKeyBindingManager(ksPC, a);
    }

    protected void registerWithInputMapNoKeyBindingManager(KeyStroke ksPC, Action a)
    {
        // The input map stores the action's name and the action map, filled below, maps that name
        // to the action, so both entries are needed for a key to fire.
        fInputMap.put(ksPC, a.getValue(Action.NAME));

        if (PlatformInfo.isMacintosh())
        {
            // Also register a ctrl variant of the keystroke on Mac
            if (a instanceof MSAbstractAction && ((MSAbstractAction)a).getDualMacRegistration())
            {
                // For dual-registered strokes, which carry the menu shortcut mask, the two XORs
                // flip the menu-shortcut and META_DOWN bits of the modifiers and CTRL is OR-ed in,
                // giving a Ctrl form of the same key that is added under the same action name.
                int modifiers = ksPC.getModifiers();
                modifiers = modifiers ^ KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK;
                modifiers = modifiers ^ InputEvent.META_DOWN_MASK;
                modifiers |= InputEvent.CTRL_MASK;
                fInputMap.put(KeyStroke.getKeyStroke(ksPC.getKeyCode(),
                                                     modifiers),
                              a.getValue(Action.NAME));
            }
        }

        getActionMap().put(a.getValue(Action.NAME),
                           a);
    }

    protected void registerWithMapsUsingKeyBindingManager(MJAbstractAction a)
    {
        // The assertion runs only with assertions enabled; otherwise an action unknown to the
        // manager passes through.
        assert MatlabKeyBindings.getManager().containsActionAndContext(a) : "Action is not registered in keybinding manager";

        MatlabKeyBindings.getManager().addKeyBindings(a,
                                                      fInputMap);
        MatlabKeyBindings.getManager().addToActionMap(a,
                                                      getActionMap());
    }

    /**
     * Keeps, in their original order, the indices that lie within [low, high], taken from the
     * model's data bounds or from 0 to count-1. For example [0,3,7,12] with bounds 0..9 gives
     * [0,3,7]; an empty input gives an empty array.
     */
    public int[] restrictRowColumnSpecToValidRegion(int[] rowsOrCols,
                                                    int rowsOrColumns)
    {
        TableModel mdl = getModel();
        int low = 0, high = 0;

        if (mdl instanceof IDataBoundsSupplier)
        {
            IDataBoundsSupplier idbs = (IDataBoundsSupplier)mdl;

            if (rowsOrColumns == ROWS)
            {
                low = idbs.getFirstDataRow();
                high = idbs.getLastDataRow();
            }
            else
            {
                low = idbs.getFirstDataColumn();
                high = idbs.getLastDataColumn();
            }
        }
        else
        {
            low = 0;
            if (rowsOrColumns == ROWS)
            {
                high = mdl.getRowCount() - 1;
            }
            else
            {
                high = mdl.getColumnCount() - 1;
            }
        }

        // Mark the indices that lie inside the data region
        boolean[] marks = new boolean[rowsOrCols.length];
        // The first pass counts the kept indices so the result array can be sized exactly; the
        // second pass copies them.
        int newLen = 0;
        for (int i = 0; i < rowsOrCols.length; i++)
        {
            if (rowsOrCols[i] <= high && rowsOrCols[i] >= low)
            {
                marks[i] = true;
                newLen++;
            }
        }

        // Copy the marked indices
        int[] newRowsOrCols = new int[newLen];
        int j = 0;
        for (int i = 0; i < rowsOrCols.length; i++)
        {
            if (marks[i])
            {
                newRowsOrCols[j] = rowsOrCols[i];
                j++;
            }
        }
        return newRowsOrCols;
    }

    // Index of the last data row or column, from the model's data bounds if it supplies them.
    private int getLastDataCell(int rowsOrColumns)
    {
        int high = 0;

        TableModel mdl = getModel();
        if (mdl instanceof IDataBoundsSupplier)
        {
            IDataBoundsSupplier idbs = (IDataBoundsSupplier)mdl;
            if (rowsOrColumns == ROWS)
            {
                high = idbs.getLastDataRow();
            }
            else
            {
                high = idbs.getLastDataColumn();
            }
        }
        else
        {
            if (rowsOrColumns == ROWS)
            {
                high = mdl.getRowCount() - 1;
            }
            else
            {
                high = mdl.getColumnCount() - 1;
            }
        }
        return high;
    }

    // -----------------------------------------------------------------------
    // SELECTALL STUFF
    //

    protected SelectAllAction fSelectAllAction;

    public class SelectAllAction extends MJAbstractAction
    {
        /**
         * useDeprecatedKeybindingManager defers to useKeyBindingManager, which returns true in
         * this class, so the first branch runs unless a subclass overrides one of them.
         */
        public SelectAllAction()
        {
            if (useDeprecatedKeybindingManager())
            {
                doKeybindingSetup(this,
                                  "select-all");
            }
            else
            {
                // The else branch registers the action's info only, then binds the menu shortcut
                // key with A, the menu shortcut key with Shift+Space, and on Mac also
                // Ctrl+Shift+Space.
                MatlabKeyBindings.getManager().addActionInfoOnly("SpreadsheetTable",
                                                                 "select-all",
                                                                 this);

                doDeprecatedKeybindingSetup(this,
                                            KeyEvent.VK_A, /* deprecatedKeyCode */
                                            false);

                registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
                                                                               KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK
                                                                                  |  InputEvent.SHIFT_MASK),
                                                        this);
                if (PlatformInfo.isMacintosh())
                {
                    registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
                                                                                   InputEvent.CTRL_MASK
                                                                                      |  InputEvent.SHIFT_MASK),
                                                            this);
                }
            }
            setComponentName("SelectAll");
        }

        public void actionPerformed(ActionEvent evt)
        {
            selectAll();
        }
    }

    /**
     * Selects everything and then restores the anchor read beforehand, so the keyboard anchor
     * stays where it was.
     */
    public void selectAll()
    {
        // Save the anchor and restore it afterwards
        CellLocation anchor = getAnchorLocation();
        super.selectAll();
        setAnchorLocation(anchor);
    }

    /**
     * Created on first call and reused afterwards, so its key registrations happen once.
     */
    public Action getSelectAllAction()
    {
        if (fSelectAllAction == null)
        {
            fSelectAllAction = new SelectAllAction();
        }
        return fSelectAllAction;
    }

    // ---------------------------------------------------------------------
    // The accessors for the various selection models.
    //

    public RangeSelectionModel getSpreadsheetRowSelectionModel()
    {
        // Each RestrictedSelectionModel adds itself as a listener in its constructor, so building
        // it once also avoids duplicate listeners.
        if (fRestrictedRowSelectionModel == null)
        {
            fRestrictedRowSelectionModel = new RestrictedSelectionModel(ROWS);
        }

        return fRestrictedRowSelectionModel;
    }

    public RangeSelectionModel getSpreadsheetColumnSelectionModel()
    {
        if (fRestrictedColumnSelectionModel == null)
        {
            fRestrictedColumnSelectionModel = new RestrictedSelectionModel(COLUMNS);
        }

        return fRestrictedColumnSelectionModel;
    }

    /**
     * A view of one axis of the selection, clipped to the data region, that can also apply
     * interval lists back to the table.
     */
    private class RestrictedSelectionModel
       implements   RangeSelectionModel,
                    ListSelectionListener
    {
        private final int iType;

        private List<ChangeListener> iListenerList = new ArrayList<ChangeListener>();

        private RestrictedSelectionModel(int rowsOrColumns)
        {
            iType = rowsOrColumns;
            // Listens to both the row and the column selection model, so a change on either axis
            // notifies listeners of both the row and the column restricted model.
            getSelectionModel().addListSelectionListener(this);
            getColumnModel().getSelectionModel().addListSelectionListener(this);
        }

        public String getSelectionRangeString()
        {
            if (iType == ROWS)
                return getSelectedRowRange();
            else
                return getSelectedColumnRange();
        }

        public int getSelectionUpperLimit()
        {
            return getLastDataCell(iType);
        }

        public void addSelectionRangeListener(ChangeListener listener)
        {
            iListenerList.add(listener);
        }

        public void removeSelectionRangeListener(ChangeListener listener)
        {
            iListenerList.remove(listener);
        }

        // Don't propagate the events from the individual underlying models; rather
        // send our own ChangeEvent to the registered listeners.
        public void valueChanged(ListSelectionEvent event)
        {
            ChangeEvent ce = new ChangeEvent(this);
            for (ChangeListener aL : iListenerList)
            {
                aL.stateChanged(ce);
            }
        }

        /**
         * Clips the selected rows to the data region, turns them into intervals and formats them.
         * The size passed is last data row + 1, for example 10 when the last data row is 9, or -1
         * when the model supplies no bounds.
         */
        private String getSelectedRowRange()
        {
            int[] selectedRows = getSelectedRows();
            selectedRows = restrictRowColumnSpecToValidRegion(selectedRows,
                                                              ROWS);
            List selectionIntervals = getSelectionIntervals(selectedRows);
            if (getModel() instanceof IDataBoundsSupplier)
                return SpreadsheetUtils.getSelectionString(selectionIntervals,
                                                           ((IDataBoundsSupplier)getModel()).getLastDataRow()
                                                              + 1);
            else
                return SpreadsheetUtils.getSelectionString(selectionIntervals,
                                                           -1);
        }

        private String getSelectedColumnRange()
        {
            int[] selectedColumns = getSelectedColumns();
            selectedColumns = restrictRowColumnSpecToValidRegion(selectedColumns,
                                                                 COLUMNS);
            List selectionIntervals = getSelectionIntervals(selectedColumns);
            if (getModel() instanceof IDataBoundsSupplier)
                return SpreadsheetUtils.getSelectionString(selectionIntervals,
                                                           ((IDataBoundsSupplier)getModel()).getLastDataColumn()
                                                              + 1);
            else
                return SpreadsheetUtils.getSelectionString(selectionIntervals,
                                                           -1);
        }

        /**
         * The first interval replaces the selection and later ones are added. An end of
         * Integer.MAX_VALUE means up to the last data index; for example [[0,2],[5,MAX]] with last
         * data row 9 selects rows 0..2 and 5..9. An empty list leaves the selection unchanged.
         */
        public void setSelectionIntervals(final List<int[]> intervals)
        {
            // The first interval replaces the selection, the rest are added to it.
            int firstElt = 0;
            if (iType == ROWS)
            {
                for (final int[] aInterval : intervals)
                {
                    int stop = aInterval[1];
                    if (stop == Integer.MAX_VALUE)
                        stop = getSelectionUpperLimit();
                    if (firstElt == 0)
                        setRowSelectionInterval(aInterval[0], stop);
                    else
                        addRowSelectionInterval(aInterval[0], stop);

                    firstElt++;
                }
            }
            else
            {
                for (final int[] aInterval : intervals)
                {
                    int stop = aInterval[1];
                    if (stop == Integer.MAX_VALUE)
                        stop = getSelectionUpperLimit();
                    if (firstElt == 0)
                        setColumnSelectionInterval(aInterval[0], stop);
                    else
                        addColumnSelectionInterval(aInterval[0], stop);

                    firstElt++;
                }
            }
        }

    }

    /**
     * Carries only the dual-registration flag that registerWithInputMapNoKeyBindingManager reads
     * on Mac.
     */
    private abstract static class MSAbstractAction extends MJAbstractAction
    {
        private boolean fDualMacReg;

        MSAbstractAction(String name, boolean dualMac)
        {
            super(name);
            fDualMacReg = dualMac;
        }

        public boolean getDualMacRegistration()
        {
            return fDualMacReg;
        }
    }

    /**
     * Only stored and returned here.
     */
    public void setSelectionHidden(boolean selectionHidden)
    {
        fSelectionHidden = selectionHidden;
    }

    public boolean isSelectionHidden()
    {
        return fSelectionHidden;
    }

    //
    // Keyboard navigation action that invokes a named no-argument method
    // reflectively on the given object.
    //

    public class AnonNavigationAction extends MSAbstractAction
    {
        private Method iMethod = null;
        private Object iObj = null;

        /**
         * Targets this table and looks the method up on AbstractSpreadsheetTable.class, so the
         * name must belong to a no-argument method declared in this class itself.
         */
        public AnonNavigationAction(String name,
                                    int code,
                                    int modifiers,
                                    boolean dualMacRegistration,
                                    String methodName)
        {
            this(name,
                 code,
                 modifiers,
                 dualMacRegistration,
                 methodName,
                 AbstractSpreadsheetTable.this,   /* The enclosing instance */
                 AbstractSpreadsheetTable.class   /* Method in this class */);
        }

        /**
         * getDeclaredMethod finds methods of any access, but only those declared directly in
         * methodClass, not inherited ones. If none matches, the exception is logged, iMethod stays
         * null and the action is still enabled.
         */
        public AnonNavigationAction(String name,
                                    int code,
                                    int modifiers,
                                    boolean dualMacRegistration,
                                    String methodName,
                                    Object ownerObj,
                                    Class methodClass)
        {
            super(name,
                  dualMacRegistration);

            // registerWithInputMap later reads this accelerator back to choose the keystroke.
            setAccelerator(KeyStroke.getKeyStroke(code, modifiers));
            setComponentName(name);

            try
            {
                iObj = ownerObj;

                iMethod = methodClass.getDeclaredMethod(methodName,
                                                        ArrayUtils.EmptyObjects.CLASS);
            }
            catch (NoSuchMethodException e)
            {
                logException(e);
            }

            setEnabled(true);
        }

        /**
         * Calls the stored method with no arguments on iObj; exceptions thrown by the target
         * arrive wrapped in InvocationTargetException and are logged, not rethrown.
         */
        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                // The target methods are not public.
                iMethod.setAccessible(true);

                iMethod.invoke(iObj, ArrayUtils.EmptyObjects.OBJECT);
            }
            catch (IllegalAccessException e)
            {
                logException(e);
            }
            catch (InvocationTargetException f)
            {
                logException(f);
            }
        }

    }

    //
    // end of the AnonNavigationAction
    //

    // Navigation keybinding stuff
    protected boolean useDeprecatedKeybindingManager()
    {
        // Returns whatever useKeyBindingManager returns, which is true unless a subclass overrides
        // it.
        return useKeyBindingManager();
    }

    /**
     * The action is added to the manager under the "SpreadsheetTable" context first, because the
     * following map registration asserts that the manager already knows it.
     */
    protected void doKeybindingSetup(MJAbstractAction action, String id)
    {
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("SpreadsheetTable",
                                                                  id,
                                                                  action);

        registerWithMapsUsingKeyBindingManager(action); /* add it to the input map and the action map */
    }

    protected void clearKeybindingSetup(MJAbstractAction action)
    {
        // Only actions that carry both an action id and a context id are cleared.
        if (action.getActionID() != null && action.getContextID() != null)
        {
            MatlabKeyBindings.getManager().clearKeyBinding(action);
        }
    }

    // Converts the given indices into selection intervals.
    public static List<int[]> getSelectionIntervals(int vals[])
    {
        return SpreadsheetUtils.getSelectionIntervals(vals);
    }

    /**
     * Overwrites the action's accelerator with the PC stroke, registers it, and adds the Mac
     * stroke only on Mac and only when it is not null.
     */
    protected void doDeprecatedKeybindingSetup(MJAbstractAction action,
                                               KeyStroke ksPC,
                                               KeyStroke ksMac)
    {
        // Change the accelerator info
        action.setAccelerator(ksPC);

        registerWithInputMapNoKeyBindingManager(ksPC, action); /* dual Mac registration decided by DualMac */

        // ksMac is only registered on Mac; pass null to skip it.
        if ((ksMac != null) && PlatformInfo.isMacintosh())
        {
            registerWithInputMapNoKeyBindingManager(ksMac, action); /* dual mac registration */
        }
    }

    protected void doDeprecatedKeybindingSetup(MJAbstractAction action,
                                               int deprecatedKeyCode,
                                               boolean onMac)
    {
        // For example VK_A gives the menu shortcut key with A, plus Ctrl+A on Mac when onMac is
        // true.
        doDeprecatedKeybindingSetup(action,
                                    KeyStroke.getKeyStroke(deprecatedKeyCode, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK),
                                    onMac ? KeyStroke.getKeyStroke(deprecatedKeyCode, InputEvent.CTRL_MASK)
                                          : null);
    }

    @Deprecated
    protected boolean useKeyBindingManager()
    {
        return true;
    }

    /**
     * Wraps the JTable "select previous column/row cell" actions so that they
     * stop editing instead of wrapping when a single cell at the first column
     * or row is selected.
     */
    private class ModifiedWrapAction extends MJAbstractAction
    {
        private int fType;

        private Action fOriginalAction = null;

        /**
         * 
         * @param type Which method this action is emulating.
         */
        ModifiedWrapAction(int type)
        {
            // Only ROWS and COLUMNS are accepted; any other value throws before anything is
            // captured.
            if (type != COLUMNS && type != ROWS)
            {
                throw new IllegalArgumentException("Invalid argument "
                                                   + type
                                                   + " passed to ModifiedWrapAction constructor.");
            }

            fType = type;


            // Reads the action currently registered under the name this wrapper will replace, so
            // it must be built before its put call runs.
            if (fType == COLUMNS)
            {
                fOriginalAction = getActionMap()
                   .get("selectPreviousColumnCell");
            }
            else
            {
                fOriginalAction = getActionMap().get("selectPreviousRowCell");
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            // At the first column (or row) stop editing instead of wrapping.
            int rows[] = getSelectedRows();
            int cols[] = getSelectedColumns();

            // Exactly one cell selected and it lies in column 0 (COLUMNS) or row 0 (ROWS). For
            // example, a single selected cell (4,0) with COLUMNS runs the stop-editing action,
            // while (4,2) runs the wrapped original action.
            if (rows.length == 1 && cols.length == 1 && ((fType == COLUMNS && cols[0] == 0) || (fType == ROWS && rows[0] == 0)))
            {
                if (fStopEditingAction != null)
                {
                    fStopEditingAction.actionPerformed(e);
                }
            }
            else
            {
                // Just go ahead and do the action
                fOriginalAction.actionPerformed(e);
            }
        }
    }

    // Table header with a fixed height.
    protected static class SpreadsheetTableHeader extends JTableHeader
    {
        protected SpreadsheetTableHeader(TableColumnModel cm)
        {
            super(cm);
        }

        /**
         * Width comes from the default calculation; height is always HEADER_HEIGHT, which is 24
         * unless some code reassigns the static field.
         */
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width,
                                 HEADER_HEIGHT);
        }
    }
}
