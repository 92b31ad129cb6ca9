package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.PlatformInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Panel that lists the files of one directory in a sortable table. It can also show a comment pane
 * and supports copy, cut, paste, delete and drag and drop.
 */
public class FileView extends  MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {

    private MJPopupMenu fFilePopupMenu;

    private MJMenu fFilterSubmenu;
    private MJMenu fNewMenu;

    private MJPanel fFilePanel;

    private FileListTable fFileTableView;
    private MJScrollPane fScrollPane;
    private MJSplitPane fFileSplitter;

    private MJFrame fFrame = null;

    private MJTextArea fCommentDisplay;
    private MJScrollPane fCommentDisplayScrollPane;

    private int fRowHeight = -1;
    private java.awt.Color fBgColor;
    private java.awt.Color fFgColor;

    private java.io.File fCurrentDir; 
    private int fNumFilesInCurrentDir = 0;

    private boolean fShowCommentBlock = false;
    private boolean fShowModifiedDates = true;
    private boolean fShowFileTypes = true;
    private boolean fShowFileSizes = true;
    private boolean fShowMFiles = true;
    private boolean fShowMexFiles = false;
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
    private boolean fShowFigFiles = false;
    private boolean fShowPFiles = false;
    private boolean fShowStateflowFiles = false;
    private boolean fShowRealtimeFiles = false;
    private boolean fShowAllFiles = false;
    private boolean fShowMatlabFiles = false;
    private boolean fShowDirectories = true;

    private boolean fStopRequested = false;
    private boolean fDoNotRefresh = false;
    private boolean fSimulinkInstalled = false;
    private boolean fChangeAll = false;
    private boolean fCancelDelete = false;
    private boolean fAlerting = false;
    private boolean fActionsInitialized = false;



    private static final int FILE_LIMIT = 1000;

    /**
     * Each option is a distinct bit, so options are combined with bitwise OR and tested with AND.
     */
    public static final int SHOW_M_FILES_OPTION          = 0x0001;
    public static final int SHOW_MEX_FILES_OPTION        = 0x0002;
    public static final int SHOW_MAT_FILES_OPTION        = 0x0004;
    public static final int SHOW_MDL_FILES_OPTION        = 0x0008;
    public static final int SHOW_ALL_FILES_OPTION        = 0x0010;
    public static final int SHOW_DIRECTORIES_OPTION      = 0x0020;
    public static final int SHOW_LAST_MODIFIED_OPTION    = 0x0040;
    public static final int SHOW_DESCRIPTIONS_OPTION     = 0x0080;  // For the extra brief descriptions
    public static final int SHOW_COMMENT_BLOCK_OPTION    = 0x0100;
    public static final int SHOW_FILE_TYPES_OPTION       = 0x0200;
    public static final int SHOW_FIG_FILES_OPTION        = 0x0400;
    public static final int SHOW_P_FILES_OPTION          = 0x0800;
    public static final int SHOW_MATLAB_FILES_OPTION     = 0x1000;
    public static final int SHOW_STATEFLOW_FILES_OPTION  = 0x2000;
    public static final int SHOW_REALTIME_FILES_OPTION   = 0x4000;
    public static final int SHOW_FILE_SIZE_OPTION        = 0x8000;


    // Constants for actions
    static final int NEW_PROJECT                = 0x01;
    static final int SHOW_FILES                 = 0x03;
    static final int GO_UP_DIR                  = 0x05;
    static final int SHOW_DESCRIPTIONS          = 0x06;
    static final int SHOW_LAST_MODIFIED         = 0x07;
    static final int SHOW_COMMENT_BLOCK         = 0x08;
    static final int REFRESH                    = 0x09;
    static final int RUN_M_FILE                 = 0x0A;
    static final int LOAD_FILE                  = 0x0B;
    static final int RENAME                     = 0x0D;
    static final int VIEW_HELP                  = 0x0E;
    static final int NEW_DIRECTORY              = 0x0F;
    static final int EDIT_FILE                  = 0x10;
    static final int NEW_MODEL                  = 0x11;
    static final int NEW                        = 0x12;

    static final int OPEN_SEL                   = 0x08C;

    static final int CHANGE_ROW_HEIGHT          = 0x096;

    static final int SHOW_M_FILES               = 0x8AC;
    static final int SHOW_MEX_FILES             = 0x8AD;
    static final int SHOW_MAT_FILES             = 0x8AE;
    static final int SHOW_FIG_FILES             = 0x8AF;
    static final int SHOW_P_FILES               = 0x8B0;
    static final int SHOW_MDL_FILES             = 0x8B1;
    static final int SHOW_STATEFLOW_FILES       = 0x8B2;
    static final int SHOW_REALTIME_FILES        = 0x8B3;
    static final int SHOW_MATLAB_FILES          = 0x8B4;
    static final int SHOW_ALL_FILES             = 0x8B5;
    static final int SHOW_DIRECTORIES           = 0x8B6;

    static final int ADD_TO_PATH                = 0x1E;
    static final int ADD_SELECTED_TO_PATH       = 0x1F;
    static final int ADD_SELECTED_WITH_SUBFOLDERS_TO_PATH = 0x20;

    static final int SHOW_CWD                   = 0x22;
    static final int SET_CWD                    = 0x23;
    static final int ALWAYS_SHOW_CWD            = 0x24;

    public static final int IDCUT               = 0X384;
    public static final int IDCOPY              = 0x38e;

    private static final int YES_TO_ALL = 100;

    private Vector fColumnIds = new Vector();

    public static final boolean kRevealSelection = true;
    public static final boolean kDontRevealSelection = false;

    private static String sSeparator = System.getProperty( "file.separator" );
    private static FileView sFileView = null;

    private static FileViewTableModel sFileTableModel;
    private int       fCurrentEditOperation;

    /**
     * Loaded when the class initializes. A missing bundle makes class initialization fail.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    private static final String NEXT_NAME     = "Copy{0}_of_{1}";
    // Platform 1 is Windows, where the root is shown as "My Computer"
    private static final String sRootDirName =
        ( PlatformInfo.getPlatform() == 1 ) ? sRes.getString( "MyComputer" ) : sSeparator;

    private static Timer sTimer;

    /**
     * Five entries, in model column order: name, type, size, modified, description.
     */
    private int[] fColumnWidths = {150, 100, 75, 100, 100};
    /**
     * Holds five entries, and the constructor copies exactly five.
     */
    private int[] fColumnOrder =  {0,   1,   2,  3,   4 };
    private int fLastSortByClick = 0;  

    private WhosCallback fWhosCallback;

    private String fPathName = "";

    private String fCurrentFilename;
    private String fRenameString;

    private Matlab fMatlab;

    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;

    private MJMenuBar fMenuBar;
    private MJMenu fEditMenu;
    private MJMenu fViewMenu;

    private boolean fIsNewFileRename = false;

    private TableColumn fFileNameColumn;
    private TableColumn fFileSizeColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

    private ActionListener fFileFilterChangedListener = null;
    private ActionListener fPathChangedListener = null;
    private ActionListener fLoadThreadListener = null;

    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSysOpenAction;
    private MJAbstractAction fNewFileAction;
    private MJAbstractAction fNewDirAction;
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fPasteFromKeys;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fRenameAction;
    private MJAbstractAction fHelpAction;
    private MJAbstractAction fImportAction;
    private MJAbstractAction fEditAsTextAction;
    private MJAbstractAction fRunAction;
    private MJAbstractAction fAllFilesAction;
    private MJAbstractAction fDirsAction;
    private MJAbstractAction fMFilesAction;
    private MJAbstractAction fMatFilesAction;
    private MJAbstractAction fFigFilesAction;
    private MJAbstractAction fMatlabFilesAction;
    private MJAbstractAction fMdlFilesAction;
    private MJAbstractAction fMexFilesAction;
    private MJAbstractAction fPFilesAction;
    private MJAbstractAction fRealtimeFilesAction;
    private MJAbstractAction fStateflowFilesAction;
    private MJAbstractAction fAddCurrentDirToPathAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;
    private MJAbstractAction fHelpReportsAction;

    private DropTargetListener fDropTargetListener = null;
    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;

    private static SccFileListener sFileListener = null;

    private boolean fIsClipboardOwner = false;
    private static FBDefaultTransferHandler fDefaultTransferHandler;
    private static boolean sCutIsDone = true;
    private boolean fPastingIntoDir = true;
    private int fDropFolderRow = -1;

    private int fLastAnchorColumn = -2;
    private int[] fLastSelectedRows = new int[0];
    private Date fLastDateSelectionChanged = new Date();
    private static long sMultiClickInterval = -1L;
    private static int sEditModeSelChangeBuf = -1;
    private static Timer sEditingTimer = null;
    private int fCurrentlyEditingRow = -1;
    private int fCurrentlyEditingCol = -1;

    protected static Color ALPHA_SHADOW;
    protected static Color MAC_BACKGROUND_COLOR;
    protected static Color EDITING_BORDER;

    static {
        // On Macintosh all three colors use the opaque selection highlight.
        if (PlatformInfo.isMacintosh()) {
            MAC_BACKGROUND_COLOR = SystemColor.textHighlight;
            EDITING_BORDER = MAC_BACKGROUND_COLOR;
            ALPHA_SHADOW = MAC_BACKGROUND_COLOR;
        } else {
            // Half-transparent version of the selection highlight color
            ALPHA_SHADOW = new Color(SystemColor.textHighlight.getRed(), SystemColor.textHighlight.getGreen(),
                    SystemColor.textHighlight.getBlue(), 128);
            EDITING_BORDER = SystemColor.textText;
        }
    }

    public FileView() {
        // An options value of -1 has every bit set, so every show flag, including descriptions and
        // the comment block, starts on.
        this(null, -1, null, null);
    }

    /**
     * The options bitmask selects the visible columns and file filters. colWidths and colOrder,
     * when not null, replace the first five default widths and positions.
     */
    public FileView(MJFrame parent, int options, int[] colWidths, int[] colOrder) {
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }

        // Each flag is read from one option bit. For example, options 0x0041 gives M files plus
        // the modified-date column, with every other column and filter off.
        fShowFileTypes = (options & SHOW_FILE_TYPES_OPTION) != 0;
        fShowModifiedDates = (options & SHOW_LAST_MODIFIED_OPTION) != 0;
        fShowFileSizes = (options & SHOW_FILE_SIZE_OPTION) != 0;
        boolean showDescriptions = (options & SHOW_DESCRIPTIONS_OPTION) != 0;

        fShowMFiles = (options & SHOW_M_FILES_OPTION) != 0;
        fShowMatFiles = (options & SHOW_MAT_FILES_OPTION) != 0;
        fShowMexFiles = (options & SHOW_MEX_FILES_OPTION) != 0;
        fShowMdlFiles = (options & SHOW_MDL_FILES_OPTION) != 0;
        fShowFigFiles = (options & SHOW_FIG_FILES_OPTION) != 0;
        fShowPFiles = (options & SHOW_P_FILES_OPTION) != 0;
        fShowStateflowFiles = (options & SHOW_STATEFLOW_FILES_OPTION) != 0;
        fShowRealtimeFiles = (options & SHOW_REALTIME_FILES_OPTION) != 0;
        fShowMatlabFiles = (options & SHOW_MATLAB_FILES_OPTION) != 0;
        fShowAllFiles = (options & SHOW_ALL_FILES_OPTION) != 0;
        fShowDirectories = (options & SHOW_DIRECTORIES_OPTION) != 0;
        fShowCommentBlock = (options & SHOW_COMMENT_BLOCK_OPTION) != 0;


        fFrame = parent;

        if (colWidths != null) {
            // colWidths must hold at least five entries or arraycopy throws
            // ArrayIndexOutOfBoundsException; any entries past the fifth are ignored. A null
            // argument keeps the defaults.
            System.arraycopy(colWidths, 0, fColumnWidths, 0, 5);
        }

        if (colOrder != null) {
            // The same five-entry rule as the widths applies to colOrder.
            System.arraycopy(colOrder, 0, fColumnOrder, 0, 5);
        }

        // sFileView and sFileTableModel are static. Each new FileView replaces them, so they refer
        // to the most recently constructed view.
        sFileView = this;
        setLayout(new BorderLayout());

        // Define the table model that holds the file list
        sFileTableModel = new FileViewTableModel();

        // Create the file table
        fFileTableView = new FileListTable(sFileTableModel);
        fFileTableView.setName( "File Browser Table View" );
        fFileTableView.getAccessibleContext().setAccessibleName( sRes.getString("acc.FileBrowserDescription") );
        fFileTableView.enableDragHandling( true );

        // Hook up the table sorting decorator.
        fSorter = new FileViewSortDecorator(sFileTableModel);
        // The table's model is the sort decorator wrapping sFileTableModel, not the model itself.
        fFileTableView.setModel(fSorter);

        // Add a keyboard listener to the table.
        fFileTableView.addKeyListener(new FileViewKeyListener());

        // Place a cell viewer in the table.
        fFileTableView.setCellViewerEnabled(true);

        sFileTableModel.setShowHelp(showDescriptions);

        // Set the table header to be a sorted header.
        JTableHeader tableHeader = fFileTableView.getTableHeader();
        tableHeader.setDefaultRenderer(new SortedTableHeaderRenderer(tableHeader.getDefaultRenderer()));
        // The initial sort is on the first (file name) column.
        fFileTableView.setSortedColumn(0);

        // Get columns for later manipulation

        fFileNameColumn = fFileTableView.getColumn(fFileTableView.getColumnName(0));
        fFileTypeColumn = fFileTableView.getColumn(fFileTableView.getColumnName(1));
        fFileSizeColumn = fFileTableView.getColumn(fFileTableView.getColumnName(2));
        fModColumn = fFileTableView.getColumn(fFileTableView.getColumnName(3));
        fDescColumn = fFileTableView.getColumn(fFileTableView.getColumnName(4));


        // Assign each column's unique identifier to help with reordering the columns later
        fColumnIds.addElement(fFileNameColumn.getIdentifier());       // File Name
        fColumnIds.addElement(fFileTypeColumn.getIdentifier());       // File Type
        fColumnIds.addElement(fFileSizeColumn.getIdentifier());       // File Size
        fColumnIds.addElement(fModColumn.getIdentifier());            // Date Modified
        fColumnIds.addElement(fDescColumn.getIdentifier());           // Description

        // To hook column selections in the header to sort,
        // need to add listener to table header
        fFileTableView.getTableHeader().addMouseListener(new SorterMouseAdaptor());

        fScrollPane = new MJScrollPane(fFileTableView);
        fScrollPane.getViewport().setBackground(java.awt.Color.white);

        PanelPopupMouseAdapter ppma = new PanelPopupMouseAdapter();
        fScrollPane.getViewport().addMouseListener(ppma);

        // Columns keep their set widths instead of stretching to fit the viewport. The horizontal
        // scrollbar below handles any overflow.
        fFileTableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Show a horizontal scrollbar only when needed.
        fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        fScrollPane.getAccessibleContext().setAccessibleName( sRes.getString("acc.FileBrowserDescription") );

        // Widths and order are applied while all five columns are still in the column model. The
        // hidden ones are removed only afterwards.
        setColumnWidths();
        reorderColumns();

        // Set the text headers for each column
        setColumnHeaders();

        // removeColumn takes the column out of the view only. Its TableColumn stays referenced in
        // its field, so it can be added back later.
        if (!showDescriptions) {
            fFileTableView.removeColumn(fDescColumn);
        }

        if (!fShowFileTypes) {
            fFileTableView.removeColumn(fFileTypeColumn);
        }

        if (!fShowFileSizes) {
            fFileTableView.removeColumn(fFileSizeColumn);
        }

        if (!fShowModifiedDates) {
            fFileTableView.removeColumn(fModColumn);
        }

        fMenuBar = createMenuBar();

        // register to get notified of scc change events (here, for my pathname)
        MWSccManager.registerSccFileProvider( this );

        // then create all popups
        createPopupMenus();

        // registerActions binds fCopyAction, fCutAction, fSelectAllAction, fDeleteAction and
        // fOpenAction, so it runs after menu and popup creation. ActionMap.put with a null action
        // removes that binding, so a key whose field is still null would do nothing.
        registerActions();


        fFilePanel = new MJPanel(new BorderLayout());
        fFilePanel.addMouseListener(ppma);
        fFilePanel.add(fScrollPane, BorderLayout.CENTER);
        fWhosCallback = new WhosCallback();

        if (fShowCommentBlock) {
            createCommentDisplay();
            fFileSplitter = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT,
                                            fFilePanel,
                                            fCommentDisplayScrollPane);
            // A resize weight of 1.0 gives all extra height to the file list; the comment pane
            // keeps its size.
            fFileSplitter.setResizeWeight(1.0);
            add(fFileSplitter, BorderLayout.CENTER);
            fFileSplitter.setDividerLocation(0.7);
        } else {
            add(fFilePanel, BorderLayout.CENTER);
        }

        if (fMatlab != null) {
            String smdel = Matlab.matlabRoot() + "/toolbox/simulink/simulink";
            Object[] args = new Object[]{smdel, "dir"};
            // exist is evaluated asynchronously with one return value. Until the listener runs,
            // and whenever MATLAB is unavailable, fSimulinkInstalled stays false. It changes only
            // on a successful call that returns a single double.
            fMatlab.feval("exist", args, 1,
                          new MatlabListener() {
                              public void matlabEvent(MatlabEvent evt) {
                                  Object obj = evt.getResult();
                                  if (Matlab.getExecutionStatus(evt.getStatus()) == 0 && obj instanceof double[]) {
                                      double[] isSim = (double[]) obj;
                                      // value of 7 means a directory was
                                      // found at toolbox/simulink/simulink
                                      boolean isSimulinkInstalled = isSim.length == 1 && isSim[0] == 7;

                                      // Update the widget.
                                      fNewModelAction.setEnabled(isSimulinkInstalled);

                                      // Update state variable.
                                      fSimulinkInstalled = isSimulinkInstalled;
                                  }
                              }
                          });
        }

        // See if there's a current directory to set the snapshot to
        String dir = System.getProperty("user.dir");

        // Show the initial directory without changing MATLAB's current directory.
        if (dir != null && !dir.equals("")) {
            // A missing or empty user.dir leaves the view without an initial directory.
            setPathNameWithoutChangingCWD(dir);
        }

        // Show an enabling of the appropriate file types
        enableFileFilters();

        // Need to add a model listener to the column model so that we know when some column or other is
        // reordered
        fFileTableView.getColumnModel().addColumnModelListener(new ColumnOrderListener());

        startTimerThread();

        // Setup DnD
        fDropTargetListener = FileViewDragDropImpl.getInstance(this);
        // Drop targets sit on both the viewport and the table, so a drop on the empty area below
        // the last row is still received.
        new DropTarget(fScrollPane.getViewport(), fDropTargetListener);
        new DropTarget(fFileTableView, fDropTargetListener);
        fDragSource = new DragSource();
        // The drop target listener is also used as the drag gesture listener. The object returned
        // by getInstance must implement both interfaces, or this cast throws ClassCastException.
        fDragGestureListener = (DragGestureListener)fDropTargetListener;
        fDragSource.createDefaultDragGestureRecognizer( fFileTableView,                                  
                                                        DnDConstants.ACTION_COPY_OR_MOVE,                                  
                                                        fDragGestureListener );

    }

    DragSource getDragSource() {
        return fDragSource;
    }

    private void registerActions() {

        // Modifier value 2 is the Ctrl mask and 1 is the Shift mask. Copy is bound to both Ctrl+C
        // and Ctrl+Insert.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 2), "copy");
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 2), "copy");
        fFileTableView.getActionMap().put("copy", fCopyAction);

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, 2), "cut");
        fFileTableView.getActionMap().put("cut", fCutAction);

        // Paste from the keyboard uses its own action object, not fPasteAction.
        fPasteFromKeys = new PasteActionFromKeys();
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 2), "paste");
        fFileTableView.getActionMap().put("paste", fPasteFromKeys);

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 2), "find");
        fFileTableView.getActionMap().put("find", new FindAction());

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 2), "select_all");
        fFileTableView.getActionMap().put("select_all", fSelectAllAction);

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        fFileTableView.getActionMap().put("delete", fDeleteAction);

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 1), "shift_delete");
        fFileTableView.getActionMap().put("shift_delete", new ShiftDeleteAction());

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open_files");
        fFileTableView.getActionMap().put("open_files", fOpenAction);

        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
        fFileTableView.getActionMap().put("backspace", new BackspaceAction());

    }

    class FindAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // The wait cursor is shown only while FindFiles.invoke runs on this thread.
            setWaitCursorOnEventThread(true);
            FindFiles.invoke();
            setWaitCursorOnEventThread(false);
        }
    }
    class BackspaceAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Ignored while a cell is being edited, so Backspace in a filename editor does not
            // change directory.
            if (!fFileTableView.isEditing()) {
                goUpDir();
            }
        }
    }

    class ShiftDeleteAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // As with Backspace, this does nothing during an edit, so no files are deleted while a
            // name is being typed.
            if (!fFileTableView.isEditing()) {
                deleteSelectedFiles(true);
            }
        }
    }

    class PasteActionFromKeys extends AbstractPasteAction {
        public void actionPerformed(ActionEvent e) {
            setWaitCursorOnEventThread(true);
            paste(false);
            setWaitCursorOnEventThread(false);
        }
    }

    public void addFileFilterChangedListener(ActionListener l) {
         // Only one listener is kept. A second call replaces the first, and passing null clears
         // it.
         fFileFilterChangedListener = l;
    }

    public void addPathChangedListener(ActionListener l) {
        // Holds a single listener; a later call replaces it.
        fPathChangedListener = l;
    }

    public void addLoadThreadListener(ActionListener l) {
        // Holds a single listener; a later call replaces it.
        fLoadThreadListener  = l;
    }

    private class PanelPopupMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent evt) {
            // A press outside the rows commits any filename edit in progress before the popup
            // logic runs.
            if (fFileTableView.isEditing()) {
                stopFilenameEditing();
            }
            // The popup check runs on both press and release because the platform decides which of
            // the two events is the popup trigger.
            showPopup(evt);
        }

        public void mouseReleased(MouseEvent evt) {
            showPopup(evt);
        }

        void showPopup(MouseEvent evt) {
            // Any press or release on the empty area clears the table selection, whether or not a
            // popup appears.
            fFileTableView.clearSelection();
            if (evt.isPopupTrigger()) {
                Object source = evt.getSource();
                if (source instanceof Component) {
                    // Commands are enabled before the popup is shown, so its items reflect the now
                    // empty selection.
                    enableCommands();
                    fFilePopupMenu.show((Component)source, evt.getX(), evt.getY());
                }
            }
        }
    }




    private class WhosCallback implements CompletionObserver {
        public void completed(int tag, Object obj) {
            // The result must be a non-null String. Anything else fails here with
            // ClassCastException or NullPointerException.
            String ret = (String)obj;
            ret = ret.trim(); // get rid of leading and trailing whitespace

            fCommentDisplay.setText(ret);
        }
    }

}
