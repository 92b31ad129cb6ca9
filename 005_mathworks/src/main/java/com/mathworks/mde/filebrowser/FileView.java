package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.path_api.PathUtils;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;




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
} // row currently dragged over

    /**
     * Get the FileView singleton object.
     * 
     * @return a reference to the FileView object.
     */
    public static FileView getFileView() {
        // Null until the singleton has been assigned.
        return sFileView;
    }

    public void requestFocus() {
        fFileTableView.requestFocus();
    }

    /**
     * Get the current working directory.
     * 
     * @return a reference to the string representing the currect working
     *         directory.
     */

    public String getCurrentDirectory() {
        return fPathName;
    }

    /**
     * Gets the selected files of the current working directory.
     * 
     * @return array of selected files from the current working directory
     */
    public String[] getSelectedFiles() {
        // Selected rows are view rows, so names are read through fSorter to match what is shown.
        int[] nRows = getSelectedRows();
        String[] absoluteNames = new String[nRows.length];

        // With fPathName "/home/u" and item "a.m" this gives "/home/u/a.m".
        for (int i = 0; i < nRows.length; i++)
            absoluteNames[i] = fPathName + sSeparator + getItemAt(nRows[i]);
        return absoluteNames;
    }

    /**
     * Same as getSelectedFiles but with bare names and no directory prefix.
     */
    private String[] getSelectedFilesShortName() {
        int[] nRows = getSelectedRows();
        String[] absoluteNames = new String[nRows.length];

        for (int i = 0; i < nRows.length; i++)
            absoluteNames[i] = getItemAt(nRows[i]);
        return absoluteNames;
    }

    public String getSelectedItem() {
        String strResult = null;
        int nRow = getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and the result is then null.
        if (nRow != -1)
            strResult = (String) fSorter.getValueAt(nRow, 0);

        return strResult;
    }

    void setDragOverRow(int rn) {
        fDropFolderRow = rn;
    }

    /**
     * Get a selected file name one a row of the table.
     * 
     * @param nRow
     *            the row containing the jtable index
     * @return the file string at the index
     */
    public String getItemAt(int nRow) {
        // use accessors for sorted or unsorted etc
        return (String) fSorter.getValueAt(nRow, 0);

    } // end getItemAt()

    /**
     * Find the row location containing a file name.
     * 
     * @param sFileName
     *            a string of the filename you are looking for.
     * @return the row where the file was located, else -1 for not found.
     */
    public int getRowContainingFileName(String sFileName) {
        int nRow;
        int numRows = fFileTableView.getRowCount();

        // use accessors for sorted or unsorted values
        for (int i = 0; i < numRows; i++) {
            nRow = i;
            // The first exact, case-sensitive match wins. The returned index is a view row.
            if (((String) fSorter.getValueAt(nRow, 0)).equals(sFileName))
                return nRow;
        }
        return -1; // not found
    }

    // Sets a new path name without changing the current working directory.
    void setPathNameWithoutChangingCWD(String pathName) {
        // No forced reload here, so asking for the current directory does nothing.
        setPathName(pathName, null, false, true);
    }

    /**
     * Set the path name for lookups. The path name is any absolute filepath
     * name on the system filesystems.
     * 
     * @param pathName
     *            the string representating the absolute directory path name
     */
    public void setPathName(String pathName) {
        setPathName(pathName, null, false, false);
    }

    /**
     * Sets a new path name for all FileView operations.
     * 
     * @param newPathName
     *            the new path name
     * @param droppedFiles
     *            not used here
     * @param forceReload
     *            load the directory even if it is already the current one
     * @param ignoreVisualChange
     *            not used here
     */
    public void setPathName(String newPathName,
                            String droppedFiles,
                            boolean forceReload,
                            boolean ignoreVisualChange) {

        // Nothing to do if the directory is already the current one.
        if (!forceReload && getCurrentDirectoryName() != null
                && newPathName != null
                && newPathName.equals(getCurrentDirectoryName()))
            return;

        // On Unix an empty path means the root directory
        if (newPathName != null && newPathName.equals("") && PlatformInfo.isUnix()) {
            // A Unix empty path becomes "/". On Windows "" passes through unchanged and stands for
            // the My Computer root.
            newPathName = "/";
        }

        // Check if still reading in new values; keep up with fast changing pulldown
        if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
            // Load the new path once the running thread has stopped.
            fLoadNewDirThread
                    .addThreadFinishedListener(new ThreadFinishedActionListener(
                            newPathName));
            // The running load thread polls this flag. Each call made while a load runs queues its
            // own listener, and that listener loads its path once the thread finishes.
            fStopRequested = true;
            fSorter.stopSortRequest();

        } else {
            fPathName = newPathName;
            reallyLoadNewDirectory();
        } // if current

    } // end setPathName()

    private void reallyLoadNewDirectory() {
        // A pending rename is committed before its rows are replaced by the new listing.
        if (fFileTableView.isEditing())
            stopFilenameEditing();

        // Indicate that we are loading new values.
        if (fPathChangedListener != null)
            fPathChangedListener
                    .actionPerformed(new ActionEvent(this, 0, null));

        // Open stays disabled until enableCommands runs at the end of a successful load.
        fOpenAction.setEnabled(false);

        // A null path means the root, which is handled on the calling thread without a load
        // thread.
        if (fPathName == null) {
            handleRootDirectory();
        } else {
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled())
                // Stop the auto-refresh timer before reading the new dir.
                stopTimerThread(); 

            // Load the directory in its own thread to keep the view
            // responsive.
            fLoadNewDirThread = new LoadNewDirectoryThread(fPathName);

            // Listeners hear of the thread before it starts, so they see the start before any rows
            // arrive.
            if (fLoadThreadListener != null)
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0,
                        "thread started"));
            fLoadNewDirThread.start();
        } // end if fPathName

    }
    
    private void handleRootDirectory() {
        if (PlatformInfo.isWindows()) {
            sFileTableModel.removeAllItems();
            fSorter.clearAllocation();

            // List the existing drive letters.
            for (char letter = 'A'; letter <= 'Z'; letter++) {
                // For 'A' the path is "A:\"; substring(0, 2) keeps "A:". Each drive added fires
                // its own table change.
                File dir = new File(letter + ":\\");
                if (dir.exists()) // skip if drive doesn't exist
                    // keep only the drive part, e.g. "A:"
                    addFileToView(new File(dir.getPath().substring(0, 2)));
            }

            // signifies the My Computer root dir
            fPathName = "";
        } else {
            // signifies the root dir on other systems
            fPathName = sRootDirName;
        }
    } 

    // Enables or disables the new folder command on the event thread.
    void enableNewDirCommand(final boolean enabled) {

        // Swing state is changed only on the event thread; other callers repost this same call
        // there.
        if (SwingUtilities.isEventDispatchThread())
            fNewDirAction.setEnabled(enabled);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    enableNewDirCommand(enabled);
                }
            });
    }

    /**
     * Public callback to set a new font in the file list.
     */
    public void setFileViewFont(Font aFont) {
        setFont(aFont);
    }

    /**
     * Set antialias file view text.
     */
    public void setFileViewAntialiased(boolean onOrOff) {
        setFontAntialiased(onOrOff);
    } // end setFileViewAntialiased()

    /**
     * Set the table rendering mechanism for display of its text.
     */
    public void setFont(Font aFont) {
        super.setFont(aFont);

        if (fFileTableView != null) {
            fFileTableView.setFont(aFont);
            // A font change alters text height, so the row height is recomputed.
            fFileTableView.setTableRowHeight();
        }
    } // end setFont

    /**
     * Set the file view table rendering mechanism for display of its text
     * (Font antialiasing).
     */
    void setFontAntialiased(boolean onOrOff) {

        if (fFileTableView != null)
            fFileTableView.setAntialiased(onOrOff);

    } // end setFontAntialiased()

    public void doLayout() {
        super.doLayout();
        // -1 means no fixed row height, so the height follows the font on each layout.
        if (fRowHeight == -1)
            fFileTableView.setTableRowHeight();
    }

    // Sets the contents of the new directory. Used either after startup,
    // or when a new dir is selected.
    private void updateNewDirectory(String newCWDir) {
        setWaitCursorOnEventThread(true);
        // "" is the Windows My Computer root, whose drives handleRootDirectory lists, so there is
        // no directory to read.
        if (newCWDir.equals("")) {
            setWaitCursorOnEventThread(false);
            return;
        }

        // Both the model and the sorter's row mapping are cleared before the table is told, so no
        // stale view row points into the emptied model.
        sFileTableModel.removeAllItems();
        fSorter.clearAllocation();

        // Remove everything in the old fSorter
        fireTableDataChanged(false);

        // The directory may have been deleted in the meantime.
        fCurrentDir = new File(newCWDir);
        // The directory may be gone. A single message row replaces the listing.
        if (!fCurrentDir.exists()) {
            sFileTableModel.appendMessage(sRes
                    .getString("error.DirDoesNotExist"));
            fireTableDataChanged(false); // line up the message string
            setWaitCursorOnEventThread(false);
            return;
        }

        // File.list returns null when the path is not a readable directory. The table then stays
        // empty with no message.
        String[] listOfFiles = fCurrentDir.list();

        if (listOfFiles == null) {
            setWaitCursorOnEventThread(false);
            return;
        }

        // Sort the names case-insensitively.
        List listOfFilesVec = Arrays.asList(listOfFiles);
        Collections.sort(listOfFilesVec, new LowerCaseComparator());
        listOfFiles = (String[]) listOfFilesVec.toArray(new String[listOfFilesVec.size()]);

        // After a stop request nothing is added, but the entry count is still recorded.
        if (!fStopRequested)
            addFilesToView(newCWDir, listOfFiles, true);

        fNumFilesInCurrentDir = listOfFiles.length;
        // Over 1000 entries the full sort is skipped. The names are already sorted
        // case-insensitively, and addFilesToView has set the sorted column to 0 to match.
        if (fNumFilesInCurrentDir < 1000)
            fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
        
        enableCommands();
        setWaitCursorOnEventThread(false);
    }

    // Adds the accepted files of a directory to the table model, folders
    // first, and notifies the table in batches of 100 rows.
    private void addFilesToView(String newCWDir,
                                String[] listOfFiles,
                                boolean postFireTableDataChanged) {
        int count = 0;
        int dirCount = 0;
        int len = listOfFiles.length;
        // Keeps the column header in step with the pre-sorted name order used for large
        // directories.
        if (len > 1000) // large directories are sorted by the first column
             fFileTableView.setSortedColumn(0);

        for (int i = 0; i < len; i++) {
            File file = new File(newCWDir, listOfFiles[i]);
            String strFile = listOfFiles[i];
            boolean bIsDirectory = file.isDirectory();

            if (shouldAddFile(strFile, bIsDirectory)) {
                if (len == 1) {
                    sFileTableModel.appendItem(file);
                } else if (bIsDirectory) // add directories to top
                    sFileTableModel.insertItem(file, dirCount++);
                else
                    sFileTableModel.appendItem(file);
                count++;
                final int viewCount = fSorter.getRowCount();
                if (viewCount < 1000) {
                    // Every 100 accepted entries, and only while the view holds fewer than 1000
                    // rows, the last 100 view rows are announced. With viewCount 200 that is rows
                    // 100 to 199.
                    if (count == 100) { // show the items added so far
                        fireTableRowsInserted(viewCount - 100, viewCount - 1);
                        count = 0; //reset counter
                    }
                }
                
            }
            // The stop flag is checked after each entry. Returning here skips the final
            // fireTableDataChanged, so the next load's clearing is what refreshes the table.
            if (fStopRequested)
                return;
        }
        // Re-sorting happens only for fewer than 1000 entries and only when the caller asks for
        // it.
        fireTableDataChanged(len < 1000 && postFireTableDataChanged);
    }

    // Tell the table that new rows were added.
    private void fireTableRowsInserted(final int begin, final int end) {
        // Table model events must be fired on the event thread; other threads post a Runnable with
        // the bounds copied. The selection is cleared because inserted rows shift the indices it
        // refers to.
        if (SwingUtilities.isEventDispatchThread()) {
            fFileTableView.clearSelection();
            sFileTableModel.fireTableRowsInserted(begin, end);
        } else {
            SwingUtilities.invokeLater(new FireTableRowsInsertedDispatch(begin,
                    end));
        }
    }

    // Tell the file table that its data changed, optionally re-sorting.
    private void fireTableDataChanged(final boolean sort) {
        // Same event-thread rule as fireTableRowsInserted. The sort flag travels with the posted
        // Runnable.
        if (SwingUtilities.isEventDispatchThread()) {
            fFileTableView.clearSelection();
            sFileTableModel.fireTableDataChanged();
            if (sort && fCurrentEditOperation != 13) {
                fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
                fFileTableView.repaint();
            }
        } else {
            SwingUtilities
                    .invokeLater(new FireTableChangedDispatch(sort));
        }
    }

    // Don't let user do stuff with file name when it is being set
    private void stopFilenameEditing() {
        TableCellEditor editor = fFileTableView.getCellEditor();

        if (editor != null) {
            // Commit the editing value and stop editing
            editor.stopCellEditing();
        } else {
            // No editor: just clear the editing flag
            fFileTableView.fEditing = false;
            return;
        }
    } // end stopFilenameEditing()

    // Select row items
    void selectRows(int rn0, int rn1) {

        // A -1 bound means no row, and nothing changes.
        if (rn0 == -1 || rn1 == -1)
            return;

        if (SwingUtilities.isEventDispatchThread()) {
            fFileTableView.setRowSelectionInterval(rn0, rn1);
            // Selects the column the user has placed first, per fColumnOrder.
            fFileTableView.setColumnSelectionInterval(fColumnOrder[0],
                    fColumnOrder[0]);
            // Listeners are told only after the selection has been set.
            if (sFileListener != null)
                sFileListener.fileSelectionChanged(new FileEvent(this, 7));
        } else
            SwingUtilities.invokeLater(new SelectRowsOnEventThread(rn0, rn1));

    } // end selectRows

    void clearSelectedRows() {

        fFileTableView.clearSelection();

    } // end clearSelectedRows()
    
    private void addRemoveColumn(TableColumn tc, boolean addColumn) {
        if (addColumn)
            fFileTableView.getColumnModel().addColumn(tc);
        else
            fFileTableView.getColumnModel().removeColumn(tc);
    } // end addRemoveColumn()

  
    // Add a filesystem file entry to the viewer
    private void addFileToView(File fileName) {
        sFileTableModel.appendItem(fileName);
        fireTableDataChanged(false); // cause it goes to end, so don't sort
    }

    private void removeFileFromView(final int row) {        
        if (SwingUtilities.isEventDispatchThread()) {
            // row is a view row of the sorter, not a model index.
            fSorter.removeRow(row);
            fireTableDataChanged(false); // don't re-sort
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeFileFromView(row);
                }
            });
        }

    }

    // Get row from vector of un-/sorted values.
    private int getDataVectorLocation(String sFileName) {
        int nRow;
        int numRows = fSorter.getRowCount();

        // use accessors for sorted or unsorted values
        for (int i = 0; i < numRows; i++) {
            nRow = i;
            // Same search as getRowContainingFileName, bounded by the sorter's row count.
            if (((String) fSorter.getValueAt(nRow, 0)).equals(sFileName))
                return nRow;
        }
        return -1; // not found
    }

    private int alertUser(Object what, int optionType, int messageType) {
        // fAlerting is true only while the modal confirm dialog is open.
        fAlerting = true;
        int retVal = MJOptionPane.showConfirmDialog(getFrame(), what, sRes
                .getString("CurrentDirectory"), optionType, messageType);
        fAlerting = false;
        return retVal;
    }
    private void alertUserAndRename(Object what,
                                    int optionType,
                                    int messageType,
                                    int rn,
                                    String newFile) {
        // The dialog's answer is not used. The rename and the table update always follow it.
        alertUser(what, optionType, messageType);
        doRename(newFile, rn);
        // The name is written to model column 0, the file name column.
        fSorter.setValueAt(newFile, rn, 0);
    }

    private Frame getFrame() {
        Component component = this;
        // Walks up the parents and returns the first Frame, or null if the view sits in none.
        while (true) {
            if (component == null) 
                return null;
           
            component = component.getParent();
            if (component instanceof Frame)                
                return (Frame) component;
        }
    }

    /**
     * Create the actions used by the pop up menu and the menu.
     */
    private void createActions() {
        // The flag makes repeated calls create the actions only once.
        if (!fActionsInitialized) {
            // Make menu items and their actions.
            fOpenAction = new OpenAction();

            // fSysOpenAction exists only on Macintosh and Windows. The popup adds it under the
            // same test, and the two tests must stay in step.
            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
                fSysOpenAction = new SystemOpenAction();

            fNewFileAction = new NewFileAction();
            fNewDirAction = new NewFolderAction();
            fNewModelAction = new NewModelAction();
            fPasteAction = new PasteActionFromMenu();
            fCopyAction = new CopyAction();
            fCutAction = new CutAction();
            fHelpAction = new HelpAction();
            fRenameAction = new RenameAction();
            fDeleteAction = new DeleteAction();
            fSelectAllAction = new SelectAllAction();
            fSelectAllAction.setEnabled(true);
            fImportAction = new ImportAction();
            fEditAsTextAction = new EditAsTextAction();
            fRunAction = new RunAction();

            // Filter checkbox actions.
            fAllFilesAction = new ShowAllFilesListener();
            fDirsAction = new ShowDirsListener();
            fFigFilesAction = new ShowFigFilesListener();
            fMatlabFilesAction = new ShowMatlabFilesListener();
            fMFilesAction = new ShowMFilesListener();
            fMatFilesAction = new ShowMatFilesListener();
            fMdlFilesAction = new ShowMdlFilesListener();
            fMexFilesAction = new ShowMexFilesListener();
            fPFilesAction = new ShowPFilesListener();
            fRealtimeFilesAction = new ShowRealtimeFilesListener();
            fStateflowFilesAction = new ShowStateflowFilesListener();

            fAddCurrentDirToPathAction = new AddCurrentDirToPathAction();
            fAddSelFoldersToPathAction = new AddSelFoldersToPathAction();
            fAddSelFoldersWithSubsToPathAction = new AddSelFoldersWithSubsToPathAction();
            fHelpReportsAction = new HelpOnReportsAction();

            fActionsInitialized = true;
        }
    } // end createActions

    private void createPopupMenus() {
        // The actions must exist before they are added to the menus.
        if (!fActionsInitialized)
            createActions();

        // Create the popup menu.
        fFilePopupMenu = new MJPopupMenu();

        fFilePopupMenu.add(fOpenAction);
        fFilePopupMenu.add(fRunAction);
        fFilePopupMenu.add(fHelpAction);
        fFilePopupMenu.add(fEditAsTextAction);

        if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
            fFilePopupMenu.add(fSysOpenAction);
        fFilePopupMenu.add(fImportAction);

        // Add new submenu to popup menu.
        fFilePopupMenu.addSeparator();
        fNewMenu = new MJMenu(sRes.getString("action.New"));

        fNewMenu.add(fNewFileAction);
        fNewMenu.add(fNewModelAction);
        fNewMenu.add(fNewDirAction);
        fFilePopupMenu.add(fNewMenu);
        fFilePopupMenu.add(fRenameAction);
        fFilePopupMenu.add(fDeleteAction);

        // Add any Source code control entries into the popup menu
        fFilePopupMenu.addSeparator();        
        MJMenu sccMenu = null;
        // A failing source control lookup only drops its menu. The popup is still built.
        try {
            sccMenu = MWSccManager.getSccMenu(this);
            if (sccMenu != null) {
                fFilePopupMenu.add(sccMenu);
                fFilePopupMenu.addSeparator();
            }
        } catch (Exception e) {
            // report the failure and go on without the menu
            e.printStackTrace();
        }

        fFilePopupMenu.add(fCutAction);
        fFilePopupMenu.add(fCopyAction);
        fFilePopupMenu.add(fPasteAction);

        fFilePopupMenu.addSeparator();
        fFilterSubmenu = new MJMenu(sRes.getString("action.Filter"));
        fFilePopupMenu.add(fFilterSubmenu);

        MJMenu atpMenu = new MJMenu(sRes.getString("action.AddToPath"));
        atpMenu.add(fAddCurrentDirToPathAction);
        atpMenu.add(fAddSelFoldersToPathAction);
        atpMenu.add(fAddSelFoldersWithSubsToPathAction);
        fFilePopupMenu.add(atpMenu);

        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(new RefreshAction());

        // Filter checkbox items.
        addCheckboxMenuItem(fShowMFiles, fMFilesAction);
        addCheckboxMenuItem(fShowMatFiles, fMatFilesAction);
        addCheckboxMenuItem(fShowMexFiles, fMexFilesAction);
        addCheckboxMenuItem(fShowFigFiles, fFigFilesAction);
        addCheckboxMenuItem(fShowPFiles, fPFilesAction);
        addCheckboxMenuItem(fShowMdlFiles, fMdlFilesAction);
        addCheckboxMenuItem(fShowStateflowFiles, fStateflowFilesAction);
        addCheckboxMenuItem(fShowRealtimeFiles, fRealtimeFilesAction);

        fFilterSubmenu.addSeparator();
        // Separators in the filter submenu are mirrored in fViewMenu only when a menu bar exists.
        if (fMenuBar != null)
            fViewMenu.addSeparator();

        addCheckboxMenuItem(fShowMatlabFiles, fMatlabFilesAction);
        addCheckboxMenuItem(fShowAllFiles, fAllFilesAction);

        fFilterSubmenu.addSeparator();

        if (fMenuBar != null)
            fViewMenu.addSeparator();

        addCheckboxMenuItem(fShowDirectories, fDirsAction);

    } // end createPopupMenus()

    void addReportItemsToViewMenu(String[] reportNames, AbstractAction[] actions) {
        if (fMenuBar != null) {
            // Fixed positions: separator at 1, reports submenu at 2, separator at 3. reportNames
            // must have at least actions.length entries.
            fViewMenu.insertSeparator(1);

            MJMenu reportsSubmenu = new MJMenu(sRes.getString("report.tooltip"));
            fViewMenu.add(reportsSubmenu, 2);
            for (int i = 0; i < actions.length; i++) {
                 reportsSubmenu.add(reportNames[i]).setAction(actions[i]);

            } //end for all reports

            fViewMenu.insertSeparator(3);
        }
    } // end addReportItemsToViewMenu()

    // Runs fireTableDataChanged on the event thread.
    private class FireTableChangedDispatch implements Runnable {

        private boolean sort;
        public FireTableChangedDispatch(boolean sort){
            this.sort = sort;	
        }

        public void run() {
             fireTableDataChanged(sort);
        }
        private boolean fSort;
}

    // this class is used to call on the event thread
    private class FireTableRowsInsertedDispatch implements Runnable {
        int fNumFilesBegin, fNumFilesEnd;

        public FireTableRowsInsertedDispatch(int aNumFilesBegin, int aNumFilesEnd) {
            fNumFilesBegin = aNumFilesBegin;
            fNumFilesEnd = aNumFilesEnd;

        }

        public void run() {
            // clear the selection before notifying about the inserted rows
            fFileTableView.clearSelection();
            sFileTableModel.fireTableRowsInserted(fNumFilesBegin, fNumFilesEnd);
        }
        /**
         * Row bounds are copied so the posted call uses the values from the moment it was posted.
         */
        int begin, end;
}

    private class SelectRowsOnEventThread implements Runnable {
        int fRowBegin, fRowEnd;

        public SelectRowsOnEventThread(int rowBegin, int rowEnd) {
            fRowBegin = rowBegin;
            fRowEnd = rowEnd;
        }

        public void run() {
            fFileTableView.setRowSelectionInterval(fRowBegin, fRowEnd);
            if (sFileListener != null) {
                sFileListener.fileSelectionChanged(new FileEvent(this, 7));
            }
        }
        int row0, row1;
}

    private class ThreadFinishedActionListener implements ActionListener {
        private String fNewPathName;

        public ThreadFinishedActionListener(String newPathName) {
            fNewPathName = newPathName;
        }

        public void actionPerformed(ActionEvent e) {
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }
} //end class ThreadFinishedActionListener

    // Case-insensitive comparison that follows the sorter's direction.
    private class LowerCaseComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            // The operands are swapped: retVal2 compares rhs with lhs. With getSortDirection()
            // false the sign is kept, which gives descending order; with it true the sign is
            // flipped, which gives ascending order. For "a" and "B", retVal2 is positive, so false
            // puts "a" after "B" and true puts it first.
            int retVal2 = rhs.toString().toLowerCase().compareTo(
                    lhs.toString().toLowerCase());

            if (!fSorter.getSortDirection()) {
                if (retVal2 < 0)
                    return -1;
                else if (retVal2 > 0)
                    return 1;
                else
                    return 0;
            } else {
                if (retVal2 < 0)
                    return 1;
                else if (retVal2 > 0)
                    return -1;
                else
                    return 0;

            }

        } // end compare()
}

    private class AddRemoveColumnsOnEventThread implements Runnable
    {
        private TableColumn fColumn;
        private boolean fAdd;

        public AddRemoveColumnsOnEventThread(TableColumn column, boolean showCol)
        {
            fColumn = column;
            fAdd = showCol;
        }
        public void run()
        {
            addRemoveColumn(fColumn, fAdd);
        }
}

    private class SetSelectionOnEventThread implements Runnable
    {
        int[] fIds;

        public SetSelectionOnEventThread(int[] ids)
        {
            fIds = ids;
        }

        public void run()
        {
            setSelectedIndexes(fIds, true);
        }
    }

    void addSwapViewMenuItem(final Action swapViewAction)
    {
        // Does nothing until the menu bar exists.
        if (fMenuBar != null)
            fViewMenu.insert(swapViewAction, 0);
    }

    /**
     *  Adds a check box item for the action to the filter submenu
     *  and to the View menu, and returns the filter submenu item.
     */
    private JMenuItem addCheckboxMenuItem(boolean initiallySelected,
                                                 Action action)
    {
        MJCheckBoxMenuItem checkboxMenuItem = new MJCheckBoxMenuItem(action);
        checkboxMenuItem.setSelected(initiallySelected);
        fFilterSubmenu.add(checkboxMenuItem);

        // The menu bar is built on first use. The two items share one Action, so its enabled state
        // applies to both, but each item's selection is set separately.
        if (fMenuBar == null)
            fMenuBar = createMenuBar();

        MJCheckBoxMenuItem viewMenuItem = new MJCheckBoxMenuItem(action);
        viewMenuItem.setSelected(initiallySelected);
        fViewMenu.add(viewMenuItem);
        return checkboxMenuItem;
    }

    /**
     *  We override this method from JPanel so the file scroller
     *  will be the same color as the table.
     */
    public void setBackground(Color bg)
    {
        fBgColor = bg;
        super.setBackground(fBgColor);
        // Until the table exists only the color is stored; createCommentDisplay applies the stored
        // colors when the comment area is built later.
        if (fFileTableView != null)
        {
            fScrollPane.getViewport().setBackground(fBgColor);
            fFileTableView.setBackground(fBgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setBackground(fBgColor);
            repaint();
        }
    }

    /**
     *  We override this method from JPanel so we can change the
     *  text color that is appropriate.
     */
    public void setForeground(Color fg)
    {
        fFgColor = fg;
        super.setForeground(fFgColor);
        if (fFileTableView != null)
        {
            fFileTableView.setForeground(fFgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setForeground(fFgColor);
            repaint();
        }
    }


    public void setDisplayedColumns(boolean showHelp, boolean showModifiedDates, boolean showFileTypes, boolean showFileSizes)
    {
        // The selection is captured before columns change and restored afterwards. Off the event
        // thread the restore is queued after the column changes, which are queued too, so it runs
        // after them.
        int[] indexes = getSelectedRows();
        setShowModifiedDates(showModifiedDates);
        setShowHelp(showHelp);
        setShowFileTypes(showFileTypes);
        setShowFileSizes(showFileSizes);
        if (SwingUtilities.isEventDispatchThread())
            setSelectedIndexes(indexes, true);
        else
            SwingUtilities.invokeLater(new SetSelectionOnEventThread(indexes));
    }

    void setSelectedIndexes(int[] indexes, boolean updateSelectionListeners)
    {
        // Does nothing when the table already has exactly this selection.
        if(Arrays.equals(fFileTableView.getSelectedRows(), indexes))
            return;

        for(int i = 0; i < indexes.length; i++)
        {
            // Entries that are -1 or past the last row are skipped; the first entry goes through
            // selectRows and later ones are added to the selection, each notifying the
            // source-control listener.
            if(indexes[i] != -1 && indexes[i] < fFileTableView.getRowCount())
            {
                if(i == 0)
                    selectRows(indexes[0], indexes[0]);
                else
                {
                    fFileTableView.addRowSelectionInterval(indexes[i], indexes[i]);
                    if (sFileListener != null)
                        sFileListener.fileSelectionChanged(new FileEvent(this, 7));
                }
            }
        }
        // Scrolls so the first requested row is visible.
        if (updateSelectionListeners)
            fFileTableView.scrollRectToVisible(fFileTableView.getCellRect(indexes[0], 0, false));
    }

    void addRowToSelection(int id)
    {
        fFileTableView.addRowSelectionInterval(id, id);
    }

    public void setShowHelp(boolean showHelp)
    {
        // The help flag lives in the table model rather than in a field of this class.
        if (getShowHelp() != showHelp)
        {
            sFileTableModel.setShowHelp(showHelp);
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fDescColumn, showHelp);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fDescColumn, showHelp));
        }
    }

    public void setShowModifiedDates(boolean showModifiedDates)
    {
        // Acting only on a change keeps the same column from being added or removed twice.
        if (fShowModifiedDates != showModifiedDates)
        {
            fShowModifiedDates = showModifiedDates;
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fModColumn, fShowModifiedDates);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fModColumn, fShowModifiedDates));
        }
    }

    public void setShowFileTypes(boolean showFileTypes)
    {
        if(fShowFileTypes != showFileTypes)
        {
            fShowFileTypes = showFileTypes;
            if(SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fFileTypeColumn, fShowFileTypes);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fFileTypeColumn, fShowFileTypes));
        }
    }

    public void setShowFileSizes(boolean showFileSizes)
    {
        if(fShowFileSizes != showFileSizes)
        {
            fShowFileSizes = showFileSizes;
            if(SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fFileSizeColumn, fShowFileSizes);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fFileSizeColumn, fShowFileSizes));
        }
    }

    private void setWaitCursorOnEventThread(final boolean state)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            if (state)
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            else
                setCursor(Cursor.getDefaultCursor());
        }
        else
        {
            // Off the event thread the cursor is set on the singleton instance, not on this
            // object.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (state)
                        sFileView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    else
                        sFileView.setCursor(Cursor.getDefaultCursor());
                }
            });
        }
    }

    public boolean getShowHelp()
    {
        return sFileTableModel.getShowHelp();
    }

    public boolean getShowCommentBlock()
    {
        return fShowCommentBlock;
    }

    public boolean getShowLastModifiedDate()
    {
        return fShowModifiedDates;
    }

    private void showCommentBlockMethod(boolean show)
    {
        if (show)
        {
            remove(fFilePanel);
            if (fCommentDisplay == null)
                createCommentDisplay();
            // The comment area is built once and reused. The divider starts at 70% of the height
            // and resize weight 1.0 gives all extra height to the file table.
            fFileSplitter = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, fFilePanel,
                                            fCommentDisplayScrollPane);
            fFileSplitter.setDividerLocation(0.7);
            fFileSplitter.setResizeWeight(1.0);
            add(fFileSplitter, BorderLayout.CENTER);
            validate();
            fShowCommentBlock = true;
            updateCommentBlock();
        }
        else
        {
            remove(fFileSplitter);
            // BorderLayout places a component added without a constraint in CENTER, where the
            // splitter was.
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }

    public void showCommentBlock(boolean show)
    {
        if (SwingUtilities.isEventDispatchThread())
            showCommentBlockMethod(show);
        else
        {
            SwingUtilities.invokeLater(new ShowCommentBlockThread(show));
        }
    }

    private void createCommentDisplay()
    {
        fCommentDisplay = new MJTextArea();
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setName("CommentDisplayArea");
        fCommentDisplay.getAccessibleContext().setAccessibleName(sRes.getString("acc.CommentDisplay"));
        fCommentDisplay.setForeground(fFgColor);
        fCommentDisplay.setBackground(fBgColor);
        fCommentDisplayScrollPane = new MJScrollPane(fCommentDisplay);
    }

    public void selectFilename(String filename)
    {
        //set the selection on the string
        int rowNum = getRowContainingFileName(filename);
        selectRows(rowNum, rowNum);
        scrollToFilename(filename);
        updateCommentBlock();
        fFileTableView.requestFocus();
    }

    private void scrollToFilename(String filename)
    {
        // Scrolling uses the data vector location, while the selection above uses the row number.
        int loc = getDataVectorLocation(filename);
        Rectangle centerRect = fFileTableView.getCellRect(loc, 0, true);
        fFileTableView.scrollRectToVisible(centerRect);
    }

    /**
     *  If we're viewing all or just matlab files, we don't
     *  want to enable the individual file filters.
     */
    private void enableFileFilters()
    {
        boolean showall = getShowAllFiles();
        boolean showmatlabfiles = getShowMatlabFiles();

        // Individual filters are enabled only when neither all files nor MATLAB files are shown;
        // the MATLAB-files filter is disabled only while all files are shown.
        boolean enablefilters = !showall && !showmatlabfiles;
        fMFilesAction.setEnabled(enablefilters);
        fMatFilesAction.setEnabled(enablefilters);
        fMexFilesAction.setEnabled(enablefilters);
        fMdlFilesAction.setEnabled(enablefilters);
        fFigFilesAction.setEnabled(enablefilters);
        fPFilesAction.setEnabled(enablefilters);
        fStateflowFilesAction.setEnabled(enablefilters);
        fRealtimeFilesAction.setEnabled(enablefilters);
        fMatlabFilesAction.setEnabled(!showall);
    }

    private void viewHelpForSelectedMFile()
    {
        if (fMatlab == null)
            return;

        String filename = getSelectedItem();

        if (!fileExists(filename))
            return;

        // If the file is an m file, truncate the .m extension before
        // sending filename to doc
        if (MLFileUtils.isMFile(filename))
            filename = filename.substring(0, filename.length() - 2);

        // The name is quoted so a single quote in it stays inside the MATLAB string literal.
        fMatlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(filename) + "')");
    }

    /**
     *  Returns a File array (with correct paths) of all selected files.  This is used
     *  for the copy and cut operations.
     */
    private File[] getSelectedFilesForEditOperation()
    {
        // for each selected file,
        // add to file buffer w/ full path

        String currentDir = getCurrentDirectoryName();
        // When getPlatform() returns 1 and the view is at the root name, the prefix is empty and
        // item names are used as they are.
        if (PlatformInfo.getPlatform() == 1 && currentDir.equals(sRootDirName))
            currentDir = "";

        // Ensures exactly one separator between folder and item, e.g. "/home/u" becomes
        // "/home/u/".
        if (!currentDir.endsWith(sSeparator) && !currentDir.equals(""))
            currentDir += sSeparator;

        // The array has one slot per selected row; a slot stays null when that row's item doesn't
        // exist.
        int[] selections = getSelectedRows();
        File[] files = new File[selections.length];
        String origin = null;
        for (int curRow = 0; curRow < selections.length; curRow++)
        {
            origin = getItemAt(selections[curRow]);

            if (!fileExists(origin))
                continue;

            origin = currentDir + origin;
            files[curRow] = new File(origin);
        }

        // Paste is enabled as soon as files are gathered for a copy or cut.
        fPasteAction.setEnabled(true);
        fPasteFromKeys.setEnabled(true);
        return files;
    }

    private Transferable addFilesToClipboard(File[] files)
    {
        // The text form is the names joined by ", ", e.g. "a.m, b.mat"; it travels with the file
        // list so text targets receive the names.
        StringBuffer filesString = new StringBuffer();
        for (int i = 0; i < files.length; i++)
        {
            if (i == 0)
                filesString.append(files[i].getName());
            else
                filesString.append(", " + files[i].getName());
        }
        StringSelection ss = new StringSelection(filesString.toString());
        Transferable trans = MJDataFlavor.encodeJavaFileListFlavor(files);
        Transferable newTrans = MJTransferable.getCombinedTransferable(new Transferable[]
                                                          { trans, ss });
        try
        {
            // Passing this as owner makes lostOwnership run when another program takes the
            // clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(newTrans, this);
        }
        catch (IllegalStateException e)
        {
            final String t = MJUtilities.intlString("error.ClipboardUnavailable");
            final String title = MJUtilities.intlString("error.ClipboardErrorTitle");
            MJOptionPane.showMessageDialog(null, t, title, JOptionPane.ERROR_MESSAGE);
        }
        fIsClipboardOwner = true;
        return newTrans;
    }

    /**
     * Losing the clipboard also marks any pending cut as done.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        fIsClipboardOwner = false;
        FileView.sCutIsDone = true;
    }

    private File[] getFilesFromClipboard()
    {
        try
        {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            // Returns null unless the clipboard holds a Java file list.
            if (!contents.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
                return null;

            File[] files = MJDataFlavor.decodeJavaFileListFlavor(contents);
            return files;
        }
        catch (IllegalStateException e)
        {
            final String t = MJUtilities.intlString("error.ClipboardUnavailable");
            final String title = MJUtilities.intlString("error.ClipboardErrorTitle");
            MJOptionPane.showMessageDialog(null, t, title, JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    // status 1 pastes copies of the files, status 2 completes a cut
    private void pasteFromClipboard(int status)
    {
        int oldNumRows = fFileTableView.getRowCount();
        String curDir = getCurrentDirectoryName();
        // The target becomes a folder only if exactly one row is selected or a drop row is set,
        // and fPastingIntoDir is on. The drop row wins over the selection; a selected item is used
        // only if it is a directory, otherwise the paste goes into the current directory.
        if ((getSelectedRows().length == 1) || (fDropFolderRow != -1))
        {
            if (fPastingIntoDir)
            {
                if (fDropFolderRow != -1)
                    curDir = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/" + getItemAt(fDropFolderRow));
                else
                {
                    String selectedItem = getSelectedItem();
                    String destDir = FileUtils.fromJavaPath(getCurrentDirectoryName() +
                                                    "/" + selectedItem);
                    File dirFileToCheck = new File(destDir);
                    if (dirFileToCheck.isDirectory())
                        curDir = destDir;
                }
            }
        }
        // A null result (no file-list data on the clipboard, or an unreadable clipboard) ends the
        // paste before any file is touched.
        File[] files = getFilesFromClipboard();
        if (files == null)
            return;
        for (int curFile = 0; curFile < files.length; curFile++)
        {
            File srcFile = files[curFile];
            // One missing source stops the whole paste, so files after it in the list are not
            // processed.
            if (!srcFile.exists())
            {
                alertUser(sRes.getString("error.SrcFileDoesNotExist"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }
            File destFile = new File(curDir, srcFile.getName());

            if (status == 1)
            {
                if (destFile.exists())
                {
                    // handle case where copy and paste into the same dir
                    if (srcFile.equals(destFile))
                    {
                        // Pasting a file into its own folder picks the first free name: for "a.m"
                        // the candidates are "Copy_of_a.m", then "Copy_2_of_a.m", "Copy_3_of_a.m"
                        // and so on. The loop always runs at least once because destFile is known
                        // to exist here.
                        int i=1;
                        File testFile = destFile;
                        while (testFile.exists())
                        {
                            String pathEnd = "";
                            if (i>1)
                                pathEnd = "_" + i;
                            Object[] msgArgs = {pathEnd, destFile.getName()};
                            testFile = new File(curDir, MessageFormat.format("Copy{0}_of_{1}", msgArgs));
                            i++;
                        }
                        destFile = testFile;
                    }
                    else
                        handleExistingFile(srcFile, destFile);
                }

                // copy only if the destination is free
                if (!destFile.exists())
                {
                    try
                    {
                        if (srcFile.isDirectory())
                        {
                            // If pasting a folder from a parent dir to one of its subfolders ...
                            if (destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath()) && !destFile.getAbsolutePath().equals(srcFile.getAbsolutePath()))
                            {
                                Object[] msgArgs = {};
                                final String msg = MessageFormat.format(sRes.getString("error.TargetStartsWithSource"), msgArgs);
                                alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            copyDir(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                        }
                        else
                        {
                            FileInputStream fis = new FileInputStream(srcFile);
                            try
                            {
                                FileUtils.copyStreamToFile(fis, destFile);
                            }
                            finally
                            {
                                fis.close();
                            }
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        Object[] msgArgs = {};
                        alertUser(MessageFormat.format(sRes.getString("error.NoWritePermission"), msgArgs), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    catch (IOException e)
                    {
                        Object[] msgArgs = {};
                        alertUser(MessageFormat.format(sRes.getString("error.NoWritePermission"), msgArgs), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        continue;
                    }

                    // if a copy was just made, destFile should now exist
                    if (!destFile.exists())
                    {
                        Object[] msgArgs = {};
                        final String msg = MessageFormat.format(sRes.getString("error.NoWritePermission"), msgArgs);
                        alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else
            {
                if (!srcFile.exists())
                {
                    Object[] msgArgs = {srcFile.getPath()};
                    String fileDoesntExistMsg = MessageFormat.format(sRes.getString("error.SrcFileDoesNotExist"), msgArgs);
                    alertUser(fileDoesntExistMsg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // When cutting and pasting into the same folder, source and destination are equal,
                // so nothing is renamed and no error is shown.
                if (destFile.exists())
                {
                    if (destFile.isDirectory())
                    {
                        Object[] msgArgs = {srcFile.getPath()};
                        final String msg = MessageFormat.format(sRes.getString("error.DirectoryExists"), msgArgs);
                        alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                    else if (!srcFile.equals(destFile))
                        handleExistingFile(srcFile, destFile);
                }
                // move only if the destination is free
                if (!destFile.exists())
                {
                    // If moving a folder to one of its subdirs ...
                    if (destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath()) && !destFile.getAbsolutePath().equals(srcFile.getAbsolutePath()))
                    {
                        Object[] msgArgs = {};
                        final String msg = MessageFormat.format(sRes.getString("error.TargetStartsWithSource"), msgArgs);
                        alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    srcFile.renameTo(destFile);
                }

                // renameTo's result is not used; a missing destination afterwards is what triggers
                // the error.
                if (!destFile.exists())
                {
                    alertUser(MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), destFile.getPath()),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // Reached only when the loop finished without an early return, so a cut that stops at a
        // missing source or a bad target leaves paste enabled and sCutIsDone unchanged.
        if (status == 2)
        {
            fPasteAction.setEnabled(false);
            fPasteFromKeys.setEnabled(false);
            sCutIsDone = true;
        }

        // The listing is refreshed only when no directory load is running.
        if ((fLoadNewDirThread == null) || (!fLoadNewDirThread.isAlive()))
            refreshDirectory(false, false);

        int newRows = fSorter.getRowCount();
        if ((newRows == 10) || (newRows == 20) || (newRows == 30) || (newRows == 40) || (newRows == 50))
            fireTableRowsInserted(newRows - 1, newRows - 1);

        if (curDir == getCurrentDirectoryName())
        {
            if (oldNumRows != newRows)
                selectRowsAndScrollOnEventThread(oldNumRows, newRows - 1);
        }
    }

    // copy a directory and all its contents
    private void copyDir(String srcDir, String destDir) throws IOException
    {
        // The destination is created first so an empty or unreadable source still yields an empty
        // folder.
        File sortoftemp = new File(destDir);
        sortoftemp.mkdirs();
        FileInputStream inStream;
        FileOutputStream outStream;
        int read = 0;

        File[] sourceFiles = new File(srcDir).listFiles();
        byte[] buf = new byte[1024];
        // listFiles returns null when the source can't be listed, so only the empty destination is
        // created then.
        if (sourceFiles != null)
        {
            for (int i=0; i<sourceFiles.length; i++)
            {
                String destToCreate = destDir + File.separator + sourceFiles[i].getName();
                if (!sourceFiles[i].isDirectory())
                {
                    inStream = new FileInputStream(sourceFiles[i]);
                    try
                    {
                        outStream = new FileOutputStream(destToCreate);
                        try
                        {
                            while((read = inStream.read(buf)) != -1)
                                outStream.write(buf, 0, read);
                        }
                        finally
                        {
                            outStream.close();
                        }
                    }
                    finally
                    {
                        inStream.close();
                    }
                }
                else
                    copyDir(sourceFiles[i].getPath(), destToCreate);
            }
        }
    }

   /* This class allows us to show and hide the
    * comment block asynchronously
    */
     private class ShowCommentBlockThread implements Runnable
     {
         private boolean fShowBlock;

         public ShowCommentBlockThread(boolean showBlock)
         {
             fShowBlock = showBlock;
         }

         public void run()
         {
             showCommentBlockMethod(fShowBlock);
         }
     }
    
    /**
     * Reusable observer for handling completion of adds-to-path
     */
    private class AddToPathObserver implements CompletionObserver {
        
        private boolean faddWithSubDirs = false;
        
        public AddToPathObserver(boolean addwithsubdirs) {
            super();
            faddWithSubDirs = addwithsubdirs;
        }
        
        public void completed(int id, Object o) {
            setWaitCursorOnEventThread(false);
            if (fFrame != null) {
                if (faddWithSubDirs) {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                } else {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAddedToPath"));
                }
                
            }
        }
}
    
    
    /**
     * Creates or truncates the file in the current folder. Only M-files get the function template;
     * any other name is left as an empty file. On IOException the no-write dialog is shown and
     * false is returned.
     */
    private boolean setNewComment(String filename) {
        
        boolean success = true;
        String filepath = "";
        
        BufferedWriter out = null;
        
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(getCurrentDirectoryName());
        buffer.append(sSeparator);
        buffer.append(filename);
        
        filepath = buffer.toString();
        buffer = null;
        
        try {
            out = new BufferedWriter(new FileWriter(filepath));
            if (out != null) {
                if (MLFileUtils.isMFile(filepath)) {
                    // Strips the two-character ".m", e.g. "Untitled1.m" gives "Untitled1", which
                    // becomes the function name in the template.
                    String filename_noext = filename.substring(0,(filename.length() - 2));
                    
                    
                    out.write("function [ output_args ] = " + filename_noext + "( input_args )\n");
                    
                    String sumline1 = filename_noext.toUpperCase() + " " + sRes.getString("newm.SummaryHere");
                    
                    out.write("%" + sumline1 + "\n");
                    out.write("%   " + sRes.getString("newm.DetailsHere") + "\n");
                }
                out.close();
            }
        } catch (IOException ioe) {
            displayNoWritePermissionDialog();
            success = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
        
    }
    
    /**
     * Needs the file to still exist. Called off the event thread, it re-posts itself there,
     * because starting the cell editor and selecting must run on that thread.
     */
    private void doRename(final String theName, final int theRow) {
        final int theColumn = fColumnOrder[0];
        
        if (fileExists(theName)) {
            if (SwingUtilities.isEventDispatchThread()) {
                if (!fFileTableView.hasFocus()) {
                    requestFocus();
                }
                fFileTableView.startRenameEditing(theRow, theColumn, theName);
                fFileTableView.fEditor.settheText(theName);
                selectRowsAndScrollOnEventThread(theRow,theRow);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doRename(theName, theRow);
                    }
                });
            }
        }
    }
    
    /**
     Parse the filename passed in as a parameter and close the Simulink model, where applicable.
     For example, if my_model.mdl is selected and deleted in the File Browser, then
     we need to close_system('my_model');
     */
    private void closeModelSystem(String filename) {
        int extIndex = filename.indexOf(".mdl");
        if (extIndex != -1) {
            String noExt = filename.substring(0,extIndex);
            fMatlab.evalNoOutput("close_system('"+StringUtils.quoteSingleQuotes(noExt)+"');");
        }
    }
    
    /**
     * Only acts when the target exists. A directory target only produces an error. A file target
     * is deleted after the user confirms overwrite, and the deletion is reported to the listener
     * with event type 6.
     */
    private void handleExistingFile(File fromFile, File toFile) {
        if (toFile.exists()) {
            if (toFile.isDirectory()) {
                Object[] arg = new Object[1];
                arg[0] = toFile.getPath();
                String show = MessageFormat.format(sRes.getString("error.DirectoryExists"), arg);
                alertUser(show, -1, MJOptionPane.OK_OPTION);
            } else {
                Object[] arg = new Object[3];
                arg[0] = toFile.getName();
                arg[1] = sFileTableModel.getDateAndTimeOfFile(toFile);
                arg[2] = sFileTableModel.getDateAndTimeOfFile(fromFile);
                String show = MessageFormat.format(sRes.getString("error.ConfirmOverwrite"), arg);
                
                int ret = alertUser(show, MJOptionPane.YES_OPTION, 3);
                if (ret == MJOptionPane.YES_OPTION) {
                    if (!toFile.delete()) {
                        arg = new Object[1];
                        arg[0] = toFile.getPath();
                        show = MessageFormat.format(sRes.getString("error.CannotOverwriteDir"), arg);
                        alertUser(show, -1, MJOptionPane.OK_OPTION);
                    } else if (sFileListener != null) {
                        sFileListener.fileDeleted(new FileEvent(this, 6, toFile.getAbsolutePath()));
                    }
                }
            }
        }
    }
    
    /**
     * Runs the selected MATLAB file by evaluating its name without the extension.
     */
    void runSelectedMFile() {
        String filename = getSelectedItem();
        if (fileExists(filename)) {
            if ((fMatlab != null) && MLFileUtils.isMatlabRunnableFile(filename)) {
                int len = filename.length();
                for (int x = len - 1; x > 0; x--) {
                    if (filename.charAt(x) == '.') {
                        MLExecuteServices.consoleEval(filename.substring(0,x));
                        break;
                    }
                }
            }
        }
    }
    
    private void loadSelectedFile() {
        if (fMatlab == null) {
            return;
        }
        
        String dirName = getCurrentDirectoryName();
        // On platform 1 the root entry is a display name, not a path, so the prefix is emptied and
        // the bare file name is used.
        if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName)) {
            dirName = "";
        }
        
        if ((!dirName.endsWith(sSeparator)) && (!dirName.equals(""))) {
            dirName += sSeparator;
        }
        // Needs at least one selected row. Only the first selected row is imported.
        int row = getSelectedRows()[0];
        String filename = getItemAt(row);
        
        String filepath = dirName + filename;
        File file = new File(filepath);
        
        if (fileExists(filename) && file.isFile()) {
            fMatlab.evalConsoleOutput("uiimport('" + StringUtils.quoteSingleQuotes(filepath) + "')");
        }
    }
    
    /**
     * An empty table always yields an empty array, so callers can loop without a row check.
     */
    int[] getSelectedRows() {
        if (fFileTableView.getRowCount() == 0) {
            return new int[0];
        } else {
            return fFileTableView.getSelectedRows();
        }
    }
    
    int getRowForPoint(Point point) {
        return fFileTableView.rowAtPoint(point);
    }
    
    /**
     * fColumnOrder[0] holds the view position of the file name column.
     */
    boolean isPointInFilenameColumn(Point point) {
        return (fColumnOrder[0] == fFileTableView.columnAtPoint(point));
    }
    
    /**
     * Returns -1 when the view row is outside the model, e.g. while the model is shorter than the
     * view.
     */
    private int getSelectedRow() {
        int row = fFileTableView.getSelectedRow();
        if (row < sFileTableModel.getRowCount()) {
            return row;
        } else {
            return -1;
        }
    }
    
    private boolean editCommitted(String renameString, int row) {
        fRenameString = renameString;
        boolean success = true;
        boolean isCanonical = false;
        String dirName = getCurrentDirectoryName();
        // Model creation is asynchronous: success is returned as true at once, and
        // NewModelObserver handles the result.
        if (fCurrentEditOperation == 17) {
            String model = renameString;
            // Strips the four-character ".mdl", e.g. "untitled1.mdl" gives "untitled1".
            String modelinsert = model.substring(0, (model.length() - 4));
            
            
            MJUtilities.setGlobalWaitCursor(SwingUtilities.windowForComponent(sFileView));
            
            fMatlab.evalConsoleOutput("new_system('" + StringUtils.quoteSingleQuotes(modelinsert) + "')",
                new NewModelObserver(renameString, dirName, true));
            
            
        } else {
            
            File newFile = new File(dirName, renameString);
            
            
            // A rename to the same name, or with no original name, cancels the cell edit and
            // reports failure without touching the disk.
            if ((fCurrentEditOperation == 13) && (fCurrentFilename == null || (fCurrentFilename != null && fCurrentFilename.equals(renameString)))) {
                
                TableCellEditor editor = fFileTableView.getCellEditor();
                if (editor != null) {
                    editor.cancelCellEditing();
                }
                return false;
            }
            try {
                
                // A name whose canonical path differs from its absolute path (for example one
                // reached through a link, or one differing only in letter case from an existing
                // entry on a case-insensitive file system) is not treated as a clash below. An
                // IOException leaves isCanonical false.
                isCanonical = newFile.getCanonicalPath().equals(newFile.getAbsolutePath());
                
            } catch (IOException ioe) {
                // Assume it's not canonical
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (newFile.exists() && isCanonical) {
                success = false;
                
                if (fCurrentEditOperation == 13) {
                    alertUserAndRename(MessageFormat.format(sRes.getString("error.RenameFileAlreadyExists"), renameString), -1, MJOptionPane.OK_OPTION, row, fCurrentFilename);
                } else {
                    alertUserAndRename(MessageFormat.format(sRes.getString("error.FileAlreadyExists"), renameString), -1, MJOptionPane.OK_OPTION, row, fCurrentFilename);
                }
                
                
            } else {
                
                if (fCurrentEditOperation == 18) {
                    
                    
                    if (setNewComment(renameString)) {
                        String[] rname = new String[1];
                        rname[0] = renameString;
                        addFilesToView(dirName, rname, false);
                        
                        row = getRowContainingFileName(renameString);
                        doRename(renameString, row);
                    }
                    
                    
                } else if (fCurrentEditOperation == 13) {
                    
                    // On Unix any existing target blocks the rename, even one the canonical check
                    // above let through.
                    if (PlatformInfo.isUnix() && newFile.exists()) {
                        
                        success = false;
                        alertUserAndRename(MessageFormat.format(sRes.getString("error.RenameFileAlreadyExists"), renameString), -1, MJOptionPane.OK_OPTION, row, fCurrentFilename);
                        
                    } else {
                        
                        
                        File oldFile = new File(dirName, fCurrentFilename);
                        
                        
                        success = oldFile.renameTo(newFile);
                        
                        if (!success) {
                            
                            alertUserAndRename(MessageFormat.format(sRes.getString("error.RenameFileAlreadyExists"), renameString), -1,
                                MJOptionPane.OK_OPTION, row, fCurrentFilename);
                            
                        } else {
                            
                            if (sFileListener != null) {
                                sFileListener.fileRenamed(new FileEvent(this, 3,
                                    oldFile.getAbsolutePath(), true, newFile.getAbsolutePath()));
                            }
                            
                            // For a rename of a freshly created file the template is written again
                            // under the new name. FileWriter truncates, so any content in the
                            // renamed file is replaced.
                            if ((fIsNewFileRename) && (!setNewComment(newFile.getName()))) {
                                success = false;
                            }
                            
                            
                            
                            sFileTableModel.refreshDisplayedData(fSorter.getRealRow(row), newFile);
                        }
                    }
                } else if (fCurrentEditOperation == 15) {
                    
                    success = newFile.mkdir();
                    
                    if (!success) {
                        if (newFile.exists()) {
                            Object[] arg = new Object[1];
                            arg[0] = newFile.getName();
                            String show = MessageFormat.format(sRes.getString("error.DirectoryExists"), arg);
                            alertUser(show, -1, MJOptionPane.OK_OPTION);
                            
                            // Drops the table's last row when the folder already existed.
                            sFileTableModel.removeRow(sFileTableModel.getRowCount() - 1);
                        } else {
                            displayNoWritePermissionDialog();
                        }
                    } else {
                        String[] rname = new String[1];
                        rname[0] = renameString;
                        addFilesToView(dirName, rname, false);
                        
                        if (!fFileTableView.fEditing) {
                            
                            row = getRowContainingFileName(renameString);
                            doRename(renameString, row);
                            selectRowsAndScrollOnEventThread(row, row);
                        } else {
                            // A new folder created while the table is still editing switches the
                            // pending operation to rename, so the next commit renames that folder
                            // instead of creating another.
                            fCurrentEditOperation = 13;
                        }
                    }
                }
            }
        }
        return success;
    }
    
    /**
     * Opens every selected row that is an existing plain file. Directories are skipped.
     */
    private void editSelectedFile() {
        if (fMatlab == null) {
            return;
        }
        
        String dirName = getCurrentDirectoryName();
        if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName)) {
            dirName = "";
        }
        
        if ((!dirName.endsWith(sSeparator)) && (!dirName.equals(""))) {
            dirName += sSeparator;
        }
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String filename = getItemAt(row);
            String filepath = dirName + filename;
            File file = new File(filepath);
            
            if (fileExists(filename) && file.isFile()) {
                fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(filepath) + "')");
                
            }
        }
    }
    
    /**
     * Prepends with no observer and reports success in the status bar right away.
     */
    private void addCurrentDirectoryToPath() {
        if (fMatlab != null) {
            String directory = getCurrentDirectory();
            
            MatlabPath.prepend(directory, null);
            
            Object[] arg = new Object[1];
            arg[0] = directory;
            
            String msg = MessageFormat.format(sRes.getString("msg.FolderAddedToPath"), arg);
            
            FileBrowser.setStatusBarMessage(msg);
        }
    }
    
    /**
     * Each valid folder starts its own asynchronous prepend and turns on the wait cursor.
     * AddToPathObserver turns it off when the prepend completes. An invalid path entry shows a
     * dialog for that folder and the loop continues.
     */
    private void addSelectedFoldersToPath(boolean addwithsubdirs) {
        if (fMatlab != null) {
            int[] rows = getSelectedRows();
            
            boolean actionTaken = false;
            
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                String filename = getItemAt(row);
                File filepath = new File(getCurrentDirectoryName(), filename);
                
                if (fileExists(filename)) {
                    if (filepath.isDirectory()) {
                        
                        String absPath = filepath.getAbsolutePath();
                        if (!MatlabPath.isValidPathEntry(absPath)) {
                            
                            PathUtils.showInvalidPathEntryDialog(this, sRes.getString("CurrentDirectory"));
                        } else {
                            actionTaken = true;
                            
                            if (addwithsubdirs) {
                                
                                setWaitCursorOnEventThread(true);
                                
                                MatlabPath.prependRecursively(absPath, new AddToPathObserver(true));
                                
                            } else {
                                
                                setWaitCursorOnEventThread(true);
                                
                                MatlabPath.prepend(absPath, new AddToPathObserver(false));
                                
                            }
                            
                        }
                    }
                }
            }
            if (fFrame != null && (!actionTaken)) {
                // Nothing is reported when no folder was added.
            }
        }
    }
    
    /**
     * Array slots are name, type, size, modified, description, matching setColumnWidths. The
     * stored array itself is returned after being refreshed from the live columns.
     */
    public int[] getColumnWidths() {
        fColumnWidths[0] = fFileNameColumn.getPreferredWidth();
        fColumnWidths[1] = fFileTypeColumn.getPreferredWidth();
        fColumnWidths[2] = fFileSizeColumn.getPreferredWidth();
        fColumnWidths[3] = fModColumn.getPreferredWidth();
        fColumnWidths[4] = fDescColumn.getPreferredWidth();
        return fColumnWidths;
    }
    
    private void setColumnWidths() {
        fFileNameColumn.setPreferredWidth(fColumnWidths[0]);
        fFileTypeColumn.setPreferredWidth(fColumnWidths[1]);
        fFileSizeColumn.setPreferredWidth(fColumnWidths[2]);
        fModColumn.setPreferredWidth(fColumnWidths[3]);
        fDescColumn.setPreferredWidth(fColumnWidths[4]);
    }
    
    /**
     * Moves each column in turn to its saved view position. A later move can shift earlier ones,
     * so fColumnOrder is expected to list columns by increasing position.
     */
    private void reorderColumns() {
        TableColumnModel columnModel = fFileTableView.getColumnModel();
        
        int columnIndex = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
        
        if (columnIndex != fColumnOrder[0]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[0]);
        }
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
        if (columnIndex != fColumnOrder[1]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[1]);
        }
        
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier());
        if (columnIndex != fColumnOrder[2]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[2]);
        }
        
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
        if (columnIndex != fColumnOrder[3]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[3]);
        }
        
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
        if (columnIndex != fColumnOrder[4]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[4]);
        }
        
    }
    
    /**
     * Keeps the caller's array itself, not a copy.
     */
    private void setColumnOrder(int[] colOrder) {
        fColumnOrder = colOrder;
    }
    
    int[] getColumnOrder() {
        return fColumnOrder;
    }
    
    private void createNewMFile() {
        createNewFile(18);
    }
    
    private void createNewModel() {
        createNewFile(17);
    }
    
    void createNewDirectory() {
        createNewFile(15);
    } 
    
    /**
     * Picks the first unused numbered name, e.g. Untitled1.m, Untitled2.m and so on, checked
     * against the disk. For folders it also skips the name currently in the inline editor. The
     * commit is posted to the event queue so it runs after any edit stopped here has finished.
     */
    private void createNewFile(int editOperation) {
        String theFilename = null;
        int row = fCurrentlyEditingRow;
        int filenameCount = 1;
        
        // An open edit is stopped and the listing refreshed first, so the new name is tested
        // against an up-to-date folder.
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
            
            refreshDirectory(false, false);
        }
        
        if (editOperation == 18) {
            theFilename = "Untitled" + filenameCount + ".m";
            
            while (new File(getCurrentDirectory(), theFilename).exists()) {
                filenameCount++;
                theFilename = "Untitled" + filenameCount + ".m";
            }
        } else if (editOperation == 17) {
            theFilename = "untitled" + filenameCount + ".mdl";
            
            while (new File(getCurrentDirectory(), theFilename).exists()) {
                filenameCount++;
                theFilename = "untitled" + filenameCount + ".mdl";
            }
            
        } else {
            String inlinestring = "";
            if (isTableEditing()) {
                inlinestring = (String) fFileTableView.getModel().getValueAt(getSelectedRow(), 0);
            }
            theFilename = "NewFolder" + filenameCount;
            while (new File(getCurrentDirectory(), theFilename).exists() || theFilename.equals(inlinestring)) {
                filenameCount++;
                theFilename = "NewFolder" + filenameCount;
            }
        }
        
        fCurrentEditOperation = editOperation;
        
        final String theFilename1 = theFilename;
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editCommitted(theFilename1, row);
             
            }
        });
    }
    
    private void displayNoWritePermissionDialog() {
        alertUser(sRes.getString("error.NoWritePermission"), -1, MJOptionPane.OK_OPTION);
    }
    
    /**
     * Paints without clearing the background first.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    void deleteSelectedFiles(boolean deletePermanently) {
        
        setWaitCursorOnEventThread(true);
        
        String currentDirectory = getCurrentDirectoryName();
        
        String itemName;
        File file;
        boolean result = false;
        int rows[], row;
        // 0 = yes, 100 = yes to all, 1 = no, 2 = cancel
        int response = 1;
        boolean deleteAll = false;
        rows = getSelectedRows();
        
        int len = rows.length;
        // Windows non-permanent delete sends all selected paths to the recycle bin on a separate
        // thread and returns before the flag reset and refresh below. Each path ends in '\0' and
        // the list ends in an extra '\0', the double-null list Windows shell file operations
        // expect.
        if (PlatformInfo.isWindows() && !deletePermanently && !MJUtilities.hasMultipleMonitors()) {
            StringBuffer multipleResultString = new StringBuffer();
            for (int i = 0; i < len; i++) {
                row = rows[i];
                
                multipleResultString.append(currentDirectory);
                if (!(multipleResultString.toString()).endsWith(sSeparator)) {
                    multipleResultString.append(sSeparator);
                }
                multipleResultString.append(getItemAt(row));         
                multipleResultString.append('\0');
                
                
                // Open models are closed before their files go to the recycle bin.
                if((getItemAt(row)).indexOf(".mdl")!= -1)  {
                	closeModelSystem(getItemAt(row));
                }
  
            }
            
            multipleResultString.append('\0');
            
            WindowsRecycleBin wrb = new WindowsRecycleBin(this, multipleResultString.toString());
            new Thread(wrb).start();
            return;
            
            
        } else if (len > 0) {
            
            for (int i = 0; i < len; i++) {
                // After Cancel, the remaining rows are skipped but the loop still runs to its end.
                // The flag is cleared after the loop.
                if (fCancelDelete) {
                    continue;
                }
                row = rows[i];
            
                itemName = getItemAt(row);
                file = new File(currentDirectory, itemName); 
                if (file.exists()) {
                    if (!deleteAll) {
                        fAlerting = true;
                        
                        Frame myFrame = getFrame();
                        
                        Object[] arg = new Object[1];
                        arg[0] = itemName;
                        
                        String message = MessageFormat.format(sRes.getString("dialog.Delete"), arg);
                        
                        String[] listOfButtons = new String[4];
                        
                        listOfButtons[0] = sRes.getString("dialog.Yes");
                        listOfButtons[1] = sRes.getString("dialog.YesToAll");
                        listOfButtons[2] = sRes.getString("dialog.No");
                        listOfButtons[3] = sRes.getString("dialog.Cancel");
                        
                        int delNow = MJOptionPane.showOptionDialog(myFrame, message,
                            sRes.getString("CurrentDirectory"), MJOptionPane.YES_NO_CANCEL_OPTION,
                            MJOptionPane.QUESTION_MESSAGE, null, listOfButtons, sRes.getString("dialog.Yes"));
                        
                        // Maps the dialog button index to the response codes above. A closed
                        // dialog (-1) counts as Cancel.
                        if (delNow == 0) {
                            response = 0;
                        } else if (delNow == 1) {
                            response = 100;
                        } else if (delNow == 2) {
                            response = 1;
                        } else {
                            response = 2;
                        }
                        
                        fAlerting = false;
                    }
                    
                    result = false;
                    // Deletes when Yes to All was given earlier, or the answer is Yes or Yes to
                    // All.
                    if ((deleteAll || response != 1) && response != 2) {
                        
                        // checks to see if file can be written to
                        if (file.canWrite()) { 
                            result = file.delete();
                        } else {
                            result = false;
                        }
                        
                        // fall back to deleting as a directory or as a read-only file
                        if (!result) {
                            if (file.isDirectory() && file.canWrite()) {
                                result = deleteDirectory(file);
                            } else {
                                result = deleteReadOnlyFile(file);
                            }
                        }
                    }
                    
                    // Models are closed and the listener told only after a successful delete.
                    if (result) {
                        // If the file is a Simulink model, close the system.
                        if(itemName.indexOf(".mdl")!= -1) {
                            closeModelSystem(itemName);
                        }
                        
                        if (sFileListener != null) {
                            sFileListener.fileDeleted(new FileEvent(this, 6, file.getAbsolutePath()));
                        }
                    }
                }
                
               
                if (response == 100) {
                    deleteAll = true;
                } else if (response == 2 || response == -1) {
                    fCancelDelete = true;
                } 
            
                 // Clears the wait cursor on every pass. It is set once before the loop.
                 setWaitCursorOnEventThread(false);
            }
        }
        
        fChangeAll = false;
        fCancelDelete = false;
        
        refreshDirectory(false, true);
    }

    private class EvalPCSysOpenObserver implements CompletionObserver {
        public void completed(int key, Object obj) {
            if (Matlab.getExecutionStatus(key) == 2 ||
                    Matlab.getExecutionStatus(key) == 1) {
                String errorMsg = sRes.getString("error.SysOpenFailed");
                alertUser(errorMsg, -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
}

    private class FevalMacSysOpenObserver implements CompletionObserver {
        public void completed(int key, Object obj) {
            double[] result = (double[]) ((Object[]) obj)[0];
            if (result[0] != 0) {
                String errorMsg = sRes.getString("error.SysOpenFailed");
                alertUser(errorMsg, -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
}

    // Callback used when executing evals outside of Matlab event thread
    private class EvalObserver implements CompletionObserver {
        public void completed(int reason, Object error){
            setWaitCursorOnEventThread(false);
        }
}

    // Runnable used by enableCommands
    private class EnableCommandsOnEventThread implements Runnable {
        public void run(){
            enableCommandsContinued();
        }
    }

    // Runnable used by enableEditCommands
    private class EnableEditCommandsOnEventThread implements Runnable {
        public void run(){
            enableEditCommandsContinued();
        }
    }

    // returns true if the file was deleted, false otherwise.
    private boolean deleteReadOnlyFile(File fileToBeDeleted) {
        boolean deletedFile = true; // flag to indicate that fileToBeDeleted was deleted or not
        int changeFileAttributeToReadWrite = 1;
        int selected;
        // The two flags persist across calls, so one answer can cover every read-only file in a
        // multi-file delete while they stay set.
        if(fChangeAll)
            selected = 0;
        else if(fCancelDelete)
            selected = 1;
        else
        {
            Object[] objs = new Object[1];
            objs[0] = fileToBeDeleted.getPath();
            // Answers from this prompt: 1 cancels this file, 2 or -1 says no and makes later files
            // answer as cancel without asking, 0 deletes this file only, and any other value also
            // sets fChangeAll so later files are deleted without asking.
            selected = alertUser(MessageFormat.format(sRes.getString("error.NoWritePermissionToDelete"), objs), 1,3);
        }
        if(selected == 1) //cancel
            deletedFile = false;
        else if (selected == 2 || selected == -1)//no
        {
            deletedFile = false;
            fCancelDelete = true;
        }
        else
        {    //yes
            if(selected != 0)// yes to all
                fChangeAll = true;
            // The attribute change is checked afterwards through canWrite, not through a return
            // value; if the file is still read-only, only the permission alert is shown and false
            // is returned.
            NativeJava.changeFileAttribute(fileToBeDeleted.getPath(), "w");
            // check the file is read-write or not now.
            if (fileToBeDeleted.canWrite()) {
                // has write permission can delete file.
                boolean isDirectory = false;
                int fileListSize = 0;
                if(fileToBeDeleted.isDirectory())
                {
                    String fileList[] = fileToBeDeleted.list();
                    fileListSize = fileList.length;
                    isDirectory = true;
                }
                // A non-empty directory has to be emptied first, so it goes through
                // deleteDirectory; a file or empty directory is removed directly and the listener
                // is told.
                if (isDirectory && fileListSize > 0) {
                    deletedFile = deleteDirectory(fileToBeDeleted);
                }
                else{
                    deletedFile = fileToBeDeleted.delete();
                    if(deletedFile && sFileListener != null)
                        sFileListener.fileDeleted(new FileEvent(this, 6, fileToBeDeleted.getAbsolutePath()));
                }
            } else
                changeFileAttributeToReadWrite = 0;

            if(!deletedFile)
                alertUser(MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), fileToBeDeleted.getPath()), -1, 0);

            if (changeFileAttributeToReadWrite == 0 ) {
              Object[] objs = new Object[1];
              objs[0] = fileToBeDeleted.getPath();
              alertUser(MessageFormat.format(sRes.getString("error.NotAbleToChangePermission"),objs), -1, 0);
              deletedFile = false;
            }
        }
        return deletedFile;
    }

    // returns true if the directory contents were deleted, false otherwise
    private boolean deleteDirectory(File directoryToBeDeleted){
        String directoryAbsolutePath = directoryToBeDeleted.getPath();
        String fileList[] = directoryToBeDeleted.list();
        int fileListSize = fileList.length;
        boolean isFileDeleted = true;
        // only delete them if the directory is not empty
        if(fileListSize > 0 && directoryToBeDeleted.canWrite())
        {
            for(int j = 0; j < fileListSize; j++){
                File toBeDeletedFile = new File(directoryAbsolutePath, fileList[j]);
                if(toBeDeletedFile.exists() && toBeDeletedFile.canWrite()) {
                    // A plain delete is tried first; only on failure is the entry treated as a
                    // directory to empty or as a read-only file that needs the prompt.
                    if(!toBeDeletedFile.delete()){
                        //couldn't delete something might be directory has something that is not deleted
                        if(toBeDeletedFile.isDirectory())
                            deleteDirectory(toBeDeletedFile);
                        else{// should be a file
                            isFileDeleted = deleteReadOnlyFile(toBeDeletedFile);
                        }
                    }
                    else
                    {
                        if(sFileListener != null)
                            sFileListener.fileDeleted(new FileEvent(this, 6, toBeDeletedFile.getAbsolutePath()));
                    }
                }
                else if (toBeDeletedFile.exists() && !toBeDeletedFile.canWrite()){
                    // Entries without write permission go through the prompt path, which can set
                    // fChangeAll or fCancelDelete for the rest of the walk.
                    isFileDeleted = deleteReadOnlyFile(toBeDeletedFile);
                }
            }
            // now delete the directoryToBeDeleted itself
            if (isFileDeleted)
                directoryToBeDeleted.delete();
            return isFileDeleted;
        }
        // An empty or non-writable directory skips the walk; if it is not writable, the read-only
        // prompt decides.
        if (directoryToBeDeleted.canWrite())
            directoryToBeDeleted.delete();
        else
            isFileDeleted = deleteReadOnlyFile(directoryToBeDeleted);
        return isFileDeleted;
    }

    //**************************************************************
    //********************EVENT HANDLING INTERFACE******************
    //**************************************************************


    /**
     * Select all files.
     */
    void selectAllFiles()
    {
        // The editor is removed first so the selection change does not land on a cell that is
        // being edited.
        if (fFileTableView.isEditing())
            fFileTableView.removeEditor();

        if (fFileTableView.getRowCount() > 0) {
            // Model column 0 is mapped to its view index, so select-all still works after the
            // columns are reordered.
            int columnToSelect = fFileTableView.convertColumnIndexToView(0);
              fFileTableView.changeSelection(0,columnToSelect,false,false);
            // The second call extends the selection from row 0 to the last row.
            fFileTableView.changeSelection(fFileTableView.getRowCount() - 1, columnToSelect, false, true);
        }
    }

    //**************************************************************
    //********************PROTECTED CONFIGURATION HELPERS***********
    //**************************************************************

    /**
     * Get the full path of the displayed directory.
     *
     * @return String the name of the curent directory
     */
    public String getCurrentDirectoryName()
    {
        return fPathName;
    }

    /**
     * Determines if a file or directory should appear in the table.
     *
     * @param fileName The name of the file to add.
     * @param isDirectory True when processing a directory.
     * @return boolean Flag telling whether or not to add the file to the table.
     */
    private boolean shouldAddFile(String fileName, boolean isDirectory)
    {
        // The checks run in order and the first match wins; directories depend only on
        // fShowDirectories, and fShowAllFiles applies only to files.
        boolean isAddable = false; // default to false

        // If args are a directory and we want to show dirs, then it's OK
        if (isDirectory && fShowDirectories)
            isAddable = true;

        // if we want to show everything, it must be OK
        else if (fShowAllFiles && !isDirectory)
            isAddable = true;

        // if file is m file and we want to show m files then it's OK
        else if (MLFileUtils.isMFile(fileName) && (fShowMFiles || fShowMatlabFiles))
            isAddable = true;

        // if file is mat file and we want to show mat file then it's OK
        else if (MLFileUtils.isMatFile(fileName) && (fShowMatFiles || fShowMatlabFiles))
            isAddable = true;

        // if file is mdl file and we want to show mdl files then it's OK
        else if (MLFileUtils.isMdlFile(fileName) && (fShowMdlFiles || fShowMatlabFiles) )
            isAddable = true;

        // if file is fig file and we want to show FIG files then it's OK
        else if (MLFileUtils.isFigFile(fileName) && (fShowFigFiles || fShowMatlabFiles))
            isAddable = true;

        // if file is p file and we want to show P files then it's OK
        else if (MLFileUtils.isPFile(fileName) && (fShowPFiles || fShowMatlabFiles))
            isAddable = true;

        else if (MLFileUtils.isStateflowFile(fileName)&&
                ((fShowStateflowFiles || fShowMatlabFiles)))
          isAddable = true;

        else if (MLFileUtils.isRealtimeMatlabFile(fileName)&&
                ((fShowRealtimeFiles || fShowMatlabFiles))){
            isAddable = true;
        }
        // Realtime workshop files are only shown if all matlab files is not selected
        else if (MLFileUtils.isRealtimeExternalFile(fileName) && fShowRealtimeFiles && !fShowMatlabFiles){
            isAddable = true;
        }


        else if ((fShowMexFiles || fShowMatlabFiles) && MLFileUtils.isAMexFile(fileName))
            isAddable = true;

        return isAddable;
    }

    //**************************************************************
    //********************CALLBACK HELPERS**************************
    //**************************************************************
    /**
     * Call sysopen on all the selected files.
     */
    private void sysOpenSelectedFiles()
    {
        int selectedRows[] = getSelectedRows();
        String pathName = getCurrentDirectoryName();

        if (selectedRows.length > 0) {
            setWaitCursorOnEventThread(true);

            for(int i = 0; i < selectedRows.length; i++){
                String srcToStr = getItemAt(selectedRows[i]);
                // With an empty directory name, the separator goes after the item name instead, so
                // the result is just the item plus a separator; otherwise the directory gets one
                // trailing separator, once for the whole loop.
                if (pathName.equals(""))
                    srcToStr = srcToStr + sSeparator;
                else if (!pathName.endsWith(sSeparator))
                    pathName = pathName + sSeparator;

                String name = FileUtils.fromJavaPath(pathName + srcToStr);
                if (fileExists(srcToStr)  && fMatlab != null) {
                    if (PlatformInfo.isWindows()) {
                        StringBuffer evalString = new StringBuffer();
                        evalString.append("winopen('");
                        evalString.append(StringUtils.quoteSingleQuotes(name));
                        evalString.append("')");
                        fMatlab.eval(evalString.toString(), new EvalPCSysOpenObserver());
                        // On Windows only the first existing selected file is passed to winopen;
                        // the Mac branch goes on through every selected file.
                        break;
                    }
                    else if (PlatformInfo.isMacintosh()) {
                        StringBuffer evalString = new StringBuffer();
                        evalString.append("open '");
                        // escape single quotes for the shell
                        evalString.append(name.replace("'", "'\\''"));
                        evalString.append("'");
                        String[] args = {evalString.toString()};
                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver());
                    }
                }
            }
        }
    }

    /**
     * Open current selected list of files by either calling 'uiopen' function or changing directories.
     */
    private void openSelectedFiles()
    {
        int selectedRows[] = getSelectedRows();
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
        }
        String pathName = getCurrentDirectoryName();
        if (selectedRows.length > 0)
        {
            boolean installHourglass = false;
            setWaitCursorOnEventThread(true);
            String[] args = new String[2];

            boolean firstIndex = true;
            for(int i = 0; i < selectedRows.length; i++){
                String srcToStr = getItemAt(selectedRows[i]);
                if (pathName.equals(""))
                    srcToStr = srcToStr + sSeparator;
                else if (!pathName.endsWith(sSeparator))
                    pathName = pathName + sSeparator;

                args[0] = FileUtils.fromJavaPath(pathName + srcToStr);
                args[1] = "1";
                File f = new File(args[0]);

                if (fileExists(srcToStr)) {
                    if (f.isFile() && fMatlab != null) {
                        StringBuffer evalString = new StringBuffer();
                        if(MLFileUtils.isMatFile(args[0])){ 
                            evalString.append("load('");
                            evalString.append(StringUtils.quoteSingleQuotes(args[0]));
                            evalString.append("')");
                        }else{ 
                        evalString.append("uiopen('");
                        evalString.append(StringUtils.quoteSingleQuotes(args[0]));
                        evalString.append("',1)");
                        }

                        // Only the last selected file gets an observer, so the wait cursor is
                        // cleared once, after the final eval finishes.
                        if(i < selectedRows.length - 1) {
                            fMatlab.evalConsoleOutput(evalString.toString());
                        } else {
                            installHourglass = true;
                            fMatlab.evalConsoleOutput(evalString.toString(), new EvalObserver());
                        }
                    }
                    // A directory is entered only when it is the single selection; a Mac package
                    // is a directory but is opened with the shell below instead.
                    if (f.isDirectory() && selectedRows.length ==1 && firstIndex && !FileUtils.isANativeMacPackage(f)) {
                        // list() returning null means the directory cannot be read, so the alert
                        // is shown and the working directory is not changed.
                        if(f.list() == null){
                            alertUser(sRes.getString("error.CannotChangetoDirectory"), -1, 0);
                        }else{
                            MatlabPath.setCWD(args[0]);
                        }
                        setWaitCursorOnEventThread(false);
                        // installHourglass is true whenever something else has cleared, or will
                        // clear, the wait cursor; if nothing did, it is cleared after the loop.
                        installHourglass = true;
                    }
                    if(FileUtils.isANativeMacPackage(f)) {
                        StringBuffer evalString = new StringBuffer();
                        evalString.append("open '");
                        // escape single quotes for the shell
                        evalString.append(args[0].replace("'", "'\\''"));
                        evalString.append("'");
                        String[] unixArgs = {evalString.toString()};
                        fMatlab.feval("unix", unixArgs, 2, new FevalMacSysOpenObserver());
                        installHourglass = true;
                    }
                }
                firstIndex = false;
            }
            if(!installHourglass)
                setWaitCursorOnEventThread(false);
        }
    }

    private boolean fileExists(String aFilename) {
        boolean exists = true;
        // The name is resolved against the displayed directory; a missing file also raises an
        // alert, so callers need not alert again.
        File f = new File(getCurrentDirectoryName(), aFilename);
        if (!f.exists()) {
            Object[] args = new Object[1];
            args[0] = f.getAbsolutePath();
            alertUser(MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"), args), -1, 0);

            exists = false;
        }

        return exists;
    }

    private boolean isTableEditing()
    {
        // getEditingRow returns -1 when no cell is being edited.
        return (fFileTableView.getEditingRow() != -1);
    }

    /**
     * go up one directory level
     */
    public void goUpDir()
    {
        // The filename edit is stopped before the directory changes, while the table still shows
        // the rows it refers to.
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
        }
        MatlabPath.setCWD("..");
    }

    //**************************************************************
    //********************CALLBACK HELPERS**************************
    //**************************************************************
    /**
     * Make sure the comment block is accurately reflecting what is going on in the table.
     */
    private void updateCommentBlock()
    {
        if (fShowCommentBlock) {
            int selectedRow = getSelectedRow();
            if (selectedRow != -1) {
                String fullFileName = FileUtils.getLocalizedFilename(getCurrentDirectoryName() + sSeparator + getItemAt(selectedRow));
                String comment = getCommentBlock(fullFileName);
                // A null comment means the text is filled in later by fWhosCallback, so the old
                // text stays until then.
                if (comment != null) {
                    fCommentDisplay.setText(comment);
                }
            } else {
                fCommentDisplay.setText(sRes.getString("msg.SelecttoDisplay"));
            }
            // The caret is reset so the display scrolls back to the top of the new text.
            fCommentDisplay.setCaretPosition(0);
        }
    }

    /**
     * Get the comment text for the file or directory passed in.
     * For MAT-files the WHOS information is requested asynchronously and null is returned.
     * @param filename name (including path) of the file or directory
     * @return String comment for the specified file, or null
     */
    private String getCommentBlock(String filename)
    {
        if (filename == null)
            return null;
        File f = new File(filename);

        if (!f.exists()) {
            return null;
        }

        if (f.isDirectory() || MLFileUtils.isMFile(filename) || MLFileUtils.isMdlFile(filename)) {
            String fileInfo = null;
      int row = getRowContainingFileName(f.getName() );
      // Directories, M-files and model files read column 5 of the sorted table model for their
      // description.
      fileInfo = (String)fSorter.getValueAt(row,5);
      return fileInfo;
        }
        else if(MLFileUtils.isMatFile(filename)){
            if (fMatlab != null) {
                // MAT-file details come from an asynchronous whos call, so this method returns
                // null and the callback fills the display.
                fMatlab.eval(new StringBuffer().append("whos('-file','").append(StringUtils.quoteSingleQuotes(filename)).append("')").toString(), fWhosCallback);
            }
        return null;
        }else{
            return sRes.getString("msg.SelecttoDisplay");
        }

    }

    void enableCommands()
    {
        // Action state belongs to Swing, so a call from another thread is sent to the event
        // dispatch thread.
        if(SwingUtilities.isEventDispatchThread())
            enableCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableCommandsOnEventThread());
    }

    private void enableCommandsContinued()
    {
           int selectedRows[] = getSelectedRows();
        String selectedFileName = getSelectedItem();
        // The New menu stays disabled while a directory is still loading; New Folder does not.
        boolean loadingNewDirectory = fLoadNewDirThread != null && fLoadNewDirThread.isAlive();
        boolean enabled = !loadingNewDirectory;
        fNewMenu.setEnabled(enabled);
        fNewDirAction.setEnabled(true); //This is always true even when thread for loading directory is still running.
        fNewModelAction.setEnabled(fSimulinkInstalled);// This is dependent upon the installation of simulink.

        //Request the Edit Commands to be enabled.
        //This is independent of the thread running or not
        enableEditCommands();

        if (selectedRows.length != -1 && selectedFileName != null) {
        fOpenAction.setEnabled(true);

        if (fSysOpenAction != null) {
            fSysOpenAction.setEnabled(true);
        }

        fRenameAction.setEnabled(selectedRows.length==1);

            File selectedFile = new File(getCurrentDirectoryName(), selectedFileName);

        boolean isSelectionDir = selectedFile.isDirectory();

            fRunAction.setEnabled((selectedRows.length == 1 && !isSelectionDir) ? 
              MLFileUtils.isMatlabRunnableFile(selectedFileName) : false);

            fHelpAction.setEnabled(selectedRows.length == 1 && !isSelectionDir &&
              MLFileUtils.isMFile(selectedFileName));

            fImportAction.setEnabled(selectedRows.length==1 && !isSelectionDir);

        boolean anyDirsSelected = false;
            for(int i=0; i < selectedRows.length; i++){
                // Each selection is checked on disk, so a single directory in the selection turns
                // off Edit as Text and turns on the add-to-path actions.
                File f = new File(FileUtils.fromJavaPath(getCurrentDirectoryName()+"/"+
                                    getItemAt(selectedRows[i])));
                if(f.isDirectory())
                    anyDirsSelected = true;
            }

        fEditAsTextAction.setEnabled(!anyDirsSelected);

          //if no directories are selected the actions that applied to the
          //selected directories are set to false
            fAddSelFoldersToPathAction.setEnabled(anyDirsSelected);
            fAddSelFoldersWithSubsToPathAction.setEnabled(anyDirsSelected);
        }
        else {
            //if no item is selected then set all the commands that depend on
            //the selection of a item to be disabled
            fOpenAction.setEnabled(false);
        if (fSysOpenAction != null) {
          fSysOpenAction.setEnabled(false);
        }
        fRunAction.setEnabled(false);

        fHelpAction.setEnabled(false);
        fEditAsTextAction.setEnabled(false);
        fImportAction.setEnabled(false);
        fRenameAction.setEnabled(false);
        fDeleteAction.setEnabled(false);

        fAddSelFoldersToPathAction.setEnabled(false);
        fAddSelFoldersWithSubsToPathAction.setEnabled(false);
        }
        // Source control listeners are told about each selection change, after the actions are
        // updated.
        if(sFileListener != null)
        {
            sFileListener.fileSelectionChanged(new FileEvent(this, 7));
        }
    }

    void enableEditCommands()
    {
        if(SwingUtilities.isEventDispatchThread())
            enableEditCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableEditCommandsOnEventThread());
    }

    private void enableEditCommandsContinued()
    {
        String selectedFileName = getSelectedItem();

        // If this app is the clipboard owner and a cut happened, there is nothing to paste
        fPasteAction.setEnabled(fIsClipboardOwner && !sCutIsDone);
        fPasteFromKeys.setEnabled(fIsClipboardOwner && !sCutIsDone);

        // If another application owns the clipboard
        if (!fIsClipboardOwner) {
            // get the contents of the system clipboard;
            Transferable clipContents;
            try {
              clipContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
              // When another application owns the clipboard, paste depends on whether its contents
              // offer a file list.
              fPasteAction.setEnabled(clipContents.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
              fPasteFromKeys.setEnabled(clipContents.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
            } catch (IllegalStateException ex) {
              // The system clipboard is down, so assume a good default
              fPasteAction.setEnabled(true);
            } catch (Exception ex){
              //don't propagate any other exception
            }
        }
        int selectedRows[] = getSelectedRows();
        // Copy, cut and delete are only disabled when no filenames are selected.
        if (selectedRows.length != -1 && selectedFileName != null) {
            fCopyAction.setEnabled(true);
            fCutAction.setEnabled(true);
            fDeleteAction.setEnabled(true);
        }
        else {
            fCutAction.setEnabled(false);
            fCopyAction.setEnabled(false);
            fDeleteAction.setEnabled(false);
        }
    }

    /* Selects rows and scrolls to them on the event thread.
     */
    private class SelectAndScrollOnEventThread implements Runnable {
    	//first and last rows to highlight
    	private int fBegin;
    	private int fEnd;
    	
    	//CONSTRUCTOR
    	public SelectAndScrollOnEventThread(int begin, int end) {
    		fBegin = begin;
    		fEnd = end;
    	}
    	
		/**
		 * Scrolls so the first cell of the begin row is visible.
		 */
		public void run() {
			selectRows(fBegin, fEnd);
			Rectangle rect = fFileTableView.getCellRect(fBegin, 0, true);
			fFileTableView.scrollRectToVisible(rect);
		}
}

    // updates the file name in the table data
    private class UpdateFileName implements Runnable {

        private String filename;
        private int rownum;
        private int colnum;
        public UpdateFileName(String filenameVal, int rownumVal, int colnumVal) {
            filename = filenameVal;
            rownum = rownumVal;
            colnum = colnumVal;
        }

        public void run() {
            fSorter.setValueAt(filename, rownum, colnum);
        }
}
    
    /**
     * Set column headers dependent on file types shown.
     */
    private void setColumnHeaders()
    {
    	String headerLabel = "";
    	boolean firstInG = true;
    	
    	// All files takes precedence over all MATLAB files. Either one replaces the per-type list
    	// entirely and ignores the individual type flags.
    	if (fShowAllFiles) {
    		headerLabel = sRes.getString("header.Allfiles");
    	} else if (fShowMatlabFiles) {
	    	headerLabel = sRes.getString("header.MATLABFiles");
    	} else  {
	    	String separator =  sRes.getString("ListSeparator");    
	    	// Types are appended in a fixed order, and each one after the first is preceded by the
	    	// localized separator. For example, M and FIG with a separator of ", " gives "M, FIG"
	    	// before the trailing text.
	    	if (fShowMFiles) {
	    		headerLabel += "M";
	    		firstInG = false;
	    	}
	    	if (fShowMatFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "MAT";
	    		firstInG = false;
	    	}
	    	if (fShowMexFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "MEX";
	    		firstInG = false;
	    	} 
	    	if (fShowFigFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "FIG";
	    		firstInG = false;
	    	} 
	    	if (fShowPFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "P";
	    		firstInG = false;
	    	} 
	    	if (fShowMdlFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "MDL";
	    		firstInG = false;
	    	} 	
	    	if (fShowStateflowFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "CDR";
	    		firstInG = false;
	    	}
	    	// This one flag adds eight type names at once.
	    	if (fShowRealtimeFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "RTW";
	    		headerLabel += separator;
	    		headerLabel += "TMF";
	    		headerLabel += separator;
	    		headerLabel += "TLC";
	    		headerLabel += separator;
	    		headerLabel += "C";
	    		headerLabel += separator;
	    		headerLabel += "H";
	    		headerLabel += separator;
	    		headerLabel += "ADB";
	    		headerLabel += separator;
	    		headerLabel += "ADS";
	    		headerLabel += separator;
	    		headerLabel += "CGT";
	    		firstInG = false;
	    	}
	    	// With no types selected, the label is only the trailing text, with no leading space.
	    	if (!firstInG) {
	    		// separate the list of types from the text that follows
	    		headerLabel += " ";   		
	    	}  	
	    	headerLabel += sRes.getString("AfterListofTypes");
    	}    	
    	// fFileNameColumn must already be set; this only changes its header value.
    	fFileNameColumn.setHeaderValue(headerLabel);
    }

    /**
     * Builds a bit mask with one bit per filter flag. For example, showing M files and directories
     * gives 0x1 | 0x20 = 0x21 (33). The bits are independent, so the all-files bit does not clear
     * the per-type bits. The checks are not in bit order: MAT (4) is tested before MEX (2).
     */
    public int getFileFilter() {
        int filterCode = 0;
        if (fShowMFiles)
            filterCode |= 1;
        if (fShowMatFiles)
            filterCode |= 4;
        if (fShowMexFiles)
            filterCode |= 2;
        if (fShowMdlFiles)
            filterCode |= 8;
        if (fShowFigFiles)
            filterCode |= 0x400;
        if (fShowPFiles)
            filterCode |= 0x800;
        if (fShowStateflowFiles)
            filterCode |= 0x2000;
        if (fShowRealtimeFiles)
        	filterCode |= 0x4000;
        if (fShowMatlabFiles)
        	filterCode |= 0x1000;
        if (fShowAllFiles)
            filterCode |= 0x10;

        if (fShowDirectories)
            filterCode |= 0x20;
        return filterCode;
    }

    /**
     * Public API method change directory
     * @param path
     */
    public void changeDirectory(String path) {
    	setPathName(path);
    }
    
    /**
     * Public API method refresh view
     */
    public void refreshView() {
    	// A full reload that keeps the current selection.
    	refreshDirectory(true, true); //full refresh with current selection
    }

    /** Accessor methods to allow other top levels to get access to menu bar items of the file browser.*/
    public MJMenuBar getFileBrowserMenubar() {
        // Built on first request and reused afterwards.
        if (fMenuBar == null)
            fMenuBar = createMenuBar();
        return fMenuBar;
    }
    
    /**
     * Generate a menubar for the table view.
     */
    private MJMenuBar createMenuBar() {
    	// The actions must exist before the menu items are built from them.
    	if(!fActionsInitialized) {
    		createActions();
    	}
    	
    	fMenuBar = new MJMenuBar();

    	//EDIT MENU
    	fEditMenu = new MJMenu();
    	fMenuBar.add(fEditMenu);
    	// Merge tags let the desktop merge these menus and items into its own menu bar.
    	DTMenuMergeTag.EDIT.setTag(fEditMenu);

        // View menu
        fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fViewMenu.setName("File Browser View Menu");
        fMenuBar.add(fViewMenu);

        //Add actions to EDIT Menu
        MJMenuItem cutMenuItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(cutMenuItem);
        fEditMenu.add(cutMenuItem);
    	MJMenuItem copyMenuItem = new MJMenuItem(fCopyAction);
    	DTMenuMergeTag.COPY.setTag(copyMenuItem);
    	fEditMenu.add(copyMenuItem);
    	MJMenuItem pasteMenuItem = new MJMenuItem(fPasteAction);
    	DTMenuMergeTag.PASTE.setTag(pasteMenuItem);
    	fEditMenu.add(pasteMenuItem);
    	MJMenuItem deleteMenuItem = new MJMenuItem(fDeleteAction);
    	MLMenuMergeTag.DELETE.setTag(deleteMenuItem);
    	fEditMenu.add(deleteMenuItem);
    	MJMenuItem selectAllMenuItem = new MJMenuItem(fSelectAllAction);
    	MLMenuMergeTag.SELECT_ALL.setTag(selectAllMenuItem);
    	fEditMenu.add(selectAllMenuItem);

    	//HELP MENU
    	JMenu helpMenu = new MJMenu();
    	fMenuBar.add(helpMenu);
    	DTMenuMergeTag.HELP.setTag(helpMenu);

    	//Add actions to HELP Menu
    	//Help should include boundary then reports.
    	helpMenu.add(new DTMenuBoundary(MLMenuMergeTag.COMPONENT_HELP));
    	helpMenu.add(fHelpReportsAction);

    	return fMenuBar;
    }

    /** Refreshes the current directory view.  If reloadPath is false, only the changes in the directory since
     *  the last view are applied; otherwise the whole directory is reloaded.  If preserverSelections is true,
     *  the previously selected files are selected again.*/
    void refreshDirectory(boolean reloadPath, boolean preserverSelections) {
        // Get the list of selected files so we can reselect them after
        // reloading the current directory.
        String[] selectedFiles = getSelectedFilesShortName();

        // fDoNotRefresh skips a single refresh.
        if (!fDoNotRefresh) {

            // It is not necessary to reload the entire current directory.
            if (!reloadPath)
            {

            	// This is the incremental path. New names are added, case-only renames update the
            	// existing row, and vanished names are removed; the rows are not rebuilt.
            	String fileName = getCurrentDirectory();
                File currentDirectory = new File(fileName);
                String[] currentLs = currentDirectory.list();
                // An unlistable directory ends the refresh here, and the earlier selection is not
                // restored.
                if (currentLs == null)
                    return; // unable to list current directory

                int currentFiles = currentLs.length;



                for (int i = 0; i < currentFiles; i++)
                {
                    String fn = currentLs[i];
                    // Names pass through StringUtils.xlate first, so table comparisons and File
                    // lookups both use the translated name.
                    String fileString = StringUtils.xlate(fn);
                    File currentFile  = new File(currentDirectory, fileString);
                    if (shouldAddFile(fileString, currentFile.isDirectory()))
                    {
                        int row = 0;
                        boolean addFile = true;
                        // Every row is scanned for each listed file, so the cost grows with files
                        // times rows. An exact match means the row is already present.
                        while(row < fSorter.getRowCount()) {
                            if (fileString.equals(getItemAt(row))) {
                                addFile = false;
                                break;
                            }
                            // The name differs only in case: update the existing row.
                            else if (fileString.equalsIgnoreCase(getItemAt(row))) {
                                int newentries = 0;
                                addFile = false;
                                newentries = 1;
                                // Table model changes happen on the event thread. Off it, the
                                // update is queued with the row index found now.
                                if (SwingUtilities.isEventDispatchThread())
                                {
                                    fSorter.setValueAt(fileString, row, 0);
                                }
                                else
                                {
                                    SwingUtilities.invokeLater(new UpdateFileName(fileString, row, 0));
                                }
                                break;
                            }

                            row++;
                        }

                        // The stop check sits inside the filter branch, so it is tested only after
                        // files that pass shouldAddFile.
                        if (addFile)
                            addFileToView(currentFile);

                        // Stop if a stop was requested.
                        if (fStopRequested)
                            return;
                    }
                }

                // Have to be sure to also remove any files that may have been removed from fFileTableView.

                if (currentFiles < fSorter.getRowCount())
                {

                    // The removal pass runs only when the raw listing has fewer entries than the
                    // table has rows. The listing also counts entries that the filter hides.
                    boolean[] markedFiles = new boolean[fFileTableView.getRowCount()];
                    for (int i = 0; i < fFileTableView.getRowCount(); i++)
                    {
                        if (! (new File(fileName, getItemAt(i))).exists())
                            markedFiles[i] = true;
                    }
                    // Remove these files from fFileTableView.  The second for block needs
                    // to be run in decreasing i value order so the rows removed from
                    // fFileTableView don't mess up indices of total file view that
                    // correspond to later removals.
                    for (int i = markedFiles.length - 1; i >= 0; i--)
                    {
                        if (markedFiles[i])
                            removeFileFromView(i);
                    }
                }

                // A stop request skips the rename cleanup and the reselection.
                if (fStopRequested)
                    return;
            }

            //Path may have changed or there are new files in the directory.
            else
                setPathName(getCurrentDirectoryName(), null, true, false);

            //The rename string is cleared at the end of a refresh.
            if (fCurrentEditOperation == 13 && (fRenameString != null))
                fRenameString = null;

            //Reselect the previously selected files.
			if (preserverSelections) {
				// Selection is restored by name, because row positions may have shifted after
				// files were added or removed.
				int [] newRows = new int[selectedFiles.length];
				for (int i = 0; i < newRows.length; i++)
					newRows[i] = getRowContainingFileName(selectedFiles[i]);
				// Applied directly on the event thread, otherwise queued.
				if (SwingUtilities.isEventDispatchThread()) {
					setSelectedIndexes(newRows, true);
				}
				else {
					SwingUtilities.invokeLater(new SetSelectionOnEventThread(newRows));
				}
			}
        }
        else
            fDoNotRefresh = false;
    }

    /**
     * Toggle whether to show the leading comment block for M files or not.
     */
    public void toggleShowCommentBlock()
    {
    	showCommentBlock(!fShowCommentBlock);
    }
    
    /**
     * Toggle whether to show M files or not.
     */
    public void toggleShowMFiles()
    {
        fShowMFiles = !fShowMFiles;
        updateInfoAfterFilterChange();
    }
    /**Toggle whether to show MAT files or not.*/
    public void toggleShowMatFiles()
    {
        fShowMatFiles = !fShowMatFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show MEX files or not.*/
    public void toggleShowMexFiles()
    {
        fShowMexFiles = !fShowMexFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show MDL files or not.*/
    public void toggleShowMdlFiles()
    {
        fShowMdlFiles = !fShowMdlFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show FIG files or not.*/
    public void toggleShowFigFiles()
    {
        fShowFigFiles = !fShowFigFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show P files or not.*/
    public void toggleShowPFiles()
    {
        fShowPFiles = !fShowPFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show Stateflow files or not.*/
    public void toggleShowStateflowFiles()
    {
        fShowStateflowFiles = !fShowStateflowFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show RealTime files or not.*/
    public void toggleShowRealtimeFiles()
    {
    	fShowRealtimeFiles = !fShowRealtimeFiles;
        updateInfoAfterFilterChange();
    }
    
    /**Toggle whether to show all Matlab files or not.*/
    public void toggleShowMatlabFiles()
    {
    	fShowMatlabFiles = !fShowMatlabFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show all files or not.*/
    public void toggleShowAllFiles()
    {
        fShowAllFiles = !fShowAllFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show directories or not.*/
    public void toggleShowDirectories()
    {
        fShowDirectories = !fShowDirectories;
        updateInfoAfterFilterChange();
    }

    /**
     * The header is updated before the refresh. Listeners are told only after the view has
     * reloaded, with id 0 and no command string.
     */
    private void updateInfoAfterFilterChange() {
        //update column headers
        setColumnHeaders();
        
        //refresh view
        refreshView();
                   	
        //notify external listeners
    	if (fFileFilterChangedListener != null) {
    		fFileFilterChangedListener.actionPerformed(new ActionEvent(this,
    			0,null));
    	}
    }

    /**Accessor method to determine if M files should be shown.*/
    public boolean getShowMFiles()   { return fShowMFiles; }

    /**Accessor method to determine if MAT files should be shown.*/
    public boolean getShowMatFiles() { return fShowMatFiles; }

    public boolean getShowMdlFiles() { return fShowMdlFiles; }

    /**Accessor method to determine if MEX files should be shown.*/
    public boolean getShowMexFiles() { return fShowMexFiles; }

    /**Accessor method to determine if FIG files should be shown.*/
    public boolean getShowFigFiles() { return fShowFigFiles; }

    /**Accessor method to determine if P files should be shown.*/
    public boolean getShowPFiles() { return fShowPFiles; }

    /**Accessor method to determine if Stateflow files should be shown.*/
    public boolean getShowStateflowFiles() { return fShowStateflowFiles; }

    /**Accessor method to determine if Realtime files should be shown.*/
    public boolean getShowRealtimeFiles() { return fShowRealtimeFiles; }
    
    /**Accessor method to determine if all Matlab files should be shown.*/
    public boolean getShowMatlabFiles() { return fShowMatlabFiles; }
    
    /**Accessor method to determine if All files should be shown.*/
    public boolean getShowAllFiles() { return fShowAllFiles; }

    /**Accessor method to determine if Directories should be shown.*/
    public boolean getShowDirectories() { return fShowDirectories; }

    /**
     * The timer is static and shared by every FileView. Setting fStopRequested makes an
     * incremental refresh in progress on this view return early. Nulling sTimer lets
     * startTimerThread create a new one, since a cancelled java.util.Timer cannot be rescheduled.
     */
    public void stopTimerThread() {
    	if (sTimer == null) {
			return;                  
		} else { 
	    	fStopRequested = true;
			sTimer.cancel();
			sTimer = null;                    
		}
    }
    
    /**
     * Does nothing while a timer exists. Otherwise it clears fStopRequested so later refreshes are
     * not cut short. Polling starts only when auto refresh is enabled and the directory had fewer
     * than 1000 files.
     */
    public void startTimerThread() {
       	if (sTimer == null) {
       		//reset this value
       		fStopRequested = false;
       		
        	/* start a timer thread to monitor file system and update file view */
    		boolean timerOn = CurrentDirectoryPrefs.isAutoRefreshEnabled();
    		if(timerOn && (fNumFilesInCurrentDir < 1000)) {
    	  		// The timer size is in seconds. For example, 5 gives a 5000 ms period, with the
    	  		// first run one full period after start.
    	  		sTimer = new Timer();
    	  		sTimer.scheduleAtFixedRate(new UpdateListener(), 
    	  				CurrentDirectoryPrefs.getTimerSize() * 1000,
    	  				CurrentDirectoryPrefs.getTimerSize() * 1000);
    		}
    	}
    }            

   /**
     * Creates a stand-alone File View.
     *
     * @param aArgs optional first argument specifying the initial directory to display
     */
    public static void main(String[] aArgs)
    {

        sFileView = new FileView();
        // The first argument, if present and not null, is the initial directory.
        if (aArgs.length > 0 && aArgs[0] != null)
            sFileView.setPathName(aArgs[0]);

    }

    /**
     * Implements jump to item whose name starts with letter.
     *
     * @param letter
     */
    private void finishKeyAction(char letter) {
    	// Searches forward from the row after the selection for a name whose lowercased first
    	// character equals letter. It wraps to the top and stops before the starting row, so
    	// letter must be lowercase. For example, with 5 rows and row 3 selected, it checks rows 4,
    	// 0, 1, 2.
    	int startingPoint = fFileTableView.getRowCount();
    	boolean noSelection = true;
    	if (fFileTableView.getRowCount() != 0) {
    		int index = getSelectedRow();
    		if (index < fFileTableView.getRowCount()) {
    			startingPoint = index;
    			++index;
    			boolean wrap = false;
    			// A selection on the last row wraps straight to row 0.
    			if (index == fFileTableView.getRowCount()) {
    				index = 0;
    				wrap = true;
    			}
    			while (noSelection && ((!wrap || (index != startingPoint)) && (index != fFileTableView.getRowCount()))) {
    				String nameStr = getItemAt(index);
    				if ((nameStr != null) && (nameStr.toLowerCase().charAt(0) == letter)) {
    					selectRowsAndScrollOnEventThread(index, index);
    					noSelection = false;
    					break;
    				} else if ((index == fFileTableView.getRowCount() - 1) && !wrap) {
    					index = -1;
    					wrap = true;
    				}
    				index++;
    			}
    		}
    	}
    	
    	// Beeps on an empty table or when no other row matches.
    	if (noSelection) {
    		Toolkit.getDefaultToolkit().beep();
    	}
    }
    
    
    /**
     * A begin row of -1 is ignored. Selection and scrolling always run on the event thread, queued
     * if needed.
     */
    private void selectRowsAndScrollOnEventThread(int beginRow, int endRow) {
    	if (beginRow != -1) {
        	if (SwingUtilities.isEventDispatchThread()) {        		
        		selectRows(beginRow, endRow);
   			
	   			Rectangle rect = fFileTableView.getCellRect(beginRow, 0, true);
	   			fFileTableView.scrollRectToVisible(rect);
        	}
        	else {
        		SwingUtilities.invokeLater(new SelectAndScrollOnEventThread(beginRow, endRow));
        	}    		
    	}	
    }
    
   /**
    * Returns a copy of the icon tinted with ALPHA_SHADOW. Icons that are not ImageIcons, and
    * Macintosh when isMacOSX_2 is false, get the original icon back.
    */
   public Icon createSelectedIcon(Icon icon) {
		if (! (icon instanceof ImageIcon)) {
			return icon;
		}

		if (PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2()) {
			return icon;
		} else {
			// Make a new Image, get the graphics, and create a
			// shaded version.
			int iconWidth = icon.getIconWidth();
			int iconHeight = icon.getIconHeight();
			BufferedImage icon2 = new BufferedImage(iconWidth, iconHeight,
					BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D g2 = (Graphics2D)icon2.getGraphics();
			g2.drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
			// SrcAtop paints the shadow only where the image is already opaque, so transparent
			// pixels stay transparent.
			g2.setComposite(AlphaComposite.SrcAtop);
			g2.setColor(ALPHA_SHADOW);
			g2.fillRect(0, 0, iconWidth, iconHeight);
			g2.dispose();
			ImageIcon icon3 = new ImageIcon(icon2);
			return icon3;
		}		
	}
   
   public void sccStatusChange(String filename, int status) {
	   //not currently used in the File Browser
   }

   public boolean save(String filename) {
       //returns false right now
       return false;
   }

   public boolean isDocumentDirty(String filename) {
       return MLEditorServices.isDocumentDirty(filename);
   }

   public void reload(String filename) {
       MLEditorServices.reloadDocument(filename, false);
   }

   public Frame getFrame(String filename) {
	   return getFrame();
   }
   
   /**
    * Only one listener is kept, statically for all instances; adding one replaces the previous
    * one.
    */
   public void addSccFileListener(SccFileListener list) {
      sFileListener = list;
   }
   
   /**
    * Clears only when the same listener instance is passed.
    */
   public void removeSccFileListener(SccFileListener list) {
	   if (list == sFileListener) {
		   sFileListener = null;
	   }
   }
   
   /**
    * The default handler is installed before the cut/copy flag is set on it.
    */
   void addFilesToFileClipboard(File[] files, boolean cutAction) {
	   installDefaultTransferHandlerIfNecessary();
	   fDefaultTransferHandler.setCurrentAction(cutAction);
	   addFilesToClipboard(files) ;
   } 
   
	/**
	 * Public API for cut file(s) menu item 
	 *
	 */
	public void cut() {
		// Cut runs only when the current directory is writable and the view is enabled, but
		// sCutIsDone is cleared either way.
		if ((new File(getCurrentDirectoryName()).canWrite()) && isEnabled()) {
			invokeAction("cut", TransferHandler.getCutAction());
		}
		sCutIsDone = false;
	}
    

	/**
	 * Public API for copy file(s) menu item
	 *
	 */
	public void copy() {
		sCutIsDone = false;
		invokeAction("copy", TransferHandler.getCopyAction());
	}
	
	/**
	 * Acts on the instance held in sFileView, not on this one.
	 */
	public void doCopy() {
		sFileView.copy();
	}

	/**
	 * Public API for paste file(s) menu item
	 * @param pastingIntoDir true if the file to be pasted into a dir in the file tree
	 * false if the file is being pasted into the current directory
	 */
    public void paste(boolean pastingIntoDir) {
    	// Stored first so the paste handler can tell a tree directory target from the current
    	// directory.
    	fPastingIntoDir = pastingIntoDir;
    	if (isEnabled()){
        	invokeAction("paste", TransferHandler.getPasteAction());
    	}
    	
    	// Without auto refresh, no timer will pick up the pasted files, so a full reload keeping
    	// the selection is done here.
    	if (!CurrentDirectoryPrefs.isAutoRefreshEnabled())
    		refreshDirectory(true,true);
    }
	
    /**
     * An entry in the ActionMap is preferred. The TransferHandler fallback actions need a handler
     * on this component, so one is installed first.
     */
    private void invokeAction(String keystring, Action fallback) {
        ActionMap am = getActionMap();
        Action action = null;
        if (am != null)
            action = am.get(keystring);
        if (action == null) {
            installDefaultTransferHandlerIfNecessary();
            action = fallback;
        }
        // The event carries the time and modifiers of the event being dispatched, so the action
        // sees the same key state as the user's gesture.
        action.actionPerformed(new ActionEvent(this,
        		ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME),
        		EventQueue.getMostRecentEventTime(), getCurrentEventModifiers()));
    }

    /**
     * Returns 0 when no event is being dispatched or the event is of another type.
     */
    private int getCurrentEventModifiers() {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
	if (currentEvent instanceof InputEvent) {
	  modifiers = ((InputEvent) currentEvent).getModifiers();
	} else if (currentEvent instanceof ActionEvent) {
	  modifiers = ((ActionEvent) currentEvent).getModifiers();
	}
        return modifiers;
    }
    
    /**
     * A handler that is already installed is kept. The default handler is static, created once and
     * shared by all FileView instances.
     */
    private void installDefaultTransferHandlerIfNecessary() {
        if (getTransferHandler()==null) {
            if (fDefaultTransferHandler == null) {
                fDefaultTransferHandler = new FBDefaultTransferHandler();
            }
            setTransferHandler(fDefaultTransferHandler);
        }
    }

    private class FileListTable extends MJTable implements SortedTable, Autoscroll
    {
	private int fSortedColumn = -1;

	private boolean fEditing = false;

	// for use with the CellViewer:
	private Font fFont;

	private MyCellEditor fEditor;

	// Selected rows get a secondary background color on the Mac while the table isn't focused
	private boolean fIsPrimaryFocusOwner = false;

	// for AutoScrolling during d&d exports:
	private AutoScroller fAutoscroller = null;

	private MJLabel fCellPainter;

	public FileListTable(TableModel model)
	{
	    super(model);

	    // Kept in step by setFont, since renderers and editors apply this font to the shared
	    // labels.
	    fFont = getFont();

	    setRowHeight(18);

	    setRightSelectionEnabled(true);
	    setCellSelectionEnabled(true);

	    setDefaultRenderer(Object.class, new MyCellRenderer());

	    // Set the default editor for Object.class to our own custom cell editor:
	    fEditor = new MyCellEditor(new MJTextField());
	    // Every Object-typed cell shares this one editor, so its text field is reused across
	    // edits.
	    setDefaultEditor(Object.class, fEditor);

	    setShowGrid(false);

	    getSelectionModel().addListSelectionListener(new SelectionRecorder());

	    final ListSelectionModel colSelectionModel = new DefaultListSelectionModel() {

		public void removeSelectionInterval(int index0, int index1) {
		    // A single column is not deselected while rows are selected;
		    // ranges and negative indices are passed on unchanged.
		    if (index0 >= 0 && index0 == index1 && getSelectedRowCount() >= 1) return;
		    super.removeSelectionInterval(index0, index1);
		}

	    };
	    getColumnModel().setSelectionModel(colSelectionModel);
	    colSelectionModel.addListSelectionListener(new ColumnSelectionRecorder());

	    addMouseListener(new MouseL());

	    // The table starts out drawn as the primary focus owner.
	    fIsPrimaryFocusOwner = true;

	    AppearanceFocusDispatcher disp = new AppearanceFocusDispatcher();
	    disp.addAppearanceFocusListener(new MyAppearanceFocusListener());
	    addFocusListener(disp);

	    // Autoscroll moves vertically by one row and horizontally by the width of an 'n' in the
	    // table font.
	    fAutoscroller = new AutoScroller(this) {

		    public int getAutoscrollRowHeight() {
			return FileListTable.this.getRowHeight();
		    }

		    public int getAutoscrollColumnWidth() {
			return FileListTable.this.getFontMetrics(FileListTable.this.getFont()).charWidth('n');
		    }

		};

	}  // constructor

	public void setFont(Font font) {
	    super.setFont(font);
	    initCellPainter();
	    fCellPainter.setFont(font);
	    fFont = font;
	}


	/**
	 * Renders the cells of the table; the name column also shows the file's icon.
	 */
	public class MyCellRenderer implements TableCellRenderer {

	    MJLabel cellLabel = new MJLabel();

	    JPanel panel      = new JPanel();
	    MJLabel col0CellLabel = new MJLabel();
	    MJLabel iconLabel = new MJLabel();
	    JPanel westSelectionPanel = new JPanel();
	    IconPanel iconPanel = new IconPanel();	    

	    Dimension d;

	    public MyCellRenderer() {
		panel.setLayout(new BorderLayout());
		iconPanel.setLayout(new BorderLayout());
		westSelectionPanel.setLayout(new BorderLayout());

		panel.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
		panel.add(westSelectionPanel, BorderLayout.CENTER);
		westSelectionPanel.add(col0CellLabel, BorderLayout.WEST);
		iconPanel.add(iconLabel, BorderLayout.WEST);
		iconPanel.add(panel, BorderLayout.CENTER);
	    }

	    public Component getTableCellRendererComponent(JTable table,
			      Object objValue, boolean isSelected, boolean hasFocus,
						   int row, int column) {

                if    (column == fColumnOrder[0])
		    return buildColumn0Cell(table, objValue, isSelected,
						hasFocus, row, column, col0CellLabel);
		else
		    return buildCell(table, objValue, isSelected,
						hasFocus, row, column, cellLabel);
	    }

	    private Component buildCell(JTable table, Object objValue, boolean isSelected,
			      boolean hasFocus, int row, int column, MJLabel cellLabel) {

		Color cellBgColor = getTableBackgroundColor(table, row);
		Color cellFgColor = table.getForeground();
		String text = (objValue == null) ? "" : objValue.toString();
		cellLabel.setText(text, false);
		cellLabel.setBackground(cellBgColor);
		cellLabel.setForeground(cellFgColor);

		cellLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
		cellLabel.setOpaque(true);

		cellLabel.setFont(fFont);

		if     (!PlatformInfo.isMacintosh()) {

		    // The drop-target folder is highlighted in the name column just like a selected cell.
		    if (isSelected || (row == fDropFolderRow && column == fColumnOrder[0])) {
			if (hasFocus) {
                            cellLabel.setBackground(SystemColor.textHighlight);
                            cellLabel.setForeground(SystemColor.textHighlightText);
                            cellLabel.setBorder(BorderFactory.createCompoundBorder(
                                    new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 5)));
			} else {
                            cellLabel.setBackground(table.getSelectionBackground());
                            cellLabel.setForeground(table.getSelectionForeground());
			}
		    } else if (hasFocus) {
                        cellLabel.setBorder(BorderFactory.createCompoundBorder(
                                new DashedBorder(SystemColor.textText, cellBgColor),
                                BorderFactory.createEmptyBorder(0, 1, 0, 5)));
		    }
		}

		// The column at fColumnOrder[2] is right-aligned. All others are left-aligned, since the
		// label is shared and keeps its last alignment.
		if (column == fColumnOrder[2]) {
		    cellLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
		    cellLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}
		
		return cellLabel;
	    }

	    private Component buildColumn0Cell(JTable table, Object objValue, boolean isSelected,
			      boolean hasFocus, int row, int column, MJLabel cellLabel) {

		// The label is reused for every row. Clearing the width clamped by the previous row makes
		// getPreferredSize below report this row's own text.
		cellLabel.setPreferredSize(null);
                MJLabel theLabel = (MJLabel)buildCell(table, objValue, isSelected,
			         hasFocus, row, column, cellLabel);

		Color cellBgColor = getTableBackgroundColor(table, row);

		Icon icon = null;
		String fileName = (String) fSorter.getValueAt(row, 0);
		if (fileName != null) {
		    icon = fSorter.getIconAt(row);
		    // Selected icons are recolored everywhere except on the Mac.
		    if (isSelected && !PlatformInfo.isMacintosh()) {
			icon = createSelectedIcon(icon);
		    }
		}

		// Put the icon and the "normal" cell renderer within the panel that contains
		// the icon panel within a panel that has a background color.
		panel.setBackground(cellBgColor);
		iconPanel.setBackground(cellBgColor);
                iconLabel.setBackground(cellBgColor);
                iconLabel.setIcon(icon);
		westSelectionPanel.setBackground(cellBgColor);

                // The icon panel takes its accessibility from the MJLabel of the cell,
                // so the pair of panels appears as one cell. The label's preferred width
                // is bounded by the column width less the space used by the icon.
                int extraLeft = 0;
                if (icon != null) extraLeft = 16;
                d = theLabel.getPreferredSize();
                // The width is clamped to the column minus the icon. For example, a 100 px column
                // with an icon allows at most 84 px, and text preferring 60 px keeps 60.
                theLabel.setPreferredSize(new Dimension(
	                    Math.min(table.getColumnModel().getColumn(column).getWidth() - extraLeft, d.width), d.height));
                iconPanel.setAccessibleContextSource(theLabel);

                // Now assemble all the data from the cells within this row
                // to make the name of the row for accessibility
                String rowName = theLabel.getText();
                // The row name joins the non-empty values of the other columns with their headers,
                // so a name "a" and a value "v" under header "H" give "a, H v". These values must
                // be Strings or the cast fails.
                for (int i = 1; i < table.getColumnModel().getColumnCount(); i++) {
                    if (fSorter.getValueAt(row, i) != null && ((String)fSorter.getValueAt(row, i)).length() > 0) {
                        rowName = rowName + ", "
                                          + table.getColumnModel().getColumn(i).getHeaderValue()
                                          + " "
                                          + fSorter.getValueAt(row, i);
                    }
                }
                theLabel.getAccessibleContext().setAccessibleName(rowName);

		return iconPanel;
	    }

	    /*
	     * Get the cell background color; on the Mac selected rows get a selection color.
	     */
	    private Color getTableBackgroundColor(JTable fileListTable, int row) {
		Color backgroundColor = fileListTable.getBackground();
		// Only on the Mac does the background itself show selection. It uses the secondary color
		// while the table lacks primary focus.
		if (PlatformInfo.isMacintosh() && fileListTable.getSelectionModel().isSelectedIndex(row)) {

		    if (fIsPrimaryFocusOwner) {
			backgroundColor = MAC_BACKGROUND_COLOR;
		    } else {
			backgroundColor = MJUtilities.getSecondarySelectionBackground(fileListTable);
		    }
		}

		return backgroundColor;
	    }

            // Class to put an accessibility handle on a JPanel which is presenting both an icon and a cell.
            class IconPanel extends MJPanel {
                private Component fComp; // The component whose accessibility context we'll return

                // Call this with the component whose accessibility context this panel should
                // represent.
                void setAccessibleContextSource(Component comp) {
                    fComp = comp;
                }

                // Return the source component's accessible context
                public AccessibleContext getAccessibleContext() {
                    // This depends on setAccessibleContextSource having been called, which happens
                    // on every render of the name column.
                    return fComp.getAccessibleContext();
                }
            }
        }

	/*
	 * A (table) CellEditor class for editing directory entries (file renaming).
	 */
	public class MyCellEditor extends DefaultCellEditor {

	    // the text field being edited
	    private MJTextField fTheField;

	    public MyCellEditor(MJTextField aNewField) {
		super(aNewField);
		fTheField = aNewField;

		final boolean isOldMac = PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2();
		final int borderWidth = isOldMac ? 2 : 1;
		final int paddingLeft  = isOldMac ? 1 : 4;
		final int paddingRight = isOldMac ? 1 : 13;

		// The empty border shrinks as the line thickens, so the vertical inset is always 2 px in
		// total: a 1 px line plus 1 px padding, or a 2 px line plus none.
		fTheField.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(EDITING_BORDER, borderWidth),
                    BorderFactory.createEmptyBorder(2 - borderWidth, paddingLeft, 2 - borderWidth, paddingRight)));

                fTheField.addFocusListener( new FocusListener() {
		     public void focusGained(FocusEvent event) {
			 ((JTextComponent)event.getSource()).selectAll();
		     }
		     public void focusLost(FocusEvent e) {
			 // Leaving the field commits the edit, except during edit operation 13 or while an
			 // alert is showing.
			 if (fEditing && fCurrentEditOperation != 13 && !fAlerting) {
			     stopCellEditing();
			 }
		     }
		 } );
	    }

	    void settheText(String aNewString){
		fTheField.setText(aNewString);
	    }

	    public Component getTableCellEditorComponent(JTable table, Object aValue, boolean isSelected,
				      int row, int column) {

		// get a reference to the icon - if this is the first column
		Icon icon = null;

		if (column == fColumnOrder[0]) {
		    String fileName = (String) fSorter.getValueAt(row, 0);
		    if (fileName != null) {
			icon = fSorter.getIconAt(row);
		    }
		}

		Color cellBgColor = table.getBackground();
		if (PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2()) {  /*MAC*/
		    cellBgColor = MAC_BACKGROUND_COLOR;
                }

		Component theJComponent = super.getTableCellEditorComponent(table, aValue, isSelected, row, column);
		// The edit field is always white, whatever the row background.
		theJComponent.setBackground(Color.white);
		theJComponent.setFont(fFont);
		if (theJComponent instanceof Antialiasable)
		    ((Antialiasable)theJComponent).setAntialiased(isAntialiased());

		JPanel cellPanel = new JPanel();
		cellPanel.setLayout(new BorderLayout());

		cellPanel.setBackground(cellBgColor);

		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new BorderLayout());

		final MJLabel iconLabel = new MJLabel();
		iconLabel.setBackground(cellBgColor);

		// Only the name column shows an icon in the editor.
		final Icon selectedIcon = column == fColumnOrder[0] ? createSelectedIcon(icon) : null;
		iconLabel.setIcon(selectedIcon);

		iconLabel.setOpaque(true);

		cellPanel.add(theJComponent, BorderLayout.CENTER);

		iconPanel.add(iconLabel, BorderLayout.WEST);
		iconPanel.add(cellPanel, BorderLayout.CENTER);

		return iconPanel;
	    }

	    /**
	     * This fires editingStopped, not editingCanceled, then clears the state that marks a cell
	     * as editable.
	     */
	    public void cancelCellEditing() {
		fireEditingStopped();
		fCurrentlyEditingRow = -1;
		fCurrentlyEditingCol = -1;
		fEditing = false;
	    }

	    /*
	     * Commits the trimmed new name; an empty name refreshes the directory instead.
	     */
	    public boolean stopCellEditing() {

		// The row is copied before fireEditingStopped, because the table's removeEditor override
		// calls cancelCellEditing, which resets fCurrentlyEditingRow to -1 before editCommitted
		// could read it.
		String priorName = fCurrentFilename;
		String newName   = null;
		int editingRow = fCurrentlyEditingRow;
		boolean success  = true;

		// trim whitespace before committing the edit and before fireEditingStopped()
		// so that the text in the edit box changes immediately

		newName = ((String)getCellEditorValue()).trim();

		settheText(newName);
		fireEditingStopped();

		// An empty name leaves success true, so the table update, selection and state reset below
		// still run after the refresh.
		if (!newName.equals("")) {
		    success = editCommitted(newName, editingRow);
		} else {
		    refreshDirectory(true, true);
		}

		if (success) {
		    sFileTableModel.fireTableDataChanged();         // update the table
		    selectFilename(newName);                        // select the file corresponding to contents of editable box

		    // a renamed model file has its model closed
		    if (priorName.indexOf(".mdl") != -1) closeModelSystem(priorName);

		    fEditing = false;
		    fCurrentlyEditingRow = -1;
		    fCurrentlyEditingCol = -1;
		}

		return success;
	    }

	}

	// ----------------------------------------------------------------------------------

	public boolean isEditing() {
	    return fEditing;
	}
   	/*
	 * A class for receiving updates whenever the selected rows change.
	 */
	class SelectionRecorder implements ListSelectionListener {
	    public void valueChanged(ListSelectionEvent evt) {
		fLastSelectedRows = getSelectedRows();
		fLastDateSelectionChanged = new Date();
		updateCommentBlock();
		enableEditCommands();
	    }
}

	class ColumnSelectionRecorder implements ListSelectionListener {
	    public void valueChanged(ListSelectionEvent evt) {
		// Only the final event of a column selection gesture records the anchor column. Row
		// changes are recorded on every event.
		if (!evt.getValueIsAdjusting()) {
		    fLastAnchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
		    fLastDateSelectionChanged = new Date();
		}
	    }
}

	public void setSortedColumn(int column) {
	    fSortedColumn = column;
	}
	public int getSortColumn(){
	    return fSortedColumn;
	}

	// For sorting support: 0 when the sorter sorts in its primary direction, 1 otherwise
	public int getSortDirection() {   
	    // Returns 0 when the sorter reports true and 1 otherwise.
	    if (fSorter.getSortDirection())
		return 0;
	    return 1;
	}

	/**
	 * The editor is read before super.removeEditor, which clears the table's cell editor.
	 * Cancelling it afterwards resets the editing row, column and flag, so isCellEditable goes
	 * false again.
	 */
	public void removeEditor() {
	    TableCellEditor editor = getCellEditor();
	    super.removeEditor();
	    if (editor != null) editor.cancelCellEditing();

	    stopFilenameEditing();
	}

	private void setTableRowHeight() {
	    Graphics g = getGraphics();  // hook to get the FontMetrics.
	    if (g == null) return;

	    // The row height is never below 17 px. For example, an ascent of 12 and a descent of 4
	    // give 17, not 16.
	    int cellHeight = Math.max((g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent()), 17);
	    if (cellHeight != getRowHeight() ) {
		setRowHeight(cellHeight);
	    }

	    // getGraphics returns a new context, so it is released here.
	    g.dispose();
	}

	private class MyAppearanceFocusListener implements AppearanceFocusListener {
		 public void appearanceFocusLost(AppearanceFocusEvent evt){
		     // Only lose the primary focus appearance when focus moves outside the component
		     Component originalFocusOwner = evt.getFocusEvent().getComponent();
		     Component parentOfFocusOwner = evt.getFocusEvent().getOppositeComponent();
		     boolean equal = false;
		     // This walks up from the component that received focus. If it is the table or lies
		     // inside it, such as the editor field, the primary focus appearance is kept. A null
		     // opposite component always loses it.
		     while (!equal && parentOfFocusOwner != null) {
			 equal = parentOfFocusOwner.equals(originalFocusOwner);
			 parentOfFocusOwner = parentOfFocusOwner.getParent() ;
		     }
		     if (!equal) {
			 setIsPrimaryFocusOwner(false);
		     }
		 }
		 public void appearanceFocusGained(AppearanceFocusEvent evt) {
		     setIsPrimaryFocusOwner(true);
		 }
}

	public Component getCellPainter(int row, int column) {
	    initCellPainter();
	    Object value = getValueAt(row, column);
	    fCellPainter.setText( (value == null) ? "" : value.toString() );
	    return fCellPainter;
	}

	private void initCellPainter() {
	    if (fCellPainter == null) {
		fCellPainter = new MJLabel();
		// The painter is created lazily because setFont, setForeground and setBackground can run
		// from the superclass constructor before any field is set.
		fCellPainter.setBackground(getBackground());
		fCellPainter.setForeground(getForeground());
		fCellPainter.setFont(getFont());
		fCellPainter.setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
	    }
	}

	public void setForeground(Color color) {
	    super.setForeground(color);
	    // this method can be called during the super constructor, before the painter exists
	    initCellPainter();
	    fCellPainter.setForeground(color);
	}

	public void setBackground(Color color) {
	    super.setBackground(color);
	    // this method can be called during the super constructor, before the painter exists
	    initCellPainter();
	    fCellPainter.setBackground(color);
	}

	public boolean shouldShowCellViewer(int row, int col) {
	    Rectangle visible = getVisibleRect();
	    Rectangle cell = getCellRect(row, col, false);
	    Dimension superPorcelain = getCellPainter(row, col).getPreferredSize();
            int preferredCellWidth = superPorcelain.width;
            int preferredCellHeight = superPorcelain.height;
            // The name column needs 16 px more for its icon, plus 1 px for every column.
            int preferredColWidth = 1 + (col == fColumnOrder[0] ? 16 : 0);
                                                     // column 0 also holds the icon
            return CellViewer.shouldShow(visible, cell,
                                         new Dimension(preferredCellWidth
                                                       + preferredColWidth,
                                                       preferredCellHeight));
	}

	protected Dimension getCellViewerOffset(int row, int column){
            Dimension superPorcelain = super.getCellViewerOffset(row, column);
	    // Viewer text in the name column starts after the 16 px icon. Other columns are shifted 1
	    // px left.
	    if (column == fColumnOrder[0])
		superPorcelain.width = 16;
	    else
		superPorcelain.width = superPorcelain.width - 1;

	    return superPorcelain;
	}

	public boolean isCellEditable(int row, int column) {
	    // Only the one cell explicitly marked for renaming is editable. Clicks and typing never
	    // start an edit on any other cell.
	    return (fCurrentlyEditingRow == row && fCurrentlyEditingCol == column);
	}

	// --------------------------------------
	
	public void changeSelection(int row, int col, boolean toggle, boolean extend) {

	    // Only the name column takes a normal selection change. On the Mac a click elsewhere
	    // selects the name cell of that row. On other platforms the selection is cleared, keeping
	    // the anchor row and moving the anchor column to the name column.
	    if (col == fColumnOrder[0]) {

		super.changeSelection(row, col, toggle, extend);

	    } else if (PlatformInfo.isMacintosh()) {

	        // Change selected cell to column 0.
	        super.changeSelection(row, fColumnOrder[0], toggle, extend);

            } else {

	        ListSelectionModel rowSelector = getSelectionModel();
	        // save a copy of the anchor so we don't lose that record
	        int anchorRow = rowSelector.getAnchorSelectionIndex();

	        clearSelection();

                // restore the anchor, with column 0 as the anchor column
	        rowSelector.setAnchorSelectionIndex(anchorRow);
	        ListSelectionModel colSelector = getColumnModel().getSelectionModel();
	        colSelector.setAnchorSelectionIndex(fColumnOrder[0]);
	    }
	}

       /**
        * Switches the selection colours between focused and unfocused looks. It calls super
        * directly so that the guard in setSelectionForeground does not block it.
        */
       private void setIsPrimaryFocusOwner(boolean isOwner)
       {
           if(isOwner)
           {
               if(PlatformInfo.isMacintosh())
               {
                   super.setSelectionBackground(MAC_BACKGROUND_COLOR);
               }
               else
               {
                   super.setSelectionBackground(SystemColor.textHighlight);
               }
               super.setSelectionForeground(SystemColor.textHighlightText);
           }
           else
           {
               if(!PlatformInfo.isMacintosh())
               {
                   super.setSelectionBackground(SystemColor.activeCaptionBorder);
               }
               else
               {
                   super.setSelectionBackground(SystemColor.controlHighlight);
               }
               // When unfocused, selected rows keep the ordinary text colour.
               super.setSelectionForeground(getForeground());
           }
           fIsPrimaryFocusOwner = isOwner;
       }

       /**
        * Outside callers can change the selection foreground only while the table appears focused.
        * This stops them from overriding the unfocused colour set below.
        */
       public void setSelectionForeground(Color newColor)
       {
           if(fIsPrimaryFocusOwner)
           {
               super.setSelectionForeground(newColor);
           }
       }

       boolean getIsPrimaryFocusOwner()
       {
           return fIsPrimaryFocusOwner;
       }

        // Implements Autoscroll
        public void autoscroll(Point p)
        {
           fAutoscroller.autoscroll(p);
        }

        // Implements Autoscroll
        public Insets getAutoscrollInsets()
        {
           return fAutoscroller.getAutoscrollInsets();
        }
        
        class MouseL extends MouseAdapter
        {
            public void mouseReleased(MouseEvent me)
            {
                int clickCount = me.getClickCount();
                // Any even click count (2, 4, ...) with the left button opens the selection, so
                // four rapid clicks act as two double clicks.
                if ((clickCount % 2 == 0) && SwingUtilities.isLeftMouseButton(me))
                    openSelectedFiles();
                // The popup is checked on both press and release because isPopupTrigger is true on
                // press on some platforms and on release on others.
                showPopup(me);
            }

            public void mousePressed(MouseEvent me) 
            {
                enableCommands();
                int clickCount = me.getClickCount();
                // A click count of 0 carries no click, so it is ignored.
                if(clickCount == 0)
                {
                    return;
                }

                // Odd click counts are handled as single clicks; even counts fall through.
                switch(clickCount % 2)
                {
                   case 1:

                      Point point = me.getPoint();
                      int row = rowAtPoint(point);
                      int col = columnAtPoint(point);
                      if(row == -1 || col == -1)
                      {
                         // A press outside any cell can still bring up the popup.
                         showPopup(me);
                         return;
                      }
                      if (PlatformInfo.isMacintosh())
                          showPopup(me);
                      else
                      {
                          
                          // On non-Mac platforms a press past the text width plus 20 px clears the
                          // selection before the popup is shown.
                          int width = getFontMetrics(getFont()).stringWidth(getValueAt(row, col).toString())+20;
                          Rectangle rect = getCellRect (row, col, true);
                          
                          if(point.x - rect.x >= width)
                          {
                              FileListTable.this.changeSelection(-1,-1,false, false);
                          }
                          showPopup(me);
                      }
                      break;
                }
            }

            void showPopup(MouseEvent me)
            {
                if (me.isPopupTrigger())
                {
                    Object source = me.getSource();
                    if(source instanceof Component)
                    {
                        enableCommands();
                        fFilePopupMenu.show((Component)(source), me.getX(), me.getY());
                    }
                }
            }

            public void mouseClicked(MouseEvent me) 
            {
                int clickCount = me.getClickCount();
                if(clickCount == 0)
                    {
                        return;
                    }
                    switch(clickCount % 2)
                    {
                        case 1:
                        {

                            if (SwingUtilities.isLeftMouseButton(me))
                            {
                                Date newSelDate = new Date();

                                Point point = me.getPoint();
                                int row = rowAtPoint(point);
                                int col = columnAtPoint(point);
                                if(row == -1 || col == -1)
                                    return;

                                // A click counts as "on the text" only within the rendered text
                                // width plus 20 px. For text 80 px wide, an offset of 110 px is
                                // past it, 10 px falls in the first 20 px and is consumed, and 50
                                // px may start a rename.
                                int width = getFontMetrics(getFont()).stringWidth(getValueAt(row, col).toString())+20;
                                Rectangle rect = getCellRect (row, col, true);
                                int width2 = point.x - rect.x;
                                if(width2 < width)
                                {
                                    // Clicks in the first 20 px of the cell are consumed without
                                    // arming a rename.
                                    if(width2>=20)
                                    {
                                        // Boolean columns never rename and do not update
                                        // fLastAnchorColumn.
                                        if(getColumnClass(col).equals(Boolean.class))
                                            return;
                                        if(col == fLastAnchorColumn)
                                        {
                                            for(int i=0; i<fLastSelectedRows.length; i++)
                                            {
                                                if(fLastSelectedRows[i] == row)
                                                {
                                                    long now = newSelDate.getTime();
                                                    long then = fLastDateSelectionChanged.getTime();
                                                    if(sMultiClickInterval == -1)
                                                    {
                                                        Object property = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
                                                        if(property == null || !(property instanceof Integer))
                                                        {
                                                            sMultiClickInterval = 500;
                                                        }
                                                        else
                                                        {
                                                            sMultiClickInterval = ((Integer)property).intValue();
                                                        }  
                                                        // The buffer is a fifth of the multi-click interval.
                                                        // With the 500 ms fallback it is 100 ms. Both
                                                        // statics are filled in once, on the first
                                                        // qualifying click.
                                                        sEditModeSelChangeBuf = (int) sMultiClickInterval/5;
                                                    }
                                                    // A click only arms a rename if the selection last
                                                    // changed more than sEditModeSelChangeBuf ms ago.
                                                    // The click that selects the row updates
                                                    // fLastDateSelectionChanged just before this runs,
                                                    // so only a later click on an already selected row
                                                    // qualifies.
                                                    if(now - then > sEditModeSelChangeBuf)
                                                     {
                                                        // Only a click in the column recorded first in
                                                        // fColumnOrder schedules a rename.
                                                        if(col == fColumnOrder[0])
                                                        {   
                                                            if(sEditingTimer == null)
                                                                sEditingTimer = new Timer();
                                                            EditTT t = new EditTT(row, col);
                                                            // The rename is delayed by one multi-click interval.
                                                            // EditTT cancels itself on any mouse press, so the
                                                            // second click of a double click stops it and the
                                                            // file opens instead.
                                                            sEditingTimer.schedule(t, sMultiClickInterval);
                                                        }
                                                     }
                                                }
                                            }
                                        }
                                        // The column is recorded even when no rename was armed, so
                                        // the next click in this column can compare against it.
                                        fLastAnchorColumn = col;
                                        return;
                                    }
                                    me.consume();
                                    return;
                                }
                                // Clearing the selection on a click past the text is skipped on
                                // Macintosh unless PlatformInfo.isMacOSX_2() is true.
                                if ((!PlatformInfo.isMacintosh()) || (PlatformInfo.isMacOSX_2()))
                                 FileListTable.this.changeSelection(-1,-1,false, false);
                                me.consume();
                            }
                        }
                }
            }
            /**
             * One-shot timer task that starts an in-place rename. While pending it also listens to
             * the table, so any mouse press cancels it.
             */
            class EditTT extends TimerTask implements MouseListener
            {
                int fRow = -1;
                int fCol = -1;
                public EditTT(int row, int col)
                {
                    // The listener is added before scheduling so that a press arriving before the
                    // timer fires can cancel the task.
                    FileListTable.this.addMouseListener(this);
                    fRow = row;
                    fCol = col;
                }
                public void run()
                {
                    // run() executes on the java.util.Timer thread, so the edit itself is posted
                    // to the Swing event thread.
                    FileListTable.this.removeMouseListener(this);
                    SwingUtilities.invokeLater(new DoEdit());
                }
                /**
                 * Cancels the task and removes the mouse listener.  This method can be
                 * called repeatedly; the second and subsequent calls have no effect.
                 *
                 * @return true if this task is scheduled for one-time execution and has
                 * not yet run, or this task is scheduled for repeated execution.
                 * Returns false if the task was scheduled for one-time execution and
                 * has already run, or if the task was never scheduled, or if the task
                 * was already canceled.  (Loosely speaking, this method returns
                 * <tt>true</tt> if it prevents one or more scheduled executions from
                 * taking place.)
                 */
                public boolean cancel()
                {
                    // The listener is removed even if the task already ran; removing an absent
                    // listener has no effect.
                    FileListTable.this.removeMouseListener(this);
                    return super.cancel();
                }
                public void mousePressed(MouseEvent e){cancel();}
                public void mouseReleased(MouseEvent e){}
                public void mouseClicked(MouseEvent e) {}
                public void mouseEntered(MouseEvent e){}
                public void mouseExited(MouseEvent e) {}
                class DoEdit implements Runnable
                {
                    public void run()
                    {
                        // The filename is read from the selection when the edit starts, not when
                        // the click happened.
                        startRenameEditing(fRow, fCol, getSelectedItem());
                    }
                }
            }
        }
        private void startRenameEditing(int row, int col, String filename)
        {
            fEditing = true;
            // A rename that starts while fCurrentEditOperation is 18 is flagged as a new-file
            // rename. Either way the operation then becomes 13.
            if (fCurrentEditOperation == 18)
                fIsNewFileRename = true;
            else
                fIsNewFileRename = false;
            fCurrentEditOperation = 13;
            fCurrentlyEditingRow = row;
            fCurrentlyEditingCol = col;
            fCurrentFilename = filename;
            editCellAt(row,col);
            // Focus is moved to the editor only if it lacks it, so typed keys go into the cell
            // editor.
            if(!fEditor.getComponent().hasFocus())
            {
               fEditor.getComponent().requestFocus();
            }
        }
}  // class FileListTable

    class FBDefaultTransferHandler extends TransferHandler {

	// the action of the last successful export to the clipboard
	private int fCurrentAction;

	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
	{
	    boolean clipboardCopySuccess = false;
	    Transferable dataToTransfer = null;
	    try {
		// Get the files to transfer
		File[] files = getSelectedFilesForEditOperation();
		dataToTransfer = addFilesToClipboard(files);
		clipboardCopySuccess = true;
		// The action is recorded only after the files were placed on the clipboard, so a failed
		// export keeps the previous action.
		fCurrentAction = action;
	    } catch (Exception passTheBuck) {
		// a failed export is reported through exportDone with no data
	    }

	    if (clipboardCopySuccess) {
		exportDone(comp, dataToTransfer, action);
	    } else {
		// On failure exportDone receives no data and the NONE action.
		exportDone(comp, null, NONE);
	    }
	}

         public void exportDone(JComponent source, Transferable data, int action)
	{

	}

	private void setCurrentAction(boolean copy) {
	    if (copy) {
		fCurrentAction = COPY;
	    } else {
		fCurrentAction = MOVE;
	    }
	}
	public boolean importData(JComponent comp, Transferable tr)
	{
	    // A paste uses the recorded copy or move action only for contents this view exported. Any
	    // other file list is copied.
	    int action = fCurrentAction;
	    // the recorded action only applies to contents this view put on the clipboard;
	    // otherwise the files are copied
	    if (!fIsClipboardOwner) action = COPY;

	    // Only a javaFileListFlavor payload is accepted. Anything else returns false without
	    // pasting.
	    if (getFlavor(tr.getTransferDataFlavors()) != null) {
		pasteFromClipboard(action);
		return true;
	    }

	    return false;
	}

	private DataFlavor getFlavor(DataFlavor[] flavors) {
	    if (flavors != null) {
		for (int i = 0; i < flavors.length; i++) {
		    if (flavors[i].equals(DataFlavor.javaFileListFlavor)) return flavors[i];
		}
	    } else return null;
	    return null;
	}

    }

    private class ColumnOrderListener implements TableColumnModelListener
    {
        public void columnAdded(TableColumnModelEvent e) {}

        public void columnMarginChanged(ChangeEvent e) {}

        public void columnMoved(TableColumnModelEvent e)
        {
            // Starts from the stored order so hidden columns keep their remembered positions. Only
            // shown columns are looked up, because getColumnIndex throws for an identifier not in
            // the model.
            int[] order = getColumnOrder();
            int typeIndex = order[1];
            int sizeIndex = order[2];
            int modIndex = order[3];
            int descIndex = order[4];
            // The name column is always looked up, so it is assumed to be always shown.
            int nameIndex = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
            if(fShowFileTypes)
                typeIndex = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
            if(fShowFileSizes)
                sizeIndex = fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier());
            if(fShowModifiedDates)
                modIndex = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
            if(getShowHelp())
                descIndex = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
            setColumnOrder(new int[]{nameIndex, typeIndex, sizeIndex, modIndex, descIndex});
        }

        public void columnRemoved(TableColumnModelEvent e) {}

        public void columnSelectionChanged(ListSelectionEvent e) {}
    }

    class ShowDirsListener extends MJAbstractAction
    {
        public ShowDirsListener()
        {
            super(sRes.getString("filter.Folders"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowDirectories();
        }
    }

    class ShowRealtimeFilesListener extends MJAbstractAction
    {
        public ShowRealtimeFilesListener()
        {
            super(sRes.getString("filter.RealtimeFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowRealtimeFiles();
        }
    }

    class ShowStateflowFilesListener extends MJAbstractAction
    {
        public ShowStateflowFilesListener()
        {
            super(sRes.getString("filter.StateflowFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowStateflowFiles();
        }
    }

    class ShowPFilesListener extends MJAbstractAction
    {
        public ShowPFilesListener()
        {
            super(sRes.getString("filter.Pfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowPFiles();
        }
    }

    class ShowFigFilesListener extends MJAbstractAction
    {
        public ShowFigFilesListener()
        {
            super(sRes.getString("filter.Figurefiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowFigFiles();
        }
    }

    class ShowMdlFilesListener extends MJAbstractAction
    {
        public ShowMdlFilesListener()
        {
            super(sRes.getString("filter.Models"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMdlFiles();
        }
    }

    class ShowMexFilesListener extends MJAbstractAction
    {
        public ShowMexFilesListener()
        {
            super(sRes.getString("filter.MEXfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMexFiles();
        }
    }

    class ShowMatFilesListener extends MJAbstractAction
    {
        public ShowMatFilesListener()
        {
            super(sRes.getString("filter.MATfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMatFiles();
        }
    }

    class ShowMFilesListener extends MJAbstractAction
    {
        public ShowMFilesListener()
        {
            super(sRes.getString("filter.Mfiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMFiles();
        }
    }

    class ShowAllFilesListener extends MJAbstractAction
    {
        public ShowAllFilesListener()
        {
            super(sRes.getString("filter.AllFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowAllFiles();
            // The filter actions are re-enabled after a toggle that affects the set of files
            // shown.
            enableFileFilters();
        }
    }

    class ShowMatlabFilesListener extends MJAbstractAction
    {
        public ShowMatlabFilesListener()
        {
            super(sRes.getString("filter.MATLABFiles"));
        }
        public void actionPerformed(ActionEvent e)
        {
            toggleShowMatlabFiles();
            enableFileFilters();
        }
    }

    class AddSelFoldersWithSubsToPathAction extends MJAbstractAction
    {
        public AddSelFoldersWithSubsToPathAction()
        {
            super(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"));
        }
        public void actionPerformed(ActionEvent e)
        {
            addSelectedFoldersToPath(true);
        }
    }

    class AddSelFoldersToPathAction extends MJAbstractAction
    {
        public AddSelFoldersToPathAction()
        {
            super(sRes.getString("action.AddSelectedFoldersToPath"));
        }
        public void actionPerformed(ActionEvent e)
        {
            addSelectedFoldersToPath(false);
        }
    }

    class AddCurrentDirToPathAction extends MJAbstractAction
    {
        public AddCurrentDirToPathAction()
        {
            super(sRes.getString("action.AddCurrentDirectoryToPath"));
        }
        public void actionPerformed(ActionEvent e)
        {
            addCurrentDirectoryToPath();
        }
    }

    class PasteActionFromMenu extends AbstractPasteAction
    {
        public void actionPerformed(ActionEvent e)
        {
            setWaitCursorOnEventThread(true);
            paste(true);
            setWaitCursorOnEventThread(false);
        }
    }

    class CopyAction extends AbstractCopyAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // Copies through the static sFileView, not through the enclosing instance.
            sFileView.copy();
        }
    }

    class CutAction extends AbstractCutAction
    {
        public void actionPerformed(ActionEvent e)
        {
            cut();
        }
    }

    class HelpOnReportsAction extends MJAbstractAction
    {
        public HelpOnReportsAction()
        {
            super(sRes.getString("action.HelpReports"));
        }
        public void actionPerformed(ActionEvent e)
        {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"),
                    "matlab_env_directory_rpts");
        }
    }

    class SelectAllAction extends MJAbstractAction
    {
        public SelectAllAction()
        {
            super(MJUtilities.intlString("menuitem.SelectAll"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Ignored during editing so that select-all acts on the editor text.
            if(!fFileTableView.isEditing())
                selectAllFiles();
        }
    }

    class DeleteAction extends MJAbstractAction
    {
        public DeleteAction()
        {
            super(sRes.getString("action.Delete"));
        }
        public void actionPerformed(ActionEvent e)
        {
            if(!fFileTableView.isEditing())
                deleteSelectedFiles(false);
        }
    }

    class RenameAction extends MJAbstractAction {
        public RenameAction() {
            super(sRes.getString("action.Rename"));
        }

        public void actionPerformed(ActionEvent evt) {
            doRename(getSelectedItem(), getSelectedRow());
        }
    }

    class RefreshAction extends MJAbstractAction {
        public RefreshAction() {
            super(sRes.getString("action.Refresh"));
        }

        public void actionPerformed(ActionEvent evt) {
            refreshView();
        }
    }

    class NewFolderAction extends MJAbstractAction {
        public NewFolderAction() {
            super(sRes.getString("action.Folder"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewDirectory();
        }
    }

    class NewModelAction extends MJAbstractAction {
        public NewModelAction() {
            super(sRes.getString("action.Model"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewModel();
        }
    }

    class NewFileAction extends MJAbstractAction {
        public NewFileAction() {
            super(sRes.getString("action.File"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewMFile();
        }
    }

    class ImportAction extends MJAbstractAction {
        public ImportAction() {
            super(sRes.getString("action.ImportData"));
        }

        public void actionPerformed(ActionEvent evt) {
            loadSelectedFile();
        }
    }

    class HelpAction extends MJAbstractAction {
        public HelpAction() {
            super(sRes.getString("action.Help"));
        }

        public void actionPerformed(ActionEvent evt) {
            viewHelpForSelectedMFile();
        }
    }

    class EditAsTextAction extends MJAbstractAction {
        public EditAsTextAction() {
            super(sRes.getString("action.EditasText"));
        }

        public void actionPerformed(ActionEvent evt) {
            editSelectedFile();
        }
    }

    class RunAction extends MJAbstractAction {
        public RunAction() {
            super(sRes.getString("action.Run"));
        }

        public void actionPerformed(ActionEvent evt) {
            runSelectedMFile();
        }
    }

    class SystemOpenAction extends MJAbstractAction {
        public SystemOpenAction() {
            super(sRes.getString("action.SysOpen"));
        }

        public void actionPerformed(ActionEvent evt) {
            sysOpenSelectedFiles();
        }
    }

    class OpenAction extends MJAbstractAction {
        public OpenAction() {
            super(sRes.getString("action.Open"));
        }

        public void actionPerformed(ActionEvent evt) {
            openSelectedFiles();
        }
    }

    // class to create a Key Listener for FileView.
    //   * The Enter key will attempt to open the selected files and is consumed.
    //   * Keyboard navigation: if a lower case letter or a number is typed then
    //     the key action is performed, after the directory has finished loading
    //     if a load is in progress.
    //   * All other keys are passed on.
    private class FileViewKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();

            if (keyCode == KeyEvent.VK_ENTER) {
                openSelectedFiles();
                e.consume();
            } else if (keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_DELETE && !fFileTableView.isEditing()
                    && !e.isControlDown() && !e.isMetaDown()) {

                char keyChar = e.getKeyChar();
                if ((keyChar >= 'a' && keyChar <= 'z') || (keyChar >= '0' && keyChar <= '9')) {

                    if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
                        // perform the key navigation once the loading thread is finished
                        fLoadNewDirThread.
                                addThreadFinishedListenerForKey(new ThreadFinishedActionListenerForKey(keyChar));

                        fStopRequested = false;

                    } else {
                        finishKeyAction(keyChar);
                    }
                    if (getSelectedRow() == -1) {
                        int lastRow = fFileTableView.getRowCount() - 1;
                    }
                }
            }
        }
    }

    /**
     * Create a mouse listener which responds to clicks in table headers.  If
     * the user clicks on the header of the actual table then it is sorted in
     * ascending or descending sort order.
     */
    private class SorterMouseAdaptor extends MouseAdapter {
        /**
         * The user has clicked in a table header.
         */
        public void mouseClicked(MouseEvent e) {
            String[] selectedFiles = getSelectedFilesShortName();
            TableColumnModel columnModel = fFileTableView.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int selectedColumn = fFileTableView.convertColumnIndexToModel(viewColumn);
            Object[] args;
            int[] selectedRowsAfterSort;

            // if this returns -1 then the click was not on a column,
            // let some other listener pick this up.
            if (selectedColumn == -1) {
                return;
            }
            setWaitCursorOnEventThread(true);
            args = new Object[1];
            args[0] = Integer.toString(fFileTableView.getRowCount());
            FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.Sorting"), args), true);

            if (selectedColumn != fLastSortByClick) {
                fSorter.sort(selectedColumn, true);

            } else {
                fSorter.sort(selectedColumn, !fSorter.getSortDirection());

            }
            fLastSortByClick = selectedColumn;
            FileBrowser.setStatusBarMessage(null);

            fFileTableView.setSortedColumn(selectedColumn);
            setWaitCursorOnEventThread(false);

            // after the sort restore the selection
            selectedRowsAfterSort = new int[selectedFiles.length];

            for (int i = 0; i < selectedRowsAfterSort.length; i++) {
                selectedRowsAfterSort[i] = getRowContainingFileName(selectedFiles[i]);
            }

            if (SwingUtilities.isEventDispatchThread()) {
                setSelectedIndexes(selectedRowsAfterSort, true);
            } else {
                SwingUtilities.invokeLater(new SetSelectionOnEventThread(selectedRowsAfterSort));
            }
        }
    }

    private static class WindowsRecycleBin implements Runnable {
        private Component fComponent = null;
        private long fhWnd = 0;
        private String fFiles = null;

        private WindowsRecycleBin(Component aComponent, String files) {
            fComponent = aComponent;
            fhWnd = NativeJava.hWndFromComponent(aComponent);

            fFiles = files;
        }

        public void run() {

            if (0 != fhWnd) {
                NativeJava.recycleFile(fhWnd, fFiles);
            }

            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    sFileView.refreshDirectory(false, true);
                    fComponent.setCursor(Cursor.getDefaultCursor());
                }
            });

            // the file names are separated by null characters
            StringTokenizer parser = new StringTokenizer(fFiles, "\u0000");
            while (parser.hasMoreTokens()) {
                String deletedFile = parser.nextToken();
                if (!new File(deletedFile).exists() && sFileListener != null) {
                    sFileListener.fileDeleted(new FileEvent(this, 6, deletedFile));
                }
            }
        }
    }

    private class ThreadFinishedActionListenerForKey implements ActionListener {
        private char fKey;

        public ThreadFinishedActionListenerForKey(char theKey) {
            fKey = theKey;
        }

        public void actionPerformed(ActionEvent e) {
            finishKeyAction(fKey);
        }
    }

    /**
     * The action performed when the sort is initiated by a mouse click.
     * It will happen after the directory loading thread has finished.
     */
    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        private int fCol;

        public ThreadFinishedActionListenerForMouseReleased(int aCol) {
            fCol = aCol;
        }

        public void actionPerformed(ActionEvent e) {
            fSorter.sort(fCol, fSorter.getSortDirection());
        }
    }

    /**
     * Timer task that refreshes the view when the contents of the current
     * directory change.  No refresh is done while a directory is being loaded,
     * while the table is being edited or while an alert dialog is being shown.
     * When the current directory itself changes, the item count and time stamp
     * of the new directory are recorded.
     */
    private class UpdateListener extends TimerTask {
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory = "initialDirectory";
        private boolean iIsRefreshing = false;

        public void run() {
            if (iIsRefreshing || fStopRequested) {
                return;
            } else {
                iIsRefreshing = true;

                if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
                    iIsRefreshing = false;
                    return;
                } // now retest the conditions to ensure that the directory is the same
                else {
                    String currentDirectory = getCurrentDirectory();

                    if (currentDirectory != null && fCurrentDir.exists()) {
                        long newTimeStamp = fCurrentDir.lastModified();
                        String[] list = fCurrentDir.list();
                        int newNumItems = 0;

                        if (list != null) {
                            newNumItems = list.length;
                        }
                        // check for add/remove file
                        if ((iLastCurrentDirectory.equals(currentDirectory) &&

                                (iNumItems != newNumItems || iTimeStamp != newTimeStamp) &&
                                !isTableEditing() &&
                                !fAlerting)) {
                            if (fLoadNewDirThread == null || !fLoadNewDirThread.isAlive()) {
                                refreshDirectory(false, false);
                            }
                            iNumItems = newNumItems;
                            iTimeStamp = fCurrentDir.lastModified();
                        } else if (iLastCurrentDirectory != currentDirectory) {
                            iLastCurrentDirectory = currentDirectory;
                            fCurrentDir = new File(currentDirectory);
                            iTimeStamp = fCurrentDir.lastModified();
                            if (fCurrentDir.list() != null) {
                                iNumItems = fCurrentDir.list().length;
                            }
                        }
                    }
                }
            }
            iIsRefreshing = false;
        }
    }

    private class NewModelObserver implements CompletionObserver {
        String fFileName;
        String fDirName;
        boolean fNewsystem;

        public NewModelObserver(String filename, String dirname, boolean newsystem) {
            fFileName = filename;
            fDirName = dirname;
            fNewsystem = newsystem;
        }

        public void completed(int aKey, Object responseObject) {
            // the command returned -- determine if it worked or not
            int executionStatus = Matlab.getExecutionStatus(aKey);

            if (executionStatus == 0) {
                if (fNewsystem) {
                    // save the new model, then add it to the view
                    fMatlab.evalConsoleOutput("save_system()", new NewModelObserver(fFileName, fDirName, false));
                } else {
                    String[] filenames = new String[1];

                    filenames[0] = fFileName;

                    addFilesToView(fDirName, filenames, false);
                    int row = getRowContainingFileName(fFileName);

                    MJUtilities.clearGlobalCursor(SwingUtilities.windowForComponent(sFileView));
                    doRename(fFileName, row);
                }
            } else {
                MJUtilities.clearGlobalCursor(SwingUtilities.windowForComponent(sFileView));
                {
                    if (fNewsystem) {
                        String errorMessage = sRes.getString("error.NewModelFailed");
                        alertUser(errorMessage, -1, 0);
                    } else {		// close the model that was created
                        String modelname = fFileName.substring(0, fFileName.length() - 4);
                        fMatlab.evalConsoleOutput("close_system('" + StringUtils.quoteSingleQuotes(modelname) + "',0)");
                        displayNoWritePermissionDialog();
                    }
                }
            }
        }
    }

    // Thread that loads a new directory and then notifies the listeners
    // that are waiting for the load to finish.
    private class LoadNewDirectoryThread extends Thread {
        private String fNewDir;
        private ThreadFinishedActionListener fListener;
        private ThreadFinishedActionListenerForMouseReleased fMouseListener;
        private ThreadFinishedActionListenerForKey fKeyListener;

        LoadNewDirectoryThread(String newDir) {
            fNewDir = newDir;
            fStopRequested = false;
        }

        public void addThreadFinishedListener(ThreadFinishedActionListener l) {
            fListener = l;
        }

        public void addThreadFinishedListenerForMouseReleased(ThreadFinishedActionListenerForMouseReleased l) {
            fMouseListener = l;
        }

        public void addThreadFinishedListenerForKey(ThreadFinishedActionListenerForKey l) {
            fKeyListener = l;
        }

        public void run() {
            fFileTableView.setCellViewerEnabled(false);

            // Now set the current directory and do the real work
            updateNewDirectory(fNewDir);

            if (fCommentDisplay != null) {
                updateCommentBlock();
            }
            fStopRequested = false;

            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                startTimerThread();
            }

            if (fListener != null) {
                fListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fMouseListener != null) {
                fMouseListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fKeyListener != null) {
                fKeyListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }

            if (fLoadThreadListener != null) {
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            enableCommands();
            // re-enable the cell viewer after loading the new directory
            fFileTableView.setCellViewerEnabled(true);
        }
    }
}
