/*
 * Extends MJTable into a spreadsheet-style grid where a single rectangular block of cells is
 * selected, edited, cleared and moved through the clipboard as tab-separated text. Optional
 * abilities come from the table model through instanceof checks: row, column and region
 * controllers drive insert and delete, a data clearer drives clearing, block and mixed-type
 * handlers receive pastes, and a data-bounds supplier limits copies and region edits to cells that
 * hold data. Row and column selection listeners re-run the enablement checks of the insert,
 * delete, cut, clear and paste actions after each selection change, and tableChanged saves and
 * restores the selection around model updates. Keystrokes are bound by action name in the input
 * and action maps, and the navigation commands reach their methods through reflection. The
 * constructor depends on a fixed setup order, and cleanup() detaches listeners, renderers, actions
 * and the model, after which the nulled fields must not be used.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * <code>SpreadsheetTable</code> is analogous to a <code>JtextArea</code> that instead of
 * dealing in rows and columns of characters, deals in rows and columns of cells.  The user
 * can selectively cut, copy, and paste rectangularly defined regions via the built-in
 * actions.  These operations work in addition to the ability to interact with other
 * programs via the system clipboard.  The clipboard interaction is similar to that
 * supported by systems such as Microsoft Excel.  In particular, non tabular data such as
 * text can be pasted in, and tabular data can be pasted out.
 */
public class SpreadsheetTable extends MJTable
    implements IClipboardOpProvider,
               ISelectionOpProvider,
               IRowHeaderPopupMenuSource,
               IRegionOpProvider,
               ISpreadsheetNavPrefControl
{
   /*========================================================================================
                                         CLASS DATA
    ========================================================================================*/

    private static Clipboard sClipboard = null;
    /**
     * These four capability fields are filled by setRowColumnInterfaces from the current model and
     * are null when the model lacks that interface; a null controller disables or turns into a
     * no-op the matching insert, delete or clear path.
     */
    private IRowController fRowController;
    private IColumnController fColumnController;
    private IRegionController fRegionController;
    private IDataClearer fDataClearer;

   /*========================================================================================
                                       INSTANCE DATA
    ========================================================================================*/

    private CutAction fCutAction;           // Cut Action
    /**
     * Filled in the constructor through getCopyAction(), which creates a CopyAction on first call,
     * so the field is non-null once construction finishes.
     */
    private MJAbstractAction fCopyAction;   // Copy Action
    private PasteAction fPasteAction;       // Paste Action
    /**
     * Same behaviour as fPasteAction but with paste style 1, which makes models implementing
     * IMixedTypeDataHandler receive the pasted values through their mixed-type setters.
     */
    private PasteExcelAction fPasteExcelAction;       // Paste Action
    private SelectAllAction fSelectAllAction;
    private InsertAction fInsertAction;
    private DeleteAction fDeleteAction;
    private AmInsertAction fAmInsertAction;
    /**
     * fUnamInsertAction and fUnamDeleteAction share one class and differ only in the INSERT or
     * DELETE style given to the constructor; they act on entire rows or columns rather than on a
     * region.
     */
    private UnamInsertDeleteAction fUnamInsertAction;
    private AmDeleteAction fAmDeleteAction;
    private UnamInsertDeleteAction fUnamDeleteAction;
    private ClearContentsAction fClearContentsAction;
    private StopEditingAction fStopEditingAction;

    protected MJPopupMenu fSelectionPopupMenu; // For use on selection
    private HeaderRenderer fHeaderRenderer;
    protected boolean fMotionOnEnter; // Does enter move on
    /**
     * Read only by processKeyEvent: values 1 and 3 turn Enter into Tab, values 2 and 3 invert the
     * Shift state, and 0 passes Enter on unchanged.
     */
    protected int fMotionOnEnterDirection; // In which direction does enter move on
    protected boolean fEditable;
    protected int fHAlignmentOverrideDir = SwingConstants.LEFT; // Alignment can flip when
                                                                // you type one char, what
                                                                // should you flip to
    protected boolean fHAlignmentOverride = false; //  Has justification been set
                                                   //  explicitly (editor object
                                                   //  inspector)
    private int fRowHeight = -1;       // If not null or not -1 we don't have to worry
                                       // about setting row height on graphics changes
    private static int sRowHeightAdjustment;

    /**
     * Pixels probed on each side of a header press; if either probe lands in another column the
     * press is treated as a grab of the column separator.
     */
    private static final int COLUMN_RESIZE_TOLERANCE = 3; // Used in determining if you
                                                          // could be doing a column resize

    private boolean fIsPrimaryFocusOwner = false;
    /**
     * When true, header clicks and the entire-row or entire-column commands switch the table to
     * row-only or column-only selection instead of cell selection.
     */
    private boolean fSelectionModeByHeader = false;

    /**
     * The listener objects are kept in fields so that cleanup() can remove exactly the instances
     * that the constructor added.
     */
    private MouseListener fTmel;
    private MouseListener fThmel;
    private ListSelectionListener fCSL;
    private ListSelectionListener fRSL;
    private PrefListener fPL;
    private AppearanceFocusDispatcher fAFD;

    private SpreadsheetColor fSpreadsheetColor;
    private SpreadsheetCellRenderer fCellRenderer;
    private SpreadsheetCellEditor fCellEditor;

    /**
     * Passed as the last argument to SpreadsheetDialog each time the insert or delete dialog is
     * requested.
     */
    private boolean fShowInsertDeleteDialogs;

    /* Entry i,j of fColorData is the index into fColorMap of the background color of
       the cell at row i and col j. */
    private Color[] fColorMap;
    private int[][] fColorData;

    /*========================================================================================
                                       STATIC CONSTANTS
    ========================================================================================*/

    // For axes
    public static final int ROWS = 0;
    /**
     * Axis selectors for restrictRowColumnSpecToValidRegion, getLastDataCell and the entire-row or
     * entire-column operations.
     */
    public static final int COLUMNS = 1;

    /**
     * Scheme values are handed to HeaderRenderer by setHeaderRenderer; the constructor installs
     * SCHEME_SPREADSHEET and the array and Vector constructors switch to SCHEME_VALUE.
     */
    public static final int SCHEME_MATLAB = 0;
    public static final int SCHEME_SPREADSHEET = 1;
    public static final int SCHEME_VALUE = 2;

    // Corners of the selection
    private static final int NONE = 0;
    /**
     * Corner codes returned by whichCornerOfSelection and consumed by rotateAnchorLocation.
     */
    private static final int UPPER_LEFT = 1;
    private static final int UPPER_RIGHT = 2;
    private static final int LOWER_RIGHT = 3;
    private static final int LOWER_LEFT = 4;


    static {
         // Extra pixels added to the font height in setTableRowHeight: 1 on Windows and Macintosh,
         // 4 elsewhere; for example, a font height of 15 gives rows 16 high on Windows and 19 on
         // other systems.
         if (PlatformInfo.isWindows()) {
               sRowHeightAdjustment = 1;
      } else if (PlatformInfo.isMacintosh()) {
              sRowHeightAdjustment = 1;
        } else {
             sRowHeightAdjustment = 4;
         }
    }

    /**
     * Set by selectEntireRows and selectEntireColumns so that tableChanged can stretch the
     * selection over the full rows or columns again after a model change; every selection-changing
     * override below clears both flags.
     */
    private boolean fFullySelectedRows = false;
    private boolean fFullySelectedColumns = false;
    /**
     * Records the block written by the latest paste as x = first column, y = first row, width and
     * height = pasted array size; for example, a 3-row by 2-column paste starting at row 4, column
     * 1 gives Rectangle(1, 4, 2, 3). tableChanged uses it once to select the pasted block.
     */
    private Rectangle fPasteSelectionRectangle;

    /**
     * One shared editing format for turning ComplexScalar values into text when a selection is
     * copied.
     */
    private static final PolymorphicNumberFormat sSelectionAsArrayFormat =
        PolymorphicNumberFormat.getDefaultEditingInstance();

    /*========================================================================================
                                          CONSTRUCTORS
    ========================================================================================*/


    public SpreadsheetTable(){
        // Starts with an empty DefaultTableModel, so there are no rows or columns until a model is
        // set or data arrives.
        this(new DefaultTableModel());
    }


    public SpreadsheetTable(int rows, int cols){
        this(new DefaultTableModel(rows, cols));
    }


    /**
     * The delegated constructor installs the spreadsheet header scheme first; the setScheme call
     * that follows swaps it for the value scheme and cleans up the renderer it replaces.
     */
    public SpreadsheetTable(final Object[][] data,
                            final Object[] columnNames){
        this(new DefaultTableModel(data, columnNames));

        setScheme(SCHEME_VALUE);
    }


    public SpreadsheetTable(final Vector data,
                            final Vector columnNames){
        this(new DefaultTableModel(data, columnNames));

        setScheme(SCHEME_VALUE);
    }


    /**
     * The setup order matters: capabilities before the popup menu, colors before the header
     * renderer is used, and actions before key binding and popup construction.
     */
    public SpreadsheetTable(final TableModel model){
        super(model);

        // Set before any action exists because setEditable and the action enablement checks read
        // fEditable.
        fEditable = true;
        setShowInsertDeleteDialogs(true);
        // Must run before the selection popup menu is built, since the SelectionPopupMenu
        // constructor reads these controller fields to decide whether to add the insert and delete
        // items.
        setRowColumnInterfaces(model);

        // Single interval cell selection
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Row and column selection together with the single-interval mode keep the selection a
        // single rectangle, which the copy, paste and corner logic assume.
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);
        setRightSelectionEnabled(true);// Allows right click to work like it should when
                                       // selection was made without right clicking.

        setMotionOnEnter(true);
        // Direction 0 means a plain Enter keeps its key code and modifiers when processKeyEvent
        // rewrites it.
        setMotionOnEnterDirection(0);

        // Registered below for Object.class, so columns without a more specific editor use this
        // text-field editor with the editing number format.
        fCellEditor = new SpreadsheetCellEditor(new MJTextField(),
                PolymorphicNumberFormat.getDefaultEditingInstance());

        setDefaultEditor(Object.class, fCellEditor);

        fCellRenderer=
            new SpreadsheetCellRenderer(
                    PolymorphicNumberFormat.getDefaultViewingInstance());
        setDefaultRenderer(Object.class, fCellRenderer);

        // So reorderingAllowed property doesn't desync the columns of the header and table
        getTableHeader().setReorderingAllowed(false);

        // Created before setHeaderRenderer and recalculateColors, both of which depend on it, and
        // registers its color interests so later preference changes can reach the PL listener.
        fSpreadsheetColor = new SpreadsheetColor(this);
        fSpreadsheetColor.registerColorInterests();

        // Must come before recalculateColors, which reads the grid color from fHeaderRenderer.
        setHeaderRenderer(SCHEME_SPREADSHEET);
        recalculateColors(); // Set the colors

        // Install the actions
        fCutAction = new CutAction();
        // fCopyAction is still null here, so getCopyAction creates the CopyAction and stores it
        // before returning.
        fCopyAction = (MJAbstractAction)getCopyAction();
        fPasteAction = new PasteAction();
        fPasteExcelAction = new PasteExcelAction();
        fSelectAllAction = new SelectAllAction();
        fClearContentsAction = new ClearContentsAction();

        // The insert and delete actions must exist before bindKeysAsPerSpreadsheet and the popup
        // menu reference them.
        fUnamDeleteAction =
            new UnamInsertDeleteAction(UnamInsertDeleteAction.DELETE,
                                       SpreadsheetUtils.getResource("menu.delete"),
                                       SpreadsheetUtils.getResource("tip.delete"),
                                       "Delete");

        fUnamInsertAction =
          new UnamInsertDeleteAction(UnamInsertDeleteAction.INSERT,
                                     SpreadsheetUtils.getResource("menu.insert"),
                                     SpreadsheetUtils.getResource("tip.insert"),
                                     "Insert");

        // InsertAction and DeleteAction below extend these classes and forward to the Unam
        // actions, so the Unam actions are created first.
        fAmInsertAction = new AmInsertAction();
        fAmDeleteAction = new AmDeleteAction();

        fDeleteAction = new DeleteAction();
        fInsertAction = new InsertAction();

        fStopEditingAction = new StopEditingAction();

        // Runs after every action field is set because it registers those objects in the input and
        // action maps.
        bindKeysAsPerSpreadsheet();

        // Initialize the selection popup menu
        fSelectionPopupMenu = new SelectionPopupMenu();

        // Install the mouse event listener
        fTmel = new TableMouseEventListener();
        // Shows the selection popup on the platform's popup trigger and handles middle-button
        // paste on X Window systems.
        addMouseListener(fTmel);

        fThmel = new TableHeaderMouseEventListener();
        getTableHeader().addMouseListener(fThmel);

        // Install the necessary listeners for pop-up and selection addendums
        fCSL = new ColumnSelectionListener();
        // Both selection listeners re-evaluate action enablement after each selection change; the
        // column listener also repaints the header.
        fRSL = new RowSelectionListener();

        getColumnModel().getSelectionModel().addListSelectionListener(fCSL);
        getSelectionModel().addListSelectionListener(fRSL);

        // The system clipboard is shared by all the tables
        if (sClipboard == null) {
            // The first table constructed fetches the system clipboard, and later tables reuse the
            // same static reference for paste.
            sClipboard = getToolkit().getSystemClipboard();
        }

        // Turn on the middle button paste functionality for X Window systems
        if (PlatformInfo.isXWindows()){
            // Enables middle-button selection support; the table mouse listener pastes the X
            // selection on a middle click.
            setMiddleSelectionEnabled(true);
        }

        setHorizontalAutoScrollEnabled(true);

        // AppFocusL later flips this flag on appearance focus changes, switching the selection
        // background between the primary and secondary colors.
        fIsPrimaryFocusOwner = true;
        fAFD = new AppearanceFocusDispatcher();
        fAFD.addAppearanceFocusListener(new AppFocusL());
        addFocusListener(fAFD);

        fPL = new PL();
        // A color preference change calls recalculateColors through PL.
        fSpreadsheetColor.addColorListener(fPL);
    }

    /*========================================================================================
                                   NAVIGATION AND ACTIONS
    ========================================================================================*/

    private void bindKeysAsPerSpreadsheet(){
        // Each action is bound under its own accelerator keystroke; the overload below maps the
        // keystroke to the action name and the name to the action.
        registerWithInputMap(fCutAction);
        registerWithInputMap((MJAbstractAction)getCopyAction());
        registerWithInputMap(fPasteAction);
        registerWithInputMap(fPasteExcelAction);
        registerWithInputMap(fClearContentsAction);

        // Alternate clipboard bindings
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_MASK), fCutAction);
        // Ctrl+Insert and Shift+Insert are extra keystrokes for copy and paste; the names in the
        // input map still resolve to the same action objects.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK),
                             (MJAbstractAction)getCopyAction());
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK), fPasteAction);

        // The insert and delete actions have no accelerator, so their keystrokes are given
        // explicitly here.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_MASK), fAmDeleteAction);
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK),
                             fAmInsertAction);

        registerWithInputMap(fSelectAllAction);
        // The menu shortcut key plus Shift and Space selects everything; Macintosh also gets a
        // Ctrl+Shift+Space binding just below.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
                                                     MJAbstractAction.MENU_SHORTCUT_KEY_MASK | KeyEvent.SHIFT_MASK),
                             fSelectAllAction);
        if (PlatformInfo.isMacintosh()){
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK),
                                 fSelectAllAction);
        }

        // Each navigation action stores a key, its modifiers, a flag for extra Macintosh
        // registration, and the name of a no-argument method of this class that it calls through
        // reflection.
        registerWithInputMap(new AnonNavigationAction("SelectZeroZero", KeyEvent.VK_HOME,
                MJAbstractAction.MENU_SHORTCUT_KEY_MASK, true, "selectZeroZero"));
        registerWithInputMap(new AnonNavigationAction("SelectEntireColumns", KeyEvent.VK_SPACE,
                KeyEvent.CTRL_MASK, false, "selectEntireColumns"));
        registerWithInputMap(new AnonNavigationAction("SelectEntireRows", KeyEvent.VK_SPACE,
                KeyEvent.SHIFT_MASK, false, "selectEntireRows"));
        registerWithInputMap(new AnonNavigationAction("SelectToBottomRight", KeyEvent.VK_END,
                MJAbstractAction.MENU_SHORTCUT_KEY_MASK | KeyEvent.SHIFT_MASK, true, "selectToBottomRight"));
        registerWithInputMap(new AnonNavigationAction("SelectCurrentRegion", KeyEvent.VK_8,
                KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false, "selectCurrentRegion"));
        registerWithInputMap(new AnonNavigationAction("SelectActiveCell", KeyEvent.VK_DELETE,
                KeyEvent.SHIFT_MASK, false, "selectActiveCell"));
        registerWithInputMap(new AnonNavigationAction("SelectToZeroZero", KeyEvent.VK_HOME,
                KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false, "selectToZeroZero"));
        // Shares the name SelectActiveCell with the Shift+Delete entry, so both keystrokes resolve
        // to the single action-map entry stored under that name, and both invoke selectActiveCell.
        registerWithInputMap(new AnonNavigationAction("SelectActiveCell", KeyEvent.VK_BACK_SPACE,
                KeyEvent.SHIFT_MASK, false, "selectActiveCell"));
        registerWithInputMap(new AnonNavigationAction("RotateAnchorLocation", KeyEvent.VK_PERIOD,
                KeyEvent.CTRL_MASK, false, "rotateAnchorLocation"));

        // The key that starts editing with the caret at the end of the text is Ctrl+U on Macintosh
        // and F2 with no modifiers elsewhere.
        int editKey;
        int editModifiers;
        if (PlatformInfo.isMacintosh()){
            editKey = KeyEvent.VK_U;
            editModifiers = KeyEvent.CTRL_MASK;
        } else {
            editKey = KeyEvent.VK_F2;
            editModifiers = 0;
        }
        registerWithInputMap(new AnonNavigationAction("StartEditingWithAppend", editKey,
                editModifiers, false, "startEditingWithAppend"));

        // A bare End key commits any edit in progress through the StopEditingAction.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), fStopEditingAction);

        // Stop editing instead of wrapping backwards out of the first cell
        getActionMap().put("selectPreviousColumnCell", new ModifiedWrapAction(COLUMNS));
        // Each ModifiedWrapAction reads the existing action under the same key in its constructor,
        // which runs before put replaces that entry, so the wrapper holds the previous action and
        // can delegate to it.
        getActionMap().put("selectPreviousRowCell", new ModifiedWrapAction(ROWS));
    }

    /**
     * Wraps the previous-cell action for one axis so that moving back from the first column or
     * first row commits the edit instead of wrapping around. With exactly one cell selected at
     * column 0 for COLUMNS, or row 0 for ROWS, it runs fStopEditingAction; otherwise it passes the
     * event to the captured action. For example, a single selected cell at row 3, column 0 with
     * the COLUMNS wrapper stops editing and keeps the selection.
     */
    class ModifiedWrapAction extends MJAbstractAction
    {
        private int fType;
        private Action fOriginalAction;

        ModifiedWrapAction(int type)
        {
                fType = type;
                if (type == COLUMNS) {
                        fOriginalAction = SpreadsheetTable.this.getActionMap().get("selectPreviousColumnCell");
                }
                if (type == ROWS) {
                        fOriginalAction = SpreadsheetTable.this.getActionMap().get("selectPreviousRowCell");

                }
        }

        public void actionPerformed(ActionEvent ae) {
            int[] rowSelection = SpreadsheetTable.this.getSelectedRows();
            int[] colSelection = SpreadsheetTable.this.getSelectedColumns();
            if  (rowSelection.length == 1 && colSelection.length == 1){
                if ((fType == COLUMNS && colSelection[0] == 0) ||
                   (fType == ROWS && rowSelection[0] == 0)) {
                        fStopEditingAction.actionPerformed(ae);
                        return;
                }
            }

            fOriginalAction.actionPerformed(ae);
        }
    }

    /**
     * Replaces the header renderer with one built for the given scheme.
     */
    public void setScheme(int scheme){
        setHeaderRenderer(scheme);
    }


    /**
     * The new renderer is installed before the old one is cleaned up; on the first call from the
     * constructor there is no old renderer, and the null check skips the cleanup.
     */
    private void setHeaderRenderer(int scheme){
        HeaderRenderer oldRenderer = fHeaderRenderer;

        fHeaderRenderer = new HeaderRenderer(0, scheme);//Need to pick axes
        getTableHeader().setDefaultRenderer(fHeaderRenderer);

        if (oldRenderer != null){
            oldRenderer.cleanup();
        }
    }


    public int getMotionOnEnterDirection(){
        return fMotionOnEnterDirection;
    }

    /**
     * The value is interpreted only in processKeyEvent; see fMotionOnEnterDirection for how each
     * value changes Enter.
     */
    public void setMotionOnEnterDirection(int dir){
    fMotionOnEnterDirection = dir;
    }

    public boolean isMotionOnEnter(){
    return fMotionOnEnter;
    }

    public void setMotionOnEnter(boolean mover){
        fMotionOnEnter = mover;
    }


    /**
     * Also called by both selection listeners with the current value, so it doubles as the refresh
     * of action enablement after each selection change. Cut, clear and paste need the table
     * editable and every selected cell editable; the insert and delete actions run their own
     * checks.
     */
    public void setEditable(boolean editable){
        fEditable = editable;

        // Computed once here and reused for cut, clear and paste, since it visits every selected
        // cell.
        boolean allSelectedCellsEditable = areAllSelectedCellsEditable();

        // Update all actions locally stored
        fUnamInsertAction.reexamineActionEnabled();
        fUnamDeleteAction.reexamineActionEnabled();
        fCutAction.setEnabled(fEditable && allSelectedCellsEditable);
        fInsertAction.reexamineActionEnabled();
        fDeleteAction.reexamineActionEnabled();
        fAmInsertAction.reexamineActionEnabled();
        fAmDeleteAction.reexamineActionEnabled();
        fClearContentsAction.setEnabled(fEditable && allSelectedCellsEditable);

        // Paste follows clipboard contents only while editing is possible; otherwise automatic
        // updating stops and both paste actions are disabled outright.
        if (fEditable && allSelectedCellsEditable){
            fPasteAction.startAutoUpdate();
            fPasteExcelAction.startAutoUpdate();
        } else {
            fPasteAction.stopAutoUpdate();
            fPasteAction.setEnabled(false);
            fPasteExcelAction.stopAutoUpdate();
            fPasteExcelAction.setEnabled(false);
        }
    }


    /**
     * Tests every selected row and column pair and stops at the first non-editable cell; an empty
     * selection gives true.
     */
    private boolean areAllSelectedCellsEditable(){
        int[] selectedRows = getSelectedRows();
        int[] selectedColumns = getSelectedColumns();

        for(int rowsCounter = 0; rowsCounter < selectedRows.length; rowsCounter++){
            for(int colCounter = 0; colCounter < selectedColumns.length; colCounter++){
                if (!isCellEditable(selectedRows[rowsCounter], selectedColumns[colCounter]))
                {
                    return false;
                }
            }
        }
        return true;
    }


    public boolean isEditable(){
        return fEditable;
    }


    /**
     * A table made read-only with setEditable(false) blocks every cell, whatever the model
     * reports.
     */
    public boolean isCellEditable(int row, int column){
        return fEditable && super.isCellEditable(row, column);
    }


    /**
     * Rewrites a plain Enter, or Shift+Enter, without Ctrl, Alt or Meta, according to the motion
     * settings before the normal key handling runs; other keys pass through unchanged.
     */
    public void processKeyEvent(KeyEvent event){
       if (event.getKeyCode() == KeyEvent.VK_ENTER &&
           !event.isControlDown() &&
           !event.isAltDown() &&
           !event.isMetaDown())
       {

            // With motion on Enter turned off, Enter only commits the edit and the selection stays
            // on the same cell.
            if (!fMotionOnEnter)
            {
                // Stop editing
                event.consume();
                editingStopped(new ChangeEvent(this));
                return;
            }
            else
            {
                int modifiers = event.getModifiers();
                // Directions 2 and 3 invert Shift: a Shift+Enter becomes unshifted and a plain
                // Enter becomes shifted; any other modifiers on the event are dropped.
                if (fMotionOnEnterDirection == 2 || fMotionOnEnterDirection == 3)
                    modifiers = event.isShiftDown() ? 0 : KeyEvent.SHIFT_MASK;
                // Directions 1 and 3 send Tab instead of Enter; for example, direction 3 turns a
                // plain Enter into Shift+Tab.
                int key = (fMotionOnEnterDirection == 3 || fMotionOnEnterDirection == 1?KeyEvent.VK_TAB:event.getKeyCode());
                KeyEvent tempEvent = new KeyEvent(event.getComponent(),
                    event.getID(),
                    event.getWhen(),
                    modifiers,
                    key, // Tab or enter, depending on direction
                    event.getKeyChar());
                // The original event is consumed and the synthetic one, with the same source, time
                // and key char, continues to the superclass.
                event.consume();
                event = tempEvent;
            }
        }

        super.processKeyEvent(event);
    }


    /**
     * Returns true only when the event is the popup trigger and its source is a Component, so the
     * header listener can skip its selection logic when a popup is shown.
     */
    private boolean processPossiblePopup(MouseEvent event){
        boolean popupShown = false;
        if (event.isPopupTrigger()){
            Object o = event.getSource();
            if (o instanceof Component){
                fSelectionPopupMenu.show((Component)o, event.getX(), event.getY());
                event.consume();
                popupShown = true;
            }
        }
        return popupShown;
    }


    public void setFont(Font f)
    {
        super.setFont(f);
        // Row height follows the font's metrics and is recomputed whenever the font changes.
        setTableRowHeight();
    }


    public void addNotify()
    {
        super.addNotify();
        // fRowHeight stays -1 until a height has been computed, which needs a Graphics that is
        // available once the component is displayable.
        if (fRowHeight == -1)
        {
            setTableRowHeight();
        }
    }


    /**
     * Leaves the row height unchanged when getGraphics returns null; otherwise it sets the height
     * to the font height plus the platform adjustment, only when that value differs from the last
     * one applied.
     */
    private void setTableRowHeight()
    {
        Graphics g = getGraphics();
        if (g != null)
        {
            int newRowHeight = g.getFontMetrics().getHeight() + getRowHeightAdjustment();
            if (fRowHeight != newRowHeight)
            {
                setRowHeight(newRowHeight);
                fRowHeight = newRowHeight;
            }
            // getGraphics returns a new Graphics object here, so it is disposed after the metrics
            // are read.
            g.dispose();
        }
    }


    static int getRowHeightAdjustment() {
        return sRowHeightAdjustment;
    }


    private void setIsPrimaryFocusOwner(boolean newBoolean) {
        fIsPrimaryFocusOwner = newBoolean;
        // The focus owner shows the normal selection color and the others show the secondary
        // color; recalculateColors makes the same choice on preference changes.
        setSelectionBackground(fIsPrimaryFocusOwner? fSpreadsheetColor.getCellSelectedBackground():
                               fSpreadsheetColor.getSecondaryCellSelectedBackground());
    }


    /**
     * Check to see if focus hasn't left this table
     */
    boolean isPrimaryFocusOwner() {
        return fIsPrimaryFocusOwner;
    }

    /**
     * Check to see if only cellSelection is allowed
     * @return Returns current value ofselectionModeByHeader
     */
    public boolean isSelectionModeByHeader() {
        return fSelectionModeByHeader;
    }

    /**
     * Set to allow cellSelection only
     * @param selectionModeByHeader The selectionModeByHeader to set.
     */
    public void setSelectionModeByHeader(boolean selectionModeByHeader) {
        // Turning the mode off restores cell selection; turning it on takes effect only at the
        // next header click or entire-row or entire-column command.
        fSelectionModeByHeader = selectionModeByHeader;
        if (!selectionModeByHeader)
        {
            setCellSelectionEnabled(true);
        }
    }

   /*========================================================================================
                                 ROW/COLUMN/CELL INTERFACES
    ========================================================================================*/

    private void reexamineRegionAmbiguities(){
        // The combined Insert and Delete actions first decide which behaviour they stand for and
        // only then check enablement, so reexamineAmbiguity must come before
        // reexamineActionEnabled for each of them.
        fUnamDeleteAction.reexamineActionEnabled();
        fDeleteAction.reexamineAmbiguity();
        fDeleteAction.reexamineActionEnabled();
        fAmDeleteAction.reexamineActionEnabled();
        fUnamInsertAction.reexamineActionEnabled();
        fInsertAction.reexamineAmbiguity();
        fInsertAction.reexamineActionEnabled();
        fAmInsertAction.reexamineActionEnabled();
    }


    /**
     * Zero row, zero column. No foolin' around.
     */
    void selectZeroZero(){
        // The interval setters throw on an empty table; the callers in tableChanged check row and
        // column counts before calling this.
        setRowSelectionInterval(0, 0);
        setColumnSelectionInterval(0, 0);
        setAnchorLocation(CellLocation.getInstance(0, 0));
        // A zero-size rectangle at the origin scrolls the view to the top-left corner.
        scrollRectToVisible(new Rectangle(0, 0));
    }


    /**
     * Clears both fully-selected flags and the paste rectangle; every override that changes the
     * selection calls this first.
     */
    private void clearSpecialSelectionTrackingData() {
        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(false);
        fPasteSelectionRectangle = null;
    }


    /**
     * Reports the requested range and the row count to standard error when the superclass rejects
     * the interval, then rethrows the same exception to the caller.
     */
    public void setRowSelectionInterval(int index1, int index2){
        clearSpecialSelectionTrackingData();
        try {
            super.setRowSelectionInterval(index1, index2);
        } catch (IllegalArgumentException iae) {
            // Report the requested range before rethrowing
            System.err.println("Trying to select rows "+index1+" to "+index2+
                    " with only "+getRowCount()+" rows available.");
            throw iae;
        }
    }


    public void setColumnSelectionInterval(int index1, int index2){
        clearSpecialSelectionTrackingData();
        try {
            super.setColumnSelectionInterval(index1, index2);
        } catch (IllegalArgumentException iae) {
            // Report the requested range before rethrowing
            System.err.println("Trying to select columns "+index1+" to "+index2+
                    " with only "+getColumnCount()+" columns available.");
            throw iae;
        }
    }


    /**
     * Like the other selection mutators, this drops the fully-selected flags, so callers that want
     * them must set them after selecting.
     */
    public void addRowSelectionInterval(int index1, int index2){
        clearSpecialSelectionTrackingData();
        super.addRowSelectionInterval(index1, index2);
    }


    public void addColumnSelectionInterval(int index1, int index2){
        clearSpecialSelectionTrackingData();
        super.addColumnSelectionInterval(index1, index2);
    }


    public void removeRowSelectionInterval(int index1, int index2){
        clearSpecialSelectionTrackingData();
        super.removeRowSelectionInterval(index1, index2);
    }


    public void removeColumnSelectionInterval(int index1, int index2){
        clearSpecialSelectionTrackingData();
        super.removeColumnSelectionInterval(index1, index2);
    }


    public void clearSelection(){
        clearSpecialSelectionTrackingData();
        super.clearSelection();
    }


    /**
     * Mouse and keyboard selection changes pass through JTable.changeSelection, so any user-driven
     * selection change clears the fully-selected flags and the paste rectangle.
     */
    public void changeSelection(int rowIndex, int columnIndex,
                                boolean toggle, boolean extend)
    {
        clearSpecialSelectionTrackingData();
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }


    /**
     * Selects from cell (0, 0) to the anchor; the interval setters move the anchor to their first
     * index, so the saved anchor is put back. For example, anchor (5, 3) gives rows 0 to 5,
     * columns 0 to 3, with the anchor still at (5, 3).
     */
    void selectToZeroZero(){
    CellLocation al = getAnchorLocation();
    setRowSelectionInterval(0, al.getRow());
    setColumnSelectionInterval(0, al.getColumn());
    setAnchorLocation(al);
    scrollRectToVisible(new Rectangle(0, 0));
    }


    /**
     * Checks only the upper bounds against the last data row and column; anchors before the first
     * data cell still count as inside.
     */
    private boolean isInDataRegion(CellLocation al){
        return (al.getColumn() <= getLastDataCell(COLUMNS) &&
                al.getRow() <= getLastDataCell(ROWS));
    }


    /**
     * Inside the data region, selects from (0, 0) through the last data cell and keeps the anchor;
     * outside it, collapses the selection to the anchor cell.
     */
    void selectCurrentRegion(){
    CellLocation al = getAnchorLocation();
    if (isInDataRegion(al)){
        setRowSelectionInterval(0, getLastDataCell(ROWS));
        setColumnSelectionInterval(0, getLastDataCell(COLUMNS));
        setAnchorLocation(al);
    } else {
        selectActiveCell();
    }
    }


    void selectActiveCell(){
    CellLocation al = getAnchorLocation();
    setRowSelectionInterval(al.getRow(), al.getRow());
    setColumnSelectionInterval(al.getColumn(), al.getColumn());
    }


    /**
     * Relies on getSelectedRows and getSelectedColumns returning ascending indices, so the first
     * and last entries are the edges. The top row is tested first, so a one-row selection never
     * reports a lower corner, and an anchor on an edge but not at a corner gives NONE.
     */
    private int whichCornerOfSelection(CellLocation al){
    int[] rows = getSelectedRows();
    int[] cols = getSelectedColumns();

    if (rows.length == 0 || cols.length == 0){
        return NONE;
    }

    if (rows[0] == al.getRow()){
        // TOP
        if (cols[0] == al.getColumn()){
        // TOP LEFT
        return UPPER_LEFT;
        } else if (cols[cols.length-1] == al.getColumn()){
        return UPPER_RIGHT;
        }
    } else if (rows[rows.length-1] == al.getRow()){

        // BOTTOM
        if (cols[0] == al.getColumn()){
        // BOTTOM LEFT
        return LOWER_LEFT;
        } else if (cols[cols.length-1] == al.getColumn()){
        return LOWER_RIGHT;
        }
    }

    return NONE;
    }


    /**
     * Moves the anchor clockwise through the corners: upper left to upper right, upper right to
     * lower right, lower right to lower left, lower left to upper left. The checks are separate
     * ifs, so for NONE the later assignments win and the anchor lands in the lower-left corner.
     * For example, rows 2 to 3, columns 1 to 3 with the anchor at (2, 1) move it to (2, 3).
     */
    void rotateAnchorLocation(){
    int[] rows = getSelectedRows();
    int[] cols = getSelectedColumns();

    // With nothing selected there are no corners, and the anchor is left alone.
    if (rows.length == 0 || cols.length == 0){
        return;
    }

    CellLocation al = getAnchorLocation();
    int selection = whichCornerOfSelection(al);

    // This placeholder value is replaced by one of the branches below, since every corner code and
    // NONE matches at least one of them.
    CellLocation newAL = CellLocation.getInstance(0,0);
    // Lower left rotates to upper left
    if (selection == NONE || selection == LOWER_LEFT){
        newAL = CellLocation.getInstance(rows[0], cols[0]);
    }

    // Upper left rotates to upper right
    if (selection == UPPER_LEFT){
        newAL = CellLocation.getInstance(rows[0], cols[cols.length-1]);
    }

    // Upper right rotates to lower right
    if (selection == NONE || selection == UPPER_RIGHT){
        newAL = CellLocation.getInstance(rows[rows.length-1],
                                         cols[cols.length-1]);
    }

    // Lower right rotates to lower left; no corner ends up here too
    if (selection == NONE || selection == LOWER_RIGHT){
        newAL = CellLocation.getInstance(rows[rows.length-1],
                                          cols[0]);
    }

    setAnchorLocation(newAL);
    }


    /**
     * The append mode is locked on the editor only when the default editor is a
     * SpreadsheetCellEditor; the standard startEditing action from the action map then opens the
     * editor.
     */
    void startEditingWithAppend(){
        TableCellEditor tce = getDefaultEditor(Object.class);
        if (tce instanceof SpreadsheetCellEditor){
            ((SpreadsheetCellEditor)tce).lockNextEditMode(1);
        }
        getActionMap().get("startEditing").actionPerformed(new ActionEvent(this, 0, "startEditingWithAppend"));
    }


    /**
     * Snapshots the selection, anchor, fully-selected flags and paste rectangle before the model
     * update is applied, then restores a selection that fits the new size.
     */
    public void tableChanged(TableModelEvent e){
        int[] saveSelectedRows = getSelectedRows();
        int[] saveSelectedCols = getSelectedColumns();
        CellLocation saveAL = getAnchorLocation();
        boolean selectedRowsFullySelected = getSelectedRowsFullySelected();
        boolean selectedColumnsFullySelected = getSelectedColumnsFullySelected();
        Rectangle tempPasteSelectionRectangle = fPasteSelectionRectangle;
        // Taken out of the field before any reselection here, so the paste rectangle is reapplied
        // at most once, by this event.
        fPasteSelectionRectangle = null;

        boolean tempSuperFlag = false;
        // When columns are appended and columns come from the model, the new TableColumn objects
        // are added for the extra model indices, and the superclass is not called, so the existing
        // columns remain in place.
        if ((e instanceof SpreadsheetTableModelEvent) &&
            ((SpreadsheetTableModelEvent) e).isColumnsAddedEvent() &&
             getAutoCreateColumnsFromModel())
        {
            int previousColumnCount = getColumnCount();
            TableModel tableModel = getModel();
            if (tableModel != null)
            {
                // Starts at the old column count; for example, a model growing from 5 to 7 columns
                // gets TableColumns for indices 5 and 6.
                for (int j = previousColumnCount; j < tableModel.getColumnCount(); j++)
                {
                    addColumn(new TableColumn(j));
                }
                tempSuperFlag = true;
            }
        }

        if (!tempSuperFlag)
        {
            super.tableChanged(e);
        }

        // Restores the saved rectangle only when its last row and column still exist; otherwise
        // falls back to cell (0, 0) when the table is not empty. For example, rows 3 to 7 selected
        // and a model shrunk to 5 rows fails 5 >= 8, so (0, 0) is selected.
        if (!selectedRowsFullySelected && !selectedColumnsFullySelected)
        {
            if (saveSelectedRows.length > 0 && saveSelectedCols.length > 0)
            {
                if (dataModel.getRowCount() >= saveSelectedRows[saveSelectedRows.length -1 ] + 1 &&
                    dataModel.getColumnCount() >= saveSelectedCols[saveSelectedCols.length - 1] + 1)
                {
                    setRowSelectionInterval(saveSelectedRows[0], saveSelectedRows[saveSelectedRows.length-1]);
                    setColumnSelectionInterval(saveSelectedCols[0], saveSelectedCols[saveSelectedCols.length-1]);
                    setAnchorLocation(saveAL);
                }
                else if (getRowCount() > 0 && getColumnCount() > 0)
                {
                    selectZeroZero();
                }
            }
            else if (getRowCount() > 0 && getColumnCount() > 0)
            {
                selectZeroZero();
            }

            // After a paste, selects the pasted block, clipped to the table's last row and column.
            // For example, Rectangle(1, 4, 2, 3) in a 6-row table selects rows 4 to min(6, 5) = 5
            // and columns 1 to 2 when those columns exist.
            if (tempPasteSelectionRectangle != null)
            {
                setRowSelectionInterval((int) tempPasteSelectionRectangle.getY(), Math.min((int) tempPasteSelectionRectangle.getY() + (int) tempPasteSelectionRectangle.getHeight() - 1, getRowCount() - 1));
                setColumnSelectionInterval((int) tempPasteSelectionRectangle.getX(), Math.min((int) tempPasteSelectionRectangle.getX() + (int) tempPasteSelectionRectangle.getWidth() - 1, getColumnCount() - 1));
            }
        }
        else
        {
            // Fully selected rows or columns are stretched again over the new table size instead
            // of restoring the old interval.
            if (selectedRowsFullySelected)
            {
                selectEntireRows();
            }
            if (selectedColumnsFullySelected)
            {
                selectEntireColumns();
            }
        }
    }


    /**
     * Has an effect only when the model is a ResizingTableModelWrapper; with other models the call
     * is ignored.
     */
    public void setAutoGrowthTemporarilyDisabled(boolean truth){
        TableModel tm = getModel();
        if (tm instanceof ResizingTableModelWrapper){
            ((ResizingTableModelWrapper)tm).setAutoGrowthTemporarilyDisabled(truth);
        }
    }


    public boolean getAutoGrowthTemporarilyDisabled(){
        TableModel tm = getModel();
        if (tm instanceof ResizingTableModelWrapper){
            return ((ResizingTableModelWrapper)tm).getAutoGrowthTemporarilyDisabled();
        }
        // Models that are not ResizingTableModelWrapper never grow automatically, so the answer is
        // true whatever was set.
        return true; // Regardless of state
    }


    /**
     * Stretches the selected columns over every row while keeping the anchor, then marks the
     * columns as fully selected. The flags are set after the interval call because that call
     * clears them; with zero rows the selection is unchanged, but the flag is still set.
     */
    void selectEntireColumns(){
    // Is anything selected?
    if (getSelectedColumns().length == 0) return;

    int numberOfRows = getRowCount();
    if (numberOfRows != 0) {
        // In header selection mode the table switches to column-only selection, so the whole
        // column stays highlighted.
        if (isSelectionModeByHeader())
        {
            setColumnSelectionAllowed(true);
            setRowSelectionAllowed(false);
        }

        CellLocation al = getAnchorLocation();

        setRowSelectionInterval(0, numberOfRows-1);

        setAnchorLocation(al);
    }

        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(true);
    }


    /**
     * The row-axis counterpart of selectEntireColumns: stretches the selected rows over every
     * column, keeps the anchor, and marks the rows as fully selected.
     */
    void selectEntireRows(){
    // Is anything selected?
    if (getSelectedRows().length == 0) return;

    int numberOfColumns = getColumnCount();
    if (numberOfColumns != 0) {
    CellLocation al = getAnchorLocation();

        if (isSelectionModeByHeader())
        {
                setColumnSelectionAllowed(false);
                setRowSelectionAllowed(true);
        }

        setColumnSelectionInterval(0, numberOfColumns-1);

        setAnchorLocation(al);
    }

        setSelectedRowsFullySelected(true);
        setSelectedColumnsFullySelected(false);
    }


    /**
     * Selects from the anchor to the last data cell; the selection models accept the two ends in
     * either order, so an anchor beyond the data region selects back toward it.
     */
    void selectToBottomRight(){
    CellLocation al = getAnchorLocation();
    int potentSelectedRow = getLastDataCell(ROWS);
    int potentSelectedColumn = getLastDataCell(COLUMNS);

    setRowSelectionInterval(al.getRow(), potentSelectedRow);
    setColumnSelectionInterval(al.getColumn(), potentSelectedColumn);

    setAnchorLocation(al);
    }


    /**
     * Combines the anchor indices of the row and column selection models; either index is -1 when
     * that model has no anchor.
     */
    public CellLocation getAnchorLocation(){
        return
            CellLocation.getInstance(getSelectionModel().getAnchorSelectionIndex(),
                                     getColumnModel().getSelectionModel().getAnchorSelectionIndex());
    }


      public void setAnchorLocation(CellLocation cl){
          getSelectionModel().setAnchorSelectionIndex(cl.getRow());
          getColumnModel().getSelectionModel().setAnchorSelectionIndex(cl.getColumn());
      }


      public void setModel(TableModel model){
          super.setModel(model);
          // Keeps the capability fields in step with the current model, so insert, delete, clear
          // and paste route to the new model's interfaces.
          setRowColumnInterfaces(model);
      }

      private void setRowColumnInterfaces(TableModel model){
          // Have to see if we want to turn on insert and delete

          if (model instanceof IRowController){
              fRowController = (IRowController)model;
          } else {
        fRowController = null;
      }

      if (model instanceof IColumnController){
              fColumnController = (IColumnController)model;
      } else {
        fColumnController = null;
      }

      if (model instanceof IRegionController){
        fRegionController = (IRegionController)model;
      } else {
        fRegionController = null;
      }

      if (model instanceof IDataClearer){
        fDataClearer = (IDataClearer)model;
      } else {
        fDataClearer = null;
      }
    }

    /**
     * True when every column is in the selection, so the selection consists of whole rows; with
     * zero columns and no selection it is also true.
     */
    private boolean areOnlyEntireRowsSelected(){
        return (getSelectedColumns().length == getColumnCount());
    }


    /**
     * True when every row is selected, so the selection consists of whole columns.
     */
    private boolean areOnlyEntireColumnsSelected(){
        return (getSelectedRows().length == getRowCount());
    }


    private void setSelectedRowsFullySelected(boolean selectedRowsFullySelected) {
        fFullySelectedRows = selectedRowsFullySelected;
    }


    private void setSelectedColumnsFullySelected(boolean selectedColumnsFullySelected) {
        fFullySelectedColumns = selectedColumnsFullySelected;
    }


    private boolean getSelectedRowsFullySelected() {
        return fFullySelectedRows;
    }


    private boolean getSelectedColumnsFullySelected() {
        return fFullySelectedColumns;
    }


    /*========================================================================================
                                         SELECTION OPS
    ========================================================================================*/


    /**
     * Collect the values of the selected cells within the valid data region. Complex
     * values are formatted as strings; when localized, numeric string values use the
     * locale's decimal separator.
     */
    protected Object[][] getSelectionAsArray(boolean localized) {
        // The separator replacement applies only to localized copies when the locale separator is
        // not a period; for example, "3.5" becomes "3,5" with a comma separator when isCellNumeric
        // reports the cell as numeric.
        char decSep = SpreadsheetPrefs.getDecimalSeparator();
        boolean doReplace = localized && decSep != '.';

        // Cells outside the data region are dropped, so the array can be smaller than the visible
        // selection; for example, rows 0 to 9 selected with a last data row of 4 give 5 rows.
        int rows[] = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
        int cols[] = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);

        Object[][] ret = new Object[rows.length][cols.length];

        for (int i = 0; i < rows.length; i++) {
            int rowIdx = rows[i];
            for (int j = 0; j < cols.length; j++) {
                Object objAtRowCol = getValueAt(rowIdx, cols[j]);
                // Complex values become text here so the tab-separated copy holds their formatted
                // form rather than the object's default string.
                if (objAtRowCol instanceof ComplexScalar) {
                    objAtRowCol = ((ComplexScalar)objAtRowCol).toString(sSelectionAsArrayFormat);
                }
                if (doReplace && objAtRowCol instanceof String &&
                    isCellNumeric(i, j)) {
                    objAtRowCol = ((String)objAtRowCol).replace('.', decSep);
                }
                ret[i][j] = objAtRowCol;
            }
        }
        return ret;
    }


  /*========================================================================================
                                    INSERT/DELETE SUPPORT
   ========================================================================================*/

    private int getDeleteDialogResults(){
        // Tells the dialog whether the selected rows and columns can be deleted, using false when
        // no controller exists; the returned code selects the branch in
        // AmDeleteAction.actionPerformed.
        return SpreadsheetDialog.showDeleteDialog(this,
            (fRowController != null) && fRowController.areRowsDeletable(getSelectedRows()),
            (fColumnController != null) && fColumnController.areColumnsDeletable(getSelectedColumns()),
            getShowInsertDeleteDialogs());
    }


    /**
     * The insert counterpart of getDeleteDialogResults; the code it returns drives
     * AmInsertAction.actionPerformed.
     */
    private int getInsertDialogResults(){
        return SpreadsheetDialog.showInsertDialog(this,
            (fRowController != null) && fRowController.areRowsInsertable(getSelectedRows()),
            (fColumnController != null) && fColumnController.areColumnsInsertable(getSelectedColumns()),
            getShowInsertDeleteDialogs());
    }



    /*========================================================================================
                                           UTILITY
    ========================================================================================*/

    private void registerWithInputMap(MJAbstractAction action){
            // Binds the action under its own accelerator keystroke.
            registerWithInputMap(action.getAccelerator(), action);
    }


    private void registerWithInputMap(KeyStroke ks, Action action){
        // Input map entries are keyed by keystroke and action-map entries by the action's NAME, so
        // a later registration with the same keystroke or name replaces the earlier entry.
        getInputMap().put(ks, action.getValue(MSAbstractAction.NAME));

        if (PlatformInfo.isMacintosh()){
            if (action instanceof MSAbstractAction && ((MSAbstractAction)action).getDualMacRegistration()){
                // For Macintosh dual registration, the second keystroke keeps the same key and
                // takes the original modifiers with the menu-shortcut and META_DOWN_MASK bits
                // flipped by exclusive-or and CTRL_MASK added by bitwise or.
                int newModifiers = ks.getModifiers() ^ MJAbstractAction.MENU_SHORTCUT_KEY_MASK ^ InputEvent.META_DOWN_MASK | KeyEvent.CTRL_MASK;
                getInputMap().put(KeyStroke.getKeyStroke(ks.getKeyCode(), newModifiers), action.getValue(MSAbstractAction.NAME));
            }
        }

        getActionMap().put(action.getValue(MSAbstractAction.NAME), action);
    }


    /**
     * Adds a flag that asks registerWithInputMap to bind a second, Control-based keystroke on
     * Macintosh.
     */
    abstract class MSAbstractAction extends MJAbstractAction{

        private boolean fDualMacReg;

        public MSAbstractAction(String name,
                                boolean dualReg)
        {
            super(name);
            fDualMacReg = dualReg;
        }

        public boolean getDualMacRegistration(){
            return fDualMacReg;
        }
    }


    /**
     * Runs a no-argument method of SpreadsheetTable chosen by name. getDeclaredMethod finds only
     * methods declared in this class, of any access level; an unknown name prints a stack trace
     * and leaves fMethod null.
     */
    class AnonNavigationAction extends MSAbstractAction{

        Method fMethod;

        public AnonNavigationAction(String name,
                                    int programmableKey,
                                    int modifiers,
                                    boolean dualRegister,
                                    String methodName){

            super(name, dualRegister);
            setAccelerator(KeyStroke.getKeyStroke(programmableKey, modifiers));
            setComponentName(name);

            // Fill in the method record
            try {
                fMethod = SpreadsheetTable.class.getDeclaredMethod(methodName);
            }catch (NoSuchMethodException e){
                e.printStackTrace();
            }

            setEnabled(true);
        }


        public void actionPerformed(ActionEvent ae) {
            try {
                // Calls the method on the enclosing table; an exception thrown inside it arrives
                // wrapped in InvocationTargetException and is printed.
                fMethod.invoke(SpreadsheetTable.this);
            } catch (IllegalAccessException iae){
                iae.printStackTrace();
            } catch (InvocationTargetException ite){
                ite.printStackTrace();
            }
        }
    }


    class StopEditingAction extends MJAbstractAction{

        public StopEditingAction(){
            super("StopEditing");
            setComponentName("StopEditing");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent ae){
            // getCellEditor returns null when no cell is being edited, so the action does nothing
            // then.
            CellEditor ce = getCellEditor();
            if (ce != null){
                ce.stopCellEditing();
            }
        }
    }


    /**
     * Copies the selected data cells as tab-separated text with localized decimal separators; on X
     * Window systems the same text also becomes the X selection, then it is placed on the
     * MJClipboard.
     */
    protected void doRegionCopy(ActionEvent ae)
    {
        String tva = SpreadsheetUtils.arrayToTabbedValues(getSelectionAsArray(true));
        if (PlatformInfo.isXWindows())
        {
            MJClipboard.getMJClipboard().setXSelectionContents(tva);
        }
        MJClipboard.getMJClipboard().setContents(tva, null);
    }


    /**
     * Reads the X selection on X Window systems and the shared system clipboard elsewhere, then
     * pastes only string content, parsed from tab-separated text into an array.
     */
    private void doPaste(int pasteStyle)
    {
        Transferable tf = null;
        // If reading the X selection throws, the stack trace is printed, tf stays null, and
        // nothing is pasted.
        if (PlatformInfo.isXWindows())
        {
            try
            {
                // want an MJTransffable here and not a straight Transferable like system clipboard gives you
                tf = MJClipboard.getMJClipboard().getXSelectionContents(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            tf = sClipboard.getContents(this);
        }

        // Content that reports no flavors at all is ignored.
        if (tf != null && tf.getTransferDataFlavors() == null)
        {
            return;
        }

        // Content without a string flavor is ignored.
        if (tf != null && tf.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            try
            {
                String rawValues = (String) tf.getTransferData(DataFlavor.stringFlavor);
                Object valuesArray[][] = SpreadsheetUtils.tabbedValuesToArray(rawValues);
                pasteObjectArray(valuesArray, pasteStyle);
            }
            catch (UnsupportedFlavorException ufe)
            {
                ufe.printStackTrace();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * Returns the named action of the active editor's component when the editor is a
     * DefaultCellEditor whose component is a JComponent, and null otherwise; the cut, copy and
     * paste actions then fall back to the region operations.
     */
    protected Action getEditorAction(String actionName){
    Action action = null;

    TableCellEditor tce = getCellEditor();
    if (tce instanceof DefaultCellEditor){
        Component c = ((DefaultCellEditor)tce).getComponent();
        if (c instanceof JComponent){
        action = ((JComponent)c).getActionMap().get(actionName);
        }
    }
    return action;
    }


    /**
     * Returns false here, which turns off decimal-separator conversion in copy and paste;
     * subclasses return true for numeric cells.
     */
    protected boolean isCellNumeric(int row, int col){return false;}


    /**
     * Writes the array starting at the top-left of the selection: it replicates the array to the
     * selection size when possible, records the paste rectangle, converts locale decimal
     * separators back to periods in numeric cells, then writes through a block operator or cell by
     * cell. For example, one copied cell pasted into a 3-by-2 selection fills all six cells.
     */
    private void pasteObjectArray(Object[][] objectArray, int pasteStyle){
        // Invalid sources, as judged by SpreadsheetUtils.isValidPasteSource, are dropped without
        // changes.
        if (!SpreadsheetUtils.isValidPasteSource(objectArray)){
            return; // Can't paste, not a matrix, not real, not deep
        }

        int rows[] = getSelectedRows();
        if (rows.length > 0) {
            char decSep = SpreadsheetPrefs.getDecimalSeparator();
            boolean doReplace = (decSep != '.');
            // Taking the smaller end finds the top edge whichever order the indices come in.
            int rowStart = Math.min(rows[0], rows[rows.length-1]);

            int cols[] = getSelectedColumns();
            int colStart = Math.min(cols[0], cols[cols.length-1]);

            // Replicate the array to selection size, if possible (one cell input only)
            Object[][] newArray = SpreadsheetUtils.replicateArrayToSize(objectArray, rows.length, cols.length);

            // If paste is clipped at edges (e.g. 2 by 2 paste into 1 by 1 or 1 by 2
            // region), paste everything but store how much more data is available to be
            // revealed when filled in via resize of paste region
            int totalRowIndex = 0;
            int indexCap = newArray.length;
            int totalColIndex = 0;
            int colCap = newArray[0].length;

            // Recorded before any write, so the table-changed event caused by the write selects
            // the whole pasted block, which can be larger than the original selection.
            fPasteSelectionRectangle = new Rectangle(colStart, rowStart, newArray[0].length, newArray.length);

            // Models supplying data bounds take the full array; other models are clipped at the
            // table edge. For example, a 2-row paste starting at row 9 of a 10-row table gives
            // indexCap = min(2, 1) = 1.
            if (getModel() instanceof IDataBoundsSupplier){
                indexCap = newArray.length;
                colCap = newArray[0].length;
            } else {
                indexCap = Math.min(newArray.length, getRowCount() - rowStart);
                colCap = Math.min(newArray[0].length, getColumnCount() - colStart);
            }

            // A block operator receives the whole replicated array in one call; the caps here
            // bound only the separator conversion loop.
            if (dataModel instanceof IBlockValueOperator){
               if (doReplace) {
                 for(totalRowIndex = 0; totalRowIndex < indexCap; totalRowIndex++){
                     for(totalColIndex = 0; totalColIndex < colCap; totalColIndex++){
                         if (isCellNumeric(totalRowIndex, totalColIndex)) {
                             Object objValAtCell = newArray[totalRowIndex][totalColIndex];
                             if (objValAtCell instanceof String) {
                                 String valAtCell = (String)objValAtCell;
                                 newArray[totalRowIndex][totalColIndex] = valAtCell.replace(decSep, '.');
                             }
                         }
                    }
                 }
               }
               // Mixed type paste: if the table model also implements
               // IMixedTypeDataHandler then this paste style retains the types of
               // each value copied.
               if (dataModel instanceof IMixedTypeDataHandler &&
                   pasteStyle == 1) {
                   ((IMixedTypeDataHandler)dataModel).setMixedTypeValuesAt(newArray, rowStart, colStart);
               } else {
                   ((IBlockValueOperator)dataModel).setValuesAt(newArray, rowStart, colStart);
               }
               return; // One shot deal
            }

            for(totalRowIndex = 0; totalRowIndex < indexCap; totalRowIndex++){
                for(totalColIndex = 0; totalColIndex < colCap; totalColIndex++){
                    Object valueToBeSet = newArray[totalRowIndex][totalColIndex];
                    if (doReplace && valueToBeSet instanceof String) {
                        if (isCellNumeric(totalRowIndex, totalColIndex)) {
                          String valAtCell = (String)valueToBeSet;
                          valueToBeSet = valAtCell.replace(decSep, '.');
                        }
                    }
                   // Paste style 1 writes through the mixed-type handler when the model provides
                   // one; otherwise setValueAt is used.
                   if (dataModel instanceof IMixedTypeDataHandler &&
                       pasteStyle == 1) {
                       ((IMixedTypeDataHandler)dataModel).
                           setMixedTypeValueAt(valueToBeSet, rowStart + totalRowIndex, colStart + totalColIndex);
                   } else {
                       setValueAt(valueToBeSet, rowStart + totalRowIndex, colStart + totalColIndex);
                   }
                }
            }
        }
    }


    /**
      * The data store can have a smaller lowest cell than what is seen in the user. This
      * method truncates the list of indices so they are restricted to a valid area.
      * @param indices array of indices of rows or columns
      */
    protected int[] restrictRowColumnSpecToValidRegion(int[] indices, int axis){
        // The array of valid cells will be slightly less restrictive
        int lowLim = 0;
        int highLim = 0;

        Object accessedObject = null;
        TableModel tm = getModel();
        accessedObject = null;

        // Keeps only the indices within the axis limits, from the bounds supplier when the model
        // provides one and from 0 to count - 1 otherwise. Order is kept, and the result is empty
        // when no index falls inside; for example, {2, 3, 4, 5} with limits 0 to 3 gives {2, 3}.
        if (tm instanceof IDataBoundsSupplier){
            IDataBoundsSupplier dbs = (IDataBoundsSupplier)tm;
            if (axis == ROWS){
                lowLim = dbs.getFirstDataRow();
                highLim = dbs.getLastDataRow();
            } else {
                lowLim = dbs.getFirstDataColumn();
                highLim = dbs.getLastDataColumn();
            }
        } else{
            if (axis == ROWS){
                lowLim = 0;
                highLim = tm.getRowCount() - 1;

            } else {
                lowLim = 0;
                highLim = tm.getColumnCount() - 1;
            }
        }

        // The first pass counts the valid indices so the result array can be sized exactly; the
        // second pass copies them.
        int presentInRegion = 0;
        int unadjustedSpec[] = indices;
        boolean isPresent[] = new boolean[indices.length];
        for (int i = 0; i < indices.length; i++){
            if (indices[i] <= highLim && indices[i] >= lowLim){
                presentInRegion++;
                isPresent[i] = true;
            } else {
                isPresent[i] = false;
            }
        }

        int idx = 0;
        indices = new int[presentInRegion];
        for(int i = 0; i < unadjustedSpec.length; i++){
            if(isPresent[i]){
                indices[idx++] = unadjustedSpec[i];
            }
        }
        return indices;
    }


    /**
     * Returns the last data row or column from the bounds supplier, or the last table index; an
     * empty model without bounds gives -1.
     */
    private int getLastDataCell(int axis){
        TableModel tm = getModel();
        int highLim = 0;

        if (tm instanceof IDataBoundsSupplier){
            IDataBoundsSupplier dbs = (IDataBoundsSupplier)tm;
            if (axis == ROWS){
                highLim = dbs.getLastDataRow();
            } else {
                highLim = dbs.getLastDataColumn();
            }
        } else{
            if (axis == ROWS){
                highLim = tm.getRowCount() - 1;
            } else {
                highLim = tm.getColumnCount() - 1;
            }
        }

        return highLim;
    }



    /**
      * Perform a region deletion
      * @param rows The rows involved
      * @param columns The columns involved
      * @param adjDir The direction to shift cells
      */
    private void deleteRegion(int[] rows, int[] columns, int adjDir){
        // Without a region controller the deletion does nothing; otherwise the indices are
        // restricted to the data region before they are handed over.
        if (fRegionController == null){
            return;
        }

        rows = restrictRowColumnSpecToValidRegion(rows, ROWS);
        columns = restrictRowColumnSpecToValidRegion(columns, COLUMNS);
        fRegionController.deleteRegion(rows, columns, adjDir);
    }



    /**
      * Perform a region insertion
      * @param rows The rows involved
      * @param columns The columns involved
      * @param adjDir The direction to shift cells
      */
    private void insertRegion(int[] rows, int[] columns, int adjDir) {
        // Without a region controller the insertion does nothing; indices are restricted to the
        // data region first, as in deleteRegion.
        if (fRegionController == null)
        {
            return;
        }

        rows = restrictRowColumnSpecToValidRegion(rows, ROWS);
        columns = restrictRowColumnSpecToValidRegion(columns, COLUMNS);
        fRegionController.insertRegion(rows, columns, adjDir);
    }


    /**
      * Perform a direct deletion of cells from a table.  Use Unambiguous delete action
      * always from here on in.
      * Preconditions: All indices are valid < %dataModelSize.getRowOrColumnCount%. Caller
      * has given permission to use this function
      * @param indicesToDelete Indices to use in the deletion
      * @param axis Row or column
      */
    private void deleteEntireRowsOrColumns(int indicesToDelete[], int axis){
        // Exit quietly if no controller handles this axis
        if ((axis == ROWS) && (fRowController == null)
            || ((axis == COLUMNS) && (fColumnController == null))){
            // An axis with no controller makes the call a no-op.
            return;
        }

        // Only indices inside the data region reach the controller.
        indicesToDelete = restrictRowColumnSpecToValidRegion(indicesToDelete, axis);

        if (axis == ROWS){
            fRowController.deleteRows(indicesToDelete);
        } else {
            fColumnController.deleteColumns(indicesToDelete);
        }
    }


    /**
      * Insert rows or columns in a table.  All indices are expected to be valid.
      * @param indicesToInsert Indices to use in the insertion.
      * @param axis Row or column.
      */
    private void insertEntireRowsOrColumns(int indicesToInsert[], int axis){
        if ((axis == ROWS) && (fRowController == null)
                || ((axis == COLUMNS) && (fColumnController == null))){
            return;
        }

        // Unlike deletion, the indices reach the controller unfiltered.
        if (axis == ROWS){
            fRowController.insertRows(indicesToInsert);
        } else {
            fColumnController.insertColumns(indicesToInsert);
        }
    }


    /*========================================================================================
                                        ACTION CLASSES
    ========================================================================================*/
    /**
     * Select all cells, keeping the anchor location
     */
    public void selectAll() {
        // The anchor is saved before selecting everything and set back afterwards, so commands
        // that use the anchor still start from the same cell.
        CellLocation anchorSave = getAnchorLocation();
        super.selectAll();
        setAnchorLocation(anchorSave);
    }


    public Action getCutAction(){
        return fCutAction;
    }


    /**
     * Creates the CopyAction on first call and returns the same instance afterwards.
     */
    public Action getCopyAction(){
      if (fCopyAction == null){
          fCopyAction = new CopyAction();
      }
      return fCopyAction;
    }


    public Action getPasteAction(){
        return fPasteAction;
    }


    Action getExcelPasteAction(){
        return fPasteExcelAction;
    }


    public Action getSelectAllAction(){
        return fSelectAllAction;
    }


    public MJPopupMenu getRowHeaderPopupMenu(){
        return fSelectionPopupMenu;
    }


    public Action getInsertAction(){
      return fInsertAction;
    }


    public Action getDeleteAction(){
      return fDeleteAction;
    }


    public Action getClearContentsAction(){
       return fClearContentsAction;
    }


    /**
     * Tears the table down in order: plain header renderer, editor and renderer cleanup, listener
     * removal, action map and popup, action fields, model, color hookups, and finally the header
     * renderer.
     */
    public void cleanup(){
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer());

        fCellEditor.cleanup();
        fCellEditor = null;
        fCellRenderer.cleanup();
        fCellRenderer = null;
        removeMouseListener(fTmel);
        fTmel = null;
        getTableHeader().removeMouseListener(fThmel);
        fThmel = null;
        // The selection listeners are removed before the model swap below, which happens after the
        // action fields are nulled, so selection events from the swap do not reach the action
        // enablement code.
        getColumnModel().getSelectionModel().removeListSelectionListener(fCSL);
        fCSL = null;
        getSelectionModel().removeListSelectionListener(fRSL);
        fRSL = null;
        removeFocusListener(fAFD);
        fAFD = null;
        getActionMap().clear();

        fSelectionPopupMenu.dispose();
        fSelectionPopupMenu = null;

        fCutAction = null;
        fCopyAction = null;
        fPasteAction = null;
        fPasteExcelAction = null;
        fSelectAllAction = null;
        fInsertAction = null;
        fDeleteAction = null;
        fAmInsertAction = null;
        fUnamInsertAction = null;
        fAmDeleteAction = null;
        fUnamDeleteAction = null;
        fClearContentsAction = null;
        fStopEditingAction = null;

        // setModel is overridden and already clears the capability fields; the explicit nulls that
        // follow do the same again.
        setModel(new DefaultTableModel());
        fRowController = null;
        fColumnController = null;
        fRegionController = null;
        fDataClearer = null;

        // The preference listener is removed before the color object is unregistered and dropped,
        // so later color changes cannot call recalculateColors on a torn-down table.
        fSpreadsheetColor.removeColorListener(fPL);
        fSpreadsheetColor.setBaseTable(null);
        fSpreadsheetColor.unregisterColorInterests();
        fSpreadsheetColor = null;

        // Cleaned last because recalculateColors reads the grid color from this renderer.
        fHeaderRenderer.cleanup();
        fHeaderRenderer = null;
    }


    /**
     * While a cell is being edited, cut goes to the editor's text action when one exists;
     * otherwise the selected region is copied and then cleared.
     */
    class CutAction extends AbstractCutAction {
        CutAction(){
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent ae){
            if (!isEditing()){
                doRegionCut(ae);
            } else {
                Action a = getEditorAction("cut-to-clipboard");
                if (a != null){
                    a.actionPerformed(ae);
                } else {
                    doRegionCut(ae);
                }
            }
        }

        /**
         * Copy goes through getCopyAction and the clear through fClearContentsAction, so the cut
         * uses the same formatting and the same clearing path as those actions.
         */
        private void doRegionCut(ActionEvent ae){
            getCopyAction().actionPerformed(ae);
            fClearContentsAction.actionPerformed(ae);
        }
    }


    class CopyAction extends AbstractCopyAction {
      CopyAction(){
        setEnabled(true);
      }

        /**
         * While a cell is being edited, copy goes to the editor's text action when one exists;
         * otherwise the selected data region is copied.
         */
        public void actionPerformed(ActionEvent ae){
            if (!isEditing()) {
                doRegionCopy(ae);
            } else {
                Action a = getEditorAction("copy-to-clipboard");
                if (a != null){
                    a.actionPerformed(ae);
                } else {
                    doRegionCopy(ae);
                }
            }
        }
    }


    class PasteAction extends AbstractPasteAction {
        /**
         * Once set, setEnabled forces the action off; it is set only on Windows by stopAutoUpdate.
         */
        private boolean fShouldNotHonorEnabled;
        /**
         * Style 0 is the plain paste; the subclass changes it to 1, which routes values through
         * the mixed-type handler.
         */
        protected int lPasteStyle = 0;

        PasteAction(){
            super(true);
        }

        /**
         * While a cell is being edited, paste goes to the editor's text action when one exists;
         * otherwise the clipboard is pasted into the selected region.
         */
        public void actionPerformed(ActionEvent e){
            if (!isEditing()) {
                doRegionPaste();
            } else {
                Action a = getEditorAction("paste-from-clipboard");
                if (a != null) {
                    a.actionPerformed(e);
                } else {
                    doRegionPaste();
                }
            }
        }

        private void doRegionPaste(){
            doPaste(lPasteStyle);
        }

        public void stopAutoUpdate(){
            if (PlatformInfo.isWindows()){
                fShouldNotHonorEnabled = true;
            }
        }

        /**
         * On Windows, lifts the block and re-evaluates enablement against the current clipboard
         * flavors from ClipboardMonitor; on other systems both methods do nothing.
         */
        public void startAutoUpdate(){
            if (PlatformInfo.isWindows()){
                if (fShouldNotHonorEnabled){
                    fShouldNotHonorEnabled = false;
                    clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
                }
            }
        }


        /**
         * Every enable request, including those from the clipboard monitoring in the base class,
         * is filtered through the Windows block flag.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(!fShouldNotHonorEnabled && enabled);
        }
    }

    class PasteExcelAction extends PasteAction {

        public PasteExcelAction() {
            super();
            // Switches this paste to style 1 and gives it its own Menu+Shift+V accelerator, label,
            // tip and component name.
            lPasteStyle = 1;
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                                  MJAbstractAction.MENU_SHORTCUT_KEY_MASK | KeyEvent.SHIFT_MASK));
            setName(SpreadsheetUtils.getPasteDataMenuResource());
            setTip(SpreadsheetUtils.getPasteDataToolTipResource());
            setComponentName("PasteSpreadsheetData");
        }
    }

    /**
     * Menu layout is cut, copy, paste, style-1 paste and a separator at indices 0 to 4, then
     * optional insert and delete items at 5 and 6, then clear contents. reconfigure depends on
     * those fixed positions.
     */
    class SelectionPopupMenu extends MJPopupMenu {
        private boolean hadInsertDelete = false;

        SelectionPopupMenu()
        {
            // The insert and delete items are left out only when the model has a region controller
            // but neither a row nor a column controller; with no controllers at all they are
            // added.
            boolean ad = (((fRowController == null) && (fColumnController == null)) &&
                          (fRegionController != null))
                ? false
                : true;
            add(fCutAction);
            add(getCopyAction());
            add(fPasteAction);
            add(fPasteExcelAction);
            add(new JSeparator());

            if (ad)
            {
                add(fAmInsertAction);
                add(fAmDeleteAction);
                hadInsertDelete = true;
            }

            add(fClearContentsAction);
        }


        /**
         * Swaps the insert and delete items before each show.
         */
        public void show(Component invoker, int x, int y){
            /*Everything else is desired to be 'cached' bc it shouldn't
            really change much over the life of the table, but the insert
            and delete items should absorb the cost of the reexamination for
            when they are appropriate to show. */
            reconfigure();
            super.show(invoker, x, y);
        }

        private void reconfigure(){
            // Exclusive-or is true when the selection is whole rows or whole columns but not both;
            // for example, rows 2 and 3 of a 10-by-5 table with every column selected pick the
            // Unam actions, while selecting the whole table keeps the region actions.
            boolean onlyOneAxis = (areOnlyEntireRowsSelected() ^ areOnlyEntireColumnsSelected());

            if(hadInsertDelete){
                // Index 6 is removed before 5 so that removing 5 first does not shift the delete
                // item into a different position.
                remove(6);
                remove(5);
            }

            boolean ad = ((fRowController != null) ||
                          (fColumnController != null) ||
                          (fRegionController != null));

            if (!onlyOneAxis){
                if (ad){
                    insert(fAmInsertAction, 5);
                    insert(fAmDeleteAction, 6);
                }
            } else {
                if (ad){
                    insert(fUnamInsertAction, 5);
                    insert(fUnamDeleteAction, 6);
                }
            }

        // Records whether slots 5 and 6 now hold items, so the next reconfigure removes them only
        // when present.
        hadInsertDelete = ad;
        }
    }


    /**
     * Behaves as the region insert with a dialog by default, and forwards to the entire-row or
     * entire-column insert when reexamineAmbiguity finds whole rows or columns with a matching
     * controller.
     */
    class InsertAction extends AmInsertAction{
        private boolean beAm = true;

        InsertAction(){
        }

        /**
         * The label follows the behaviour chosen by reexamineAmbiguity.
         */
        public String getName(){
            return (beAm) ? super.getName() : fUnamInsertAction.getName();
        }


        public void actionPerformed(ActionEvent ae){
            if (beAm){
                super.actionPerformed(ae);
            } else {
                fUnamInsertAction.actionPerformed(ae);
            }
        }


        /**
         * The column check runs second, so when the whole table is selected the column controller
         * decides; for example, whole table, no column controller and a row controller keep the
         * dialog behaviour.
         */
        public void reexamineAmbiguity(){
            boolean unambiguous = false;
            if (areOnlyEntireRowsSelected()){
                unambiguous = (fRowController != null);
            }

            if (areOnlyEntireColumnsSelected()){
                unambiguous = (fColumnController != null);
            }
            beAm = !unambiguous;
        }
    }


    /**
     * The delete counterpart of InsertAction, switching between the region delete with a dialog
     * and the entire-row or entire-column delete.
     */
    class DeleteAction extends AmDeleteAction{
        private boolean beAm = true;

        DeleteAction(){
        }

        public String getName(){
            return (beAm) ? super.getName() : fUnamDeleteAction.getName();
        }


        public void actionPerformed(ActionEvent ae){
            if (beAm){
                super.actionPerformed(ae);
            } else {
                fUnamDeleteAction.actionPerformed(ae);
            }
        }


        /**
         * As in InsertAction, whole rows need a row controller and whole columns a column
         * controller, and the column check decides when both hold.
         */
        public void reexamineAmbiguity(){
            boolean unambiguous = false;
            if (areOnlyEntireRowsSelected()){
                unambiguous = (fRowController != null);
            }

            if (areOnlyEntireColumnsSelected()){
                unambiguous = (fColumnController != null);
            }
            beAm = !unambiguous;
        }
    }


    /**
     * Region deletion through a dialog; the dialog result chooses the shift direction or switches
     * to deleting entire rows or columns.
     */
    class AmDeleteAction extends MJAbstractAction{
        public AmDeleteAction(){
        super(SpreadsheetUtils.getResource("menu.deleteDots"));
        setTip(SpreadsheetUtils.getResource("tip.deleteDots"));
            setComponentName("Delete");
        }


        /**
         * Enabled when the table is editable and the region controller accepts the selection,
         * restricted to the data region, for either shift direction 1 or 0.
         */
        public void reexamineActionEnabled() {
            if (!fEditable || fRegionController == null){
                setEnabled(false);
            } else {
                int[] selectedRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
                int[] selectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);

                setEnabled(fRegionController.isRegionDeletable(selectedRows,
                                                                selectedColumns,
                                                                1) ||
                             fRegionController.isRegionDeletable(selectedRows,
                                                                 selectedColumns,
                                                                 0));
            }
        }


        public void actionPerformed(ActionEvent ae) {
            // Code 100 deletes the region with direction 1, 200 with direction 0, 300 deletes the
            // selected rows and 400 the selected columns; any other code does nothing.
            switch (getDeleteDialogResults()) {
              case 100:
                deleteRegion(getSelectedRows(), getSelectedColumns(), 1);
                break;
              case 200:
                deleteRegion(getSelectedRows(), getSelectedColumns(), 0);
                break;
              case 300:
                fUnamDeleteAction.actionPerformed(ae, SpreadsheetTable.ROWS);
                break;
              case 400:
                fUnamDeleteAction.actionPerformed(ae, SpreadsheetTable.COLUMNS);
              default:
                break;
            }
        }
    }


    /**
     * Region insertion through a dialog, with the same result codes as AmDeleteAction mapped to
     * region inserts and to entire-row or entire-column inserts.
     */
    class AmInsertAction extends MJAbstractAction{
        public AmInsertAction(){
        super(SpreadsheetUtils.getResource("menu.insertDots"));
        setTip(SpreadsheetUtils.getResource("tip.insertDots"));
            setComponentName("Insert");
        }

        /**
         * Enabled when the table is editable and the region controller accepts the restricted
         * selection for shift direction 1 or 0.
         */
        public void reexamineActionEnabled(){
            if (!fEditable || (fRegionController == null)){
                setEnabled(false);
            } else {
                int[] selectedRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
                int[] selectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);

                setEnabled(fRegionController.isRegionInsertable(selectedRows,
                                                                selectedColumns,
                                                                1) ||
                             fRegionController.isRegionInsertable(selectedRows,
                                                                   selectedColumns,
                                                                   0));
            }
        }


        /**
         * Code 100 inserts a region with direction 1, 200 with direction 0, 300 inserts rows and
         * 400 columns; any other code does nothing.
         */
        public void actionPerformed(ActionEvent ae) {
            switch (getInsertDialogResults()) {
              case 100:
                insertRegion(getSelectedRows(), getSelectedColumns(), 1);
                break;
              case 200:
                insertRegion(getSelectedRows(), getSelectedColumns(), 0);
                break;
              case 300:
                fUnamInsertAction.actionPerformed(ae, SpreadsheetTable.ROWS);
                break;
              case 400:
                fUnamInsertAction.actionPerformed(ae, SpreadsheetTable.COLUMNS);
              default:
                break;
            }
        }
    }


    /**
     * Inserts or deletes whole rows or columns through the row or column controller, with the
     * operation fixed by the style given at construction.
     */
    class UnamInsertDeleteAction extends MJAbstractAction{

    private int lStyle;
    static final int INSERT = 1;
    static final int DELETE = 2;

    UnamInsertDeleteAction(int lStyle,
                           String name,
                           String tip,
                           String componentName){

        super(name);
        setTip(tip);
        setComponentName(componentName);

        this.lStyle = lStyle;
    }

    /**
     * When editable, whole rows need a row controller and whole columns a column controller, with
     * the column check deciding when both hold; a selection that is neither enables the action.
     */
    public void reexamineActionEnabled(){
        if (!fEditable){
            setEnabled(false);
        } else {
            boolean canDoIt = true;

            if (areOnlyEntireRowsSelected()){
                canDoIt = (fRowController != null);
            }

            if (areOnlyEntireColumnsSelected()){
                canDoIt = (fColumnController != null);
            }
            setEnabled(canDoIt);
        }
    }


    /**
     * The axis is ROWS only when every column is selected; any other selection, including a
     * partial one, acts on columns.
     */
    public void actionPerformed(ActionEvent ae){
        actionPerformed(ae,
                        areOnlyEntireRowsSelected() ? ROWS : COLUMNS);
    }

    /**
     * Lets the dialog-driven actions choose the axis explicitly.
     */
    void actionPerformed(ActionEvent ae, int axis) {
        int[] selected = null;

        if(axis == ROWS){
            selected = getSelectedRows();
        } else {
            selected = getSelectedColumns();
        }

        if (lStyle == INSERT){
            insertEntireRowsOrColumns(selected, axis);
        } else {
            deleteEntireRowsOrColumns(selected, axis);
        }
    }
    }


    /**
     * Clears the selected cells inside the data region, bound to the bare Delete key; Cut also
     * uses it after copying.
     */
    class ClearContentsAction extends MJAbstractAction{

        public ClearContentsAction(){
            super(SpreadsheetUtils.getResource("menu.clearContents"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
                setTip(SpreadsheetUtils.getResource("tip.clearContents"));
                setComponentName("ClearContents");
        }

        public void actionPerformed(ActionEvent ae) {
            int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
            int[] columns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);

            // Without a data clearer each cell gets an empty string through setValueAt; with one,
            // the whole restricted region goes to the clearer in one call.
            if (fDataClearer == null) {
                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    for (int j = 0; j < columns.length; j++) {
                        setValueAt("", row, columns[j]);
                    }
                }
            } else {
                fDataClearer.clearRegion(rows, columns);
            }
        }
    }


    class SelectAllAction extends MSAbstractAction{

        public SelectAllAction(){
            // Passing false means no extra Control binding is added on Macintosh for this action.
            super("SelectAll", false);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            String propertyString = MJUtilities.intlString("menuitem.SelectAll");
            setName(propertyString);
            setTip(propertyString);

            setComponentName("SelectAll");
        }


        /**
         * Goes through the overridden selectAll, so the anchor is preserved.
         */
        public void actionPerformed(ActionEvent ae) {
            SpreadsheetTable.this.selectAll();
        }
    }

    class TableMouseEventListener extends MouseAdapter{
        /**
         * The popup trigger is checked on both press and release because Swing reports it on
         * different events depending on the platform.
         */
        public void mousePressed(MouseEvent event){
            processPossiblePopup(event);
        }

        public void mouseReleased(MouseEvent event){
            processPossiblePopup(event);
        }

        public void mouseClicked(MouseEvent e) {
            // This event supports middle mouse selection paste on X platforms only
            if (!e.isPopupTrigger()){
                // A middle-button click pastes the X selection with the plain style (0), and only
                // on X Window systems into an editable table.
                if ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0){
                    if (PlatformInfo.isXWindows() && fEditable){
                        doPaste(0);
                    }
                }
            }
        }
    }

    class TableHeaderMouseEventListener extends MouseAdapter{

        /**
         * Selects whole columns from header clicks, with Shift extending from the anchor and
         * Control toggling the column, unless the press showed a popup or landed on a column
         * separator.
         */
        public void mousePressed(MouseEvent e){
            boolean selectColumn = false;
            boolean done = false;

            if (processPossiblePopup(e)){
                done = true;
            }

            // If this is one off popup or something like at those we need to be done
            if (!done){

                JTableHeader th = getTableHeader();
                TableColumnModel ccm = th.getColumnModel();

                // Header clicks are ignored when column selection is off and header selection mode
                // is not active.
                if (!ccm.getColumnSelectionAllowed() && !isSelectionModeByHeader()) {
                    return;
                }

                Point ep = e.getPoint();
                // columnAtPoint returns -1 when the press is outside every column.
                int write = th.columnAtPoint(ep);

                if (write == -1){
                    return;
                }

                // Probes a few pixels each side of the press; for example, with a column boundary
                // at x = 100, a press at x = 98 probes x = 101 in the next column, and the press
                // is ignored so that a resize drag can proceed.
                Point leftOfSep = new Point(ep.x - COLUMN_RESIZE_TOLERANCE, ep.y);
                Point rightOfSep = new Point(ep.x + COLUMN_RESIZE_TOLERANCE, ep.y);

                int left = th.columnAtPoint(leftOfSep);
                int right = th.columnAtPoint(rightOfSep);

                // If we're dragging a separator we should do nothing
                if (!(right == write)){
                    // A right probe landing in another column, or beyond the last column, means
                    // the press is near a separator.
                    return;
                }

                // If we've grabbed a separator we should be done
                if (!(left == write || left == -1)){
                    // A left probe landing in another column means the press is on a separator; -1
                    // is allowed, so a press near the left edge of the first column still selects.
                    return;
                }

                int rows = getRowCount();
                if (rows != 0) {
                    if (isSelectionModeByHeader()) {
                        setColumnSelectionAllowed(true);
                        setRowSelectionAllowed(false);
                    }

                    // Every row is selected before the column selection is adjusted below, so the
                    // chosen columns become whole columns.
                    setRowSelectionInterval(0, rows-1);
                }

                ListSelectionModel rsm = ccm.getSelectionModel();

                // Shift extends the selection from the anchor column to the clicked one.
                if (e.isShiftDown()) {
                    int anchor = rsm.getAnchorSelectionIndex();
                    int lead = rsm.getLeadSelectionIndex();

                    if (anchor != -1) {
                    boolean isAdjusting = rsm.getValueIsAdjusting();
                    // The changes are batched under valueIsAdjusting, and the earlier value is
                    // restored afterwards.
                    rsm.setValueIsAdjusting(true);

                    // The anchor's state decides whether the span is added or removed: the old
                    // anchor-to-lead span is undone first, then the anchor-to-click span is given
                    // the anchor's state.
                    boolean anchorSel = rsm.isSelectedIndex(anchor);

                    if (lead != -1) {
                        boolean done2 = false;
                        if (anchorSel) {
                        rsm.removeSelectionInterval(anchor, lead);
                        } else {
                        rsm.addSelectionInterval(anchor, lead);
                        }
                    }

                    if (anchorSel) {
                        rsm.addSelectionInterval(anchor, write);
                    } else {
                        rsm.removeSelectionInterval(anchor, write);
                    }

                    selectColumn = true;

                    rsm.setValueIsAdjusting(isAdjusting);
                    } else {
                        // With no anchor yet, Shift+click selects only the clicked column.
                        rsm.setSelectionInterval(write, write);
                        selectColumn = true;
                    }
                } else if (e.isControlDown()) {
                    // Control toggles just the clicked column and leaves the others as they were.
                    if (rsm.isSelectedIndex(write)) {
                        rsm.removeSelectionInterval(write, write);
                    } else {
                        rsm.addSelectionInterval(write, write);
                    }
                    selectColumn = true;
                } else if ((SwingUtilities.isRightMouseButton(e)
                        || e.isPopupTrigger()) && rsm.isSelectedIndex(write)) {
                    // No action, already on a selected cell and just summoned a context
                    // menu
                } else {
                    // A plain click selects only the clicked column.
                    rsm.setSelectionInterval(write, write);
                    selectColumn = true;
                }
            }

            // Marks the selected columns as fully selected so that tableChanged keeps them whole.
            if (selectColumn){
                selectEntireColumns();
            }
        }

        public void mouseReleased(MouseEvent event){
            processPossiblePopup(event);
        }
    }

    class ColumnSelectionListener implements ListSelectionListener{
        /**
         * Repaints the header so column highlighting follows the selection, then refreshes the
         * insert and delete choices and the enablement of cut, clear and paste.
         */
        public void valueChanged(ListSelectionEvent lse){
            getTableHeader().repaint();
            reexamineRegionAmbiguities();
            setEditable(fEditable);
        }
    }

    class RowSelectionListener implements ListSelectionListener{
        /**
         * Row selection changes trigger the same refresh as column changes, without the header
         * repaint.
         */
        public void valueChanged(ListSelectionEvent lse){
            reexamineRegionAmbiguities();
            setEditable(fEditable);
        }
    }

    class AppFocusL implements AppearanceFocusListener {
        /**
         * Appearance focus, not raw focus, decides which selection background the table shows.
         */
        public void appearanceFocusLost(AppearanceFocusEvent e){
            setIsPrimaryFocusOwner(false);
        }

        public void appearanceFocusGained(AppearanceFocusEvent e){
            setIsPrimaryFocusOwner(true);
        }
    }

    class PL implements PrefListener{
        /**
         * Any change reported by the color object recomputes the selection and grid colors.
         */
        public void prefChanged(PrefEvent pe){
            recalculateColors();
        }
    }

    /*
    name="SelectToZeroZero"
    ctrl shift Home
    Select cells from AL to cell A1, AL is anchor location

    name="SelectZeroZero"
    ctrl home
    AL is A1

    name="SelectEntireColumns"
    ctrl space
    all rows of the selected columns

    name="SelectEntireRows"
    shift space
    all columns of the selected rows

    name="SelectToBottomRight"
    ctrl shift end
    Select from AL to the lower right corner of the data region

    name="SelectCurrentRegion"
    ctrl shift 8
    AL stays, select current region

    name="SelectActiveCell"
    shift backspace, shift delete
    Select the active cell, aka AL

    name="RotateAnchorLocation"
    ctrl .
    Rotate anchor through corners of the selected region

    name="StartEditingWithAppend"
    F2, CTRL-U
    Edit active cell with insertion point at end
    */

    public static void main(String args[]){
        // Builds a frame with a 10-by-10 table, toolbar and scroll pane eleven times, shows each
        // for about two seconds, and then tears it down.
        for(int i = 0; i < 11; i++){
            MJFrame mf = new MJFrame();
            SpreadsheetTable st = new SpreadsheetTable(10, 10);
            SpreadsheetToolBar stb = new SpreadsheetToolBar(st);
            SpreadsheetScrollPane sp = new SpreadsheetScrollPane(st);

            mf.getContentPane().setLayout(new BorderLayout());
            mf.getContentPane().add(sp, BorderLayout.CENTER);
            mf.getContentPane().add(stb, BorderLayout.NORTH);
            mf.setSize(200,200);
            mf.setVisible(true);

            try{Thread.sleep(2000);} catch (Exception e) { e.printStackTrace(); }

            mf.getContentPane().removeAll();
            // The table is cleaned up after it has been removed from the content pane and before
            // the frame is disposed.
            st.cleanup();
            mf.dispose();
            stb.cleanup();

        }
    }

    /**
     * The flag is passed to SpreadsheetDialog on each insert or delete request.
     */
    public void setShowInsertDeleteDialogs(boolean show) {
    this.fShowInsertDeleteDialogs = show;
    }


    public boolean getShowInsertDeleteDialogs() {
    return fShowInsertDeleteDialogs;
    }

    /**
     * The array is stored as given, not copied; indices held in the color data refer to its
     * entries.
     */
    public void setBackgroundColorMap(Color[] colorMap) {
    fColorMap = colorMap;
    }


    public Color[] getBackgroundColorMap() {
    return fColorMap;
    }

    /**
     * The array is stored as given; entry [i][j] is an index into the color map for the cell at
     * row i, column j.
     */
    public void setBackgroundColorData(int[][] colorData) {
    fColorData = colorData;
    }


    public int[][] getBackgroundColorData() {
    return fColorData;
    }


    private Color getBackgroundColorAtIndex(int index) {
    return fColorMap[index];
    }


    /**
     * Returns null when either array is unset or the cell lies beyond the lengths reported by
     * ArrayUtils.getLengths. For example, a 2-by-3 color data array with map {white, gray} and
     * value 1 at (1, 2) gives gray there, and null for (2, 0).
     */
    Color getBackgroundColorAt(int row, int column){
    if (fColorMap != null && fColorData != null){
        int[] dim = ArrayUtils.getLengths(fColorData);
        if (dim[0] <= row || dim[1] <= column) {
        setBackground(null);
        return null;
        }
        return getBackgroundColorAtIndex(fColorData[row][column]);
    }
    return null;
    }

    /**
     * The focus flag picks between the primary and secondary selection backgrounds; the grid color
     * comes from the header renderer, so that renderer must already be installed.
     */
    private void recalculateColors() {
        if (fIsPrimaryFocusOwner){
            setSelectionBackground(fSpreadsheetColor.getCellSelectedBackground());
        } else {
            setSelectionBackground(fSpreadsheetColor.getSecondaryCellSelectedBackground());
        }
        setSelectionForeground(fSpreadsheetColor.getCellSelectedForeground());
        setGridColor(fHeaderRenderer.getPreferredGridColor());
    }
}
