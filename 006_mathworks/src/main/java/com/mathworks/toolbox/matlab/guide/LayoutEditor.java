/*
 * Builds and runs one editor window per layout document: a frame whose card panel switches between
 * a design view (LayoutArea with rulers, grid, tool palette and optional toolbar) and a runtime
 * view (RuntimeArea). Menus, toolbar buttons, popups and Swing actions all issue integer command
 * IDs to a command center, which asks isCommandEnabled for state and calls doCommand to act;
 * LayoutCommandCenter copies each update onto the matching Swing action when this editor uses
 * Swing. Plain layouts are written and read through LayoutFormat, while figure-backed documents
 * receive their data in completed(), which fills the layout area and then posts ShowWindowEvent to
 * show the frame. Static fields track every open editor, the untitled counter and the cascading
 * window position, and closeWindow tears down dialogs, listeners, the figure and registry entries
 * in a fixed order.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.hg.types.HGColor;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandChain;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManagerListener;
import com.mathworks.mwt.window.MWWindowHider;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.matlab.guide.alignmenttool.AlignToolbar;
import com.mathworks.toolbox.matlab.guide.dragdrop.AddDragListener;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.GridDialog;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutGrid;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutGridTarget;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutRuler;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectBrowser;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.MObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.MObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.ToolPalette;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;
import com.mathworks.toolbox.matlab.guide.serialization.FileEvent;
import com.mathworks.toolbox.matlab.guide.serialization.FileListener;
import com.mathworks.toolbox.matlab.guide.serialization.LayoutFormat;
import com.mathworks.toolbox.matlab.guide.tabordereditor.TabOrderEditor;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.BrowserInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The Layout window.  This class is the top level container for the
 * design view, runtime execution view, menus, menu items, and tools.
 */
public class LayoutEditor extends MWCommandPanel
    implements UndoManagerListener, CompletionObserver, BrowserInfo,
    ObjectOwner
{

    ///////////////
    // constants //
    ///////////////

    public static ResourceBundle sLayoutBundle =
        ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");
    /**
     * Key under which the constructor registers this editor as a service on the layout area;
     * closeWindow removes the area's services again.
     */
    public static final String LAYOUT_EDITOR_SERVICE =
        "com/mathworks/toolbox/matlab/guide/LayoutEditor";
    /**
     * Used as the alert title when doOpenMRU cannot open a recent file.
     */
    public static String sProductName = "GUIDE";
    // Editor types
    public static final int STANDARD_TYPE = 0;
    /**
     * The type picks the palette registry, the file extension, the help entries, the window-name
     * word in menu labels and whether the document is backed by a figure; readDocumentFromFile
     * receives true exactly when the type is GOBJECT_TYPE (2).
     */
    public static final int DASHBOARD_TYPE = 1;
    public static final int GOBJECT_TYPE = 2;
    // modes
    public static final boolean LAYOUT_MODE = false;
    /**
     * fState holds one of these two values: false shows the design card and true the runtime card;
     * setState switches them, and isCommandEnabled disables ALL_EDIT_CMDS and ALL_LAYOUT_CMDS
     * while it is true.
     */
    public static final boolean RUN_MODE = true;
    ////////////////////////////////////////////////////////////////////////
    // Commands
    ////////////////////////////////////////////////////////////////////////
    // Commands are grouped in ranges: edit (200s), layout (300s),
    // view and tools (400s), help (500s) and recent files (600s).
    ////////////////////////////////////////////////////////////////////////
    static final int ALL_EDIT_CMDS = 200;
    /**
     * The ALL_*_CMDS values (200, 300, 400) are attached to whole menus, and the numbers after
     * each name single items; file and clipboard commands use negative IDs in the -101 to -109 and
     * -201 to -207 ranges instead.
     */
    static final int DUPLICATE = 201;
    static final int DISCONNECT = 202;
    // tools commands
    static final int INSPECT_THIS = 203;
    static final int PREFERENCES = 204;
    static final int GUI_EXPORT = 205;
    static final int EDIT_FIGUREBUTTONDOWNFCN = 211;
    static final int EDIT_WINDOWBUTTONDOWNFCN = 212;
    static final int EDIT_WINDOWBUTTONMOTIONFCN = 213;
    static final int EDIT_WINDOWBUTTONUPFCN = 214;
    static final int EDIT_FIGURECREATEFCN = 215;
    static final int EDIT_FIGUREDELETEFCN = 216;
    static final int EDIT_FIGURECLOSEREQUESTFCN = 217;
    static final int EDIT_FIGURERESIZEFCN = 218;
    static final int EDIT_FIGUREKEYPRESSFCN = 219;
    static final int EDIT_OBJECTCALLBACK = 220;
    static final int EDIT_OBJECTBUTTONDOWNFCN = 221;
    static final int EDIT_OBJECTCREATEFCN = 222;
    static final int EDIT_OBJECTDELETEFCN = 223;
    static final int ALL_LAYOUT_CMDS = 300;
    static final int SHOW_RESIZE_WINDOW = 301;
    static final int SHOW_ALIGN_WINDOW = 302;
    static final int SHOW_GRID_WINDOW = 303;
    static final int TOGGLE_SNAP = 304;
    // object commands
    static final int MOVE_TO_FRONT = 306;
    static final int MOVE_TO_BACK = 307;
    static final int MOVE_FORWARD = 308;
    static final int MOVE_BACKWARD = 309;
    static final int ALL_VIEW_CMDS = 400;
    static final int SHOW_INSPECTOR = 401;
    static final int SHOW_BROWSER = 402;
    static final int SHOW_CALLBACK_EDITOR = 403;
    /**
     * Marks the "view callbacks" submenu; updateCallbackMenu finds it by this command and fills it
     * with items numbered from EDIT_CALLBACK.
     */
    static final int CALLBACK_CMDS = 404;
    static final int COMPONENT_CALLBACK_CMDS = 405;
    static final int WINDOW_CALLBACK_CMDS = 406;
    static final int SHOW_PROPERTY_PAGE = 407;
    static final int APPLICATION_OPTIONS =
        451; // Application Options dialog
    static final int RUN = 452;
    static final int SHOW_MENU_EDITOR = 453;
    static final int SHOW_TAB_EDITOR = 454;
    // help commands
    static final int HELP = 501;
    static final int HELP_CREATING_GUIS = 502;
    /**
     * Recent-file commands: menu entry i (counting from 0) gets OPEN_MRU01 + i, and doOpenMRU
     * turns the command back into the 1-based list index, e.g. 603 gives 3.
     */
    static final int OPEN_MRU01 = 601;
    static final int OPEN_MRU02 = 602;
    static final int OPEN_MRU03 = 603;
    static final int OPEN_MRU04 = 604;
    static final int OPEN_MRU05 = 605;
    static final int OPEN_MRU06 = 606;
    static final int OPEN_MRU07 = 607;
    static final int OPEN_MRU08 = 608;
    static final int OPEN_MRU09 = 609;
    ////////////////////////////////////////////
    // messages (post event to do the command //
    ////////////////////////////////////////////
    static final int SELECTION_CHANGED = 1001;
    /**
     * These message IDs go through doCommand like any command: SELECTION_CHANGED re-queries
     * selection-dependent commands, CONTENT_CHANGED marks the document dirty, MAKE_CONNECTION
     * opens the connect dialog for the two marked controls.
     */
    static final int CONTENT_CHANGED = 1002;
    static final int MAKE_CONNECTION = 1003;

    /**
     * Public accessor for CONTENT_CHANGED, whose constant is package-private.
     */
    public static int getContentChangeCommandID() {
        return CONTENT_CHANGED;
    }
    ///////////////////////////////////////////////////////
    // callback commands start here
    ///////////////////////////////////////////////////////
    static final int EDIT_CALLBACK = 1100;

    /**
     * Card names for fTogglePanel; setState passes the same strings to CardLayout.show that the
     * constructor used when adding the cards.
     */
    private static final String LAYOUT_PAGE =
        ResourceManager.getString("string.layout");
    private static final String RUNTIME_PAGE =
        ResourceManager.getString("string.runtime");
    // default document size
    private static final int DEFAULT_WIDTH = 560;
    /**
     * Starting 560 x 420 size for both areas; completed() compares a figure's size with it before
     * moving the vertical ruler's label start.
     */
    private static final int DEFAULT_HEIGHT = 420;
    // Dialog results
    private static final int OK = 0;
    /**
     * OK and CANCEL are this class's own results from closeWindow, checkIfDirty, doSave and
     * doSaveAs; they are not MWAlert reply codes.
     */
    private static final int CANCEL = 1;
    /**
     * Evaluated through LayoutLooper.requestEval by the HELP command in dashboard editors.
     */
    private static final String kDialsHelpString = "gaugeshelp;";
    /**
     * Base name for new documents; the first one gets it unchanged and later ones get the running
     * counter appended, giving the base name, then base name plus 1, plus 2 and so on.
     */
    private static final String kUntitledString =
        ResourceManager.getString("string.untitled");
    ///////////////////////////////
    // static document information
    ///////////////////////////////
    private static final String kStandardExtension = ".gui";
    /**
     * getExtension maps the editor type to one of these; openLayoutEditor(File, int) tests only
     * the dashboard and figure extensions, so any other file name opens as the requested type or
     * as standard.
     */
    private static final String kDashboardExtension = ".dash";
    private static final String kFigureExtension = ".fig";
    /**
     * Palette panel that buildToolPalette switches to for dashboard editors.
     */
    private static final String kDashboardPanelString =
        ResourceManager.getString("string.gauges");
    private static final String kDashboardTypeString =
        ResourceManager.getString("string.dashboard");
    /**
     * One of these three words becomes fWindowName and is formatted into the run and edit-window
     * menu labels.
     */
    private static final String kWindowTypeString =
        ResourceManager.getString("string.window");
    private static final String kFigureTypeString =
        ResourceManager.getString("string.figure");
    /////////////////////////////////////////////
    // creation window bounds (static constants)
    /////////////////////////////////////////////
    private static final int INITIAL_HORIZONTAL_LOCATION = 20;
    /**
     * Cascade origin for new windows; untitledLayoutEditor steps away from it by the spacings and
     * wraps back when a frame would pass the screen edge, and hideWindow returns here when the
     * last window hides.
     */
    private static final int INITIAL_VERTICAL_LOCATION = 60;
    private static final int HORIZONTAL_SPACING = 10;
    private static final int VERTICAL_SPACING = 20;
    /**
     * Extra pixels added to a preferred size before setting the frame's content size: width only
     * in the constructor, both dimensions in completed().
     */
    private static final int DEFAULT_PADDING = 20;

    ///////////////////////////////////////////
    // Static variables shared by all LAYOUTs //
    ///////////////////////////////////////////

    private static int sCount = 0;
    /**
     * Number of visible editor frames, raised by showWindow and lowered by hideWindow; it is
     * clamped at zero, where the cascade position resets.
     */
    private static int sOpenCount = 0;
    /**
     * Next cascade position; the constructor reads it for the first bounds and
     * untitledLayoutEditor advances it after construction, so the next editor lands one step
     * further.
     */
    private static int sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
    private static int sVerticalLocation = INITIAL_VERTICAL_LOCATION;
    /**
     * Every constructed editor until closeWindow removes it; findLayoutEditor, getOpenGUI and the
     * auto-close of the browser and inspector all read this list.
     */
    private static Vector sLayoutEditors = new Vector();
    private static MWDialog sInitializationDialog = null;
    /**
     * Icon image loaded on first use and shared by every editor frame.
     */
    private static MWImageResource sLayoutImage = null;
    /**
     * Set when a layout call opened the inspector or object browser while it was closed; once the
     * last editor closes, closeWindow clears the flag and closes that tool if it is still open.
     */
    private static boolean sInspectorOpenFromLayout = false;
    private static boolean sBrowserOpenFromLayout = false;

    ///////////////////////
    // Layout components //
    ///////////////////////
    private ToolPalette fToolPalette;
    /**
     * MWT menu bar, built only for an MWFrame; setState looks up the RUN item in it to relabel it
     * and skips relabelling while this is null.
     */
    private MWMenuBar fMenuBar;
    /**
     * Either an MWToolbar or an MJToolBar in the stack panel's north slot; null while the toolbar
     * preference is off, and updatePrefs adds or removes it.
     */
    private Component fToolbar;
    private LayoutArea fLayoutArea;
    private RuntimeArea fRuntimeArea;
    /**
     * Grid shared by the layout area, both rulers (for grid width) and the snap menu items, which
     * follow it as LayoutGridTarget listeners.
     */
    private LayoutGrid fLayoutGrid;
    /**
     * CardLayout panel in the frame centre holding the design stack and the runtime area; setState
     * changes which card shows.
     */
    private MWPanel fTogglePanel;
    /**
     * Wraps either an MWFrame or an MJFrame so every frame operation goes through one place
     * regardless of frame kind.
     */
    private LayoutFrame fEditorFrame;
    private MWCommandCenter fCenter;
    /**
     * Undo history for the layout area; this editor listens to it so the undo and redo commands
     * re-enable as history changes.
     */
    private LayoutUndoManager fUndoManager;
    private PrefListener fPrefListener;

    ////////////////////
    // Document state //
    ////////////////////
    private File fFile;
    /**
     * fFile is the absolute file last read or written, null when untitled or after nameChanged
     * drops the link, and a null file sends doSave to doSaveAs. fHandle is the figure data from
     * completed(), null for editors with no figure; export, menu editor, tab editor and callback
     * editor are only enabled with it, RUN activates through the looper only with it, and
     * showMenuEditor reads it as a double array.
     */
    private Object fHandle;
    /**
     * Root object of the figure from completed(); getBean returns it for figure editors and
     * completed() registers it with the layout registry.
     */
    private Object fBean;

    ////////////////////////////////
    // Tool windows and dialogs   //
    ////////////////////////////////
    private AlignToolbar fAlignToolbar;
    /**
     * The alignment, grid and tab-order windows are built on first use and hidden rather than
     * destroyed between uses; closeWindow disposes whichever were built.
     */
    private MWFrame fAlignmentFrame;

    private GridDialog fGridDialog;
    private MWFrame fGridFrame;
    /**
     * At most one connect dialog exists: makeConnection disposes the old one first, and
     * ConnectDialogClosed clears this field when the dialog closes.
     */
    private ConnectDialog fConnectDialog;
    /**
     * Kept until its window closes, so showMenuEditor raises the existing editor instead of
     * building another.
     */
    private MenuEditor fMenuEditor;
    private MWFrame fTabFrame;
    private TabOrderEditor fTabEditor;

    /////////////////////////
    //Layout instance state //
    /////////////////////////
    private Rectangle fRuntimeBounds, fLayoutBounds;
    /**
     * fRuntimeBounds is the frame content rectangle for run mode and fLayoutBounds the one for
     * design mode; setDocumentLocation, setDocumentBounds and frameMoved keep their x and y equal,
     * while the layout size is larger because it holds palette, rulers and toolbar. fDirty enables
     * Save, fMarkDirtyLater holds a run-mode change until the return to layout mode, and fState is
     * the current mode.
     */
    private boolean fDirty, fMarkDirtyLater, fState;

    /**
     * One of the three *_TYPE constants, fixed at construction.
     */
    private int fType;
    private String fWindowName;

    /**
     * Created on the first addFileListener and set back to null when the last listener is removed,
     * so null means no listeners.
     */
    private Vector fFileListeners;
    /**
     * True when the document's file name had no period, so getDocumentName and the title leave the
     * extension off; nameChanged resets it when the file link is dropped.
     */
    private boolean fNoExtension;

    ///////////////////
    // Active window //
    ///////////////////
    private boolean fActive;

    ////////////////
    // Run state  //
    ////////////////
    private boolean fCurrentlyRunning = false;

    ///////////////////////
    // command selections
    ///////////////////////
    private boolean fShowToolBar = LayoutPrefs.sShowToolBar;
    /**
     * fShowToolBar and the four flags below it copy the layout preferences at construction;
     * updatePrefs compares fresh values with them and rebuilds only what changed.
     */
    private boolean fShowToolNames = LayoutPrefs.sShowToolNames;
    private boolean fShowConnect = LayoutPrefs.sShowConnect;
    private boolean fShowExtension = LayoutPrefs.sShowExtension;
    private boolean fShowFullPath = LayoutPrefs.sShowFullPath;
    /**
     * MWT View menu whose callbacks submenu selectionChanged rebuilds; stays null with the Swing
     * frame.
     */
    private MWMenu fViewMenu = null;
    /**
     * The callback submenu most recently rebuilt by updateCallbackMenu; doCommand indexes into it
     * to turn an MWT callback command back into a label.
     */
    private MWMenu fCallbackMenu = null;
    /////////////////////////////
    // multiple gui open issues //
    /////////////////////////////
    private static boolean sFirstLayoutCreated = false;
    /**
     * Marks the editor opened by newInitialLayoutEditor: completed() then skips the recent-file
     * entry and registry registration and closes the editor instead of showing it.
     */
    private boolean fIsSpeedupLayout = false;

    // turns on Swing by default on Macintosh.
    private static boolean sIsUsingSwing = PlatformInfo.isMacintosh();
    /**
     * Frame kind chosen for this editor when LayoutFrame was built; later calls to setUsingSwing
     * leave it unchanged.
     */
    private boolean fAmIUsingSwing;
    /**
     * Initial enabled state per command, built once by getInitialCommandState and applied to both
     * the command center and the Swing actions.
     */
    private Hashtable fCommandsState;
    /////////////////
    // constructor //
    /////////////////

    private LayoutEditor(int type) {
        // Editors are created only through the static factories, which also name and place them;
        // setting this flag first tells newInitialLayoutEditor that an editor already exists.
        sFirstLayoutCreated = true;
        // fType must be set before the LayoutFrame below, whose Swing branch builds help actions
        // by type, and before buildToolPalette and the popup builders read it.
        fType = type;
        // layout panel init
        setLayout(new BorderLayout());
        setOpaque(false);
        setOpaqueInsets(false);
        setName("Layout Editor");
        // get the window prefix for the run menu item
        switch (fType) {
            // fWindowName fills the placeholder in the run and edit-window menu labels. The Swing
            // actions (made with the frame below) and the MWT menu bar read it when they are
            // built, and setState reads it on every mode switch.
            case LayoutEditor.DASHBOARD_TYPE :
                {
                    fWindowName = kDashboardTypeString;
                    break;
                }
            case LayoutEditor.GOBJECT_TYPE :
                {
                    fWindowName = kFigureTypeString;
                    break;
                }
            default :
                {
                    fWindowName = kWindowTypeString;
                }
        }
        // frame init
        fEditorFrame = new LayoutFrame();
        // The frame wrapper created just above has already built the Swing actions when Swing is
        // in use; no command center exists yet, so those actions took their first state from
        // getInitialCommandState.
        getFrame().setName(
            sLayoutBundle.getString("frame.layout_editor"));
        // create window handler and undo manager
        new WindowHandler(getFrame());
        // The window handler created above routes activation to setActive and close requests to
        // checkIfDirty and closeWindow, and no reference to it is kept; this editor listens to its
        // own undo manager so undo and redo re-enable as history changes.
        fUndoManager = new LayoutUndoManager();
        fUndoManager.addUndoManagerListener(this);

        // area creation
        fRuntimeArea = new RuntimeArea(this);

        // The runtime area is created before the layout area because the layout area's constructor
        // takes it.
        fRuntimeArea.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // signup for frame events for moving in standard GUI windows
        if (fType != GOBJECT_TYPE
            || (fType == GOBJECT_TYPE && PlatformInfo.isMacintosh())) {
            // Move and resize tracking is attached for standard and dashboard editors and for
            // figure editors on Macintosh; frameMoved ignores figures, while frameResized relays
            // out the toggle panel for them.
            getFrame().addComponentListener(new FrameMoved());
        }

        // Runtime bounds start at the current cascade position with the default size;
        // untitledLayoutEditor advances the cascade only after this constructor returns.
        fRuntimeBounds =
            new Rectangle(
                sHorizontalLocation,
                sVerticalLocation,
                DEFAULT_WIDTH,
                DEFAULT_HEIGHT);
        fLayoutArea = new LayoutArea(DEFAULT_WIDTH, DEFAULT_HEIGHT, fRuntimeArea);
        // This editor becomes the layout area's next command target.
        fLayoutArea.setNextTarget(this);
        fLayoutArea.setUndoManager(fUndoManager);
        fLayoutGrid = new LayoutGrid();
        fLayoutArea.setGrid(fLayoutGrid);
        // Add the ToolPalette to the LayoutArea.
        fToolPalette = buildToolPalette();
        // The palette's drag listener needs the layout area, so the palette is built after the
        // area exists.
        fLayoutArea.setPalette(fToolPalette);


        // command center init
        fCenter = buildCommandCenter(fLayoutArea);
        // The command center is built on the layout area and must exist before the toolbar and
        // menu bar below, both of which bind to getCommandCenter().
        setCommandCenter(fCenter);
        fLayoutArea.setCommandCenter(fCenter);
        MWScrollPanel scrollPanel = new MWScrollPanel(fLayoutArea);
        scrollPanel.setInsets(false, false, false, false);
        add(scrollPanel, BorderLayout.CENTER);
        add(fToolPalette, BorderLayout.WEST);
        // The stack panel holds this panel in its centre and the optional toolbar on top; from
        // here on getParent() is the stack panel, which the size calculations and updatePrefs rely
        // on.
        MWPanel stackPanel = new MWPanel(new BorderLayout());
        stackPanel.setOpaque(false);
        stackPanel.add(this, BorderLayout.CENTER);
        if (fShowToolBar) {
            fToolbar = fEditorFrame.createLayoutToolbar();
            stackPanel.add(fToolbar, BorderLayout.NORTH);
        }

        fTogglePanel = new MWPanel(new CardLayout());
        fTogglePanel.setOpaque(false);
        getFrame().add(fTogglePanel, BorderLayout.CENTER);

        // add the layout and runtime pages
        fTogglePanel.add(stackPanel, LAYOUT_PAGE);
        fTogglePanel.add(fRuntimeArea, RUNTIME_PAGE);

        // create rulers
        LayoutRuler hRuler = null;
        LayoutRuler vRuler = null;
        // For figures, add 420 to vertical ruler beginning label
        int rulerOffset = (fType == GOBJECT_TYPE) ? 420 : 0;
        // Both rulers take the grid width so their ticks match the grid; the layout area keeps
        // them so setActive and setState can switch their trackers.
        hRuler = new LayoutRuler(fLayoutArea, 1, 0);
        vRuler = new LayoutRuler(fLayoutArea, 0, rulerOffset);
        hRuler.setGridWidth(fLayoutGrid.getGridWidth());
        vRuler.setGridWidth(fLayoutGrid.getGridWidth());
        fLayoutArea.setHRuler(hRuler);
        fLayoutArea.setVRuler(vRuler);

        // scroll panel init
        scrollPanel.add(hRuler, BorderLayout.NORTH);
        scrollPanel.add(vRuler, BorderLayout.WEST);
        scrollPanel.add(LayoutRuler.buildMitre(), "Northwest");
        scrollPanel.addScrollTarget(hRuler);
        scrollPanel.addScrollTarget(vRuler);

        // Built after the command center and the grid exist, because buildMenuBar binds items to
        // the center and registers the snap item on the grid.
        fEditorFrame.addLayoutMenuBar();

        fLayoutArea.addService(LAYOUT_EDITOR_SERVICE, this);
        // -- Save the layout bounds from the preferred size
        Dimension minDim = getParent().getPreferredSize();
        // Layout bounds come from the stack panel's preferred size plus DEFAULT_PADDING in width
        // only, at the same cascade position as the runtime bounds; the frame content takes them
        // since the editor starts in layout mode.
        fLayoutBounds =
            new Rectangle(
                sHorizontalLocation,
                sVerticalLocation,
                minDim.width + DEFAULT_PADDING,
                minDim.height);
        setContentBounds(fLayoutBounds);

        //PREF CHANGED LISTENER
        fPrefListener = new PrefChanged();
        // Listens to the "Layout" preference group; closeWindow removes this listener.
        Prefs.addListener(fPrefListener, "Layout");
        addToLayoutEditorList(this);
        // Standard and dashboard editors get their popups now; figure editors get them from
        // ShowWindowEvent after completed(), which is when the figure-only parts of the popups are
        // built.
        if (fType != GOBJECT_TYPE) {
            fLayoutArea.setObjectPopup(buildObjectPopup());
            fLayoutArea.setWindowPopup(buildWindowPopup());
        }
    }

    /**
     * Resource label followed by the runtime area's name in brackets.
     */
    public String toString() {
        return ResourceManager.getString("string.layout_document")
            + " ["
            + fRuntimeArea.getName()
            + "]";
    }

    //////////////////////////////
    // command center interface //
    //////////////////////////////

    private MWCommandCenter buildCommandCenter(MWCommandChain chain) {
        // initialize command center
        fCenter = new LayoutCommandCenter(chain, 40);

        // Every command in the initial-state table is set before the center is returned, so items
        // start in the right state without an updateCommand; the same table seeds the Swing
        // actions.
        Hashtable initCommandState = getInitialCommandState();
        Enumeration keys = initCommandState.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            fCenter.setCommandEnabled(
                (Integer) key,
                ((Boolean) initCommandState.get(key)).booleanValue());
        }

        return fCenter;
    }

    private ToolPalette buildToolPalette() {
        // The second constructor argument is fixed true for dashboards and false for figures and
        // follows the connect preference for standard layouts; the tool-names preference applies
        // to all three, and updatePrefs calls this again when either preference changes.
        ToolPalette customPalette = null;

        // create palette with combinations of registries
        switch (fType) {
            case DASHBOARD_TYPE :
                {
                    customPalette =
                        new ToolPalette(
                            ToolRegistry.getStandardToolRegistry(),
                            true,
                            fShowToolNames,
                            new AddDragListener(fLayoutArea));
                    // Dashboard editors open the palette on the gauges panel.
                    customPalette.changePanel(kDashboardPanelString);
                    break;
                }
            case GOBJECT_TYPE :
                {
                    customPalette =
                        new ToolPalette(
                            ToolRegistry.getUIControlToolRegistry(),
                            false,
                            fShowToolNames,
                            new AddDragListener(fLayoutArea));
                    break;
                }
            default :
                {
                    customPalette =
                        new ToolPalette(
                            ToolRegistry.getStandardToolRegistry(),
                            fShowConnect,
                            fShowToolNames,
                            new AddDragListener(fLayoutArea));
                }
        }

        return customPalette;
    }

    /**
     * Context menu for selected objects: clipboard items use the negative edit IDs, then ordering,
     * inspector, browser and editor items. As a DynamicMenu it rebuilds its callbacks submenu,
     * present only for figures, each time it shows.
     */
    private MWMenu buildObjectPopup() {
        MWMenu popup =
            new DynamicMenu(
                ResourceManager.getString("popmenu.layout"),
                getCommandCenter());
        popup.addMenuItem(
            ResourceManager.getString("tip.cut"),
            -203);
        popup.addMenuItem(
            ResourceManager.getString("tip.copy"),
            -204);
        popup.addMenuItem(
            ResourceManager.getString("tip.paste"),
            -205);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.clear"),
            -206);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.duplicate"),
            DUPLICATE);
        popup.addSeparator();
        popup.addMenuItem(
            ResourceManager.getString("popmenu.bring_to_front"),
            MOVE_TO_FRONT);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.send_to_back"),
            MOVE_TO_BACK);
        popup.addSeparator();
        popup.addMenuItem(
            ResourceManager.getString("popmenu.inspect_properties"),
            INSPECT_THIS);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.browse_objects"),
            SHOW_BROWSER);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.matlab_editor"),
            SHOW_CALLBACK_EDITOR);
        // Figure-only block; because the constructor skips popups for figures, it runs when
        // ShowWindowEvent builds them.
        if (fType == GOBJECT_TYPE) {
            popup.addSeparator();
            MWMenu callBackMenu =
                new MWMenu(
                    ResourceManager.getString("popmenu.view_callbacks"),
                    getCommandCenter());
            callBackMenu.setCommand(CALLBACK_CMDS);
            popup.insert(callBackMenu, popup.getItemCount());
            popup.addSeparator();
            popup.addMenuItem(
                ResourceManager.getString("popmenu.property_editor"),
                SHOW_PROPERTY_PAGE);
        }
        return popup;
    }

    private void addWindowCodeMenuItems(MWMenu menu) {
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_buttondownfcn"), EDIT_FIGUREBUTTONDOWNFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_closerequestfcn"), EDIT_FIGURECLOSEREQUESTFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_createfcn"), EDIT_FIGURECREATEFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_deletefcn"), EDIT_FIGUREDELETEFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_keypressfcn"), EDIT_FIGUREKEYPRESSFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_resizefcn"), EDIT_FIGURERESIZEFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_windowbuttondonwfcn"), EDIT_WINDOWBUTTONDOWNFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_windowbuttonmotionfcn"), EDIT_WINDOWBUTTONMOTIONFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_windowbuttonupfcn"), EDIT_WINDOWBUTTONUPFCN);  
    } 

    private void addObjectCodeMenuItems(MWMenu menu) {
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_callback"), EDIT_OBJECTCALLBACK);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_buttondownfcn"), EDIT_OBJECTBUTTONDOWNFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_createfcn"), EDIT_OBJECTCREATEFCN);
        menu.addMenuItem(ResourceManager.getString("popmenu.edit_deletefcn"), EDIT_OBJECTDELETEFCN);
    }

    /**
     * Context menu for the empty window area: paste, snap toggle, run, options, inspector,
     * browser, editor and, for figures, the callbacks submenu.
     */
    private MWMenu buildWindowPopup() {
        MWMenu popup =
            new DynamicMenu(
                ResourceManager.getString("popmenu.layout"),
                getCommandCenter());

        popup.addMenuItem(
            ResourceManager.getString("tip.paste"),
            -205);
        // The snap item is kept so SnapChanged can set its check mark whenever the grid's snap
        // setting changes.
        MWMenuItem snapMenuItem =
            popup.addMenuItem(
                ResourceManager.getString("popmenu.snap_to_grid"),
                TOGGLE_SNAP);
        popup.addSeparator();


        // add a run window menu item


        popup.addMenuItem(
            ResourceManager.getString("popmenu.run_window"),
            RUN);
        popup.addSeparator();

        // The options item and its separator are only added when the appearance is not 0.
        if (PlatformInfo.getAppearance() != 0) {
            popup.addMenuItem(
                ResourceManager.getString("popmenu.options"),
                APPLICATION_OPTIONS);
            popup.addSeparator();
        }
        popup.addMenuItem(
            ResourceManager.getString("popmenu.inspect_properties"),
            INSPECT_THIS);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.browse_objects"),
            SHOW_BROWSER);
        popup.addMenuItem(
            ResourceManager.getString("popmenu.matlab_editor"),
            SHOW_CALLBACK_EDITOR);

        if (fType == GOBJECT_TYPE) {
            popup.addSeparator();
            MWMenu callBackMenu =
                new DynamicMenu(
                    ResourceManager.getString("popmenu.view_callbacks"),
                    getCommandCenter());
            callBackMenu.setCommand(CALLBACK_CMDS);
            popup.insert(callBackMenu, popup.getItemCount());
        }

        // Monitor grid and shape condition changes to menu item
        fLayoutGrid.addLayoutGridTarget(new SnapChanged(snapMenuItem));
        return popup;
    }

    /**
     * With appearance 1 the panel reserves a 2-pixel border on every side, which paint fills with
     * a bevel frame.
     */
    public Insets getInsets() {
        if (PlatformInfo.getAppearance() == 1) {
            return new Insets(2, 2, 2, 2);
        }
        return super.getInsets();
    }

    public void paint(Graphics g) {
        super.paint(g);
        // draw a bevel frame around the panel for this appearance
        if (PlatformInfo.getAppearance() == 1) {
            Dimension size = getSize();
            Decorations.drawBevelFrame(g, 0, 0, size.width, size.height);
        }
    }

    /**
     * Observer passed to LayoutLooper.activateFigure; on completion it clears the running flag,
     * which re-enables RUN, whatever the status.
     */
    class ActivateCompleted implements CompletionObserver {
        public void completed(int status, Object theData) {
            setCurrentlyRunning(false);
        }
    }

    /**
     * Dispatcher for every command ID from menus, toolbars, popups and Swing actions; the negative
     * IDs are the shared file and edit commands, and IDs no case matches go to the superclass.
     */
    public void doCommand(int command) {
        // Commands not handled here are passed on to the superclass.
        boolean handled = false; // returned handled
        switch (command) {
            // menu bar order
            // file menu commands
            case -202 : // redo
                {
                    // Redo and undo are bracketed by begin, with finish called here only when no
                    // figure is attached; while the manager reports busy the request does nothing.
                    if (fUndoManager != null && !fUndoManager.isBusy()) {
                        fUndoManager.begin();
                        fUndoManager.redo();
                        if (fHandle == null) {
                            fUndoManager.finish();
                        }
                    }
                    break;
                }
            case -201 : // undo
                {
                    if (fUndoManager != null && !fUndoManager.isBusy()) {
                        fUndoManager.begin();
                        fUndoManager.undo();
                        if (fHandle == null) {
                            fUndoManager.finish();
                        }
                    }
                    break;
                }
            case -109 : // print
                doPrint();
                break;
            case -105 : // save as
                doSaveAs();
                break;
            case -104 : // save
                doSave();
                break;
            case -103 : // close
                // The menu path passes OK so closeWindow asks about unsaved changes; the window
                // handler passes CANCEL because canClose has already asked.
                closeWindow(OK);
                break;
            case -102 : // open
                doOpen();
                break;
            case -101 : // new
                doNew();
                break;
            case INSPECT_THIS :
                // With nothing selected, the document bean is selected in the layout registry so
                // the inspector shows the window's own properties.
                if (!fLayoutArea.hasSelection()) {
                    Object[] selectedObjects = new Object[] { getBean()};
                    ObjectRegistry.getLayoutRegistry().setSelected(
                        selectedObjects,
                        true);
                }
                showInspector();
                break;
            case PREFERENCES :
                doPreferences();
                break;
            case GUI_EXPORT :
                doExport();
                break;
            case SHOW_ALIGN_WINDOW :
                showAlignmentWindow();
                break;
            case SHOW_GRID_WINDOW :
                showGridDlgWindow();
                break;
            case TOGGLE_SNAP :
                toggleSnap();
                break;
            case SHOW_INSPECTOR :
                showInspector();
                break;
            case SHOW_BROWSER :
                showObjectBrowser();
                break;
            case SHOW_CALLBACK_EDITOR :
                showCallbackEditor();
                break;
            case APPLICATION_OPTIONS :
                if (fHandle != null)
                    LayoutLooper.applicationOptions(fHandle);
                break;
            // A figure editor activates its figure through the looper and disables RUN until
            // ActivateCompleted runs; without a figure, RUN toggles between layout and run mode in
            // this frame.
            case RUN :
                if (fHandle != null) { // activate the figure through the looper
                    LayoutLooper.activateFigure(
                        fHandle,
                        new ActivateCompleted());
                    setCurrentlyRunning(true);
                } else {
                    setState(!fState);
                }
                break;
            case SHOW_MENU_EDITOR :
                showMenuEditor();
                break;
            case SHOW_TAB_EDITOR :
                showTabEditor();
                break;
            // Dashboards evaluate the gauges help string and figure editors call a help function;
            // standard layouts do nothing here.
            case HELP :
                if (fType == DASHBOARD_TYPE) {
                    LayoutLooper.requestEval(kDialsHelpString);
                } else if (fType == GOBJECT_TYPE)
                    LayoutLooper.executeInM("helpUsingLayout");
                break;
            case HELP_CREATING_GUIS :
                LayoutLooper.executeInM("helpCreatingGUIs");
                break;
            // Most Recently Used file commands
            case OPEN_MRU01 :
                {
                    // All nine recent-file commands go to doOpenMRU, which derives the list index
                    // from the command value.
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU02 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU03 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU04 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU05 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU06 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU07 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU08 :
                {
                    doOpenMRU(command);
                    break;
                }
            case OPEN_MRU09 :
                {
                    doOpenMRU(command);
                    break;
                }
            ////////////////////////////////////////////
            // messages (post event to do the command //
            ////////////////////////////////////////////
            case SELECTION_CHANGED :
                {
                    selectionChanged();
                    break;
                }
            case CONTENT_CHANGED :
                {
                    contentChanged(null);
                    break;
                }
            case MAKE_CONNECTION :
                {
                    makeConnection();
                    break;
                }
            ///////////////////////////////////////////////////////
            // dynamic callback commands
            ///////////////////////////////////////////////////////
            default : // check for command callbacks
                {
                    // Commands from EDIT_CALLBACK up are dynamic callback items: 1100 + i stands
                    // for the i-th name in the callback menu built last.
                    if (command >= EDIT_CALLBACK) {
                        // Swing: the callback name comes from the action
                        if (fEditorFrame.getAction(command) != null) {
                            fLayoutArea.editCallback(
                                fEditorFrame.getAction(command).getName());
                        } else {
                            // Otherwise the command is the index into the callback menu
                            MWMenuComponent callbackItem =
                                fCallbackMenu
                                    .getItem(command - EDIT_CALLBACK);
                            // For example, command 1102 reads item 2 of the submenu
                            // updateCallbackMenu rebuilt last; a missing item leaves the command
                            // unhandled.
                            if (callbackItem != null) {
                                handled = true;
                                fLayoutArea.editCallback(
                                    callbackItem.getLabel());
                            }
                        }
                    }
                    if (!handled) {
                        // Unhandled so pass to superclass.
                        super.doCommand(command);
                    }
                }
        }
    }

    /**
     * Answers the command center's enablement queries; state changes elsewhere in this class call
     * fCenter.updateCommand for the IDs whose answer they affect.
     */
    public boolean isCommandEnabled(int command) {
        switch (command) {
            // File Menu
            case -202 : // redo
                return (fUndoManager != null) && fUndoManager.canRedo()
                    && !fUndoManager.isBusy();
            case -201 : // undo
                return (fUndoManager != null) && fUndoManager.canUndo()
                    && !fUndoManager.isBusy();
            case -109 : // print
            case -105 : // save as
            case -103 : // close
            case -102 : // open
            case -101 : // new
            case INSPECT_THIS :
            case PREFERENCES :
            case SHOW_ALIGN_WINDOW :
            case SHOW_GRID_WINDOW :
            case SHOW_INSPECTOR :
            case SHOW_BROWSER :
                return true;
            // Save follows the dirty flag; setDirty and writeCompleted refresh -104 when it
            // changes.
            case -104 : // save
                return fDirty;
            // The whole Edit and Layout menus are off in run mode; setState refreshes both
            // commands on every switch.
            case ALL_EDIT_CMDS :
            case ALL_LAYOUT_CMDS :
                return !fState;
            // These need a figure, so they turn on once completed() stores fHandle and refreshes
            // them.
            case GUI_EXPORT :
            case SHOW_MENU_EDITOR :
            case SHOW_TAB_EDITOR :
                return fHandle != null;
            // Figure-level code commands apply while nothing is selected and the object-level ones
            // while something is; selectionChanged refreshes all of them.
            case EDIT_FIGUREBUTTONDOWNFCN :
            case EDIT_WINDOWBUTTONDOWNFCN :
            case EDIT_WINDOWBUTTONMOTIONFCN :
            case EDIT_WINDOWBUTTONUPFCN :
            case EDIT_FIGURECREATEFCN :
            case EDIT_FIGUREDELETEFCN :
            case EDIT_FIGURECLOSEREQUESTFCN :
            case EDIT_FIGURERESIZEFCN :
            case EDIT_FIGUREKEYPRESSFCN :
            case WINDOW_CALLBACK_CMDS :
                return !fLayoutArea.hasSelection();
            case EDIT_OBJECTBUTTONDOWNFCN:
            case EDIT_OBJECTCREATEFCN:
            case EDIT_OBJECTDELETEFCN:
            case COMPONENT_CALLBACK_CMDS :
                return fLayoutArea.hasSelection();
            // Also depends on the M-file mode of the layout options, which is why setLayoutOptions
            // refreshes this command.
            case SHOW_CALLBACK_EDITOR :
                return (fHandle != null)
                    && (fLayoutArea.getLayoutOptions().isMfileMode());
            case CALLBACK_CMDS :
                return true;
            // RUN stays disabled while a figure activation is pending.
            case RUN :
                return !fCurrentlyRunning;
            // Enabled only for dashboard editors, and only while the looper is available.
            case HELP :
                return (fType == DASHBOARD_TYPE)
                    && LayoutLooper.isAvailable();
                // Most Recently Used Files
            case OPEN_MRU01 : //fall throughs intended
            case OPEN_MRU02 :
            case OPEN_MRU03 :
            case OPEN_MRU04 :
            case OPEN_MRU05 :
            case OPEN_MRU06 :
            case OPEN_MRU07 :
            case OPEN_MRU08 :
            case OPEN_MRU09 :
                return true;
                // default
            default :
                return super.isCommandEnabled(command);
        }
    }

    //////////////////
    // Layout state //
    //////////////////

    public Frame getFrame() {
        // Returns the MWFrame or MJFrame held by the LayoutFrame wrapper.
        return fEditorFrame.getFrame();
    }

    public boolean getDirty() {
        return fDirty;
    }

    private void markDirty() {
        setDirty(true);
    }

    /**
     * Only a real change touches the command center, so repeated calls with the same value do
     * nothing.
     */
    public void setDirty(boolean dirty) {
        if (dirty != fDirty) {
            fDirty = dirty;
            fCenter.updateCommand(-104);
        }
    }

    public boolean isCurrentlyRunning() {
        return fCurrentlyRunning;
    }

    /**
     * Refreshes RUN only on a real change; doCommand sets it true after starting an activation and
     * ActivateCompleted sets it false.
     */
    public void setCurrentlyRunning(boolean running) {
        if (fCurrentlyRunning != running) {
            fCurrentlyRunning = running;
            fCenter.updateCommand(RUN);
        }
    }

    public final LayoutArea getLayoutArea() {
        return fLayoutArea;
    }

    public final RuntimeArea getRuntimeArea() {
        return fRuntimeArea;
    }

    /////////////////////
    // tool dialogs
    /////////////////////

    private void buildAlignmentWindow() {
        fAlignToolbar = new AlignToolbar(fLayoutArea);
        fAlignmentFrame = buildToolWindow(fAlignToolbar);
    }

    private void buildGridDlgWindow() {
        fGridDialog = new GridDialog(fLayoutArea);
        fGridFrame = buildToolWindow(fGridDialog);
    }

    private void buildTabEditorWindow() {
        fTabEditor = new TabOrderEditor(fLayoutArea);
        fTabFrame = buildToolWindow(fTabEditor);
    }

    /**
     * Wraps a tool panel in a fixed-size MWFrame titled and named after the panel; closing hides
     * it through MWWindowHider so the show methods reuse the same frame. Width gets 4 extra pixels
     * and the frame starts 8 pixels right of the editor: an editor at x 20 with width 600 puts the
     * tool window at x 628, same y.
     */
    private MWFrame buildToolWindow(MWPanel panel) {

        MWFrame toolFrame = new MWFrame(panel.getName());
        toolFrame.setName(getFrame().getTitle() + " " + panel.getName());
        toolFrame.setResizable(false); // never resize tool windows
        toolFrame.add(BorderLayout.CENTER, panel);
        toolFrame.addWindowListener(new MWWindowHider(panel));
        Dimension mws = panel.getPreferredSize();
        // add a little extra width
        mws.width += 4;
        toolFrame.setContentSize(mws);
        // place to the right of the editor
        Rectangle bounds = getFrame().getBounds();
        toolFrame.setLocation(bounds.x + bounds.width + 8, bounds.y);
        return toolFrame;
    }

    /**
     * Does nothing when the frame was never built or the layout area is gone; the position is
     * clamped onto the screen on every show, since placement beside the editor can run off the
     * right edge.
     */
    private void showToolWindow(MWFrame toolFrame) {
        if (toolFrame == null || fLayoutArea == null) {
            return;
        }
        // must ensure on screen before postioning frame for initial creation
        Rectangle fBounds = toolFrame.getBounds();
        Point firstSafePoint =
            MJUtilities.ensureOnScreen(
                new Point(fBounds.x, fBounds.y),
                new Dimension(fBounds.width, fBounds.height),
                0);
        toolFrame.setLocation(firstSafePoint);

        if (PlatformInfo.isMicrosoftVM()) { // setVisible to true is a nooop if already visible
            toolFrame.setVisible(false);
        }
        toolFrame.setVisible(true);
    }

    private void showAlignmentWindow() {
        if (fAlignmentFrame == null) {
            buildAlignmentWindow();
        }
        showToolWindow(fAlignmentFrame);
    }

    private void showGridDlgWindow() {
        if (fGridFrame == null) {
            buildGridDlgWindow();
        }
        // updateState runs only when the grid window is about to appear, so its controls show the
        // grid as it is now rather than as it was when last hidden.
        if ((fGridFrame != null)
            && (fLayoutArea != null)
            && (!fGridFrame.isVisible())) {
            // only update if initializing to visible
            fGridDialog.updateState();
        }
        showToolWindow(fGridFrame);
    }

    private void showTabEditor() {
        if (fTabFrame == null) {
            buildTabEditorWindow();
        }
        showToolWindow(fTabFrame);
    }

    /** The figure that the layout edits; null for a layout that no figure drives. */
    public Object getHandle() {
        return fHandle;
    }

    /**
     * Records whether this call is the one opening the inspector, so closeWindow closes it after
     * the last editor only when a layout opened it.
     */
    public static void showInspector() {
        if (!MLInspectorServices.isInspectorOpen()) {
            sInspectorOpenFromLayout = true;
        }
        MLInspectorServices.activateInspector();
    }

    /**
     * Same bookkeeping as showInspector, for the object browser.
     */
    public static void showObjectBrowser() {
        if (!ObjectBrowser.isObjectBrowserOpen()) {
            sBrowserOpenFromLayout = true;
        }
        ObjectBrowser.activateObjectBrowser();
    }

    //////////////
    // snap grid
    //////////////
    private void toggleSnap() {
        setSnap(!getSnap());
    }

    boolean getSnap() {
        return fLayoutGrid.getSnapToGrid();
    }

    /**
     * Menu check marks follow through the SnapChanged and SnapMenuItem targets registered on this
     * grid.
     */
    void setSnap(boolean value) {
        fLayoutGrid.setSnapToGrid(value);
    }
    ////////////
    // LAYOUT //
    ////////////

    public void toFront() {
        // On the Microsoft VM the frame is hidden and shown again instead of calling toFront.
        if (PlatformInfo.isMicrosoftVM()) {
            getFrame().setVisible(false);
            getFrame().setVisible(true);
        } else {
            getFrame().toFront();
        }
    }

    public final void addBean(
        Object bean,
        int left,
        int top,
        int width,
        int height) {
        fLayoutArea.addBeanExternal(bean, left, top, width, height);
    }

    /**
     * Returns an array of internal control names.
     *
     * @return array of control names
     */
    public final String[] getComponentNames() {
        return fLayoutArea.getComponentNames();
    }

    /**
     * Looks up an internal component by name.
     *
     * @param tag the name of the component to be looked up
     * @return the component matching the name given or null if none exists
     */
    public final Object getComponentByName(String tag) {
        return fLayoutArea.getComponentByName(tag);
    }

    public File getFile() {
        File result = null;
        if (fFile != null) {
            // return a copy
            result = new File(fFile.getPath());
        }
        return result;
    }

    /**
     * Synchronized with removeFileListener; the vector is created lazily.
     */
    public synchronized void addFileListener(FileListener listener) {
        if (fFileListeners == null) {
            fFileListeners = new Vector();
        }
        fFileListeners.addElement(listener);
    }

    /**
     * Sends a FileEvent from oldFile to the current fFile to every listener; either side can be
     * null.
     */
    private void fireFileEvent(File oldFile) {
        if (fFileListeners != null) {
            Enumeration listeners = fFileListeners.elements();
            String path =
                (oldFile != null) ? oldFile.getPath() : null;
            String currentPath = (fFile != null) ? fFile.getPath() : null;
            while (listeners.hasMoreElements()) {
                FileListener listener = (FileListener) listeners.nextElement();
                // each listener gets its own File objects
                File previousFile = (path != null) ? new File(path) : null;
                File currentFile = (currentPath != null) ? new File(currentPath) : null;
                listener.fileChanged(
                    new FileEvent(this, previousFile, currentFile));
            }
        }
    }

    /**
     * Tells the layout registry the document bean changed; frameMoved, runtimeResized and renames
     * in writeCompleted call it. A figure editor before completed() has no bean, so the array
     * holds null.
     */
    void fireObjectChangedEvent() {
        Object[] changedObjects = new Object[] { getBean()};
        ObjectRegistry.getLayoutRegistry().change(changedObjects);

    }

    //////////////////////////////
    // BrowserInfo interface
    //////////////////////////////

    public String getBrowserLabel() {
        return getDocumentName();
    }

    //////////////////
    // Document API //
    //////////////////

    public String getDocumentName() {
        // Name plus the type's extension unless the document's file had none: name "panel" in a
        // standard editor gives "panel.gui".
        if (fNoExtension) {
            return fRuntimeArea.getName();
        }
        return fRuntimeArea.getName() + getExtension();
    }

    public String getRuntimeName() {
        return fRuntimeArea.getName();
    }

    //////////////////////
    // updateTitle helper
    //////////////////////
    private String getExtension() {
        switch (fType) {
            case DASHBOARD_TYPE :
                {
                    return kDashboardExtension;
                }
            case GOBJECT_TYPE :
                {
                    return kFigureExtension;
                }
            default :
                {
                    return kStandardExtension;
                }
        }
    }

    /**
     * Builds the frame title and sets it only when it differs. In run mode it is the runtime
     * area's title, or its name when the title is empty. In layout mode it is the file's full path
     * or base name, without extension when extensions are hidden, followed by " [title]" when a
     * title is set: dir/panel.gui with base names, hidden extensions and title Demo gives "panel
     * [Demo]".
     */
    private void updateTitle() {
        String title = null;
        if (fState) {
            title = fRuntimeArea.getTitle();
            if (title == null || title.equals("")) {
                title = fRuntimeArea.getName();
            }
        } else {
            if (fFile != null) {
                if (fShowFullPath) {
                    title =
                        FileUtils.fromJavaPath(fFile.getAbsolutePath());
                }
                // just base name
                else {
                    title =
                        StringUtils.xlate(
                            fFile.getName()
                    );
                }
                // strip the extension if it is not to be shown
                if (!fShowExtension) {
                    // Only the last period is cut, so "a.b.gui" becomes "a.b"; a name with no
                    // period is left alone.
                    int lastPeriod = title.lastIndexOf(".");
                    if (lastPeriod != -1) {
                        title = title.substring(0, lastPeriod);
                    }
                }
            } else {
                //also need to filter out the extension
                //if there was no extension to begin with
                if (fNoExtension || !fShowExtension) {
                    title = fRuntimeArea.getName();
                } else {
                    title = fRuntimeArea.getName() + getExtension();
                }
            }
            String UserTitle = fRuntimeArea.getTitle();
            if (UserTitle != null && !UserTitle.equals("")) {
                title += " [" + UserTitle + "]";
            }
        }
        if (!title.equals(getFrame().getTitle())) {
            getFrame().setTitle(title);
        }
    }

    /**
     * Called when the runtime area's name changes. If the new name plus extension in the file's
     * directory is not the current file, the link is dropped so the next Save asks for a location:
     * renaming "a" to "b" with file dir/a.gui builds dir/b.gui, which differs, so fFile becomes
     * null.
     */
    void nameChanged() {
        if (fFile != null) {
            String properName = getDocumentName();
            // build the file the current name would map to
            if (fFile.getParent() != null) {
                properName =
                    fFile.getParent()
                        + File.separatorChar
                        + properName;
            }

            File properFile = FileUtils.absoluteFile(new File(properName));
            if (!fFile.equals(properFile)) {
                fFile = null;
                fNoExtension = false;
            }
        }
        updateTitle();
    }

    void titleChanged() {
        updateTitle();
    }

    public String getTitle() {
        return fRuntimeArea.getTitle();
    }

    public void setTitle(String title) {
        fRuntimeArea.setTitle(title);
    }

    /**
     * Drops the vector when it empties, so fireFileEvent skips its work with a null check.
     */
    public synchronized void removeFileListener(FileListener listener) {
        if (fFileListeners != null) {
            fFileListeners.removeElement(listener);
            if (fFileListeners.size() == 0) {
                fFileListeners = null;
            }
        }
    }
    // UndoManagerListener interface implementation

    public void dirtyStateChanged(UndoEvent event) {
    }

    /**
     * Both undo and redo are refreshed on either change, since one operation can change both.
     */
    public void undoabilityChanged(UndoEvent event) {
        updateUndoRedoCommand();
    }

    public void redoabilityChanged(UndoEvent event) {
        updateUndoRedoCommand();
    }

    void updateUndoRedoCommand() {
        fCenter.updateCommand(-202);
        fCenter.updateCommand(-201);
    }

    /////////////
    // Window //
    /////////////
    class WindowHandler extends DTWindowHandler {
        WindowHandler(Window window) {
            super(window);
        }

        /**
         * Asks to save when dirty; a CANCEL result from that prompt vetoes the close.
         */
        public boolean canClose() {
            return checkIfDirty() != CANCEL;
        }

        /**
         * canClose has already asked about saving, so CANCEL tells closeWindow not to ask again.
         */
        public void close() {
            closeWindow(CANCEL);
        }

        public void windowActivated(WindowEvent event) {
            setActive(true);
        }

        public void windowDeactivated(WindowEvent event) {
            setActive(false);
        }
    }

    // called from window close
    public int closeWindow(int reply) {
        // OK asks for the unsaved-changes prompt first; when that returns CANCEL nothing is torn
        // down.
        if (reply == OK && checkIfDirty() == CANCEL) {
            return CANCEL;
        }

        // The tab-order editor is closed and its frame disposed before the editor frame is hidden.
        if (fTabEditor != null) {
            fTabEditor.closeWindow();
            fTabFrame.dispose();
        }
        // Hiding lowers the open-window count and unregisters the document and its objects from
        // the layout registry.
        hideWindow();

        // remove services
        fLayoutArea.removeServices();

        // dispose of all associated dialogs
        if (fGridFrame != null) {
            fGridFrame.dispose();
        }

        if (fAlignmentFrame != null) {
            fAlignmentFrame.dispose();
        }

        if (fConnectDialog != null) {
            fConnectDialog.dispose();
        }

        if (fMenuEditor != null) {
            fMenuEditor.closeWindow();
        }

        if (getFrame() != null) {
            getFrame().dispose();
        }

        // pref removal
        if (fPrefListener != null) {
            Prefs.removeListener(fPrefListener);
        }

        // remove the figure if there is one
        if (fHandle != null) {
            // The figure is deleted through the looper and the handle cleared, so figure-only
            // commands see no figure afterwards.
            LayoutLooper.deleteFigure(fHandle);
            fHandle = null;
        }

        removeFromLayoutEditorList(this);

        // close any auto-opened windows
        if (sLayoutEditors.size() == 0 && sBrowserOpenFromLayout) {
            // The auto-close checks run after this editor has left the list, so they act only when
            // the last editor closes and only for tools a layout opened.
            sBrowserOpenFromLayout = false;
            if (ObjectBrowser.isObjectBrowserOpen()) {
                ObjectBrowser.getObjectBrowser().closeWindow();
            }
        }
        if (sLayoutEditors.size() == 0 && sInspectorOpenFromLayout) {
            sInspectorOpenFromLayout = false;
            if (MLInspectorServices.isInspectorOpen()) {
                MLInspectorServices.closeWindow();
            }
        }

        // Returns OK on both paths once teardown has run.
        return OK;
    }

    // asks to save changes; returns CANCEL if closing should stop
    private int checkIfDirty() {
        // Returns OK when clean, CANCEL when the alert reply is 2, doSave's result when it is 3
        // (so a cancelled or failed save also stops the close), and OK for any other reply; the
        // button argument depends on the appearance.
        int result = OK;
        if (fDirty) {
            Object[] args = new Object[] { getDocumentName()};
            String question =
                MessageFormat.format(
                    ResourceManager.getString("question.savechangestofile"),
                    args);
            int buttons =
                (PlatformInfo.getAppearance() == 0)
                    ? 5
                    : 4;
            MWAlert dialog =
                new MWAlert(
                    getFrame(),
                    ResourceManager.getString("alert.matlab_layout_editor"),
                    question,
                    buttons);

            int reply = dialog.getReply();
            dialog.dispose();
            dialog = null;

            if (reply == 2) {
                result = CANCEL;
            } else if (reply == 3) {
                result = doSave();
            }
        }
        return result;
    }

    ////////////////////////////////////////////
    // Layout setActive() updates look and feel //
    ////////////////////////////////////////////
    public void setActive(boolean active) {
        // Stores the active flag and, on appearance 0 with a vendor other than 1, also activates
        // the command center and palette. Ruler trackers follow activation. On activation focus
        // goes to the view the mode shows, and paste is re-enabled from the clipboard's canPaste,
        // since the clipboard comes from a static accessor and another editor may have changed it.
        fActive = active;
        if (PlatformInfo.getAppearance() == 0
            && PlatformInfo.getVendor() != 1) {
            fCenter.setActive(active);
            fToolPalette.setEnabled(fActive);
        }
        fLayoutArea.getHRuler().setShowTracker(active);
        fLayoutArea.getVRuler().setShowTracker(active);
        if (active) {
            if (fState) {
                fRuntimeArea.requestFocusInWindow();
            } else {
                fLayoutArea.requestFocusInWindow();
            }
            fCenter.setCommandEnabled(
                -205,
                LayoutClipboard.getClipboard().canPaste(fLayoutArea));
        }
    }

    //////////////
    // Show
    //////////////
    public void showWindow() {
        // Shows the frame only once: with no frame or an already visible one it returns early,
        // which also keeps sOpenCount from counting a window twice.
        if (getFrame() == null || getFrame().isVisible())
            return;
        // register a bean with the registry
        register();
        getFrame().setIconImage(getLayoutIconImage());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // center horizontally, place in upper third vertically
        Dimension maxDim = getFrame().getPreferredSize();
        // Centred horizontally and a third of the way down, clamped at 0: a 600 x 500 frame on a
        // 1280 x 1024 screen goes to (340, 174).
        int xLoc = (screenSize.width - maxDim.width) / 2;
        xLoc = (xLoc > 0) ? xLoc : 0;
        int yLoc = (screenSize.height - maxDim.height) / 3;
        yLoc = (yLoc > 0) ? yLoc : 0;
        getFrame().setLocation(xLoc, yLoc);
        getFrame().setVisible(true);
        sOpenCount++;
    }

    /**
     * Loaded on first use and shared by every editor frame.
     */
    static Image getLayoutIconImage() {
        if (sLayoutImage == null) {
            sLayoutImage =
                new MWImageResource(
                    "/com/mathworks/toolbox/matlab/guide/resources/guideicon.gif");
        }
        return sLayoutImage.getImage();
    }

    private void register() {
        if (fType != GOBJECT_TYPE) {
            registerObject(fRuntimeArea);
        }
        //the layout area is registered when the figure is loaded
    }

    /**
     * Unregisters the layout area's objects, then the document bean; a figure editor before
     * completed() has no bean to remove.
     */
    private void unregister() {
        fLayoutArea.unregisterAll();
        Object bean = getBean();
        if (bean != null)
            unregisterObject(bean);
    }

    /**
     * Registers the object as the document root, selects it, and then registers the layout area's
     * objects.
     */
    private void registerObject(Object object) {
        Object[] registerBean = new Object[] { object };
        ObjectRegistry.getLayoutRegistry().register(
            registerBean,
            null,
            -1,
            null,
            true);
        ObjectRegistry.getLayoutRegistry().setSelected(
        registerBean, true);
        
        fLayoutArea.registerAll();

    }

    /**
     * Deselects only when the registry still reports the target as selected.
     */
    private void unregisterObject(Object target) {
        Object[] unregisterBean = new Object[] { target };
        ObjectRegistry.getLayoutRegistry().unregister(unregisterBean);
        if (ObjectRegistry.getLayoutRegistry().isSelected(target))
            ObjectRegistry.getLayoutRegistry().setSelected(
            unregisterBean, false);

    }
    //////////////////////////////////////////
    // Layout options
    //////////////////////////////////////////
    public void setLayoutOptions(Object[] fieldNames, Object[] fieldValues) {
        fLayoutArea.setLayoutOptions(fieldNames, fieldValues);
        // the callback editor command depends on the M-file mode
        fCenter.updateCommand(SHOW_CALLBACK_EDITOR);
    }

    /**
     * Standard and dashboard editors use the runtime area as the document bean; figure editors use
     * fBean, which is null until completed() supplies it.
     */
    Object getBean() {
        if (fType != GOBJECT_TYPE) {
            return fRuntimeArea;
        } else if (fBean != null) {
            return fBean;
        }

        return null;
    }

    //////////////
    // Hide
    //////////////
    public void hideWindow() {
        // Ignored when the frame is missing or already hidden, which keeps sOpenCount matched with
        // showWindow.
        if (getFrame() == null || !getFrame().isVisible())
            return;

        sOpenCount--;
        // When the last visible editor hides, the count is clamped at zero and the cascade
        // restarts at the initial location.
        if (sOpenCount <= 0) {
            sOpenCount = 0;
            // reset location if all windows closed
            sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
            sVerticalLocation = INITIAL_VERTICAL_LOCATION;
        }
        getFrame().setVisible(false);
        unregister();
    }

    //////////////////
    // Open Recent  //
    //////////////////
    protected void doOpenMRU(int cmd) {
        // get the file we are opening from the menu
        String theLayoutFile =
            LayoutMRUFiles.getItem(
                cmd - LayoutEditor.OPEN_MRU01 + 1);
        // only open the layoutEditor if we find it
        if (openLayoutEditor(theLayoutFile) == null) {
            // create the error message and diplay the alert dialog.
            String layoutErrorString =
                theLayoutFile
                    + "\n"
                    + sLayoutBundle.getString("layoutmru.filenotexist1")
                    + "\n"
                    + sLayoutBundle.getString("layoutmru.filenotexist2");
            // openLayoutEditor(String) returns null both when the file no longer exists and when
            // reading throws; either case shows this alert.
            new MWAlert(getFrame(), sProductName, layoutErrorString, 1);
        }

    }


    /**
     * Only figure editors act on New, by calling "newLayout" with this figure handle through
     * LayoutLooper.executeInM; other types ignore the command.
     */
    protected void doNew() {
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM(
                "newLayout", fHandle);
        }


    }

    /** *************** Start: File Menu Map methods ************************** */

    // open dialog
    protected void doOpen() {
        // Figure editors hand Open to executeInM. Others show a file dialog filtered by this
        // type's extension, or unfiltered when the LayoutAllFiles preference is on, and open the
        // chosen file with this editor's type, which openLayoutEditor may still change from the
        // extension.
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM(
                "openFigure");
        } else {
            MWFileFilter filter;
            if (LayoutPrefs.getLayoutBooleanPref("LayoutAllFiles")){
                filter=new MWFileFilter();
            }
            else{
                filter  = new MWFileFilter(getExtension());
            }

            MWFileDialog dialog =
                new MWFileDialog(
                    getFrame(),
                    ResourceManager.getString("frame.open_file"),
                    0,
                    filter);

            dialog.show();
            String directory = dialog.getDirectory();
            String fileName = dialog.getFile();
            if (fileName != null) {
                openLayoutEditor(new File(directory, fileName), fType);
            }
        }
    }

    // save to the existing file
    protected int doSave() {
        // Figure editors hand saving to executeInM and report OK at once. Others save to fFile, or
        // through doSaveAs when untitled, and the LayoutFormat result becomes OK or CANCEL.
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM(
                "save", fHandle);
            return OK;
        }
        return (fFile == null) ? (doSaveAs()) : ((LayoutFormat.writeDocumentToFile(this, fFile)) ? OK : CANCEL);
    }

    /**
     * Accepts a letter followed by letters, digits or underscores: "plot_2" passes, while "2plot",
     * "my-gui" and "" fail; Character.isLetter also accepts non-ASCII letters.
     */
    private static boolean isValidMatName(String name) {
        int len = name.length();
        if (len == 0 || !Character.isLetter(name.charAt(0))) {
            return false;
        } else {
            for (int x = 1; x < len; ++x) {
                char ch = name.charAt(x);
                if (!Character.isLetter(ch)
                    && !Character.isDigit(ch)
                    && ch != '_') {
                    return false;
                }
            }
        }
        return true;
    }

    protected int doExternalProperty() {
        return 0;
    }

    /**
     * Runs "export" with this figure through executeInM; the command is only enabled once fHandle
     * is set.
     */
    protected int doExport() {
        LayoutLooper.executeInM(
            "export", fHandle);
        return 0;
    }

    protected int doSaveAs() {
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM(
                "saveAs", fHandle);
            return OK;
        }

        // Non-figure Save As: the dialog suggests the current name plus this type's extension.
        String ext = getExtension();
        MWFileDialog dialog =
            new MWFileDialog(
                getFrame(),
                ResourceManager.getString("frame.save_as"),
                1,
                new MWFileFilter(ext));

        dialog.setFile(fRuntimeArea.getName() + ext);
        dialog.show();
        String directory = dialog.getDirectory();
        String fileName = dialog.getFile();

        // A dismissed dialog yields no file name, which ends the save as CANCEL.
        if (fileName == null) {
            return CANCEL;
        }

        // the base name must be a valid identifier; append the
        // extension if it is missing
        boolean extensionAppended = false;
        // Examples: "panel.gui" gives label "panel"; "panel" gives label "panel", file "panel.gui"
        // and extensionAppended set; "my panel.gui" fails the identifier check and the save stops.
        String label = fileName;
        if (fileName.endsWith(ext)) {
            label = fileName.substring(0, fileName.lastIndexOf(ext));
        } else {
            fileName = fileName + ext;
            extensionAppended = true;
        }
        if (!isValidMatName(label)) {
            Object[] args = new Object[] { label };
            String question =
                MessageFormat.format(
                    ResourceManager.getString(
                        "question.error.notavalididentifier"),
                    args);
            MWDialog dialogW =
                new MWAlert(
                    getFrame(),
                    ResourceManager.getString("alert.matlab_layout_editor"),
                    question,
                    1);
            dialogW.dispose();
            dialogW = null;
            return CANCEL;
        }
        // refuse to overwrite a file whose name got the extension appended
        File file = new File(directory, fileName);
        // A name typed with the extension goes straight to the write even when that file exists.
        if (extensionAppended && file.exists()) {
            Object[] args = new Object[] { fileName };
            String question =
                MessageFormat.format(
                    ResourceManager.getString("alert.filealreadyexists"),
                    args);
            MWDialog dialogW =
                new MWAlert(
                    getFrame(),
                    ResourceManager.getString("alert.matlab_layout_editor"),
                    question,
                    1);
            dialogW.dispose();
            dialogW = null;
            return CANCEL;
        }

        return LayoutFormat.writeDocumentToFile(this, file) ? OK : CANCEL;
    }

    /**
     * Prints whichever view the mode shows; a null print job from the toolkit means no job was
     * started, and nothing is printed.
     */
    private void doPrint() {
        // invoke the default print method of a component
        Component printTarget = (fState) ? fRuntimeArea : (Component) fLayoutArea;
        PrintJob printJob =
            getToolkit().getPrintJob(getFrame(), getDocumentName(), null);
        if (printJob == null) {
            return;
        }

        Graphics g = printJob.getGraphics();
        g.setFont(printTarget.getFont());
        Dimension psize = printJob.getPageDimension();
        Dimension csize = printTarget.getSize();
        int xoff = 0;
        int yoff = 0;
        // A component smaller than the page is centred: a 560 x 420 area on a 612 x 792 page is
        // shifted by (26, 186).
        if (csize.width < psize.width) {
            xoff = (psize.width - csize.width) / 2;
        }

        if (csize.height < psize.height) {
            yoff = (psize.height - csize.height) / 2;
        }

        if (xoff != 0 || yoff != 0) {
            g.translate(xoff, yoff);
        }

        // draw a border around the printed component
        g.drawRect(-1, -1, csize.width + 1, csize.height + 1);
        // On platform 1 the clip is a large square around the origin; elsewhere it is the
        // component's own rectangle.
        if (PlatformInfo.getPlatform() == 1) {
            g.setClip(-16000, -16000, 32000, 32000);
        } else {
            g.setClip(
                0,
                0,
                csize.width,
                csize.height);
        }

        printTarget.print(g);
        g.dispose();
        g = null;
        printJob.end();
    }

    /** **************** Start: Tools Menu Map methods ******************* */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Opens the preferences dialog at the page named by this key in the prefs resource bundle.
     */
    protected void doPreferences() {
        MLPrefsDialogServices.showPrefsDialog(sRes.getString("area.guide"));
    }

    /** **************** End: Tools Menu Map methods ******************* */

    Rectangle getDocumentBounds() {
        // The document's bounds are the runtime bounds.
        return getRuntimeBounds();
    }

    /**
     * Stores a copy as the runtime bounds. In run mode the frame content takes the bounds
     * directly; in layout mode only the runtime area is resized and the frame moved. Either way
     * the layout bounds take the new x and y.
     */
    void setDocumentBounds(Rectangle bounds) {
        fRuntimeBounds = new Rectangle(bounds);
        if (fState) {
            setContentBounds(bounds);
            fLayoutBounds.x = bounds.x;
            fLayoutBounds.y = bounds.y;
        } else if (!fState) {
            fRuntimeArea.setSize(bounds.width, bounds.height);
            fLayoutBounds.x = bounds.x;
            fLayoutBounds.y = bounds.y;
            fEditorFrame.setContentLocation(bounds.x, bounds.y);
        }
    }

    //set document location on both views
    public void setDocumentLocation(int x, int y) {
        // Moves the frame content and records the position in both rectangles so either mode shows
        // at the same place.
        fEditorFrame.setContentLocation(x, y);
        fRuntimeBounds.x = x;
        fRuntimeBounds.y = y;
        fLayoutBounds.x = x;
        fLayoutBounds.y = y;
    }

    /**
     * Resizes both areas, then sizes the frame to the stack panel's preferred size, which now
     * includes the new area; the layout bounds record that larger size and the runtime bounds the
     * document size.
     */
    public void setDocumentSize(int width, int height) {
        fRuntimeArea.setSize(width, height);
        fLayoutArea.setSize(width, height);
        Dimension dim = getParent().getPreferredSize();
        fEditorFrame.setContentSize(dim.width, dim.height);
        fRuntimeBounds.width = width;
        fRuntimeBounds.height = height;
        fLayoutBounds.width = dim.width;
        fLayoutBounds.height = dim.height;
    }


    /**
     * Keeps the caller's rectangle object itself and sizes both areas to it; the frame is left as
     * it is.
     */
    public void setRuntimeBounds(Rectangle bounds) {
        fRuntimeBounds = bounds;
        fRuntimeArea.setSize(fRuntimeBounds.width, fRuntimeBounds.height);
        fLayoutArea.setSize(fRuntimeBounds.width, fRuntimeBounds.height);

    }

    /**
     * Keeps the caller's rectangle, overwrites its x and y with the runtime position, and applies
     * it to the frame.
     */
    public void setLayoutBounds(Rectangle bounds) {
        fLayoutBounds = bounds;
        fLayoutBounds.x = fRuntimeBounds.x;
        fLayoutBounds.y = fRuntimeBounds.y;
        setContentBounds(bounds);
    }

    public Rectangle getRuntimeBounds() {
        return fRuntimeBounds;
    }

    public Rectangle getLayoutBounds() {
        return fLayoutBounds;
    }

    // be careful to set the layoutBounds when presetting this (unless intended)
    private void setContentBounds(Rectangle bounds) {
        fEditorFrame.setContentLocation(bounds.x, bounds.y);
        fEditorFrame.setContentSize(bounds.width, bounds.height);
    }


	/**
	 * Switches between design and run mode; a call with the current mode does nothing. Each branch
	 * shows its card, sets the frame content to that mode's bounds, relabels the MWT RUN item,
	 * retitles the window and moves focus when active.
	 */
	public void setState(boolean state) {
	  if (state != fState) {
		CardLayout layout = (CardLayout)fTogglePanel.getLayout();
		if(state == LAYOUT_MODE) {
		  fState = state;
	      // make sure fLayoutArea does not display beans
		  fLayoutArea.hideBeans();
		  // The frame content returns to the larger layout bounds.
		  setContentBounds(fLayoutBounds);
		  // The RUN item reads the run label in layout mode and the edit-window label in run mode,
		  // both formatted with fWindowName.
		  MWCommandSource item = (fMenuBar != null) ? fMenuBar.findCommandSource(RUN) : null;
		  if (item != null && item instanceof MWMenuItem) {
			Object[] args = new Object[] { fWindowName };
			String label = MessageFormat.format(ResourceManager.getString("menu.run"),
									   args);
			((MWMenuItem)item).setLabel(label);
		  }
		  layout.show(fTogglePanel, LAYOUT_PAGE);
		  updateTitle();
		  if (fActive) {
			fLayoutArea.getHRuler().setShowTracker(true);
			fLayoutArea.getVRuler().setShowTracker(true);
	        fLayoutArea.requestFocus();
		  }
	      // changes made while running are marked dirty on return to layout
		  if (fMarkDirtyLater) {
			fMarkDirtyLater = false;
			markDirty();
		  }
		} else { // state is run
	      fState = state;
		  setContentBounds(fRuntimeBounds);
		  MWCommandSource item = (fMenuBar != null) ? fMenuBar.findCommandSource(RUN) : null;
		  if (item != null && item instanceof MWMenuItem) {
			Object[] args = new Object[] { fWindowName };
			String label = MessageFormat.format(ResourceManager.getString("menu.editwindowname"),
						       args);
			((MWMenuItem)item).setLabel(label);
		  }
	      layout.show(fTogglePanel, RUNTIME_PAGE);
	      // make sure the runtime view displays beans
	      fLayoutArea.showBeans();
		  // Trackers are switched off in run mode whether or not the window is active.
		  fLayoutArea.getHRuler().setShowTracker(false);
		  fLayoutArea.getVRuler().setShowTracker(false);
	      updateTitle();
	      if (fActive)
	        fRuntimeArea.requestFocus();
	    }
	    // Both menu-wide commands depend on fState, so they are re-queried after every switch.
	    fCenter.updateCommand(ALL_EDIT_CMDS);
	    fCenter.updateCommand(ALL_LAYOUT_CMDS);
	  }
	}

    public final boolean getState() {
        return fState;
    }

    /////////////////
    // Edit command enabling
    /////////////////

    private void selectionChanged() {
        // Re-queries every command whose enablement depends on the selection. The MWT frame also
        // rebuilds the View menu's callback submenu here; the Swing View menu rebuilds its own
        // when opened.
        fCenter.updateCommand(-203);
        fCenter.updateCommand(-204);
        fCenter.updateCommand(-206);
        fCenter.updateCommand(DUPLICATE);
        fCenter.updateCommand(DISCONNECT);
        fCenter.updateCommand(MOVE_TO_FRONT);
        fCenter.updateCommand(MOVE_TO_BACK);
        fCenter.updateCommand(MOVE_FORWARD);
        fCenter.updateCommand(MOVE_BACKWARD);
        fCenter.updateCommand(COMPONENT_CALLBACK_CMDS);
        fCenter.updateCommand(WINDOW_CALLBACK_CMDS);
        fCenter.updateCommand(EDIT_FIGUREBUTTONDOWNFCN);
        fCenter.updateCommand(EDIT_WINDOWBUTTONDOWNFCN);
        fCenter.updateCommand(EDIT_WINDOWBUTTONMOTIONFCN);
        fCenter.updateCommand(EDIT_WINDOWBUTTONUPFCN);
        fCenter.updateCommand(EDIT_FIGURECREATEFCN);
        fCenter.updateCommand(EDIT_FIGUREDELETEFCN);
        fCenter.updateCommand(EDIT_FIGURECLOSEREQUESTFCN);
        fCenter.updateCommand(EDIT_FIGURERESIZEFCN);
        fCenter.updateCommand(EDIT_FIGUREKEYPRESSFCN);
        fCenter.updateCommand(EDIT_OBJECTCALLBACK);
        fCenter.updateCommand(EDIT_OBJECTBUTTONDOWNFCN);
        fCenter.updateCommand(EDIT_OBJECTCREATEFCN);
        fCenter.updateCommand(EDIT_OBJECTDELETEFCN);
        fCenter.updateCommand(SHOW_PROPERTY_PAGE);
        if(!amIUsingSwing())
     		updateCallbackMenu(fViewMenu);    

    }

    public void contentChanged(Object undoObject) {
        // defer marking as dirty while in runtime mode
        if (!fState) {
            markDirty();
        } else if (fState) {
            // Run-mode edits set fMarkDirtyLater, which setState turns into markDirty on the
            // return to layout mode and writeCompleted clears on save.
            fMarkDirtyLater = true;
        }
        // Disconnect enablement depends on the content, so it is refreshed on every change.
        fCenter.updateCommand(DISCONNECT);
    }

    /////////////////
    // ConnectDialog
    /////////////////
    private void makeConnection() {
        // Reads the two marked controls, caller at index 0 and callee at index 1, then clears the
        // markers whether or not both were set.
        LOControlWrapper caller =
            fLayoutArea.getMarkedWrapper(0);
        LOControlWrapper callee =
            fLayoutArea.getMarkedWrapper(1);
        // Clear the markers after we are done.
        fLayoutArea.clearMarkers();
        if (caller == null || callee == null) {
            return;
        }
        // Any open connect dialog is disposed so only one exists at a time.
        if (fConnectDialog != null) {
            fConnectDialog.dispose();
        }

        fConnectDialog =
            new ConnectDialog(fLayoutArea, getFrame(), caller, callee);
        fConnectDialog.addWindowListener(new ConnectDialogClosed());
    }

    private class ConnectDialogClosed extends WindowAdapter {
        public void windowClosed(WindowEvent e) {
            // Removes itself from the closed window, then clears fConnectDialog so makeConnection
            // builds a new dialog next time.
            e.getWindow().removeWindowListener(this);
            clearConnectDialog();
        }
    }

    /**
     * Clears the ConnectDialog reference once the dialog has closed.
     */
    private void clearConnectDialog() {
        fConnectDialog = null;
    }

    /**
     * Raises an existing menu editor's window, or, when a figure exists, builds one from the first
     * element of the handle, which must be a double array; with neither, nothing happens.
     */
    private void showMenuEditor() {
        if (fMenuEditor != null) {
            Window w = MWUtils.getTopLevelWindow(fMenuEditor);
            if (w != null) {
                w.toFront();
            }
        } else if (fHandle != null) {
            double[] lhandle = (double[]) fHandle;
            fMenuEditor = new MenuEditor(this, lhandle[0]);
            // This editor becomes the menu editor's next command target.
            fMenuEditor.setNextTarget(this);
            Window w = MWUtils.getTopLevelWindow(fMenuEditor);
            if (w != null) {
                w.setName(getFrame().getTitle() + " " + fMenuEditor.getName());
                // MenuEditorClosed clears fMenuEditor when this window closes, so the next request
                // builds a fresh editor.
                w.addWindowListener(new MenuEditorClosed());
            }
        }
    }

    /**
     * Asks executeInM to open the callback code for this figure; enabled only with a figure in
     * M-file mode.
     */
    private void showCallbackEditor() {
        LayoutLooper.executeInM(
            "openCallbackEditor", fHandle);
    }

    private void setMenuEditor(MenuEditor editor) {
        fMenuEditor = editor;
    }

    private class MenuEditorClosed extends WindowAdapter {
        public void windowClosed(WindowEvent e) {
            e.getWindow().removeWindowListener(this);
            setMenuEditor(null);
        }
    }

    private void addToLayoutEditorList(LayoutEditor editor) {
        sLayoutEditors.addElement(editor);
    }

    private void removeFromLayoutEditorList(LayoutEditor editor) {
        sLayoutEditors.removeElement(editor);
    }

    /**
     * Absolute paths of all editors in creation order; untitled editors give empty strings, so the
     * array length always equals the editor count.
     */
    public static String[] getOpenGUI() {
        int n = sLayoutEditors.size();
        String[] filenames = new String[n];
        for (int i = 0; i < n; i++) {
            LayoutEditor editor = (LayoutEditor) sLayoutEditors.elementAt(i);
            File file = editor.getFile();
            if (file == null)
                filenames[i] = "";
            else
                filenames[i] = file.getAbsolutePath();
        }
        return filenames;
    }

    /**
     * Exact comparison of full paths from getOpenGUI, lowercasing both sides on Windows; the empty
     * entries of untitled editors match only an empty argument.
     */
    public static boolean isGUIOpen(String gui) {
        boolean rval = false;
        String[] names = getOpenGUI();
        boolean thistest = true;
        for (int i = 0; i < names.length; i++) {
            if (PlatformInfo.isWindows()) {
                thistest = (names[i].toLowerCase().compareTo(gui.toLowerCase()) == 0);
            } else {
                thistest = (names[i].compareTo(gui) == 0);
            }
            if (thistest) {
                rval = true;
                break;
            }
        }
        return rval;
    }

    /**
     * Converts the path with StringUtils.toJavaPath and writes this document there through
     * LayoutFormat.
     */
    public void writeDocument(String name) {
        String fileAsJavaPath = StringUtils.toJavaPath(name);
        LayoutFormat.writeDocumentToFile(this, new File(fileAsJavaPath));
    }
    /////////////
    // MRU file
    /////////////

    public void writeCompleted(File name) {
        // Ignored for a null file. After a write it records the file, adds it to the recent list
        // when it differs from the previous one, derives the base name, renames the runtime area
        // when needed and clears the dirty state.
        if (name != null) {
            if ( fFile==null || !fFile.equals(name)){
                //if it's not saving the same file, beware of duplicate entries
                LayoutMRUFiles.addItem(name.getAbsolutePath());
            }
            File oldFile = fFile;
            fFile = name;
            String basename = StringUtils.xlate(fFile.getName());
            // The base name drops the last extension unless the period is first: "panel.gui" gives
            // "panel", ".gui" stays ".gui", and "panel" stays "panel" and sets fNoExtension for
            // non-figure editors.
            int lastPeriod = basename.lastIndexOf(".");
            if (lastPeriod != -1 && lastPeriod != 0) {
                basename = basename.substring(0, lastPeriod);
            }
            // use the name without extension for gobjects
            if (fType == GOBJECT_TYPE) {
                // Figure editors only take the new name; the extension flag, change event and file
                // event apply to the other types.
                fRuntimeArea.setName(basename);
            }
            // Handle standard gui changes
            else {
                // Change extension status now that a real name is set.
                // Only change this for standard gui
                fNoExtension = (lastPeriod == -1);
                // changing name changes the title
                if (!basename.equals(fRuntimeArea.getName())) {
                    fRuntimeArea.setName(basename);
                    fireObjectChangedEvent();
                }
                // A file event is sent only when an earlier file existed and differs, so the first
                // save of an untitled document sends none.
                if (oldFile != null && !oldFile.equals(fFile)) {
                    fireFileEvent(oldFile);
                }
            }
            // Dirty state, including the pending run-mode flag, is cleared directly and Save is
            // refreshed unconditionally.
            fDirty = false;
            fMarkDirtyLater = false;
            fCenter.updateCommand(-104);
        }
    }

    public void writeCompleted(String fileName) {
        // Resolves a relative name to an absolute file before recording it.
        writeCompleted(FileUtils.absoluteFile(new File(fileName)));
    }

    public void readCompleted(File name) {
        //Figures do their own services
        if (fType != GOBJECT_TYPE) {
            fLayoutArea.addServices();
        }
        // Records the file and names the runtime area from it with the same stripping rule as
        // writeCompleted, but sets fNoExtension for every type.
        fFile = name;
        // convert to basename from filename
        String basename = StringUtils.xlate(fFile.getName());
        int lastPeriod = basename.lastIndexOf(".");
        fNoExtension = (lastPeriod == -1);
        if (lastPeriod != -1 && lastPeriod != 0) {
            basename = basename.substring(0, lastPeriod);
        }
        fRuntimeArea.setName(basename);
    }


    //////////////////////////////////
    // Stuff to fascilitate testing
    //////////////////////////////////

    public static void clearLayoutClipboard() {
        LayoutClipboard.getClipboard().clearClipboard();
    }

    public static LayoutEditor newLayoutEditor() {
        // set default as gobject type
        return newLayoutEditor(GOBJECT_TYPE);
    }

    /**
     * Creates an untitled editor; for a figure with the looper available it requests a figure and
     * does not show the window here, and in every other case it shows the window now.
     */
    public static LayoutEditor newLayoutEditor(int type) {
        // create the editor normally at first
        LayoutEditor editor;
        editor = untitledLayoutEditor(type);
        // activate the editor depending on it's type
        // if figure the looper is activated
        boolean looperAvailable = LayoutLooper.isAvailable();
        if (type == GOBJECT_TYPE && looperAvailable) {
            LayoutLooper.requestFigure(editor);
        } else {
            editor.showWindow();
        }
        return editor;
    }

    /**
     * Acts only while no editor has been constructed yet (the constructor sets
     * sFirstLayoutCreated); the opened editor is flagged so completed() closes it instead of
     * showing it.
     */
    public static void newInitialLayoutEditor(String name) {
        if (!sFirstLayoutCreated) {
            LayoutEditor editor = openLayoutEditor(name);
            // mark the layout editor as a layout that will be closing
            if (editor != null) {
                editor.fIsSpeedupLayout = true;
            }
        }
    }

    /**
     * Builds an editor, names it from the untitled counter, then advances the cascade for the next
     * one; each axis steps by its spacing and wraps to its origin when this frame would pass the
     * screen. With a 1024-wide screen and a 600-wide frame, x runs 30, 40, … 420, then 430 + 600
     * overshoots and x returns to 20.
     */
    private static LayoutEditor untitledLayoutEditor(int type) {
        LayoutEditor editor = new LayoutEditor(type);
        String title;

        if (sCount == 0) {
            title = kUntitledString;
        } else {
            title = kUntitledString + sCount;
        }
        sCount++;
        editor.getRuntimeArea().setName(title);
        Dimension dim = editor.getFrame().getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        sHorizontalLocation += HORIZONTAL_SPACING;
        if (sHorizontalLocation + dim.width > screenSize.width) {
            sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
        }
        sVerticalLocation += VERTICAL_SPACING;
        if (sVerticalLocation + dim.height > screenSize.height) {
            sVerticalLocation = INITIAL_VERTICAL_LOCATION;
        }
        return editor;

    }

    /**
     * Drops the file link and gives the document the next untitled name, using up a counter value
     * as a new editor would.
     */
    public void setLayoutUntitled() {
        fFile = null;
        String title;

        if (sCount == 0) {
            title = kUntitledString;
        } else {
            title = kUntitledString + sCount;
        }
        sCount++;
        getRuntimeArea().setName(title);
        updateTitle();
    }

    /**
     * String paths default to the figure type; the extension check in openLayoutEditor(File, int)
     * can still change it.
     */
    public static LayoutEditor openLayoutEditor(String layoutFileName) {
        return openLayoutEditor(layoutFileName, GOBJECT_TYPE);
    }

    public static LayoutEditor openLayoutEditor(
        String layoutFileName,
        int type) {
        // translate slashes before constructing actual filename
        String realFileName =
            FileUtils.toJavaPath(layoutFileName);
        // Separators are converted to Java form before the File is built.
        return openLayoutEditor(new File(realFileName), type);
    }

    public static LayoutEditor openLayoutEditor(File layoutFile) {
        // without a known extension this opens as a standard gui
        return openLayoutEditor(layoutFile, DASHBOARD_TYPE);
    }
    // returns true if the filenames are equal
    // takes into account if it is windows or not
    private static boolean compareFileNames(
        String fileName1,
        String fileName2) {
        //if windows then compare filenames ignoring difference in case
        if (PlatformInfo.isWindows()) {
            return fileName1.equalsIgnoreCase(fileName2);
        }
        //else compare the filenames as is.
        else {
            return fileName1.equals(fileName2);
        }
    }
    //returns the active GUI for a given filename
    //can do this only if the gui has been saved once
    private static LayoutEditor findLayoutEditor(File layoutFile) {
        // Linear search by File equality with each editor's recorded file; untitled editors never
        // match because their fFile is null.
        Enumeration editors = sLayoutEditors.elements();
        while (editors.hasMoreElements()) {
            LayoutEditor activeLayoutEditor = (LayoutEditor) editors.nextElement();
            if (layoutFile.equals(activeLayoutEditor.fFile)) {
                return activeLayoutEditor;
            }
        }
        return null;
    }

    /**
     * Opens a file in a new editor or raises the editor that already has it; returns null when the
     * file is missing or reading throws.
     */
    public static LayoutEditor openLayoutEditor(File layoutFile, int type) {
        // get the layout file in absolute form
        File newLayoutFile = FileUtils.absoluteFile(layoutFile);
        if (!(FileUtils.fileExists(newLayoutFile))) {
            return null;
        }
        // The extension decides the type for .dash and .fig files; otherwise a DASHBOARD_TYPE
        // request becomes STANDARD_TYPE and other requests stay, so "a.gui" requested as dashboard
        // opens standard and requested as figure stays figure.
        String layoutName = newLayoutFile.getName();
        // Check for 'real' extensions
        if (layoutName.endsWith(kDashboardExtension)) {
            type = DASHBOARD_TYPE;
        } else if (layoutName.endsWith(kFigureExtension))
            type = GOBJECT_TYPE;
        // layout openened is of standard type
        // but no real extension
        else if (type == DASHBOARD_TYPE)
            type = STANDARD_TYPE;
        LayoutEditor editor = null;
        // An editor already holding this exact file is raised and returned instead of reading the
        // file again.
        editor = findLayoutEditor(newLayoutFile);
        if (editor != null) {
            editor.toFront();
            return editor;
        }
        // no editor for the requested file was found so create a new one
        try {
            editor = new LayoutEditor(type);
            // The third argument is true only for figure editors.
            LayoutFormat.readDocumentFromFile(
                editor,
                newLayoutFile,
                type == 2);
            // A figure editor with the looper available is not shown here; every other case shows
            // the window right after reading.
            if (type != GOBJECT_TYPE || !LayoutLooper.isAvailable())
                editor.showWindow();
        } catch (Exception e) {
            // the file is not good so display
            Object[] args = new Object[] { newLayoutFile };
            String question =
                MessageFormat.format(
                    ResourceManager.getString(
                        "alert.couldnotreadserializeddata"),
                    args);
            // A read failure closes the partly built editor, prints the message and the exception
            // and returns null to the caller.
            if (editor != null) {
                editor.closeWindow(CANCEL);
            }
            editor = null;
            System.out.println(question);
            System.out.println(e);
        }
        return editor;
    }

    /**
     * Creates an untitled figure editor and asks the looper to snapshot the given figure into it;
     * without the looper it just shows the empty window.
     */
    public static LayoutEditor openLayoutEditor(double fromHandle) {
        // Create a new LayoutEditor for a Figure.
        LayoutEditor editor = untitledLayoutEditor(GOBJECT_TYPE);
        boolean looperAvailable = LayoutLooper.isAvailable();
        if (looperAvailable) {
            LayoutLooper.snapshotFigure(fromHandle, editor);
        }
        // testing when the looper is not available
        else {
            editor.showWindow();
        }
        return editor;
    }

    //////////////
    // Frame (innerClass)
    //////////////
    private class FrameMoved extends ComponentAdapter {
        public void componentMoved(ComponentEvent e) {
            frameMoved();
        }

        public void componentResized(ComponentEvent e) {
            frameResized();
        }
    }

    /**
     * Copies a frame move into both bounds rectangles, starting from the current mode's one, and
     * reports a change only when the content position really differs; figure editors ignore moves.
     */
    private void frameMoved() {
        if (fType != GOBJECT_TYPE) {

            if (fState) {
                Point contentLoc = fEditorFrame.getContentLocation();
                if (contentLoc.x != fRuntimeBounds.x
                    || contentLoc.y != fRuntimeBounds.y) {
                    fRuntimeBounds.x = contentLoc.x;
                    fRuntimeBounds.y = contentLoc.y;
                    fLayoutBounds.x = fRuntimeBounds.x;
                    fLayoutBounds.y = fRuntimeBounds.y;
                    fireObjectChangedEvent();
                }
            } else if (!fState) {
                Point contentLoc = fEditorFrame.getContentLocation();
                if (contentLoc.x != fLayoutBounds.x
                    || contentLoc.y != fLayoutBounds.y) {
                    fLayoutBounds.x = contentLoc.x;
                    fLayoutBounds.y = contentLoc.y;
                    fRuntimeBounds.x = fLayoutBounds.x;
                    fRuntimeBounds.y = fLayoutBounds.y;
                    fireObjectChangedEvent();
                }
            }
        }


    }

    /**
     * In layout mode a standard or dashboard editor takes the toggle panel's size (the parent of
     * the stack panel holding this panel) as its new layout width and height; figure editors
     * instead force a relayout and repaint of the toggle panel.
     */
    private void frameResized() {
        if (fType != GOBJECT_TYPE) {
            if (!fState) {
                Dimension dim = getParent().getParent().getSize();
                //frame size does not directly correlate with the outer panel size
                fLayoutBounds.width = dim.width;
                fLayoutBounds.height = dim.height;
            }
        } else {
            // relayout the panels of a figure
            fTogglePanel.invalidate();
            fTogglePanel.validate();
            fTogglePanel.repaint();
        }

    }
    /////////////////////////////////////
    // Slave visible areas
    /////////////////////////////////////
    private class RuntimeResized extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            runtimeResized();
        }
    }

    /**
     * Updates the runtime bounds only when the area's size differs from them, marks the area as
     * resizing at run time and reports the change; the listener is attached in completed(), so
     * only figure editors get it.
     */
    private void runtimeResized() {
        Dimension dim = fRuntimeArea.getSize();
        //make sure bounds have really changed
        if (dim.width != fRuntimeBounds.width
            || dim.height != fRuntimeBounds.height) {
            fRuntimeBounds.width = dim.width;
            fRuntimeBounds.height = dim.height;
            fRuntimeArea.setInRuntimeResize(true);
            fireObjectChangedEvent();
        }
    }

    /**
     * Keeps an MWT check-box item's state equal to the grid's snap setting.
     */
    private class SnapChanged implements LayoutGridTarget {

        private MWMenuItem fItem;

        SnapChanged(MWMenuItem item) {
            fItem = item;
        }

        public void snapToGridChanged(boolean value) {
            fItem.setState(value);
        }

    }
    //////////////////////
    // Preference support
    //////////////////////
    private class PrefChanged implements PrefListener {
        public void prefChanged(PrefEvent event) {
            updatePrefs();
        }
    }

    /**
     * Re-reads the five layout preferences and rebuilds only what changed: the toolbar is removed
     * or created in the stack panel's north slot, the palette is rebuilt and handed to the layout
     * area again, the stack panel is revalidated after either, and the title is rebuilt for
     * extension or path changes.
     */
    private void updatePrefs() {
        boolean recalcTool = false;
        boolean recalcFrame = false;
        boolean recalcTitle = false;
        boolean bool = false;

        bool = LayoutPrefs.getLayoutBooleanPref("LayoutToolBar");
        if (fShowToolBar != bool) {
            fShowToolBar = bool;
            recalcFrame = true;
        }
        bool = LayoutPrefs.getLayoutBooleanPref("LayoutToolNames");
        if (fShowToolNames != bool) {
            fShowToolNames = bool;
            recalcTool = true;
        }

        bool = LayoutPrefs.getLayoutBooleanPref("LayoutConnect");
        if (fShowConnect != bool) {
            fShowConnect = bool;
            recalcTool = true;
        }

        bool = LayoutPrefs.getLayoutBooleanPref("LayoutExtension");
        if (fShowExtension != bool) {
            fShowExtension = bool;
            recalcTitle = true;
        }

        bool = LayoutPrefs.getLayoutBooleanPref("LayoutFullPath");
        if (fShowFullPath != bool) {
            fShowFullPath = bool;
            recalcTitle = true;
        }

        if (recalcFrame) {
            // Whether a toolbar is present decides between removing and adding; recalcFrame is set
            // only when the preference flipped, so presence and the new value disagree here.
            if (fToolbar != null) {
                // remove the toolbar
                getParent().remove(fToolbar);
                fToolbar = null;
            } else {
                fToolbar = fEditorFrame.createLayoutToolbar();
                getParent().add(fToolbar, BorderLayout.NORTH);
            }
        }
        if (recalcTool) {
            remove(fToolPalette);
            fToolPalette = buildToolPalette();
            add(fToolPalette, BorderLayout.WEST);
            // Re-add the ToolPalette to the LayoutArea.
            fLayoutArea.setPalette(fToolPalette);
        }
        if (recalcFrame || recalcTool) {
            getParent().validate();
        }

        if (recalcTitle) {
            updateTitle();
        }

    }

    /**
     * Receives the figure's data. A nonzero checked status or data that is not an Object[] prints
     * a message and leaves the editor without a figure. Otherwise the array is read by position: 0
     * handle, 1 root bean, 2 and 3 properties, 4 callback names, 5 bounds as doubles, 6 and 7
     * layout option names and values, and with 15 entries also 8 to 12 per-object tags, strings,
     * proxies, enable states and parent indices, then 13 and 14 menus and their types.
     */
    public void completed(int status, Object theData) {
        if (LayoutLooper.checkStatus(status) != 0
            || theData == null
            || !(theData instanceof Object[])) {
            System.out.println(
                ResourceManager.getString("alert.couldnotcreatefigure"));
            System.out.println(LayoutLooper.checkStatus(status));
            return;
        }
        Object[] values = (Object[]) theData;
        fHandle = values[0];
        fBean = values[1];
        fLayoutArea.setFigure(fHandle);
        fLayoutArea.setRootObject(fBean);
        Object[] props = new Object[] { values[2], values[3] };
        fLayoutArea.setProperties(props);
        String callbackNames[] = (String[]) values[4];
        fLayoutArea.setCallbackNames(callbackNames);
        double initBounds[] = (double[]) values[5];
        // Only the width and height of the bounds array (elements 2 and 3) are used, truncated to
        // int; the runtime area starts at the origin.
        int width = (int) initBounds[2];
        int height = (int) initBounds[3];
        fRuntimeArea.setRuntimeBounds(new Rectangle(0, 0, width, height));
        // A figure of non-default size moves the vertical ruler's label start to its height, e.g.
        // a 400-high figure labels from 400.
        if (width != DEFAULT_WIDTH || height != DEFAULT_HEIGHT)
            fLayoutArea.getVRuler().setLabelStart(height);
        // The frame content grows to the stack panel's preferred size plus 20 in each direction.
        Dimension dim = getParent().getPreferredSize();
        fEditorFrame.setContentSize(
            dim.width + DEFAULT_PADDING,
            dim.height + DEFAULT_PADDING);
        // Set the background color
        if (fBean != null && fBean instanceof UDDObject) {
            // The layout area's background follows the bean's Color property when it is an
            // HGColor.
            Object pv = ((UDDObject) fBean).getPropertyValue("Color");
            if (pv != null && pv instanceof HGColor) {
                HGColor bgColor = (HGColor) pv;
                java.awt.Color awtColor = HGColor.getColor(bgColor);
                fLayoutArea.setBackground(awtColor);
            }
        }
        // MRU addition: add the figure's file name to MRU,
        // unless called for a speedup layout.
        if (fBean != null && fBean instanceof UDDObject) {
            if (fHandle != null) {
                Object pv = ((UDDObject) fBean).getPropertyValue("FileName");
                // A String FileName property is added to the recent files, except for the speedup
                // editor.
                if (!fIsSpeedupLayout && pv != null && pv instanceof String) {
                    String name = (String) pv;
                    LayoutMRUFiles.addItem(name);
                }
            }
        }
        // end MRU addition
        Object[] fieldNames = (Object[]) values[6];
        Object[] fieldValues = (Object[]) values[7];
        setLayoutOptions(fieldNames, fieldValues);
        // The speedup editor never registers its bean.
        if (!fIsSpeedupLayout) {
            registerObject(fBean);
        }
        if (values.length == 15) {

            Object[] tags = (Object[]) values[8];
            Object[] textStrings = (Object[]) values[9];
            Object[] boundsVector = (Object[]) values[10];
            Object[] enableState = (Object[]) values[11];
            Object[] parentIndices = (Object[]) values[12];
            // Objects are added in array order with their parent index and the MObjectProxy from
            // element 10; every per-object array must have as many entries as tags.
            int cnt = tags.length;
            for (int i = 0; i < cnt; i++) {
                fLayoutArea.addMLObject(
                    (MObjectProxy) boundsVector[i],
                    tags[i],
                    textStrings[i],
                    enableState[i],
                    parentIndices[i],
                    -1);
            }

            addMenus((Object[]) values[13], (Object[]) values[14]);
        }
        // With fHandle now set, selection-dependent and figure-only commands are re-queried.
        selectionChanged();
        // Update menu bar state.
        fCenter.updateCommand(SHOW_MENU_EDITOR);
        fCenter.updateCommand(SHOW_CALLBACK_EDITOR);
        fCenter.updateCommand(GUI_EXPORT);
        fCenter.updateCommand(SHOW_TAB_EDITOR);
        fRuntimeArea.addComponentListener(new RuntimeResized());
        // The speedup editor closes itself through the OK path; any other editor is shown later
        // from the event queue by ShowWindowEvent.
        if (fIsSpeedupLayout) {
            closeWindow(OK);
        } else {
            QueueEvent.postQueueEvent(new ShowWindowEvent());
        }

    }
    /**
     * Registers each menu with the type at the same index and this editor as owner; a null menu
     * array is skipped, and the types array is read at every menu index.
     */
    void addMenus(Object[] menus, Object[] types) {
        if (menus == null)
            return;
        for (int i = 0; i < menus.length; i++)
            ObjectRegistry.getLayoutRegistry().register(
                menus[i], types[i],
                -1, this,
                true);
    }

    // Shows the objects once the registration has completed.
    private class ShowWindowEvent extends QueueEvent {
        /**
         * Runs from the event queue after completed(): builds both popups, now including
         * figure-only parts, clears the dirty flag so the loaded document starts clean, and shows
         * the frame.
         */
        public void dispatch() {
            // build the popup menus
            fLayoutArea.setObjectPopup(buildObjectPopup());
            fLayoutArea.setWindowPopup(buildWindowPopup());
            setDirty(false);
            showWindow();
        }
    }

    /**
     * Opens a standard editor and prints any throwable raised while building it.
     */
    public static void main(String[] args) {
        try {
            newLayoutEditor(
                STANDARD_TYPE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the CALLBACK_CMDS submenu under the given menu and rebuilds it from getCommonCallback,
     * giving item i command EDIT_CALLBACK + i, so names Callback and CreateFcn get 1100 and 1101;
     * a null or empty list leaves it disabled. The rebuilt submenu becomes fCallbackMenu, which
     * doCommand indexes.
     */
    private void updateCallbackMenu(MWMenu menu) {
        MWMenuComponent tempItem = menu.findMenuComponent(CALLBACK_CMDS);
        if (tempItem != null
            && tempItem instanceof MWMenu
            && fLayoutArea != null) {
            MWMenu menuItem = (MWMenu) tempItem;
            menuItem.removeAll();
            Vector callbackNames = getCommonCallback();
            if (callbackNames != null && callbackNames.size() > 0) {
                for (int i = 0; i < callbackNames.size(); i++) {
                    menuItem.addMenuItem(
                        (String) callbackNames.elementAt(i),
                        EDIT_CALLBACK + i);
                }
                menuItem.setEnabled(true);
            } else {
                menuItem.setEnabled(false);
            }
            fCallbackMenu = menuItem;
        }

    }

    // callback names shared by all selected controls (or the figure if none)
    private Vector getCommonCallback() {
        // Intersects callback names across the selection, keeping the first object's order: A with
        // Callback, CreateFcn, DeleteFcn and B with Callback, DeleteFcn give Callback, DeleteFcn.
        // An empty selection stands for the layout area itself, and any item that is neither an
        // MObjectWrapper nor the layout area, or has no callbacks, makes the result null.
        Vector result = null;
        Vector selected = fLayoutArea.getSelectedControls();
        if (selected == null || selected.size() == 0) {
            selected = new Vector(1);
            selected.addElement(fLayoutArea);
        }
        for (int i = 0; i < selected.size(); i++) {
            if ((selected.elementAt(i) instanceof MObjectWrapper)
                || (selected.elementAt(i) == fLayoutArea)) {
                String callbacks[];
                if (selected.elementAt(i) == fLayoutArea)
                    callbacks = fLayoutArea.getCallbackNames();
                else
                    callbacks =
                        ((MObjectWrapper) selected.elementAt(i))
                            .getCallbackNames();
                if (callbacks == null || callbacks.length == 0) {
                    result = null;
                    break;
                }
                Vector callbackList = new Vector(callbacks.length);
                Vector myList = null;
                for (int x = 0; x < callbacks.length; x++) {
                    callbackList.addElement(callbacks[x]);
                }

                // For the first item the working list is its own list, so the result becomes that
                // list itself.
                myList = (i == 0) ? callbackList : result;
                // An empty intersection so far ends the scan with null.
                if (myList == null || myList.size() == 0) {
                    result = null;
                    break;
                }
                result = new Vector();
                if (callbackList == myList) {
                    result = myList;
                } else {

                    for (int y = 0; y < myList.size(); y++) {
                        if (callbackList.indexOf(myList.elementAt(y)) >= 0) {
                            result.addElement(myList.elementAt(y));
                        }
                    }
                }
            } else {
                result = null;
                break;
            }
        }
        return result;
    }

    ////////////////////////
    // ObjectOwner interface
    ////////////////////////

    public void add(Object[] objects, Object parent, int location) {
    }

    public void remove(Object[] targets) {
    }

    public void move(Object[] objects, Object target, int location) {
    }

    public void copy(Object[] targets) {
    }

    public void paste(Object target, int location) {
    }

    public void refresh(Object[] targets) {
    }

    public void setSelected(Object[] targets, boolean isSelected,
        boolean isUnique) {
    }

    public void setSelected(Object[] targets, boolean isSelected) {
    }

    /**
     * MWT menu that rebuilds its callbacks submenu every time it is shown as a popup, so the names
     * match the selection at that moment.
     */
    class DynamicMenu extends MWMenu {
        public DynamicMenu(String label) {
            super(label);
        }

        public DynamicMenu(String label, MWCommandCenter center) {
            super(label, center);
        }
        public void show(Component c, int x, int y) {
            updateCallbackMenu(DynamicMenu.this);
            super.show(c, x, y);
        }
    }

    /**
     * Built on the first call and reused; buildCommandCenter and LayoutFrame.createActions both
     * enumerate it, so an ID added here starts in this state in both the command center and the
     * Swing action table.
     */
    private Hashtable getInitialCommandState() {
        if (fCommandsState == null) {
            fCommandsState = new Hashtable(37);
            fCommandsState.put(new Integer(-101), new Boolean(true));
            fCommandsState.put(new Integer(-102), new Boolean(true));
            fCommandsState.put(new Integer(-103), new Boolean(true));
            fCommandsState.put(new Integer(-104), new Boolean(false));
            fCommandsState.put(new Integer(-105), new Boolean(true));
            fCommandsState.put(new Integer(GUI_EXPORT), new Boolean(false));
            fCommandsState.put(new Integer(-107), new Boolean(false));
            fCommandsState.put(new Integer(-108), new Boolean(false));
            fCommandsState.put(new Integer(-109), new Boolean(true));
            fCommandsState.put(new Integer(-201), new Boolean(false));
            fCommandsState.put(new Integer(-202), new Boolean(false));
            fCommandsState.put(new Integer(-203), new Boolean(false));
            fCommandsState.put(new Integer(-204), new Boolean(false));
            fCommandsState.put(new Integer(-205), new Boolean(false));
            fCommandsState.put(new Integer(-206), new Boolean(false));
            fCommandsState.put(new Integer(-207), new Boolean(true));
            fCommandsState.put(new Integer(DUPLICATE), new Boolean(false));
            fCommandsState.put(new Integer(DISCONNECT), new Boolean(false));
            fCommandsState.put(new Integer(PREFERENCES), new Boolean(true));
            fCommandsState.put(new Integer(INSPECT_THIS), new Boolean(true));
            fCommandsState.put(new Integer(SHOW_ALIGN_WINDOW), new Boolean(true));
            fCommandsState.put(new Integer(SHOW_GRID_WINDOW), new Boolean(true));
            fCommandsState.put(new Integer(TOGGLE_SNAP), new Boolean(true));
            fCommandsState.put(new Integer(SHOW_MENU_EDITOR), new Boolean(false));
            fCommandsState.put(new Integer(SHOW_TAB_EDITOR), new Boolean(false));
            fCommandsState.put(new Integer(MOVE_TO_FRONT), new Boolean(false));
            fCommandsState.put(new Integer(MOVE_TO_BACK), new Boolean(false));
            fCommandsState.put(new Integer(MOVE_FORWARD), new Boolean(false));
            fCommandsState.put(new Integer(MOVE_BACKWARD), new Boolean(false));
            fCommandsState.put(new Integer(COMPONENT_CALLBACK_CMDS), new Boolean(false));
            fCommandsState.put(new Integer(WINDOW_CALLBACK_CMDS), new Boolean(true));
            fCommandsState.put(new Integer(SHOW_INSPECTOR), new Boolean(true));
            fCommandsState.put(new Integer(SHOW_BROWSER), new Boolean(true));
            fCommandsState.put(new Integer(SHOW_CALLBACK_EDITOR), new Boolean(false));
            fCommandsState.put(new Integer(RUN), new Boolean(true));
            fCommandsState.put(new Integer(HELP), new Boolean(true));
        }
        return fCommandsState;
    }

    /**
     * Sets whether GUIDE uses Swing.
     * 
     * @param useSwing - boolean
     */
    public static void setUsingSwing(boolean useSwing){
        // Only affects editors created afterwards; each editor fixes its frame kind in
        // LayoutFrame's constructor.
        sIsUsingSwing = useSwing;
    }
    
    /** 
     * Returns whether GUIDE uses Swing to create menus etc..
     * @return boolean
     */
    public static boolean isUsingSwing(){
        return sIsUsingSwing;
    }
    /** 
     * Returns whether this instance of GUIDE uses Swing.
     * @return boolean
     */    
    public boolean amIUsingSwing(){
        return fAmIUsingSwing;
    }
    /**
     * Extends MWCommandCenter so that the Swing actions are kept in sync with command updates.
     */
    private class LayoutCommandCenter extends MWCommandCenter{
        public LayoutCommandCenter(MWCommandTarget target){
            super(target);
        }
        /**
         * Constructs a new MWCommandCenter to call commands defined in
         * an associated MWCommandTarget.
         * @param target MWCommandTarget that the MWCommandCenter initially
         * should contain.
         * @param sync the synchronization mode
         */
        public LayoutCommandCenter(MWCommandTarget target, int sync){
            super(target, sync);
        }
        /**
         * Updates command center if actions can be updated for Swing.
         * @param command, int, the command to update.
         */
        public void updateCommand(int command){
            // The superclass update runs first, then the Swing action takes the center's recorded
            // enabled state for the same command.
            super.updateCommand(command);
            if(amIUsingSwing()){
                fEditorFrame.updateAction(command, getCommandEnabled(command));
            }
        }
    }
    /**
     * Need to subclass MJMenu here to so that Swing actions can be created on the fly,
     * otherwise there are potential stale menu items since the list of actions can change.
     */
    private class DynamicViewMJMenu extends MJMenu{
        private MJMenu fViewCallback;
        public DynamicViewMJMenu(Action action){
            super(action);
        }
        /**
         * Overriding so that actions for menu can be created on the fly.
         * @param b true for is visible.
         */        
        public void setPopupMenuVisible(boolean b){
            // For figure editors the callbacks submenu and its separator are added once, on first
            // use; its contents are cleared on every open and close and rebuilt only when opening.
            // Each name becomes an action for EDIT_CALLBACK + i in the action table, replacing any
            // earlier action with that command, which lets doCommand read the name back.
            if(fType == GOBJECT_TYPE){
                if(fViewCallback == null){
                    LayoutAction viewCallbackAction =
                        new LayoutAction(LayoutEditor.CALLBACK_CMDS,
                        ResourceManager.getString("popmenu.view_callbacks"));
                    fEditorFrame.setAction(viewCallbackAction);
                    fViewCallback = new MJMenu(viewCallbackAction);
                    addSeparator();
                    add(fViewCallback);
                }
                fViewCallback.removeAll();
                if(b){ //Create the actions on the fly.
                    Vector callbackNames = getCommonCallback();
                    if (callbackNames != null && callbackNames.size() > 0) {
                        for (int i = 0; i < callbackNames.size(); i++) {
                            LayoutAction listenerAction =
                                new LayoutAction(EDIT_CALLBACK + i,
                                (String)(callbackNames.elementAt(i)));
                            fEditorFrame.setAction(listenerAction);
                            fViewCallback.add(listenerAction);
                        }
                    }
                   
                }
                // Enabled only when at least one callback item was added.
                fViewCallback.setEnabled(fViewCallback.getMenuComponentCount()>0);
            }
            super.setPopupMenuVisible(b);
        }
    }    
    /**
     * Need to subclass MJMenu here to so that Swing actions can be created on the fly,
     * otherwise there are potential stale menu items since the list of actions can change.
     */
    private class DynamicFileMJMenu extends MJMenu{
        private int fMRUMenuNumber = 0; //MRU menu number determines which menu items must be removed from/added to file menu.
        public DynamicFileMJMenu(String name){
            super(name);
        }

        /**
         * Overriding so that actions for menu can be created on the fly.
         * @param b true for is visible.
         */        
        public void setPopupMenuVisible(boolean b){
            // On opening, the recent-file items added last time are removed from the end of the
            // menu with their separator, then added again from the current list: after three names
            // were shown, the last four components go. No separator is added for an empty list,
            // and fMRUMenuNumber records the new count.
            if(b){
                if(fMRUMenuNumber!=0){ //Clear out all MRU menu items and the separator before them.
                    Component[] compArray =  getMenuComponents();
                    for(int i=0 ;i<=fMRUMenuNumber; i++){
                        remove(compArray[compArray.length-1-i]);
                    }
                    fMRUMenuNumber = 0;
                }
                //Create the actions on the fly.
                String[] fileNames = LayoutMRUFiles.getMRUMenuNames();
                // Item i gets OPEN_MRU01 + i, matching the index arithmetic in doOpenMRU.
                int command = OPEN_MRU01;
                fMRUMenuNumber = fileNames.length;
                for(int i=0;i<fMRUMenuNumber;i++){
                    if(i == 0){
                        addSeparator();
                    }
                    LayoutAction fileAction =
                        new LayoutAction(command, fileNames[i]);
                    fEditorFrame.setAction(fileAction);
                    add(fileAction);
                    command++;
                }
                
            }
            super.setPopupMenuVisible(b);
        }
        
    }
    /**
     * Strips everything from the first tab on from a menu label.
     * @param inString, String
     */
    private static String filterString(String inString){
        //Need to check for tab mnemonic since Swing, unlike MWT, does not display it.
        int tabLocation = inString.indexOf('\t');
        // Only a tab after the first character is cut: "Save<TAB>Ctrl+S" becomes "Save", while a
        // leading tab or no tab leaves the string whole.
        if(tabLocation >0){
            inString = inString.substring(0, tabLocation);
        }
        return inString;
    }
    /**
     * Used for creating Swing actions from MWT menu commands.
     */
    private class LayoutAction extends MJAbstractAction{
        private int fCommand; /* = LayoutEditor command */
        public LayoutAction(int command, String name){
            super(filterString(name));
            fCommand = command;
        }
        public LayoutAction(int command, String name, Icon icon){
            super(filterString(name),icon);
            fCommand = command;
        }
        // the command is dispatched through the layout area
        public void actionPerformed(ActionEvent e){
            // Commands enter at the layout area, the same chain the command center was built on.
            if(fLayoutArea!=null){
                fLayoutArea.doCommand(fCommand);
            }
        }
        int getCommand(){
            return fCommand;
        }
    }
    /**
     * JMenuItem that is initially checked when snap to grid property is on.
     */
    private class SnapMenuItem extends MJCheckBoxMenuItem implements LayoutGridTarget{
        SnapMenuItem(Action a){
            super(a);
        }
        /**
         * Registered on the grid in buildJMenuBar, so the check mark follows the grid's snap
         * setting.
         */
        public void snapToGridChanged(boolean value){
            setState(value);
        }
    }
    /**
     * Encapsulates frame use. MJFrames and MWFrames are used by GUIDE. Swing is used for Macs.
     */
    private class LayoutFrame {
        private Frame fFrame;
        private Hashtable fActionTable;
        /**
         * Picks the frame kind from the static Swing switch and records it in fAmIUsingSwing. Only
         * the Swing branch builds actions; with MWT the action table stays null, so setAction does
         * nothing and getAction returns null.
         */
        public LayoutFrame(){
            
            if(isUsingSwing() == false){
                fAmIUsingSwing = false;
                fFrame = new MWFrame();
            }
            else{
                fAmIUsingSwing = true;
                fFrame = new MJFrame();
                createActions();
            }
            
        }
        Frame getFrame(){
            return fFrame;
        }

        /**
         * An MWFrame positions its content area; the Swing frame is positioned as a whole instead.
         */
        void setContentLocation(int x, int y) {
            if (fFrame instanceof MWFrame){
                ((MWFrame) fFrame).setContentLocation(x,y);
            }
            else{
                fFrame.setLocation(x,y);
            }
        }

        /**
         * The Swing frame is sized as a whole with 10 added to width and 50 to height, so 580 x
         * 440 content gives a 590 x 490 frame.
         */
        void setContentSize(int width, int height) {
            if (fFrame instanceof MWFrame){
                ((MWFrame) fFrame).setContentSize(width,height);
            }
            else{
                fFrame.setSize(width + 10, height + 50); //Only add a bit, haven't come up with standard algorithm.
            }
        }

        Point getContentLocation() {
            if (fFrame instanceof MWFrame) {
                return ((MWFrame) fFrame).getContentLocation();
            } else {
                return fFrame.getLocation();
            }
        }
        /**
         * MWT frames keep their menu bar in fMenuBar so setState can relabel RUN; the Swing bar is
         * not kept.
         */
        void addLayoutMenuBar(){
            if(fFrame instanceof MWFrame){
                fMenuBar = buildMenuBar();
                ((MWFrame) fFrame).setMWMenuBar(fMenuBar);
            }
            else{
                ((MJFrame) fFrame).setJMenuBar(buildJMenuBar());
            }
        }        
        Component createLayoutToolbar() {
            Component toolbar; //Either MJToolBar or MWToolbar
            if (fFrame instanceof MWFrame) {
                toolbar = buildToolbar();
            } else {
                toolbar = buildJToolbar();
            }
            return toolbar;
        }
        /**
         * Creates one action per command, keyed by command ID; the RUN label uses fWindowName and
         * the help actions depend on fType, both set by the LayoutEditor constructor before the
         * frame is built. Afterwards every action present in the initial command table is enabled
         * or disabled to match it.
         */
        private void createActions(){
            fActionTable = new Hashtable(37);
            LayoutAction command;
            
            //NEW action.
            command = new LayoutAction(
                -101,
                ResourceManager.getString("menu.new"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_N,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.new"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/new.gif")));
            setAction(command);
            
            //OPEN action.
            command = new LayoutAction(
                -102,
                ResourceManager.getString("menu.open"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/open.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_O,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.open"));
            setAction(command);
            
            //CLOSE action.
            command = new LayoutAction(
                -103,
                ResourceManager.getString("menu.close"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_W,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setAction(command);
            
            //SAVE action.
            command = new LayoutAction(
                -104,
                ResourceManager.getString("menu.save"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/save.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_S,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.save"));
            setAction(command);
            
            //SAVE_AS action.
            command = new LayoutAction(
                -105,
                ResourceManager.getString("menu.save_as"));
            setAction(command);
            //EXPORT
            command = new LayoutAction(
                GUI_EXPORT,
                ResourceManager.getString("menu.export"));
            setAction(command);
            //PREFERENCES action.
            command = new LayoutAction(
                PREFERENCES,
                ResourceManager.getString("menu.prefs"));
            setAction(command);
            //PRINT action.
            command = new LayoutAction(
                -109,
                ResourceManager.getString("menu.print"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_P,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setAction(command);
            //UNDO action.
            command = new LayoutAction(
                -201,
                ResourceManager.getString("menu.undo"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/undo.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Z,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.undo"));
            setAction(command);
            
            //REDO action.
            command = new LayoutAction(
                -202,
                ResourceManager.getString("menu.redo"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/redo.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Y,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.redo"));
            setAction(command);
            
            //CUT action.
            command = new LayoutAction(
                -203,
                ResourceManager.getString("menu.cut"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/cut.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_X,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.cut"));
            setAction(command);
            
            //COPY action.
            command = new LayoutAction(
                -204,
                ResourceManager.getString("menu.copy"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/copy.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_C,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.copy"));
            setAction(command);
            
            //PASTE action.
            command = new LayoutAction(
                -205,
                ResourceManager.getString("menu.paste"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwt/resources/paste.gif")));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_V,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.paste"));
            setAction(command);
            
            //CLEAR action.
            command = new LayoutAction(
                -206,
                ResourceManager.getString("menu.clear"));
            setAction(command);
            
            //SELECT ALL action.
            command = new LayoutAction(
                -207,
                ResourceManager.getString("menu.select_all"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_A,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setAction(command);
            
            //DUPLICATE action.
            command = new LayoutAction(
                LayoutEditor.DUPLICATE,
                ResourceManager.getString("menu.duplicate"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_D,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setAction(command);
            
            //Disconnect action.
            command = new LayoutAction(
                LayoutEditor.DISCONNECT,
                ResourceManager.getString("menu.disconnect"));
            setAction(command);
            
            //Property Inspector action.
            command = new LayoutAction(
                LayoutEditor.SHOW_INSPECTOR,
                ResourceManager.getString("menu.property_inspector"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mlwidgets/inspector/resources/inspectoricon.gif")));
            command.setTip(ResourceManager.getString("tip.property_inspector"));
            setAction(command);
            
            //Object Browser action.
            command = new LayoutAction(
                LayoutEditor.SHOW_BROWSER,
                ResourceManager.getString("menu.object_browser"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/toolbox/matlab/guide/objectbrowser/resources/objectbrowsericon.gif")));
            command.setTip(ResourceManager.getString("tip.object_browser"));
            setAction(command);
            
            //M-File Editor. action.
            command = new LayoutAction(
                LayoutEditor.SHOW_CALLBACK_EDITOR,
                ResourceManager.getString("menu.matlab_editor"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/mwswing/resources/editor16.gif")));
            command.setTip(ResourceManager.getString("tip.matlab_editor"));
            setAction(command);
            
            //Snap to Grid action.
            command = new LayoutAction(
                LayoutEditor.TOGGLE_SNAP,
                ResourceManager.getString("menu.snap_to_grid"));
            setAction(command);
            
            //Bring To Front action.
            command = new LayoutAction(
                LayoutEditor.MOVE_TO_FRONT,
                ResourceManager.getString("menu.bring_to_front"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_F,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setAction(command);
            
            //Send To Back action.
            command = new LayoutAction(
                LayoutEditor.MOVE_TO_BACK,
                ResourceManager.getString("menu.send_to_back"));
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_B,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setAction(command);
            
            //Bring Forward action.
            command = new LayoutAction(
                LayoutEditor.MOVE_FORWARD,
                ResourceManager.getString("menu.bring_forward"));
            setAction(command);
            
            //Send Backward action.
            command = new LayoutAction(
                LayoutEditor.MOVE_BACKWARD,
                ResourceManager.getString("menu.send_backward"));
            setAction(command);
            
            //RUN Project action.
            String runString = fWindowName;
            Object[] args = new Object[]{runString};
            command = new LayoutAction(
                LayoutEditor.RUN,
                MessageFormat.format(ResourceManager.getString("menu.run"),args));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/toolbox/matlab/guide/resources/activate.gif")));
            
            command.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_T,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            command.setTip(ResourceManager.getString("tip.run"));
            setAction(command);
            
            //ALIGN OBJECTS action.
            command = new LayoutAction(
                LayoutEditor.SHOW_ALIGN_WINDOW,
                ResourceManager.getString("menu.align_objects"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/toolbox/matlab/guide/resources/alignicon.gif")));
            command.setTip(ResourceManager.getString("tip.align_objects"));
            setAction(command);
            
            //GRID & RULERS action.
            command = new LayoutAction(
                LayoutEditor.SHOW_GRID_WINDOW,
                ResourceManager.getString("menu.grid_and_rulers"));
            setAction(command);
            
            //MENU EDITOR action.
            command = new LayoutAction(
                LayoutEditor.SHOW_MENU_EDITOR,
                ResourceManager.getString("menu.menubar"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/toolbox/matlab/guide/menueditor/resources/menueditor.gif")));
            command.setTip(ResourceManager.getString("tip.edit_menubar"));
            setAction(command);
            
            //TAB EDITOR action.
            command = new LayoutAction(
                LayoutEditor.SHOW_TAB_EDITOR,
                ResourceManager.getString("menu.tabeditor"));
            command.setButtonOnlyIcon(
                new ImageIcon(LayoutEditor.class.getResource(
                "/com/mathworks/toolbox/matlab/guide/resources/tabordereditor.gif")));
            command.setTip(ResourceManager.getString("tip.edit_tab_order"));
            setAction(command);
            
            //Application Options action.
            command = new LayoutAction(
                APPLICATION_OPTIONS,
                ResourceManager.getString("menu.gui_options"));
            setAction(command);
            
            //Help menu actions
            if(fType == DASHBOARD_TYPE){
                setAction(new LayoutAction(HELP,
                    ResourceManager.getString("menu.using_the_LE")));
            }
            else{ //The general gui creation case.
                setAction(new LayoutAction(HELP,
                    ResourceManager.getString("menu.using_the_LE")));
                setAction(new LayoutAction(HELP_CREATING_GUIS,
                    ResourceManager.getString("menu_creating_GUIs")));
            }
            //Now init with state from LayoutEditor.
            Hashtable theState = getInitialCommandState();
            Enumeration commands = theState.keys();
            while(commands.hasMoreElements()){
                Object key = commands.nextElement();
                LayoutAction tempAction = getAction(((Integer)key).intValue());
                if(tempAction != null){
                    tempAction.setEnabled((((Boolean)theState.get(key)).booleanValue()));
                }
            }
        }

        /**
         * Checked again here; commands with no action return null and are skipped.
         */
        void updateAction(int command, boolean enabledState){
            if(amIUsingSwing()){
                LayoutAction action = getAction(command);
                if(action!=null){
                    action.setEnabled(enabledState);
                }
            }
        }
        /**
         * A later action with the same command replaces the earlier one.
         */
        void setAction(LayoutAction action){
            if(fActionTable!=null){
                fActionTable.put(Integer.valueOf(action.getCommand()),action);
            }
        }
        LayoutAction getAction(int command){
            LayoutAction action = null;
            if(fActionTable!=null){
                Integer theInt = Integer.valueOf(command);
                if(fActionTable.containsKey(theInt)){
                    action = (LayoutAction)fActionTable.get(theInt);
                }
            }
            return action;
        }
        /**
         * MWT toolbar whose buttons carry command IDs for the command center; the inset
         * adjustments depend on the appearance value.
         */
        private MWToolbar buildToolbar() {
            MWToolbar toolbar = new MWToolbar(getCommandCenter());
            toolbar.addImageButton("/com/mathworks/mwt/resources/new.gif",-101, ResourceManager.getString("tip.new"));
            toolbar.addImageButton("/com/mathworks/mwt/resources/open.gif",-102, ResourceManager.getString("tip.open"));
            toolbar.addImageButton("/com/mathworks/mwt/resources/save.gif",-104, ResourceManager.getString("tip.save"));
            toolbar.addSpacer();
            toolbar.addImageButton("/com/mathworks/mwt/resources/cut.gif",-203, ResourceManager.getString("tip.cut"));
            toolbar.addImageButton("/com/mathworks/mwt/resources/copy.gif",-204, ResourceManager.getString("tip.copy"));
            toolbar.addImageButton("/com/mathworks/mwt/resources/paste.gif",-205, ResourceManager.getString("tip.paste"));
            toolbar.addImageButton("/com/mathworks/mwt/resources/undo.gif",-201, ResourceManager.getString("tip.undo"));
            toolbar.addImageButton("/com/mathworks/mwt/resources/redo.gif",-202, ResourceManager.getString("tip.redo"));
            toolbar.addSpacer();
            toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/resources/alignicon.gif",SHOW_ALIGN_WINDOW, ResourceManager.getString("tip.align_objects"));
            toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/menueditor/resources/menueditor.gif",SHOW_MENU_EDITOR, ResourceManager.getString("tip.edit_menubar"));
            toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/resources/tabordereditor.gif",SHOW_TAB_EDITOR, ResourceManager.getString("tip.edit_tab_order"));
            
            toolbar.addSpacer();
            toolbar.addImageButton("/com/mathworks/mwswing/resources/editor16.gif",SHOW_CALLBACK_EDITOR, ResourceManager.getString("tip.matlab_editor"));
            toolbar.addImageButton("/com/mathworks/mlwidgets/inspector/resources/inspectoricon.gif",SHOW_INSPECTOR, ResourceManager.getString("tip.property_inspector"));
            toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/objectbrowser/resources/objectbrowsericon.gif",SHOW_BROWSER, ResourceManager.getString("tip.object_browser"));
            
            toolbar.addSpacer();
            toolbar.addImageButton("/com/mathworks/toolbox/matlab/guide/resources/activate.gif",RUN, ResourceManager.getString("tip.run"));
            
            toolbar.setOpaqueInsets(false);
            switch(PlatformInfo.getAppearance()){
                case 0:
                    toolbar.setBottomInset(2);
                    break;
                case 1:
                    toolbar.setTopInset(2);
                    toolbar.setBottomInset(0);
                    break;
                default:
                    break;
            }
            return toolbar;
        }

        /**
         * MWT menu bar bound to the editor's command center. Export appears only for figures,
         * Disconnect only for non-figures and Help only for dashboards and figures; recent files
         * are listed once, when the bar is built.
         */
        private MWMenuBar buildMenuBar() {
            MWMenuBar menu = new MWMenuBar(getCommandCenter());
    
            MWMenu fileMenu = menu.addMenu(ResourceManager.getString("menu.file"));
            fileMenu.addMenuItem(ResourceManager.getString("menu.new"), -101, KeyEvent.VK_N);
            fileMenu.addMenuItem(ResourceManager.getString("menu.open"), -102, KeyEvent.VK_O);
            fileMenu.addSeparator();
            fileMenu.addMenuItem(ResourceManager.getString("menu.close"), -103, KeyEvent.VK_W);
            fileMenu.addMenuItem(ResourceManager.getString("menu.save"), -104, KeyEvent.VK_S);
            fileMenu.addMenuItem(ResourceManager.getString("menu.save_as"), -105);
            if (fType == GOBJECT_TYPE) {
                fileMenu.addSeparator();
                fileMenu.addMenuItem(ResourceManager.getString("menu.export"), GUI_EXPORT);
            }
            fileMenu.addSeparator();
            fileMenu.addMenuItem(ResourceManager.getString("menu.prefs"), PREFERENCES);
            fileMenu.addSeparator();
            fileMenu.addMenuItem(ResourceManager.getString("menu.print"), -109, KeyEvent.VK_P);
    
            // add Most Recently Used file commands to file menu.
            String[] fileNames = LayoutMRUFiles.getMRUMenuNames();
            int MenuCommand = OPEN_MRU01; // 601
            // Each name gets the next command from 601; doCommand and isCommandEnabled recognise
            // 601 through 609.
            for (int i = 0; i < fileNames.length; i++) {
                // add a separator before the first MRU file name.
                if (i == 0) {
                    fileMenu.addSeparator();
                }
                fileMenu.addMenuItem(fileNames[i], MenuCommand, -1);
                MenuCommand++;
            }
    
            // The Edit menu carries ALL_EDIT_CMDS, which isCommandEnabled turns off in run mode.
            MWMenu editMenu = menu.addMenu(ResourceManager.getString("menu.edit"), ALL_EDIT_CMDS);
            
            editMenu.addMenuItem(ResourceManager.getString("menu.undo"), -201, KeyEvent.VK_Z);
            editMenu.addMenuItem(ResourceManager.getString("menu.redo"), -202, KeyEvent.VK_Y);
            editMenu.addSeparator();
            
            //Clipboard Commands:
            editMenu.addMenuItem(ResourceManager.getString("menu.cut"), -203, KeyEvent.VK_X);
            editMenu.addMenuItem(ResourceManager.getString("menu.copy"), -204, KeyEvent.VK_C);
            editMenu.addMenuItem(ResourceManager.getString("menu.paste"), -205, KeyEvent.VK_V);
            editMenu.addMenuItem(ResourceManager.getString("menu.clear"), -206);
            editMenu.addMenuItem(ResourceManager.getString("menu.select_all"), -207, KeyEvent.VK_A);
            editMenu.addSeparator();
    
            editMenu.addMenuItem(ResourceManager.getString("menu.duplicate"), DUPLICATE, KeyEvent.VK_D);
            if(fType != GOBJECT_TYPE){
               editMenu.addMenuItem(ResourceManager.getString("menu.disconnect"), DISCONNECT);
            }
            
            MWMenu viewMenu = menu.addMenu(ResourceManager.getString("menu.view"), ALL_VIEW_CMDS);
            viewMenu.addMenuItem(ResourceManager.getString("menu.property_inspector"), SHOW_INSPECTOR);
            viewMenu.addMenuItem(ResourceManager.getString("menu.object_browser"), SHOW_BROWSER);
            viewMenu.addMenuItem(ResourceManager.getString("menu.matlab_editor"), SHOW_CALLBACK_EDITOR);
            viewMenu.addSeparator();
            if (fType == GOBJECT_TYPE) {
                // This submenu is rebuilt when DynamicMenu shows and also by selectionChanged
                // through fViewMenu.
                MWMenu callBackMenu = new DynamicMenu(
                        ResourceManager.getString("popmenu.view_callbacks"),
                        LayoutEditor.this.getCommandCenter());
                callBackMenu.setCommand(CALLBACK_CMDS);
                viewMenu.insert(callBackMenu, viewMenu.getItemCount());
            }
            // kept for updating the callback menu on selection changes
            fViewMenu = viewMenu;

            MWMenu layoutMenu = menu.addMenu(ResourceManager.getString("menu.layout"), ALL_LAYOUT_CMDS);
            MWMenuItem snapMenuItem = layoutMenu.addMenuItem(ResourceManager.getString("menu.snap_to_grid"), TOGGLE_SNAP);
            layoutMenu.addSeparator();
            layoutMenu.addMenuItem(ResourceManager.getString("menu.bring_to_front"), MOVE_TO_FRONT, KeyEvent.VK_F);
            layoutMenu.addMenuItem(ResourceManager.getString("menu.send_to_back"), MOVE_TO_BACK, KeyEvent.VK_B);
            layoutMenu.addMenuItem(ResourceManager.getString("menu.bring_forward"), MOVE_FORWARD);
            layoutMenu.addMenuItem(ResourceManager.getString("menu.send_backward"), MOVE_BACKWARD);
            // Monitor grid and shape condition changes to menu item
            fLayoutGrid.addLayoutGridTarget(new SnapChanged(snapMenuItem));
            
            MWMenu toolsMenu = menu.addMenu(ResourceManager.getString("menu.tools"));
            String runString = fWindowName;
            Object[] args = new Object[]{runString};
            toolsMenu.addMenuItem(
                MessageFormat.format(ResourceManager.getString("menu.run"),args),RUN,KeyEvent.VK_T);
            toolsMenu.addSeparator();
            
            toolsMenu.addMenuItem(ResourceManager.getString("menu.align_objects"), SHOW_ALIGN_WINDOW);
            toolsMenu.addMenuItem(ResourceManager.getString("menu.grid_and_rulers"), SHOW_GRID_WINDOW);
            toolsMenu.addMenuItem(ResourceManager.getString("menu.menubar"), SHOW_MENU_EDITOR);
            toolsMenu.addMenuItem(ResourceManager.getString("menu.tabeditor"), SHOW_TAB_EDITOR);
            toolsMenu.addSeparator();
            
            toolsMenu.addMenuItem(ResourceManager.getString("menu.gui_options"), APPLICATION_OPTIONS);
            
            // only show help for gauges and figures
            if (fType == DASHBOARD_TYPE || fType == GOBJECT_TYPE) {
                MWMenu helpMenu = new MWMenu(ResourceManager.getString("menu.help"), getCommandCenter());
                
                // The dashboard help item is wired to HELP by adding it to fCenter as a command
                // source directly.
                if (fType == DASHBOARD_TYPE) {
                    MWMenuItem guage =
                        new MWMenuItem(ResourceManager.getString("menu.guages"));
                    fCenter.addCommandSource(guage, HELP);
                    helpMenu.add(guage);
                    
                } else {
                    helpMenu.addMenuItem(ResourceManager.getString("menu.using_the_LE"), HELP);
                    helpMenu.addMenuItem(ResourceManager.getString("menu_creating_GUIs"), HELP_CREATING_GUIS);
                }
                
                menu.add(helpMenu);
            }
            
            return menu;
        }
        ////////////////////////////////////////////////////////////////
        // Swing Toolbar
        ////////////////////////////////////////////////////////////////
        private MJToolBar buildJToolbar(){
            // Toolbar buttons share the action objects with the menus, so enabling an action
            // updates both.
            MJToolBar toolbar = new MJToolBar();
            toolbar.setFloatable(false);
            toolbar.add(getAction(-101));  
            toolbar.add(getAction(-102));
            toolbar.add(getAction(-104));
            toolbar.addSeparator();
            toolbar.add(getAction(-203));
            toolbar.add(getAction(-204));
            toolbar.add(getAction(-205));
            toolbar.add(getAction(-201));
            toolbar.add(getAction(-202));
            toolbar.addSeparator();
            toolbar.add(getAction(SHOW_ALIGN_WINDOW));
            toolbar.add(getAction(SHOW_MENU_EDITOR));
            toolbar.add(getAction(SHOW_TAB_EDITOR));
            
            
            toolbar.addSeparator();
            toolbar.add(getAction(SHOW_CALLBACK_EDITOR));
            toolbar.add(getAction(SHOW_INSPECTOR));
            toolbar.add(getAction(SHOW_BROWSER));
            
            toolbar.addSeparator();
            toolbar.add(getAction(RUN));
            return toolbar;
        }
        ////////////////////////////////////////////////////////////////
        // Swing MenuBar
        ////////////////////////////////////////////////////////////////
        private MJMenuBar buildJMenuBar(){
            // Swing counterpart of buildMenuBar. The Edit, View and Layout menus are built from
            // actions registered under ALL_EDIT_CMDS, ALL_VIEW_CMDS and ALL_LAYOUT_CMDS, so
            // LayoutCommandCenter's updates enable or disable a whole menu; the File menu is a
            // DynamicFileMJMenu that refreshes recent files on each open.
            MJMenuBar menuBar = new MJMenuBar();
            
            MJMenu fileMenu = new DynamicFileMJMenu(ResourceManager.getString("menu.file"));
            fileMenu.add(getAction(-101));
            fileMenu.add(getAction(-102));
            fileMenu.addSeparator();
            fileMenu.add(getAction(-103));
            fileMenu.add(getAction(-104));
            fileMenu.add(getAction(-105));
            if(fType == GOBJECT_TYPE){
                fileMenu.addSeparator();
                fileMenu.add(getAction(GUI_EXPORT));
            }
            fileMenu.addSeparator();
            fileMenu.add(getAction(PREFERENCES));
            fileMenu.addSeparator();
            fileMenu.add(getAction(-109));
            menuBar.add(fileMenu);  

            LayoutAction editAction = new LayoutAction(ALL_EDIT_CMDS,ResourceManager.getString("menu.edit"));
            setAction(editAction);
            MJMenu editMenu = new MJMenu(editAction);
            editMenu.add(getAction(-201));
            editMenu.add(getAction(-202));
            editMenu.addSeparator();
            
            //Clipboard Commands:
            editMenu.add(getAction(-203));
            editMenu.add(getAction(-204));
            editMenu.add(getAction(-205));
            editMenu.add(getAction(-206));
            editMenu.add(getAction(-207));
            editMenu.addSeparator();
    
            editMenu.add(getAction(DUPLICATE));
            if(fType != GOBJECT_TYPE){
                editMenu.add(getAction(DISCONNECT));
            }
            menuBar.add(editMenu);  

            LayoutAction viewAction = new LayoutAction(ALL_VIEW_CMDS, ResourceManager.getString("menu.view"));
            setAction(viewAction);
            MJMenu viewMenu = new DynamicViewMJMenu(viewAction);
            viewMenu.add(getAction(SHOW_INSPECTOR));
            viewMenu.add(getAction(SHOW_BROWSER));
            viewMenu.add(getAction(SHOW_CALLBACK_EDITOR));
            menuBar.add(viewMenu);  

            LayoutAction layoutAction = new LayoutAction(ALL_LAYOUT_CMDS, ResourceManager.getString("menu.layout"));
            setAction(layoutAction);

            MJMenu layoutMenu = new MJMenu(layoutAction);     
            // The snap item is a check box built from the TOGGLE_SNAP action and registered below
            // as a grid target.
            SnapMenuItem snapItem = new SnapMenuItem(getAction(TOGGLE_SNAP));
            layoutMenu.add(snapItem);
            
            layoutMenu.addSeparator();
            layoutMenu.add(getAction(MOVE_TO_FRONT));
            layoutMenu.add(getAction(MOVE_TO_BACK));
            layoutMenu.add(getAction(MOVE_FORWARD));          
            layoutMenu.add(getAction(MOVE_BACKWARD));
            menuBar.add(layoutMenu);
            fLayoutGrid.addLayoutGridTarget(snapItem);

            MJMenu toolsMenu = new MJMenu(ResourceManager.getString("menu.tools"));
            // The RUN action's label is fixed when the actions are created; setState only relabels
            // the MWT item.
            toolsMenu.add(getAction(RUN));
            toolsMenu.addSeparator();
            
            toolsMenu.add(getAction(SHOW_ALIGN_WINDOW));
            toolsMenu.add(getAction(SHOW_GRID_WINDOW));
            toolsMenu.add(getAction(SHOW_MENU_EDITOR));
            toolsMenu.add(getAction(SHOW_TAB_EDITOR));
            toolsMenu.addSeparator();
            toolsMenu.add(getAction(APPLICATION_OPTIONS));
            menuBar.add(toolsMenu);
            
            if(fType == DASHBOARD_TYPE || fType == GOBJECT_TYPE ){
                MJMenu helpMenu = new MJMenu(ResourceManager.getString("menu.help"));
                if(fType == DASHBOARD_TYPE){                
                    helpMenu.add(getAction(HELP));
                }
                else{
                    helpMenu.add(getAction(HELP));
                    helpMenu.add(getAction(HELP_CREATING_GUIS));
                }
                menuBar.add(helpMenu);
            }
                

                return menuBar;
        }
    }
}
