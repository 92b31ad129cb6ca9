package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.UndoActionFactory;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * RecordlistTable is the main view/controller class of the Recordlist package.
 *
 * @see MJTable
 */
public class RecordlistTable extends DefaultSortableTable
    implements IRecordContainer,
               IRecordlistFieldConfig,
               IRecordlistMutator,
               IRecordValueMutator,
               IActionProvider,
               IUndoOpProvider
{
    /** <code>RecordlistTableModel</code> provides the <code>TableModel</code> for this view file.
     */
    protected RecordlistTableModel fRLTM = null;

    /** Action command identifier for <em>copy records</em>
     */
    protected MJAbstractAction fCopyingAction = null;
    /** Action command identifier for <em>create record</em>
     */
    protected MJAbstractAction fCreationAction = null;
    /** Action command identifier for <em>refresh record</em>
     */
    protected MJAbstractAction fRefreshAction = null;
    /** Action command identifier for <em>delete records</em>
     */
    protected MJAbstractAction fDeletionAction = null;
    /** Action command identifier for <em>duplicate records</em>
     */
    protected MJAbstractAction fDuplicationAction = null;
    /** Action command identifier for <em>open records</em>
     */
    protected MJAbstractAction fOpeningAction = null;
    /** Action command identifier for <em>select all records</em>
     */
    protected MJAbstractAction fSelectAllAction = null;
    /** Default Action bound to the <code>ENTER</code> key
     */
    protected MJAbstractAction fDefaultAction = null;

    /** The set of <code>EditingActions</code> that are active for this view.
     *  <b>Note:</b> An entry in the table may be null if no Action should be registered at that
     *  index.
     *
     * @see EditingAction
     */
    protected MJAbstractAction[] fEditingActions = null;

    /** ActionListener for the undo action of the RecordlistTableModel
      */
    private Action fUndoAction = null;
    /** ActionListener for the redo action of the RecordlistTableModel
      */
    private Action fRedoAction = null;

    /** Used to track which columns are "hidden" from the user
     *  ("hide column" changes the TableColumnModel, which would require it to be reconstructed).
     */
    private boolean[] fColumnHidden = null;

    /** Used to keep a "pool" of TableColumn instances that can be resuscitated when a column is
     *  shown again after having been hidden.
     */
    private TableColumn[] fTableColumns = null;

    /** Context sensitive popup menu for when records are selected
     *
     * @see DefaultSelectionPopupMenu
     */
    protected MJPopupMenu fSelectionPopupMenu = null;

    /** Context sensitive popup menu for when no records are selected
     *
     * @see DefaultNoSelectionPopupMenu
     */
    protected MJPopupMenu fNoSelectionPopupMenu = null;

    /** Context sensitive popup menu for the header
     *
     * @see HeaderPopupMenu
     */
    private MJPopupMenu fHeaderPopupMenu = null;

    /** Flag which stipulates if an update to the table display is in progress
     */
    private boolean fInUpdate = false;

    /** Listener for popup menus on mouse events that aren't on
     *  the current column header view object
     */
    private MouseListener fEmptyHeaderMouseListener = null;

    /** Listener for mouse events on the viewport outside the table rows
     */
    private MouseListener fOffTableMouseListener = null;

    /**
     * Suffix on every preference name below. Changing it leaves all previously stored hidden,
     * width, order and initialization values unread.
     */
    private static final String RELEASE_EXTENSION = "B2_";
    /** Timer stored statically so that we only have to have one */
    private static Timer sEditingTimer = null;
    // Options stored in preferences for this class:
    protected  static final String PREF_HIDDEN_COLUMNS
        = "RLHidden" + RELEASE_EXTENSION;
    protected  static final String PREF_WIDTH_COLUMNS
        = "RLWidth"  + RELEASE_EXTENSION;
    protected  static final String PREF_ORDER_COLUMNS
        = "RLOrder"  + RELEASE_EXTENSION;
    protected  static final String PREF_PREVIOUSLY_INITIALIZED
        = "RLPrevInit" + RELEASE_EXTENSION;
    protected String fPrefKey = null;

    /** Keep track of record position & selection within the displayed list */
    protected RecordlistSelectionTracker fRLST = null;

    /** Keep track of the editability (and thus the Action's state) of the fields in the current
     *  record.
     */
    protected boolean[] fEditableColumnIsCurrentlyEditable = new boolean[0];

    /** The editors that will be used to deliver the renaming capability to the table
     */
    protected TableCellEditor[] fFieldEditors = new TableCellEditor[0];

    /** Remember rows that were selected, because they're the only ones that may "renamed"-select on
     *  the next mouse-down.
     */
    private int[]  fLastSelectedRows = EIntA;
    /** Remember column that was previously selected, since it must equal the column that is
     *  selected on the next mouse-down.
     */
    private int    fLastAnchorColumn = -2;
    /** When the table selection last changed, so that two mouse downs are needed for renaming.
     */
    private Date   fLastDateSelectionChanged = new Date();

    /** The row that is currently being edited by the field editor.  It is used for toggling the
     *  <code>EditingAction</code> associated with this field.
     */
    private int fCurrentlyEditingRow = -1;
    /** The column that is currently being edited by the field editor.  It is used for toggling the
     * <code>EditingAction</code> associated with this field.
     */
    private int fCurrentlyEditingCol = -1;

    /** The container's provider of record icons */
    private IRecordIconProvider fRIP = null;

    private boolean fIsPrimaryFocusOwner;
    /**
     * textHighlight at half opacity (alpha 128 of 255), captured when the class loads.
     */
    private static final Color ALPHA_SHADOW = new Color(SystemColor.textHighlight.getRed(),
                 SystemColor.textHighlight.getGreen(),
                 SystemColor.textHighlight.getBlue(),
                 128);

    private static final Color EDITING_BORDER = UIManager.getColor("textText");

    /** Since selection occurs one row at a time... keep track of the
      * chronological order itself using this List.
      *
      * @see #getSelectedRowsChron()
      */
    private List<Integer> fSelectionList = null;

    /** a flag indicating how selections will be performed
      */
    private boolean fFullCellSelection;

    private transient List<ChangeListener> fChronSelectionListeners = null;

    /** the edit target used for the popup viewer
      */
    private MJLabel fCellPainter;

    /** the format used to convert cell values to text
      */
    private static final PolymorphicNumberFormat sEditingFormat = PolymorphicNumberFormat.getDefaultEditingInstance();


    private static final MJCheckBoxMenuItem[] EMJCMIA = new MJCheckBoxMenuItem[0];
    private static final int[]  EIntA = new int[0];
    /**
     * Shared empty arrays. Passing EIA to toArray makes the list allocate a correctly sized array.
     */
    private static final Integer[]  EIA = new Integer[0];

    /** Construct an empty RecordlistTable with no TableModifiers, Filter or FieldColumn.
     *
     * @param rlm    RecordlistModel to render in the view
     */
    public RecordlistTable(IRecordlistModel rlm)
    {
        this(new RecordlistTableModel(rlm), null);
    }

    /** Construct an empty RecordlistTable with no TableModifiers, Filter or FieldColumn, and
     *  specifying a preferences storage key in defining the table name.
     *
     * @param rlm            RecordlistModel to render in the view
     * @param preferenceKey  Preferences key
     */
    public RecordlistTable(IRecordlistModel rlm, String preferenceKey)
    {
        this(new RecordlistTableModel(rlm), preferenceKey);
    }


    public RecordlistTable(RecordlistTableModel rltm)
    {
        this(rltm, null);
    }

    /**
     * Construct a RecordlistTable for the given table model, using the given
     * preferences storage key.
     *
     * @param rltm
     * @param preferenceKey
     */
    public RecordlistTable(RecordlistTableModel rltm, final String preferenceKey)
    {
        // Overrides such as setFont, setForeground, setRowHeight and tableChanged can run during
        // this call, before fRLTM, fRLST, fRIP and fCellPainter are assigned. The null checks on
        // fRLST and fCellPainter cover those calls.
        super(rltm);

        // selection is limited to the text of a cell by default
        setFullCellSelection(false);

        fRLTM = rltm;
        fRLST = new RecordlistSelectionTracker();

        //
        // Set up selection
        //
        setCellSelectionEnabled(true);

        setFillEmptyColumnHeader(true);


        //
        // Listen (w/records) for changes (selections) of the RecordlistTable
        //
        getSelectionModel().addListSelectionListener(new SelectionRecorder());

        //
        // Set up the ColumnSelectionModel...
        //
        // Prevent deselection of a single column while rows are selected,
        //  so that the selected column remains known.
        //
        ListSelectionModel selectColumnsWeCreate = new DefaultListSelectionModel()
        {
            public void removeSelectionInterval(int head, int tail)
            {
                // A removal is ignored only when it covers exactly one column while rows are
                // selected, so a column always stays selected alongside selected rows.
                // getSelectedColumn for copying and fLastAnchorColumn depend on that. Ranges,
                // negative indices and removals with no selected rows go through.
                if ((head < 0) || (head != tail) || (RecordlistTable.this.getSelectedRowCount() < 1))
                    super.removeSelectionInterval(head, tail);
            }
        };
        // Replaces the column model's selection model, so listeners must be added to
        // selectColumnsWeCreate, not to the old one.
        getColumnModel().setSelectionModel(selectColumnsWeCreate);

        //
        // Listen (w/fLastAnchorColumn) for changes (selections) of the RecordlistTable
        //  so that we can ensure fLastAnchorColumn is properly set for edits...
        //
        selectColumnsWeCreate.addListSelectionListener(new ColumnSelectionRecorder());

        //
        // Set up the cell rendering delegate
        //
        if (fRLTM.isRecordIconProvider())
        {
            // The model itself supplies record icons. From here on, setRowHeight keeps every row
            // at least one pixel taller than the tallest icon.
            fRIP = (IRecordIconProvider)fRLTM;
            // Make the row height large enough for the record icons
            setRowHeight(17);
        }
        initCellPainter();

        // Renderers that also paint the record icons
        setDefaultRenderer(Object.class, new FullRLTCellRenderer(SwingConstants.LEFT, fRIP));
        setDefaultRenderer(Number.class, new FullRLTCellRenderer(SwingConstants.RIGHT, fRIP));

        // Fallback editors; createActions installs a dedicated FieldEditor on each editable
        // non-Boolean column.
        setDefaultEditor(Object.class, new FieldEditor(new MJTextField()));
        setDefaultEditor(Number.class, new FieldEditor(new MJTextField()));

        //
        // Connect to/configure per preferences
        //
        fPrefKey = preferenceKey;
        // Columns keep their own widths and the table may grow wider than the viewport.
        // sizeColumnsToFit(-1) is called explicitly after width changes.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        setCellViewerEnabled(true);
        setRightSelectionEnabled(true);

        // Indexed by model field and sized once; the field count is taken as fixed for the life of
        // the table.
        fColumnHidden = new boolean[getFieldCount()];
        fTableColumns = new TableColumn[getFieldCount()];

        // Headers and popup menu
        fHeaderPopupMenu = new HeaderPopupMenu(getShowHideMenuItems());

        // Must come after the header menu is built and before loadPrefs. hideField in loadPrefs
        // refreshes the editing actions. createActions also looks up editor columns by name while
        // every field is still in the view, in model order.
        createActions();

        //
        // POST createActions(): Load the stored preference and resize the columns
        //
        loadPrefs();

        // Now that the Actions have been created, connect the RLTM so the model can notify
        //  the observers of a deletion operation when it takes place.
        fRLTM.setPrivateDeletionObserver(new ObserverAdapter(fRLTM));

        // Create the popupmenu objects
        fSelectionPopupMenu   = new DefaultSelectionPopupMenu(this);       //   w/ selection
        fNoSelectionPopupMenu = new DefaultNoSelectionPopupMenu(this);

        this.addMouseListener(new MouseL());
        this.getTableHeader().addMouseListener(new HeaderListener());

        // Marks prefs for this key as initialized even when fPrefKey is null, in which case the
        // name ends in "null". From now on, setInitialShownColumns and setInitialShownColumnWidths
        // have no effect for this key.
        Prefs.setBooleanPref(PREF_PREVIOUSLY_INITIALIZED + fPrefKey, true);

        setHasAppearanceFocus(true);
        AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
        dispatcher.addAppearanceFocusListener(new AppFocusL());
        this.addFocusListener(dispatcher);

        ListColorUtils.setupForList(this);
    }

    /**
    * This method will set the passed columns to be hidden from the user.  It is
    * the responsibility of the caller to know what columns might need to be
    * hidden from the view.  This needs to be set before making a call to
    * loadPrefs()
    * @param String prefKey
    * @param int[] columnCondition
    */
    public static void setInitialHiddenColumns(String prefKey, int[] columnCondition)
    {
        // Only fill the prefs with the passed hidden columns if there are
        // no previously saved column values to hide
        if (!Prefs.exists(PREF_PREVIOUSLY_INITIALIZED + prefKey))
        {
            // Uses the same bit layout as savePrefs: field n adds 2 << n, so hiding fields 1 and 2
            // stores 4 + 8 = 12. Bits are summed, not OR-ed, so each index may appear only once.
            int toSet = 0;

            for (int i = 0; i < columnCondition.length; i++)
                toSet += ( (2 << (columnCondition[i] ))  );

            Prefs.setIntegerPref(PREF_HIDDEN_COLUMNS + prefKey , toSet );
        }
    }


    /**
     * Store in preferences the columns initially shown in the table
     * @param String        prefKey
     * @param shownColumns  list of columns that should be visible after table construction
     * @param numberOfColumns number of columns in this table
     */
    public static void setInitialShownColumns(String prefKey, int[] shownColumns,
                                              int numberOfColumns)
    {
        // Takes effect only before the first table for prefKey is constructed. The constructor
        // sets PREF_PREVIOUSLY_INITIALIZED, after which setInitialHiddenColumns writes nothing.
        int[] columnsToHide = getColsToHideFromColsToShow(shownColumns,numberOfColumns);
        setInitialHiddenColumns(prefKey,columnsToHide);
    }


    /**
     * Store in preferences the initial width of each column initially shown in the table
     * @param prefKey  Preferences key
     * @param columnWidths   column widths to be set in the table
     */
    public static void setInitialShownColumnWidths(String prefKey, int[] columnWidths)
    {
        // Index i is a view position, not a field. loadPrefs applies width i to the i-th column in
        // the column model, after hidden columns are removed and the stored order is applied.
        // Skipped entirely once a table with this key has been constructed.
        if(!Prefs.exists(PREF_PREVIOUSLY_INITIALIZED + prefKey))
            for (int i = 0; i < columnWidths.length ; i++)
                setColumnWidthPref(prefKey,i,columnWidths[i]);
    }


    /**
     * used by setInitialShownColumns() to convert these to a format
     * that can be stored in the Prefs class.
     *
     * @param shown array of columns shown in the table
     * @param total total number of columns in the layout
     * @return int[]  array of columns that are not shown by default
     */
    private static int[] getColsToHideFromColsToShow(int[] shown, int total)
    {
        // shown must hold distinct indices within 0 to total-1, because the result length assumes
        // every entry removes one column. For shown {0, 2} and total 4 the result is {1, 3}. A
        // repeated or out-of-range entry leaves more columns to hide than slots and throws
        // ArrayIndexOutOfBoundsException.
        int[] toHide = new int[total-shown.length];
        int count = 0;
        for (int i = 0; i < total; i++)
        {
            boolean add = true;
            for(int k = 0; k < shown.length; k++)
                if(i == shown[k])
                    add = false;
            if(add)
                toHide[count++] = i;
        }
        return toHide;
    }

    /**
     * One preference per view position, named PREF_WIDTH_COLUMNS + storageKey + '_' + columnIndex.
     * For example, key "Files" and position 2 give PREF_WIDTH_COLUMNS + "Files_2".
     */
    private static int getColumnWidthPref(String storageKey,
                                          int columnIndex,
                                          int defaultWidth)
    {
        return Prefs.getIntegerPref(PREF_WIDTH_COLUMNS + storageKey + '_' + columnIndex,
                                    defaultWidth);
    }

    private static void setColumnWidthPref(String storageKey, int columnIndex, int width)
    {
        Prefs.setIntegerPref(PREF_WIDTH_COLUMNS + storageKey + '_' + columnIndex, width);
    }

    /**
    * Sets the column widths using values from Prefs.
    * A call to sizeColumnsToFit(-1) will fill the empty area by resizing
    * columns based on the columnWeights property.
    * You can call this method again to reformat columns based on current widths
    */
    protected void loadPrefs()
    {
        if (fPrefKey != null)
        {
            int hiddenVal = Prefs.getIntegerPref(PREF_HIDDEN_COLUMNS + fPrefKey, 0);

            //
            // hiddenVal = bit field in which bit (n + 1) marks field n as hidden;
            //             at most 30 fields are examined.
            //
            int columnIndex = 0;
            // Bit n+1 marks field n as hidden, matching savePrefs. The mask is shifted before it
            // is tested, so field 0 reads bit value 2. For a stored 18 (binary 10010), fields 0
            // and 3 are hidden. The loop stops once the unshifted mask reaches the stored value,
            // and it never looks past field 29.
            for(int bitMask = 0x00000001; (columnIndex < 30) && (bitMask < hiddenVal); columnIndex++)
            {
                bitMask <<= 1;
                if ((bitMask & hiddenVal) == bitMask)
                    hideField(columnIndex);
            }

            if(Prefs.exists(PREF_ORDER_COLUMNS + fPrefKey))
            {
                int[] colEncoding = decodeColumnMap(
                    Prefs.getStringPref( PREF_ORDER_COLUMNS + fPrefKey) );
                // Positions in the saved map refer to this array, which holds only visible columns
                // sorted by model index. If the set of hidden columns differs from save time, an
                // index may run past the end. The catch below then keeps whatever moves were
                // already made.
                TableColumn[] inModel = getColumnsInModel();
                try
                {
                    for (int i = 0; i < colEncoding.length; i++)
                    {
                        TableColumn column = inModel[colEncoding[i] ];
                        TableColumn[] inView = getColumnsInView();
                        for (int k = 0; k < inView.length; k++)
                        {
                            // Refetched inside the loop because moveColumn changes the view order.
                            // Positions 0 to i-1 are already final, and the column being placed
                            // sits at i or later, so moving it to i leaves them in place.
                            inView = getColumnsInView();
                            if(inView[k].equals(column))
                                moveColumn(k, i);
                        }
                    }
                }
                catch (ArrayIndexOutOfBoundsException aioobe)
                {
                    // Clean up problem by ignoring it
               }
            }


            //
            // Determine and set the column widths per pref's
            //
            TableColumnModel tcm = getColumnModel();
            // Widths are read per view position, after hiding and reordering. A position with no
            // stored value gets 130.
            for(int columnIdx=0; columnIdx < getColumnCount(); columnIdx++)
            {
                int width = getColumnWidthPref(fPrefKey, columnIdx, 130);
                tcm.getColumn(columnIdx).setPreferredWidth(width);
            }

            // clip to the size avail/desired
            sizeColumnsToFit(-1);
        }
    }


    //=========================================================================
    // --- Renderer management ------------------------------------------------
    //=========================================================================

    /** Installs the standard on-screen renderers.
      * @see FullRLTCellRenderer
    */
    public void useStandardRenderers()
    {
        setDefaultRenderer(Object.class, new FullRLTCellRenderer(SwingConstants.LEFT, fRIP));
        setDefaultRenderer(Number.class, new FullRLTCellRenderer(SwingConstants.RIGHT, fRIP));
    }

    /**
      * Installs the renderers used for printing.
      *
      * @see PrintingRLTCellRenderer
    */
    public void usePrintingRenderers()
    {
        setDefaultRenderer(Object.class, new PrintingRLTCellRenderer(SwingConstants.LEFT, fRIP));
        setDefaultRenderer(Number.class, new PrintingRLTCellRenderer(SwingConstants.RIGHT, fRIP));
    }

    //=========================================================================
    // --- END: Renderer management -------------------------------------------
    //=========================================================================


    /**
     * Store preferences for this RecordlistTable
     */
    public void savePrefs()
    {
        if (fPrefKey != null)
        {
            //
            // (See notes in loadPrefs() for more on the bit encoding here)
            //
            int hiddenVal = 0;
            // Field i adds 2 << i, one bit above its index, so hiding fields 0 and 3 stores 2 + 16
            // = 18. loadPrefs reads the same layout, and only for fields 0 through 29.
            for (int i = 0; i < fColumnHidden.length; i++)
                if (fColumnHidden[i])
                    hiddenVal += ( (2 << i ) );
            Prefs.setIntegerPref( PREF_HIDDEN_COLUMNS + fPrefKey, hiddenVal);

            //
            // Save off column widths
            //
            TableColumnModel tcm = getColumnModel();
            // Widths are saved per view position, so next time they land on whatever columns
            // occupy those positions.
            for (int i = 0; i < getColumnCount(); i++)
                setColumnWidthPref(fPrefKey, i, tcm.getColumn(i).getWidth());

            // Save off column order: get the index of each field in the model in view order
            TableColumn[] inModel = getColumnsInModel();
            TableColumn[] inView  = getColumnsInView();
            int[] indexMap = new int[inModel.length];
            // Order is saved as the model-order position shown at each view position. With columns
            // sorted by model index [A, B, C] and view order [C, A, B], indexMap is {2, 0, 1}.
            for (int i = 0; i < inModel.length; i++)
                for (int k = 0; k < inModel.length; k++)
                    if(inModel[i] == inView[k])
                        indexMap[k] = i;
            Prefs.setStringPref(PREF_ORDER_COLUMNS + fPrefKey, encodeColumnMap(indexMap) );
        }
    }

    /**
     * Utility method for encoding a int array into a String.
     */
    private static String encodeColumnMap(int[] array)
    {
        // Each entry is followed by ':', so {2, 0, 1} becomes "2:0:1:".
        StringBuilder toReturn = new StringBuilder(array.length * 2);
        for (int i = 0; i < array.length; i++)
            toReturn.append(array[i]).append(':');
        return toReturn.toString();
    }

    /**
     * Utility method for decoding a string encoded with encodeColumnMap
     */
    private static int[] decodeColumnMap(String toDecode)
    {
        // split drops the trailing empty token, so "2:0:1:" gives back {2, 0, 1}. A token that is
        // not an integer throws NumberFormatException, which loadPrefs does not catch.
        String[] tokens = toDecode.split(":");
        int[] toReturn = new int[tokens.length];
        for (int i = 0; i < toReturn.length; i++)
            toReturn[i] = Integer.parseInt(tokens[i]);
        return toReturn;
    }

    /**
     * Utility method to return an array containing the
     * TableColumns occurring in this TableModel, ordered by model index.
     */
    private TableColumn[] getColumnsInModel()
    {
        // Only columns still in the column model are returned, so hidden fields are missing and
        // positions are not model indices. With fields 0 to 3 and field 1 hidden, the array is [0,
        // 2, 3], and position 1 holds field 2.
        Enumeration en = getColumnModel().getColumns();
        List<TableColumn> vec = new ArrayList<TableColumn>(1);
        while (en.hasMoreElements())
            vec.add( (TableColumn)en.nextElement());
        Collections.sort(vec, new Comparator<TableColumn>()
        {
            public int compare(TableColumn tca, TableColumn tcb)
            {
                if (tca.getModelIndex() < tcb.getModelIndex())
                    return -1;
                else if (tca.getModelIndex() == tcb.getModelIndex())
                    return 0;
                else
                    return 1;
            }
        });
        return vec.toArray(new TableColumn[vec.size()]);
    }

    /**
     * Utility method to return the TableColumns
     * in the JTable's view (ordered based on their appearance to the user).
     */
    private TableColumn[] getColumnsInView()
    {
        // View order, visible columns only.
        TableColumn[] toReturn = new TableColumn[this.getColumnCount()];
        Enumeration en = getColumnModel().getColumns();
        int index = 0;
        while (en.hasMoreElements())
        {
            toReturn[index] = (TableColumn)en.nextElement();
            index++;
        }

        //
        // View indices of the columns to pull from the table
        //
        for (int i = 0; i < getColumnCount(); i++)
            toReturn[i] = getColumnModel().getColumn(i);
        return toReturn;
    }

    //=========================================================================
    // --- Delegator Methods --------------------------------------------------
    //=========================================================================

    /**
     * Return the number of records currently in the RecordlistTableModel
     */
    public int getRecordCount()
    {
        return fRLTM.getRowCount();
    }

    /**
     * Return the number of fields per record in the RecordlistTableModel
     */
    public int getFieldCount()
    {
        return fRLTM.getColumnCount();
    }

    /** Return the name of the field at fieldIndex
     */
    public String getFieldName(int fieldIndex)
    {
        return fRLTM.getColumnName(fieldIndex);
    }
    /** Return the Class of the field at fieldIndex
     */
    public Class getFieldClass(int fieldIndex)
    {
        return fRLTM.getColumnClass(fieldIndex);
    }

    /** Return the primary field index
     */
    public int getPrimaryFieldIndex()
    {
        return fRLTM.getPrimaryFieldIndex();
    }

    public void paint(Graphics gr)
    {
        // Painting holds the model's semaphore, so it never reads cells while other code holding
        // the same lock changes them. Code that holds this lock must not wait on the event thread,
        // or painting would block.
        synchronized(fRLTM.getSemaphore())
        {
            super.paint(gr);
        }
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // Null while the superclass constructor installs the look-and-feel font; initCellPainter
        // picks the font up later.
        if (fCellPainter != null)
            fCellPainter.setFont(font);

        setTableRowHeight();
    }

    /**
     * getGraphics is null until the table is displayable, so every layout retries until a real
     * Graphics has given a font height.
     */
    public void doLayout()
    {
        // Until the row height could be taken from the font metrics of a real
        //  Graphics, try again on every layout.
        if (!fRowHeightSetWithGraphics)
            setTableRowHeight();
        super.doLayout();
    }

    private void setTableRowHeight()
    {
        int rowHeight = -1;
        // getGraphics returns a new context that must be disposed. Without one, -1 is passed on,
        // and setRowHeight ignores it, so the current height stays.
        Graphics gg = getGraphics();
        if(gg != null)
        {
            FontMetrics fm = gg.getFontMetrics();
            rowHeight = fm.getHeight();
            gg.dispose();
            fRowHeightSetWithGraphics = true;
        }
        setRowHeight(rowHeight);
    }

    /**
     * Field initializers run after the superclass constructor, so a true set by a layout during
     * super() is reset here. The height is then measured again on the next doLayout.
     */
    private boolean fRowHeightSetWithGraphics = false;


    public void setRowHeight(int rowHeight)
    {
        int adjustedHeight = rowHeight;
        if (fRIP != null)
        {
            int maxIconHeight = fRIP.getMaxIconHeight();
            if (maxIconHeight > 0)
                adjustedHeight = Math.max(rowHeight, maxIconHeight + 1);
        }

        // The original value, not the adjusted one, is tested, so the -1 sentinel is dropped even
        // when icons need room. With a font height of 15 and icons 16 high, the row becomes 17.
        if (rowHeight > 0)
            super.setRowHeight(adjustedHeight);
    }

    /** Interrogate the RecordlistFilterModel to determine if it is a <code>ICreationProvider</code>
     *  returns true if it is; false otherwise.
     */
    public boolean isRecordCreator()
    {
        return fRLTM.isRecordCreator();
    }

    /** Delegate a request for record creation to the <code>ICreationProvider</code> belonging
     *  to the RecordlistFilterModel
     */
    public void createRecord()
    {
        // Order matters. The tracker snapshots every current identifier and marks the creation
        // pending before any edit is committed or the model changes. That way the update that
        // follows is read by tableChanged as this creation.
        prepSelectionTrackerForCreate();
        stopCellEditing();
        fRLTM.createRecord();
    }

    /** Delegate the <code>ICreationObserver</code> to the <code>ICreationProvider</code>:
     * RecordlistFilterModel
     */
    public void setCreationObserver(ICreationObserver ico)
    {
        fRLTM.setCreationObserver(ico);
    }

    /** Interrogate the RecordlistFilterModel to determine if it is a <code>IDeletionProvider</code>
     *  returns true if it is; false otherwise.
     */
    public boolean isRecordDeleter()
    {
        return fRLTM.isRecordDeleter();
    }

    /** Interrogate the RecordlistFilterModel to determine if the records are deletable
     *  returns true if they are; false otherwise.
     */
    public boolean areRecordsDeletable(int[] rowIndices)
    {
        return fRLTM.areRecordsDeletable(rowIndices);
    }

    /** Delegate a request for record deletion to the <code>IDeletionProvider</code>
     *  belonging to the RecordlistFilterModel
     */
    public void deleteRecords(int[] rowIndices)
    {
        fRLTM.deleteRecords(rowIndices);
    }

    /** Delegate the <code>IDeletionObserver</code> to the <code>IDeletionProvider</code>
     *  belonging to the RecordlistFilterModel
     */
    public void setDeletionObserver(IDeletionObserver ido)
    {
        fRLTM.setDeletionObserver(ido);
    }
    /** Interrogate the RecordlistFilterModel to determine if it can duplicate records
     *  returns true if it can; false otherwise.
     */
    public boolean isRecordDuplicator()
    {
        return fRLTM.isRecordDuplicator();
    }

    public boolean areRecordsDuplicatable(int[] rowIndices)
    {
        return fRLTM.areRecordsDuplicatable(rowIndices);
    }

    public void duplicateRecords(int[] rowIndices)
    {
        prepSelectionTrackerForDuplicate();
        fRLTM.duplicateRecords(rowIndices);
    }

    /** Delegate the <code>IDuplicationObserver</code> to the RecordlistFilterModel
     */
    public void setDuplicationObserver(IDuplicationObserver ido)
    {
        fRLTM.setDuplicationObserver(ido);
    }


    /** Interrogate the RecordlistFilterModel to determine if it is a <code>IRefresher</code>
     *  returns true if it is; false otherwise.
     */
    private boolean isRefresher()
    {
        return fRLTM.isRefresher();
    }
    /** Delegate a record refresh to the <code>IRefreshProvider</code>
     *  belonging to the RecordlistFilterModel
     */
    private void refresh()
    {
        if (isRefresher())
            fRLTM.refresh();
    }

    public boolean isRecordEditor()
    {
        return fRLTM.isRecordEditor();
    }

    public boolean areRecordsEditable(int[] rowIndices, int fieldIndex)
    {
        return fRLTM.areRecordsEditable(rowIndices, fieldIndex);
    }


    public void setRecordValues(int[] rowIndices, int fieldIndex, Object[] values)
    {
        fRLTM.setRecordValues(rowIndices, fieldIndex, values);
    }

    /** Register an <code>IEditingObserver</code> that is notified when a <code>setRecordValues</code>
     *  action is performed on the <code>RecordlistFilterModel</code>.
     */
    public void setEditingObserver(IEditingObserver ieo)
    {
        fRLTM.setEditingObserver(ieo);
    }

    public String[] getEditingDescriptions()
    {
        return fRLTM.getEditingDescriptions();
    }

    public int[] getEditableFields()
    {
        return fRLTM.getEditableFields();
    }

    //=========================================================================
    // --- ACTION-RELATED CONSTRUCTION & METHODS ------------------------------
    //=========================================================================
    public MJAbstractAction getAction(int actionTag)
    {
        // Returns null for an unknown tag, and for any action createActions did not build because
        // the model lacks that capability; callers must check.
        MJAbstractAction toReturn = null;
        switch(actionTag)
        {
            case 0:
                toReturn = fCopyingAction;
                break;
            case 10:
                toReturn = fCreationAction;
                break;
            case 15:
                toReturn = fRefreshAction;
                break;
            case 20:
                toReturn = fDeletionAction;
                break;
            case 30:
                toReturn = fDuplicationAction;
                break;
            case 40:
                toReturn = fOpeningAction;
                break;
            case 45:
                toReturn = fDefaultAction;
                break;
            case 50:
                toReturn = fSelectAllAction;
                break;
            default:
                break;
        }
        return toReturn;
    }

    public MJAbstractAction[] getEditingActions()
    {
        return fEditingActions;
    }


    /**
     * Reassign the Default action for the RecordlistTable.
     * By doing so, the new default action takes precedence over the
     * original default action of "Open Selection".
     */
    public void setDefaultAction(MJAbstractAction action)
    {
        // action must not be null. ENTER is rebound to the new action's name, while the previous
        // default stays in the action map under its own name. The selection menu is rebuilt to
        // reflect the new default.
        fDefaultAction = action;
        registerAsDefaultAction(fDefaultAction);
        setSelectionPopupMenu(new DefaultSelectionPopupMenu(this)); // ...rebuild it after changes
    }

    public MJAbstractAction getDefaultAction()
    {
        return fDefaultAction;
    }

    /** Interrogate the RecordlistFilterModel to determine if it can open records
     *  returns true if it can; false otherwise.
     */
    public boolean isRecordOpener()
    {
        return fRLTM.isRecordOpener();
    }

    public boolean areRecordsOpenable(int[] rowIndices)
    {
        return fRLTM.areRecordsOpenable(rowIndices);
    }

    public void openRecords(int[] rowIndices)
    {
        fRLTM.openRecords(rowIndices);
    }

    /** Delegate the <code>IOpeningObserver</code> to the <code>IOpeningProvider</code>
     *  belonging to the RecordlistFilterModel
     */
    public void setOpeningObserver(IOpeningObserver ioo)
    {
        fRLTM.setOpeningObserver(ioo);
    }

    /** Interrogate the RecordlistFilterModel to determine if it is an <code>ICopyingProvider</code>
     *  returns true if it is; false otherwise.
     */
    public boolean isRecordCopier()
    {
        return fRLTM.isRecordCopier();
    }

    /** Interrogate the RecordlistFilterModel to determine if it is an <code>ICopyingProvider</code>
     *  <code>copyRecord(int, int)</code> has non stub implementation.
     *  returns true if it is; false otherwise.
     */
    public boolean isRecordFieldCopier()
    {
        return fRLTM.isRecordFieldCopier();
    }

    /** Interrogate the RecordlistFilterModel to determine if the records are copyable
     *  returns true if they are; false otherwise.
     */
    public boolean areRecordsCopyable(int[] rowIndices)
    {
        return fRLTM.areRecordsCopyable(rowIndices);
    }

    public void copyRecords(int[] rowIndices)
    {
        fRLTM.copyRecords(rowIndices);
    }

    public void copyRecords(int[] rowIndices, int fieldIndex)
    {
        fRLTM.copyRecords(rowIndices, fieldIndex);
    }


    /** Delegate the <code>ICopyingObserver</code> to the RecordlistFilterModel
     */
    public void setCopyingObserver(ICopyingObserver ico)
    {
        fRLTM.setCopyingObserver(ico);
    }

    /**
     * When we're copying selected content to the clipboard -- call the copy method w/
     *  multiple records, an array
     */
    private void copySelection()
    {
        // Acts on rows in the order they were selected. With no selected column, -1 is passed as
        // the field index, because JTable maps negative view columns to themselves.
        if (isRecordFieldCopier())
            copyRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()),
                        convertColumnIndexToModel(getSelectedColumn()));

        else
            copyRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }

    private void deleteSelection()
    {
        deleteRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }

    private void duplicateSelection()
    {
        duplicateRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }

    private void openSelection()
    {
        openRecords(convertRowIndicesToUnderlyingModel(getSelectedRowsChron()));
    }

    private int[] convertRowIndicesToUnderlyingModel(int[] rows)
    {
        int[] toReturn = new int[rows.length];
        for (int i = 0; i < toReturn.length; i++)
        {
            // View rows become model rows, so sorting in the view does not change which records
            // are acted on. An empty selection yields an empty array.
            toReturn[i] = this.convertRowIndexToUnderlyingModel(rows[i]);
        }
        return toReturn;
    }

    /** Make this method public by returning the
      * result of the super() call
      * Returns the model index of the given view index.
      */
    public int convertRowIndexToUnderlyingModel(int rowViewIndex)
    {
        return super.convertRowIndexToUnderlyingModel(rowViewIndex);
    }

    //=========================================================================

    /**
     * Install the <code>IRecordFilter</code> at fieldIndex.
     *
     * @param  fieldIndex
     * @param  filter     the new <code>IRecordFilter</code> to be used at the field
     */
    public void setFilter(IRecordFilter filter, int fieldIndex)
    {
        fRLTM.setFilter(filter, fieldIndex);
    }

    /**
    * Makes the table column at fieldIndex visible again by adding its
    * TableColumn back to the column model.
    */
    public void showField(int fieldIndex)
    {
        if (fColumnHidden[fieldIndex])
        {
            fColumnHidden[fieldIndex] = false;
            // Reuses the TableColumn pooled by hideField, keeping its width and renderer. It is
            // appended at the end and then moved to view position fieldIndex, clamped to the last
            // column. With five fields in default order and field 1 shown again, it moves from
            // position 4 to 1. If columns were reordered or others are hidden, the target is only
            // a view position and need not sit beside its former neighbours.
            addColumn(fTableColumns[fieldIndex]);
            moveColumn(getColumnCount() - 1, Math.min(fieldIndex, getColumnCount() - 1));
            sizeColumnsToFit(-1);
            reexamineEditingActions();
        }
    }

    /**
     * Hide the column at <code>fieldIndex</code>
     *
     * @param  fieldIndex
     */
    public void hideField(int fieldIndex)
    {
        if (!fColumnHidden[fieldIndex])
        {
            fColumnHidden[fieldIndex] = true;
            // Looks the column up by its identifier, which for model-created columns is the field
            // name. Field names must be unique, and getColumn throws IllegalArgumentException if
            // no visible column has that name.
            TableColumn tc = getColumn(getFieldName(fieldIndex));
            fTableColumns[fieldIndex] = tc;
            removeColumn(tc);
            sizeColumnsToFit(-1);
            reexamineEditingActions();
        }
    }

    private void reexamineEditingActions()
    {
        // It's possible for a client to have various states of table configuration in which
        //  no editing actions are attached...
        if (fEditingActions == null)
            return;

        // Keep the states of the field hiding/showing coordinated with the associated actions
        for (int i = 0; i < fEditingActions.length; i++)
        {
            // Each non-null entry is an EditingAction. Its valueChanged ignores the event and
            // rechecks isFieldShowing, so a hidden field disables its editing action.
            ListSelectionListener action = (ListSelectionListener)fEditingActions[i];
            if (action != null) // possible to have no editing action @ various index values
                action.valueChanged(null);       // so the event doesn't matter
        }
    }

    /**
     * Returns <code>true</code> if the column at <code>fieldIndex</code> is showing;
     * <code>false</code> if it is hidden.
     *
     * @param   fieldIndex
     * @return  true if showing; false if hidden
     */
    public boolean isFieldShowing(int fieldIndex)
    {
        return !fColumnHidden[fieldIndex];
    }

    /**
     * Get the currently assigned selection JPopupMenu
     * @see com.mathworks.mwswing.MJPopupMenu
     */
    public MJPopupMenu getSelectionPopupMenu()
    {
        return fSelectionPopupMenu;
    }

    /**
     * Get the currently assigned nonselection JPopupMenu
     * @see com.mathworks.mwswing.MJPopupMenu
     */
    public MJPopupMenu getNoSelectionPopupMenu()
    {
        return fNoSelectionPopupMenu;
    }

    /**
     * Set the JPopupMenu that displays when there are selected records in
     * the RecordlistTable
     */
    public void setSelectionPopupMenu(MJPopupMenu newPop)
    {
        fSelectionPopupMenu = newPop;
    }

    /**
     * Set the JPopupMenu that displays when there are no selected records in
     * the RecordlistTable
     */
    public void setNoSelectionPopupMenu(MJPopupMenu newPop)
    {
        fNoSelectionPopupMenu = newPop;
    }

    /**
     * Return the <code>IRecordFilter</code> associated with <code>fieldIndex</code>;
     * if no <code>IRecordFilter</code> is associated with <code>fieldIndex</code>,
     * returns <code>null</code>.
     *
     * @param  fieldIndex
     * @return instance of <code>IRecordFilter</code> or <code>null</code>.
     */
    public IRecordFilter getFilter(int fieldIndex)
    {
        return fRLTM.getFilter(fieldIndex);
    }

    /**
     * Establish all the actions for this RecordlistTable
     */
    protected void createActions()
    {
        //
        // Actions that are not dependent upon the ability of our owner
        //  to fulfill the associated observer contract
        //
        fSelectAllAction = new SelectAllAction();

        registerWithInputAndActionMaps(fSelectAllAction);

        //
        // Actions that ARE associated w/particular privileges in the model
        //
        if (isRecordOpener())
        {
            fOpeningAction = new OpeningAction();
            fDefaultAction = fOpeningAction; // As a default, this is their default action
            // OpeningAction clears its accelerator, and InputMap.put ignores a null key stroke, so
            // the ENTER binding below is its only key.
            registerWithInputAndActionMaps(fOpeningAction);
            // Make ENTER accept the default action...
            registerAsDefaultAction(fDefaultAction);
        }

        if (isRecordCreator())
        {
            fCreationAction = new CreationAction();
            registerWithInputAndActionMaps(fCreationAction);
        }

        if (isRefresher())
           fRefreshAction = new RefreshAction();

        if (isRecordCopier())
        {
            fCopyingAction = new CopyingAction();
            registerWithInputAndActionMaps(fCopyingAction);
            // Copy answers both to its own accelerator and to Ctrl+Insert.
            registerWithInputAndActionMaps(fCopyingAction,
                                           KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                                           InputEvent.CTRL_MASK));
        }

        if (isRecordDuplicator())
        {
            fDuplicationAction = new DuplicationAction();
            registerWithInputAndActionMaps(fDuplicationAction);
        }

        if (isRecordDeleter())
        {
            fDeletionAction = new DeletionAction();
            registerWithInputAndActionMaps(fDeletionAction);
        }
        if (isRecordEditor())
        {
            // These arrays run parallel to getEditableFields(): entry i belongs to editable field
            // i, not to model column i. Boolean fields leave null in both arrays.
            int[] editableFields = getEditableFields();

            // Build correctly-sized array of editing actions
            fEditingActions = new EditingAction[editableFields.length];
            fFieldEditors = new FieldEditor[editableFields.length];

            for (int i = 0; i < editableFields.length; i++)
            {
                // Boolean types should not have editing actions.
                if (!getColumnClass(editableFields[i]).equals(Boolean.class))
                {
                    fEditingActions[i] = new EditingAction(i);
                    fFieldEditors[i] = new FieldEditor(new MJTextField());
                    // getColumn by name, and getColumnClass called with a model index, only work
                    // because this runs before loadPrefs. At that point no column is hidden and
                    // view order equals model order.
                    getColumn(getFieldName(editableFields[i])).setCellEditor(fFieldEditors[i]);
                }
            }

            fEditableColumnIsCurrentlyEditable = new boolean[editableFields.length];
        }

        fUndoAction = UndoActionFactory.getUndoAction(fRLTM);
        fRedoAction = UndoActionFactory.getRedoAction(fRLTM);

        // Undo and redo are bound with explicit key strokes (menu shortcut + Z and + Y). They are
        // reached through getUndoAction and getRedoAction, not getAction.
        registerWithInputAndActionMaps(fUndoAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
        registerWithInputAndActionMaps(fRedoAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
   }

    /**
     * Register the Action <code>a</code> with the appropriate InputMap and ActionMap
     * during the construction of this RecordlistTable.
     *
     * @param a   <code>MJAbstractAction</code> potentially used by this instance.
     */
    protected void registerWithInputAndActionMaps(MJAbstractAction a)
    {
        // Bound in the WHEN_FOCUSED input map, so the key works only while the table itself has
        // focus. Actions are keyed by their NAME, so two actions with the same name replace each
        // other in the action map.
        this.getInputMap().put(a.getAccelerator(), a.getValue(Action.NAME));
        this.getActionMap().put(a.getValue(Action.NAME), a);
    }

    protected void registerWithInputAndActionMaps(Action a, KeyStroke ks)
    {
        this.getInputMap().put(ks, a.getValue(Action.NAME));
        this.getActionMap().put(a.getValue(Action.NAME), a);
    }

    protected void registerAsDefaultAction(Action defAct)
    {
        // Make the key-press [RETURN or ENTER] do the default action
        registerWithInputAndActionMaps(defAct, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }
    //=========================================================================
    // --- END:  ACTION-RELATED CONSTRUCTION ----------------------------------
    //=========================================================================


    //=========================================================================
    // --- Standard Actions (and utility methods that interrogate for them) ---
    //=========================================================================
    private class HeaderListener extends MouseAdapter
    {
        /**
         * Checked on both press and release because platforms differ in which one is the popup
         * trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            processPossibleHeaderPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            processPossibleHeaderPopup(e);
        }

        private void processPossibleHeaderPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                Object src = e.getSource();
                if (src instanceof Component)
                {
                    fHeaderPopupMenu.show( (Component)src, e.getX(), e.getY());
                    e.consume();
                }
            }
        }
    }

    /** Installs the header popup on the column header view of the enclosing scroll pane
     *  and the off-table mouse listener on its viewport.
     */
    protected void configureEnclosingScrollPane()
    {
        // Each call adds the off-table listener to the viewport, so clicks below or beside the
        // rows update the selection and show the popup menus.
        super.configureEnclosingScrollPane();
        addContextMenuToEmptyColumnHeader();

        JScrollPane jsp = getEnclosingScrollPane();
        if (jsp != null)
        {
            if (fOffTableMouseListener == null)
                fOffTableMouseListener = getOffTableMouseListener();
            jsp.getViewport().addMouseListener(fOffTableMouseListener);
        }
    }


    protected void unconfigureEnclosingScrollPane()
    {
        removeContextMenuFromEmptyColumnHeader();
        JScrollPane jsp = getEnclosingScrollPane();
        if (jsp != null)
            jsp.getViewport().removeMouseListener(fOffTableMouseListener);
        super.unconfigureEnclosingScrollPane();
    }

    private Component getScrollPaneColumnHeaderView()
    {
        Component headerView = null;
        JScrollPane jsp = getEnclosingScrollPane();
        if (jsp != null)
            headerView = jsp.getColumnHeader().getView();
        return headerView;
    }

    private JScrollPane getEnclosingScrollPane()
    {
        JScrollPane jsp = null;
        Container parent = this.getParent();
        if (parent instanceof JViewport)
        {
            Container grandparent = parent.getParent();
            if (grandparent instanceof JScrollPane)
            {
                //
                // This component is inside a scroll pane
                //
                jsp = (JScrollPane)grandparent;
            }
        }
        return jsp;
    }

    private void addContextMenuToEmptyColumnHeader()
    {
        Component comp = getScrollPaneColumnHeaderView();
        if (comp != null)
        {
            //
            // Listener is created lazily on first use
            //
            if (fEmptyHeaderMouseListener == null)
                fEmptyHeaderMouseListener = new HeaderListener();
            // The same listener instance is kept so removeContextMenuFromEmptyColumnHeader can
            // remove it.
            comp.addMouseListener(fEmptyHeaderMouseListener);
        }
    }

    private void removeContextMenuFromEmptyColumnHeader()
    {
        Component headerView = getScrollPaneColumnHeaderView();
        if (headerView != null)
            headerView.removeMouseListener(fEmptyHeaderMouseListener);
        // Cleared so the next configureEnclosingScrollPane creates a fresh listener.
        fEmptyHeaderMouseListener = null;
    }



//=========================================================================
// --- Actions (implementation) -------------------------------------------
//=========================================================================
    /**
     * C O P Y I N G   A C T I O N
     * <p>
     *
     */
    private class CopyingAction extends AbstractCopyAction
        implements ListSelectionListener
    {
        CopyingAction()
        {
            setComponentName("RecordCopying");
            // Bound to the row selection model present now; a later setSelectionModel would leave
            // this action listening to the old one. The same holds for the other selection-driven
            // actions.
            selectionModel.addListSelectionListener(this);
            valueChanged(null);     // Set the initial enabled state
        }

        public void actionPerformed(ActionEvent e)
        {
            copySelection();
        }

        /** Determine enabled state based on current selections in the record list
         */
        public void valueChanged(ListSelectionEvent ltse)
        {
            // Enablement is judged on the selected rows in view order, while the action itself
            // uses the chronological list; both hold the same rows.
            setEnabled(RecordlistTable.this.hasSelection() &&
                       areRecordsCopyable(
                           RecordlistTable.this.convertRowIndicesToUnderlyingModel(
                               RecordlistTable.this.getSelectedRows())));
        }
    }

    /**
     * C R E A T I O N   A C T I O N
     * <p>
     *
     */
    private class CreationAction extends AbstractNewAction
    {
        CreationAction()
        {
            setComponentName("RecordCreation");
            // Stays enabled, since creation needs no selection.
            setEnabled(true);     // Always available once created
        }

        public void actionPerformed(ActionEvent e)
        {
            createRecord();
        }
    }


    /**
     * R E F R E S H    A C T I O N
     * <p>
     *
     */
   private class RefreshAction extends MJAbstractAction
   {
       /**
        * Not registered with the input and action maps, so it has no key binding; it is reached
        * only through getAction(15).
        */
       RefreshAction()
       {
           super(RecordlistResources.getRefreshMenu());
           setComponentName("Refresh");
       }

       public void actionPerformed(ActionEvent e)
       {
           refresh();
       }
   }


    /**
     * D U P L I C A T I O N   A C T I O N
     * <p>
     *
     */
    private class DuplicationAction extends MJAbstractAction
        implements ListSelectionListener
    {
        DuplicationAction()
        {
            super(RecordlistResources.getDuplicateMenu());
            setComponentName("RecordDuplication");

            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            selectionModel.addListSelectionListener(this);
            valueChanged(null);     // Set the initial enabled state
        }

        public void actionPerformed(ActionEvent e)
        {
            duplicateSelection();
        }

        public void valueChanged(ListSelectionEvent ltse)
        {
            setEnabled(RecordlistTable.this.hasSelection() &&
                       areRecordsDuplicatable(
                           RecordlistTable.this.convertRowIndicesToUnderlyingModel(
                               RecordlistTable.this.getSelectedRows())));
        }
    }



    /**
     * D E L E T I O N   A C T I O N
     * <p>
     *
     */
    private class DeletionAction extends MJAbstractAction
        implements ListSelectionListener
    {
        DeletionAction()
        {
            super(RecordlistResources.getDeleteMenu());
            setComponentName("RecordDeletion");

            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

            selectionModel.addListSelectionListener(this);
            valueChanged(null);    // Set the initial enabled state
        }

        public void actionPerformed(ActionEvent e)
        {
            deleteSelection();
        }

        public void valueChanged(ListSelectionEvent ltse)
        {
            setEnabled(RecordlistTable.this.hasSelection() &&
                       areRecordsDeletable(
                           RecordlistTable.this.convertRowIndicesToUnderlyingModel(
                               RecordlistTable.this.getSelectedRows())));
        }
    }



   /**
     * O P E N I N G   A C T I O N  --  default action for the owner
     * <p>
     *
     */
    private class OpeningAction extends MJAbstractAction
        implements ListSelectionListener
    {
        OpeningAction()
        {
            super(RecordlistResources.getOpenSelectionMenu());
            setTip(RecordlistResources.getOpenSelectionTip());
            setButtonOnlyIcon(new ImageIcon(RecordlistTable.class.getResource("/com/mathworks/mwswing/resources/open.gif")));
            setComponentName("RecordOpening");

            // No accelerator defined
            putValue(ACCELERATOR_KEY, null);
            selectionModel.addListSelectionListener(this);
            valueChanged(null);     // Set the initial enabled state
        }

        public void actionPerformed(ActionEvent e)
        {
            openSelection();
        }

        public void valueChanged(ListSelectionEvent ipe)
        {
            setEnabled(RecordlistTable.this.hasSelection() && areRecordsOpenable(RecordlistTable.this.convertRowIndicesToUnderlyingModel(RecordlistTable.this.getSelectedRows())));
        }
    }

    /**
     * Action that selects all of the records in the current table
     */
    private class SelectAllAction extends MJAbstractAction
    {
        SelectAllAction()
        {
            super(RecordlistResources.getSelectAllMenu());
            setComponentName("RecordSelectAll");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
        }

        public void actionPerformed(ActionEvent e)
        {
            selectAll();
        }
    }


    /**
     * E D I T I N G   A C T I O N
     * <p>
     * Class that provides clients access to editing the contents of records.
     */
    private class EditingAction extends MJAbstractAction
        implements ListSelectionListener
    {
        /** Index into the <code>EditableFields</code>
         */
        private int fIndIntoFieldArray = -1;

        EditingAction(int indIntoFieldArray)
        {
           super((RecordlistTable.this.getEditingDescriptions())[indIntoFieldArray]);
           setComponentName("RecordEditing");
           // Initialize field being edited
           fIndIntoFieldArray = indIntoFieldArray;
           // Set up action...
           selectionModel.addListSelectionListener(this);
           valueChanged(null);     // Set the initial enabled state
        }

        /**
         * fIndIntoFieldArray is a position in getEditableFields() and is passed on as is to
         * doRename.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Start the in-place editor on the selected row
            doRename(RecordlistTable.this.getSelectedRow(), fIndIntoFieldArray);
        }

        public void valueChanged(ListSelectionEvent ipe)
        {
            // Enabled only when exactly one row is selected, the model allows that record to be
            // edited in this field, and the field's column is showing.
            int[] fields = RecordlistTable.this.getEditableFields();
            int[] selectedRowsWVM = RecordlistTable.this.convertRowIndicesToUnderlyingModel(
                                                            RecordlistTable.this.getSelectedRows());

            // enable if one record is selected and this is showing in the
            // record list.
            setEnabled((selectedRowsWVM.length == 1) &&
                       (areRecordsEditable(selectedRowsWVM, fields[fIndIntoFieldArray])) &&
                       RecordlistTable.this.isFieldShowing(fields[fIndIntoFieldArray]) );
        }
    }

    //=========================================================================
    // --- END: Standard Actions ----------------------------------------------
    //=========================================================================


    private void processPossiblePopup( MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            Object src = e.getSource();
            if (src instanceof Component)
            {
                // The selection menu is used whenever rows are selected, the other menu for an
                // empty selection. A null menu means no popup and leaves the event unconsumed.
                if (getSelectedRows().length > 0)
                {
                    if (fSelectionPopupMenu != null)
                    {
                        fSelectionPopupMenu.show( (Component)src, e.getX(), e.getY());
                        e.consume();
                    }
                }
                else if (fNoSelectionPopupMenu != null)
                {
                    fNoSelectionPopupMenu.show( (Component)src, e.getX(), e.getY());
                    e.consume();
                }
            }
        }
    }

    /**
     * getSelectedRow is -1 with no selection; the row count check covers an empty table.
     */
    private boolean hasSelection()
    {
        // getSelectedRow() always returns rowIndex (-1 if no selection or count == 0)
        return (getRowCount() != 0) && (getSelectedRow() != -1);
    }

    /**
     * Select all records in the RecordlistFilterModel
     */
    public void selectAll()
    {
        int numRecords = getRecordCount();
        if (numRecords > 0)
        {
            // Uses the primary field's view column so the changeSelection override accepts it; the
            // header menu never lets the primary field be hidden. getRecordCount reads the table
            // model's row count.
            int primaryFieldColumn = convertColumnIndexToView(getPrimaryFieldIndex());
            changeSelection(0, primaryFieldColumn, false, false);
            changeSelection(numRecords-1, primaryFieldColumn, false, true);
        }
    }


    /**
    * Mouse-event mapping for popups, default action and edit-in-place
    */
   private class MouseL extends MouseAdapter
   {
        public void mousePressed( MouseEvent e)
        {
           super.mousePressed(e);
            Point pos = e.getPoint();
            int row = rowAtPoint(pos);
            int col = columnAtPoint(pos);
            if(row == -1)
            {
                processPossiblePopup(e);
                return;
            }
            else if(col == -1)
            {
                handleOffTableClick(e);
                return;
            }
            else if( !PlatformInfo.isMacintosh() && !getFullCellSelection() )
            {
                // Hit test for text-limited selection. A press counts as on the text only up to
                // text width + 2, plus icon height + 2 in the primary field, plus 6 for the
                // border. With text 40 px wide and 16 px icons that is 40 + 2 + 18 + 6 = 66, so a
                // press 66 px or more into the cell clears the selection. getValueAt must not
                // return null here.
                FontMetrics fm = getFontMetrics(getFont());
                // 2 pixels of padding beside the text
                int textWidth = fm.stringWidth(getValueAt(row, col).toString()) + 2;
                int iconAreaWidth = 0;
                if (fRIP != null)
                {
                    if (convertColumnIndexToModel(col) == getPrimaryFieldIndex())
                        iconAreaWidth = fRIP.getMaxIconHeight() + 2;
                }
                int totalWidth = textWidth + iconAreaWidth;
                // 6-pixel padding for the cell border
                totalWidth += 6;

                // A press beyond the text clears the selection
                Rectangle rect = getCellRect(row, col, true);
                if (pos.x - rect.x >= totalWidth)
                    changeSelection(-1, -1, false, false);
                processPossiblePopup(e);
            }
            else
                processPossiblePopup(e);
        }

        /** Process the mouseClicked method into it's constituent multiple-clicking behaviors */
        public void mouseClicked(MouseEvent e)
        {
            super.mouseClicked(e);

            int numberOfClicks = e.getClickCount();
            if(numberOfClicks == 0)
                return;
            // Click counts are taken in pairs: 2, 4, ... run the default action, while 1, 3, ...
            // go down the rename path.
            switch (numberOfClicks % 2)
            {
                case 0:
                    // Even numbers of clicks with no modifier other than the left button
                    //  run the default action
                    int buttonMask = InputEvent.BUTTON1_MASK;
                    // True only when the modifiers are a subset of BUTTON1_MASK, so a Shift-,
                    // Ctrl- or right-button double click does not run the default action.
                    if (((e.getModifiers() | buttonMask) == buttonMask)
                         && (fDefaultAction != null) )
                    {
                        fDefaultAction.actionPerformed(new ActionEvent(RecordlistTable.this,
                                                                       e.getModifiers(),
                                                                       "Default"));
                        e.consume();
                    }
                    break;
                case 1:
                    //
                    // A single click on an already selected cell starts edit-in-place
                    //  after the double-click interval, unless another press cancels it.
                    //
                    if (SwingUtilities.isLeftMouseButton(e))
                    {
                        // Rename path requirements: left button; a click on the text, not the icon
                        // or padding; a non-Boolean column; the same column as before; a row that
                        // was already selected; and enough time since the selection changed. The
                        // edit then starts after a full double-click interval unless another press
                        // on the table cancels it.
                        Date now = new Date();
                        Point pos = e.getPoint();
                        int row = rowAtPoint(pos);
                        int col = columnAtPoint(pos);
                        if (row == -1 || col == -1)
                        {
                            handleOffTableClick(e);
                            break;
                        }

                        // Ignore click on unrenamable portion or padding
                        FontMetrics fm = getFontMetrics(getFont());
                        // 2 pixels of padding beside the text
                        int textWidth = fm.stringWidth(getValueAt(row, col).toString()) + 2;
                        int iconAreaWidth = 0;
                        if (fRIP != null)
                        {
                            if (convertColumnIndexToModel(col) == getPrimaryFieldIndex())
                                iconAreaWidth = fRIP.getMaxIconHeight() + 2;
                        }
                        int totalWidth = textWidth + iconAreaWidth;
                                         // 6-pixel padding for the cell border
                        totalWidth += 6;

                        Rectangle rect = getCellRect(row, col, true);
                        int xInCell = (pos.x - rect.x);
                        // Same geometry as in mousePressed; keep the two in step.
                        if (xInCell >= totalWidth)
                        {
                            handleOffTableClick(e);
                            break;
                        }
                        else if (xInCell < iconAreaWidth)
                        {
                            // Ignore single-clicks on icon -- consume
                            //  to prevent any selection from occurring
                            e.consume();
                            break;
                        }


                        //
                        // Boolean columns are not edited in place
                        //
                        if (RecordlistTable.this.getColumnClass(col).equals(Boolean.class))
                            return;

                        // fLastAnchorColumn starts at -2, which no clicked column matches, so the
                        // very first click cannot start a rename.
                        if (col == fLastAnchorColumn)
                        {
                            for (int i = 0; i < fLastSelectedRows.length; i++)
                            {
                                // Selection listeners run during the press, so fLastSelectedRows
                                // already holds a row that this very click selected. The time
                                // check against fLastDateSelectionChanged is what separates an
                                // already-selected row from a newly selected one. With a 500 ms
                                // double-click interval, more than 100 ms must have passed.
                                if(fLastSelectedRows[i] == row)
                                {
                                    // Require some time to have passed since the selection
                                    //  changed, to filter out double-clicks
                                    if ((now.getTime() - fLastDateSelectionChanged.getTime() >
                                        (MJUtilities.getDoubleClickInterval() / 5)))
                                    {
                                        int[] rows = new int[1];
                                        rows[0] = convertRowIndexToUnderlyingModel(row);

                                        int[] fields = getEditableFields();
                                        int fieldIndex = convertColumnIndexToModel(col);
                                        if (areRecordsEditable(rows, fieldIndex))
                                        {
                                            // Finds which editable-field position shows in the
                                            // clicked column. If none does, the timer is not
                                            // started.
                                            int fieldsIndex = -1;
                                            for (int f= 0; f < fields.length; f++)
                                            {
                                                fieldsIndex =
                                                    ((col == convertColumnIndexToView(fields[f]))?
                                                     f : fieldsIndex);
                                            }
                                            if (fieldsIndex != -1)
                                            {
                                                // One Timer thread, created on the first rename
                                                // click, is shared by all tables.
                                                if (sEditingTimer == null)
                                                    sEditingTimer = new Timer();
                                                EditTT edittt = new EditTT(fieldsIndex);
                                                // The task fires one full double-click interval
                                                // later, so a second click in that time cancels the
                                                // rename and is handled as a double click.
                                                sEditingTimer.schedule(edittt, MJUtilities.getDoubleClickInterval());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Updated after the checks, so the next click compares against this one.
                        fLastAnchorColumn = col;
                    }

                    break;
            }
        }

        private void handleOffTableClick(MouseEvent e)
        {

            // On the Mac, or with full-cell selection, the selection survives; the event is
            // consumed either way.
            if( !PlatformInfo.isMacintosh() && !getFullCellSelection() )
            {
                changeSelection(-1, -1, false, false);
            }
            e.consume();
        }



        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased( e);
            processPossiblePopup( e);
        }

        private class EditTT extends TimerTask implements MouseListener
        {
            private int fRow = -1;
            EditTT(int row)
            {
                // Registered on the table as a mouse listener, because addMouseListener resolves
                // to RecordlistTable. Any press before the timer fires cancels the edit.
                addMouseListener(this);
                fRow = row;
            }
            public void run()
            {
                // run executes on the Timer thread; the edit itself is handed to the event thread.
                removeMouseListener(this);
                SwingUtilities.invokeLater(new DoEdit());
            }

            public boolean cancel()
            {
                removeMouseListener(this);
                return super.cancel();
            }

            public void mousePressed(MouseEvent e)
            {
                cancel();
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseClicked(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }

            private class DoEdit implements Runnable
            {
                public void run()
                {
                    // fRow is a position in getEditableFields(), not a table row.
                    fEditingActions[fRow].actionPerformed(null);
                }
            }
        }
    }

    /**
     * Returns an array of MJCheckBoxMenuItem for Showing/Hiding fields
     */
    public MJCheckBoxMenuItem[] getShowHideMenuItems()
    {
        // One item for every field, hidden ones included. The primary field's item is disabled, so
        // it cannot be hidden from this menu.
        MJCheckBoxMenuItem[] toReturn = new MJCheckBoxMenuItem[getFieldCount()];
        for (int i = 0; i < toReturn.length; i++)
        {
            HeaderCheckBoxAA hcmai = new HeaderCheckBoxAA(getFieldName(i), isFieldShowing(i), i);
            toReturn[i] = new MJCheckBoxMenuItem(hcmai);
        }

        return toReturn;
    }


    /**
     * Returns an array of MJCheckBoxMenuItem for sorting by each field
     */
    public MJCheckBoxMenuItem[] getSortMenuItems()
    {
        if(getFieldCount() == 0)
            return EMJCMIA;

        MJCheckBoxMenuItem[] toReturn = new MJCheckBoxMenuItem[getFieldCount()];
        for (int i = 0; i < getFieldCount(); i++)
        {
            // Checked for the current sort column, and enabled only while the field is showing and
            // not listed as unsortable by the model. Choosing it sorts ascending (direction 0).
            HeaderSortCheckBoxAA hcmai
                = new HeaderSortCheckBoxAA(getFieldName(i), isFieldShowing(i),getSortColumn() == i, i);
            toReturn[i] = new MJCheckBoxMenuItem(hcmai);
        }

        return toReturn;
    }


    public MJCheckBoxMenuItem[] getSortDirectionMenuItems()
    {
        if(getFieldCount() == 0)
            return EMJCMIA;

        MJCheckBoxMenuItem[] toReturn = new MJCheckBoxMenuItem[2];
        // Direction 0 is ascending and 1 is descending; the descending item follows
        // isBidirectionalSortEnabled. With no fields, an empty array is returned.
        toReturn[0] =
            new MJCheckBoxMenuItem(
                new HeaderSortDirCheckBoxAA("Sort Ascending",0,getSortDirection()));
        toReturn[1] =
            new MJCheckBoxMenuItem(
                new HeaderSortDirCheckBoxAA("Sort Descending",1,getSortDirection()));
        return toReturn;
    }


    private static class HeaderPopupMenu extends MJPopupMenu
    {
        HeaderPopupMenu(MJCheckBoxMenuItem[] showHideMenuItems)
        {
            // setDefaultLightWeightPopupEnabled is static on JPopupMenu, so this switches every
            // popup created afterwards to heavyweight, not just this menu.
            setDefaultLightWeightPopupEnabled(false);
            for (int i = 0; i < showHideMenuItems.length; i++)
            {
                add(showHideMenuItems[i]);
            }
        }
    }


    private class HeaderCheckBoxAA extends MJAbstractAction
        implements TableColumnModelListener
    {
        private int fIndex = -1;

        HeaderCheckBoxAA(String headerName, boolean showing, int index)
        {
            super(headerName, showing);
            fIndex = index;
            if(getPrimaryFieldIndex() == index)
                setEnabled(false);
            // Listens to the column model so the check mark follows hide and show calls made from
            // anywhere, including loadPrefs. A replaced column model is not followed.
            getColumnModel().addColumnModelListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (isSelected())
                showField(fIndex);
            else
                hideField(fIndex);
        }

        public void columnAdded(TableColumnModelEvent e)
        {
            setSelected( isFieldShowing(fIndex));
        }

        public void columnRemoved(TableColumnModelEvent e)
        {
            setSelected( isFieldShowing(fIndex));
        }

        public void columnMarginChanged(ChangeEvent e)
        {
        }

        public void columnMoved(TableColumnModelEvent e)
        {
        }

        public void columnSelectionChanged(ListSelectionEvent e)
        {
        }
    }


    private class HeaderSortCheckBoxAA extends MJAbstractAction
        implements TableColumnModelListener, ChangeListener
    {
        private int fIndex = -1;

        HeaderSortCheckBoxAA(String headerName, boolean showing,
                             boolean selected, int index)
        {
            super(headerName, selected);
            setEnabled(maySortByColumn(index, showing));
            fIndex = index;
            getColumnModel().addColumnModelListener(this);
            addSortingChangeListener(this);
        }

        /**
         * Cause the RecordlistTable to sort by this column in the
         * ascending direction
         */
        public void actionPerformed(ActionEvent e)
        {
            sortByColumn(fIndex,0);
        }

        public void columnAdded(TableColumnModelEvent e)
        {
            setEnabled(maySortByColumn(fIndex, isFieldShowing(fIndex)));
        }

        public void columnRemoved(TableColumnModelEvent e)
        {
            setEnabled(maySortByColumn(fIndex, isFieldShowing(fIndex)));
        }

        public void columnMarginChanged(ChangeEvent e)
        {
        }

        public void columnMoved(TableColumnModelEvent e)
        {
        }

        public void columnSelectionChanged(ListSelectionEvent e)
        {
        }

        public void stateChanged(ChangeEvent e)
        {
            setSelected(getSortColumn() == fIndex);
        }

        /**
         * Determine if we can sort by the specified column
         */
        private boolean maySortByColumn(int colIndex, boolean isShowing)
        {
            // Sorting is allowed only while the field is showing and not in the model's unsortable
            // list; an empty list leaves just the showing test.
            int[] ins = fRLTM.getUnsortableColumns();
            boolean toReturn = isShowing;
            for (int i = 0; i < ins.length; i++)
                toReturn &= (colIndex != ins[i]);

            return toReturn;
        }
    }

    private class HeaderSortDirCheckBoxAA extends MJAbstractAction
        implements ChangeListener
    {
        private int fPermanentDirection = 0;
        HeaderSortDirCheckBoxAA(String headerName,
                                int permanentDirection, int currentDirection)
        {
            super(headerName, (currentDirection == permanentDirection));
            fPermanentDirection = permanentDirection;
            // Only the descending item can be disabled; ascending is always offered.
            if(fPermanentDirection == 1)
                setEnabled(isBidirectionalSortEnabled());
            addSortingChangeListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            sortByColumn(getSortColumn(), fPermanentDirection);
        }

        public void stateChanged(ChangeEvent e)
        {
            setSelected(getSortDirection() == fPermanentDirection);
            if(fPermanentDirection == 1)
                setEnabled(isBidirectionalSortEnabled());
        }
    }

    /**
     * Records the chronological order of the selected rows and notifies
     * the chronological selection listeners.
     */
    private class SelectionRecorder implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent lse)
        {
            if (fSelectionList == null)
                fSelectionList = new ArrayList<Integer>(1);

            // Updated on every event, including adjusting ones; the rename logic in MouseL reads
            // these.
            fLastSelectedRows = getSelectedRows();
            fLastDateSelectionChanged = new Date();


            //
            // Remember the records selected, except when the model is being updated
            //
            if (!fInUpdate)
                rememberSelectedRecords();

            int[] selectedIndices = getSelectedRows();
            int len = selectedIndices.length;
            if (len == 0)   // no selection
            {
                fSelectionList.clear();
                fireChronSelectionChangeEvent(new ChangeEvent(this));
                return;
            }
            else if (len == 1)   // individual select
            {
                // A single selection restarts the chronological order from that row.
                fSelectionList.clear();
                fSelectionList.add(Integer.valueOf(selectedIndices[0]));
                fireChronSelectionChangeEvent(new ChangeEvent(this));
                return;
            }
            // Find the deselection(s): a selection list is stipulated to not have
            //  a record more than once: remove entries missing from the
            //  changed selection

            Integer[] checkedList = fSelectionList.toArray(EIA);

            // Removal walks backwards by position, so removing an entry does not shift the ones
            // still to be checked.
            for (int cl = checkedList.length-1; cl >= 0; cl--)
            {
                int targetRowIndex = checkedList[cl].intValue();
                boolean keep = false;
                int selIndices = len;
                    for (int si = 0; si < selIndices; si++)
                    if (targetRowIndex == selectedIndices[si])
                    {
                        keep = true;
                        break;
                    }

                    // cl is an int, so this is List.remove(int index); an Integer argument would
                    // remove by value instead.
                    if (!keep)
                        fSelectionList.remove(cl);
            }


            // Find the added selections
            checkedList = fSelectionList.toArray(EIA);
            int listlen = checkedList.length;
            int selIndices = len;
            // Newly selected rows are appended in ascending row order. With [5] and a Ctrl-click
            // on row 2, the list becomes [5, 2]; extending to rows 2 through 5 then gives [5, 2,
            // 3, 4]. Entries are view rows.
            for (int si = 0; si < selIndices; si++)
            {
                int targetRowIndex = selectedIndices[si];
                boolean add = true;
                for (int cl = listlen-1; cl >= 0; cl--)
                    if (checkedList[cl].intValue() == targetRowIndex)
                    {
                        add = false;
                        break;
                    }

                 if (add)
                     fSelectionList.add(Integer.valueOf(targetRowIndex));
            }

            fireChronSelectionChangeEvent(new ChangeEvent(this));
        }
    }


    private class ColumnSelectionRecorder implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent lse)
        {
            // Ignore intermediate "adjusting" events
            if (!lse.getValueIsAdjusting())
            {
                // The column anchor, not the lead, is what a rename click must match.
                fLastAnchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                fLastDateSelectionChanged = new Date();
            }
        }
    }


    //=========================================================================
    // SELECTION TRACKING BEHAVIOR
    //=========================================================================

    protected void rememberSelectedRecords()
    {
        // The tracker records primary-field values, not row numbers, so the selection can be found
        // again after the rows change.
        if (fRLST != null)
            fRLST.recordSelection(getPrimaryRecordIdentifiers(getSelectedRows()));
    }

    protected void rememberAllRecords()
    {
        if (fRLST != null)
            fRLST.recordAll(getPrimaryRecordIdentifiers());
    }



    //=========================================================================
    // --- Creation Behavior of Position & Selection --------------------------
    //=========================================================================
    private void prepSelectionTrackerForCreate()
    {
        // Perform this initialization every time an action is caused to create a
        //  record.
        String[] triggerRecordStub = new String[] {""};
        // Snapshots every identifier before the model adds the record. The pending flag is
        // consumed by the next wholesale update in tableChanged.
        rememberAllRecords();
        fRLST.newRecords(triggerRecordStub);
        fRLST.setCreationPending(true);          // Read by tableChanged(...)
    }

    private void prepSelectionTrackerForDuplicate()
    {
        String[] triggerRecordStub = new String[] {""};
        rememberAllRecords();
        fRLST.newRecords(triggerRecordStub);
        fRLST.setDuplicationPending(true);               // Read by tableChanged(...)
    }

    //=========================================================================
    // END  --- SELECTION TRACKING BEHAVIOR
    //=========================================================================


    public void tableChanged(TableModelEvent e)
    {
        // Saved and restored rather than reset, so a nested tableChanged leaves fInUpdate true for
        // the outer call.
        boolean wasInUpdate = fInUpdate;
        fInUpdate = true;

        super.tableChanged(e);

        // Matches only the event that fireTableDataChanged sends: rows 0 to Integer.MAX_VALUE, all
        // columns, UPDATE. Row inserts, deletes and structure changes keep the selection JTable
        // gives them. fRLST is null while the superclass constructor runs.
        if ((e.getLastRow() == Integer.MAX_VALUE) &&
            (e.getFirstRow() == 0) &&
            (e.getColumn() == TableModelEvent.ALL_COLUMNS) &&
            (e.getType() == TableModelEvent.UPDATE) &&
            fRLST != null)
        {

            int primaryField = getPrimaryFieldIndex();
            //
            // WHOLESALE UPDATE EVENT: Determine selection based on updated model
            //
            try
            {
                // Clears the selection and reselects every row whose primary value equals an
                // identifier the tracker returns; a duplicated value selects every matching row.
                // The scan costs identifiers × rows.
                Object[] selPIDs
                    = fRLST.getNewSelection(getPrimaryRecordIdentifiers());
                ListSelectionModel lsm = getSelectionModel();
                lsm.clearSelection();
                boolean hasSelection = false;
                for (int i = 0; i < selPIDs.length; i++)
                {
                    for (int r = 0; r < getRecordCount(); r++)
                    {
                        if (getValueAt(r, primaryField).equals(selPIDs[i]))
                        {
                            lsm.addSelectionInterval(r, r);
                            if (!hasSelection)
                            {
                                hasSelection = true;
                                // The column selection is restored once, to the last anchor
                                // column. A failure anywhere in this block, such as a null cell or
                                // an out-of-range anchor column, leaves the rows added so far
                                // selected.
                                setColumnSelectionInterval(fLastAnchorColumn,
                                                           fLastAnchorColumn);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Leave the selection state as it is if it couldn't be restored.
            }


            // Position selection at the newly added object if a creation or duplication
            //  was pending
            boolean wasCreating = fRLST.isCreationPending();
            boolean wasDuplicating = fRLST.isDuplicationPending();

            // Cleared before acting, so no later update is treated as this creation or
            // duplication.
            fRLST.setCreationPending(false);
            fRLST.setDuplicationPending(false);

            // Cancel any editing in progress if this is not to be a positioning action
            if (!wasCreating && !wasDuplicating)
            {
                // Any other wholesale update drops an edit in progress without committing it.
                editingCanceled(new ChangeEvent(this));
            }
            else
            {
                int rowIndex = getSelectedRow();
                if (rowIndex != -1)
                {
                    // Scrolls to the first selected row, which after a creation or duplication is
                    // wherever the tracker placed the selection.
                    Rectangle rect = getCellRect(rowIndex, 0, false);
                    scrollRectToVisible(rect);
                }
            }

            // On NEW RECORD: open the edit-in-place in the primary field
            if ((wasCreating))
            {
                // Edit-in-place starts only if the primary field is editable. Its position in
                // getEditableFields() selects the editing action.
                int fieldIndex = -1;
                int[] fields = getEditableFields();
                for(int field = 0; field < fields.length; field++)
                {
                    if (fields[field] == primaryField)
                    {
                        fieldIndex = field;
                        break;
                    }
                }

                if (fieldIndex != -1)
                {
                    MJAbstractAction[] editingActions = getEditingActions();
                    if (fieldIndex <= editingActions.length)
                    {
                        editingActions[fieldIndex].actionPerformed(null);
                    }
                }   // are editable fields
            } // wasCreating
        }

        fInUpdate = wasInUpdate;
    }


    private Object[] getPrimaryRecordIdentifiers(int[] rows)
    {
        // Identifiers are the primary-field values of the given view rows, in the same order.
        int primaryFieldIndex = getPrimaryFieldIndex();
        Object[] recordIdentifiers = new Object[rows.length];
        for (int i = 0; i < rows.length; i++)
            recordIdentifiers[i] = getValueAt(rows[i], primaryFieldIndex);
        return recordIdentifiers;
    }

    // Direct access to query complete list if necessary
    Object[] getPrimaryRecordIdentifiers()
    {
        int primaryFieldIndex = getPrimaryFieldIndex();
        // Covers every row of the table model, read row by row through the view, so the result is
        // in view order.
        int rowCount = fRLTM.getRowCount();
        Object[] recordIdentifiers = new Object[rowCount];
        for (int i = 0; i < rowCount; i++)
            recordIdentifiers[i] = getValueAt(i, primaryFieldIndex);
        return recordIdentifiers;
    }


    private class FieldEditor extends DefaultCellEditor
    {
        private boolean fLocalIsStillEditing = false;

        FieldEditor(JTextField textField)
        {
            super(textField);

            textField.addFocusListener
            (
                new FocusListener()
                {
                    // make JTextField do "select all" on focusGained().
                    public void focusGained(FocusEvent fe)
                    {
                        ( (JTextComponent)( fe.getSource())).selectAll();
                    }

                    // Losing focus commits the edit rather than cancelling it.
                    public void focusLost(FocusEvent fe)
                    {
                        stopCellEditing();
                    }
                }
            );

            boolean isMac = PlatformInfo.isMacintosh();
            int bottom = 1;
            int top = 1;
            // Inner padding in pixels: 1 all round on the Mac; elsewhere 4 on the left and 13 on
            // the right.
            int left = (isMac?  1 :  4);
            // Extra room on the right except on the Mac
            int right  = (isMac? 1 : 9 + 4);

            textField.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createLineBorder(EDITING_BORDER, 1),
                                    BorderFactory.createEmptyBorder(top, left, bottom, right)));
        }

        public Component getTableCellEditorComponent
        (JTable table, Object value, boolean isSelected, int row, int column)
        {
            Object formattedObject = SpreadsheetUtils.getFormattedObject(value, sEditingFormat);
            Icon icon = null;
            if (fRIP != null)
            {
                if (convertColumnIndexToModel(column) == getPrimaryFieldIndex())
                    icon = fRIP.getRecordIcon(row);
            }
            Color backColor;
            if (PlatformInfo.isMacintosh())
				backColor = getTableBackgroundColor(table, row);
            else
				backColor = table.getBackground();
            Color foreColor = getTableForegroundColor(table, row);
            // The editor component returned to JTable is the panel built below. getComponent()
            // still returns the text field, which doRename focuses.
            Component textField = super.getTableCellEditorComponent
                (table, formattedObject, isSelected, row, column);
            // A formatted value wrapped in angle brackets opens as an empty field instead of
            // showing that text.
            if (formattedObject.toString().startsWith("<") && formattedObject.toString().endsWith(">"))
                ( (JTextComponent) textField).setText("");
            else
                ( (JTextComponent) textField).setText(formattedObject.toString());
            // The text field is always white. Only the surrounding panel and icon label take the
            // row colors, which on the Mac follow the row's selection and focus state.
            textField.setBackground(Color.white);
            textField.setFont(table.getFont());

            // set up for antialiasing
            if (textField instanceof Antialiasable)
            {
                ( (Antialiasable) textField).setAntialiased(
                    RecordlistTable.this.isAntialiased());
            }

            // Create the panel that will contain the label and textField
            MJPanel toReturn = new MJPanel();
            toReturn.setLayout(new BorderLayout());

            // Create the panel that will contain the text field
            MJPanel textFieldWrapper = new MJPanel();
            textFieldWrapper.setLayout(new BorderLayout());
            textFieldWrapper.setBackground(backColor);
            textFieldWrapper.setForeground(foreColor);

            // Create label with selected record icon
            MJLabel selectedLabel = new MJLabel();
            selectedLabel.setBackground(backColor);
            selectedLabel.setForeground(foreColor);
            selectedLabel.setIcon(RecordlistTable.createSelectedIcon(icon));
            selectedLabel.setOpaque(true);

            // Add the text field to the panel, and then the
            // panel to toReturn
            textFieldWrapper.add(textField, BorderLayout.CENTER);
            toReturn.add(selectedLabel, BorderLayout.WEST);
            toReturn.add(textFieldWrapper, BorderLayout.CENTER);

            // Arms stopCellEditing; until this is set, stopCellEditing returns true and does
            // nothing.
            fLocalIsStillEditing = true;
            return toReturn;
        }

        public boolean stopCellEditing()
        {
            boolean toReturn = true;

            if (fLocalIsStillEditing)
            {

                // Cleared before anything else. super.stopCellEditing and requestFocus take focus
                // from the text field, whose focusLost calls stopCellEditing again, and that
                // second call must do nothing.
                fLocalIsStillEditing = false;
                toReturn = super.stopCellEditing();
                // Focus returns to the table after the edit. The editing row and column are reset,
                // so isCellEditable refuses this cell until the next rename.
                RecordlistTable.this.requestFocus();
                fCurrentlyEditingRow = -1;
                fCurrentlyEditingCol = -1;
            }
            return toReturn;
        }

       public void cancelCellEditing()
       {
           // Clears the flag so a focusLost arriving after a cancel does not commit the value.
           fLocalIsStillEditing = false;
           super.cancelCellEditing();
           fCurrentlyEditingRow = -1;
           fCurrentlyEditingCol = -1;
       }

       private Color getTableBackgroundColor(JTable table, int row)
       {
           return ListColorUtils.getListBackgroundColor(table, row,
                                                        table.getSelectionModel().isSelectedIndex(row),
                                                        fIsPrimaryFocusOwner);
       }

       private Color getTableForegroundColor(JTable table, int row)
       {
              return ListColorUtils.getListForegroundColor(table,
                                                           table.getSelectionModel().isSelectedIndex(row),
                                                           fIsPrimaryFocusOwner);
       }
    }

    // Stops any cell editing in progress
    private boolean stopCellEditing()
    {
        boolean result = true;
        // cellEditor is JTable's active editor. With none there is nothing to stop, and true is
        // returned.
        if (cellEditor != null)
        {
            result = cellEditor.stopCellEditing();
        }
        return result;
    }


    // Starts the in-place editor for the given row and editable field
    private void doRename(int selectedRow, int selectedColViewCoords)
    {
        // Set before editCellAt, because isCellEditable admits only this row and column; without
        // them editCellAt refuses the cell.
        int modelCol = getEditableFields()[selectedColViewCoords];
        fCurrentlyEditingRow = selectedRow;
        fCurrentlyEditingCol = modelCol;

        editCellAt(selectedRow, convertColumnIndexToView(modelCol));

        ( (DefaultCellEditor)fFieldEditors[selectedColViewCoords]).getComponent().requestFocus();
    }


    private class AppFocusL implements AppearanceFocusListener
    {
        public void appearanceFocusLost(AppearanceFocusEvent appearanceFocusEvent)
        {
            FocusEvent event = appearanceFocusEvent.getFocusEvent();
            Component gainingComp = event.getComponent();
            Component losingComp = event.getOppositeComponent();
            boolean doBreak = false;
            // Walks up from the opposite component. If this event's component is among its
            // ancestors, focus moved into a child of it, such as the in-place editor, and
            // appearance focus is kept. A null opposite component, as when the window loses focus,
            // drops it.
            while (!doBreak && losingComp != null)
            {
                doBreak = losingComp.equals(gainingComp);
                losingComp = losingComp.getParent();
            }

            if (!doBreak)
                setIsPrimaryFocusOwner(false);
        }

        public void appearanceFocusGained(AppearanceFocusEvent appearanceFocusEvent)
        {
            setIsPrimaryFocusOwner(true);
        }
    }

    private void setIsPrimaryFocusOwner(boolean isPrimaryFocusOwner)
    {
        setHasAppearanceFocus(isPrimaryFocusOwner);
    }

    public boolean hasAppearanceFocus()
    {
        return fIsPrimaryFocusOwner;
    }

    /**
     * Records whether this table currently has the appearance focus.
     */
    private void setHasAppearanceFocus(boolean isPrimaryFocusOwner)
    {
        fIsPrimaryFocusOwner = isPrimaryFocusOwner;
    }



    public void changeSelection(int row, int col, boolean toggle, boolean extend)
    {
        // Only the primary and editable columns may be selected
        int[] editableFields = getEditableFields();
        // Only the primary field and editable fields may be selected. A column of -1, as from a
        // click beyond the text, maps to -1 and so takes the else branch.
        boolean containsPCF = convertColumnIndexToModel(col) == getPrimaryFieldIndex();
        if (!containsPCF)
        {
           for (int f = 0; f < editableFields.length; f++)
           {
               containsPCF |= (editableFields[f] == convertColumnIndexToModel(col));
           }
        }

        if (containsPCF)
           super.changeSelection(row, col, toggle, extend);
        else
        {
           // Elsewhere, a click on another column clears the selection but keeps the anchor row.
           // On the Mac, or with full-cell selection, the row is selected in the primary field
           // instead.
           if (!PlatformInfo.isMacintosh() && !getFullCellSelection())
               clearSelectionKeepingAnchorRow();
           else
               super.changeSelection(row, convertColumnIndexToView(getPrimaryFieldIndex()), toggle, extend);
        }
    }


    private void clearSelectionKeepingAnchorRow()
    {
        // Clear the selection but keep the row anchor, and move the column anchor
        //  to the primary field
        int repairAnchor = getSelectionModel().getAnchorSelectionIndex();
        // The row anchor survives the clear, so keyboard moves and Shift-extension continue from
        // the same row.
        clearSelection();
        getSelectionModel().setAnchorSelectionIndex(repairAnchor);
        getColumnModel().getSelectionModel().setAnchorSelectionIndex(getPrimaryFieldIndex());
    }


    public int[] getSelectedRowsChron()
    {
        if (fSelectionList == null)
            fSelectionList = new ArrayList<Integer>(1);
        // Returns a copy of the view rows in the order they were selected; empty, never null.
        int[] toReturn = new int[fSelectionList.size()];
        for (int i = 0; i < fSelectionList.size(); i++)
            toReturn[i] = (fSelectionList.get(i)).intValue();
        return toReturn;
    }

    /**
     * Adds a listener notified when the chronological selection changes.
     * The listener list is copied on write.
     */
    public void addChronSelectionChangeListener(ChangeListener cl)
    {
        if (fChronSelectionListeners == null)
            fChronSelectionListeners = new ArrayList<ChangeListener>(2);
        if (!fChronSelectionListeners.contains(cl))
        {
            // Copy on write: a listener list is never changed in place, so adding or removing
            // during notification does not disturb the loop in fireChronSelectionChangeEvent. A
            // listener already present is not added twice.
            List<ChangeListener> newList = new ArrayList<ChangeListener>(2);
            newList.addAll(fChronSelectionListeners);
            newList.add(cl);
            fChronSelectionListeners = newList;
        }
    }

    public void removeChronSelectionChangeListener(ChangeListener cl)
    {
        if ((fChronSelectionListeners != null) &&
            (fChronSelectionListeners.contains(cl)))
        {
            List<ChangeListener> newList = new ArrayList<ChangeListener>(2);
            newList.addAll(fChronSelectionListeners);
            newList.remove(cl);
            fChronSelectionListeners = newList;
        }
    }

    protected void fireChronSelectionChangeEvent(ChangeEvent ce)
    {
        if (fChronSelectionListeners != null)
        {
            // Iterates over a copy, so listeners may add or remove listeners while being notified.
            List<ChangeListener> newList = new ArrayList<ChangeListener>(2);
            newList.addAll(fChronSelectionListeners);
            int len = newList.size();
            for (int i = 0; i < len; i++)
                (newList.get(i)).stateChanged(ce);
        }
    }

    /**
    * Set full-cell selection.  When false, selection is limited to the
    * extent of the text in a cell.
    */
    public void setFullCellSelection(boolean boo)
    {
        // Only stored; it takes effect from the next mouse event and selection change.
        fFullCellSelection = boo;
    }

    /**
    * Indicates whether the selection is full cell or selection to the extent
    * of the text.
    */
    boolean getFullCellSelection()
    {
        return fFullCellSelection;
    }

    /**
     * Get an instance of the MouseListener used to maintain the table selection
     * state for clicks that occur off the table contents (and perform the
     * appropriate list clearing).
     */
    public MouseListener getOffTableMouseListener()
    {
        return new OffTableMouseListener();
    }


    private class OffTableMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            handleSelectionForOffTableClick();
            processPossiblePopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            processPossiblePopup(e);
        }
    }


    /**
     * Update the selection for a mousePressed occurring off the table: with full cell
     * selection the last row is selected, otherwise the selection is cleared.
     * Any editing in progress is stopped.
     */
    public void handleSelectionForOffTableClick()
    {
            if (getFullCellSelection())
            {
                // With full-cell selection, an off-table press selects the last row in the primary
                // field. It goes through super to bypass the column rule in changeSelection. Any
                // edit in progress is committed afterwards.
                super.changeSelection(getRowCount() -1, convertColumnIndexToView(getPrimaryFieldIndex()),
                                      false, false);
            }
            else
            {
                clearSelectionKeepingAnchorRow();
            }

            stopCellEditing();
    }

    /**
     * Returns the icon that should be used to represent the selected record.
     * On non-macintosh platforms, this method adds an alpha-shadow highlight
     * to the built icon.
     *
     * @param unselectedIcon    unselected record icon
     */
    public static Icon createSelectedIcon(Icon unselectedIcon)
    {
        // null and non-ImageIcon icons are returned unchanged, as is every icon on the Mac.
        if (!(unselectedIcon instanceof ImageIcon))
            return unselectedIcon;
        if (PlatformInfo.isMacintosh())
            return unselectedIcon;

        // Drawing a semi-transparent alpha over top of the image...
        int width = unselectedIcon.getIconWidth();
        int height = unselectedIcon.getIconHeight();
        BufferedImage bf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D)bf.getGraphics();
        g2d.drawImage(((ImageIcon)unselectedIcon).getImage(), 0, 0, null);
        // SrcAtop paints the highlight only where the icon already has pixels, so transparent
        // areas stay transparent. A zero width or height makes the BufferedImage constructor
        // throw.
        g2d.setComposite(AlphaComposite.SrcAtop);
        g2d.setColor(ALPHA_SHADOW);
        g2d.fillRect(0, 0, width, height);
        g2d.dispose();
        return new ImageIcon(bf);
    }


    public boolean isCellEditable(int row, int column)
    {
        // Only the cell chosen by doRename, or any Boolean cell, is editable, so typing or
        // double-clicking never starts an edit elsewhere. With no rename active the column is -1,
        // which matches no view column.
        int row2 = fCurrentlyEditingRow;
        int column2 = convertColumnIndexToView(fCurrentlyEditingCol);

        boolean sameRowCol = ((row2 == row) && (column2 == column));
        boolean renamingEnabled = getColumnClass(column).equals(Boolean.class);
        return (sameRowCol || renamingEnabled);
    }

    /** Color setting propagation to the cell viewer painter
     */
    public void setForeground(Color foreground)
    {
        super.setForeground(foreground);

        if (fCellPainter != null)
            fCellPainter.setForeground(foreground);
    }

    /** Background setting propagation to the cell viewer painter
     */
    public void setBackground(Color bg)
    {
        super.setBackground(bg);

        if (fCellPainter != null)
            fCellPainter.setBackground(bg);
    }


    /**
     * <p><b>Subclassed to display the same component used for the renderer, NOT the cell editor.</b>
     * <p>
     */
    protected Component getCellPainter(int row, int col)
    {
        Object obj = getValueAt(row, col);
        // One shared label serves every cell; null shows as an empty string.
        fCellPainter.setText((obj == null) ? "" : obj.toString());
        return fCellPainter;
    }


    /**
     * Create the label component that will be used to paint the
     * cell viewer.
    */
    private void initCellPainter()
    {
        fCellPainter = new MJLabel();
        fCellPainter.setBackground(getBackground());
        fCellPainter.setForeground(getForeground());
        fCellPainter.setFont(getFont());
        fCellPainter.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));      // top left bottom right
    }

    protected boolean shouldShowCellViewer(int row, int col)
    {
        Rectangle viewport = getVisibleRect();
        Rectangle cellRect = getCellRect(row, col, false);
        Dimension pref = getCellPainter(row, col).getPreferredSize();
        // Padding is 1, plus the icon space in the primary field: text 100 px wide with 16 px
        // icons is checked as 117.
        int secretMagicIconSpaceNumber = 1;
        // the primary field also shows the record icon
        if ( (fRIP != null) && (getPrimaryFieldIndex() == col))
            secretMagicIconSpaceNumber += fRIP.getMaxIconHeight();
        pref.width += secretMagicIconSpaceNumber;    // for the icon space
        return CellViewer.shouldShow(viewport, cellRect, pref);
    }


    /** @return the amount to shift cellViewer contents, up, down left or right from the cells
     *  upper left coordinate
     */
    protected Dimension getCellViewerOffset(int row, int col)
    {
        Dimension dim = super.getCellViewerOffset(row, col);
        // Horizontal icon space is taken as the maximum icon height throughout this class; the
        // viewer text starts after it.
        if ((fRIP != null) && (getPrimaryFieldIndex() == col))
            dim.width = fRIP.getMaxIconHeight();
        return dim;
    }

    public void cleanup()
    {
        // Call at most once. The menus are disposed and set to null, so a second call throws
        // NullPointerException.
        fSelectionPopupMenu.dispose();
        fSelectionPopupMenu = null;

        fNoSelectionPopupMenu.dispose();
        fNoSelectionPopupMenu = null;

        fHeaderPopupMenu.dispose();
        fHeaderPopupMenu = null;

        fChronSelectionListeners = null;

        fUndoAction = null;
        fRedoAction = null;
    }

    //=========================================================================
    // --- Backmapping to RecordlistTableModel --------------------------------
    //=========================================================================
    public Action getUndoAction()
    {
        return fUndoAction;
    }

    public Action getRedoAction()
    {
        return fRedoAction;
    }
}
