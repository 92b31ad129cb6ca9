/*
 * Extends a Swing table with spreadsheet behavior: rectangular cell, row and column selection,
 * keyboard navigation bound by method name through reflection, cut/copy/paste of tab-separated
 * text, region and whole row/column insert and delete, clearing, undo/redo, focus-dependent
 * selection colors and a per-cell background palette. The model decides what is possible: when it
 * implements the row, column, region, clearer, bounds, block-setter or mixed-type interfaces,
 * operations go through those, otherwise through setValueAt and the model's row and column counts.
 * Row and column selection listeners re-run the enable and ambiguity checks on each change, so
 * actions and the context menu follow the selection. tableChanged saves the selection before a
 * model update and restores it afterwards, using tracking flags that each selection-method
 * override clears. cleanup undoes the constructor's wiring and releases the helpers it created.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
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

public class SpreadsheetTable
    extends MJTable
    implements IClipboardOpProvider, ISelectionOpProvider, IRowHeaderPopupMenuSource, IRegionOpProvider, ISpreadsheetNavPrefControl, IUndoOpProvider
{
    // Column Resizing field.
    //
    private static final int COLUMN_RESIZE_TOLERANCE = 3;

    /**
     * System clipboard shared by all instances; doPaste reads it on every platform except X
     * Windows, where the X selection is read instead.
     */
    private static Clipboard sClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * Set from the model by setRowColumnInterfaces: each holds the model itself when it implements
     * that interface and is null otherwise, and a null value turns off the matching whole-row,
     * whole-column, region or clearing path.
     */
    private IRowController           fRowController;
    private IColumnController        fColumnController;
    private IRegionController        fRegionController;
    private IDataClearer             fDataClearer;

    /**
     * Context-menu and key-bound actions, created by initActions and switched on or off by
     * reexamineEditingActions and reexamineRegionAmbiguities as the selection changes.
     */
    private CutAction                fCutAction;
    /**
     * Filled lazily by getCopyAction; initActions calls that getter, so the field is set before
     * the key bindings and popup menu refer to it.
     */
    private MJAbstractAction         fCopyAction;
    private PasteAction              fPasteAction;
    private PasteExcelAction         fPasteExcelAction;

    private SelectAllAction          fSelectAllAction;
    /**
     * Built by initUndoManagement from the model when it supplies an undo manager, otherwise by
     * the same factory with a null provider; reexamineEditingActions enables them from fEditable
     * alone.
     */
    private Action                   fUndoAction;    // Although they might not be used, let's
    private Action                   fRedoAction;    // create these.

    /**
     * Insert and Delete each act either as the dialog-driven region action or as the direct
     * whole-row/column action, chosen by their reexamineAmbiguity method from the current
     * selection.
     */
    private InsertAction             fInsertAction;
    private DeleteAction             fDeleteAction;

    /**
     * The Am actions open a dialog and then act on a region or on whole rows or columns; the Unam
     * actions act on whole rows or columns with no dialog, one instance fixed to insert and one to
     * delete.
     */
    private AmInsertAction           fAmInsertAction;
    private UnamInsertDeleteAction   fUnamInsertAction;
    private AmDeleteAction           fAmDeleteAction;
    private UnamInsertDeleteAction   fUnamDeleteAction;

    private ClearContentsAction      fClearContentsAction;

    private StopEditingAction        fStopEditingAction;

    /**
     * Shown by processPossiblePopup for popup triggers on both the cell body and the column
     * header, and also handed out as the row header popup menu.
     */
    protected MJPopupMenu            fSelectionPopupMenu;

    /**
     * Replaced by setHeaderRenderer; recalculateColors reads its grid color, so it has to exist
     * before colors are first computed.
     */
    private HeaderRenderer           fHeaderRenderer = null;   // Header renderer depends on
                                                               // scheme.
    protected boolean                fMotionOnEnter;         // If true, Enter moves as per
                                                             // motionOnEnterDirection, if false,
                                                             // Enter just stops editing.
    protected int                    fMotionOnEnterDirection;// If motionOnEnter, this
                                                             // determines how Enter moves.
    protected boolean                fEditable;

    protected int                    fHAlignmentOverrideDir = SwingConstants.LEFT;
    protected boolean                fHAlignmentOverride = false;

    /**
     * Last row height applied by setTableRowHeight; -1 means not measured yet, which is what lets
     * addNotify compute it once the table can supply a Graphics.
     */
    private int                      fRowHeight             = -1;
    
    /**
     * Pixels added to the font's line height for each row; chosen per platform in the static block
     * below.
     */
    private static int               ROW_HEIGHT_ADJUSTMENT;

    /**
     * Selects the primary or secondary selection background; flipped by AppFocusL through
     * setIsPrimaryFocusOwner and read by recalculateColors.
     */
    private boolean                  fIsPrimaryFocusOwner   = false;

    // If true, clicking a header restricts selection to that axis.
    private boolean                  fSelectionModeByHeader = false;

    // Listeners and bindings

    private MouseListener            fTmel;                  // Body mouse listener.
    private MouseListener            fThmel;                 // Header mouse listener.

    private ListSelectionListener    fCSL;                   // Column selection listener.
    private ListSelectionListener    fRSL;                   // Row selection listener.

    /**
     * Recomputes selection and grid colors when the color helper reports a preference change; kept
     * in a field so cleanup can remove it.
     */
    private PrefListener             fPL;

    private AppearanceFocusDispatcher fAFD;                  // Our focus event handler

    /**
     * Supplies the preferred selected and secondary-selected colors for this table; detached and
     * unregistered in cleanup.
     */
    private SpreadsheetColor         fSpreadsheetColor;

    private SpreadsheetCellRenderer  fCellRenderer;
    private SpreadsheetCellEditor    fCellEditor;

    /**
     * Passed through to the insert and delete dialog calls; the constructor turns it on.
     */
    private boolean fShowInsertDeleteDialogs;

    //
    // Fields for tracking the color map and color indices assigned to each data element.
    //
    private Color[] fColorMap = null;
    /**
     * fColorData holds, per [row][column], an index into fColorMap; getBackgroundColorAt returns
     * null when either array is unset or the cell lies outside the index array.
     */
    private int [][] fColorData = null;

    /**
     * Axis codes, also used as Enter directions: ROWS (0) makes Enter move down a row and COLUMNS
     * (1) moves right a column, as processKeyEvent translates them.
     */
    public static final int ROWS          = 0; // row axis
    public static final int COLUMNS       = 1; // column axis

    /**
     * Header styles handed to HeaderRenderer; the model constructor installs SCHEME_SPREADSHEET
     * and the data constructors then switch to SCHEME_VALUE.
     */
    public static final int SCHEME_MATLAB      = 0;
    public static final int SCHEME_SPREADSHEET = 1;
    public static final int SCHEME_VALUE       = 2;

    /**
     * Corner codes returned by whichCornerOfSelection and consumed by rotateAnchorLocation.
     */
    private static final int NONE        = 0;
    private static final int UPPER_LEFT  = 1;
    private static final int UPPER_RIGHT = 2;
    private static final int LOWER_RIGHT = 3;
    private static final int LOWER_LEFT  = 4;

    /**
     * Record that the selection was made by selectEntireRows or selectEntireColumns, so
     * tableChanged can stretch it again to the new table size; each selection-method override
     * clears both flags before changing the selection.
     */
    private boolean fFullySelectedRows    = false;
    private boolean fFullySelectedColumns = false;
    /**
     * Cells written by the last paste, with x as first column, y as first row, width as column
     * count and height as row count; tableChanged reselects it for one model event and then drops
     * it.
     */
    private Rectangle fPasteSelectionRectangle = null;

    /**
     * Empty parameter-type and argument arrays for the reflective no-argument lookup and call in
     * AnonNavigationAction.
     */
    private static final Class[] ECA = new Class[]{};
    private static final Object[] EOA = new Object[]{};

    /**
     * Editing-style number format used to turn complex values into text when a selection is
     * copied.
     */
    private static final PolymorphicNumberFormat sSelectionAsArrayFormat = PolymorphicNumberFormat.getDefaultEditingInstance();
    
    static {
        // Windows and Macintosh add 1 pixel to the font height and other platforms 4, so a font
        // line height of 15 gives rows of 16 or 19 pixels respectively.
        if (PlatformInfo.isWindows()) {
        	ROW_HEIGHT_ADJUSTMENT = 1;
        } else if (PlatformInfo.isMacintosh()) {
            ROW_HEIGHT_ADJUSTMENT = 1;
        } else {
            ROW_HEIGHT_ADJUSTMENT = 4;
        }
    }

    public SpreadsheetTable()
    {
        // Starts from an empty default model with the spreadsheet header scheme.
        this(new DefaultTableModel());
    }

    //  Constructor to construct table and a model of indicated dimensions.
    //
    public SpreadsheetTable(int rows, int columns)
    {
        this(new DefaultTableModel(rows, columns));
    }

    //  Construct table and model with indicated data and headers.
    public SpreadsheetTable(Object[][] data, Object[] columnNames)
    {
        // Builds a default model from the given data and header names; the scheme call afterwards
        // replaces the header renderer the model constructor installed.
        this(new DefaultTableModel(data, columnNames));
        setScheme(SCHEME_VALUE);
    }

    //  Construct table and model with indicated data and headers.
    public SpreadsheetTable(Vector data, Vector columnNames)
    {
        this(new DefaultTableModel(data, columnNames));
        setScheme(SCHEME_VALUE);
    }

    //  Construct table with the given model.
    public SpreadsheetTable(TableModel model)
    {
        // The set-up order matters: controller fields are read from the model before the actions
        // and popup menu that test them, the header renderer exists before colors are computed,
        // actions exist before keys are bound and the menu is built, and undo actions exist before
        // their shortcuts are registered.
        super(model);
        // Do tasks that are independant of model.
        fEditable = true;
        setShowInsertDeleteDialogs(true);
        // Set IRowController and IColumnController as appropriate.
        setRowColumnInterfaces(model);
        // Set table selection as per spreadsheet behavior.
        setupSelectionAsPerSpreadsheet();
        // By default, Enter moves data as per motionOnEnterDirection
        setMotionOnEnter(true);
        // By default, Enter moves down
        setMotionOnEnterDirection(ROWS);
        // Add and bind custom editor and renderer.
        setupEditorsAndRenderers();
        // We don't allow header reordering.
        getTableHeader().setReorderingAllowed(false);
        // Set up the coloring.
        setupColorHandlers();
        // Create actions that implement the context menu.
        initActions();
        // Allow for Undo and Redo actions that are wired for undo management.
        initUndoManagement();
        // Now set family of keyCodes that shall trigger the actions created above.
        bindKeysAsPerSpreadsheet();
        // Set up the MJPopupMenu() to display upon right click.
        setupContextMenu();

        // Add mouse listener for the column headers.
        //
        fThmel = new TableHeaderMouseEventListener();
        // Header presses go to this listener for popups and whole-column selection, in addition to
        // the header's own resize handling.
        getTableHeader().addMouseListener(fThmel);

        // Register column and row selection listeners.
        //
        fCSL = new ColumnSelectionListener();
        // The selection listeners are added only after initActions, because their handlers call
        // into the insert, delete, cut, paste and clear actions.
        fRSL = new RowSelectionListener();
        getColumnModel().getSelectionModel().addListSelectionListener(fCSL);
        getSelectionModel().addListSelectionListener(fRSL);

        // Turn on selection via middle button for X windows.
        //
        if (PlatformInfo.isXWindows())
        {
            // Lets the middle button select cells on X Windows, where it also drives the paste in
            // TableMouseEventListener.mouseClicked.
            setMiddleSelectionEnabled(true);
        }
        setHorizontalAutoScrollEnabled(true);

        // Track the focus of this table so that the selection background
        // reflects whether it is the primary focus owner.
        //
        fIsPrimaryFocusOwner = true;
        // The table starts marked as the primary focus owner; the dispatcher's listener then flips
        // the flag and the selection background as appearance focus moves.
        fAFD = new AppearanceFocusDispatcher();
        fAFD.addAppearanceFocusListener(new AppFocusL());
        addFocusListener(fAFD);
    }

    /**
     * Allowing both row and column selection makes the selection a rectangle: one row interval
     * crossed with one column interval, each a single contiguous range.
     */
    private void setupSelectionAsPerSpreadsheet()
    {
        //  Table selects a single contiguous interval.
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        //  Allow user to select columns, rows, or cells.
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);

        // Allow right-click to select.
        setRightSelectionEnabled(true);
    }

    /**
     * One editor and one renderer are registered under Object.class, the fallback that column
     * classes without their own entry resolve to; startEditingWithAppend looks the editor up by
     * that same key.
     */
    private void setupEditorsAndRenderers()
    {
        //  Editors and renderers that we want for ALL objects in this table.
        //
        fCellEditor = new SpreadsheetCellEditor(new MJTextField(), PolymorphicNumberFormat.getDefaultEditingInstance());
        setDefaultEditor(Object.class, fCellEditor);

        fCellRenderer = new SpreadsheetCellRenderer(PolymorphicNumberFormat.getDefaultViewingInstance());
        setDefaultRenderer(Object.class, fCellRenderer);
    }

    private void setupColorHandlers()
    {
        //  Set up a SpreadsheetColor for preferred colors, including its
        //  listening behavior.
        //
        fSpreadsheetColor = new SpreadsheetColor(this);
        // The color helper starts listening for the color preferences it supplies; cleanup later
        // reverses this with unregisterColorInterests.
        fSpreadsheetColor.registerColorInterests();
        
        // setHeaderRenderer must be called after fSpreadsheetColor is set up.
        setHeaderRenderer(SCHEME_SPREADSHEET);

        fPL = new PrefListener()
                {
                    public void prefChanged(PrefEvent prefEvent)
                    {
                        //  recalculateColors will poll for cell selection and grid colors.
                        //
                        recalculateColors();
                    }
                };
        fSpreadsheetColor.addColorListener(fPL);
        // Applies the initial colors now, since the listener only reacts to later preference
        // changes.
        recalculateColors();
    }

    private void initActions()
    {
        /*
         * Create the Actions that get put onto the context menu and get wired up to the key bindings.
         * Actions derived from MSAbstractAction may request dual registration on the MacOS.
         */
        fCutAction           = new CutAction();
        // Calling getCopyAction creates and caches the CopyAction; the cast holds because
        // CopyAction derives from an MJAbstractAction subclass.
        fCopyAction          = (MJAbstractAction) getCopyAction();
        fPasteAction         = new PasteAction();
        fPasteExcelAction    = new PasteExcelAction();
        fSelectAllAction     = new SelectAllAction();
        fClearContentsAction = new ClearContentsAction();
        // Two instances of one class: the style constant passed first decides whether
        // actionPerformed inserts or deletes whole rows or columns.
        fUnamDeleteAction    =
            new UnamInsertDeleteAction(UnamInsertDeleteAction.DELETE,
                                       SpreadsheetUtils.getResource("menu.delete"),
                                       SpreadsheetUtils.getResource("tip.delete"),
                                       "Delete");
        fUnamInsertAction    =
            new UnamInsertDeleteAction(UnamInsertDeleteAction.INSERT,
                                       SpreadsheetUtils.getResource("menu.insert"),
                                       SpreadsheetUtils.getResource("tip.insert"),
                                       "Insert");
        fAmInsertAction      = new AmInsertAction();
        fAmDeleteAction      = new AmDeleteAction();
        fDeleteAction        = new DeleteAction();
        fInsertAction        = new InsertAction();
        fStopEditingAction   = new StopEditingAction();
    }

    /**
     * When the model supplies an undo manager, undo and redo act through it; otherwise the factory
     * is called with a null provider.
     */
    private void initUndoManagement()
    {
        if (dataModel instanceof IUndoManagerProvider) {
            fUndoAction = UndoActionFactory.getUndoAction((IUndoManagerProvider)dataModel);
            fRedoAction = UndoActionFactory.getRedoAction((IUndoManagerProvider)dataModel);
        } else {
            fUndoAction = UndoActionFactory.getUndoAction((IUndoManagerProvider)null);
            fRedoAction = UndoActionFactory.getRedoAction((IUndoManagerProvider)null);
        }
    }

    /**
     * Each binding puts keystroke to action name into the focused input map and name to action
     * into the action map, through registerWithInputMap, so two bindings for one keystroke leave
     * the later one in effect.
     */
    private void bindKeysAsPerSpreadsheet()
    {
        //
        // Register standard and other spreadsheet stuff
        //
        registerWithInputMap(fCutAction);
        registerWithInputMap((MJAbstractAction)getCopyAction());
        registerWithInputMap(fPasteAction);
        registerWithInputMap(fPasteExcelAction);
        registerWithInputMap(fClearContentsAction);
        // Secondary shortcuts beside each action's own accelerator: Shift+Delete cut, Ctrl+Insert
        // copy, Shift+Insert paste, Ctrl+Minus the delete dialog and Ctrl+Shift+Equals the insert
        // dialog. Shift+Delete is put again further down for SelectActiveCell, and that later put
        // replaces this entry.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,    InputEvent.SHIFT_MASK),                                   fCutAction);
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,    InputEvent.CTRL_MASK),                                    getCopyAction());
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,    InputEvent.SHIFT_MASK),                                   fPasteAction);
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,     InputEvent.CTRL_MASK),                                    fAmDeleteAction);
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,    InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),            fAmInsertAction);
        // On Macintosh, Control-key variants of cut, copy, paste, data paste, undo and redo are
        // bound in addition to the accelerators.
        if (PlatformInfo.isMacintosh()) {
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), fCutAction);
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), getCopyAction());
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), fPasteAction);
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), fPasteExcelAction);
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), fUndoAction);
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), fRedoAction);
        }
        registerWithInputMap(fSelectAllAction);
        // Menu-shortcut+Shift+Space also selects all; on Macintosh Ctrl+Shift+Space is added too.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,     InputEvent.SHIFT_MASK | MJAbstractAction.MENU_SHORTCUT_KEY_MASK), fSelectAllAction);
        if (PlatformInfo.isMacintosh()) {
            registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), fSelectAllAction);
        }

        //
        // Register navigation keys via actions that invoke methods of this class by name.
        //
        //  Bind CTRL+HOME to "Select zero-zero".
        //
        registerWithInputMap(new AnonNavigationAction("SelectZeroZero",      KeyEvent.VK_HOME,       MJAbstractAction.MENU_SHORTCUT_KEY_MASK,                       true,       "selectZeroZero"));
        //
        //  Bind CTRL+SPACE to "Select entire columns".
        //
        registerWithInputMap(new AnonNavigationAction("SelectEntireColumns", KeyEvent.VK_SPACE,                                                        InputEvent.CTRL_MASK,                   false,      "selectEntireColumns"));
        //
        //  Bind SHIFT+SPACE to "Select entire rows".
        //
        registerWithInputMap(new AnonNavigationAction("SelectEntireRows",    KeyEvent.VK_SPACE,                                                        InputEvent.SHIFT_MASK,                  false,      "selectEntireRows"));
        //
        //  Bind CTRL+SHIFT+END to "Select to bottom right".
        //
        registerWithInputMap(new AnonNavigationAction("SelectToBottomRight", KeyEvent.VK_END,        InputEvent.SHIFT_MASK | MJAbstractAction.MENU_SHORTCUT_KEY_MASK,        true,       "selectToBottomRight"));
        //
        //  Bind CTRL+SHIFT+8 to "Select current region".
        //
        registerWithInputMap(new AnonNavigationAction("SelectCurrentRegion", KeyEvent.VK_8,                                                            InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false, "selectCurrentRegion"));
        //
        //  Bind SHIFT+DELETE to "Collapse selection to active cell".
        //
        registerWithInputMap(new AnonNavigationAction("SelectActiveCell",    KeyEvent.VK_DELETE,                                                        InputEvent.SHIFT_MASK,                  false,      "selectActiveCell"));
        //
        //  Bind CTRL+SHIFT+HOME to "select to zero-zero".
        //
        registerWithInputMap(new AnonNavigationAction("SelectToZeroZero",    KeyEvent.VK_HOME,                                                          InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false,      "selectToZeroZero"));
        //
        //  Bind SHIFT+BACKSPACE to "collapse selection to active cell".
        //
        registerWithInputMap(new AnonNavigationAction("SelectActiveCell",    KeyEvent.VK_BACK_SPACE,                                                   InputEvent.SHIFT_MASK,                  false,      "selectActiveCell"));

        //  Bind CTRL+PERIOD to "rotate anchor location"
        //
        registerWithInputMap(new AnonNavigationAction("RotateAnchorLocation", KeyEvent.VK_PERIOD,                                                         InputEvent.CTRL_MASK,                   false,      "rotateAnchorLocation"));

        //
        //  Nav-to-site stuff.
        //
        //  Bind CTRL + ^ to nav to top of column.
        //
        registerWithInputMap(new AnonNavigationAction("SelectColumnTop",     KeyEvent.VK_UP,                                                             InputEvent.CTRL_MASK,                   false,      "selectColumnTop"));
        //
        //  Bind CTRL + v to nav to bottom of column.
        //
        registerWithInputMap(new AnonNavigationAction("SelectColumnBottom",  KeyEvent.VK_DOWN,                                                           InputEvent.CTRL_MASK,                   false,      "selectColumnBottom"));
        //
        //  Bind CTRL + < to nav to extreme left of row.
        //
        registerWithInputMap(new AnonNavigationAction("SelectRowLeftmost",   KeyEvent.VK_LEFT,                                                           InputEvent.CTRL_MASK,                   false,      "selectRowLeftmost"));
        //
        //  Bind CTRL + > to nav to extreme right of row.
        //
        registerWithInputMap(new AnonNavigationAction("SelectRowRightmost",  KeyEvent.VK_RIGHT,                                                          InputEvent.CTRL_MASK,                   false,      "selectRowRightmost"));
        //
        //  Bind F2(VK_U+CTRL on MAC) to go to "edit mode".
        //
        int keyCode;
        int modifiers;
        // The edit-mode key is plain F2, or Ctrl+U on Macintosh.
        if (PlatformInfo.isMacintosh())
        {
            keyCode = KeyEvent.VK_U;
            modifiers = InputEvent.CTRL_MASK;
        }
        else
        {
            keyCode = KeyEvent.VK_F2;
            modifiers = 0;
        }
        // Each AnonNavigationAction looks up the named method once when built and calls it
        // reflectively on each key press.
        registerWithInputMap(new AnonNavigationAction("StartEditingWithAppend", keyCode,                                                                 modifiers,                              false,      "startEditingWithAppend"));

        
        // Plain End runs StopEditingAction, which commits the active edit.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), fStopEditingAction);

        //
        // Replace the built-in Swing actions for previous column and previous row so that
        // on column or row zero they just stop editing instead of wrapping around.
        //
        getActionMap().put("selectPreviousColumnCell", new ModifiedWrapAction(COLUMNS));
        // Each ModifiedWrapAction reads the existing action under this key in its constructor,
        // which runs before put replaces that key, so it wraps the table's built-in action.
        getActionMap().put("selectPreviousRowCell",    new ModifiedWrapAction(ROWS));
        
        //Adding undo and redo actions to the action and input maps
        //so that we can perform Undo/Redo operations on the spreadsheet
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_Z, MJAbstractAction.MENU_SHORTCUT_KEY_MASK), fUndoAction);
        // Menu-shortcut+Z and +Y bind undo and redo on all platforms; the Macintosh block above
        // adds the Control variants as well.
        registerWithInputMap(KeyStroke.getKeyStroke(KeyEvent.VK_Y, MJAbstractAction.MENU_SHORTCUT_KEY_MASK), fRedoAction);
    }

    private void setupContextMenu()
    {
        // The menu decides at construction whether to carry the dialog insert/delete items, so the
        // actions and controller fields must already be set.
        fSelectionPopupMenu = new SelectionPopupMenu();
        
        // The body listener handles only popup triggers and the X Windows middle-click paste; cell
        // selection itself is left to the table's own mouse handling.
        fTmel = new TableMouseEventListener();
        addMouseListener(fTmel);
    }

    /**
     * Replaces the column header renderer with one built for the given scheme; callers pass one of
     * the SCHEME_ constants.
     */
    public void setScheme(int scheme)
    {
        setHeaderRenderer(scheme);
    }

    /**
     * The new renderer is installed before the old one is cleaned up, so the header does not hold
     * a renderer whose listeners are already gone.
     */
    private void setHeaderRenderer(int scheme)
    {
        // 1. Cache old headerRenderer
        HeaderRenderer old = fHeaderRenderer;
        
        // 2. Create new header renderer
        fHeaderRenderer = new HeaderRenderer(0, scheme);
        getTableHeader().setDefaultRenderer(fHeaderRenderer);
        
        // 3. Cleanup old header to remove listeners
        if (old != null) {
            old.cleanup();
        }
    }

    public int getMotionOnEnterDirection()
    {
        return fMotionOnEnterDirection;
    }

    /**
     * processKeyEvent reads 0 as down, 1 as right, 2 as up and 3 as left; any other value behaves
     * like 0.
     */
    public void setMotionOnEnterDirection(int motionOnEnterDirection)
    {
        fMotionOnEnterDirection = motionOnEnterDirection;
    }

    public boolean isMotionOnEnter()
    {
        return fMotionOnEnter;
    }

    /**
     * When false, processKeyEvent consumes a plain Enter and only stops editing.
     */
    public void setMotionOnEnter(boolean motionOnEnter)
    {
        fMotionOnEnter = motionOnEnter;
    }

    /**
     * Refreshes the editing actions at once instead of waiting for the next selection change.
     */
    public void setEditable(boolean editable)
    {
        fEditable = editable;
        reexamineEditingActions();
    }

    /**
     * Runs on each row or column selection change and when editability changes. Cut, clear and
     * both pastes need the table flag and every selected cell editable; the insert and delete
     * actions apply their own checks; undo and redo follow the table flag alone.
     */
    protected void reexamineEditingActions()
    {
        boolean cellsEditable = areAllSelectedCellsEditable();

        fUnamInsertAction.reexamineActionEnabled();
        fUnamDeleteAction.reexamineActionEnabled();

        fCutAction.setEnabled(fEditable&&cellsEditable);

        fInsertAction.reexamineActionEnabled();
        fDeleteAction.reexamineActionEnabled();
        fAmInsertAction.reexamineActionEnabled();
        fAmDeleteAction.reexamineActionEnabled();

        fClearContentsAction.setEnabled(fEditable&&cellsEditable);
        
        // On Windows, stopAutoUpdate makes the paste actions store false for later setEnabled
        // calls, so the explicit disable below holds until startAutoUpdate runs; elsewhere
        // setEnabled(false) alone disables them.
        if (fEditable&&cellsEditable) {
            fPasteAction.startAutoUpdate();
            fPasteExcelAction.startAutoUpdate();
        } else {
            fPasteAction.stopAutoUpdate();
            fPasteAction.setEnabled(false);
            fPasteExcelAction.stopAutoUpdate();
            fPasteExcelAction.setEnabled(false);
        }
        
        fUndoAction.setEnabled(fEditable);
        fRedoAction.setEnabled(fEditable);
    }

    /**
     * Tests the cross product of selected rows and columns and stops at the first non-editable
     * cell; an empty selection returns true. isCellEditable already includes fEditable, so a
     * locked table returns false for any non-empty selection.
     */
    private boolean areAllSelectedCellsEditable()
    {
        //
        // Only when ALL selected cells are editable do we make the following menu options active:
        //
        int[] rows = getSelectedRows();
        int[] columns = getSelectedColumns();
        for (int rowIndex = 0; rowIndex < rows.length; rowIndex++)
        {
            for (int columnIndex = 0; columnIndex < columns.length; columnIndex++)
            {
                if (!isCellEditable(rows[rowIndex], columns[columnIndex]))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEditable()
    {
        return fEditable;
    }

    /**
     * Combines the table-wide flag with JTable's per-cell answer from the model.
     */
    public boolean isCellEditable(int row, int column)
    {
        return fEditable && super.isCellEditable(row, column);
    }

    /**
     * Rewrites a plain Enter (Shift allowed, no Ctrl, Alt or Meta) into a key the table's built-in
     * bindings already handle: Enter for vertical moves, Tab for horizontal ones, with Shift
     * inverted for the reverse directions. With direction 3, a plain Enter becomes Shift+Tab and
     * moves one column left; a Shift+Enter becomes Tab and moves right.
     */
    public void processKeyEvent(KeyEvent e)
    {
        KeyEvent keyEvent = e;

        if (e.getKeyCode() == KeyEvent.VK_ENTER
         && !e.isControlDown()
         && !e.isAltDown()
         && !e.isMetaDown())
        {
            // Stopping the edit here commits the value without moving the selection.
            if (!fMotionOnEnter)
            {
                e.consume();
                editingStopped(new ChangeEvent(this));
                return;
            }

            int modifiers = e.getModifiers();
            // Directions 2 and 3 swap Shift on and off, so plain Enter travels backwards and
            // Shift+Enter forwards; dropping the other modifier bits is harmless because Ctrl, Alt
            // and Meta were excluded above.
            if (fMotionOnEnterDirection == 2
             || fMotionOnEnterDirection == 3)
            {
                if (e.isShiftDown())
                {
                    modifiers = 0;
                }
                else
                {
                    modifiers = InputEvent.SHIFT_MASK;
                }
            }

            int keyCodeToDispatch;
            // Directions 1 and 3 are the horizontal ones and use Tab; 0 and 2 keep Enter.
            if (fMotionOnEnterDirection == 3
             || fMotionOnEnterDirection == 1)
            {
                keyCodeToDispatch = KeyEvent.VK_TAB;
            }
            else
            {
                keyCodeToDispatch = KeyEvent.VK_ENTER;
            }

            // The rebuilt event keeps the source, id, time and key char; only the modifiers and
            // key code change, and the original is consumed.
            keyEvent = new KeyEvent(e.getComponent(),
                                    e.getID(),
                                    e.getWhen(),
                                    modifiers,
                                    keyCodeToDispatch,
                                    e.getKeyChar());
            e.consume();
        }

        super.processKeyEvent(keyEvent);
    }

    /**
     * Shows the selection menu at the mouse position when the event is the platform popup trigger
     * and returns true only in that case. Both press and release are passed in because platforms
     * differ on which of them reports isPopupTrigger.
     */
    private boolean processPossiblePopup(MouseEvent e)
    {
        boolean handledPopup = false;
        //
        //  Check if this triggered a popup.
        //
        if (e.isPopupTrigger())
        {
            Object sourceObject = e.getSource();
            Component source;
            if (sourceObject instanceof Component)
            {
                source = (Component) sourceObject;
            }
            else
            {
                return handledPopup;
            }
            fSelectionPopupMenu.show(source, e.getX(), e.getY());

            e.consume();
            handledPopup = true;
        }
        
        return handledPopup;
    }
    
    private class TableMouseEventListener
        extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            processPossiblePopup(e);
        }
 
        public void mouseReleased(MouseEvent e)
        {
            processPossiblePopup(e);
        }

        /**
         * A middle click pastes in the plain style 0; on X Windows doPaste reads the X selection
         * rather than the clipboard.
         */
        public void mouseClicked(MouseEvent e)
        {
            // On X Windows, a middle click on an editable table pastes the X selection using the
            // plain paste style.
            if (!e.isPopupTrigger()
             &&  (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0
             &&  PlatformInfo.isXWindows()
             &&  fEditable)
            {
                doPaste(0);
            } 
        }
    }

    /**
     * Row height follows the font; setTableRowHeight leaves it unchanged until the table can
     * supply a Graphics.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        setTableRowHeight();
    }

    /**
     * The first time the table becomes displayable the row height is measured; later calls keep
     * the value already set, and font changes update it through setFont.
     */
    public void addNotify()
    {
        super.addNotify();
        if (fRowHeight == -1)
        {
            setTableRowHeight();
        }
        return;
    }

    /**
     * Makes the row height the font's height plus
     * the platform row height adjustment.
     */
    private void setTableRowHeight()
    {
        // getGraphics returns null before the component is displayable, so nothing changes then;
        // the Graphics obtained here is disposed after measuring.
        Graphics g = getGraphics();
        if (g != null)
        {
            // For example, a line height of 13 on Windows gives 14; setRowHeight runs only when
            // the value differs from the one last applied.
            int newRowHeight = g.getFontMetrics().getHeight()+getRowHeightAdjustment();
            if (fRowHeight != newRowHeight)
            {
                setRowHeight(newRowHeight);
                fRowHeight = newRowHeight;
            }
            g.dispose();
        }
    }
    
    static int getRowHeightAdjustment()
    {
        return ROW_HEIGHT_ADJUSTMENT;
    }

    /**
     * Stores the state and switches the selection background between the helper's primary and
     * secondary selected colors.
     */
    private void setIsPrimaryFocusOwner(boolean isPrimaryFocusOwner)
    {
        fIsPrimaryFocusOwner = isPrimaryFocusOwner;
        Color selectedBG = isPrimaryFocusOwner ? fSpreadsheetColor.getCellSelectedBackground() : fSpreadsheetColor.getSecondaryCellSelectedBackground();
        this.setSelectionBackground(selectedBG);
    }

    boolean isPrimaryFocusOwner()
    {
        return fIsPrimaryFocusOwner;
    }

    /**
     * Handles appearance focus events so this table switches between the
     * primary and secondary selection backgrounds.
     */
    private class AppFocusL
        implements AppearanceFocusListener
    {
        public void appearanceFocusLost(AppearanceFocusEvent e)
        {
            setIsPrimaryFocusOwner(false);
        }

        public void appearanceFocusGained(AppearanceFocusEvent e)
        {
            setIsPrimaryFocusOwner(true);
        }
    }
    
    /**
     * Column changes also repaint the table header, which the row listener does not; both then
     * refresh insert/delete ambiguity and the editing actions' enabled states.
     */
    private class ColumnSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            getTableHeader().repaint();
            reexamineRegionAmbiguities();
            reexamineEditingActions();
        }
    }

    private class RowSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            reexamineRegionAmbiguities();
            reexamineEditingActions();
        }
    }

    public boolean isSelectionModeByHeader()
    {
        return fSelectionModeByHeader;
    }

    /**
     * Turning the mode off calls setCellSelectionEnabled(true), which re-allows both axes after
     * selectEntireRows, selectEntireColumns or a header press restricted one of them.
     */
    public void setSelectionModeByHeader(boolean selectionModeByHeader)
    {
        fSelectionModeByHeader = selectionModeByHeader;
        if (!selectionModeByHeader) setCellSelectionEnabled(true);
    }

    /**
     * Each Insert or Delete action settles its ambiguity before its enabled state is rechecked.
     */
    private void reexamineRegionAmbiguities()
    {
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
     * Selects and anchors the top-left cell and scrolls to it; bound to Ctrl+Home and used by
     * tableChanged when the old selection cannot be restored.
     */
    void selectZeroZero()
    {
        selectSingleCell(0, 0);
    }

    /**
     * Called first by each selection-method override, so the whole-row/column flags and the paste
     * rectangle describe only the selection they were set for; selectEntireRows and
     * selectEntireColumns set their flag after their own interval calls.
     */
    private void clearSpecialSelectionTrackingData()
    {
        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(false);
        fPasteSelectionRectangle = null;
    }

    // Report attempts to select non-existent cells.
    //
    public void setRowSelectionInterval(int index0, int index1)
    {
        clearSpecialSelectionTrackingData();

        // Invalid indices print the requested range with the current count, and the exception is
        // rethrown so callers still see the failure.
        try
        {
            super.setRowSelectionInterval(index0, index1);
        }
        catch (IllegalArgumentException x)
        {
            // Leave a trail to aid trouble-shooting.
            //
            System.err.println("Trying to select rows " + index0 + " to " + index1 + " with only " + getRowCount() + " rows available.");
            throw x; // Rethrow.
        }
    }

    // Report attempts to select non-existent cells.
    //
    public void setColumnSelectionInterval(int index0, int index1)
    {
        clearSpecialSelectionTrackingData();

        try
        {
            super.setColumnSelectionInterval(index0, index1);
        }
        catch (IllegalArgumentException x)
        {
            // Leave a trail to aid trouble-shooting.
            //
            System.err.println("Trying to select columns " + index0 + " to " + index1 + " with only " + getColumnCount() + " columns available.");
            throw x; // Rethrow.
        }
    }

    /**
     * The add, remove, clear and changeSelection overrides exist to reset the tracking state
     * before delegating to JTable.
     */
    public void addRowSelectionInterval(int index0, int index1)
    {
        clearSpecialSelectionTrackingData();
        super.addRowSelectionInterval(index0, index1);
    }

    public void addColumnSelectionInterval(int index0, int index1)
    {
        clearSpecialSelectionTrackingData();
        super.addColumnSelectionInterval(index0, index1);
    }

    public void removeRowSelectionInterval(int index0, int index1)
    {
        clearSpecialSelectionTrackingData();
        super.removeRowSelectionInterval(index0, index1);
    }

    public void removeColumnSelectionInterval(int index0, int index1)
    {
        clearSpecialSelectionTrackingData();
        super.removeColumnSelectionInterval(index0, index1);
    }

    public void clearSelection()
    {
        clearSpecialSelectionTrackingData();
        super.clearSelection();
    }

    /**
     * JTable routes mouse and keyboard cell selection through changeSelection, so user clicks and
     * arrow keys also clear the tracking state.
     */
    public void changeSelection(int rowIndex,
                                int columnIndex,
                                boolean toggle,
                                boolean extend)
    {
        clearSpecialSelectionTrackingData();
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    /**
     * Selects from the top-left cell to the anchor. setSelectionInterval makes its first index the
     * anchor, so the saved anchor is put back afterwards; the empty rectangle at 0,0 scrolls to
     * the top-left corner.
     */
    void selectToZeroZero()
    {
        CellLocation anchor = getAnchorLocation();
        setRowSelectionInterval(0, anchor.getRow());
        setColumnSelectionInterval(0, anchor.getColumn());
        setAnchorLocation(anchor);
        scrollRectToVisible(new Rectangle(0, 0));
    }

    /**
     * Only upper bounds are checked: with data up to row 9 and column 4, the cell (3,2) is inside
     * and (10,0) is not.
     */
    private boolean isInDataRegion(CellLocation cell)
    {
        return cell.getColumn() <= getLastDataCell(COLUMNS)
            && cell.getRow() <= getLastDataCell(ROWS);
    }

    /**
     * Inside the data region it selects from the top-left corner to the last data row and column
     * and keeps the anchor; outside, it collapses the selection to the anchor cell.
     */
    void selectCurrentRegion()
    {
        CellLocation anchor = getAnchorLocation();
        if (isInDataRegion(anchor))
        {
            setRowSelectionInterval(   0,
                                       getLastDataCell(ROWS));
            setColumnSelectionInterval(0,
                                       getLastDataCell(COLUMNS));
            setAnchorLocation(anchor);
        }
        else
        {
            selectActiveCell();
        }
    }

    /**
     * Collapses the selection to the anchor cell; both intervals start at the anchor indices, so
     * the anchor stays where it was.
     */
    void selectActiveCell()
    {
        CellLocation anchor = getAnchorLocation();
        setRowSelectionInterval(   anchor.getRow(), anchor.getRow());
        setColumnSelectionInterval(anchor.getColumn(), anchor.getColumn());
    }

    /**
     * The four jump methods select one cell on an edge of the anchor's column or row; bottom and
     * right edges come from getLastDataCell, so they stop at the last data cell when the model
     * supplies bounds.
     */
    void selectColumnTop()
    {
        selectSingleCell(0,
                         getAnchorLocation().getColumn());
    }

    void selectRowLeftmost()
    {
        selectSingleCell(getAnchorLocation().getRow(),
                         0);
    }

    void selectColumnBottom()
    {
        selectSingleCell(getLastDataCell(ROWS),
                         getAnchorLocation().getColumn());
    }

    void selectRowRightmost()
    {
        selectSingleCell(getAnchorLocation().getRow(),
                         getLastDataCell(COLUMNS));
    }

    /**
     * Sets both intervals, then the anchor explicitly, then scrolls the cell into view including
     * its intercell spacing.
     */
    private void selectSingleCell(int row, int column)
    {
        setRowSelectionInterval(row, row);
        setColumnSelectionInterval(column, column);
        setAnchorLocation(CellLocation.getInstance(row, column));
        scrollCellToVisible(row, column);
    }

    private void scrollCellToVisible(int row, int column)
    {
        scrollRectToVisible(getCellRect(row, column, true));
    }

    /**
     * Compares the anchor with the first and last selected row and column. The top row is tested
     * first, so in a one-row selection an anchor at the left end reports UPPER_LEFT. NONE comes
     * back when nothing is selected or the anchor is on no corner.
     */
    private int whichCornerOfSelection(CellLocation anchor)
    {

        int[] rows    = getSelectedRows();
        int[] columns = getSelectedColumns();
        if (rows   .length == 0
         || columns.length == 0)
        {
            return NONE;
        }

        if (rows[0] == anchor.getRow())
        {
            if (columns[0] == anchor.getColumn())
            {
                return UPPER_LEFT;
            }
            else
            if (columns[columns.length - 1] == anchor.getColumn())
            {
                return UPPER_RIGHT;
            }
        }
        else
        if (rows[rows.length - 1] == anchor.getRow())
        {
            if (columns[0] == anchor.getColumn())
            {
                return LOWER_LEFT;
            }
            else
            if (columns[columns.length - 1] == anchor.getColumn())
            {
                return LOWER_RIGHT;
            }
        }

        return NONE;
    }

    /**
     * Moves the anchor clockwise around the selection's corners: upper-left to upper-right to
     * lower-right to lower-left and back. For rows 2–5 and columns 1–3, an anchor at (2,1) moves
     * to (2,3).
     */
    void rotateAnchorLocation()
    {

        int[] rows    = getSelectedRows();
        int[] columns = getSelectedColumns();
        if (rows   .length == 0
         || columns.length == 0)
        {
            return; // Nothing to do.
        }

        // The blocks below are not exclusive: for NONE all three NONE blocks run in turn and the
        // last wins, so an anchor off the corners moves to the lower-left.
        int           corner = whichCornerOfSelection(getAnchorLocation());
        CellLocation    dest = CellLocation.getInstance(0, 0); // Dummy assignment suppresses compiler warning.

        if (corner ==             NONE
         || corner == LOWER_LEFT)
        {
            dest = CellLocation.getInstance(rows[               0],
                                            columns[            0]);
        }
        if (corner == UPPER_LEFT)
        {
            dest = CellLocation.getInstance(rows[               0],
                                            columns[columns.length-1]);
        }
        if (corner == NONE
         || corner == UPPER_RIGHT)
        {
            dest = CellLocation.getInstance(rows[   rows.length-1],
                                            columns[columns.length-1]);
        }
        if (corner == NONE
         || corner == LOWER_RIGHT)
        {
            dest = CellLocation.getInstance(rows[   rows.length-1],
                                            columns[         0]);
        }

        setAnchorLocation(dest);
    }

    /**
     * Locks the shared editor's next edit mode to 1 before running the table's standard
     * startEditing action; an editor of another type starts editing without the lock.
     */
    void startEditingWithAppend()
    {
        // If it's our editor, lock it.
        //
        TableCellEditor editor = getDefaultEditor(Object.class);
        if (editor instanceof SpreadsheetCellEditor)
        {
            ((SpreadsheetCellEditor)editor).lockNextEditMode(1);
        }

        // Perform the requested action.
        //
        getActionMap().get("startEditing").actionPerformed(new ActionEvent(this,
                                                                           0,
                                                                           "startEditingWithAppend"));
    }

    /**
     * Snapshots selection, anchor, whole-row/column flags and the paste rectangle before JTable
     * processes the event, because that processing can change the selection. Afterwards it
     * reapplies, in order of preference: whole rows or columns, the old block if its bottom-right
     * cell still exists, or the top-left cell. A pending paste rectangle then overrides, clipped
     * to the table: a 3-row paste at row 8 of a 10-row table reselects rows 8–9.
     */
    public void tableChanged(TableModelEvent e)
    {
        int[]          previouslySelectedRows    = getSelectedRows();
        int[]          previouslySelectedColumns = getSelectedColumns();
        CellLocation   previousAnchor            = getAnchorLocation();
        boolean        rowsSelectedEntirely      = getSelectedRowsFullySelected();
        boolean        columnsSelectedEntirely   = getSelectedColumnsFullySelected();

        Rectangle      previousPasteSelection    = fPasteSelectionRectangle;
        // Cleared before any handling so the rectangle applies to this one model event.
        fPasteSelectionRectangle = null;

        boolean haveDoneWork = false;

        // For a columns-added event from the spreadsheet model, one TableColumn is appended per
        // new model index, starting at the current column count, and JTable's own handling is
        // skipped; going from 5 to 7 model columns adds columns 5 and 6.
        if (e instanceof SpreadsheetTableModelEvent
         && ((SpreadsheetTableModelEvent)e).isColumnsAddedEvent()
         && getAutoCreateColumnsFromModel())
        {
            int         prevColCount = getColumnCount();
            TableModel              model = getModel();
            if (model != null)
            {
                for (int i = prevColCount; i < model.getColumnCount(); i++)
                {
                    TableColumn tc = new TableColumn(i);
                    addColumn(tc);
                }
                haveDoneWork = true;
            }
        }
        if (!haveDoneWork) super.tableChanged(e);

        // Whole-row or whole-column selections are stretched again to the new table size instead
        // of being restored as numbers.
        if (rowsSelectedEntirely || columnsSelectedEntirely)
        {
            // Maintain the entire-rows or entire-columns selection.
            //
            if (rowsSelectedEntirely)
            {
                selectEntireRows();
            }
            if (columnsSelectedEntirely)
            {
                selectEntireColumns();
            }
        }
        else
        {
            if (previouslySelectedRows   .length > 0
             && previouslySelectedColumns.length > 0)
            {
                // Table boundaries may have contracted/expanded. Restore the
                // previous selection, but only if its bottom right is still legal.
                //
                TableModel dm = dataModel; // Short-cut
                // The old block is reused only if its last row and column still exist; previous
                // rows 3–7 need at least 8 model rows.
                if (dm.getRowCount()    >= previouslySelectedRows   [previouslySelectedRows   .length - 1] + 1 &&
                    dm.getColumnCount() >= previouslySelectedColumns[previouslySelectedColumns.length - 1] + 1   )
                {
                    // Replace previous selection if possible.
                    //
                    setRowSelectionInterval(   previouslySelectedRows   [                               0],
                                               previouslySelectedRows   [previouslySelectedRows   .length - 1]);
                    setColumnSelectionInterval(previouslySelectedColumns[                               0],
                                               previouslySelectedColumns[previouslySelectedColumns.length - 1]);
                    setAnchorLocation(previousAnchor);
                }
                else if (this.getRowCount() > 0 && this.getColumnCount() > 0)
                {
                    // Select something legal.
                    //
                    selectZeroZero();
                }
            }
            else if (this.getRowCount() > 0 && this.getColumnCount() > 0)
            {
                // Select something legal as our selection was odd.
                //
                selectZeroZero();
            }

            if (previousPasteSelection != null && this.getRowCount() > 0 && this.getColumnCount() > 0)
            {
                setRowSelectionInterval(   (int)previousPasteSelection.getY(),
                                           Math.min((int)previousPasteSelection.getY() + (int)previousPasteSelection.getHeight() - 1,
                                                    this.getRowCount() - 1));
                setColumnSelectionInterval((int)previousPasteSelection.getX(),
                                           Math.min((int)previousPasteSelection.getX() + (int)previousPasteSelection.getWidth()  - 1,
                                                    this.getColumnCount() - 1));
            }
        }
    }

    /**
     * Disables (if passed <I>true</I>) or enables (if passed <I>false</I>)
     * the growth behavior built into this table's data model (the underlying
     * model must be an instance of <CODE>ResizingTableModelWrapper</CODE>).
     *
     * @param b The temporary behavior to take on.
     */
    public void setAutoGrowthTemporarilyDisabled(boolean b)
    {
        TableModel        tm = getModel();
        if (tm instanceof ResizingTableModelWrapper)
        {
            ((ResizingTableModelWrapper)tm).setAutoGrowthTemporarilyDisabled(b);
        }
    }

    /**
     * Queries the state of this table's growth behavior regarding the underlying
     * data model (which must be an instance of <CODE>ResizingTableModelWrapper</CODE>),
     * returning <I>true</I> if the model is set up to be temporarily inhibited or is
     * not such a wrapper, and <I>false</I> if not.
     *
     * @return The boolean state of the growth-inhibition flag.
     */
    public boolean getAutoGrowthTemporarilyDisabled()
    {
        TableModel        tm = getModel();
        if (tm instanceof ResizingTableModelWrapper)
        {
            return ((ResizingTableModelWrapper)tm).getAutoGrowthTemporarilyDisabled();
        }
        return true;
    }

    /**
     * Stretches the selected column span over all rows, keeps the anchor and flags the selection
     * as whole columns so tableChanged can reapply it. With zero rows only the flags change. In
     * header mode row selection is switched off so a later Shift+Space cannot alter the row axis.
     */
    void selectEntireColumns()
    {
        int[] columns = getSelectedColumns();
        if (columns.length == 0)
        {
            return; // Nothing to do.
        }

        int numberOfRows = getRowCount();
        if (numberOfRows != 0)
        {
            if (isSelectionModeByHeader())
            {
                // Restrict selection to the column axis.
                //
                setColumnSelectionAllowed(true);
                setRowSelectionAllowed(false);
            }

            // Figure a range from the first to last selected column.
            //
            int leftMostSel  = columns[0];
            int rightMostSel = columns[columns.length - 1];
            int leftMostCol  =  leftMostSel >  rightMostSel ?  rightMostSel :  leftMostSel;
            int rightMostCol =  leftMostSel >  rightMostSel ?  leftMostSel  :  rightMostSel;

            CellLocation oldAnchor = getAnchorLocation();
            setColumnSelectionInterval(leftMostCol, rightMostCol);
            setRowSelectionInterval(0, numberOfRows - 1);
            setAnchorLocation(oldAnchor);
        }

        // Set after the interval calls, which clear both flags through
        // clearSpecialSelectionTrackingData.
        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(true);
    }

    /**
     * Mirror of selectEntireColumns: all columns and the span from the first to last selected row,
     * with the flags set afterwards for the same reason.
     */
    void selectEntireRows()
    {
        int[] rows = getSelectedRows();
        if (rows.length == 0)
        {
            return; // Nothing to do.
        }

        int numberOfColumns = getColumnCount();
        if (numberOfColumns != 0)
        {
            if (isSelectionModeByHeader())
            {
                // Restrict selection to the row axis.
                //
                setColumnSelectionAllowed(false);
                setRowSelectionAllowed(true);
            }

            // Figure a range from the first to last selected row.
            //
            int leftMostSel  = rows[0];
            int rightMostSel = rows[rows.length - 1];
            int leftMostCol  =  leftMostSel >  rightMostSel ?  rightMostSel :  leftMostSel;
            int rightMostCol =  leftMostSel >  rightMostSel ?  leftMostSel  :  rightMostSel;

            CellLocation oldAnchor = getAnchorLocation();
            setColumnSelectionInterval(0, numberOfColumns - 1);
            setRowSelectionInterval(leftMostCol, rightMostCol);
            setAnchorLocation(oldAnchor);
        }

        setSelectedRowsFullySelected(true);
        setSelectedColumnsFullySelected(false);
    }

    /**
     * Extends from the anchor to the last data row and column and puts the anchor back; if the
     * anchor lies past the data, the intervals still run between the two indices.
     */
    void selectToBottomRight()
    {
        CellLocation anchor = getAnchorLocation();
        int bottomRow    = getLastDataCell(ROWS);
        int rightmostCol = getLastDataCell(COLUMNS);
        setRowSelectionInterval(anchor.getRow(), bottomRow);
        setColumnSelectionInterval(anchor.getColumn(), rightmostCol);
        setAnchorLocation(anchor);
    }

    /**
     * Pairs the anchors of the row and column selection models; an index is -1 when its model has
     * no anchor.
     */
    public CellLocation getAnchorLocation()
    {
        return CellLocation.getInstance(getSelectionModel().getAnchorSelectionIndex(),
                                        getColumnModel().getSelectionModel().getAnchorSelectionIndex());
    }

    /**
     * Sets the anchor on both selection models directly, without changing which cells are
     * selected.
     */
    public void setAnchorLocation(CellLocation anchor)
    {
        getSelectionModel().         setAnchorSelectionIndex(anchor.getRow());
        getColumnModel().getSelectionModel().setAnchorSelectionIndex(anchor.getColumn());
    }

    /**
     * A header press first checks for a popup; otherwise a press away from a column border selects
     * that whole column, Shift extends from the anchor column and Ctrl toggles the column, and
     * each of these ends in selectEntireColumns.
     */
    private class TableHeaderMouseEventListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Handle right mouse.
            //
            boolean alreadyHandled = processPossiblePopup(e);

            // We have to do the following in order to select
            // the entire column.
            //
            boolean  columnSelected = false;
            if (!alreadyHandled)
            {
                JTableHeader tableHeader = getTableHeader();
                TableColumnModel tcm = tableHeader.getColumnModel();
                // Ignored when column selection is off, unless header mode is on, because header
                // mode turns column selection back on itself below.
                if (!tcm.getColumnSelectionAllowed() && !isSelectionModeByHeader())
                {
                    return;
                }

                // Get the clicked point.
                //
                Point point = e.getPoint();

                // Get the column at that point.
                //
                int column = tableHeader.columnAtPoint(point);
                if (column == -1)
                {
                    return;
                }

                // Prepare for resize test.
                //
                Point leftPoint  = new Point(point.x - COLUMN_RESIZE_TOLERANCE, point.y);
                // With the tolerance of 3, a press at x=100 probes x=97 and x=103; a different
                // column under either probe means the press is within 3 pixels of a border.
                Point rightPoint = new Point(point.x + COLUMN_RESIZE_TOLERANCE, point.y);

                int colAtLeftHandPoint = tableHeader.columnAtPoint(leftPoint);
                int colAtRightHandPoint = tableHeader.columnAtPoint(rightPoint);

                // A click near a column boundary is probably a resize attempt.
                //
                if (colAtRightHandPoint != column)
                {
                    return;
                }

                // At the leftmost edge there is no column to the left, which is OK.
                //
                if (colAtLeftHandPoint != column && colAtLeftHandPoint != -1)
                {
                    return;
                }

                // If the table is empty, there are no rows to select.
                //
                if (getRowCount() != 0)
                {
                    if (isSelectionModeByHeader())
                    {
                        // This prevents shift-space from modifying both axes.
                        //
                        setColumnSelectionAllowed(true);
                        setRowSelectionAllowed(false);
                    }

                    // Select an entire-column region.
                    //
                    setRowSelectionInterval(0, getRowCount()-1);
                }

                // Work out whether to just select the column or whether to extend the
                // selection. Check first for a shift-click from a previous selection.
                //
                ListSelectionModel lsm = tcm.getSelectionModel();
                // Follows the shift-click rule of Swing list selection: the old anchor–lead span
                // is removed or added according to whether the anchor is selected, then
                // anchor-to-column takes the anchor's state. Setting value-is-adjusting batches
                // these changes into one final event.
                if (e.isShiftDown())
                {
                    int anchorIndex = lsm.getAnchorSelectionIndex();
                    int leadIndex   = lsm.getLeadSelectionIndex();

                    if  (anchorIndex == -1)
                    {
                        lsm.setSelectionInterval(column, column);
                        columnSelected = true;
                    }
                    else
                    {
                        // Extend the table selection to the column just shift-clicked.
                        //
                        boolean valueIsAdjusting = lsm.getValueIsAdjusting();
                        lsm.setValueIsAdjusting(true);

                        boolean wasSelected = lsm.isSelectedIndex(anchorIndex);
                        if (leadIndex != -1)
                        {
                            if (wasSelected)
                            {
                                lsm.removeSelectionInterval(anchorIndex, leadIndex);
                            }
                            else
                            {
                                lsm.addSelectionInterval(anchorIndex, leadIndex);
                            }
                        }

                        if (wasSelected)
                        {
                            lsm.addSelectionInterval(anchorIndex, column);
                        }
                        else
                        {
                            lsm.removeSelectionInterval(anchorIndex, column);
                        }
                        columnSelected = true;

                        lsm.setValueIsAdjusting(valueIsAdjusting);
                    }
                }
                else if (e.isControlDown())
                {
                    // Ctrl toggles just the pressed column; even after removal selectEntireColumns
                    // runs and stretches what remains over all rows.
                    if (lsm.isSelectedIndex(column))
                    {
                        lsm.removeSelectionInterval(column, column);
                    }
                    else
                    {
                        lsm.addSelectionInterval(column, column);
                    }
                    columnSelected = true;
                }
                else if (!(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
                       || !lsm.isSelectedIndex(column))
                {
                    // A right-button press on an already selected column keeps the current
                    // selection; any other plain press selects just that column.
                    lsm.setSelectionInterval(column, column);
                    columnSelected = true;
                }
            }

            if (columnSelected)
            {
                selectEntireColumns();
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Handle right mouse.
            //
            processPossiblePopup(e);
        }
    }

    /**
     * Re-reads the optional controller interfaces each time the model changes, so the actions
     * consult the new model.
     */
    public void setModel(TableModel tableModel)
    {
        super.setModel(tableModel);

        // Set IRowController and IColumnController as appropriate.
        setRowColumnInterfaces(tableModel);
    }

    /**
     * Each field holds the model when it implements the interface and null otherwise.
     */
    private void setRowColumnInterfaces(TableModel tableModel)
    {
        if (tableModel instanceof IRowController)
        {
            fRowController = (IRowController)tableModel;
        }
        else
        {
            fRowController = null;
        }
        if (tableModel instanceof IColumnController)
        {
            fColumnController = (IColumnController)tableModel;
        }
        else
        {
            fColumnController = null;
        }
        if (tableModel instanceof IRegionController)
        {
            fRegionController = (IRegionController)tableModel;
        }
        else
        {
            fRegionController = null;
        }
        if (tableModel instanceof IDataClearer)
        {
            fDataClearer = (IDataClearer)tableModel;
        }
        else
        {
            fDataClearer = null;
        }
    }

    /**
     * True when every column is selected, meaning the selected rows span the full width; with zero
     * columns and nothing selected it is also true.
     */
    private boolean areOnlyEntireRowsSelected()
    {
        return getSelectedColumns().length == getColumnCount();
    }

    /**
     * True when every row is selected, meaning the selected columns span the full height.
     */
    private boolean areOnlyEntireColumnsSelected()
    {
        return getSelectedRows().length == getRowCount();
    }

    private void setSelectedRowsFullySelected(boolean rowsFullySelected)
    {
        fFullySelectedRows = rowsFullySelected;
    }

    private void setSelectedColumnsFullySelected(boolean columnsFullySelected)
    {
        fFullySelectedColumns = columnsFullySelected;
    }

    private boolean getSelectedRowsFullySelected()
    {
        return fFullySelectedRows;
    }

    private boolean getSelectedColumnsFullySelected()
    {
        return fFullySelectedColumns;
    }
    
    //Returns the selected portion of the table as an array. If asked to, any numeric values contained
    //in a String will have their '.' replaced with the preferred decimal separator when that
    //separator is something different.
    protected Object[][] getSelectionAsArray(boolean replaceSeparator)
    {
        //If we're told not to replace separators or the decimal is already . no replacements will be made
        
        char decSep = SpreadsheetPrefs.getDecimalSeparator();
        // With ',' as the preferred separator, a numeric-cell string 3.5 becomes 3,5.
        // isCellNumeric receives the position within the selection, not the table row and column,
        // and this class's version returns false, so replacement happens only where a subclass
        // overrides it.
        boolean replace = replaceSeparator && (decSep != '.');
        
        // Indices outside the model's data bounds are dropped, so the array can be smaller than
        // the visible selection.
        int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
        int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);
        Object[][] sel = new Object[rows.length][cols.length];

        for (int r = 0; r < rows.length; r++)
        {
            int dataRow = rows[r];
            for (int c = 0; c < cols.length; c++)
            {
                Object data = getValueAt(dataRow, cols[c]);
                
                //Replace ComplexScalar with a string
                if(data instanceof ComplexScalar)
                    data = ((ComplexScalar)data).toString(sSelectionAsArrayFormat);
                
                //Replace the special character
                if (replace && (data instanceof String) && isCellNumeric(r, c))
                    data = ((String)data).replace('.', decSep); 
                
                sel[r][c] = data; 
            }
        }

        return sel;
    }

    /**
     * Tells the dialog whether whole-row and whole-column deletion is possible for the current
     * selection and whether to appear; AmDeleteAction switches on the returned code.
     */
    private int getDeleteDialogResults()
    {
        return SpreadsheetDialog.showDeleteDialog(this,
                                                  fRowController != null
                                                  &&
                                                  fRowController.areRowsDeletable(getSelectedRows()),
                                                  fColumnController  != null 
                                                  &&
                                                  fColumnController.areColumnsDeletable(getSelectedColumns()),
                                                  getShowInsertDeleteDialogs());
    }

    /**
     * Same as the delete variant, using the controllers' insertability checks; AmInsertAction
     * switches on the result.
     */
    private int getInsertDialogResults()
    {
        return SpreadsheetDialog.showInsertDialog(this,
                                                  fRowController != null
                                                  &&
                                                  fRowController.areRowsInsertable(getSelectedRows()),
                                                  fColumnController  != null 
                                                  &&
                                                  fColumnController.areColumnsInsertable(getSelectedColumns()),
                                                  getShowInsertDeleteDialogs());
    }

    /**
     * Binds the action under its own accelerator.
     */
    private void registerWithInputMap(MJAbstractAction action)
    {
        registerWithInputMap(action.getAccelerator(), action);
    }

    /**
     * Input map goes keystroke to action name, action map name to action. getInputMap() is the
     * WHEN_FOCUSED map, which Swing checks before the table's built-in ancestor bindings. For a
     * dual-registered action on Macintosh a second keystroke is bound to the same name.
     */
    private void registerWithInputMap(KeyStroke keyStroke, Action action)
    {
        getInputMap().put(keyStroke, action.getValue(Action.NAME));
        if (PlatformInfo.isMacintosh()
         && (action instanceof MSAbstractAction)
         && ((MSAbstractAction)action).getDualMacRegistration())
        {
            // Make the registration the same on the MacOS as it is in Microsoft.
            //
            int modifiers = keyStroke.getModifiers();
            // The second keystroke toggles the menu-shortcut and Meta bits and then sets Ctrl.
            modifiers ^= MJAbstractAction.MENU_SHORTCUT_KEY_MASK;
            modifiers ^= InputEvent.META_DOWN_MASK;
            modifiers |= InputEvent.CTRL_MASK;
            getInputMap().put(KeyStroke.getKeyStroke(keyStroke.getKeyCode(),
                                                     modifiers),
                              action.getValue(Action.NAME));
        }
        getActionMap().put(action.getValue(Action.NAME), action);
    }

    /**
     * Items 0–4 are cut, copy, paste, data paste and a separator, so the optional insert/delete
     * pair occupies indices 5 and 6 with clear contents after it; reconfigure relies on those
     * positions.
     */
    private class SelectionPopupMenu extends MJPopupMenu
    {
        private boolean lHadInsertDelete = false;

        SelectionPopupMenu()
        {
            // The dialog insert/delete pair is added unless the model has a region controller but
            // neither a row nor a column controller.
            boolean a = fRowController    == null
                     && fColumnController == null;
            boolean b = fRegionController != null;
            boolean c = (!(a && b));
            int useAmActions = c ? 1 : 0;

            add(fCutAction);
            add(getCopyAction());
            add(fPasteAction);
            add(fPasteExcelAction);
            add(new JSeparator());
            if (useAmActions > 0)
            {
                add(fAmInsertAction);
                add(fAmDeleteAction);
                lHadInsertDelete = true;
            }
            add(fClearContentsAction);
        }

        /**
         * Rebuilds the insert/delete items for the current selection before each showing.
         */
        public void show(Component c, int x, int y)
        {
            reconfigure();
            super.show(c, x, y);
        }

        /**
         * When exactly one of the whole-rows and whole-columns tests holds, the direct row/column
         * actions go in; otherwise, including a select-all, the dialog actions do. The pair is
         * inserted only when the model has some controller.
         */
        private void reconfigure()
        {
            boolean conv = false;

            boolean insDelEntireRows = areOnlyEntireRowsSelected();
            boolean insDelEntireCols = areOnlyEntireColumnsSelected();
            if (insDelEntireRows ^ insDelEntireCols)
            {
                conv = true;
            }

            // Slots 5 and 6 are removed in reverse order so removing the first does not shift the
            // second.
            if (lHadInsertDelete)
            {
                remove(6);
                remove(5);
            }

            boolean rci = fRowController    != null;
            boolean cci = fColumnController != null;
            boolean  ci = fRegionController != null;
            
            boolean b = false;
            if (rci || cci || ci)
            {
                b = true;
            }

            if (!conv)
            {
                // We have two-axis menu decisions.
                //
                if (b)
                {
                    insert(fAmInsertAction, 5);
                    insert(fAmDeleteAction, 6);
                    lHadInsertDelete = true;
                }
            }
            else
            {
                // We have one-axis menu decisions.
                //
                if (b)
                {
                    insert(fUnamInsertAction, 5);
                    insert(fUnamDeleteAction, 6);
                    lHadInsertDelete = true;
                }
            }

            // Records whether slots 5 and 6 are now filled, for the removal on the next call.
            lHadInsertDelete = b;
        }
    }

    /**
     * While a cell is being edited, cut works on the editor's text through its cut-to-clipboard
     * action; otherwise, or when the editor has no such action, the selected region is copied and
     * then cleared.
     */
    private class CutAction extends AbstractCutAction
    {
        CutAction()
        {
            super();

            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!isEditing())
            {
                doRegionCut(e);
            }
            else
            {
                Action a = getEditorAction("cut-to-clipboard");
                if (a != null)
                {
                    a.actionPerformed(e);
                }
                else
                {
                    doRegionCut(e);
                }
            }
        }

        /**
         * Copy runs before clear; in the other order the clipboard would receive emptied cells.
         */
        private void doRegionCut(ActionEvent e)
        {
            getCopyAction().actionPerformed(e);
            fClearContentsAction.actionPerformed(e);
        }
    }

    
    /**
     * Copies the editor's text while editing when the editor provides copy-to-clipboard, and the
     * selected region otherwise.
     */
    private class CopyAction extends AbstractCopyAction
    {
        CopyAction()
        {
            super();

            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!isEditing())
            {
                doRegionCopy(e);
            }
            else
            {
                Action a = getEditorAction("copy-to-clipboard");
                if (a != null)
                {
                    a.actionPerformed(e);
                }
                else
                {
                    doRegionCopy(e);
                }
            }
        }
    }

    /**
     * Copies the selection as tab-separated text with separators converted as
     * getSelectionAsArray(true) does.
     */
    protected void doRegionCopy(ActionEvent e)
    {
        Object[][] sel = getSelectionAsArray(true);

        //Copy contents of selection as a String
        String s = SpreadsheetUtils.arrayToTabbedValues(sel);

        // On X Windows the text also becomes the X selection, which the middle-click paste reads.
        if (PlatformInfo.isXWindows())
        {
            MJClipboard.getMJClipboard().setXSelectionContents(s);
        }
        MJClipboard.getMJClipboard().setContents(s, null);
    }

    /**
     * Paste style 0 is the plain paste; the subclass uses 1, which lets a mixed-type model take
     * the values through its own setters. fShouldNotHonorEnabled is set only on Windows and makes
     * setEnabled store false.
     */
    private class PasteAction extends AbstractPasteAction
    {
        private boolean fShouldNotHonorEnabled;
        protected int lPasteStyle = 0;

        PasteAction()
        {
            super(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!isEditing())
            {
                doRegionPaste();
            }
            else
            {
                Action a = getEditorAction("paste-from-clipboard");
                if (a != null)
                {
                    a.actionPerformed(e);
                }
                else
                {
                    doRegionPaste();
                }
            }
        }
        
        private void doRegionPaste()
        {
            doPaste(lPasteStyle);
        }
        
        /**
         * Only Windows sets the flag; on other platforms the caller's explicit setEnabled(false)
         * does the disabling.
         */
        public void stopAutoUpdate()
        {
            if (PlatformInfo.isWindows())
            {
                fShouldNotHonorEnabled = true;
            }
        }

        /**
         * On Windows, re-honors enable requests and derives the state from the clipboard's current
         * flavors; elsewhere simply enables the action.
         */
        public void startAutoUpdate()
        {
            if (PlatformInfo.isWindows())
            {
                fShouldNotHonorEnabled = false;
    
                // Update the enabled state from the current clipboard flavors.
                clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
            }
            else
            {
                super.setEnabled(true);
            }
        }
        
        /**
         * While the flag is set, any call stores false.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(!fShouldNotHonorEnabled && enabled);
        }
    }

    private class PasteExcelAction
        extends PasteAction
    {
        PasteExcelAction()
        {
            super();

            // Same paste path with style 1, its own shortcut (menu shortcut plus Shift plus V),
            // menu text, tip and component name.
            lPasteStyle = 1;
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK|InputEvent.SHIFT_MASK));
            setName(SpreadsheetUtils.getPasteDataMenuResource());
            setTip(SpreadsheetUtils.getPasteDataToolTipResource());
            setComponentName("PasteSpreadsheetData");
        }
    }

    /**
     * Reads the X selection on X Windows and the system clipboard elsewhere, and pastes only
     * string content, parsed from tab-separated text into a 2-D array. Read failures are printed
     * and the paste is dropped.
     */
    private void doPaste(int style)
    {
        Transferable contents = null;
        if (PlatformInfo.isXWindows())
        {
            try
            {
                contents = MJClipboard.getMJClipboard().getXSelectionContents(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            contents = sClipboard.getContents(this);
        }
        
        //If there is no content in the clipboard or it isn't a string flavor
        //then punt on the paste.
        if(contents != null)
        {
            // Content that reports null flavors is skipped before the string-flavor test.
            if (contents.getTransferDataFlavors() == null)
                return;
    
            if (contents.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                try
                {
                    Object[][] values = SpreadsheetUtils.tabbedValuesToArray((String)contents.getTransferData(DataFlavor.stringFlavor));
                    pasteObjectArray(values, style);
                }
                catch (UnsupportedFlavorException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null unless the active editor is a DefaultCellEditor whose component is a
     * JComponent, in which case the named action comes from that component's action map; cut, copy
     * and paste fall back to region operations on null.
     */
    protected Action getEditorAction(String actionName)
    {
        Action a = null;
        TableCellEditor editor = getCellEditor();
        if (editor instanceof DefaultCellEditor)
        {
            Component component = ((DefaultCellEditor)editor).getComponent();
            if (component instanceof JComponent)
            {
                a = ((JComponent)component).getActionMap().get(actionName);
            }
        }
        return a;
    }

    /**
     * Hook for subclasses; returning false means copy and paste do no decimal-separator conversion
     * in this class.
     */
    protected boolean isCellNumeric(int row, int col)
    {
        return false;
    }
    
    /**
     * Pastes from the top-left corner of the selection. The parsed block is resized to the
     * selection by SpreadsheetUtils, and its extent is saved in fPasteSelectionRectangle for
     * tableChanged to reselect. With rows 2–4 and columns 1–2 selected, the anchor is (2,1) and
     * the rectangle starts at x=1, y=2 with the replicated array's width and height.
     */
    private void pasteObjectArray(Object[][] values, int style)
    {
        if (SpreadsheetUtils.isValidPasteSource(values))
        {
            int[] selection = getSelectedRows();

            if (selection.length > 0)
            {
                //Check the prefs and set the correct special number character
                //The decimal separator is always valid for numbers
                char spCh = SpreadsheetPrefs.getDecimalSeparator();
                // Conversion maps the preferred separator back to '.', the reverse of copying, so
                // numeric text reaches the model with a dot.
                boolean replace = (spCh != '.');
                
                // Paste starts at the top-left corner of the selection.
                //
                int rowAnchor = java.lang.Math.min(selection[0], selection[selection.length - 1]);

                int[] columns = getSelectedColumns();
                int colAnchor = Math.min(columns[0], columns[columns.length - 1]);

                // Replicate as needed.
                //
                Object[][] replicatedValues = SpreadsheetUtils.replicateArrayToSize(values, selection.length, columns.length);
                fPasteSelectionRectangle = new Rectangle(colAnchor, rowAnchor, replicatedValues[0].length, replicatedValues.length);

                // Honor boundaries imposed by the model whenever possible.
                //
                int maxBlockRows = replicatedValues   .length;
                int maxBlockCols = replicatedValues[0].length;
                // Without model-supplied bounds, writes are cut at the table edge: 5 rows pasted
                // at row 8 of a 10-row table give maxBlockRows = min(5, 2) = 2.
                if (!(getModel() instanceof IDataBoundsSupplier))
                {
                    maxBlockRows = java.lang.Math.min(maxBlockRows, getRowCount()    - rowAnchor);
                    maxBlockCols = java.lang.Math.min(maxBlockCols, getColumnCount() - colAnchor);
                }

                // Block setters receive the whole replicated array in one call; maxBlockRows and
                // maxBlockCols bound only the separator conversion loop on this path.
                if (dataModel instanceof IBlockValueSetter)
                {
                    //
                    // Some data models allow for very, very fast block setting.
                    // Let's pass up all the values at once, if we can.
                    //
                    if (replace)
                    {
                        // Change the decimal separator used in the paste data if one is
                        // being used other than the default.
                        //
                        for (int i = 0; i < maxBlockRows; i++)
                        {
                            for (int j = 0; j < maxBlockCols; j++)
                            {
                                if (isCellNumeric(i, j))
                                {
                                    Object value = replicatedValues[i][j];
                                    if(value instanceof String)
                                    {
                                        replicatedValues[i][j]  = ((String)value).replace(spCh, '.');
                                    }
                                }
                            }
                        }
                    }
                    // Style 1 with a mixed-type model uses its mixed-type block setter; other
                    // cases go through setValuesAt.
                    if (dataModel instanceof IMixedTypeDataHandler &&
                        style == 1)
                    {
                        ((IMixedTypeDataHandler)dataModel).setMixedTypeValuesAt(replicatedValues, rowAnchor, colAnchor);
                    }
                    else
                    {
                        ((IBlockValueSetter)dataModel).setValuesAt(replicatedValues, rowAnchor, colAnchor);
                    }
                }
                else // Do this the hard way...
                {
                    // Cell-by-cell path: each value goes to anchor plus offset, with separator
                    // conversion and setter choice made per cell as on the block path.
                    for (int i = 0; i < maxBlockRows; i++)
                    {
                        for (int j = 0; j < maxBlockCols; j++)
                        {
                            Object value = replicatedValues[i][j];
                            if(replace && (value instanceof String)&& this.isCellNumeric(i,j))
                            {
                                value  = ((String)value).replace(spCh, '.');
                            }

                            if (dataModel instanceof IMixedTypeDataHandler &&
                                style == 1)
                            {
                                ((IMixedTypeDataHandler)dataModel).setMixedTypeValueAt(value, rowAnchor + i, colAnchor + j);
                            }
                            else
                            {
                                setValueAt(value, rowAnchor + i, colAnchor + j);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Enabled when the table is editable, a region controller exists and the clipped selection is
     * insertable in either direction. Running it shows the insert dialog: codes 100 and 200 insert
     * a region with direction COLUMNS or ROWS, 300 and 400 insert whole rows or columns, and any
     * other code does nothing.
     */
    private class AmInsertAction extends MJAbstractAction
    {
        AmInsertAction()
        {
            super(SpreadsheetUtils.getResource("menu.insertDots"));
            setTip(SpreadsheetUtils.getResource("tip.insertDots"));
            setComponentName("Insert");
        }

        public void reexamineActionEnabled()
        {
            if (!fEditable||fRegionController == null)
            {
                setEnabled(false);
                return;
            }

            int[] rows  = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
            int[] cols  = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);
            setEnabled(fRegionController.isRegionInsertable(rows, cols, COLUMNS) ||
                       fRegionController.isRegionInsertable(rows, cols, ROWS));
        }

        public void actionPerformed(ActionEvent e)
        {
            int result = getInsertDialogResults();

            switch (result)
            {
                case 100:
                    insertRegion(getSelectedRows(), getSelectedColumns(), COLUMNS);
                    break;
                case 200:
                    insertRegion(getSelectedRows(), getSelectedColumns(), ROWS);
                    break;
                case 300:
                    fUnamInsertAction.actionPerformed(e, ROWS);
                    break;
                case 400:
                    fUnamInsertAction.actionPerformed(e, COLUMNS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delete counterpart of AmInsertAction, using the delete dialog, the region controller's
     * deletability check and the same result codes.
     */
    private class AmDeleteAction extends MJAbstractAction
    {
        AmDeleteAction()
        {
            super(SpreadsheetUtils.getResource("menu.deleteDots"));
            setTip(SpreadsheetUtils.getResource("tip.deleteDots"));
            setComponentName("Delete");
        }

        public void reexamineActionEnabled()
        {
            if (!fEditable||fRegionController == null)
            {
                setEnabled(false);
                return;
            }

            int[] rows  = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
            int[] cols  = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);
            setEnabled(fRegionController.isRegionDeletable(rows, cols, COLUMNS) ||
                       fRegionController.isRegionDeletable(rows, cols, ROWS));
        }

        public void actionPerformed(ActionEvent e)
        {
            int result = getDeleteDialogResults();

            switch (result)
            {
                case 100:
                    deleteRegion(getSelectedRows(), getSelectedColumns(), COLUMNS);
                    break;
                case 200:
                    deleteRegion(getSelectedRows(), getSelectedColumns(), ROWS);
                    break;
                case 300:
                    fUnamDeleteAction.actionPerformed(e, ROWS);
                    break;
                case 400:
                    fUnamDeleteAction.actionPerformed(e, COLUMNS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts as the dialog action unless the selection is whole rows with a row controller, or whole
     * columns with a column controller; then it runs the direct insert and takes that action's
     * name.
     */
    private class InsertAction extends AmInsertAction
    {
        private boolean lBeAm = true;

        public String getName()
        {
            return lBeAm ? super.getName() : fUnamInsertAction.getName();
        }

        public void actionPerformed(ActionEvent e)
        {
            if (lBeAm)
            {
                super.actionPerformed(e);
            }
            else
            {
                fUnamInsertAction.actionPerformed(e);
            }
        }

        /**
         * The columns test runs second, so when both whole-row and whole-column tests hold, the
         * column controller decides.
         */
        public void reexamineAmbiguity()
        {
            boolean amb = false;
            boolean insDelEntireRows = areOnlyEntireRowsSelected();
            boolean insDelEntireCols = areOnlyEntireColumnsSelected();

            if (insDelEntireRows)
            {
                amb = fRowController != null;
            }
            if (insDelEntireCols)
            {
                amb = fColumnController != null;
            }
            lBeAm = !amb;
        }
    }

    /**
     * Enabled when the table is editable, except that whole-row or whole-column selections need
     * the matching controller, with the column test applied last.
     */
    private class UnamInsertDeleteAction extends MJAbstractAction
    {
        static final int INSERT  = 1;
        static final int DELETE  = 2;

        private int lStyle = INSERT; // Default, but may be changed by constructor.

        UnamInsertDeleteAction(int style, String name, String tip, String componentName)
        {
            super(name);

            setTip(tip);
            setComponentName(componentName);

            lStyle = style; // Override initialization
        }

        public void reexamineActionEnabled()
        {
            if (!fEditable)
            {
                setEnabled(false);
                return;
            }
            boolean insDelEntireRows = areOnlyEntireRowsSelected();
            boolean insDelEntireCols = areOnlyEntireColumnsSelected();

            boolean enabled = true;

            if (insDelEntireRows)
            {
                enabled = fRowController != null;
            }
            if (insDelEntireCols)
            {
                enabled = fColumnController != null;
            }
            setEnabled(enabled);
        }

        /**
         * With no axis given, uses ROWS when the selection spans all columns and COLUMNS
         * otherwise.
         */
        public void actionPerformed(ActionEvent e)
        {
            boolean insDelEntireRows = areOnlyEntireRowsSelected();
            actionPerformed(e, insDelEntireRows ? ROWS : COLUMNS);
        }

        /**
         * Passes the selected indices as they are; the delete path clips them to the data region
         * and the insert path does not.
         */
        void actionPerformed(ActionEvent e, int regionAxis)
        {
            int[] regionSpec;
            if (regionAxis == ROWS)
            {
                regionSpec = getSelectedRows();
            }
            else
            {
                regionSpec = getSelectedColumns();
            }
            switch (lStyle)
            {
                case INSERT:
                {
                    insertEntireRowsOrColumns(regionSpec, regionAxis);
                    break;
                }
                case DELETE:
                {
                    deleteEntireRowsOrColumns(regionSpec, regionAxis);
                    break;
                }
            }
        }
    }

    /**
     * Same switching rule as InsertAction, between the dialog delete and the direct
     * whole-row/column delete.
     */
    private class DeleteAction extends AmDeleteAction
    {
        private boolean lAmbiguous = true;

        public String getName()
        {
            return lAmbiguous ? super.getName() : fUnamDeleteAction.getName();
        }

        public void actionPerformed(ActionEvent e)
        {
            if (lAmbiguous)
            {
                super.actionPerformed(e);
            }
            else
            {
                fUnamDeleteAction.actionPerformed(e);
            }
        }

        /**
         * As in InsertAction, the column test runs second and wins when both hold.
         */
        public void reexamineAmbiguity()
        {
            boolean amb = false;
            boolean deleteDeleteEntireRows = areOnlyEntireRowsSelected();
            boolean deleteDeleteEntireCols = areOnlyEntireColumnsSelected();

            if (deleteDeleteEntireRows)
            {
                amb = fRowController != null;
            }
            if (deleteDeleteEntireCols)
            {
                amb = fColumnController != null;
            }
            lAmbiguous = !amb;
        }
    }

    /**
     * Keeps the indices within min..max in their original order: the model's first and last data
     * row or column when it supplies bounds, else 0 to count−1. For {2,5,9} with rows 0–6 the
     * result is {2,5}; with no rows max is −1 and the result is empty.
     */
    protected int[] restrictRowColumnSpecToValidRegion(int[] rcSpec, int rorc)
    {
        TableModel dm = getModel();

        int min;
        int max;

        if (dm instanceof IDataBoundsSupplier)
        {
            IDataBoundsSupplier dbs = (IDataBoundsSupplier)dm;
            if (rorc == ROWS)
            {
                min = dbs.getFirstDataRow();
                max = dbs.getLastDataRow();
            }
            else
            {
                min = dbs.getFirstDataColumn();
                max = dbs.getLastDataColumn();
            }
        }
        else
        {
            min = 0;
            if (rorc == ROWS)
            {
                max = dm.getRowCount() - 1;
            }
            else
            {
                max = dm.getColumnCount() - 1;
            }
        }
        // Two passes: the first counts and marks valid entries, so the second can fill an array of
        // exactly that size.
        boolean[] v = new boolean[rcSpec.length];
        int count = 0;
        for (int i = 0; i < rcSpec.length; i++)
        {
            if (rcSpec[i] <= max && rcSpec[i] >= min)
            {
                v[i] = true;
                count++;
            }
        }
        int[] validRCSpec = new int[count];
        int j = 0;
        for (int i = 0; i < rcSpec.length; i++)
        {
            if (v[i])
            {
                validRCSpec[j] = rcSpec[i];
                j++;
            }
        }
        return validRCSpec;
    }

    /**
     * Last data row or column from the bounds supplier, else count−1, which is −1 for an empty
     * axis.
     */
    private int getLastDataCell(int rorc)
    {
        int val;
        TableModel dm = getModel();
        if (dm instanceof IDataBoundsSupplier)
        {
            IDataBoundsSupplier ds = (IDataBoundsSupplier)dm;
            if (rorc == ROWS)
            {
                val = ds.getLastDataRow();
            }
            else
            {
                val = ds.getLastDataColumn();
            }
        }
        else
        {
            if (rorc == ROWS)
            {
                val = dm.getRowCount() - 1;
            }
            else
            {
                val = dm.getColumnCount() - 1;
            }
        }
        return val;
    }

    /**
     * Does nothing without a region controller; indices are clipped to the data region before they
     * go to the controller with the direction.
     */
    private void deleteRegion(int[] rows, int[] columns, int direction)
    {

        if (fRegionController == null)
        {
            return;
        }

        int[] truncatedRows    = restrictRowColumnSpecToValidRegion(rows, ROWS);
        int[] truncatedColumns = restrictRowColumnSpecToValidRegion(columns, COLUMNS);

        fRegionController.deleteRegion(truncatedRows, truncatedColumns, direction);
    }

    private void insertRegion(int[] rows, int[] columns, int direction)
    {
        if (fRegionController == null)
        {
            return;
        }

        int[] truncatedRows    = restrictRowColumnSpecToValidRegion(rows, ROWS);
        int[] truncatedColumns = restrictRowColumnSpecToValidRegion(columns, COLUMNS);

        fRegionController.insertRegion(truncatedRows, truncatedColumns, direction);
    }

    /**
     * Does nothing when the axis lacks its controller; indices are clipped to the data region
     * before deletion.
     */
    private void deleteEntireRowsOrColumns(int[] rorc, int regionAxis)
    {

        if (regionAxis == ROWS && fRowController == null
         || regionAxis == COLUMNS && fColumnController  == null)
        {
            return;
        }

        int[] truncated = restrictRowColumnSpecToValidRegion(rorc, regionAxis);

        if (regionAxis == ROWS)
        {
            fRowController.deleteRows(truncated);
        }
        else
        {
            fColumnController.deleteColumns(truncated);
        }
    }

    /**
     * Does nothing when the axis lacks its controller; unlike deletion, the indices go to the
     * controller unclipped.
     */
    private void insertEntireRowsOrColumns(int[] rorc, int regionAxis)
    {

        if (regionAxis == ROWS && fRowController == null
         || regionAxis == COLUMNS && fColumnController  == null)
        {
            return;
        }

        if (regionAxis == ROWS)
        {
            fRowController.insertRows(rorc);
        }
        else
        {
            fColumnController.insertColumns(rorc);
        }
    }

    /**
     * Menu-shortcut+A, with the localized Select All text as name and tip, and no Macintosh dual
     * registration.
     */
    private class SelectAllAction extends MSAbstractAction
    {
        SelectAllAction()
        {
            super("SelectAll", false);

            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_SHORTCUT_KEY_MASK));
            String loc = MJUtilities.intlString("menuitem.SelectAll");
            setName(loc);
            setTip(loc);
            setComponentName("SelectAll");
        }

        public void actionPerformed(ActionEvent e)
        {
            selectAll();
        }
    }

    /**
     * The anchor is saved before and restored after JTable's selectAll so the active cell stays
     * where it was; the interval overrides that run inside clear the tracking flags.
     */
    public void selectAll()
    {
        CellLocation lastAnchor = getAnchorLocation();
        super.selectAll();
        setAnchorLocation(lastAnchor);
    }

    /**
     * Bound to plain Delete. Clears the clipped selection through the model's clearer when one
     * exists, otherwise writes an empty string into each selected cell.
     */
    private class ClearContentsAction extends MJAbstractAction
    {
        ClearContentsAction()
        {
            super(SpreadsheetUtils.getResource("menu.clearContents"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            setTip(SpreadsheetUtils.getResource("tip.clearContents"));
            setComponentName("ClearContents");
        }

        public void actionPerformed(ActionEvent e)
        {
            int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), ROWS);
            int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), COLUMNS);

            if (fDataClearer != null)
            {
                fDataClearer.clearRegion(rows, cols);
            }
            else
            {
                for (int i = 0; i < rows.length; i++)
                {
                    int x = rows[i];
                    for (int j = 0; j < cols.length; j++)
                    {
                        setValueAt("", x, cols[j]);
                    }
                }
            }
        }
    }

    /**
     * Finds a no-argument method of this class by name once, in the constructor, and invokes it on
     * the enclosing table for each key press. The target methods are package-private, which
     * reflection allows from this inner class of the same package. Names passed in must match a
     * declared no-argument method exactly.
     */
    private class AnonNavigationAction extends MSAbstractAction
    {
        private Method lMethod = null;

        AnonNavigationAction(String name, int keyCode, int modifiers, boolean dualMacRegistration, String methodName)
        {
            super(name, dualMacRegistration);
            setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
            setComponentName(name);
            try
            {
                lMethod = SpreadsheetTable.class.getDeclaredMethod(methodName, ECA);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace(); // Should not happen.
            }
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                lMethod.invoke(SpreadsheetTable.this, EOA);
            }
            catch (IllegalAccessException e1)
            {
                e1.printStackTrace(); // Should not happen.
            }
            catch (InvocationTargetException e1)
            {
                e1.printStackTrace(); // Should not happen.
            }
        }
    }

    public Action getCutAction()
    {
        return fCutAction;
    }

    /**
     * Creates the copy action on the first call and returns that same instance afterwards, which
     * initActions, the key bindings and the popup menu share.
     */
    public Action getCopyAction()
    {
        if (fCopyAction == null)
        {
            fCopyAction = new CopyAction();
        }
        return fCopyAction;
    }

    public Action getPasteAction()
    {
        return fPasteAction;
    }

    public Action getExcelPasteAction()
    {
        return fPasteExcelAction;
    }

    public Action getSelectAllAction()
    {
        return fSelectAllAction;
    }

    /**
     * The row header gets the same menu instance as the cell body.
     */
    public MJPopupMenu getRowHeaderPopupMenu()
    {
        return fSelectionPopupMenu;
    }

    public Action getInsertAction()
    {
        return fInsertAction;
    }

    public Action getDeleteAction()
    {
        return fDeleteAction;
    }

    public Action getClearContentsAction()
    {
        return fClearContentsAction;
    }

    // The insert and delete actions work out from the selection what they shift, so every scope
    // gets the same action.
    public Action getInsertAction(IRegionOpProvider.Scope scope, int numTimes)
    {
        return fInsertAction;
    }

    public Action getDeleteAction(IRegionOpProvider.Scope scope, int numTimes)
    {
        return fDeleteAction;
    }

    /**
     * Lists scopes according to which controllers the model implements, in the order rows,
     * columns, cells; the current selection is not consulted.
     */
    public java.util.List<IRegionOpProvider.Scope> getScopeSupportedForSelection()
    {
        java.util.List<IRegionOpProvider.Scope> scopes = new java.util.ArrayList<IRegionOpProvider.Scope>();
        if (fRowController != null)
            scopes.add(IRegionOpProvider.Scope.ROWS);
        if (fColumnController != null)
            scopes.add(IRegionOpProvider.Scope.COLUMNS);
        if (fRegionController != null)
            scopes.add(IRegionOpProvider.Scope.CELLS);
        return scopes;
    }

    /**
     * Commits the active edit through stopCellEditing; with no editor it does nothing.
     */
    private class StopEditingAction extends MJAbstractAction
    {
        StopEditingAction()
        {
            super("StopEditing");
            setComponentName("StopEditing");

            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            CellEditor ce = getCellEditor();
            if (ce != null) ce.stopCellEditing();
        }
    }

    /**
     * Carries the flag that registerWithInputMap reads to add a second keystroke on Macintosh.
     */
    private static abstract class MSAbstractAction extends MJAbstractAction
    {
        private boolean fDualMacReg;

        MSAbstractAction(String name, boolean dualMacRegistration)
        {
            super(name);
            fDualMacReg = dualMacRegistration;
        }

        public boolean getDualMacRegistration()
        {
            return fDualMacReg;
        }
    }


    /**
     * Reverses the constructor's wiring: the header gets a plain renderer, editors and renderers
     * are released, mouse, selection and focus listeners removed, the action map cleared, the menu
     * disposed and the color helper detached. It relies on the objects the constructor created and
     * nulls them as it goes.
     */
    public void cleanup()
    {
        // Remove header cleanly
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer());
        // Clean up and remove editors and renderers.
        fCellEditor.cleanup();
        fCellEditor = null;
        fCellRenderer.cleanup();
        fCellRenderer = null;
        
        // Remove listeners.
        removeMouseListener(fTmel);
        fTmel = null;

        getTableHeader().removeMouseListener(fThmel);
        fThmel = null;

        getColumnModel().getSelectionModel().removeListSelectionListener(fCSL);
        fCSL = null;
        getSelectionModel().removeListSelectionListener(fRSL);
        fRSL = null;

        // Clearing the action map below also drops its references to the actions, which hold the
        // enclosing table.
        removeFocusListener(fAFD);
        fAFD = null;
        
        // Remove actionmap reference.
        getActionMap().clear();
        // Dispose the context popup menu.
        fSelectionPopupMenu.dispose();
        fSelectionPopupMenu = null;
        // Remove local references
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
        fRowController = null;
        fColumnController = null;
        fRegionController = null;
        fDataClearer = null;
        // Detach the SpreadsheetColor from this table.
        fSpreadsheetColor.removeColorListener(fPL);
        // The color listener is removed before the header renderer is cleaned up, since
        // recalculateColors reads that renderer.
        fSpreadsheetColor.setBaseTable(null);
        fSpreadsheetColor.unregisterColorInterests();
        fSpreadsheetColor = null;
        fUndoAction = null;
        fRedoAction = null;
        
        fHeaderRenderer.cleanup();
        fHeaderRenderer = null;
    }

    /**
     * Chooses the primary or secondary selection background by focus state, and takes the grid
     * color from the header renderer, which setHeaderRenderer must have created.
     */
    private void recalculateColors()
    {
        // Cell
        if(fIsPrimaryFocusOwner)
            setSelectionBackground(fSpreadsheetColor.getCellSelectedBackground());
        else
            setSelectionBackground(fSpreadsheetColor.getSecondaryCellSelectedBackground());
        setSelectionForeground(fSpreadsheetColor.getCellSelectedForeground());

        // Grid
        setGridColor(fHeaderRenderer.getPreferredGridColor());
    }

    /**
     * Stands in for the table's previous-column or previous-row action: with a single cell
     * selected in column 0 (or row 0) it only stops editing, otherwise it runs the action captured
     * at construction. Shift+Tab from (3,0) therefore stops editing rather than moving.
     */
    private class ModifiedWrapAction
        extends MJAbstractAction
    {
        private int fType;
        private Action fOriginalAction = null;

        ModifiedWrapAction(int type)
        {
            if (type == COLUMNS || fType == ROWS)
            {
                fType = type;
                if (fType == COLUMNS)
                {
                    // The lookup resolves through the action map's parent to the table's built-in
                    // action, because this object has not yet been put under that key.
                    fOriginalAction = getActionMap().get("selectPreviousColumnCell");
                }
                else
                if (fType == ROWS)
                {
                    fOriginalAction = getActionMap().get("selectPreviousRowCell");
                }
            }
            else
            {
                throw new IllegalArgumentException("Invalid argument "
                                                 + type +
                                                   " passed to ModifiedWrapAction constructor.");
            }
        }

        public void actionPerformed(ActionEvent e)
        {

            int[] rows    = getSelectedRows();
            int[] columns = getSelectedColumns();
            if (rows.length    == 1
             && columns.length == 1
             && ((fType == COLUMNS && columns[0] == 0)
             ||  (fType == ROWS    && rows   [0] == 0)))
            {
                // Exit edit mode.
                //
                fStopEditingAction.actionPerformed(e);
            }
            else
            {
                // Invoke the standard keystroke(s).
                //
                fOriginalAction.actionPerformed(e);
            }
        }
    }

    public void setShowInsertDeleteDialogs(boolean showInsertDeleteDialogs)
    {
        fShowInsertDeleteDialogs = showInsertDeleteDialogs;
    }

    public boolean getShowInsertDeleteDialogs()
    {
        return fShowInsertDeleteDialogs;
    }

    /**
     * Palette indexed by the values in the color data array; the array itself is stored, not a
     * copy.
     */
    public void setBackgroundColorMap(Color[] colorMap)
    {
        fColorMap = colorMap;
    }

    public Color[] getBackgroundColorMap()
    {
        return fColorMap;
    }

    /**
     * Per-cell palette indices laid out [row][column]; the array itself is stored, not a copy.
     */
    public void setBackgroundColorData(int[][] colorData)
    {
        fColorData = colorData;
    }

    public int[][] getBackgroundColorData()
    {
        return fColorData;
    }

    private Color getBackgroundColorAtIndex(int index)
    {
        return fColorMap[index];
    }

    /**
     * Null when no palette or index data is set, or when the cell falls outside the index array;
     * otherwise the palette color at the cell's stored index.
     */
    Color getBackgroundColorAt(int row, int column)
    {
        if (fColorMap == null || fColorData == null)
        {
            return null;
        }
        else
        {
            // lengths[0] and lengths[1] are compared as the row and column extents; a 3x4 index
            // array colors rows 0–2 and columns 0–3, and other cells return null.
            int[] lengths = ArrayUtils.getLengths(fColorData);
            if (lengths[0] > row && lengths[1] > column)
            {
                return getBackgroundColorAtIndex(fColorData[row][column]);
            }
            return null;
        }
    }
    
    public Action getUndoAction()
    {
        return fUndoAction;
    }
    
    public Action getRedoAction()
    {
        return fRedoAction;
    }
}
