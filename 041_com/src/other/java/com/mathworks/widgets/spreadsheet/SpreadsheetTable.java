package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.spreadsheet.color.CompositeColorArrayTableModel;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SpreadsheetTable extends AbstractSpreadsheetTable implements IClipboardOpProvider,
                                                                          IRowHeaderPopupMenuSource,
                                                                          IRegionOpProvider,
                                                                          IUndoOpProvider,
                                                                          FormattableDisplay
{
    // These are cached to keep from having to always constantly rely on instanceof
    private IRowController             fRowController;
    private IColumnController          fColumnController;
    private IRegionController          fRegionController;
    private IDataClearer               fDataClearer;
    
    private CutAction                  fCutAction;
    private MJAbstractAction           fCopyAction;
    private PasteAction                fPasteAction;
    private PasteExcelAction           fPasteExcelAction;
    
    private MJAbstractAction           fUndoAction;
    private MJAbstractAction           fRedoAction;
    
    // Insert and delete actions, keyed by the scope they operate on.
    protected Map<Scope, InsertAction>     fInsertActions;
    protected Map<Scope, DeleteAction>     fDeleteActions;
    // Scope used by the generic insert/delete keyboard shortcuts.  Rows are used
    // when the rows insert action is enabled, otherwise columns.
    private Scope                          fActiveScope;
    
    private ClearContentsAction        fClearContentsAction;
    
    private   transient MouseListener        fTmel;
    private   transient MouseListener        fThmel;
    private   transient ListSelectionListener  fCSL;
    private   transient ListSelectionListener  fRSL;
    private   PrefListener                     fPL;

    //if you add a new color type to this object, please check SpreadsheetTable.recalculateColors
    // to see if that type of color needs to be dealt with there
    protected SpreadsheetColor                 fSpreadsheetColor;
    
    private SpreadsheetCellRenderer            fCellRenderer;
    private SpreadsheetCellEditor              fCellEditor;
    private CompositeColorArrayTableModel      fCompositeColorModelCell;
    private CompositeColorArrayTableModel      fCompositeColorModelBorder;
    private transient ChangeListener           fCompositeColorModelCL;

    /**
     * Set only by selectEntireRows and selectEntireColumns, after their own setter calls; the
     * other selection setters clear them.
     */
    private boolean fFullySelectedRows    = false;
    private boolean fFullySelectedColumns = false;
    
    /**
     * Region that tableChanged reselects after a paste; x/width are columns and y/height rows.
     */
    private Rectangle fPasteSelectionRectangle = null;
    
    private FormatIdentifier           fFormatID = FormatIdentifier.getDefaultInstance();
    
    /**
     * Position in fSelectionPopupMenu where the insert/delete block starts, and how many items
     * that block holds.
     */
    protected int                      fInsertDeleteStartIndex = 0;
    protected int                      fNumInsertDeleteItemsAdded = 0;
    protected JSeparator               fInsertDeleteSeparator;
    
    protected SpreadsheetResultObservable fObservable;
    
    
    public SpreadsheetTable()
    {
        this(new DefaultTableModel());
    }
    
    public SpreadsheetTable(int numRows, int numColumns)
    {
        this(new DefaultTableModel(numRows, numColumns));
    }
    
    public SpreadsheetTable(Object[][] rowData, Object[] columnNames)
    {
        this(new DefaultTableModel(rowData, columnNames));
		setScheme(2);
    }
    
    public SpreadsheetTable(Vector rowData, Vector columnNames)
    {
        this(new DefaultTableModel(rowData, columnNames));
		setScheme(2);
    }
    
    public SpreadsheetTable(TableModel tm)
    {
        // JTable's constructor calls the overridden setModel, setColumnModel and setTableHeader.
        // They run before the fields below are assigned.
        super(tm);
        fInputMap = MInputMap.createMInputMap(this);
        fEditable = true;

        fCompositeColorModelCell = new CompositeColorArrayTableModel();
        fCompositeColorModelBorder = new CompositeColorArrayTableModel();      

        // Must precede setupContextMenu, which decides from the controllers whether insert and
        // delete items are shown.
        setRowColumnInterfaces(tm);
            
        fCellEditor   = null;
        fCellRenderer = null;
        
        // Init and set the observable object
        fObservable = new SpreadsheetResultObservable();
        
        // Install the cell editor and renderer for the current format
        installEditorsAndRenderersForFormat();
        
        setupColorHandlers();

        // Actions must exist before key binding and the context menu add them.
        initActions();
        initUndoManagement();
        bindKeysAsPerSpreadsheet();
        setupContextMenu();

        installHeaderMouseListeners();

        // Attached only after actions, undo actions and menu exist, because both listeners call
        // the reexamine methods that use them.
        fCSL = new ColumnSelectionListener();
        fRSL = new RowSelectionListener();
        
        getColumnModel().getSelectionModel().addListSelectionListener(fCSL);
        getSelectionModel().addListSelectionListener(fRSL);
    
        fAFD.addAppearanceFocusListener(new AppFocusL());

        // Any change in the cell or border color models repaints the whole table.
        fCompositeColorModelCL = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        };  
        
        fCompositeColorModelCell.addColorArrayTableModelListener(fCompositeColorModelCL);
        fCompositeColorModelBorder.addColorArrayTableModelListener(fCompositeColorModelCL);
    }

    private void installHeaderMouseListeners()
    {
        fThmel = new TableHeaderMouseEventListener();
        getTableHeader().addMouseListener(fThmel);
        // The cast relies on TableHeaderMouseEventListener also being a MouseMotionListener.
        getTableHeader().addMouseMotionListener((MouseMotionListener) fThmel);
    }
    
    protected void setupSelectionAsPerSpreadsheet()
    {
        // Under this mode rows and columns each hold one contiguous range.
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        super.setupSelectionAsPerSpreadsheet();
    }
    
    /**
     * Restore selection of previous structure
     * @param rows
     * @param columns
     */
    protected void restoreSelection(int[] rows, int[] columns){
        // Only the first and last index are used, so a selection with gaps comes back as the
        // single range spanning it. Both arrays must be non-empty and ascending.
        setRowSelectionInterval(rows[0], rows[rows.length-1]);
        setColumnSelectionInterval(columns[0], columns[columns.length-1]);
    }
    
    /*
     * Override setColumnModel to reattach SelectionModel listeners.
     */
    public void setColumnModel(TableColumnModel newColumnModel)
    {
        // JTable also calls this from its own constructor, while fCSL is still null. The listener
        // moves from the old selection model to the new one.
        if ((this.getColumnModel() != null) && (this.getColumnModel().getSelectionModel() != null))
        {
            this.getColumnModel().getSelectionModel().removeListSelectionListener(fCSL);
        }
        
        super.setColumnModel(newColumnModel);
        
        this.getColumnModel().getSelectionModel().addListSelectionListener(fCSL);
    }
    
    /**
     * The copy must run before the clear, or the clipboard would get the emptied cells.
     * fClearContentsAction is called directly, so its enabled state is not checked.
     */
    protected void doRegionCut(ActionEvent evt)
    {
        // cut action is a copy followed by a clearContent action
        fObservable.notifyRegisteredObservers("Cut: Started");

        // Do copy
        getCopyAction().actionPerformed(evt);
        
        // Followed by clearing
        fClearContentsAction.actionPerformed(evt);

        fObservable.notifyRegisteredObservers("Cut: Done");
    }

    public void setTableHeader(JTableHeader theNewHeader)
    {
        JTableHeader oldHeader = getTableHeader();
        
        // JTable's constructor installs its header before fThmel exists, hence the null checks.
        if (null != oldHeader && null != fThmel)
            oldHeader.removeMouseListener(fThmel);
                        
        super.setTableHeader(theNewHeader);
        
        if (null != fThmel)
        {
            theNewHeader.addMouseListener(fThmel);
            theNewHeader.addMouseMotionListener((MouseMotionListener) fThmel);
        }
    }
    
    @Override
    public void setFormat(FormatIdentifier formatID)
    {
        fFormatID = formatID;
        installEditorsAndRenderersForFormat();
        repaint();
    }
    
    @Override
    public FormatIdentifier getFormat(){
        return fFormatID;
    }

    /**
     * Setup for editing and rendering of cells based on current "format"
     */
    protected void installEditorsAndRenderersForFormat()
    {
        // For cases where this is being called again--most notably with the 
        // format change handler--go ahead and cleanup.  In the not-change case it doesn't
        // have any negative impact anyway
        cleanupCellEditorsAndRenderers();
        
        // The editor gets the current format's editor identifier and fObservable as it stands at
        // this moment.
        fCellEditor  = new SpreadsheetCellEditor(new MJTextField(), fFormatID.getEditorIdentifier(), fObservable);
        setDefaultEditor(Object.class, fCellEditor);
 
        fCellRenderer = new SpreadsheetCellRenderer(fFormatID);
        setDefaultRenderer(Object.class, fCellRenderer);
    }
    
    /**
     * Cleanup and null out the current cell editor and renderer.
     */
    private void cleanupCellEditorsAndRenderers()
    {
        if (null != fCellEditor)
            fCellEditor.cleanup();
        fCellEditor = null;
        
        if (null != fCellRenderer)
            fCellRenderer.cleanup();
        fCellRenderer = null;
    }
    
    private void setupColorHandlers()
    {        
        this.fSpreadsheetColor = new SpreadsheetColor(this);
        fSpreadsheetColor.registerColorInterests();
        
        // Install the default header renderer
        setHeaderRenderer(1);
        
        // Recalculate the colors whenever a spreadsheet color preference changes
        fPL = new PrefListener() 
            { public void prefChanged(PrefEvent e) { recalculateColors(); } };
        // Registered on SpreadsheetColor rather than on this table. cleanup removes it before
        // nulling fSpreadsheetColor, which recalculateColors reads.
        SpreadsheetColor.addColorListener(fPL);
        // recalculateColors reads fHeaderRenderer and fSpreadsheetColor, so it must follow both
        // assignments above.
        recalculateColors();
    }
    
    private void initActions()
    {
        fCutAction              = new CutAction();
        // getCopyAction creates the copy action on first call, and the cast requires any override
        // to return an MJAbstractAction.
        fCopyAction             = (MJAbstractAction)this.getCopyAction();
        fPasteAction            = new PasteAction();
        fPasteExcelAction       = new PasteExcelAction();
        fSelectAllAction        = new SelectAllAction();
        fClearContentsAction    = new ClearContentsAction();
        fStopEditingAction      = new StopEditingAction();
        
        // The TreeMap keeps scopes in Scope's natural order, which fixes the order of menu items
        // and of the key-binding pass.
        fInsertActions = new TreeMap<Scope, InsertAction>();
        fInsertActions.put(Scope.COLUMNS, new InsertAction(Scope.COLUMNS));
        fInsertActions.put(Scope.COLUMNS_TO_THE_RIGHT, new InsertAction(Scope.COLUMNS_TO_THE_RIGHT));
        fInsertActions.put(Scope.ROWS, new InsertAction(Scope.ROWS));
        fInsertActions.put(Scope.ROWS_BELOW, new InsertAction(Scope.ROWS_BELOW));
        
        fDeleteActions = new TreeMap<Scope, DeleteAction>();
        fDeleteActions.put(Scope.COLUMNS, new DeleteAction(Scope.COLUMNS));
        fDeleteActions.put(Scope.ROWS, new DeleteAction(Scope.ROWS));
    }

    /**
     * Hook for sequenced initialization of undo/redo from constructors
     */
    private void initUndoManagement()
    {
        // A model that is an IUndoManagerProvider supplies the undo history; otherwise the factory
        // gets null.
        if (dataModel instanceof IUndoManagerProvider) {
            fUndoAction = UndoActionFactory.getUndoAction( (IUndoManagerProvider)dataModel );
            fRedoAction = UndoActionFactory.getRedoAction( (IUndoManagerProvider)dataModel );
        } else {
            fUndoAction = UndoActionFactory.getUndoAction( (IUndoManagerProvider)null );
            fRedoAction = UndoActionFactory.getRedoAction( (IUndoManagerProvider)null );
        }

        // Any binding the manager holds for these actions is cleared before the setup below.
        MatlabKeyBindings.getManager().clearKeyBinding(fUndoAction);
        MatlabKeyBindings.getManager().clearKeyBinding(fRedoAction);
        
        if (useDeprecatedKeybindingManager()){
            doKeybindingSetup(fUndoAction, "undo");
            fUndoAction.setComponentName("Undo");
        
            doKeybindingSetup(fRedoAction, "redo");
            fRedoAction.setComponentName("Redo");
        } else {
            doDeprecatedKeybindingSetup(fUndoAction, KeyEvent.VK_Z, true);
            doDeprecatedKeybindingSetup(fRedoAction, KeyEvent.VK_Y, true);
        }  
    }
    
    /**
     * Hook for sequenced binding of keys from constructors
     */
    protected void bindKeysAsPerSpreadsheet()
    {
        super.bindKeysAsPerSpreadsheet();
        
        // Home key moves the selection to the top-left cell
        registerWithInputMap(
            new AbstractSpreadsheetTable.AnonNavigationAction("SelectToZeroZero", 
                                      KeyEvent.VK_HOME, 
                                      3, 
                                      false,
                                      "selectToZeroZero"));

        // Backspace scrolls back to the active cell
        registerWithInputMap(
            new AbstractSpreadsheetTable.AnonNavigationAction("SelectActiveCell", 
                                      KeyEvent.VK_BACK_SPACE, 
                                      1, 
                                      false,
                                      "selectActiveCell"));
        
        int keyCode;
        int modifier;
        // The append-edit key is U with modifier 2 on macOS, and F2 without modifiers elsewhere.
        if (PlatformInfo.isMacintosh()) {
            keyCode = KeyEvent.VK_U;
            modifier = 2;
        } else {
            keyCode = KeyEvent.VK_F2;
            modifier = 0;
        }
        
        registerWithInputMap(
            new AbstractSpreadsheetTable.AnonNavigationAction("StartEditingWithAppend", 
                                      keyCode, 
                                      modifier, 
                                      false,
                                      "startEditingWithAppend"));
    }
    
    /**
     * Installs a default popup menu for use by this JTable in response to
     * a mouse click in the row header.  Actions for basic cell manipulation
     * are installed as well.
     *
     * This method should be used only once in the constructor.
     */
    protected void setupContextMenu()
    {
        fSelectionPopupMenu = new MJPopupMenu();
        fSelectionPopupMenu.setFocusable(false);
        
        // Insert/delete items are skipped only when the model is a region controller but neither a
        // row nor a column controller.
        boolean doInsertDelete = !((null==fRowController) && (null==fColumnController) && (null!=fRegionController));
        
        fSelectionPopupMenu.add(fCutAction);
        // fInsertDeleteStartIndex counts the fixed items ahead of the insert/delete block. It is 4
        // for cut, copy, paste and paste-data, and 5 with the separator.
        // reexamineInsertDeleteEnablement inserts and removes at that index, so running this
        // method again would leave the index past the block.
        fInsertDeleteStartIndex++;
        fSelectionPopupMenu.add(getCopyAction());
        fInsertDeleteStartIndex++;
        fSelectionPopupMenu.add(fPasteAction);
        fInsertDeleteStartIndex++;
        fSelectionPopupMenu.add(fPasteExcelAction);
        fInsertDeleteStartIndex++;
        

        if (doInsertDelete)
        {
            // add the separator and the insert/delete items unless only a region
            // controller is available
            fInsertDeleteSeparator = new JSeparator();
            fSelectionPopupMenu.add(fInsertDeleteSeparator);
            fInsertDeleteStartIndex++;
    
            // This first list holds every action; reexamineInsertDeleteEnablement later rebuilds
            // it with only the enabled ones.
            for (Scope scope : fInsertActions.keySet()) {
                fSelectionPopupMenu.add(fInsertActions.get(scope));
                fNumInsertDeleteItemsAdded++;
            }
            for (Scope scope : fDeleteActions.keySet()) {
                fSelectionPopupMenu.add(fDeleteActions.get(scope));
                fNumInsertDeleteItemsAdded++;
            }
        }

        addClearContentsItem();
        
        addContextMenuMouseListener();
    }

    protected void addClearContentsItem()
    {
        fSelectionPopupMenu.add(new JSeparator());
        fSelectionPopupMenu.add(fClearContentsAction);
    }
    
    protected void addContextMenuMouseListener()
    {
        fTmel = new TableMouseEventListener();
        addMouseListener(fTmel);
    }
    
    /**
     * Display the table as a Spreadsheet should--ie. either editable/readable.
     */
    public void setEditable(boolean editable)
    {
        // Turning editing off also overrides per-cell editability through isCellEditable.
        fEditable = editable;
        reexamineEditingActions();
    }
    
    /**
     * Recalculations of availability/enablement of 'editing' type actions.
     */
    protected void reexamineEditingActions()
    {
        // With nothing selected the loops never run and all cells count as editable.
        boolean allCellsEditable = areAllSelectedCellsEditable();
        
        fCutAction.setEnabled( fEditable && allCellsEditable);
        reexamineInsertDeleteEnablement();
        fClearContentsAction.setEnabled(fEditable && allCellsEditable);
        // Paste tracks the clipboard only while editing is possible; otherwise tracking stops and
        // the action is forced off.
        if (fEditable && allCellsEditable)
        {
            fPasteAction.startAutoUpdate();
            fPasteExcelAction.startAutoUpdate();
        }
        else
        {
            fPasteAction.stopAutoUpdate();
            fPasteAction.setEnabled(false);
            fPasteExcelAction.stopAutoUpdate();
            fPasteExcelAction.setEnabled(false);
        }
        // Undo and redo depend only on fEditable, not on the selection.
        fUndoAction.setEnabled(this.fEditable);
        fRedoAction.setEnabled(this.fEditable);
    }
    
    /** 
     * Insert and Delete (plural) menu items aren't always available.  Make any
     * recalculations required now.
     */
    protected void reexamineInsertDeleteEnablement()
    {
        // Clear out and reinitialize menu items
        for (int i=0; i<fNumInsertDeleteItemsAdded; i++)
        {
            // Each removal shifts later items down. Removing at the same index
            // fNumInsertDeleteItemsAdded times drops exactly the block added the last time.
            fSelectionPopupMenu.remove(fInsertDeleteStartIndex);
        }
        fNumInsertDeleteItemsAdded = 0;
        
        Scope rows = Scope.ROWS;
        Scope columns= Scope.COLUMNS;
        boolean hasActiveRows = false;
        
        Set<Scope> scopes = fInsertActions.keySet();
        int insertActionInsertionIndex = fInsertDeleteStartIndex;
        // fInsertActions is a TreeMap, so scopes arrive in Scope's natural order. hasActiveRows
        // can only keep the columns action off generic-insert if ROWS is visited before COLUMNS.
        for (Scope scope : scopes)
        {
            InsertAction action = fInsertActions.get(scope);
            // This call also sets the action's enabled state. The returned value ignores
            // fEditable, so an action can be listed in the menu yet disabled.
            boolean actionEnabled = action.reexamineActionEnabled();

             // Now set up key bindings
             if(scope == rows) {
                    if(actionEnabled) {
                       doKeybindingSetup(action,"generic-insert");
                       hasActiveRows = true;
                       // fActiveScope keeps its previous value when neither rows nor columns
                       // insertion is enabled. Ctrl-plus and ctrl-minus in processKeyEvent use it.
                       fActiveScope = scope;
                    } else {
                        clearKeybindingSetup(action);
                    }
             } else if (scope == columns){
                 if(actionEnabled && (hasActiveRows == false)) {
                        doKeybindingSetup(action,"generic-insert");
                        fActiveScope = scope;
                 } else {
                        clearKeybindingSetup(action);
                 }
             }

            // Now add the context menu
            if (actionEnabled)
            {
                // Delete items continue from the same running index. The block is therefore the
                // enabled insert items followed by the enabled delete items, right after the fixed
                // items.
                fSelectionPopupMenu.insert(action, insertActionInsertionIndex++);
                action.initNameAndTip();
                fNumInsertDeleteItemsAdded++;
            }
        }
        
        Set<Scope>  delScopes = fDeleteActions.keySet();
        // Same rule as insertion: the rows delete action gets generic-delete, and the columns one
        // only when rows deletion is off. fActiveScope is not changed here.
        boolean hasDeleteRows = false;
        for (Scope delScope : delScopes)
        {
            DeleteAction action = fDeleteActions.get(delScope);
            boolean actionEnabled = action.reexamineActionEnabled();
            
             // Now set up key bindings
             if(delScope == rows) {
                    if(actionEnabled) {
                        doKeybindingSetup(action,"generic-delete");
                        hasDeleteRows = true;
                    } else {
                         clearKeybindingSetup(action);
                    }
             } else if (delScope == columns){
                 if(actionEnabled && (hasDeleteRows == false)) {
                        doKeybindingSetup(action,"generic-delete");
                 } else {
                       clearKeybindingSetup(action);
                 }
             }

            if (actionEnabled)
            {
                fSelectionPopupMenu.insert(action, insertActionInsertionIndex++);
                action.initNameAndTip();
                fNumInsertDeleteItemsAdded += 1;
            }
        }
        
    }
    
    /**
     * Tests all selected cells to see if they are editable.
     */
    protected boolean areAllSelectedCellsEditable()
    {
        boolean retVal = true;
        int[]   rows = getSelectedRows();
        int[]   columns = getSelectedColumns();

        // Once retVal is false, && skips further isCellEditable calls, though both loops still run
        // to the end.
        for (int row : rows)
            for (int column : columns)
                retVal = retVal && isCellEditable(row, column);

        return retVal;
    }
    
    public boolean isEditable()
    {
        return fEditable;
    }
    
    /**
     * Stops any current edit by asking the active cell editor, if there is one,
     * to stop editing.
     */
    public void stopEditing() 
    {
        CellEditor cellEditor = getCellEditor();
        
        if (null != cellEditor)
            cellEditor.stopCellEditing();
        
    }
    
    /**
     * When the spreadsheet becomes non-editable it overrides the individual cell
     * editability.  When editable the cell editability is deferred to the model.
     */
    public boolean isCellEditable(int row, int column)
    {
        return fEditable && super.isCellEditable(row, column);
    }
    

    /**
     * Turns sorted selection indices into the indices handed to insertRows/insertColumns. The
     * array is rewritten in place and returned, and it must be non-empty and ascending. With
     * doOffsetAccumulation false, each segment is shifted by the total size of the segments before
     * it: [1,2,5,6,7] becomes [1,2,7,8,9], where the new blocks land when one block goes before
     * each segment. With true, each segment is shifted by the sizes of all segments up to and
     * including itself: the same input becomes [3,4,10,11,12], one block after each segment.
     */
    private static int[] accumulateDiscontiguousSelection(int[] values, boolean doOffsetAccumulation)
    {
        // Contiguous selection
        if ( values.length == (values[values.length-1] - values[0]) + 1)
        {
            if (doOffsetAccumulation)
                    for (int i=0; i< values.length; i++)
                        values[i] = values[i] + values.length;
            
            return values;
        }
     
        // How much to increment by
        int currentAdjustmentAmount = 0;

        // The beginning anchor of our current continuous segment
        int c = 0;

        // The last segment is handled after the loop
        for (int i=1; i<values.length; i++)
        {
            // The transition from a contiguous segment
            if (values[i] - values[i-1] > 1) 
            {
                // How big the segment was
                int contiguousSegmentSize = (values[i-1] - values[c]) + 1; 
                
                // Accumulate before adjusting
                if (doOffsetAccumulation)
                    currentAdjustmentAmount += contiguousSegmentSize;
                
                // Shift the values of the finished segment
                for (int j=c; j<=i-1; j++)
                {
                    // In offset mode the amount already includes this segment's own size;
                    // otherwise it covers only the segments before it.
                    values[j] = values[j] + currentAdjustmentAmount;
                }
                
                // New floor of our current contiguous segment
                c = i;

                // Accumulate after adjusting--only for the non-offsetAccumulation case
                if (!doOffsetAccumulation)
                    currentAdjustmentAmount += contiguousSegmentSize;
            }
        }

        // One last go at accumulating for the last segment
        if (doOffsetAccumulation)
            currentAdjustmentAmount += (values[values.length-1] - values[c]) + 1;
        
        // The last segment never meets a gap, so it is shifted here; c still points at its first
        // index.
        for (int i=c; i<=values.length-1; i++)
            values[i] = values[i] + currentAdjustmentAmount;

        return values;
    }

    public class CopyChangeListener implements ChangeListener
    {
        private Cursor iCursor;

        public CopyChangeListener(Cursor cursor)
        {
            iCursor = cursor;
        }

        /**
         * Restores the cursor given at construction and sends "Copy: Done" on every change event,
         * including a failed copy. Only an OutOfMemoryError incident shows a dialog.
         */
        public void stateChanged(ChangeEvent evt)
        {
            setCursor(iCursor);
            if (evt instanceof TableModelChangeEvent)
            {
                if (((TableModelChangeEvent) evt).incidentOccured())
                {
                    if (((TableModelChangeEvent) evt).getIncident() instanceof OutOfMemoryError)
                        showOutOfMemoryDialogDuringCopy();
                }
            }
            fObservable.notifyRegisteredObservers("Copy: Done");
        }
    }
    
    private void showOutOfMemoryDialogDuringCopy()
    {
        MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
                                       SpreadsheetUtils.getResource("error.OutOfMemoryErrorOnCopy.msg"),
                                       SpreadsheetUtils.getResource("error.OutOfMemoryError.title"),
                                       JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * The key event can be overridden in several places to alter
     * behavior as per a spreadsheet-like implementation.
     */
    public void processKeyEvent(KeyEvent e)
    {
        final KeyEvent evt;
        
        // The first usecase here is for an Enter key press.  It has to pass through
        // the superclass eventually if it is to do anything because of
        // all the InputMap elements that are associated with this activity.
        // For most use cases we do want it to go through.  However, in the cases
        // where the cell is being edited and we want to support keystroke erasures and
        // the like we have to handle how we deal with the enter keystroke here, then
        // confine the effects via modifying the event's keycode (for subsequent forwarding).
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Pass it all the way up the inheritance if it is exactly a "Enter" key
            if (!e.isControlDown() &&
                !e.isAltDown()     &&
                !e.isMetaDown())
            {
                // With motion on Enter off, a plain Enter only ends the edit. Returning here keeps
                // the event from reaching the superclass, so the selection stays on the same cell.
                if (!fMotionOnEnter)
                {
                    e.consume();
                    editingStopped(new ChangeEvent(this));
                    return;
                }
                else
                {
                    int keyModifiers = e.getModifiers();
                    // Directions 2 and 3 flip the Shift state, and directions 1 and 3 swap Enter
                    // for Tab. The rebuilt event then drives the table's own Enter and Tab
                    // bindings, and a Shift held by the user is inverted for 2 and 3.
                    if ( fMotionOnEnterDirection == 2  ||  fMotionOnEnterDirection == 3)
                    {
                        keyModifiers = (e.isShiftDown())? 0 : KeyEvent.SHIFT_MASK;
                    }
                    
                    int keyCode = KeyEvent.VK_ENTER;
                    if (fMotionOnEnterDirection == 3 ||
                            fMotionOnEnterDirection == 1) {
                        keyCode = KeyEvent.VK_TAB;
                    }
    
                    // The original key char is kept, so only the key code and modifiers differ
                    // from the user's event.
                    evt = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), keyModifiers, keyCode, e.getKeyChar());
                    e.consume();  // the replacement event is forwarded instead
                }
            }
            else
            {
                // Enter combined with Ctrl, Alt or Meta reaches the superclass unchanged.
                evt = e;
            }

        } 
        else if (!e.isConsumed() &&
                 e.getID() == KeyEvent.KEY_PRESSED &&
                 e.getKeyCode() == 109 && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK))
        {
            // Translate ctrl-minus to our Scope-based deletion
            Action del = (fActiveScope == null) ? null : getDeleteAction(fActiveScope);
            // fActiveScope is whatever reexamineInsertDeleteEnablement last chose. The action runs
            // with a null event. Only the Ctrl bit is tested, so extra modifiers do not block the
            // match.
            if (del != null)
                del.actionPerformed(null);
            // Consumed before the superclass sees it, so no input-map binding for the same
            // keystroke fires as well.
            e.consume();
            evt = e;
        }
        else if (!e.isConsumed() &&
                e.getID() == KeyEvent.KEY_PRESSED &&
                e.getKeyCode() == 107 && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK))
        {
            // Translate ctrl-plus to our Scope-based insertion
            Action ins = (fActiveScope == null) ? null : getInsertAction(fActiveScope);
            if (ins != null)
                ins.actionPerformed(null);
            e.consume();
            evt = e;
        }
        else if (!e.isConsumed() &&
                e.getID() == KeyEvent.KEY_PRESSED &&
                e.getKeyCode() == 524 )
        {
            // Consumed events still go to super.processKeyEvent below. Input-map bindings are only
            // consulted for unconsumed events.
            e.consume(); // Don't do anything but do consume this key event
            evt = e;
        }
        else
        {
            // Else pass it through unchanged to the super class
            evt = e;
        }
        
        // Every path except the plain-Enter early return ends here, and key listeners still
        // receive consumed events.
        super.processKeyEvent(evt);
    }
    
  
    
    
    /**
     * Scrolls the selected cell into view before preparing the editor.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column)
    {
        // The cell is scrolled into view before the editor component is built.
        readjustViewPort();
        return super.prepareEditor(editor, row, column);
    }
    
    /**
     * Call this method before calling prepareEditor to ensure that the selected cell is visible when editing.
     * When hitting Enter to activate a button in a contained renderer, and the current view port isn't the exact
     * position as the current selection, the selected cell will not be visible.
     *
     */
    private void readjustViewPort()
    {
        int currentRowSelection = this.getSelectionModel().getLeadSelectionIndex();
        int currentColumnSelection = this.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        // A lead index of -1 means nothing is selected on that axis, and no scrolling happens.
        if (currentRowSelection >= 0  &&  currentColumnSelection >= 0)
        {
          Rectangle cellRect = this.getCellRect(currentRowSelection, currentColumnSelection, true);
          this.scrollRectToVisible(cellRect);
        }
        
    }
    
    /**
     * Records whether this table is the primary focus owner and draws the
     * selection with the primary or secondary selection background accordingly.
     */
    private void setIsPrimaryFocusOwner(boolean b)
    {
        fIsPrimaryFocusOwner = b;
        
        // recalculateColors chooses from the same flag, so preference changes keep this choice.
        setSelectionBackground(
            (b? fSpreadsheetColor.getCellSelectedBackground(): fSpreadsheetColor.getSecondaryCellSelectedBackground() ));
    }

    private class AppFocusL implements AppearanceFocusListener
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
     * Listener for mouse-gestures related to rows/cells.
     *
     * <strong>This member should be considered to be private, but that's not
     * possible in the current inheritance model</strong>.
     */
    protected class TableMouseEventListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            // Popups are checked on both press and release, since the event that counts as the
            // popup trigger differs by platform.
            processPossiblePopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            processPossiblePopup(e);
        }

        /**
         * Emulates the middle mouse button paste behavior of xterm
         * when running on X-Windows.
         *
         * Events on other platforms are ignored by only letting them through when we are
         * on an X-Windows platform.
         *
         * @param e the generating MouseEvent
         */
        public void mouseClicked(MouseEvent e)
        {
            super.mouseClicked(e);
            if (!e.isPopupTrigger())
            {
                if (PlatformInfo.isXWindows() && e.getButton() == 2 && fEditable)
                {
                    // Calls doPaste directly with style 0 when the table is editable, so
                    // PasteAction's enabled state does not apply.
                    doPaste(0);
                }
            }
        }
    }


    /**
     * Column selection has an impact on what and how the Insert/Delete (plural)
     * actions are enabled.  Respond to and update selection status here.
     */
    private class ColumnSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent evt)
        {
            try
            {
                getTableHeader().repaint();  // Allows shift-click selection to 'paint' across drag
                // reexamineEditingActions calls reexamineInsertDeleteEnablement again, so the menu
                // block is rebuilt twice per change.
                reexamineInsertDeleteEnablement();
                reexamineEditingActions();
            }
            catch (OutOfMemoryError err)
            {
                // An OutOfMemoryError here is shown as a dialog and not rethrown; the row listener
                // has no such guard.
                showOutOfMemoryDialog();
            }
        }
    }

    /**
     * Row selection has an impact on what and how the Insert/Delete (plural)
     * actions are enabled.  Respond to and update selection status here.
     */
    private class RowSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent evt)
        {
            reexamineInsertDeleteEnablement();
            reexamineEditingActions();
        }
    }

    /**
     * Resets the entire-row/entire-column tracking flags and the pending paste
     * selection rectangle.
     */
    private void clearSpecialSelectionTrackingData()
    {
        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(false);
                
        fPasteSelectionRectangle = null;
    }
    
    public void setRowSelectionInterval(int index0, int index1)
    {
        // Any explicit selection change ends whole-row and whole-column tracking and drops the
        // pending paste rectangle.
        clearSpecialSelectionTrackingData();
        try
        {
            super.setRowSelectionInterval(index0,index1);
        }
        catch (IllegalArgumentException e)
        {
            // The message is logged and the same exception rethrown.
            System.err.println("Trying to select rows "+index0+" to "+index1+" with only "+getRowCount()+" rows available.");
            throw e;
        }
        catch (OutOfMemoryError err)
        {
            // An OutOfMemoryError becomes a dialog here, while setColumnSelectionInterval lets it
            // propagate.
            showOutOfMemoryDialog();
        }
    }

    public void setColumnSelectionInterval(int index0,
                                           int index1)
    {
        clearSpecialSelectionTrackingData();
        try
        {
            super.setColumnSelectionInterval(index0,index1);
        }
        catch (IllegalArgumentException e)
        {
            System.err.println("Trying to select columns "+index0+" to "+index1+" with only "+getColumnCount()+" columns available.");
            throw e;
        }
    }

    public void addRowSelectionInterval(int index0, int index1)
    {
        // Only reset the tracking data outside of an adjusting sequence
        if (!getSelectionModel().getValueIsAdjusting())
            clearSpecialSelectionTrackingData();
            
        super.addRowSelectionInterval(index0, index1);
    }

    public void addColumnSelectionInterval(int index0, int index1)
    {
        // Only reset the tracking data outside of an adjusting sequence
        if (!getColumnModel().getSelectionModel().getValueIsAdjusting())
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
    
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
        clearSpecialSelectionTrackingData();
        super.changeSelection(rowIndex, columnIndex, toggle, extend);        
    }
    
    
    /**
     * Get into editing mode and append to the value currently in the cell
     */
    void startEditingWithAppend()
    {
        // Arrange for the editor that gets set up afterwards
        // to do its append thing
        TableCellEditor editor = getDefaultEditor(Object.class);
        // The lock is set before editing starts, so the editor opened next uses edit mode 1. Other
        // editor types start normally.
        if (editor instanceof SpreadsheetCellEditor)
            ((SpreadsheetCellEditor) editor).lockNextEditMode(1);
        
        // JTable provides a start editing action in its action map; use it to
        // begin editing.
        Action startEditingAction = (Action) getActionMap().get("startEditing");
        
        // "startEditing" is the standard JTable action key, and this call is what begins the edit.
        startEditingAction.actionPerformed(new ActionEvent(SpreadsheetTable.this, 0, "startEditingWithAppend"));
    }

    public void tableChanged(TableModelEvent e)
    {
        // Repaint-only events don't affect structure or selection
        if ((e instanceof SpreadsheetTableEvent) &&
                ((SpreadsheetTableEvent) e).getScope() == SpreadsheetTableEvent.SCOPE.REPAINT)
        {
            // REPAINT events change no values or structure, so selection and paste tracking are
            // left alone.
            repaint();
            return;
        }

        // spreadsheet specific portion of logic follows--actions entirely based on what happened on the table
        // and what was selected

        int[] selRows = getSelectedRows();
        int[] selCols = getSelectedColumns();
        CellLocation anchor = getAnchorLocation();
        // Selection, anchor, tracking flags and paste rectangle are read before the change is
        // applied. JTable's handling and the selection setters below clear or replace them.
        boolean fully_selected_rows = getSelectedRowsFullySelected();
        boolean fully_selected_cols = getSelectedColumnsFullySelected();
        Rectangle pasteSelectionRectangle = fPasteSelectionRectangle;
        // Cleared now so the rectangle is honoured at most once; its value lives on in the local
        // above.
        fPasteSelectionRectangle = null;

        
        // For added columns only the TableColumns are rebuilt from the model; JTable's own
        // handling of the event is skipped.
        if ( (e instanceof SpreadsheetTableModelEvent) && 
                ((SpreadsheetTableModelEvent) e).isColumnsAddedEvent())
        {
            // Columns were added; rebuild the columns from the model
            createDefaultColumnsFromModel();
        }
        else
        {
            // let JTable handle it
            super.tableChanged(e);
        }

        if (fully_selected_rows || fully_selected_cols)
        {
            if (fully_selected_rows)
                selectEntireRows();
            if (fully_selected_cols)
                selectEntireColumns();
        }

        // The old selection comes back only if its last row and column still exist; a selection
        // ending at row 9 needs at least 10 rows. Otherwise cell (0,0) is selected when the table
        // is not empty.
        if (selRows.length > 0 && selCols.length > 0)
        {
            // restore the previous selection only if it still fits in the table
            if ( (dataModel.getRowCount() >= selRows[selRows.length-1]+1) &&
                    (dataModel.getColumnCount() >= selCols[selCols.length-1]+1) )
            {
                boolean retVal = preRestoreSelectionInTableChanged();
                // restoreSelection goes through setRowSelectionInterval, which clears the
                // fully-selected flags again.
                restoreSelection(selRows, selCols);
                setAnchorLocation(anchor);
                postRestoreSelectionInTableChanged(retVal);
            }
            else
            {
                if ( (this.getRowCount()>0) && (this.getColumnCount()>0) ) 
                    selectZeroZero();
            }
        }
        else
        {
            if ( (this.getRowCount()>0) && (this.getColumnCount()>0) ) 
                selectZeroZero();
        }
        
        // Reselect the region covered by the last paste
        if (pasteSelectionRectangle != null)
        {
            if ((getRowCount() > 0) && (getColumnCount() > 0))
            {
                // The paste region is reselected only when rows and columns each form one
                // contiguous block, i.e. max - min + 1 equals the selected count. The rectangle
                // holds columns in x/width and rows in y/height. A 3-row, 2-column paste at row 4,
                // column 1 reselects rows 4..6 and columns 1..2, each end clamped to the last row
                // or column.
                if ((getSelectionModel().getMaxSelectionIndex() - getSelectionModel().getMinSelectionIndex() + 1 ==
                     getSelectedRowCount()) &&
                    (getColumnModel().getSelectionModel().getMaxSelectionIndex() -
                     getColumnModel().getSelectionModel().getMinSelectionIndex() + 1 == getSelectedColumnCount()))
                {
                    setRowSelectionInterval((int)pasteSelectionRectangle.getY(),
                                            Math.min((int)pasteSelectionRectangle.getY() + (int)pasteSelectionRectangle.getHeight() - 1, getRowCount() - 1));
                    setColumnSelectionInterval((int)pasteSelectionRectangle.getX(),
                                               Math.min((int)pasteSelectionRectangle.getX() + (int)pasteSelectionRectangle.getWidth() - 1, getColumnCount() - 1));
                    
                }
            }
        }
    }
    
    protected boolean preRestoreSelectionInTableChanged()
    {
        return(false);
    }
    
    protected void postRestoreSelectionInTableChanged(boolean startAnchorS)
    {
        // Nothing to do for the Spreadsheet
        // This method leaves further customization opportunities open to subclasses
    }    

    public void selectEntireColumns()
    {
        int[] columns = getSelectedColumns();
        // With no selected column nothing changes, not even the tracking flags.
        if(columns.length == 0) {
            return;
        }
        
        
        int totalRows = getRowCount();
        // With zero rows only the flags change.
        if (0 != totalRows)
        {
            // In header selection mode the table switches to column-only selection.
            if (isSelectionModeByHeader())
            {
                setColumnSelectionAllowed(true);
                setRowSelectionAllowed(false);
            }
            
            // add the group of column selection intervals back in...
            CellLocation origAnchor = getAnchorLocation();
            int[][] groupRanges = getSelectionIntervals(columns);
            
            for (int[] rangeSegment:groupRanges)
                addColumnSelectionInterval(rangeSegment[0], rangeSegment[1]);
            
            // Restore the original anchor before selecting all rows
            setAnchorLocation(origAnchor);
            // The indices run last to first, so the row anchor is the last row and the lead is row
            // 0. The column anchor restored just above stays.
            setRowSelectionInterval(totalRows-1, 0);
        }
        
        // Set last because the selection setters above clear the flags.
        setSelectedRowsFullySelected(false);
        setSelectedColumnsFullySelected(true);
    }
    
    public void selectEntireRows()
    {
        int[] rows = getSelectedRows();
        if(rows.length == 0) {
            return;
        }
        
        
        int totalCols = getColumnCount();
        if (0 != totalCols)
        {
            if (isSelectionModeByHeader())
            {
                setColumnSelectionAllowed(false);
                setRowSelectionAllowed(true);
            }

            // add the group of row selection intervals back in...
            CellLocation origAnchor = getAnchorLocation();
            int[][] groupRanges = getSelectionIntervals(rows);
            
            for (int[] rangeSegment:groupRanges)
                addRowSelectionInterval(rangeSegment[0], rangeSegment[1]);

            // Restore the original anchor before selecting all columns
            setAnchorLocation(origAnchor);
            // The column anchor becomes the last column and the lead column 0; the row anchor
            // restored above stays.
            setColumnSelectionInterval(totalCols-1, 0);
        }
        
        // Set last because the selection setters above clear the flags.
        setSelectedRowsFullySelected(true);
        setSelectedColumnsFullySelected(false);
    }
    
    /**
     * Sets the anchor selection index that will give the selection 
     * a base when it's extended. Clients should generally not have
     * to call these methods directly, but should instead rely on
     * using methods like addColumnSelectionInterval, etc.
     * 
     * @param anchor a CellLocation identifying the anchor location
     */
    public void setAnchorLocation(CellLocation anchor)
    {
        getSelectionModel().setAnchorSelectionIndex(anchor.getRow());
        getColumnModel().getSelectionModel().setAnchorSelectionIndex(anchor.getColumn());
    }
    

    /**
     * Listens to mouse events on the table header to select entire columns
     * and to show the popup menu.
     */
    public class TableHeaderMouseEventListener extends AbstractSpreadsheetTable.AbstractTableHeaderMouseEventListener
    {
        
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            
            // When selecting from the header, always commit focus here.
            requestFocus();
            
            TableCellEditor editor = getCellEditor();
            if (null != editor)
            {
                // A running edit is committed before the column selection changes under it.
                editor.stopCellEditing();
            }
            
            int column = getTableHeader().columnAtPoint(e.getPoint());
            TableColumnModel columnModel = getTableHeader().getColumnModel();
            
            // If the press opens the popup, the selection is left as it is.
            boolean processPopup = processPossiblePopup(e);
            
            boolean triggerColumnPainting = false;
            
            if (!processPopup)
            {
                // With an empty table the selection-allowed settings stay unchanged.
                if (0 != getRowCount() && isSelectionModeByHeader())
                {
                    setColumnSelectionAllowed(true);
                    setRowSelectionAllowed(false);
                }
                
                ListSelectionModel selModel = columnModel.getSelectionModel();
                
                if (e.isShiftDown())
                {
                    int first = selModel.getAnchorSelectionIndex();
                    int last = selModel.getLeadSelectionIndex();
                    if (first != -1)
                    {
                        // The adjusting flag batches the updates below, and it is put back to its
                        // prior value afterwards.
                        boolean wasAdjusting = selModel.getValueIsAdjusting();
                        selModel.setValueIsAdjusting(true);
                        
                        // The anchor-to-old-lead range is undone and the anchor-to-click range
                        // applied, taking the anchor's own state. With anchor 2, lead 5 and a
                        // click on 3, columns 2..3 remain selected when 2 was selected.
                        boolean removeSelection = selModel.isSelectedIndex(first);
                        
                        if (last != -1)
                        {
                            if (removeSelection)
                                selModel.removeSelectionInterval(first, last);
                            else
                                selModel.addSelectionInterval(first, last);
                        }
                        
                        if (removeSelection)
                            selModel.addSelectionInterval(first, column);
                        else
                            selModel.removeSelectionInterval(first, column);
                        triggerColumnPainting = true;
                        
                        selModel.setValueIsAdjusting(wasAdjusting);
                    }
                    else
                    {
                        // Without an anchor, Shift-click selects just the clicked column.
                        selModel.setSelectionInterval(column, column);
                        triggerColumnPainting = true;
                    }
                }
                else if (e.isControlDown() || (PlatformInfo.isMacintosh() && e.isMetaDown()))
                {
                    // Ctrl, or Command on macOS, toggles one column directly in the selection
                    // model. Neither selectEntireColumns nor the tracking reset in this table's
                    // setters runs.
                    if (selModel.isSelectedIndex(column))
                        selModel.removeSelectionInterval(column, column);
                    else
                        selModel.addSelectionInterval(column, column);
                }
                else
                {
                    if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
                    {
                        // A right click on an already selected column keeps the current selection
                        // for the popup.
                        if (!selModel.isSelectedIndex(column))
                        {
                            selModel.setSelectionInterval(column, column);
                            triggerColumnPainting = true;
                        }
                    }
                    else
                    {
                        selModel.setSelectionInterval(column, column);
                        triggerColumnPainting = true;
                    }
                }
            }

            // Only plain clicks, Shift clicks and right clicks that change the selection extend
            // the columns over all rows.
            if (triggerColumnPainting)
                selectEntireColumns();
        }

        public void mouseDragged(MouseEvent e)
        {
            if (e.isConsumed())
                return;
            super.mouseDragged(e);
        }
        
        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            processPossiblePopup(e);
        }
    }

    public void setModel(TableModel newModel)
    {
        super.setModel(newModel);
        // The cached controller interfaces must follow the model; JTable also calls this from its
        // constructor.
        setRowColumnInterfaces(newModel);
    }

    private void setRowColumnInterfaces(TableModel model)
    {
        // Each interface is cached or nulled per model, and the actions check these fields for
        // null.
        fRowController = (model instanceof IRowController) ? (IRowController) model : null;
        fColumnController = (model instanceof IColumnController) ? (IColumnController) model : null;
        fRegionController = (model instanceof IRegionController) ? (IRegionController) model : null;
        fDataClearer = (model instanceof IDataClearer) ? (IDataClearer) model : null;
    }


    public boolean areOnlyEntireRowsSelected()
    {
        // True when every column is selected, whatever the rows, and also for a table with no
        // columns.
        return getSelectedColumns().length == getColumnCount();
    }
    
    public boolean areOnlyEntireColumnsSelected()
    {
        return getSelectedRows().length == getRowCount();
    }

    /**
     * <strong>Known private member--do not use.</strong>
     * See areOnlyEntireRowsSelected above
     */
    public void setSelectedRowsFullySelected(boolean status)
    {
        fFullySelectedRows = status;
    }
    
    /**
     * <strong>Known private member--do not use.</strong>
     * See areOnlyEntireColumnsSelected above
     */
    public void setSelectedColumnsFullySelected(boolean status)
    {
        fFullySelectedColumns = status;
    }
  
    protected boolean getSelectedRowsFullySelected()
    {
        return fFullySelectedRows;
    }
    
    private boolean getSelectedColumnsFullySelected()
    {
        return fFullySelectedColumns;
    }
    
    /**
     * Selected Cell Content to Object[][] for copying
     * replaceDecimal indicate if you want to replace the decimal point with new locale settings
     */
    protected Object[][] getSelectionAsArray(boolean replaceDecimal)
    {
        Object[][] returnArray;
        char javaDecimal = '.';
        char preferredDecimal = SpreadsheetPrefs.getDecimalSeparator();
        // This is the reverse of paste: '.' becomes the preferred separator, so "2.5" copies as
        // "2,5" when the separator is ','. Only cells where isCellNumeric is true are converted,
        // and this class answers false for all of them.
        boolean replacePreferredDecimal = replaceDecimal && (javaDecimal != preferredDecimal);
        int rows[] = getSelectedRows();
        rows = restrictRowColumnSpecToValidRegion(rows, 0);
        int columns[] = getSelectedColumns();
        columns = restrictRowColumnSpecToValidRegion(columns, 1);
        returnArray = new Object[rows.length][columns.length];
        for (int x = 0; x < rows.length; x++)
        {
            int realRow = rows[x];
            for (int y = 0; y < columns.length; y++)
            {
                Object objVal = getValueAt(realRow, columns[y]);
                if (objVal instanceof ComplexScalar)
                {
                    // Complex values are formatted with the default format, not the table's
                    // current fFormatID.
                    objVal = FormatIdentifier.getDefaultInstance().getFormatter().format((ComplexScalar)objVal);
                }
                // isCellNumeric receives positions within the selection, not table indices.
                if (replacePreferredDecimal && objVal instanceof String && isCellNumeric(x, y)) {
                    String stringObj = (String)objVal;
                    stringObj = stringObj.replace(javaDecimal, preferredDecimal);
                    objVal = stringObj;
                }
                returnArray[x][y] = objVal;
            }
        }
        return returnArray;
        
    }
    
    private class CutAction extends MJAbstractAction
    {
        CutAction()
        {
            if (useDeprecatedKeybindingManager())
            {
                doKeybindingSetup(this, "cut-to-clipboard");
            }
            else
            {
                MatlabKeyBindings.getManager().addActionInfoOnly("SpreadsheetTable", "cut-to-clipboard", this);
                doDeprecatedKeybindingSetup(this, KeyEvent.VK_X, true);
            }
            setComponentName("Cut");
        }

        public void actionPerformed(ActionEvent evt)
        {
            fObservable.notifyRegisteredObservers("Cut: actionPerformed");
            // While a cell is being edited, cut acts on the editor's text through the editor's own
            // action. The region cut is used only when no such action exists.
            if (!SpreadsheetTable.this.isEditing())
            {
                doRegionCut(evt);
            }
            else
            {
                Action action = SpreadsheetTable.this.getEditorAction("cut-to-clipboard");
                if (action != null)
                    action.actionPerformed(evt);
                else
                    doRegionCut(evt);
            }
        }
    }
    
    protected abstract class CopyAction extends MJAbstractAction
    {
        protected CopyAction()
        {
            if (useDeprecatedKeybindingManager())
            {
                doKeybindingSetup(this, "copy-to-clipboard");
            }
            else
            {
                MatlabKeyBindings.getManager().addActionInfoOnly("SpreadsheetTable", "copy-to-clipboard", this);
                doDeprecatedKeybindingSetup(this, KeyEvent.VK_C, true);
                registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK), this);
            }
            setComponentName("Copy");
        }
    }
    
    private class SpreadsheetCopyAction extends CopyAction
    {
        private SpreadsheetCopyAction()
        {
            super();
        }
        public void actionPerformed(ActionEvent evt)
        {
            fObservable.notifyRegisteredObservers("Copy: actionPerformed");
            if (!SpreadsheetTable.this.isEditing())
            {
                doRegionCopy(evt);
            }
            else
            {
                Action action = SpreadsheetTable.this.getEditorAction("copy-to-clipboard");
                if (action != null)
                    action.actionPerformed(evt);
                else
                    doRegionCopy(evt);
            }
        }
    }
    
    protected void doRegionCopy(ActionEvent evt)
    {
        fObservable.notifyRegisteredObservers("Copy: Started");
        
        boolean replaceDecimal = true;
        Object[][] arrayToCopy = getSelectionAsArray(replaceDecimal);

        // Cells are joined as tab-separated text.
        String stringToCopy = SpreadsheetUtils.arrayToTabbedValues(arrayToCopy);

        // On X Windows every paste reads the X selection, so the copied text is written there as
        // well as to the clipboard.
        if (PlatformInfo.isXWindows())
            MJClipboard.getMJClipboard().setXSelectionContents(stringToCopy);
        MJClipboard.getMJClipboard().setContents(stringToCopy, null);
        return;
    }
    
    private class PasteAction extends AbstractPasteAction
    {
        private boolean fShouldNotHonorEnabled;
        protected int iPasteStyle = 0;
      
        /**
         * PasteExcelAction overrides initKeyBindings, and the override runs from this constructor
         * before the subclass constructor body. It must not rely on anything set there.
         */
        PasteAction()
        {
            super(true);
            clearKeyBinding();
            initKeyBindings();
         }
        
        protected void initKeyBindings()
        {
            if (useDeprecatedKeybindingManager())
            {
                doKeybindingSetup(this, "paste-from-clipboard");
            }
            else
            {
                doDeprecatedKeybindingSetup(this, KeyEvent.VK_V, true);
                registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK), this);
            }
            setComponentName("Paste");
        }

        public void actionPerformed(ActionEvent evt)
        {
            fObservable.notifyRegisteredObservers("Paste: actionPerformed");
            if (!SpreadsheetTable.this.isEditing())
            {
                doRegionPaste();
            }
            else
            {
                Action action = SpreadsheetTable.this.getEditorAction("paste-from-clipboard");
                if (action != null)
                    action.actionPerformed(evt);
                else
                    doRegionPaste();
            }
        }
        
        private void doRegionPaste()
        {
            fObservable.notifyRegisteredObservers("Paste: Started");
            SpreadsheetTable.this.doPaste(iPasteStyle);
        }

        // On Windows this flag makes setEnabled ignore enabling requests while
        // auto update is stopped.
        public void stopAutoUpdate()
        {
            // Other platforms leave the flag alone; reexamineEditingActions then disables the
            // action explicitly.
            if (PlatformInfo.isWindows())
                fShouldNotHonorEnabled = true;
        }
            
        public void startAutoUpdate()
         {
             // On Windows enablement follows the clipboard content type; elsewhere paste is simply
             // enabled.
             if(PlatformInfo.isWindows())
             {
                 fShouldNotHonorEnabled = false;
				 clipboardContentTypeChanged(ClipboardMonitor.getFlavors()); /* Get the initial state for 
				                                                              * setEnabled calls. 
																			  */
             }
             else
             {
                 super.setEnabled(true);
             }
        }

        public void setEnabled(boolean newValue)
        {
            // While fShouldNotHonorEnabled is set, every request becomes false. The flag is only
            // ever set on Windows.
            super.setEnabled(!fShouldNotHonorEnabled && newValue);
        }
    }
    
    private class PasteExcelAction extends PasteAction
    {
        PasteExcelAction()
        {
            super();
            // Style 1 routes the paste to IMixedTypeDataHandler when the model offers it.
            iPasteStyle = 1;
            setName(SpreadsheetUtils.getPasteDataMenuResource());
            setTip(SpreadsheetUtils.getPasteDataToolTipResource());
        }
        
        protected void initKeyBindings()
        {
            if (useDeprecatedKeybindingManager())
            {
                doKeybindingSetup(this, "paste-excel-data");
            }
            else
            {
                MatlabKeyBindings.getManager().addActionInfoOnly("SpreadsheetTable", "paste-excel-data", this);
                setName(SpreadsheetUtils.getPasteDataMenuResource());
                doDeprecatedKeybindingSetup(this, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK | KeyEvent.SHIFT_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
            }
            setComponentName("PasteSpreadsheetData");
        }
        
     }

    /**
     * Paste based on the paste style
     */
    protected void doPaste(int pasteStyle)
    {
        Object objVal = getDataToPaste();
        if (objVal != null)
        {
            try
            {
                // The clipboard text is parsed as tab-separated values. The cast holds because
                // only stringFlavor data is read.
                pasteObjectArray(SpreadsheetUtils.tabbedValuesToArray((String) objVal), pasteStyle);
            }
            catch (OutOfMemoryError err)
            {
                showOutOfMemoryDialogDuringPaste();
            }
        }
    }

    /**
     * Based on what's in the clipboard, obtain the object we consider to be pasted
     * @return Object that was obtained
     */
    protected Object getDataToPaste()
    {
        Object objVal = null;
        // On X Windows the text is read from the X selection; the availability check goes through
        // MJClipboard.
        if (PlatformInfo.isXWindows())
        {
            MJClipboard clip = MJClipboard.getMJClipboard();
            try
            {
                if (clip.isDataFlavorAvailable(DataFlavor.stringFlavor))
                {
                    objVal = MJClipboard.getMJClipboard().getXSelectionData(DataFlavor.stringFlavor);
                    fObservable.notifyRegisteredObservers("Paste: found data to paste");

                }
            }
            catch (NullPointerException e)
            {
                objVal = null;
                showAlertDialogDuringPaste();
            }
            catch (UnsupportedFlavorException e)
            {
                objVal = null;
                showAlertDialogDuringPaste();
            }
            catch (java.lang.Exception e)
            {
                // Any other exception is only printed and no dialog appears; null comes back
                // unless the data had already been read.
                e.printStackTrace();
            }
            catch (OutOfMemoryError err)
            {
                objVal = null;
                showOutOfMemoryDialogDuringPaste();
            }
        }
        else
        {
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            try
            {
                if (clip.isDataFlavorAvailable(DataFlavor.stringFlavor))
                {
                    objVal = clip.getData(DataFlavor.stringFlavor);
                    fObservable.notifyRegisteredObservers("Paste: found data to paste");
                }
            }
            catch (NullPointerException e)
            {
                objVal = null;
                showAlertDialogDuringPaste();
            }
            catch (UnsupportedFlavorException e)
            {
                objVal = null;
                showAlertDialogDuringPaste();
            }
            catch (IllegalStateException e)
            {
                // Reported to the user as a low memory condition
                objVal = null;
                showOutOfMemoryDialogDuringPaste();
            }
            catch (java.lang.Exception e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError err)
            {
                objVal = null;
                showOutOfMemoryDialogDuringPaste();
            }
        }
        
        // null means nothing to paste, and doPaste then does nothing.
        return objVal;
    }
    
    private void showAlertDialogDuringPaste()
    {
        MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
                                       SpreadsheetUtils.getResource("alert.PasteTextIncompatabilityMessage"),
                                       "",
                                       JOptionPane.ERROR_MESSAGE);
    }
    
    private void showOutOfMemoryDialogDuringPaste()
    {
        MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
                                       SpreadsheetUtils.getResource("error.OutOfMemoryError.msg"),
                                       SpreadsheetUtils.getResource("error.OutOfMemoryError.title"),
                                       JOptionPane.ERROR_MESSAGE);
    }


    private void showOutOfMemoryDialog()
    {
        MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
                                       SpreadsheetUtils.getResource("error.OutOfMemoryErrorNavigate.msg"),
                                       SpreadsheetUtils.getResource("error.OutOfMemoryError.title"),
                                       JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Retrieve the Action map from our editor, if it exists, and deal with that.
     * @param actionName of the action to retrieve
     */
    protected Action getEditorAction(String actionName)
    {
        Action action = null;
        TableCellEditor editor = getCellEditor();
        // Only DefaultCellEditor components are searched. Any other editor yields null, and
        // callers fall back to the region operation.
        if (editor instanceof DefaultCellEditor) 
        {
            Component c = ((DefaultCellEditor)editor).getComponent();
            if (c instanceof JComponent) 
            {
                action = ((JComponent)c).getActionMap().get(actionName);
            }
        }
        return action;
    }

    /**
     * Should this cell be saved with a '.' if it has a ',' (comma) for decimal separator
     */
    protected boolean isCellNumeric(int row, int column)
    {
        // row and column are relative to currently selected rows and columns
        return false;
    }
    
    /**
     * This is the concrete implementation of the object array cell insertion logic.  Entire
     * rows/columns are handled differently from subregions due to the potential of changing the
     * size of the overall bounds of the table.
     *
     * When the selection isn't exactly the same dimensions as the data to be copied in, the
     * data is replicated to fill out the user's selection size.
     *
     * @param src the source of our data to fill as an Object[][]
     * @param pasteStyle to help determine how to paste
     */
    private void pasteObjectArray(Object[][] src, int pasteStyle)
    {
        // src rows are the first index and columns the second. Nothing happens for an invalid
        // source or an empty row selection.
        boolean readyToPaste = SpreadsheetUtils.isValidPasteSource(src);
        if (readyToPaste)
        {
            fObservable.notifyRegisteredObservers("Paste: found valid paste source");

            assert src != null;

            int[] rows = getSelectedRows();
            
            if (rows.length > 0)
            {
                boolean replacePreferredDecimal = true;
                char preferredDecimal = SpreadsheetPrefs.getDecimalSeparator();
                // No conversion is needed when the preferred separator is already '.'.
                if (preferredDecimal == '.')
                    replacePreferredDecimal = false;
                
                // Top row of the selection
                int startRow = Math.min(rows[0], rows[rows.length-1]);
                
                int[] cols = getSelectedColumns();
                
                final int newX, newY;
                // With whole rows or columns selected, the data keeps its own size; otherwise it
                // is repeated to the selection size. clone() copies only the outer array, so the
                // row arrays are still shared with the caller's array.
                if (getSelectedRowsFullySelected() ||
                    getSelectedColumnsFullySelected())
                {
                    // Entire rows or columns are selected; don't replicate
                    src = src.clone();
                    // newX is the number of data rows and newY the number of data columns.
                    newX = src.length;
                    newY = src[0].length;
                }
                else
                {
                    Object[][] array =
                    SpreadsheetUtils.replicateArrayToSize(src, rows.length, cols.length);
                    newX = array.length;
                    newY = array[0].length;
                    src = array;
                }
                
                // Left column of the selection
                int startCol = Math.min(cols[0], cols[cols.length-1]);
                // This rectangle is what tableChanged reselects after the model reports the
                // change. It covers all cells when whole rows and columns were selected from
                // (0,0), and all rows when whole columns start at row 0. It covers all columns
                // when whole rows start at column 0, and the pasted block otherwise.
                if ((startCol == 0) && 
                    (startRow == 0) &&
                    getSelectedColumnsFullySelected() &&
                    getSelectedRowsFullySelected())
                {
                    fPasteSelectionRectangle = new Rectangle(startCol, startRow, getColumnCount(), getRowCount());
                }
                else if ((startRow == 0) && (getSelectedColumnsFullySelected()))
                {
                    fPasteSelectionRectangle = new Rectangle(startCol, startRow, newY, getRowCount());
                }
                else if ((startCol == 0) && (getSelectedRowsFullySelected()))
                {
                    fPasteSelectionRectangle = new Rectangle(startCol, startRow, getColumnCount(), newX);
                }
                else
                {
                    fPasteSelectionRectangle = new Rectangle(startCol, startRow, newY, newX);
                }               

                // Clamp the rows to be pasted
                int rowsToPaste = newX;
                // Clamp the columns to be pasted
                int columnsToPaste = newY;
                
                // Only clamp to table dimensions for non-dynamic data source
                if (!(getModel() instanceof IDataBoundsSupplier))
                {
                    // A fixed-size model cuts the paste at the table edge: 5 rows pasted at row 8
                    // of a 10-row table write only 2. Models that implement IDataBoundsSupplier
                    // get the full size.
                    rowsToPaste = Math.min(rowsToPaste, (getRowCount()-startRow));
                    columnsToPaste = Math.min(columnsToPaste, (getColumnCount()-startCol));
                }
                
                // Paste goes to the model if it can.
                if (dataModel instanceof IBlockValueSetter)
                {                 
                    // Here every String in the clamped area is converted, without the
                    // isCellNumeric check used cell by cell; "3,5" becomes "3.5" when the
                    // separator is ','. The whole src array, not only the clamped part, is handed
                    // to the model.
                    if (replacePreferredDecimal)
                    {
                        // Replace preferred decimal separator with Java format
                        for (int x = 0; x < rowsToPaste; x++)
                        {
                            for (int y = 0; y < columnsToPaste; y++)
                            {
                                Object val = src[x][y];
                                if (val instanceof String)
                                {
                                    String stringObj = (String)val;
                                    String convertedString = stringObj.replace(preferredDecimal, '.');
                                    src[x][y] = convertedString;
                                }
                            }
                        }
                    }
                    
                    // Paste style 1, from the paste-data action, goes to the mixed-type handler
                    // with the selected row and column ranges.
                    if (dataModel instanceof IMixedTypeDataHandler && pasteStyle == 1)
                    {
                         ((IMixedTypeDataHandler) dataModel).setMixedTypeValuesAt(src, 
                             getSelectionIntervals(rows),
                             getSelectionIntervals(cols));
                        
                    }
                    else if (dataModel instanceof IMultipleBlockValueSetter) {
                        ((IMultipleBlockValueSetter) dataModel).setValuesAt(src, getSelectionIntervals(rows), getSelectionIntervals(cols));
                    } else {
                        ((IBlockValueSetter) dataModel).setValuesAt(src, startRow, startCol);
                    }
                    fObservable.notifyRegisteredObservers("Paste: dataModel updated");
                }
                else
                {
                    // The model can't take a block of values; go cell by cell
                    for (int x = 0; x < rowsToPaste; x++)
                    {
                        for (int y = 0; y < columnsToPaste; y++)
                        {
                            Object value = src[x][y];
                            if (replacePreferredDecimal && 
                                (value instanceof String) &&
                                isCellNumeric(x, y))
                            {
                                String stringObj = (String)value;
                                String convertedString = stringObj.replace(preferredDecimal, '.');
                                value = convertedString;
                            }
                            // Targets are table indices offset from the top-left selected cell,
                            // while isCellNumeric gets offsets within the data.
                            if (dataModel instanceof IMixedTypeDataHandler && pasteStyle == 1)
                                ((IMixedTypeDataHandler) dataModel).setMixedTypeValueAt(value, startRow + x, startCol + y);
                            else
                                setValueAt(value, startRow + x, startCol + y);
                        }
                    }
                }
                fObservable.notifyRegisteredObservers("Paste: Done");
            }
        }
    }

    private class InsertAction extends MJAbstractAction
    {
        Scope fScope = null;
        
        private InsertAction(Scope scope)
        {
            fScope = scope;
            setName(SpreadsheetUtils.getResource("insert" + scope.getLabel() + ".Label"));
            if(useDeprecatedKeybindingManager()) {
                // Only the ROWS action gets generic-insert up front.
                // reexamineInsertDeleteEnablement moves it to COLUMNS when row insertion is off.
                if(scope == Scope.ROWS) {
                    doKeybindingSetup(this,"generic-insert");
                }
                initNameAndTip();
            } else {
                if(scope == Scope.ROWS) {
                    // Ctrl+Shift+= reaches the same action as Ctrl+plus.
                    doDeprecatedKeybindingSetup(this, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_MASK), null);
                    registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), this);
                }
            }
            setComponentName("Insert_" + fScope);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            switch (fScope)
            {
                case ROWS:
                    // ROWS and COLUMNS insert before each selected segment, and the below/right
                    // scopes insert after each. getSelectedRows returns a fresh array, so the
                    // in-place rewrite touches no selection state.
                    insertEntireRowsOrColumns(SpreadsheetTable.accumulateDiscontiguousSelection(getSelectedRows(), false), 0);
                    break;
                case COLUMNS:
                    insertEntireRowsOrColumns(SpreadsheetTable.accumulateDiscontiguousSelection(getSelectedColumns(), false), 1);
                    break;
                case COLUMNS_TO_THE_RIGHT:
                    int[] valuesColumn = SpreadsheetTable.accumulateDiscontiguousSelection(getSelectedColumns(), true);
                    insertEntireRowsOrColumns(valuesColumn, 1);
                    break;
                case ROWS_BELOW:
                    int[] valuesRows = SpreadsheetTable.accumulateDiscontiguousSelection(getSelectedRows(), true);
                    insertEntireRowsOrColumns(valuesRows, 0);
                    break;
            }
        }
        
        public boolean reexamineActionEnabled()
        {
            boolean enable = false;
            // Whole rows are tested before whole columns, so a selection of every cell enables
            // only the row actions.
            if (areOnlyEntireRowsSelected())
            {
                if ((fScope == Scope.ROWS) || (fScope == Scope.ROWS_BELOW))
                {
                    enable = (null != fRowController);
                }
            }
            else if (areOnlyEntireColumnsSelected())
            {
                if ((fScope == Scope.COLUMNS) || (fScope == Scope.COLUMNS_TO_THE_RIGHT))
                {
                    enable = (null != fColumnController);
                }
            }
            else
            {
                // subregion processing
                
                // Technically we can always insert a subregion.  This means that what really
                // matters is whether or not your insertion is going to be successfull when
                // it's eventually done.  This is sort of always possible...so we're going to
                // be optimistic
                
                if ( (null != fColumnController) && (null != fRowController) )
                    enable = true;
            }
            
            // The returned value ignores fEditable; callers use it to decide menu membership.
            setEnabled(enable && fEditable);
            return enable;
        }
        
        protected void initNameAndTip()
        {
            this.setName(this.getName());
            setComponentName("Insert_" + fScope);
        }
        @Override
        public String getName()
        {
            String name = SpreadsheetUtils.getResource("insert" + fScope.getLabel() + ".Label");
            // A leading '&' in the resource label is dropped.
            if (name.startsWith("&"))
                name = name.substring(1);
            return name;
        }
    }

    private class DeleteAction extends MJAbstractAction
    {
        Scope fScope = null;
        
        private DeleteAction(Scope scope)
        {
            fScope = scope;
            setName(SpreadsheetUtils.getResource("delete" + scope.getLabel() + ".Label"));
            if(useDeprecatedKeybindingManager()) {
                // Both delete actions get generic-delete here; reexamineInsertDeleteEnablement
                // then keeps it on only one.
                doKeybindingSetup(this,"generic-delete");
                this.initNameAndTip();
            } else {
                doDeprecatedKeybindingSetup(this, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_MASK), null);
            }
            setComponentName("Delete_" + fScope);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            switch (fScope)
            {
                case ROWS:
                    deleteEntireRowsOrColumns(getSelectedRows(), 0);
                    break;
                case COLUMNS:
                    deleteEntireRowsOrColumns(getSelectedColumns(), 1);
                    break;
            }
        }
        
        public boolean reexamineActionEnabled()
        {
            boolean enable = false;

            // Deletion needs a region controller even for whole rows or columns. isRegionDeletable
            // is asked about both axes every time.
            if (fEditable && (null != fRegionController))
            {
                int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
                int[] columns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

                boolean deleteRowsEnabled = fRegionController.isRegionDeletable(rows, columns, 0);
                boolean deleteColumnsEnabled = fRegionController.isRegionDeletable(rows, columns, 1);
                
                // A selection that is neither whole rows nor whole columns enables both scopes.
                if (areOnlyEntireRowsSelected())
                {
                    enable = ((fScope == Scope.ROWS) && deleteRowsEnabled);
                }
                else if (areOnlyEntireColumnsSelected())
                {
                    enable = ((fScope == Scope.COLUMNS) && deleteColumnsEnabled);
                }
                else
                {
                    // subregion processing                    
                    enable = true;
                }
            }
            
            setEnabled(enable && fEditable);
            return enable;
        }
        
        protected void initNameAndTip()
        {
            this.setName(this.getName(), true);
            this.setTip(this.getName());
            setComponentName("Delete_" + fScope);
        }
        
        public String getName()
        {
            String name = SpreadsheetUtils.getResource("delete" + fScope.getLabel() + ".Label");
            if (name.startsWith("&"))
                name = name.substring(1);
            return name;
        }
    }

    private class DefaultInsertAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            if (areOnlyEntireRowsSelected())
            {
                insertEntireRowsOrColumns(getSelectedRows(), 0);
            }
            else if (areOnlyEntireColumnsSelected())
            {
                insertEntireRowsOrColumns(getSelectedColumns(), 1);
            }
            else
            {
                // subregion processing
                insertRegion(getSelectedRows(), getSelectedColumns(), 1);
            }
        }
    }

    private class DefaultDeleteAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            if (areOnlyEntireRowsSelected())
            {
                deleteEntireRowsOrColumns(getSelectedRows(), 0);
            }
            else if (areOnlyEntireColumnsSelected())
            {
                deleteEntireRowsOrColumns(getSelectedColumns(), 1);
            }
            else
            {
                // subregion processing
                deleteRegion(getSelectedRows(), getSelectedColumns(), 1);
            }
        }
    }
    
    /**
     * Returns the insert action for the given scope.
     */
    public Action getInsertAction(Scope scope)
    {
        return getInsertAction(scope, 0);
    }
    
    /** {@inheritDoc} */
    @Override
    public Action getInsertAction(Scope scope, int regionOperationType)
    {
        // SELECTION builds a new action on every call, while other scopes return the shared one.
        // regionOperationType is not used, and a scope without an entry gives null.
        return ((Scope.SELECTION == scope)? new DefaultInsertAction() : fInsertActions.get(scope));
    }
    
    public Action getDeleteAction(Scope scope)
    {
        return getDeleteAction(scope, 0);
    }
    
    /** {@inheritDoc} */
    @Override
    public Action getDeleteAction(Scope scope, int regionOperationType)
    {
        // As for insertion: a new action for SELECTION, the shared one otherwise, and
        // regionOperationType unused.
        return ((Scope.SELECTION == scope)? new DefaultDeleteAction() : fDeleteActions.get(scope));
    }

    /**
     * Restricts the indices to the valid region and delegates to the
     * IRegionController.
     *
     * @param rows the interval selections to delete
     * @param columns the interval selections to delete
     * @param rowOrColumn axial orientation of the manipulation
     */
    private void deleteRegion(int[] rows, int[] columns, int rowOrColumn)
    {
        if (null == fRegionController) return;
        int[] newRows = restrictRowColumnSpecToValidRegion(rows, 0);
        int[] newColumns = restrictRowColumnSpecToValidRegion(columns, 1);
        fRegionController.deleteRegion(newRows, newColumns, rowOrColumn);
    }
    
    /**
     * Restricts the indices to the valid region and delegates to the
     * IRegionController.
     *
     * @param rows the interval selections to insert
     * @param columns the interval selections to insert
     * @param rowOrColumn axial orientation of the manipulation
     */
    private void insertRegion(int[] rows, int[] columns, int rowOrColumn)
    {
        if (null == fRegionController) return;
        int[] newRows = restrictRowColumnSpecToValidRegion(rows, 0);
        int[] newColumns = restrictRowColumnSpecToValidRegion(columns, 1);
        fRegionController.insertRegion(newRows, newColumns, rowOrColumn);
    }

    /**
     * Restricts the indices to the valid region and delegates to the
     * IRowController/IColumnController.
     * @param toDelete the ranges of row/column values that should be deleted
     * @param rowOrColumn 0 for rows, 1 for columns
     */
    private void deleteEntireRowsOrColumns(int[] toDelete, int rowOrColumn)
    {
        // A missing controller for the requested axis makes the call a no-op.
        if (((rowOrColumn  == 0) && (null == fRowController)) ||
            ((rowOrColumn  == 1) && (null == fColumnController)))
            return;

        int [] toDeleteRestrict = restrictRowColumnSpecToValidRegion(toDelete, rowOrColumn);
        if (rowOrColumn == 0)
        {
            fRowController.deleteRows(toDeleteRestrict);
        }
        else
        {
            fColumnController.deleteColumns(toDeleteRestrict);
        }
        
    }

    /**
     * Delegates the insertion to the IRowController/IColumnController.
     * @param toInsert the ranges of row/column values that should be inserted
     * @param rowOrColumn 0 for rows, 1 for columns
     */
    private void insertEntireRowsOrColumns(int [] toInsert, int rowOrColumn)
    {
        if (((rowOrColumn  == 0) && (null == fRowController)) ||
            ((rowOrColumn  == 1) && (null == fColumnController)))
            return;
        
        // Unlike deletion, the indices are not restricted to the valid region. The after-selection
        // forms can point past the end: rows 3 and 4 of a 5-row table become 5 and 6.
        if (rowOrColumn == 0)
            fRowController.insertRows(toInsert);
        else
            fColumnController.insertColumns(toInsert);
    }


    private class ClearContentsAction extends MJAbstractAction
    {        
        ClearContentsAction()
        {
            if(useDeprecatedKeybindingManager()){
                doKeybindingSetup(this,"delete-next");
            }
            setName(SpreadsheetUtils.getResource("menu.clearContents"));
            setTip(SpreadsheetUtils.getResource("tip.clearContents"));
            
            if(!useDeprecatedKeybindingManager()) {
                doDeprecatedKeybindingSetup(this, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), null);
            }
            
            setComponentName("ClearContents");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
            int[] columns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

            // A model with IDataClearer clears the block in one call; otherwise each cell gets the
            // empty string through setValueAt.
            if (fDataClearer != null)
            {
                fDataClearer.clearRegion(rows, columns);
            }
            else
            {
                for (int row : rows)
                    for (int column : columns)
                        setValueAt("", row, column);
            }
        }
    }

    //=====================================================
    // API Implementation for interface IClipboardOpProvider
    //=====================================================
    
    public Action getCutAction()
    {
        return fCutAction;
    }

    public Action getCopyAction()
    {
        // Created on first call; initActions reaches this during construction.
        if (fCopyAction == null)
        {
            fCopyAction = new SpreadsheetCopyAction();
        }
        return fCopyAction;
    }

    public final Action getPasteAction()
    {
        return fPasteAction;
    }
    
    public final Action getExcelPasteAction()
    {
        return fPasteExcelAction;
    }

    public Action getSelectAllAction()
    {
        return fSelectAllAction;
    }

    //=====================================================
    // API Implementation for interface IRowHeaderPopupMenuSource
    //=====================================================
    
    public MJPopupMenu getRowHeaderPopupMenu()
    {
        return fSelectionPopupMenu;
    }
    
    //=====================================================
    // API Implementation for interface IRegionOpProvider
    //=====================================================
    
    public final Action getInsertAction()
    {
        // The parameterless form returns the columns action.
        return (Action) fInsertActions.get(Scope.COLUMNS);
    }
    
    public final Action getDeleteAction()
    {
        return (Action) fDeleteActions.get(Scope.COLUMNS);
    }

    private class StopEditingAction extends MJAbstractAction
    {
        StopEditingAction()
        {
            if(useDeprecatedKeybindingManager()) {
                doKeybindingSetup(this, "stop-editing-spreadsheet");
            } else {
                MatlabKeyBindings.getManager().addActionInfoOnly("SpreadsheetTable", "stop-editing-spreadsheet", this);
                doDeprecatedKeybindingSetup(this, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), null);
            }
            setComponentName("StopEditing");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            stopEditing();
        }
    }
    
    public final Action getClearContentsAction()
    {
        return fClearContentsAction;
    }

    /**
     * Releases the listeners, actions, editors and renderers held by this table.
     */
    public void cleanup()
    {
        // The header renderer is replaced before fHeaderRenderer is cleaned up below.
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer());

        // Color View Panel fields Cleanup        
        if (fCompositeColorModelCell != null)
        {
            fCompositeColorModelCell.removeColorArrayTableModelListener(fCompositeColorModelCL);
            fCompositeColorModelBorder.removeColorArrayTableModelListener(fCompositeColorModelCL);
        }
        fCompositeColorModelCell = null;
        fCompositeColorModelBorder = null;
        
        // Editor Table fields Cleanup
        cleanupCellEditorsAndRenderers();
        removeMouseListener(fTmel);
        fTmel = null;
        
        getTableHeader().removeMouseListener(fThmel);
        getTableHeader().removeMouseMotionListener((MouseMotionListener) fThmel);
        fThmel = null;
        this.getColumnModel().getSelectionModel().removeListSelectionListener(fCSL);
        fCSL = null;
        this.getSelectionModel().removeListSelectionListener(fRSL);
        fRSL = null;
        removeFocusListener(fAFD);
        fAFD = null;
        getActionMap().clear();
        
        if (null != fSelectionPopupMenu)
            fSelectionPopupMenu.dispose();
        
        fSelectionPopupMenu = null;
        fCutAction = null;
        fCopyAction = null;
        fPasteAction = null;
        fPasteExcelAction = null;
        fSelectAllAction = null;

        if (null != fInsertActions)
            fInsertActions.clear();
            
        fInsertActions = null;

        if (null != fDeleteActions)
            fDeleteActions.clear();
            
        fDeleteActions = null;

        fClearContentsAction = null;
        fStopEditingAction = null;

        fRowController = null;
        fColumnController = null;
        fRegionController = null;
        fDataClearer = null;
        
        // Removed before fSpreadsheetColor is nulled, since recalculateColors reads it on every
        // preference change.
        SpreadsheetColor.removeColorListener(fPL);
        if (null != fSpreadsheetColor)
        {
            fSpreadsheetColor.setBaseTable(null);
            fSpreadsheetColor.unregisterColorInterests();
        }
        fSpreadsheetColor = null;
        
        fUndoAction = null;
        fRedoAction = null;
        
        if (fHeaderRenderer != null)
            fHeaderRenderer.cleanup();
        fHeaderRenderer = null;
        
        // Most fields are null after this, so the table must not be used again. removeAllObservers
        // still works because fObservable is kept.
        removeAllObservers();
    }
    
    private void recalculateColors()
    {
        // Needs fHeaderRenderer and fSpreadsheetColor to be set; runs on every color preference
        // change.
        if (fIsPrimaryFocusOwner) {
            setSelectionBackground(fSpreadsheetColor.getCellSelectedBackground());
        } else {
            setSelectionBackground(fSpreadsheetColor.getSecondaryCellSelectedBackground());
        }
        setSelectionForeground(fSpreadsheetColor.getCellSelectedForeground());

        setGridColor(fHeaderRenderer.getPreferredGridColor());
    }
    
    public CompositeColorArrayTableModel getCellColorArrayTableModel()
    {
        return fCompositeColorModelCell;
    }

    public CompositeColorArrayTableModel getBorderColorArrayTableModel()
    {
        return fCompositeColorModelBorder;
    }

    //=====================================================
    // API Implementation for interface IUndoOpProvider
    //=====================================================
    
    public final Action getUndoAction()
    {
        return fUndoAction;
    }

    public final Action getRedoAction()
    {
        return fRedoAction;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable#useKeyBindingManager()
     */
    @Override
    @Deprecated
    protected boolean useKeyBindingManager(){
        return true;
    }
    
    /**
     * Returns null rather than an empty list.
     */
    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection()
    {
        // Needed to satisfy Interface, Implementation is no op here.
        return null;
    }

    /**
     * Method adds an observer to the set of observers for this object, provided that it is not the same as some observer already in the set ...
     */
    @SuppressWarnings("unchecked")
    public void addObserver(Observer o)
    {
        fObservable.addObserver(o);
    }

    /**
     * Method deletes an observer from the set of observers of this object.
     */
    @SuppressWarnings("unchecked")
    public void removeObserver(Observer o)
    {
        fObservable.deleteObserver(o);
    }

    /**
     * Method deletes all observer from the set of observers of this object.
     */
    public void removeAllObservers()
    {
        fObservable.deleteObservers();
    }
}
