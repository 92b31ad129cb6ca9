/*
 * Displays a record list as a sortable Swing table; all data, capabilities and edits go through a
 * RecordlistTableModel, and this class adds selection, editing, column and preference behaviour
 * around it. The constructor wires selection models, renderers, editors, actions and popup menus,
 * then applies stored column visibility, order and widths. Row selection is tracked twice:
 * SelectionRecorder keeps the order in which rows were picked, for actions and chron listeners,
 * and RecordlistSelectionTracker stores primary-field identifiers so that tableChanged can
 * reselect the same records after a full data refresh. Text cells become editable only through
 * EditingAction, run from a menu or a slow second click, which marks one cell for the edit;
 * check-box cells are always editable. When a preference key was given, column layout is stored in
 * Prefs under keys built from it.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TableCell;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.IntervalSelectionModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetResultObservable;
import com.mathworks.widgets.spreadsheet.UndoActionFactory;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Class <code>RecordlistTable</code> is the display component for a record
 * list. It is configured by a <code>RecordlistTableModel</code> which,
 * in turn, is configured by a <code>IRecordlistModel</code>.
 */
public class RecordlistTable extends DefaultSortableTable
                             implements IRecordContainer, IRecordlistFieldConfig,
                                        IRecordlistMutator, IRecordValueMutator,
                                        IActionProvider, IUndoOpProvider {
    /**
     * all editing and creation happens through the associated
     * <code>RecordlistTableModel</code>.
     */
    protected RecordlistTableModel fRLTM = null;

    /**
     * Read by the methods that add and remove the context menu on the scroll pane's column header
     * view; while true, those methods do their work.
     */
    private static final boolean USE_HEADER_CONTEXT_MENUS = true;

    /**
     * Suffix appended to every preference key below, so changing it makes the table ignore all
     * values stored under an earlier suffix.
     */
    private static final String RELEASE_EXTENSION = "B2_";
    // change this when changing the set of column order/hidden/width keys in defaults.

    protected static final String PREF_HIDDEN_COLUMNS =
        "RLHidden" + RELEASE_EXTENSION;
    /**
     * Width keys get the table key, an underscore and the view column position appended; see
     * getColumnWidthPref.
     */
    protected static final String PREF_WIDTH_COLUMNS =
        "RLWidth" + RELEASE_EXTENSION;
    /**
     * The stored value is the colon-separated string produced by encodeColumnMap.
     */
    protected static final String PREF_ORDER_COLUMNS =
        "RLOrder" + RELEASE_EXTENSION;

    /**
     * Only the existence of this key matters: the constructor writes it, and
     * setInitialShownColumns and setInitialShownColumnWidths write defaults only while it is
     * absent.
     */
    protected static final String PREF_PREVIOUSLY_INITIALIZED =
        "RLPrevInit" + RELEASE_EXTENSION;

    /**
     * When null, loadPrefs and savePrefs do nothing, so column layout lives only in memory.
     */
    protected String fPrefKey = null;

    /**
     * Holds the primary-field identifiers of the selected records (or of interval endpoints) plus
     * the pending create and duplicate flags that tableChanged consumes.
     */
    protected RecordlistSelectionTracker fRLST = null;

    /**
     * Empty until createActions sizes it to the number of editable fields.
     */
    protected boolean[] fEditableColumnIsCurrentlyEditable = ArrayUtils.EmptyPrimitives.BOOLEAN;

    /**
     * Gates the deletable, duplicatable and editable checks and the initial enablement of
     * creation; copying and opening ignore it.
     */
    protected boolean fEditable = true;

    // rows selected at the last selection change
    private int[] fLastSelectedRows = EIntA;

    // chronological selection before the last change during an update
    private List<Integer> fLastChronSelectedList = null;

    /**
     * Last settled anchor of the column selection, as a view index; -2 matches no clicked column,
     * so no slow-click edit can start before the first column selection.
     */
    private int fLastAnchorColumn = -2;

    /**
     * Stamped on every row selection event and every settled column anchor change; mouseClicked
     * compares the current time against it to tell a slow second click from a click that has just
     * made the selection.
     */
    private Date fLastDateSelectionChanged = new Date();

    /**
     * View row of the cell opened by doRename, or -1 when none; isCellEditable reads it.
     */
    private int fCurrentlyEditingRow = -1;

    /**
     * Model column of that cell; isCellEditable converts it to a view index on each call, so a
     * column moved during an edit is still matched.
     */
    private int fCurrentlyEditingCol = -1;

    /**
     * action which implements copying.
     */
    protected MJAbstractAction fCopyingAction = null;
    
    /**
     * action which implements record creation.
     */
    protected MJAbstractAction fCreationAction = null;
    
    /**
     * action which implements list refresh.
     */
    protected MJAbstractAction fRefreshAction = null;
    
    /**
     * action which implements deleting.
     */
    protected MJAbstractAction fDeletionAction = null;
    
    /**
     * action which implements duplicating.
     */
    protected MJAbstractAction fDuplicationAction = null;
    
    /**
     * action which implements opening.
     */
    protected MJAbstractAction fOpeningAction = null;
    
    /**
     * action which implements selectAll.
     */
    protected MJAbstractAction fSelectAllAction = null;
    
    /**
     * action which implements the default action (e.g. for opening).
     */
    protected MJAbstractAction fDefaultAction = null;
    
    // The actions for editing a record. These are implemented by the
    // <code>EditingAction</code> class, defined below. There is one
    // <code>EditingAction</code> object for each editable field.
    private EditingAction[] fEditingActions = null;
    
    // The undo action; provided by the table model.
    private MJAbstractAction fUndoAction = null;
    
    // The redo action; provided by the table model.
    private MJAbstractAction fRedoAction = null;
    
    // this array, indexed by field, indicates whether this table
    // has a particular field hidden from the user or not.
    private boolean[] fColumnHidden = null;
    
    // TableColumns of hidden fields, indexed by field. A column is
    // stored here when it is removed from the table and added back
    // when the field is shown again, so its cell editor stays with it.
    private TableColumn[] fTableColumns = null;

    /**
     * Shown on popup triggers while at least one row is selected; setters, setDefaultAction and
     * cleanup can replace it or set it to null.
     */
    private MJPopupMenu fSelectionPopupMenu = null;
    /**
     * Shown on popup triggers while no row is selected.
     */
    private MJPopupMenu fNoSelectionPopupMenu = null;
    /**
     * Built once in the constructor from the show/hide check items and reused for every header
     * popup.
     */
    private MJPopupMenu fHeaderPopupMenu = null;

    /**
     * True while tableChanged runs; SelectionRecorder then leaves the tracker's remembered records
     * alone and saves the chronological order before each event.
     */
    private boolean fInUpdate = false;
    
    /**
     * Set once a Graphics was available to measure the font; until then every doLayout retries
     * setting the row height.
     */
    private boolean fRowHeightSetWithGraphics = false;

    /**
     * Created on the first add and cleared on remove, so a removal detaches exactly the instance
     * that was added.
     */
    private MouseListener fEmptyHeaderMouseListener = null;
    
    /**
     * One daemon Timer shared by every table in the process, created on the first click that
     * qualifies for a slow-click edit; being a daemon, it does not keep the VM running.
     */
    private static Timer sEditingTimer = null;

    /**
     * this constructor is used by <code>RecordlistTableModel</code>.
     */
    public RecordlistTable(final IRecordlistModel model){
        // Wraps the model in a new RecordlistTableModel and passes no preference key, so column
        // visibility, order and widths are neither loaded nor saved.
        this(new RecordlistTableModel(model), null);
    }

    public RecordlistTable(final IRecordlistModel model, final String prefsKey){
        // Same wrapping; prefsKey names the preference set this table reads and writes.
        this(new RecordlistTableModel(model), prefsKey);
    }

    /**
     * this constructor is used by subclasses of <code>RecordlistTableModel</code>.
     */
    public RecordlistTable(final RecordlistTableModel rltm){
        // No preference key, so column layout is kept only in memory.
        this(rltm, null);
    }

    /**
     * the only other constructor used by subclasses of <code>RecordlistTableModel</code>.
     */
    public RecordlistTable(final RecordlistTableModel rltm,
                           final String prefsKey){
        // While this call runs, the fields declared with initializers still hold their defaults,
        // so any override the superclass constructor reaches, such as tableChanged or setFont,
        // must cope with null fRLST, fObservable and fCellPainter.
        super(rltm);

        // Off Windows, the column model is swapped for one that tolerates out-of-range lookups;
        // this has to happen before the column selection model is replaced below, or the
        // replacement would go onto the discarded model.
        if (!PlatformInfo.isWindows()){
            fixColumnModel();
        }

        // Both fields are final and both are read by createActions and the action classes, so they
        // must be set before createActions runs further down.
        fInputMap = ActionUtils.createMInputMap(this);
        fActionHelper = new ActionHelper();
        
        // We need to set the full cell selection stuff before we start to create
        // the table
        setFullCellSelection(false);

        fRLTM = rltm;

        // Created before any selection listener is added, so rememberSelectedRecords has a tracker
        // to write to from the first selection event.
        fRLST = new RecordlistSelectionTracker();

        // rememberSelectedRecords casts the row selection model to IntervalSelectionModel to read
        // its intervals, so a replacement model must keep that type.
        setSelectionModel(new IntervalSelectionModel());

        // The RecordlistTable can no longer turn off cell selection.
        setCellSelectionEnabled(true);

        // fill in the table header corner.
        setFillEmptyColumnHeader(true);

        // Kept in a field because tableChanged removes and re-adds this exact instance around bulk
        // reselection.
        fRowSelectionRecorder = new SelectionRecorder();
        getSelectionModel().addListSelectionListener(fRowSelectionRecorder);
        
        // Column selection model that refuses to remove a single column
        // index while rows are selected.
        ListSelectionModel specialColumnSelectionModel = new DefaultListSelectionModel() {
            @Override
            public void removeSelectionInterval(final int index0, final int index1) {
                // Removal is skipped only for a single valid column index while a row is selected;
                // for example, with row 3 selected, removeSelectionInterval(2, 2) does nothing,
                // while (2, 4), or any call with no rows selected, goes through.
                if ((index0 < 0) || (index0 != index1) || (getSelectedRowCount() < 1)){
                    super.removeSelectionInterval(index0, index1);
                }
            }
        };

        // replace the column selection model.
        getColumnModel().setSelectionModel(specialColumnSelectionModel);


        // Attached to the new column selection model, so fLastAnchorColumn and the selection
        // timestamp follow column clicks.
        specialColumnSelectionModel.addListSelectionListener(new ColumnSelectionRecorder());


        // When the model also supplies icons, it becomes the icon provider for the renderers, the
        // editor and the width calculations; rows start 17 px high, and setRowHeight then ensures
        // they fit the tallest icon.
        if (fRLTM.isRecordIconProvider()){
            fRIP = fRLTM;
            setRowHeight(17);

            if (fRLTM.isRecordSecondaryIconProvider()){
                fRSIP = fRLTM;
            }
        }

        // Must precede the later setFont, setForeground and setBackground calls, which forward to
        // the painter only once it exists.
        initCellPainter();
        
        // The renderers are created after fRIP and fRSIP are set so they receive the providers;
        // object text is left-aligned and numbers right-aligned.
        setDefaultRenderer(Object.class, new FullRLTCellRenderer(SwingConstants.LEFT,
                                                                 fRIP, fRSIP));
        setDefaultRenderer(Number.class, new FullRLTCellRenderer(SwingConstants.RIGHT,
                                                                 fRIP, fRSIP));

        // create default editors by data type
        setDefaultEditor(Object.class, new FieldEditor(new MJTextField()));
        // Each class gets its own editor instance; createActions later puts a separate editor on
        // each editable text column.
        setDefaultEditor(Number.class, new FieldEditor(new MJTextField()));

        // Assigned before loadPrefs, which reads it.
        fPrefKey = prefsKey;

        // Since we handle column sizing ourselves, we use no auto resizing.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // add a CellViewer.
        setCellViewerEnabled(true);

        // turn on right selection
        setRightSelectionEnabled(true);

        // Both arrays are indexed by model field and must exist before getShowHideMenuItems, which
        // reads fColumnHidden through isFieldShowing.
        fColumnHidden = new boolean[getFieldCount()];
        fTableColumns = new TableColumn[getFieldCount()];

        // Built while every column is still visible; each item's action listens to the column
        // model and updates its check mark when loadPrefs hides fields.
        fHeaderPopupMenu = new HeaderPopupMenu(getShowHideMenuItems());

        // createActions must run before loadPrefs: it looks up each editable field's column by
        // name to attach an editor, and JTable.getColumn throws for a column that loadPrefs has
        // already removed.
        createActions();
        loadPrefs();

        fRLTM.setPrivateDeletionObserver(new ObserverAdapter(fRLTM));

        fSelectionPopupMenu = new DefaultSelectionPopupMenu(this);
        fNoSelectionPopupMenu = new DefaultNoSelectionPopupMenu(this);

        // MouseL handles clicks right of the cell text, double-click default actions and
        // slow-click editing.
        addMouseListener(new MouseL());
        
        // Header popup triggers on the table header reach the show/hide menu through this
        // listener.
        getTableHeader().addMouseListener(new HeaderListener());
        


        // mark the preferences for this key as previously initialized.
        Prefs.setBooleanPref(PREF_PREVIOUSLY_INITIALIZED + fPrefKey, true);

        // track appearance focus with an appearance focus listener.
        setHasAppearanceFocus(true);

        // The dispatcher turns focus events into appearance-focus events; AppFocusL keeps
        // fIsPrimaryFocusOwner up to date, and FieldEditor uses it to pick colors.
        final AppearanceFocusDispatcher afd = new AppearanceFocusDispatcher();
        afd.addAppearanceFocusListener(new AppFocusL());
        addFocusListener(afd);
        
        ListColorUtils.setupForList(this);

        // Created last; tableChanged checks it for null because the superclass constructor can
        // call tableChanged before this line.
        fObservable = new SpreadsheetResultObservable();
    }

    // Replaces the column model with one that returns a junk column
    // for out-of-range lookups instead of failing.
    private void fixColumnModel() {
        // Lookups return a placeholder instead of throwing: an index outside 0..count-1 yields a
        // new TableColumn carrying the junk identifier, and a null or junk identifier maps back to
        // -1.
        final DefaultTableColumnModel junkColumnModel = new DefaultTableColumnModel() {
            public static final String JUNK_TABLE_COLUMN = "_JUNK_TABLE_COLUMN_";

            public TableColumn getColumn(final int columnIndex) {
                if ((columnIndex < 0) || (columnIndex >= getColumnCount())) {
                    // may be called with columnIndex of -1, if the sorting column is
                    // hidden, and no sorting column is set.
                    final TableColumn junkTableColumn = new TableColumn(columnIndex);
                    junkTableColumn.setIdentifier(JUNK_TABLE_COLUMN);
                    return junkTableColumn;
                }

                return super.getColumn(columnIndex);
            }

            public int getColumnIndex(final Object columnIdentifier) {
                if ((columnIdentifier == null) ||
                    ((columnIdentifier instanceof String) && columnIdentifier.equals(JUNK_TABLE_COLUMN))) {
                    // may be called with an identifier of null or JUNK_TABLE_COLUMN, if the sorting column is
                    // hidden, and no sorting column is set.
                    return -1;
                }

                return super.getColumnIndex(columnIdentifier);
            }
        };

        // Copies the existing columns in view order, so the replacement model starts with the same
        // layout before it is installed.
        for (int i = 0; i < getColumnCount(); i++) {
            junkColumnModel.addColumn(getColumnModel().getColumn(i));
        }

        setColumnModel(junkColumnModel);
    }

    /**
     * if this is the first we've seen this preferences
     * collection, propagate the set of columns we should show
     * to the set of columns to hide.
     */
    private static void setInitialHiddenColumns(final String prefsKey,
                                                final int[] colsToHide) {
        // Runs only before any table has been built with this key, because the constructor writes
        // the marker; later calls leave stored user choices untouched.
        final boolean previouslyInitialized = Prefs.exists(PREF_PREVIOUSLY_INITIALIZED + prefsKey);
        if (!previouslyInitialized){
            int columnHiddenString = 0;
            // Field i sets bit i + 1, the same encoding savePrefs writes and loadPrefs reads;
            // hiding fields 1 and 3 gives 4 + 16 = 20.
            for (final int element : colsToHide) {
                columnHiddenString += (0x00000002 << element);
            }
            Prefs.setIntegerPref(PREF_HIDDEN_COLUMNS + prefsKey,
                                 columnHiddenString);
        }
    }

    /**
     * set the default set of columns to show (and order).
     */
    public static void setInitialShownColumns(final String sharedPrefsKey,
                                              final int[] colsToShow,
                                              final int fullFieldCount) {
        // Converts the shown list to its complement, which is what the hidden-columns preference
        // stores.
        setInitialHiddenColumns(sharedPrefsKey,
                                getColsToHideFromColsToShow(colsToShow,
                                                            fullFieldCount));
    }

    /**
     * set the default set of columns's widths.
     */
    public static void setInitialShownColumnWidths(final String sharedPrefsKey,
                                                   final int[] columnWidths) {
        // Same first-use guard as for hidden columns; widths are stored by position 0..length-1,
        // and loadPrefs applies them by view column position.
        final boolean previouslyInitialized = Prefs.exists(PREF_PREVIOUSLY_INITIALIZED + sharedPrefsKey);
        if (!previouslyInitialized){
            for (int i = 0; i < columnWidths.length; i++){
                setColumnWidthPref(sharedPrefsKey, i, columnWidths[i]);
            }
        }
    }

    /**
     * Returns, in ascending order, every index in 0..fullFieldCount-1 that is absent from
     * colsToShow; with 5 fields and colsToShow {0, 3} the result is {1, 2, 4}. The result's length
     * assumes colsToShow holds distinct indices within that range.
     */
    private static int[] getColsToHideFromColsToShow(final int[] colsToShow,
                                                     final int fullFieldCount) {
        final int[] colsToHide = new int[fullFieldCount - colsToShow.length];
        int current = 0;
        for (int i = 0; i < fullFieldCount; i++){
            boolean foundIt = false;
            for (final int element : colsToShow) {
                if (i == element){
                    foundIt = true;
                }
            }

            if (!foundIt){
                colsToHide[current] = i;
                current++;
            }
        }
        return colsToHide;
    }

    /**
     * The key is the width prefix, the table key, '_' and the column position; defaultWidth is
     * returned when no value is stored.
     */
    private static int getColumnWidthPref(final String prefsKey,
                                          final int columnIndex,
                                          final int defaultWidth){
        return Prefs.getIntegerPref(PREF_WIDTH_COLUMNS + prefsKey + '_' + columnIndex,
                                    defaultWidth);
    }

    private static void setColumnWidthPref(final String prefsKey,
                                           final int columnIndex,
                                           final int width){
        Prefs.setIntegerPref(PREF_WIDTH_COLUMNS + prefsKey + '_' + columnIndex,
                             width);
    }

    /**
     * Hidden-field bitmask used when no hidden-columns preference exists, in savePrefs' encoding;
     * 0 shows every field.
     */
    protected int getDefaultHiddenColumnsPref(){
        return 0; // override in subclasses as necessary.
    }

    /**
     * Load the column preferences.
     */
    protected void loadPrefs() {

        // Three steps in order: hide fields, reorder, then size; the order matters because the
        // stored order and widths refer to positions among the visible columns.
        if (fPrefKey != null) {

            int colHideInt = Prefs.getIntegerPref(PREF_HIDDEN_COLUMNS + fPrefKey,
                                                  getDefaultHiddenColumnsPref());
            // Walks bits 1 to 30, hiding field cnt when bit cnt + 1 is set, and stops once test
            // reaches colHideInt. Example: 10 (bits 1 and 3) hides fields 0 and 2, then stops when
            // test becomes 16.
            int cnt = 0;
            int test = 1;
            while (cnt<30 && (test<colHideInt)) {
                test = test<<1;
                if ((test&colHideInt) == test) {
                    hideField(cnt);
                }
                cnt++;
            }

            if (Prefs.exists(PREF_ORDER_COLUMNS + fPrefKey)){
                final String order = Prefs.getStringPref(PREF_ORDER_COLUMNS + fPrefKey);
                final int[] columnMap = decodeColumnMap(order);

                // Visible columns ranked by model index; each stored map entry is such a rank, not
                // a raw model index.
                final TableColumn[] modelColumns = getColumnsInModel();

                try {
                    // For each target position, the column with the stored rank is found in the
                    // current view and moved there. With map 2:0:1 and view [A, B, C], ranked 0,
                    // 1, 2, C moves to position 0, giving [C, A, B], and the later moves leave
                    // that order unchanged.
                    for (int dstIndex = 0; dstIndex < columnMap.length; dstIndex++){
                        final TableColumn column = modelColumns[columnMap[dstIndex]];
                        final TableColumn[] modelOrder = getColumnsInView();
                        for (int modelSrcIndex = 0; modelSrcIndex < modelOrder.length; modelSrcIndex++){
                            if (getColumnsInView()[modelSrcIndex].equals(column)){
                                moveColumn(modelSrcIndex, dstIndex);
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Can happen if moving columns on a table that has
                    // since changed; we simply ignore the stored order then.
                }
            }

            // Widths are applied by view position after the reordering, matching how savePrefs
            // wrote them; 130 px is used for positions with no stored width.
            TableColumnModel tcm = getColumnModel();
            for (int i = 0; i < getColumnCount(); i++){
                int width = getColumnWidthPref(fPrefKey, i, 130);
                tcm.getColumn(i).setPreferredWidth(width);
            }

            // Passing -1 means no column is being dragged, so the stored preferred widths are
            // pushed into the actual column widths.
            sizeColumnsToFit(-1);
        }
    }

    /**
     * This method can be used to set up the standard renderers.
     */
    public void useStandardRenderers(){
        // Restores the renderers the constructor installs, for example after usePrintingRenderers.
        setDefaultRenderer(Object.class, new FullRLTCellRenderer(SwingConstants.LEFT,
                                                                 fRIP, fRSIP));
        setDefaultRenderer(Number.class, new FullRLTCellRenderer(SwingConstants.RIGHT,
                                                                 fRIP, fRSIP));
    }

    /**
     * This method can be used to set up the printing renderers.
     */
    public void usePrintingRenderers(){
        // The printing renderers are given only the primary icon provider, not the secondary one.
        setDefaultRenderer(Object.class, new PrintingRLTCellRenderer(SwingConstants.LEFT,
                                                                     fRIP));
        setDefaultRenderer(Number.class, new PrintingRLTCellRenderer(SwingConstants.RIGHT,
                                                                     fRIP));
    }

    /**
     * Save the preferences
     */
    public void savePrefs() {
        // Writes the three values loadPrefs reads: the hidden-field bitmask, widths by view
        // position, and the view order as ranks by model index.
        if (fPrefKey != null) {
            int colHideInt = 0;
            for (int i=0; i<fColumnHidden.length; i++) {
                if (fColumnHidden[i] == true) {
                    // Field i sets bit i + 1; hiding fields 0 and 2 stores 2 + 8 = 10.
                    colHideInt += (0x00000002<<i);
                }
            }
            Prefs.setIntegerPref(PREF_HIDDEN_COLUMNS + fPrefKey,colHideInt);

            TableColumnModel tcm = getColumnModel();
            for (int i = 0; i < getColumnCount(); i++){
                // Saves the current width rather than the preferred width, so widths the user has
                // dragged are kept.
                setColumnWidthPref(fPrefKey, i, tcm.getColumn(i).getWidth());
            }

            final TableColumn[] modelColumns = getColumnsInModel();
            final TableColumn[] modelOrder = getColumnsInView();
            final int[] columnMap = new int[modelColumns.length];

            // columnMap[j] is the model-index rank of the column at view position j, with columns
            // compared by identity. Visible model columns 0, 2 and 5 shown as 5, 0, 2 give ranks
            // 2:0:1:.
            for (int i = 0; i < modelColumns.length; i++){
                for (int j = 0; j < modelColumns.length; j++){
                    if (modelColumns[i] == modelOrder[j]){
                        columnMap[j] = i;
                    }
                }
            }

            Prefs.setStringPref(PREF_ORDER_COLUMNS + fPrefKey, encodeColumnMap(columnMap));
        }
    }

    /**
     * Appends each entry followed by a colon, so {2, 0, 1} becomes 2:0:1:.
     */
    private static String encodeColumnMap(final int[] columnMap){
        final StringBuilder sb = new StringBuilder(columnMap.length * 2);
        for (final int element : columnMap) {
            sb.append(element).append(':');
        }
        return sb.toString();
    }

    /**
     * String.split drops the trailing empty piece left by the final colon, so 2:0:1: decodes to
     * {2, 0, 1}; a non-numeric piece throws NumberFormatException.
     */
    private static int[] decodeColumnMap(final String columnMapString){
        final String[] elements = columnMapString.split(":");
        final int[] returned = new int[elements.length];
        for (int i = 0; i < returned.length; i++){
            returned[i] = Integer.parseInt(elements[i]);
        }
        return returned;
    }

    /**
     * Collects the columns currently in the column model (hidden fields are absent, having been
     * removed) sorted by ascending model index.
     */
    private TableColumn[] getColumnsInModel(){
        @SuppressWarnings("unchecked")
        final Enumeration<TableColumn> modelColumnEnum = getColumnModel().getColumns();
        final List<TableColumn> modelColumnList = new ArrayList<TableColumn>(1);
        while (modelColumnEnum.hasMoreElements()){
            modelColumnList.add(modelColumnEnum.nextElement());
        }

        Collections.sort(modelColumnList, new Comparator<TableColumn>(){
            public int compare(final TableColumn c0, final TableColumn c1){
                if (c0.getModelIndex() < c1.getModelIndex()){
                    return -1;
                } else if (c0.getModelIndex() == c1.getModelIndex()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return modelColumnList.toArray(new TableColumn[modelColumnList.size()]);

    }

    /**
     * Returns the columns in the column model's order, which is the view order.
     */
    private TableColumn[] getColumnsInView(){
        final TableColumn[] returned = new TableColumn[getColumnCount()];
        @SuppressWarnings("unchecked")
        final Enumeration<TableColumn> contentEnum = getColumnModel().getColumns();
        int i = 0;
        while (contentEnum.hasMoreElements()){
            returned[i] = contentEnum.nextElement();
            i++;
        }

        for (int j = 0; j < getColumnCount(); j++){
            returned[j] = getColumnModel().getColumn(j);
        }

        return returned;
    }



    // IRecordContainer overrides

    public int getRecordCount(){
        // Counts model rows through the table model, not through the view.
        return fRLTM.getRowCount();
    }

    public int getFieldCount(){
        return fRLTM.getColumnCount();
    }

    public String getFieldName(final int fieldIndex){
        return fRLTM.getColumnName(fieldIndex);
    }

    public Class getFieldClass(final int fieldIndex){
        return fRLTM.getColumnClass(fieldIndex);
    }

    public int getPrimaryFieldIndex(){
        return fRLTM.getPrimaryFieldIndex();
    }

    /** Paints while holding the table model's semaphore. */
    public void paint(final Graphics g) {
        // Painting holds the model's semaphore, so code that changes the data while holding the
        // same lock cannot run in the middle of a paint.
        synchronized (fRLTM.getSemaphore()) {
            super.paint(g);
        }
    }

    /** Overridden to set height, if necessary. */
    public void setFont(final Font font) {
        super.setFont(font);

        // Null when a font is set during superclass construction, before initCellPainter has run.
        if (fCellPainter != null){
            fCellPainter.setFont(font);
        }
        // The row height is recomputed for the new font; while no Graphics is available, this call
        // changes nothing.
        setTableRowHeight();
    }

    public void doLayout() {
        // Keeps retrying until a Graphics has been obtained once, since before that there is
        // nothing to measure the font with.
        if (!fRowHeightSetWithGraphics){
            setTableRowHeight();
        }
        super.doLayout();
    }

    private void setTableRowHeight(){
        // Stays -1 when getGraphics returns null, and setRowHeight ignores values of 0 or less, so
        // the height is left unchanged.
        int height = -1;
        final Graphics g = getGraphics();
        if (g != null) {
            final FontMetrics fm = g.getFontMetrics();
            height = fm.getHeight();
            // getGraphics hands out a new context, which is disposed right after measuring.
            g.dispose();
            fRowHeightSetWithGraphics = true;
        }
        setRowHeight(height);
    }

    public void setRowHeight(final int rowHeight){
        // With an icon provider whose tallest icon has a positive height, the height is raised to
        // at least icon height + 1; a 15 px font with 16 px icons gives 17.
        int adjustedHeight = rowHeight;
        if (fRIP != null){
            final int iconHeight = fRIP.getMaxIconHeight();
            if (iconHeight > 0){
                /* if no icons assume no icon height... just in case someone
                   installs an icon provider after changing the font */
                adjustedHeight = Math.max(rowHeight, iconHeight + 1);
            }
        }
        // Requests of 0 or less are ignored entirely, which is what makes setTableRowHeight's -1 a
        // no-op.
        if (rowHeight > 0) {
            super.setRowHeight(adjustedHeight);
        }
    }

    public boolean isRecordCreator(){ return fRLTM.isRecordCreator(); }

    public void createRecord() {
        // The tracker snapshot and pending flag come first, then any open edit is committed, then
        // the model creates; tableChanged later consumes the flag to scroll to the new record and
        // start renaming it.
        prepSelectionTrackerForCreate();
        stopCellEditing();
        fRLTM.createRecord();
    }

    // passthrough implementation for IRecordCreator
    public void setCreationObserver(final ICreationObserver mco){
        fRLTM.setCreationObserver(mco);
    }

    // IRecordlistDeleter implementation

    public boolean isRecordDeleter(){ return fRLTM.isRecordDeleter(); }

    /**
     * False whenever the table is not editable, whatever the model says.
     */
    public boolean areRecordsDeletable(int[] recordIndices){
        return fEditable && fRLTM.areRecordsDeletable(recordIndices);
    }

    /**
     * Takes model row indices; deleteSelection converts view rows before calling this.
     */
    public void deleteRecords(int[] recordIndices){
        fRLTM.deleteRecords(recordIndices);
    }

    public void setDeletionObserver(IDeletionObserver mdo){
        fRLTM.setDeletionObserver(mdo);
    }

    // IDuplicator implementation

    public boolean isRecordDuplicator(){ return fRLTM.isRecordDuplicator(); }

    public boolean areRecordsDuplicatable(final int[] recordIndices){
        return fEditable && fRLTM.areRecordsDuplicatable(recordIndices);
    }

    public void duplicateRecords(final int[] recordIndices){
        // The tracker is prepared before the model acts, so the full-table update that follows
        // sees the duplication flag.
        prepSelectionTrackerForDuplicate();
        fRLTM.duplicateRecords(recordIndices);
    }

    public void setDuplicationObserver(final IDuplicationObserver mdo){
        fRLTM.setDuplicationObserver(mdo);
    }

    // IRefresher

    private boolean isRefresher(){
        return fRLTM.isRefresher();
    }

    /**
     * Does nothing when the model is not a refresher.
     */
    private void refresh(){
        if (isRefresher()){
            fRLTM.refresh();
        }
    }

    // implements IRecordValueMutator interface

    public boolean isRecordEditor(){ return fRLTM.isRecordEditor(); }

    /**
     * False whenever the table is not editable, whatever the model says.
     */
    public boolean areRecordsEditable(final int[] recordIndices, final int fieldIndex){
        return fEditable && fRLTM.areRecordsEditable(recordIndices, fieldIndex);
    }

    public void setRecordValues(final int[] recordIndices,
                                final int fieldIndex,
                                final Object[] values){
        fRLTM.setRecordValues(recordIndices, fieldIndex, values);
    }

    public void setEditingObserver(final IEditingObserver meo){
        fRLTM.setEditingObserver(meo);
    }

    /**
     * passthrough method for <code>getEditingDescriptions</code> of the table model.
     */
    public String[] getEditingDescriptions(){
        return fRLTM.getEditingDescriptions();
    }


    /**
     * passthrough method for <code>getEditableFields</code> of the table model.
     */
    public int[] getEditableFields(){
        return fRLTM.getEditableFields();
    }

    // interface IActionProvider implementation
    
    public MJAbstractAction getAction(final int actionIndex){
        // Maps numeric codes to actions; any other code gives null, as does any capability the
        // model lacks, because such an action is never created.
        MJAbstractAction returnedAction = null;

        switch (actionIndex){
          case 0: // copying
              returnedAction = fCopyingAction;
              break;
          case 10: // creation
              returnedAction = fCreationAction;
              break;
          case 15: // refresh
              returnedAction = fRefreshAction;
              break;
          case 20: // deletion
              returnedAction = fDeletionAction;
              break;
          case 30: // duplication
              returnedAction = fDuplicationAction;
              break;
          case 40: // opening
              returnedAction = fOpeningAction;
              break;
          case 45: // default
              returnedAction = fDefaultAction;
              break;
          case 50: // select all
              returnedAction = fSelectAllAction;
              break;
          default:
              break;
        }
        return returnedAction;
    }

    public MJAbstractAction[] getEditingActions(){
        // Returns a copy of the array, so callers cannot replace the table's own entries; slots
        // belonging to Boolean fields are null.
        return fEditingActions != null ? fEditingActions.clone() : null;
    }

    public MJAbstractAction[] getInsertActions(){
        // Always null.
        return null;
    }

    public void setDefaultAction(final MJAbstractAction defaultAction){
        // Rebinds Enter to the new action and builds a new selection popup menu after the default
        // action has been set.
        fDefaultAction = defaultAction;
        registerAsDefaultAction(defaultAction);
        setSelectionPopupMenu(new DefaultSelectionPopupMenu(this));
    }

    public MJAbstractAction getDefaultAction(){
        return fDefaultAction;
    }

    // IRecordOpener

    public boolean isRecordOpener(){ return fRLTM.isRecordOpener(); }

    public boolean areRecordsOpenable(int[] recordIndices){
        // Not gated by fEditable, so records can be opened in a read-only table.
        return fRLTM.areRecordsOpenable(recordIndices);
    }

    public void openRecords(int[] recordIndices){
        fRLTM.openRecords(recordIndices);
    }

    public void setOpeningObserver(IOpeningObserver moo){
        fRLTM.setOpeningObserver(moo);
    }   

    // IRecordCopier

    public boolean isRecordCopier(){ return fRLTM.isRecordCopier(); }

    public boolean isRecordFieldCopier(){ return fRLTM.isRecordFieldCopier(); }

    /**
     * Not gated by fEditable, so copying works in a read-only table.
     */
    public boolean areRecordsCopyable(final int[] recordIndices){
        return fRLTM.areRecordsCopyable(recordIndices);
    }

    public void copyRecords(final int[] recordIndices){
        fRLTM.copyRecords(recordIndices);
    }

    public void copyRecords(int[] recordIndices, int fieldIndex){
        fRLTM.copyRecords(recordIndices, fieldIndex);
    }

    public void setCopyingObserver(ICopyingObserver mco){
        fRLTM.setCopyingObserver(mco);
    }

    // copy, delete, duplicate or open the selection, converting the
    // selected rows to model indices.
    private void copySelection(){
        // Rows are passed in the order they were selected, converted to model indices; a field
        // copier also gets the model index of getSelectedColumn(), which is the lowest selected
        // view column.
        if (isRecordFieldCopier()){
            copyRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()),
                        convertColumnIndexToModel(getSelectedColumn()));
        } else {
            copyRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
        }
    }

    /**
     * Keeps the chronological order while converting to model rows.
     */
    private void deleteSelection(){
        deleteRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }
    
    private void duplicateSelection(){
        duplicateRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }
    
    private void openSelection(){
        openRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }  

    /**
     * Converts each view row in turn; an empty array gives an empty result.
     */
    public int[] convertRowIndicesToUnderlyingModel(final int[] rowIndices){
        final int length = rowIndices.length;
        final int[] modelIndices = new int[length];
        for (int i = 0; i < length; i++){
            modelIndices[i] = convertRowIndexToUnderlyingModel(rowIndices[i]);
        }
        return modelIndices;
    }


    public int convertRowIndexToUnderlyingModel(final int row) {
        int tRow = super.convertRowIndexToUnderlyingModel(row);
        return tRow;
    }


    /**
      * set the filter for records pertaining to field fieldIndex.
      * this call passes through to the table model.
      */
      public void setFilter(final IRecordFilter recordFilter, final int fieldIndex){
          fRLTM.setFilter(recordFilter, fieldIndex);
    }


    // make a table that autosaves columns and their widths.
    public void setAutoSaveColumnPrefs(final boolean autoSave){
        // The flag is set first; under the listener's lock, the listener is then added to or
        // removed from the column model current at this call, at most once, as tracked by
        // fColumnPrefsListenerAdded.
        fAutoSaveColumnPrefs = autoSave;

        synchronized (fColumnPrefsListener) {
            if (autoSave && !fColumnPrefsListenerAdded) {
                getColumnModel().addColumnModelListener(fColumnPrefsListener);
                fColumnPrefsListenerAdded = true;
            } else if (!autoSave && fColumnPrefsListenerAdded) {
                getColumnModel().removeColumnModelListener(fColumnPrefsListener);
                fColumnPrefsListenerAdded = false;
            }
        }
    }

    public boolean getAutoSaveColumnPrefs(){
        return fAutoSaveColumnPrefs;
    }

    public void showField(final int fieldIndex) {
        // Saves prefs after a show only when autosave is on.
        showFieldAtInitialization(fieldIndex);
        if (fAutoSaveColumnPrefs){
                savePrefs();
        }
    }


    // adds the saved column back to the table and moves it
    // toward its field position.
    private void showFieldAtInitialization(final int fieldIndex) {
        // No-op when the field is already showing. The stored column is appended last and moved to
        // min(fieldIndex, last view index); with fields 0, 2, 3 and 4 showing, showing field 1
        // appends it at 4 and moves it to 1, but earlier hides or moves can leave it elsewhere.
        if (fColumnHidden[fieldIndex]) {
            fColumnHidden[fieldIndex] = false;
            addColumn(fTableColumns[fieldIndex]);
            moveColumn(getColumnCount()-1,
                       Math.min(fieldIndex, getColumnCount()-1));
            sizeColumnsToFit(-1);
            // Editing actions recheck their enablement, because EditingAction also requires its
            // field to be showing.
            reexamineEditingActions();
        }
    }

    public void hideField(final int fieldIndex) {
        hideFieldAtInitialization(fieldIndex);
        if (fAutoSaveColumnPrefs){
            savePrefs();
        }
    }

    private void hideFieldAtInitialization(final int fieldIndex) {
        // No-op when already hidden. The column is looked up by its field name as identifier, and
        // the first match is taken, so field names need to be distinct.
        if (!fColumnHidden[fieldIndex]) {
            fColumnHidden[fieldIndex] = true;

            TableColumn tc = this.getColumn(this.getFieldName(fieldIndex));
            // Kept so that showField re-adds the same TableColumn with its cell editor and width.
            fTableColumns[fieldIndex] = tc;

            removeColumn(tc);
            sizeColumnsToFit(-1);

            reexamineEditingActions();
        }
    }

    /**
     * Null entries, the slots of Boolean fields, are skipped; a null event is passed because
     * valueChanged reads only the current selection.
     */
    private void reexamineEditingActions(){

        if (fEditingActions == null) { return; }

        for (EditingAction action : fEditingActions) {
            if (action != null) {
                action.valueChanged(null);
            }
        }
    }

    /**
     * Takes a model field index.
     */
    public boolean isFieldShowing(final int index){ return fColumnHidden[index] == false; }


    public MJPopupMenu getSelectionPopupMenu() {
        return fSelectionPopupMenu;
    }

    public MJPopupMenu getNoSelectionPopupMenu() {
        return fNoSelectionPopupMenu;
    }

    public void setSelectionPopupMenu(final MJPopupMenu selectionPopupMenu) {
        fSelectionPopupMenu = selectionPopupMenu;
    }

    public void setNoSelectionPopupMenu(final MJPopupMenu noSelectionPopupMenu) {
        fNoSelectionPopupMenu = noSelectionPopupMenu;
    }

    public IRecordFilter getFilter(final int fieldIndex){
        return fRLTM.getFilter(fieldIndex);
    }

    // helper methods

    /**
     * create all actions for which this record list table is enabled.
     */
    protected void createActions() {
        // Select-all exists for every table; the other actions exist only when the model reports
        // the matching capability.
        fSelectAllAction = new ActionUtils.SelectAllAction(fActionHelper);

        if (isRecordOpener()){
            fOpeningAction = new RLTOpeningAction();
            
            // default action should be opening
            fDefaultAction = fOpeningAction;
            // Opening becomes the default action, run by Enter and by a plain double click;
            // setDefaultAction can replace it later.
            registerAsDefaultAction(fDefaultAction);
        }

        if (isRecordCreator()){
            fCreationAction = new ActionUtils.CreationAction(fActionHelper);
            // Enablement is taken from fEditable once here; a later setEditable does not change
            // it.
            fCreationAction.setEnabled(fEditable);
        }

        if (isRefresher()){
            fRefreshAction = new RefreshAction();
        }

        if (isRecordCopier()){
            fCopyingAction = new RTLCopyingAction();
        }

        if (isRecordDuplicator()){
            fDuplicationAction = new RLTDuplicationAction();
        }

        if (isRecordDeleter()){          
            fDeletionAction = new RLTDeletionAction();
            // Deletion is registered in the table's input and action maps.
            registerWithInputAndActionMaps(fDeletionAction);
        }

        if (isRecordEditor()) {

            int[] editableFields = getEditableFields();
            // Both arrays are indexed by position in getEditableFields(), not by field index.
            fEditingActions = new EditingAction[editableFields.length];
            fFieldEditors = new FieldEditor[editableFields.length];

            for (int i=0; i<editableFields.length; i++) {
                int fieldIdx = editableFields[i];
                // This runs before loadPrefs hides or reorders any column, so view and model
                // column indices still coincide here.
                if (!getColumnClass(fieldIdx).equals(Boolean.class)) {
                    fEditingActions[i] = new EditingAction(i);

                    // create field editor, add to column
                    fFieldEditors[i] = new FieldEditor(new MJTextField());
                    // Each editable text field gets its own editor on its column, found by field
                    // name; EditingAction uses the editor in the same array slot. Boolean fields
                    // get neither, since check boxes are always editable through isCellEditable.
                    getColumn(getFieldName(editableFields[i])).setCellEditor(fFieldEditors[i]);
                }
            }

            fEditableColumnIsCurrentlyEditable = new boolean[editableFields.length];
        }

        // get & register undo, redo actions
        fUndoAction = UndoActionFactory.getUndoAction(fRLTM);
        // Undo and redo come from the table model and are registered whatever the model's other
        // capabilities.
        fRedoAction = UndoActionFactory.getRedoAction(fRLTM);
        registerWithInputAndActionMaps(fUndoAction);
        registerWithInputAndActionMaps(fRedoAction);
    }


    protected void registerWithInputAndActionMaps(final MJAbstractAction action) {
        ActionUtils.registerWithInputAndActionMaps(action, fInputMap, getActionMap());
    }

    protected void registerAsDefaultAction(final Action action){
        // Enter is bound by the action's NAME value, and the action map is keyed by the same
        // value, so two actions with equal names would share one slot.
        fInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                      action.getValue(Action.NAME));
        getActionMap().put(action.getValue(Action.NAME), action);
    }
    
    /**
     *
     * check the given <code>MouseEvent</code> and, if it is a popup
     * event, pop up the appropriate popup menu (depending on what
     * is selected in the table)
     *
     * @param me the mouse event to inspect
     */
    protected void processPossiblePopup(final MouseEvent me) {
        // Picks the menu by whether any row is selected; the event is consumed only when a menu
        // was shown, so a null menu lets the event pass on.
        if (me.isPopupTrigger()){
            final Object source = me.getSource();
            if (source instanceof Component){
                if (getSelectedRows().length > 0) {
                    if (fSelectionPopupMenu != null) {
                        fSelectionPopupMenu.show((Component)source, me.getX(), me.getY());
                        me.consume();
                    }
                } else {
                    if (fNoSelectionPopupMenu != null) {
                        fNoSelectionPopupMenu.show((Component)source, me.getX(), me.getY());
                        me.consume();
                    }
                }
            }
        }
    }
    
    // whether or not there is a selection
    private boolean hasSelection(){
        // Returns false for an empty table without consulting the selection.
        return getRowCount() == 0 ? false : getSelectedRow() != -1;
    }

    public void selectAll(){
        // Selects rows 0..recordCount-1 in the primary column: first a plain selection of row 0 to
        // set the anchor, then an extending one to the last row. With 10 records this selects rows
        // 0 through 9. Both calls go through changeSelection, which accepts the primary column.
        final int recordCount = getRecordCount();
        if (recordCount > 0){
            final int viewPrimaryFieldIndex =
                convertColumnIndexToView(getPrimaryFieldIndex());
            changeSelection(0, viewPrimaryFieldIndex, false, false);
            changeSelection(recordCount - 1,
                            viewPrimaryFieldIndex, false, true);
        }
    }

    /**
     * shows the header popup menu on popup trigger events.
     */
    private class HeaderListener extends MouseAdapter {
                
        /**
         * Popup triggers are checked on both press and release, because platforms report them on
         * different events.
         */
        public void mousePressed(final MouseEvent me) {
            super.mousePressed(me);
            
            processPossibleHeaderPopup(me);
        }

        public void mouseReleased(final MouseEvent me) {
            super.mouseReleased(me);
            
            processPossibleHeaderPopup(me);
        }

        private void processPossibleHeaderPopup(final MouseEvent me) {
            if (me.isPopupTrigger()) {
                final Object source = me.getSource();
                if (source instanceof Component){
                    // Always the same header menu; it is not rebuilt when fields change, and its
                    // items track the column model themselves.
                    fHeaderPopupMenu.show((Component) source,
                                          me.getX(),
                                          me.getY());
                    me.consume();
                }
            }
        }                
    }

    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        
        addContextMenuToEmptyColumnHeader();

        // Also hooks the scroll pane: the header context menu goes on its column header view, and
        // an OffTableMouseListener goes on the viewport for clicks below the rows.
        final JScrollPane scrollPane = getEnclosingScrollPane();
        if (scrollPane != null) {
            final JViewport viewport = scrollPane.getViewport();
            final MouseListener[] listeners = viewport.getMouseListeners();
            
            // The scroll pane can be configured more than once, so an existing
            // OffTableMouseListener is looked for by type to avoid adding a second one.
            boolean addOurListener = true;
            for (final MouseListener listener : listeners) {
                if (listener instanceof OffTableMouseListener) {
                    addOurListener = false;
                    break;
                }
            }
            
            if (addOurListener) {
                viewport.addMouseListener(getOffTableMouseListener());
            }
        }
    }

    protected void unconfigureEnclosingScrollPane() {
        removeContextMenuFromEmptyColumnHeader();
        super.unconfigureEnclosingScrollPane();
    }

    /**
     * Null when the table is not inside a scroll pane's viewport.
     */
    private Component getScrollPaneColumnHeaderView() {
        Component columnHeaderView = null;

        final JScrollPane scrollPane = getEnclosingScrollPane();
        if (scrollPane != null) {
            columnHeaderView = scrollPane.getColumnHeader().getView();
        }

        return columnHeaderView;
    }

    /**
     * Counts only a direct JViewport parent whose own parent is a JScrollPane.
     */
    private JScrollPane getEnclosingScrollPane() {
        JScrollPane enclosingScrollPane = null;

        Container parent = getParent();
        if (parent instanceof JViewport){
            parent = parent.getParent();
            if (parent instanceof JScrollPane){
                enclosingScrollPane = (JScrollPane) parent;
            }
        }

        return enclosingScrollPane;
    }

    private void addContextMenuToEmptyColumnHeader() {
        if (!USE_HEADER_CONTEXT_MENUS) {
            return;
        }

        final Component emptyHeaderView = getScrollPaneColumnHeaderView();
        if (emptyHeaderView != null) {
            // The same instance is reused, so the remove method detaches exactly what was added.
            if (fEmptyHeaderMouseListener == null) {
                fEmptyHeaderMouseListener = new HeaderListener();
            }
            emptyHeaderView.addMouseListener(fEmptyHeaderMouseListener);
        }
    }

    private void removeContextMenuFromEmptyColumnHeader() {
        if (!USE_HEADER_CONTEXT_MENUS) {
            return;
        }

        final Component emptyHeaderView = getScrollPaneColumnHeaderView();
        if (emptyHeaderView != null) {
          emptyHeaderView.removeMouseListener(fEmptyHeaderMouseListener);
        }

        // Cleared even when no header view was found, so the next add creates a fresh listener.
        fEmptyHeaderMouseListener = null;
    }

    // actions

    /**
     * action for copying
     */
    private class RTLCopyingAction extends ActionUtils.CopyingAction
                                       implements ListSelectionListener {
        /**
         * Starts disabled and registers on the row selection model; the immediate
         * valueChanged(null) sets the real state for the current selection.
         */
        RTLCopyingAction(){
            super(fActionHelper);

            setEnabled(false);
            selectionModel.addListSelectionListener(this);
            valueChanged(null);
        }
        
        public void valueChanged(final ListSelectionEvent le){
            // Enabled when any row is selected and the model accepts those rows, passed as model
            // indices.
            setEnabled(hasSelection() &&
                       areRecordsCopyable(convertRowIndicesToUnderlyingModel(getSelectedRows())));
        }
    }


    private class RefreshAction extends ActionUtils.BaseAction {
        RefreshAction(){
            super("refresh", "Refresh", fInputMap,
                  getActionMap());
        }

        public void actionPerformed(final ActionEvent ae){
            refresh();
        }
    }

    /** 
     * action for duplicating
     */
    private class RLTDuplicationAction extends ActionUtils.DuplicationAction
                                           implements ListSelectionListener { 
        RLTDuplicationAction() {
            super(fActionHelper);
           
            // enablement follows the selection
            selectionModel.addListSelectionListener(this);
            valueChanged(null);
        }
        
        public void valueChanged (final ListSelectionEvent le) {
            // Also false when the table is not editable, through areRecordsDuplicatable.
            setEnabled(hasSelection() &&
                       areRecordsDuplicatable(convertRowIndicesToUnderlyingModel(getSelectedRows()))); 
        }              
    }
    
    
    private class RLTDeletionAction extends ActionUtils.DeletionAction
                                        implements ListSelectionListener {
        RLTDeletionAction(){
            super(fActionHelper);

            selectionModel.addListSelectionListener(this);
            valueChanged(null);
        }

        public void valueChanged(final ListSelectionEvent le){
            // Also false when the table is not editable, through areRecordsDeletable.
            setEnabled(hasSelection() &&
                       areRecordsDeletable(convertRowIndicesToUnderlyingModel(getSelectedRows())));
        }
    }



    private class RLTOpeningAction extends ActionUtils.OpeningAction
                                       implements ListSelectionListener { 
        RLTOpeningAction() {
            super(fActionHelper);

            // enablement follows the selection
            selectionModel.addListSelectionListener(this);
            valueChanged(null);
        }
        
        public void valueChanged (final ListSelectionEvent le) {
            // Ignores fEditable, as opening does throughout.
            setEnabled(hasSelection() &&
                       areRecordsOpenable(convertRowIndicesToUnderlyingModel(getSelectedRows())));
        }              
    }

    /**
     * Action for editing a record.
     * The action itself is conservative--in that it checks whether
     * there is a selected record before enabling itself.
     */
    private class EditingAction extends MJAbstractAction
        implements ListSelectionListener {

        /**
         * Position in getEditableFields() and fFieldEditors, not a field index.
         */
        private int fIndIntoFieldArray = -1;

        EditingAction(int indIntoFieldArray){
            // The label is the model's editing description at the same position; the component
            // name is RecordEditing followed by that position.
            super(getEditingDescriptions()[indIntoFieldArray]);
            setComponentName("RecordEditing"+indIntoFieldArray);
            this.fIndIntoFieldArray = indIntoFieldArray;
            selectionModel.addListSelectionListener(this);
            valueChanged(null);
        }

        /**
         * Once an editing action is triggered, perform the requested edit
         * by opening up the appropriate edit box on top of the cell
         * requested.
         */
        public void actionPerformed (final ActionEvent ae) {
            // Start editing this action's field on the currently selected row.
            doRename(getSelectedRow(), getEditableFields()[fIndIntoFieldArray],
                     fFieldEditors[fIndIntoFieldArray]);
        }

        public void valueChanged (final ListSelectionEvent le) {
            // enabled for exactly one selected, editable record whose field is showing.
            int[] editableFields = getEditableFields();
            final int[] selectedRows = convertRowIndicesToUnderlyingModel(getSelectedRows());
            // The selection is converted to model rows before the model is asked; with two rows
            // selected every editing action is disabled, even if both rows are editable.
            final boolean enabled = fEditable && (selectedRows.length == 1) &&
                areRecordsEditable(selectedRows,
                                   editableFields[fIndIntoFieldArray]) &&
                isFieldShowing(editableFields[fIndIntoFieldArray]);
            setEnabled(enabled);
        }
    }

    private class MouseL extends MouseAdapter {

        /**
         * Off any row, only a popup is checked; on a row but past the last column, the selection
         * is cleared; on a cell, unless on Mac or with full-cell selection, a press right of the
         * cell's text clears the selection.
         */
        public void mousePressed(final MouseEvent e) {
            super.mousePressed(e);
            
            final Point pressedPoint = e.getPoint();
            final int pressedRow = rowAtPoint(pressedPoint);
            final int pressedCol = columnAtPoint(pressedPoint);

            if (pressedRow == -1){
                processPossiblePopup(e);
                return;
            }
            
            if (pressedCol == -1) {
                // clicked past any columns--but on a row. 
                handleOffTableClick(e);
                return;
            }
            
            // On Mac or with full-cell selection, a press anywhere in a cell keeps whatever
            // selection the table made.
            if (PlatformInfo.isMacintosh() || getFullCellSelection()) {
                processPossiblePopup(e);
                return;
            }
            
            // Windows selection around text to avoid excess mouse downs
            final String selectionText = getValueAt(pressedRow, pressedCol).toString();
            final FontMetrics fm = getFontMetrics(getFont());
            final int textWidth = fm.stringWidth(selectionText);
            
            // 2px is the cell padding
            int iconWidth = 0;
            if (accountForPrimaryIconWidth(pressedCol)){
                iconWidth = fRIP.getMaxIconHeight() + 2;
            }

            // Text extent = text width + 2 px padding + icon (max icon height + 2, treating icons
            // as square), then + 6 px for the editor. With 40 px text and 16 px icons: 40 + 2 + 18
            // = 60, so the limit is 66; a press 70 px into the cell clears the selection, one at
            // 50 px does not.
            final int cellContentWidth =  textWidth + 2 + iconWidth;
            
            // 6 is the CellEditor width....
            final int cellFoundWidth = cellContentWidth + 6;  

            final Rectangle bounds = getCellRect(pressedRow, pressedCol, true);  
            final int cellFoundX = pressedPoint.x - bounds.x;
            // Cleared through this class's changeSelection(-1, -1), which takes the clearing path
            // because column -1 matches no field.
            if (cellFoundX >= (cellFoundWidth)) {
                //If the click is in the greyed out width to the right
                //of the cell text here, clear the selection
                changeSelection(-1,-1,false,false);                
            }
            
            processPossiblePopup(e);
        }

        public void mouseClicked(final MouseEvent e) {
            super.mouseClicked(e);

            final int clickCount = e.getClickCount();
            if (clickCount == 0) {
                return;
            }
            
            // Even counts (2, 4, ...) act as double clicks and odd counts as single clicks; a zero
            // count was already ignored.
            switch (clickCount % 2) {
            case 0:
                  // A double click with only button 1 runs the default action.
                  if (((e.getModifiers() | MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) &&
                          fDefaultAction != null) {
                      // Runs only when the modifiers have no bit other than BUTTON1_MASK, so a
                      // double click with a modifier key or another button does not run the
                      // default action.
                      fDefaultAction.actionPerformed(new ActionEvent(RecordlistTable.this,
                                                                     e.getModifiers(),
                                                                     "Default"));
                      e.consume();
                  }
                  
                  break;

            case 1:
                  // Start edit functionality
                  if (!SwingUtilities.isLeftMouseButton(e) || 
                      (PlatformInfo.isMacintosh() && e.isControlDown())) {
                      // ignore non-left clicks and Mac control-clicks
                      return;
                  }
                  
                  // The current time, compared below with the time of the last selection change.
                  final Date lastDateSelectionChanged = new Date();
                  final Point clickedPoint = e.getPoint();
                  final int clickedRow = rowAtPoint(clickedPoint);
                  final int clickedColumn = columnAtPoint(clickedPoint);
                  
                  if (clickedRow == -1 || clickedColumn == -1) {
                      // we are off a cell but clicked on the row or column header
                      handleOffTableClick(e);
                      return;
                  } 
                              
                  final String valString = getValueAt(clickedRow, clickedColumn).toString();
                  final FontMetrics fontmet = getFontMetrics(getFont());
                                   
                  // 2px is the cell padding.
                  int acctForIcon = 0;
                  // This extent also counts the secondary icon: 40 px text with 16 px primary and
                  // 8 px secondary icons gives acctForIcon 18 + 10 = 28, widthFound 68 and a limit
                  // of 76.
                  if (accountForPrimaryIconWidth(clickedColumn)){
                      acctForIcon = fRIP.getMaxIconHeight() + 2;
                      if (accountForSecondaryIconWidth(clickedColumn)){
                        acctForIcon = acctForIcon + fRSIP.getMaxSecondaryIconHeight() + 2;
                      }
                  } 
                  final int cellTextWidth = fontmet.stringWidth(valString);
                  final int widthFound = cellTextWidth + acctForIcon;
                  final int cellFoundWidth = widthFound + 2 + 6;                    
                  final Rectangle bounds = getCellRect(clickedRow,
                                                       clickedColumn, true);
                  final int cellFoundX = clickedPoint.x - bounds.x;
                  
                  // A click right of the text extent clears the selection; a click within
                  // acctForIcon, on the icons, is consumed and ignored.
                  if (cellFoundX >= (cellFoundWidth)) {
                      //If the click is in the greyed out width to the right
                      //of the cell text, clear the selection
                      handleOffTableClick(e);
                      return;
                      
                  } else if (cellFoundX < acctForIcon) {
                      //If the click is on the icon
                      e.consume();
                      return;
                      
                  }
                  
                  // Boolean columns toggle through their check-box editor, so no rename timer is
                  // started.
                  if (getColumnClass(clickedColumn).equals(Boolean.class)) {
                      // Nothing to do here.
                      return;
                  }
                  
                  // a slow second click on an already selected cell starts an edit.
                  if (clickedColumn == fLastAnchorColumn){
                      // An edit starts only for a click in the same column as the last anchor, on
                      // a row that was selected at the last selection change, more than
                      // max(double-click interval, 2500 ms) / 5 after that change. With a 500 ms
                      // interval the limit is 2500 / 5 = 500 ms; with 3000 ms it is 600 ms. A
                      // click whose own press changed the selection has just restamped the time
                      // and starts nothing.
                      for (final int element : fLastSelectedRows) {
                          if (element == clickedRow){
                              if ((lastDateSelectionChanged.getTime() -
                                   fLastDateSelectionChanged.getTime()) >
                                  (Math.max(MJUtilities.getDoubleClickInterval(),2500)/5)) {
                                  final int[] selectedRows = new int[1];
                                  selectedRows[0] = convertRowIndexToUnderlyingModel(clickedRow);
                                  final int[] editableFieldsIndices = getEditableFields();
                                  if (areRecordsEditable(selectedRows, 
                                                         convertColumnIndexToModel(clickedColumn))) {

                                      // Finds the position in getEditableFields() whose view
                                      // column is the clicked one; if several match, the last
                                      // wins, and -1 means the column is not editable.
                                      int indIntoFieldArray = -1;
                                      for (int editableIdx=0; editableIdx < editableFieldsIndices.length; editableIdx++) {
                                          indIntoFieldArray = 
                                              (clickedColumn == convertColumnIndexToView(editableFieldsIndices[editableIdx])) ? 
                                              editableIdx : indIntoFieldArray;
                                      }
                                      if (indIntoFieldArray != -1) {
                                          if (sEditingTimer == null) {
                                              sEditingTimer = new Timer("RecordlistTable Timer",
                                                                        true);
                                          }
                                          final EditTT edittt = new EditTT(indIntoFieldArray);
                                          // The edit waits one double-click interval, and a press
                                          // in that time cancels it, so a real double click runs
                                          // the default action instead of renaming.
                                          sEditingTimer.schedule(edittt,
                                                                 MJUtilities.getDoubleClickInterval());
                                      }
                                  }
                              }
                          }
                      }
                  }
                  // Updated after every qualifying single click, so the next click is compared
                  // against this column.
                  fLastAnchorColumn = clickedColumn;
                  break;
            }
        }
        
        private void handleOffTableClick(final MouseEvent e) {
            // On Mac or with full-cell selection the selection is kept; the event is consumed
            // either way.
            if (!PlatformInfo.isMacintosh() && !getFullCellSelection()) {
                changeSelection(-1,-1,false,false);
            }
            
            e.consume();
        }
        
        /**
         * Covers platforms whose popup trigger arrives on release.
         */
        public void mouseReleased(final MouseEvent e) {
            super.mouseReleased(e);
            processPossiblePopup(e);
        }
        
        // TimerTask that starts an edit. If it goes off, the edit
        // is initiated. If it is cancelled before it runs
        // by a mouse press, it will never be run. This mechanism
        // allows the MouseListener to capture our needed mouse click.
       private class EditTT extends TimerTask implements MouseListener {
            /**
             * Holds the position in fEditingActions passed to the constructor, not a row.
             */
            private int fRow = -1;

            EditTT(final int i) {
                // Registers on the enclosing table, so any press on it before the timer fires
                // cancels this task.
                addMouseListener(this);
                fRow = i;
            }

            /**
             * Runs on the timer thread, so the edit itself is handed to the event dispatch thread.
             */
            public void run() {
                // its time has come.
                // 1. stop listening for mouse events
                removeMouseListener(this);

                // 2. hand the edit to the editing action
                // on the event dispatch thread.
                SwingUtilities.invokeLater(new DoEdit());
            }

            private class DoEdit implements Runnable {
                /**
                 * Edits whatever row is selected when this runs, through the action's own
                 * actionPerformed.
                 */
                public void run() {
                    // the action does not look at its event.
                    fEditingActions[fRow].actionPerformed(null);
                }
            }

            /**
             * Also detaches the listener, so a cancelled task is no longer referenced by the
             * table.
             */
            public boolean cancel() {
                removeMouseListener(this);
                return super.cancel();
            }

            /**
             * Any press cancels, including the second press of a double click.
             */
            public void mousePressed(final MouseEvent me) {
                cancel();
            }

            public void mouseReleased(final MouseEvent mE) {}
            public void mouseClicked(final MouseEvent mE) {}

            public void mouseEntered(final MouseEvent mE) {}
            public void mouseExited(final MouseEvent mE) {}
        } // end EditTT

    } // end MouseL
    

    /**
     * Availing menu items for displays.
     */

    public MJCheckBoxMenuItem[] getShowHideMenuItems() {
        // One check item per model field, checked while that field shows and named HeaderColumn
        // plus the field index. Each item's action registers a listener on the column model, so
        // every call adds more listeners.
        MJCheckBoxMenuItem[] mi = new MJCheckBoxMenuItem[getFieldCount()];

        for (int i=0; i<mi.length; i++){
            mi[i] = new MJCheckBoxMenuItem(new HeaderCheckBoxAA(getFieldName(i), isFieldShowing(i), i));
            mi[i].setName("HeaderColumn" + i); 
        }

        return mi;
    }

    public MJCheckBoxMenuItem[] getSortMenuItems(){

        // Returns the shared empty array when there are no fields.
        if (getFieldCount() == 0) { return EMJCMIA; }

        MJCheckBoxMenuItem[] sortItems = new MJCheckBoxMenuItem[getFieldCount()];

        for (int colIdx=0; colIdx<getFieldCount(); colIdx++) {
            // Each item is enabled when its field shows and is sortable, and checked when that
            // field is the sort column; choosing one sorts by it with direction 0.
            sortItems[colIdx] =
                new MJCheckBoxMenuItem(new HeaderSortCheckBoxAA(getFieldName(colIdx),
                                                                isFieldShowing(colIdx),
                                                                getSortColumn()==colIdx,colIdx));
            sortItems[colIdx].setName("RecordListTable:" + getFieldName(colIdx));
        }

        return sortItems;
    }

    public MJCheckBoxMenuItem[] getSortDirectionMenuItems(){

        if (getFieldCount() == 0) { return EMJCMIA; }

        // Two items: position 0 for ascending (direction 0) and 1 for descending (direction 1);
        // the descending item is enabled only while bidirectional sorting is on.
        MJCheckBoxMenuItem[] sortItems = new MJCheckBoxMenuItem[2];

        sortItems[0] = 
            new MJCheckBoxMenuItem(new HeaderSortDirCheckBoxAA(RecordlistResources.getSortAscending(),
                                                               0,getSortDirection()));
        sortItems[0].setName("RecordListTable:SortAscending");

        sortItems[1] = 
            new MJCheckBoxMenuItem(new HeaderSortDirCheckBoxAA(RecordlistResources.getSortDescending(),
                                                               1,getSortDirection()));
        sortItems[1].setName("RecordListTable:SortDescending");

        return sortItems;
    }

    private static class HeaderPopupMenu extends MJPopupMenu {
        HeaderPopupMenu(MJCheckBoxMenuItem[] items) {
            setDefaultLightWeightPopupEnabled(false);
            for (MJCheckBoxMenuItem item : items) {
                add(item);
            }
        }
    }

    /**
     * This listens for changes to the column model and responds
     * by issuing savePrefs().
     */
    private class ColumnPrefsListener extends MJAbstractAction
                                      implements TableColumnModelListener {

        public void columnAdded (final TableColumnModelEvent e) {
            // no need for prefs update, since that always follows
            // a showField call anyway.
        }

        public void columnRemoved (final TableColumnModelEvent e) {
            // no need for prefs update, since that always follows
            // a hideField call anyway.
        }

        /**
         * Width changes of columns reach this method, so with autosave on, dragging a column edge
         * saves prefs at every step.
         */
        public void columnMarginChanged (final ChangeEvent e) {
            if (fAutoSaveColumnPrefs){
                savePrefs();
            }
        }

        /**
         * With autosave on, a column drag saves prefs at each move event.
         */
        public void columnMoved (final TableColumnModelEvent e) {
            if (fAutoSaveColumnPrefs){
                savePrefs();
            }
        }
        public void columnSelectionChanged (final ListSelectionEvent e) {};

        public void actionPerformed (final ActionEvent e) {};
    }


    private class HeaderCheckBoxAA extends MJAbstractAction implements TableColumnModelListener {
        private int fIndex = -1;

        HeaderCheckBoxAA(final String name, final boolean isField, final int index) {
            super(name, isField);
            fIndex = index;
            // The primary field's item is disabled, so that field cannot be hidden from the menu.
            if (getPrimaryFieldIndex() == fIndex) {
                setEnabled(false);
            }

            // Listens to the column model so the check mark follows hides and shows from any
            // source, including loadPrefs.
            getColumnModel().addColumnModelListener(this);
        }

        public void actionPerformed(final ActionEvent e) {
            // isSelected gives the state after the user's toggle, so checking shows the field and
            // unchecking hides it.
            if (isSelected()) {
                showField(fIndex);
            } else {
                hideField(fIndex);
            }
        }

        public void columnAdded (final TableColumnModelEvent e) {
            this.setSelected(isFieldShowing(fIndex));
        }

        public void columnRemoved (final TableColumnModelEvent e) {
            this.setSelected(isFieldShowing(fIndex));
        }

        
        public void columnMarginChanged (final ChangeEvent e) {}
        public void columnMoved (final TableColumnModelEvent e) {}

        public void columnSelectionChanged (final ListSelectionEvent e) {}
    }

    private class HeaderSortCheckBoxAA extends MJAbstractAction 
        implements TableColumnModelListener, ChangeListener {

        private int fIndex = -1;

        HeaderSortCheckBoxAA(final String name, final boolean isField,
                             final boolean isSelected, int index) {
            super(name, isSelected);
            // Enablement is computed before fIndex is assigned, so it uses the index argument.
            setEnabled(maySortByColumn(index, isField));
            fIndex = index;
            getColumnModel().addColumnModelListener(this);
            // Sorting-change events keep the check mark on the current sort column.
            addSortingChangeListener(this);
        }

        public void actionPerformed(final ActionEvent e) {
            sortByColumn(fIndex, 0);
        }

        public void columnAdded (final TableColumnModelEvent e) {
            setEnabled(maySortByColumn(fIndex, isFieldShowing(fIndex)));
        }

        public void columnRemoved (final TableColumnModelEvent e) {
            setEnabled(maySortByColumn(fIndex, isFieldShowing(fIndex)));
        }

        public void columnMarginChanged (final ChangeEvent e) {}
        public void columnMoved (final TableColumnModelEvent e) {}
        public void columnSelectionChanged (final ListSelectionEvent e) {}

        public void stateChanged(final ChangeEvent e) {
            setSelected(getSortColumn()==fIndex);
        }

        private boolean maySortByColumn(final int index, final boolean isField) {
            // Sortable only when isField is true and index matches none of the model's unsortable
            // columns; with unsortable {1, 3}, index 3 stays disabled even while showing.
            final int[] unsortableCols = fRLTM.getUnsortableColumns();
            boolean maySort = isField;
            for (final int unsortableCol : unsortableCols) {
                maySort &= (index != unsortableCol);
            }
            return maySort;
        }
    }

    private class HeaderSortDirCheckBoxAA extends MJAbstractAction
                                          implements ChangeListener {
        
        private int fPermanentDirection = 0;

        HeaderSortDirCheckBoxAA(final String name, final int permanentDirection,
                                final int direction) {
            // Checked when the current sort direction equals this item's permanent direction.
            super(name, (direction==permanentDirection) ? true : false);
            fPermanentDirection = permanentDirection;
            if (fPermanentDirection == 1) {
                setEnabled(isBidirectionalSortEnabled());
            }
            addSortingChangeListener(this);
        }

        public void actionPerformed(final ActionEvent e) {
            // Re-sorts the current sort column in this item's direction.
            sortByColumn(getSortColumn(), fPermanentDirection);
        }

        public void stateChanged(final ChangeEvent e) {
            setSelected(getSortDirection()==fPermanentDirection);
            if (fPermanentDirection == 1) {
                setEnabled(isBidirectionalSortEnabled());
            }
        }
    }

        /**
         * Runs on every row selection event: it keeps fSelectionList, the selected view rows in
         * the order they were chosen, and passes the selection to the tracker outside updates.
         */
        private class SelectionRecorder implements ListSelectionListener {
        public void valueChanged(final ListSelectionEvent lse) {
            
            if (fSelectionList == null){
                fSelectionList = new ArrayList<Integer>(1);
            }

            // Snapshot read by mouseClicked's slow second-click check.
            fLastSelectedRows = getSelectedRows(); // remember and
                                                   // deal with selection at a later time.

            fLastDateSelectionChanged = new Date();
            // Outside tableChanged the tracker gets the new selection by identifier; during an
            // update the tracker's record is left alone, and the order before this event is copied
            // to fLastChronSelectedList.
            if (!fInUpdate){                          
                rememberSelectedRecords();
            } else if (!fSelectionList.isEmpty()) {
                // fLastChronSelectedList must always lag fSelectionList by one event.
                fLastChronSelectedList = new ArrayList<Integer>(fSelectionList);
            }


            final int[] selectedRows = getSelectedRows();
            final int selectedRowCount = selectedRows.length;

            // Zero or one selected row resets the order outright.
            if (selectedRowCount == 0){
                fSelectionList.clear();                   // !T0 && !T1 => T2, empty set
                fireChronSelectionChangeEvent(new ChangeEvent(RecordlistTable.this));      // !T0 && !T1 => T2, empty set
            } else if (selectedRowCount == 1){
                fSelectionList.clear();
                fSelectionList.add(selectedRows[0]);      // !T0 && T1 => T2, singleton
                fireChronSelectionChangeEvent(new ChangeEvent(RecordlistTable.this));      // !T0 && T1 => T2, singleton
            } else {
                // During an update, if the set of rows equals the saved set, the saved order is
                // reused; order [7, 2, 4] with new rows {2, 4, 7} stays [7, 2, 4].
                if (fInUpdate && (selectedRows.length == fLastChronSelectedList.size())){
                    // same set of rows as before the update: keep the previous chronological order.
                    final List<?> sortedSelected = new ArrayList(Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(selectedRows)));
                    final List<?> sortedTheOther = new ArrayList(fLastChronSelectedList);
                    Collections.sort((List) sortedSelected);
                    Collections.sort((List) sortedTheOther);
                    if (sortedSelected.equals(sortedTheOther)){
                        // true selection equivalence.
                        fSelectionList = fLastChronSelectedList;
                        fireChronSelectionChangeEvent(new ChangeEvent(RecordlistTable.this));
                        return;
                    }
                }

                // Otherwise the old order is kept for rows still selected, and newly selected rows
                // are appended in ascending index order; [5, 2] becoming {2, 3, 4} gives [2, 3,
                // 4].
                final Integer[] previousSelection =
                    fSelectionList.toArray(new Integer[fSelectionList.size()]);

                // remove the elements that are no longer selected
                // using a record of the previous selection.
                for (int i = previousSelection.length - 1; i >= 0; i--){
                    final int previousElement = previousSelection[i];
                    boolean notInNewSet = true;
                    for (int j = 0; j < selectedRowCount; j++){
                        if (previousElement == selectedRows[j]){
                            notInNewSet = false;
                            break;
                        }
                    }
                    if (notInNewSet){
                        // Removal is by position; walking from the end keeps the positions of
                        // earlier entries valid.
                        fSelectionList.remove(i);
                    }
                }

                final Integer[] newPreviousSelection =
                    fSelectionList.toArray(new Integer[fSelectionList.size()]);
                final int newPreviousSelectionCount = newPreviousSelection.length;

                // add new elements that were previously unselected
                for (int i = 0; i < selectedRowCount; i++){
                    final int candidateElement = selectedRows[i];
                    boolean notInPreviousSet = true;
                    // Compares against the pruned list, so a row that was kept is not appended a
                    // second time.
                    for (int j = newPreviousSelectionCount - 1; j >= 0; j--){
                        if (newPreviousSelection[j] == candidateElement){
                            notInPreviousSet = false;
                            break;
                        }
                    }
                    if (notInPreviousSet){
                        fSelectionList.add(candidateElement);
                    }
                }
                fireChronSelectionChangeEvent(new ChangeEvent(RecordlistTable.this));
            }
        }
    }

    private class ColumnSelectionRecorder implements ListSelectionListener {

        public void valueChanged(final ListSelectionEvent lse) {

            // Only settled events count; an anchor of -1 leaves the last column and timestamp in
            // place.
            if (!lse.getValueIsAdjusting()) {
                ListSelectionModel tcmSelectionModel = getColumnModel().getSelectionModel();
                int anchorIndex = tcmSelectionModel.getAnchorSelectionIndex();
                if (anchorIndex != -1) {
                    // if nothing is selected, we keep around the last-selected column, to properly
                    // respond to any potential display touch-ups taking place.       
                    fLastAnchorColumn = anchorIndex; 
                    fLastDateSelectionChanged = new Date();
                }
            }
        }
    }

    /** Records the chronological row selection. */

    private SelectionRecorder fRowSelectionRecorder;

    /**
     * Above this many selected rows the tracker gets interval endpoints instead of one identifier
     * per row.
     */
    private static final int MAX_INDIVIDUAL_ROW_RESTORE = 1000;

    /**
     * take identifiers from existing rows currently selected and remember them.
     * can be used to get the selection right after a change to the table.
     */
    protected void rememberSelectedRecords(){
        if (fRLST != null){
            if (getSelectedRowCount() > MAX_INDIVIDUAL_ROW_RESTORE){
                // got an overly complex selection; remember the intervals instead.
                final List<Object> selectedRecordList = new ArrayList<Object>();
                // Each interval becomes the identifiers of the rows it lists, which tableChanged
                // reads as the start and end records.
                for (final int[] interval : ((IntervalSelectionModel) getSelectionModel()).getSelectedIntervals()){
                    selectedRecordList.add(getPrimaryRecordIdentifiers(interval));
                }
                fRLST.recordSelection(selectedRecordList);
            } else {
                // Identifiers are primary-field values, so records are reselected by value, and
                // rows with equal values cannot be told apart.
                fRLST.recordSelection(getPrimaryRecordIdentifiers(getSelectedRows()));
            }
        }
    }

    protected void rememberAllRecords(){
        if (fRLST != null){
            fRLST.recordAll(getPrimaryRecordIdentifiers());
        }
    }

    private void prepSelectionTrackerForCreate(){
        final String[] anemaMap = {""};
        // All current identifiers are recorded before the model creates anything; the pending flag
        // set here is read and cleared by tableChanged after the next full-table update.
        rememberAllRecords();
        fRLST.newRecords(anemaMap);
        fRLST.setCreationPending(true);
    }

    private void prepSelectionTrackerForDuplicate(){
        final String[] anemaMap = {""};
        rememberAllRecords();
        fRLST.newRecords(anemaMap);
        fRLST.setDuplicationPending(true);
    }

    /** Overridden to restore the selection after the whole table changed. */
    public void tableChanged(final TableModelEvent tme){
        // notify the observer...
         if (fObservable != null){
            // Observers hear about the change before the superclass handles it and again when
            // done.
            fObservable.notifyRegisteredObservers("WSB: tableChanged");
        }

        // The previous value is restored at the end, so a nested call does not clear the flag for
        // an outer one.
        final boolean initiallyInUpdate = fInUpdate;
        fInUpdate = true;

        // Selection events fired while the superclass updates the table reach SelectionRecorder
        // with fInUpdate set.
        super.tableChanged(tme);

        // the whole table changed, so restore the selection and
        // respond to any pending create or duplicate.
        if (tme.getLastRow() == Integer.MAX_VALUE && tme.getFirstRow() == 0 &&
                                   tme.getColumn() == TableModelEvent.ALL_COLUMNS &&
                                   tme.getType() == TableModelEvent.UPDATE &&
                                   fRLST != null){

            // restore the selection
            final int primaryFieldIndex = getPrimaryFieldIndex(); // managed by table model.

                // Reached only for the event that fireTableDataChanged sends (UPDATE, rows 0 to
                // Integer.MAX_VALUE, all columns), and only once the tracker exists.
                try {
                    final ListSelectionModel sm = getSelectionModel();
                    final List<int[]> intervals = new ArrayList<int[]>();
                    final List<Integer> modelRows = new ArrayList<Integer>();
                    boolean restored = false;

                    // its either all intervals or none...
                    final Object[] newSelection =
                              fRLST.getNewSelectionFromExisting(getPrimaryRecordIdentifiers());

                    // The old selection is cleared first; the tracker's answer decides what comes
                    // back.
                    sm.clearSelection();

                    // Interval mode: each entry holds a start and an end identifier, the rows
                    // holding those values are looked up, the scan stops once both are found, and
                    // entries with a value no longer present are dropped.
                    if (fRLST.recordedIntervalsOnly()){
                        for (final Object selection : newSelection){
                            final Object[] selected = (Object[]) selection;
                            if ((selected != null) &&
                                (selected.length >= 2)){
                                int start = -1;
                                int end = -1;
                                for (int i = 0; i < getRecordCount(); i++){
                                    if (getValueAt(i, primaryFieldIndex).equals(selected[0])){
                                        start = i;
                                    }
                                    if (getValueAt(i, primaryFieldIndex).equals(selected[1])){
                                        end = i;
                                    }
                                    if ((start >= 0) && (end >= 0)){
                                        break;
                                    }
                                }
                                if ((start >= 0) && (end >= 0)){
                                    intervals.add(new int[] { start, end });
                                    restored = true;
                                }
                            }
                        }
                    } else {
                        // Row mode: every row whose primary value equals an identifier is
                        // selected, so a duplicated value selects all of its rows.
                        for (final Object selection : newSelection){
                            for (int i = 0; i < getRecordCount(); i++){
                                if (getValueAt(i, primaryFieldIndex).equals(selection)){
                                    modelRows.add(i);
                                    restored = true;
                                }
                            }
                        }
                    }
                    
                    // make sure the correct column is selected
                    if (restored && (fLastAnchorColumn >= 0)){
                        // Reselects the last anchor column, so the same column stays selected
                        // across the refresh.
                        final int lastAnchor = fLastAnchorColumn;
                        setColumnSelectionInterval(lastAnchor, lastAnchor);
                    }

                    // In row mode, at most one row is added directly, with the usual listener
                    // calls.
                    if (!fRLST.recordedIntervalsOnly() && modelRows.size() < 2){
                        for (final Integer modelRow : modelRows){
                            final int newlySelected = modelRow.intValue();
                            sm.addSelectionInterval(newlySelected, newlySelected);
                        }
                    } else {
                        // For larger restores, both the recorder and the table's own listener are
                        // detached while rows are added, then each is called once with an event
                        // from the lowest to the highest row; rows 3, 7 and 9 give one event
                        // spanning 3..9 instead of three events.
                        getSelectionModel().removeListSelectionListener(fRowSelectionRecorder);
                        selectionModel.removeListSelectionListener(this);
                        int lowIndex = Integer.MAX_VALUE;
                        int highIndex = Integer.MIN_VALUE;

                        if (fRLST.recordedIntervalsOnly()){
                            for (final int[] interval : intervals){
                                sm.addSelectionInterval(lowIndex > interval[0] ? interval[0] : lowIndex,
                                                        highIndex < interval[1] ? interval[1] : highIndex);
                            }
                        } else {
                            for (final Integer modelRow : modelRows){
                                final int newlySelected = modelRow.intValue();
                                lowIndex = lowIndex > newlySelected ?
                                    newlySelected : lowIndex;
                                highIndex = highIndex < newlySelected ?
                                    newlySelected : highIndex;
                                sm.addSelectionInterval(newlySelected, newlySelected);
                            }
                        }
                        selectionModel.addListSelectionListener(this);
                        getSelectionModel().addListSelectionListener(fRowSelectionRecorder);
                        fRowSelectionRecorder.valueChanged(new ListSelectionEvent(this,
                                                                                  lowIndex,
                                                                                  highIndex,
                                                                                  false));
                        valueChanged(new ListSelectionEvent(this,
                                                            lowIndex,
                                                            highIndex,
                                                            false));
                    }
                } catch (Exception ex) {
                    // Listeners are removed and then added, so each ends up registered once,
                    // whether or not the failure came while they were detached.
                    getSelectionModel().removeListSelectionListener(fRowSelectionRecorder);
                    selectionModel.removeListSelectionListener(this);
                    getSelectionModel().addListSelectionListener(fRowSelectionRecorder);
                    selectionModel.addListSelectionListener(this);
                }
            // done setting the selection

            final boolean creationPending = fRLST.isCreationPending();
            final boolean duplicationPending = fRLST.isDuplicationPending();
            // Both flags are cleared here, so a pending create or duplicate is handled by exactly
            // one full-table update.
            fRLST.setCreationPending(false);
            fRLST.setDuplicationPending(false);


            // With nothing pending, any open cell editor is removed without committing; otherwise
            // the first selected row is scrolled into view.
            if (!creationPending && !duplicationPending){
                editingCanceled(new ChangeEvent(this));
            } else {
                final int selectedRow = getSelectedRow();
                if (selectedRow != -1){
                    scrollRectToVisible(getCellRect(selectedRow, 0, false));
                }
            }
            // After a create, the editing action for the primary field, if that field is editable,
            // starts renaming the selected row.
            if (creationPending){
                int creatingActionIndex = -1;
                final int[] editableFields = getEditableFields();
                for (int i = 0; i < editableFields.length; i++){
                    if (editableFields[i] == primaryFieldIndex){
                        creatingActionIndex = i;
                        break;
                    }
                }
                if (creatingActionIndex != -1){
                    final MJAbstractAction[] editingActions = getEditingActions();
                    if (creatingActionIndex <= editingActions.length){
                        editingActions[creatingActionIndex].actionPerformed(null);
                    }
                }
            }
        }

        // Restores the outer value rather than forcing false.
        fInUpdate = initiallyInUpdate;

        // notify the observer again to say we are done with tableChanged
        if (fObservable != null){
            fObservable.notifyRegisteredObservers("WSB: tableChanged Done");
        }
    }
    
    /**
     * Reads the values at the given rows in column getPrimaryFieldIndex() through getValueAt,
     * which takes view indices.
     */
    private Object[] getPrimaryRecordIdentifiers(final int[] recordIndices){
        final int primaryFieldIndex = getPrimaryFieldIndex();

        final Object[] primaryRecordIdentifiers = new Object[recordIndices.length];

        for (int i = 0; i < recordIndices.length; i++){
            primaryRecordIdentifiers[i] = getValueAt(recordIndices[i], primaryFieldIndex);
        }

        return primaryRecordIdentifiers;
    }

    /**
     * Covers every model row 0..getRowCount()-1; used to snapshot all records for the tracker.
     */
    Object[] getPrimaryRecordIdentifiers(){
        final int primaryFieldIndex = getPrimaryFieldIndex();

        final int recordCount = fRLTM.getRowCount();
        final Object[] primaryRecordIdentifiers = new Object[recordCount];

        for (int i = 0; i < recordCount; i++){
            primaryRecordIdentifiers[i] = getValueAt(i, primaryFieldIndex);
        }

        return primaryRecordIdentifiers;
    } 

    /**
     * The cell field editor for use in the table. It is
     * added to the columns of the table when they are created.
     */
    protected TableCellEditor[] fFieldEditors = ETCE;
    /**
     * Shared empty array, so fFieldEditors is never null before createActions.
     */
    private static final TableCellEditor[] ETCE = new TableCellEditor[0];

    /**
     * Text cell editor that shows the value through the editing formatter, next to the record
     * icon, and tracks whether an edit is live so that repeated stop calls commit once.
     */
    private class FieldEditor extends DefaultCellEditor {
        private boolean fLocalIsStillEditing = false;

        /**
         * A focus gain selects the whole text so typing replaces it; only a permanent focus loss
         * commits, so a temporary loss keeps the edit open.
         */
        FieldEditor(final JTextField component) {
            super(component);

            // select all on focus gain; stop editing on permanent focus loss.
            component.addFocusListener(new FocusListener() {
                public void focusGained(final FocusEvent evt) {
                    ((JTextComponent) evt.getSource()).selectAll();
                }

                public void focusLost(final java.awt.event.FocusEvent evt) {
                    if (!evt.isTemporary()) {
                        stopCellEditing();
                    }
                }
            });
        }

        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            // Line border in the table foreground color, plus 1 px padding on every side except 4
            // px left and 13 px right, off Mac only.
            final CompoundBorder compound =
                BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getTableForegroundColor(RecordlistTable.this),
                                                                                  1),
                                                   BorderFactory.createEmptyBorder(1, PlatformInfo.isMacintosh() ? 1 : 4, 1, PlatformInfo.isMacintosh() ? 1 : 13));
                                                         
            // editorComponent here is the inherited DefaultCellEditor field, the text field; the
            // local MJPanel of the same name declared below shadows it only from its declaration
            // on.
            editorComponent.setBorder(compound);
            // The superclass is given this formatted string rather than the raw value.
            final String disp = sEditingFormatter.format(value);
            Icon recordIcon = null;
            if (accountForPrimaryIconWidth(column)) {
                recordIcon = fRIP.getRecordIcon(row);
            }

            // Mac uses the row's list background for the current focus state; other platforms use
            // the plain table background.
            Color backgroundColor = PlatformInfo.isMacintosh() ? getTableBackgroundColor(table, row) : table.getBackground();

            Color foregroundColor = getTableForegroundColor(table);        
                 

            final JTextComponent c = (JTextComponent) super.getTableCellEditorComponent(table, disp, isSelected, row, column);            

            // Read-only data starts empty; a value quoted at both ends gets editor escaping and,
            // once per text field, a StringEditingKeyListener; anything else shows the formatted
            // text.
            if (value instanceof IReadOnlyData &&
                ((IReadOnlyData)value).isReadOnly()){
                c.setText("");
            } else if (value != null && (value instanceof String) && ((((String)value).startsWith("\"")) && ((String)value).endsWith("\""))) {
                // if string is quoted on the first and last characters, insert into the cell editor with updated escaping
                // so that it applies to the cell editing context (as in, truly text).
                c.setText(StringClassUtils.updateStringEscapesForEditor(value));
                
                // add the string editing key listener once.
                 if (c.getKeyListeners().length == 0) c.addKeyListener(new StringEditingKeyListener());
            } else {
                c.setText(disp.toString());
            }

            c.setBackground(backgroundColor);
            c.setForeground(foregroundColor);
            c.setFont(table.getFont());

            // The text field fills one panel, and that panel sits right of an icon label inside
            // the returned holder; the holder, not the text field, is what the table displays.
            MJPanel editorComponent = new MJPanel();
            editorComponent.setLayout(new BorderLayout());
            editorComponent.setBackground(backgroundColor);
            editorComponent.setForeground(foregroundColor);

            MJPanel holderComponent = new MJPanel();
            holderComponent.setLayout(new BorderLayout());

            MJLabel iconComponent = new MJLabel();
            iconComponent.setBackground(backgroundColor);
            iconComponent.setForeground(foregroundColor);
            // The icon is drawn in its selected look; it is null when the column is not the
            // primary one or no provider exists.
            iconComponent.setIcon(createSelectedIcon(recordIcon));
            iconComponent.setOpaque(true);

            editorComponent.add(c, BorderLayout.CENTER);
            holderComponent.add(iconComponent, BorderLayout.WEST);
            holderComponent.add(editorComponent, BorderLayout.CENTER);         

            // Marks the edit as live for stopCellEditing.
            fLocalIsStillEditing = true;
            return holderComponent;
        }

        public boolean stopCellEditing() {
            boolean returned = true;
            // Only a live edit commits and clears the editing cell; otherwise true is returned
            // without committing, so the focus-loss call that follows an explicit stop does
            // nothing.
            if (fLocalIsStillEditing){
                fLocalIsStillEditing = false;
                returned = super.stopCellEditing();

                fCurrentlyEditingRow = -1;
                fCurrentlyEditingCol = -1;
            }
            return returned;
        }

        public void cancelCellEditing() {
            // Always clears the editing cell, so isCellEditable turns false for it.
            fLocalIsStillEditing = false;
            super.cancelCellEditing();
            fCurrentlyEditingRow = -1;
            fCurrentlyEditingCol = -1;
        }

        private Color getTableBackgroundColor(final JTable table, final int row){
            // Passes fIsPrimaryFocusOwner so the editor's colors follow appearance focus.
            return ListColorUtils.getListBackgroundColor(table, row, false, fIsPrimaryFocusOwner);
        }

        private Color getTableForegroundColor(final JTable table){
            return ListColorUtils.getListForegroundColor(table, false, fIsPrimaryFocusOwner);
        }
    }

    private boolean stopCellEditing(){
        // True when no edit is open; otherwise the editor's own result.
        return cellEditor == null ? true : cellEditor.stopCellEditing();
    }

    /**
     * The editing row and model column are set before editCellAt, because editCellAt asks
     * isCellEditable, which allows only this marked cell and check boxes; focus then goes to the
     * editor's text field rather than to the holder panel.
     */
    private void doRename(final int row, final int column, final TableCellEditor editor) {
        fCurrentlyEditingRow = row;
        fCurrentlyEditingCol = column;

        editCellAt(row, convertColumnIndexToView(column));
        ((DefaultCellEditor) editor).getComponent().requestFocus();
    }


    private class AppFocusL implements AppearanceFocusListener {

        public void appearanceFocusLost(final AppearanceFocusEvent e) {
            final Component first = e.getFocusEvent().getComponent();
            Component second = e.getFocusEvent().getOppositeComponent();
            boolean isCousin = false;
            // Walks up from the component gaining focus; if the component losing focus is that
            // component or one of its ancestors, as when the table loses focus to its own cell
            // editor, appearance focus is kept.
            while (!isCousin && (second != null)) {
                isCousin = second.equals(first);
                second = second.getParent();
            }
            if (!isCousin) {
                setIsPrimaryFocusOwner(false);
            }
        }

        public void appearanceFocusGained(final AppearanceFocusEvent e) {
            // Any gain restores appearance focus.
            setIsPrimaryFocusOwner(true);
        }
    }



    private void setIsPrimaryFocusOwner(final boolean focusOwner) {
        setHasAppearanceFocus(focusOwner);
    }

    /**
     * Reports the appearance-focus state, not keyboard focus.
     */
    public boolean hasAppearanceFocus() {
        return fIsPrimaryFocusOwner;
    }
    
    private void setHasAppearanceFocus(final boolean hasAppearanceFocus){
        fIsPrimaryFocusOwner = hasAppearanceFocus;
    }

    /**
     * Read by FieldEditor for colors; the constructor starts it as true.
     */
    private boolean fIsPrimaryFocusOwner;

    /**
     * Selected view rows in the order chosen; created lazily by SelectionRecorder or
     * getSelectedRowsChron.
     */
    private List<Integer> fSelectionList = null;

    public void changeSelection(final int row, final int column,
                                final boolean isToggle, final boolean isExtend) {
        // Selection is allowed only in the primary field or an editable field, both compared as
        // model indices. Elsewhere, without full-cell selection and off Mac, the selection is
        // cleared while its anchors are kept; otherwise the same row's primary column is selected
        // instead. Column -1 converts to -1 and matches no field.
        final int[] editableFieldIndices = getEditableFields();
        final int viewColumnIndex = convertColumnIndexToModel(column);
        boolean makesSense = viewColumnIndex == getPrimaryFieldIndex();
        if (!makesSense){
            for (final int fieldIndex : editableFieldIndices) {
                makesSense |= (fieldIndex == convertColumnIndexToModel(column));
            }
        }

        if (makesSense){
            super.changeSelection(row, column, isToggle, isExtend);
        } else {
            final boolean allowFullCellSelection = PlatformInfo.isMacintosh() || getFullCellSelection();
            if (!allowFullCellSelection) {
                // without full cell selection (and not on a Mac), do not select these cells.
                clearSelectionKeepingAnchorRow();
            } else {
                // select the primary field of the row instead.
                super.changeSelection(row,
                                      convertColumnIndexToView(getPrimaryFieldIndex()),
                                      isToggle, isExtend);
            }
        }
    }

    private void clearSelectionKeepingAnchorRow() {
        // The row anchor survives the clear, and the column anchor is set directly to
        // getPrimaryFieldIndex().
        final int anchorSelectionIndex = getSelectionModel().getAnchorSelectionIndex();
        clearSelection(); // reset the selection to none, except for the anchor.
        getSelectionModel().setAnchorSelectionIndex(anchorSelectionIndex);
        getColumnModel().getSelectionModel().setAnchorSelectionIndex(getPrimaryFieldIndex());           
    }

    /**
     * Returns a copy as int[], empty rather than null when nothing was recorded.
     */
    public int[] getSelectedRowsChron(){
        if (fSelectionList == null){
            fSelectionList = new ArrayList<Integer>(1);
        }
        final int[] returned = new int[fSelectionList.size()];

        for (int i = 0; i < fSelectionList.size(); i++){
            returned[i] = fSelectionList.get(i).intValue();
        }

        return returned;
    }

    private transient List<ChangeListener> fChronSelectionListeners = null;

    /**
     * Copy-on-write: adding and removing build a new list, so firing can iterate while listeners
     * change; a listener already present is not added again.
     */
    public void addChronSelectionChangeListener(final ChangeListener l){
        if (fChronSelectionListeners == null){
            fChronSelectionListeners = new ArrayList<ChangeListener>(2);
        }

        if (!fChronSelectionListeners.contains(l)){
            final List<ChangeListener> lNew = new ArrayList<ChangeListener>(2);
            lNew.addAll(fChronSelectionListeners);
            lNew.add(l);
            fChronSelectionListeners = lNew;
        }
    }

    public void removeChronSelectionChangeListener(final ChangeListener l){
        if (fChronSelectionListeners != null &&
            fChronSelectionListeners.contains(l)){
            final List<ChangeListener> lNew = new ArrayList<ChangeListener>(2);
            lNew.addAll(fChronSelectionListeners);
            lNew.remove(l);
            fChronSelectionListeners = lNew;
        }
    }

    public List<ChangeListener> getChronSelectionChangeListeners(){
        // A copy, or an immutable empty list when none were ever added.
        return fChronSelectionListeners == null ? Collections.<ChangeListener>emptyList() :
               new ArrayList<ChangeListener>(fChronSelectionListeners);
    }

    protected void fireChronSelectionChangeEvent(final ChangeEvent e) {
        if (fChronSelectionListeners != null) {
            // Iterates a snapshot, so a listener that adds or removes listeners does not affect
            // this round.
            final List<ChangeListener> listenersCopy = new ArrayList<ChangeListener>(2);
            listenersCopy.addAll(fChronSelectionListeners);
            final int listenerCount = listenersCopy.size();

            for (int lcv=0;lcv<listenerCount;++lcv) {
                (listenersCopy.get(lcv)).stateChanged(e);
            }
        }
    }

    /**
     * Off by default; when on, or on Mac, a click anywhere in a cell keeps the selection, and
     * off-table clicks select the last row.
     */
    private boolean fFullCellSelection;
// This method is for allowing the application to specifiy whether a full cell or its text should
// be selected when a user left mouse-clicks on it. By default, it is set to false.
public void setFullCellSelection(final boolean setting){
        fFullCellSelection = setting;      
    }
    
    
    /**
     * For getting the full cell selection value.
     *
     * @return fFullCellSelection - a boolean for whether or not this table uses full cell selection
     */
    boolean getFullCellSelection(){
        return fFullCellSelection;
    }

    

    
    /**
     * contains a reference to the table in a weakreference so that the 
     * garbage collector can still pick this up.
     */     
    public MouseListener getOffTableMouseListener(){
       // Returns a new listener on each call; configureEnclosingScrollPane adds one only when none
       // is present.
       return new OffTableMouseListener(this);         
    }

    private static class OffTableMouseListener extends MouseAdapter {
        /**
         * Weak, so the viewport's listener does not keep the table reachable; once the table is
         * collected, events are ignored.
         */
        private WeakReference<RecordlistTable> fTable;

        OffTableMouseListener(final RecordlistTable table) {
            fTable = new WeakReference<RecordlistTable>(table); 
        }

        public void mousePressed(final MouseEvent me) {
            final RecordlistTable table = fTable.get();
            if(table != null) {
                super.mousePressed(me);
                
                // A press in the viewport outside the rows updates the selection and ends editing
                // before the popup check, so the popup matches the resulting selection.
                table.handleSelectionForOffTableClick();
                table.processPossiblePopup(me);
            }
        }

        public void mouseReleased(final MouseEvent me) {
            final RecordlistTable table = fTable.get(); 
            if(table != null) {
                super.mouseReleased(me);
                table.processPossiblePopup(me);
            }
        }
    }

        
    /** Handle the case where we are selecting something off the table. */
    public void handleSelectionForOffTableClick(){
        // With full-cell selection, the last row's primary cell is selected through
        // super.changeSelection, bypassing this class's column filter; otherwise the selection is
        // cleared with its anchors kept. Any open edit is then committed.
        if (getFullCellSelection()){
            super.changeSelection(getRowCount() - 1,
                                  convertColumnIndexToView(getPrimaryFieldIndex()),
                                  false,
                                  false);
        } else {            
            clearSelectionKeepingAnchorRow();
        }
        stopCellEditing();
    }

    public static Icon createSelectedIcon(final Icon icn){
        Icon selectedIcon = null;

        if (icn != null){
            // Null in, null out.
            selectedIcon = IconUtils.createSelectedIcon(icn);
        }
        
        return selectedIcon;
    }
        


    /** Is the cell at <code>rowIndex</code> and 
     * <code>columnIndex</code> editable. Only the cell currently being
     * edited and check box cells are editable.
     *
     * @param  rowIndex     the row whose value is to be queried
     * @param  columnIndex     the column whose value is to be queried 
     * @return   true if the cell is editable
     * */    

    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // fCurrentlyEditingCol is a model index converted to a view index on each call; -1
        // converts to -1, which matches no column, so between edits only check boxes are editable.
        final boolean cellIsCurrentlyBeingEdited =
            fCurrentlyEditingRow == rowIndex && convertColumnIndexToView(fCurrentlyEditingCol) == columnIndex;
        // Check-box columns are editable at all times, so a click toggles them directly.
        final boolean cellIsCheckBox =
            getColumnClass(columnIndex).equals(Boolean.class);
        return cellIsCurrentlyBeingEdited || cellIsCheckBox;
    }

    protected SpreadsheetResultObservable fObservable;
    
    /**
     * A single label reused for every cell the cell viewer shows, kept in step with the table's
     * font and colors.
     */
    private MJLabel fCellPainter;

    /**
     * Shared formatter for editor text, taken once when the class is loaded.
     */
    private static final Formatter sEditingFormatter = 
                       FormatIdentifier.getDefaultInstance().getEditorIdentifier().getFormatter();
    
    public void setForeground(Color color) {
        super.setForeground(color);
        // Null during superclass construction, before initCellPainter.
        if (fCellPainter != null) {
            fCellPainter.setForeground(color);
        }
    }
    
    public void setBackground(Color color) {
        super.setBackground(color);
        if (fCellPainter != null) {
            fCellPainter.setBackground(color);
        }
    }

    /**
     * Shows the value's toString, or an empty string for null; the same label instance is returned
     * on every call.
     */
    public java.awt.Component getCellPainter(final TableCell cell) {
        final Object value = getValueAt(cell.getRow(), cell.getColumn());
        fCellPainter.setText(value == null ? "" : value.toString());
        return fCellPainter;
    }

    private static final MJCheckBoxMenuItem[] EMJCMIA = new MJCheckBoxMenuItem[0];

    /**
     * Initial value of fLastSelectedRows, so the slow-click check never meets null.
     */
    private static final int[] EIntA = new int[0];
    
    private void initCellPainter() {
        fCellPainter = new MJLabel();
        fCellPainter.setBackground(getBackground());
        fCellPainter.setForeground(getForeground());
        fCellPainter.setFont(getFont());
        // 3 px of padding on each side.
        fCellPainter.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }
    

    /**
     * The preferred size is widened by 1 px plus the icons before CellViewer is asked; a label 80
     * px wide with a 16 px primary icon becomes 97 px, checked against the cell and visible
     * rectangles.
     */
    public boolean shouldShowCellViewer(final TableCell cell){
        final Rectangle totalCanvas = getVisibleRect();
        final Rectangle cellCanvas = getCellRect(cell.getRow(), cell.getColumn(),
                                                 false);
        final Dimension prefSize = getCellPainter(cell).getPreferredSize();
        int iconWidth = 1;
        if (accountForPrimaryIconWidth(cell.getColumn())){
            iconWidth += fRIP.getMaxIconHeight();
        }
        if (accountForSecondaryIconWidth(cell.getColumn())){
            iconWidth += fRSIP.getMaxSecondaryIconHeight() + 2;
        }

        prefSize.width += iconWidth;

        return com.mathworks.mwswing.CellViewer.shouldShow(totalCanvas,
                                                           cellCanvas,
                                                           prefSize);
    }

    private boolean accountForPrimaryIconWidth(final int columnIndex){
        // Icons are drawn only in the primary field's column, compared directly with
        // getPrimaryFieldIndex().
        return (fRIP != null) && (getPrimaryFieldIndex() == columnIndex);
    }

    private boolean accountForSecondaryIconWidth(final int columnIndex){
        // Also requires the provider to report that secondary icons exist.
        return (fRSIP != null) && (getPrimaryFieldIndex() == columnIndex) &&
            fRSIP.hasRecordSecondaryIcons();
    }
    
    /**
     * Replaces the inherited horizontal offset with the icon height when the primary icon applies,
     * then adds the secondary icon height; 16 and 8 give 24.
     */
    public Dimension getCellViewerOffset(final TableCell cell){
        final Dimension d = super.getCellViewerOffset(cell);

        if (accountForPrimaryIconWidth(cell.getColumn())){
            d.width = fRIP.getMaxIconHeight();
        }

        if (accountForSecondaryIconWidth(cell.getColumn())){
            d.width += fRSIP.getMaxSecondaryIconHeight();
        }

        return d;
    }

    /**
     * Disposes the popup menus and drops the chron listeners and the undo and redo references.
     */
    public void cleanup(){
        if (fSelectionPopupMenu != null) {
            fSelectionPopupMenu.dispose();
            fSelectionPopupMenu = null;
        }
        if (fNoSelectionPopupMenu != null) {
            fNoSelectionPopupMenu.dispose();
            fNoSelectionPopupMenu = null;
        }
        fHeaderPopupMenu.dispose();
        fHeaderPopupMenu = null;

        fChronSelectionListeners = null;
        fUndoAction       = null;
        fRedoAction       = null;
    }

    /**
     * Set only when the model is an icon provider; the renderers, the editor and the width
     * calculations then account for record icons.
     */
    private IRecordIconProvider fRIP = null;

    /**
     * Set only together with fRIP, when the model also provides secondary icons.
     */
    private IRecordSecondaryIconProvider fRSIP = null;

    /**
     * Read by showField, hideField and the column listener to decide whether to save prefs.
     */
    private boolean fAutoSaveColumnPrefs = false;

    private final ColumnPrefsListener fColumnPrefsListener = new ColumnPrefsListener();

    /**
     * Read and written only while holding the lock on fColumnPrefsListener.
     */
    private boolean fColumnPrefsListenerAdded = false;

    // Properly implement the Undo/Redo Actions here
    public final Action getUndoAction() {
        // Null until createActions runs.
        return fUndoAction;
    }

    public final Action getRedoAction() {
        return fRedoAction;
    }
    
    /**
     * Built from this table in the constructor; the default, deletion, undo and redo actions
     * register their keystrokes here.
     */
    private final MInputMap fInputMap;
    
    private final InternalActionHelper fActionHelper;
    
    /**
     * Gives the shared ActionUtils actions access to this table's private selection operations and
     * to its input and action maps.
     */
    private class ActionHelper implements InternalActionHelper {
            
        public void selectAll() {
            RecordlistTable.this.selectAll();
        }
        
        public void openSelection() {
            RecordlistTable.this.openSelection();
        }
        
        public void createRecord() {
            RecordlistTable.this.createRecord();
        }
        
        public void duplicateSelection() {
            RecordlistTable.this.duplicateSelection();
        }
        
        public void deleteSelection() {
            RecordlistTable.this.deleteSelection();
        }
        
        public void copySelection() {
            RecordlistTable.this.copySelection();
        }
        
        public MInputMap getMInputMap() {
            return fInputMap;
        }
        
        public ActionMap getActionMap() {
            return RecordlistTable.this.getActionMap();
        }
    }
    
    public void setEditable(final boolean isEditable){
        // Read on each enablement check; actions recompute only at their next selection event, and
        // fCreationAction keeps the state set in createActions.
        fEditable = isEditable;
    }
    
    public boolean isEditable(){
        return fEditable;
    }
    
    public void addObserver(Observer observer) {
        // fObservable notifies registered observers at the start and end of each tableChanged.
        fObservable.addObserver(observer);
    }
    
    public void removeObserver(Observer observer) {
        fObservable.deleteObserver(observer);
    }
    
    public void removeAllObservers() {
        fObservable.deleteObservers(); 
    }
}
