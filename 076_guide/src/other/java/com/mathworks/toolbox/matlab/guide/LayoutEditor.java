/*
 * Builds an editing window for a figure layout: a tool palette, a layout area with rulers, grid
 * and status bar, and a runtime card. Menus and the toolbar are built either from MW components or
 * from Swing actions, chosen by a static switch when the frame is made. Commands are integer ids;
 * the ones the layout area passes on reach doCommand, and isCommandEnabled decides their state,
 * which updateCommand pushes to the controls. Factories create an editor and ask LayoutLooper for
 * a figure, and completed then loads the handle, bean, children and bounds and shows the window. A
 * static list of open editors backs lookup by file and the closing of the inspector and browser.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.hg.types.HGColor;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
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
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandChain;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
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
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolHandler;
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolInfo;
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolRegistry;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectBrowser;
import com.mathworks.toolbox.matlab.guide.palette.MObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.MObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.ToolPalette;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;
import com.mathworks.toolbox.matlab.guide.tabordereditor.TabOrderEditor;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.BrowserInfo;
import com.mathworks.widgets.Dialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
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
import javax.swing.SwingUtilities;

/**
 * Serves as the command target behind the layout area and listens to its undo manager for undo and
 * redo changes. As a CompletionObserver it receives the figure data that the factories request
 * from LayoutLooper.
 */
public class LayoutEditor extends MWCommandPanel 
    implements UndoManagerListener, CompletionObserver, BrowserInfo, ObjectOwner {

    /**
     * Supplies the frame name, the MRU "file does not exist" message lines and other editor
     * strings that ResourceManager does not provide.
     */
    static public ResourceBundle sLayoutBundle = ResourceBundle.getBundle( "com.mathworks.toolbox.matlab.guide.resources.RES_Layout" );
    /**
     * Key under which the editor registers itself as a service of its layout area at construction;
     * closeWindow removes the layout area's services again.
     */
    public static final String LAYOUT_EDITOR_SERVICE = "com/mathworks/toolbox/matlab/guide/LayoutEditor";

    /**
     * Used as the product name in the save-changes prompt and as the title of the MRU message
     * dialog.
     */
    public static String sProductName = "GUIDE";

    // commandID Touchstones

    public static final boolean LAYOUT_MODE = false;
    /**
     * fState uses these values: false means the layout card is showing and true means the runtime
     * card is showing, as setState, updateTitle and doPrint read it.
     */
    public static final boolean RUN_MODE = true;

    /**
     * The ALL_ ids stand for whole menus. The AWT edit, view and layout menus are created with
     * them, and the Swing menus take actions with them. isCommandEnabled answers false for
     * ALL_EDIT_CMDS and ALL_LAYOUT_CMDS in run mode, so those two menus turn off together;
     * setState refreshes both.
     */
    static final int ALL_EDIT_CMDS = 200;
    static final int DUPLICATE = 201;
    static final int INSPECT_THIS = 203;
    static final int PREFERENCES = 204;
    static final int GUI_EXPORT = 205;

    // figure callbacks
    static final int EDIT_FIGUREBUTTONDOWNFCN = 211;
    static final int EDIT_WINDOWBUTTONDOWNFCN = 212;
    static final int EDIT_WINDOWBUTTONMOTIONFCN = 213;
    static final int EDIT_WINDOWBUTTONUPFCN = 214;
    static final int EDIT_FIGURECREATEFCN = 215;
    static final int EDIT_FIGUREDELETEFCN = 216;
    static final int EDIT_FIGURECLOSEREQUESTFCN = 217;
    static final int EDIT_FIGURERESIZEFCN = 218;
    static final int EDIT_FIGUREKEYPRESSFCN = 219;

    // component callbacks
    static final int EDIT_OBJECTCALLBACK = 220;
    static final int EDIT_OBJECTBUTTONDOWNFCN = 221;
    static final int EDIT_OBJECTCREATEFCN = 222;
    static final int EDIT_OBJECTDELETEFCN = 223;

    static final int ALL_LAYOUT_CMDS = 300;
    static final int SHOW_RESIZE_WINDOW = 301;
    static final int SHOW_ALIGN_WINDOW = 302;
    static final int SHOW_GRID_WINDOW = 303;
    static final int TOGGLE_SNAP = 304;
    static final int MOVE_TO_FRONT = 306;
    static final int MOVE_TO_BACK = 307;
    static final int MOVE_FORWARD = 308;
    static final int MOVE_BACKWARD = 309;
    /**
     * Registered tools take consecutive ids starting here: tool i of LayoutToolRegistry gets 310 +
     * i, and doCommand subtracts 310 to get the index back. With three tools, ids 310, 311 and 312
     * start tools 0, 1 and 2.
     */
    static final int SHOW_REGISTERED_TOOL = 310;


    static final int ALL_VIEW_CMDS = 400;
    static final int SHOW_INSPECTOR = 401;
    static final int SHOW_BROWSER = 402;
    static final int SHOW_CALLBACK_EDITOR = 403;
    /**
     * Marks the callbacks submenu itself rather than an action. updateCallbackMenu finds the
     * submenu by this id and refills it with items numbered from EDIT_CALLBACK up.
     */
    static final int CALLBACK_CMDS = 404;
    static final int COMPONENT_CALLBACK_CMDS = 405;
    static final int WINDOW_CALLBACK_CMDS = 406;
    static final int SHOW_PROPERTY_PAGE = 407;

    static final int APPLICATION_OPTIONS = 451;
    static final int RUN = 452;
    static final int SHOW_MENU_EDITOR = 453;
    static final int SHOW_TAB_EDITOR = 454;

    static final int HELP = 501;
    static final int HELP_CREATING_GUIS = 502;

    // Add 9 command IDs for opening recently used files

    static final int OPEN_MRU01 = 601;
    static final int OPEN_MRU02 = 602;
    static final int OPEN_MRU03 = 603;
    static final int OPEN_MRU04 = 604;
    static final int OPEN_MRU05 = 605;
    static final int OPEN_MRU06 = 606;
    static final int OPEN_MRU07 = 607;
    static final int OPEN_MRU08 = 608;
    static final int OPEN_MRU09 = 609;

    /**
     * These two ids have no menu entry in the shown code. doCommand turns SELECTION_CHANGED into a
     * refresh of selection-dependent commands and CONTENT_CHANGED into contentChanged;
     * getContentChangeCommandID exposes the latter to other classes.
     */
    static final int SELECTION_CHANGED = 1001;
    static final int CONTENT_CHANGED = 1002;
    static final int MAKE_CONNECTION = 1003;
    static final int EDIT_CALLBACK = 1100; // base of the dynamic callback commands

    // String constants
    private static final String LAYOUT_PAGE = ResourceManager.getString("string.layout");
    /**
     * Card names in fTogglePanel's CardLayout; setState shows one card or the other by these keys.
     */
    private static final String RUNTIME_PAGE = ResourceManager.getString("string.runtime");
    private static final int DEFAULT_WIDTH = 560;
    private static final int DEFAULT_HEIGHT = 420;
    /**
     * OK and CANCEL are this class's own results for checkIfDirty, doSave and closeWindow, and
     * also closeWindow's force argument. checkIfDirty translates the MJOptionPane answers into
     * them.
     */
    private static final int OK = 0;
    private static final int CANCEL = 1;
    private static final String UNTITLED_STRING = ResourceManager.getString("string.untitled");
    /**
     * Appended by getDocumentName and updateTitle unless fNoExtension says the figure was read
     * from a file without any dot in its name.
     */
    private static final String FIGURE_EXTENSION = ".fig";

    // These fields are used in incrementing the location where a
    // new unsaved layout should be displayed on the screen.
    private static final int INITIAL_HORIZONTAL_LOCATION = 20;
    private static final int INITIAL_VERTICAL_LOCATION = 60;
    private static final int HORIZONTAL_SPACING = 10;
    private static final int VERTICAL_SPACING = 20;

    /**
     * Extra room added beyond the panel's preferred size: to the width only at construction, and
     * to both width and height when completed sizes the frame for a loaded figure.
     */
    private static final int DEFAULT_PADDING = 20;

    private static int sCount = 0; // used to distinguish layout titles when they are created
    /**
     * Number of editor frames made visible by showWindow and not yet hidden by hideWindow; when it
     * drops to zero, the placement location is reset to its initial values.
     */
    private static int sOpenCount = 0;
    private static int sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
    private static int sVerticalLocation = INITIAL_VERTICAL_LOCATION;

    // The LayoutEditor needs to know of all open LayoutEditor's,
    // so it can close its opened subservients like the Object Browser and Property Inspector
    private static Vector sLayoutEditors = new Vector();

    /**
     * Loaded once by getLayoutIconImage on first use and shared by every editor's frame icon.
     */
    private static MWImageResource sLayoutImage;

    /**
     * Set only when the inspector or the object browser was closed at the moment an editor opened
     * it, so closing the last editor closes only the windows the editors themselves opened.
     */
    private static boolean sInspectorOpenFromLayout = false;
    private static boolean sBrowserOpenFromLayout = false;
    private ToolPalette fToolPalette;
    /**
     * Set only on the AWT path in addLayoutMenuBar; on the Swing path it stays null, so setState
     * finds no RUN item to relabel and closeWindow skips it.
     */
    private MWMenuBar fMenuBar;
    /**
     * Holds the toolbar while it is shown; updatePrefs uses null here to mean the toolbar is
     * hidden and builds a new one when the preference turns it back on.
     */
    private Component fToolbar;
    private LayoutArea fLayoutArea;
    private RuntimeArea fRuntimeArea;
    private LayoutGrid fLayoutGrid;
    /**
     * Holds the layout panel and the runtime area as two cards; setState switches between them and
     * frameResized re-lays it out.
     */
    private MWPanel fTogglePanel;
    /**
     * Wraps either an MWFrame or an MJFrame and hides the difference for menus, toolbar, sizing
     * and the Swing action table.
     */
    private LayoutFrame fEditorFrame;
    private MWCommandCenter fCenter;
    private LayoutUndoManager fUndoManager;
    private PrefListener fPrefListener;
    /**
     * Absolute file the figure was read from or written to; null while untitled, after
     * setLayoutUntitled, or after nameChanged finds the name no longer matches it.
     */
    private File fFile;
    /**
     * Figure handle from completed; null until a figure is loaded and again after closeWindow.
     * Commands that act on the figure check it, and showMenuEditor reads it as a double array.
     */
    private Object fHandle;
    /**
     * Root object of the figure from completed; registered with the object registry and read for
     * the Color and FileName properties.
     */
    private Object fBean;
    private AlignToolbar fAlignToolbar;
    private MWFrame fAlignmentFrame;
    private GridDialog fGridDialog;
    private MWFrame fGridFrame;
    private MenuEditor fMenuEditor;
    private MWFrame fTabFrame;
    private TabOrderEditor fTabEditor;
    /**
     * Frame bounds used in run mode; x and y follow the frame location, while width and height
     * follow the runtime area, including resizes caught by runtimeResized.
     */
    private Rectangle fRuntimeBounds;
    /**
     * Frame bounds used in layout mode; wider than the figure because the palette, rulers and
     * padding surround the layout area. Its x and y are kept equal to fRuntimeBounds'.
     */
    private Rectangle fLayoutBounds;
    private boolean fDirty;
    /**
     * Set when content changes while in run mode, so the document is marked dirty only when
     * setState returns to layout mode; writeCompleted clears it.
     */
    private boolean fMarkDirtyLater;
    /**
     * The current mode as described at RUN_MODE; changed only through setState.
     */
    private boolean fState;
    private String fWindowName;
    /**
     * True when the figure was read from a file name with no dot, so getDocumentName and the
     * untitled title leave off the .fig extension.
     */
    private boolean fNoExtension;
    private boolean fActive;
    /**
     * True between starting a figure with RUN and the ActivateCompleted callback; RUN stays
     * disabled in that time.
     */
    private boolean fCurrentlyRunning;
    /**
     * These display options start from LayoutPrefs' static values, and updatePrefs compares them
     * with the current preferences to see what has to be rebuilt.
     */
    private boolean fShowToolBar = LayoutPrefs.sShowToolBar;
    private boolean fShowToolNames = LayoutPrefs.sShowToolNames;
    private boolean fShowExtension = LayoutPrefs.sShowExtension;
    private boolean fShowFullPath = LayoutPrefs.sShowFullPath;
    /**
     * The AWT view menu; selectionChanged refreshes its callbacks submenu when the editor is not
     * on the Swing path.
     */
    private MWMenu fViewMenu;
    /**
     * The last callbacks submenu filled by updateCallbackMenu; doCommand maps ids from
     * EDIT_CALLBACK up to its items by position on the AWT path.
     */
    private MWMenu fCallbackMenu;

    /**
     * Read when each LayoutFrame is made; changing it later does not switch editors that already
     * exist.
     */
    private static boolean sIsUsingSwing = true;
    /**
     * Records which path this editor's frame took, fixed in the LayoutFrame constructor; menus,
     * actions and LayoutCommandCenter consult it instead of the static switch.
     */
    private boolean fAmIUsingSwing;
    /**
     * Lazily built table of initial enabled states, shared by the command center and the Swing
     * action table.
     */
    private Hashtable fCommandsState;

    /**
     * Starts registered tools by index from doCommand, and is stopped and cleaned up in
     * closeWindow.
     */
    private LayoutToolHandler fToolHandler;
    
    /**
     * The build runs through AWTUtilities.invokeAndWait. The factories that call this constructor
     * use the frame and fields right after it returns, so the build has to be complete by then.
     */
    private LayoutEditor() {
	AWTUtilities.invokeAndWait(new Runnable() {
		public void run() {
		    createLayoutEditorAWT();
		}
	    });
    }

    /**
     * Builds the whole window in dependency order: frame, undo manager, runtime and layout areas,
     * grid, palette, command center, scroll panel, toolbar, cards, rulers, menu bar, bounds,
     * preference listener and status bar. Several later steps read objects made by earlier ones.
     */
    private void createLayoutEditorAWT() {
	//  Set the layout manager for the panel and create the LayoutFrame.
	setLayout( new BorderLayout() );

	setOpaque( false );
	setOpaqueInsets( false );
	setName( "Layout Editor" );

	// Needs to be set before the LayoutFrame is created, because on the Swing path that
	// constructor builds the RUN action, whose label is formatted with this window name.
	fWindowName = ResourceManager.getString( "string.figure" );
	// On the Swing path this creates every action right away and applies the initial command
	// states from getInitialCommandState, before the command center exists.
	fEditorFrame = new LayoutFrame();
	getFrame().setName( sLayoutBundle.getString( "frame.layout_editor" ) );
	// Installs the handler that checks for unsaved changes when the frame closes and tracks
	// activation through setActive.
	new WindowHandler( getFrame() );

	//  Create the undo manager.
	//  The GUI editor passes undo/redo requests to the undo manager.
	fUndoManager = new LayoutUndoManager( this );
	fUndoManager.addUndoManagerListener( this );

	fRuntimeArea = new RuntimeArea( this );
	// Starts at the default 560 by 420 size; completed later applies the loaded figure's position
	// and size through setRuntimeBounds.
	fRuntimeArea.setSize( DEFAULT_WIDTH, DEFAULT_HEIGHT );


	if( PlatformInfo.isMacintosh() ) {
	    // Only on the Macintosh are frame resizes tied to frameResized, which invalidates,
	    // validates and repaints the card panel.
	    getFrame().addComponentListener( new FrameMoved() );
	} // if

	//  Set the bounds of the runtime area
	fRuntimeBounds = new Rectangle( sHorizontalLocation, sVerticalLocation,
					DEFAULT_WIDTH, DEFAULT_HEIGHT );

	//  Define the layout area in which components will be dragged around 
	fLayoutArea = new LayoutArea( DEFAULT_WIDTH, DEFAULT_HEIGHT, fRuntimeArea );
	//  Set the layout area's command target to be this class.
	//  Note that all commands will be handled by this class.
	fLayoutArea.setNextTarget( this );

	// The same undo manager that doCommand uses for undo and redo, so edits in the layout area can
	// be undone from the menus.
	fLayoutArea.setUndoManager( fUndoManager );

	fLayoutGrid = new LayoutGrid();
	// The grid is shared: the layout area, the rulers' grid width, the snap menu items and the
	// grid dialog all work on this instance.
	fLayoutArea.setGrid( fLayoutGrid );


	//  Create a palette with the controls in it. 
	fToolPalette = buildToolPalette();
	// Made after the layout area because the palette's drag listener targets fLayoutArea.
	fLayoutArea.setPalette( fToolPalette );

	//  Create the command center to send commands from the 
	//  layout area and from the layout palette to their destination.
	fCenter = buildCommandCenter( fLayoutArea );
	// The command center has to exist before the toolbar and menu bar are built, since
	// buildToolbar and buildMenuBar bind their items to getCommandCenter.
	setCommandCenter( fCenter );

	//  Change the default command center for the layoutarea to 
	//  be the one maintained by this class.  
	fLayoutArea.setCommandCenter( fCenter );

	//  Add an MWScrollPanel to scroll the layout area, if necessary
	MWScrollPanel scrollpanel = new MWScrollPanel( fLayoutArea );
	scrollpanel.setInsets( false, false, false, false );
	add( scrollpanel, BorderLayout.CENTER );

	//  Add the palette of tools
	add( fToolPalette, BorderLayout.WEST );

	MWPanel layoutPanel = new MWPanel( new BorderLayout() );

	layoutPanel.setOpaque( false );
	// This panel sits inside layoutPanel, so from here on getParent() means layoutPanel;
	// updatePrefs adds and removes the toolbar there, and sizing reads its preferred size.
	layoutPanel.add( this, BorderLayout.CENTER );

	//  Create the application toolbar
	if ( fShowToolBar ) {
	    // Built only when the preference is on; otherwise fToolbar stays null until updatePrefs
	    // creates it.
	    fToolbar = fEditorFrame.createLayoutToolbar();
	    layoutPanel.add( fToolbar, BorderLayout.NORTH );
	} // if
	//  Create a panel for a CardLayout in the center of the frame

	fTogglePanel = new MWPanel( new CardLayout() );
	fTogglePanel.setOpaque( false );
	// The card panel fills the frame's center, so the frame shows either the layout panel or the
	// runtime area.
	getFrame().add( fTogglePanel, BorderLayout.CENTER );

	//  Add the layout panel and runtime area to the fTogglePanel
	fTogglePanel.add( layoutPanel, LAYOUT_PAGE );
	fTogglePanel.add( fRuntimeArea, RUNTIME_PAGE );

	//  Create horizontal and vertical rulers for the layout area.
	int initialHeight = DEFAULT_HEIGHT;
	LayoutRuler hRuler = new LayoutRuler( fLayoutArea, 1, 0 );
	// The vertical ruler is given the default height; completed resets its label start to the
	// figure's height when a loaded figure is not 560 by 420.
	LayoutRuler vRuler = new LayoutRuler( fLayoutArea, 0, initialHeight );

	hRuler.setGridWidth( fLayoutGrid.getGridWidth() );
	// Both rulers take the grid width so their marks line up with the grid used for snapping.
	vRuler.setGridWidth( fLayoutGrid.getGridWidth() );

	//  Register the rulers with the layout area.
	fLayoutArea.setHRuler( hRuler );
	fLayoutArea.setVRuler( vRuler );

	scrollpanel.add( hRuler, BorderLayout.NORTH );
	scrollpanel.add( vRuler, BorderLayout.WEST );
	// Fills the corner where the two rulers meet.
	scrollpanel.add( LayoutRuler.buildMitre(), "Northwest" );
	scrollpanel.addScrollTarget( hRuler );
	// Registered as scroll targets so the rulers move in step when the layout area scrolls.
	scrollpanel.addScrollTarget( vRuler );

	//  Add the menu bar after the LayoutArea and it's rulers have been created
	//  so that the command target for its menu items is properly initialized.
	fEditorFrame.addLayoutMenuBar();

	// register LayoutEditor as a service for the LayoutArea
	fLayoutArea.addService( LAYOUT_EDITOR_SERVICE, this );

	//  Determine the preferred size for the layout area panel
	Dimension preferredSize = getParent().getPreferredSize();

	// Determine the bounds of the layout area
	fLayoutBounds = new Rectangle( sHorizontalLocation, sVerticalLocation,
				       preferredSize.width + DEFAULT_PADDING, preferredSize.height );
	// Layout mode is the starting mode, so the frame takes the layout bounds at the shared
	// placement location.
	setContentBounds( fLayoutBounds );

	fPrefListener = new PrefChanged();
	// The listener stays registered until closeWindow removes it; each change reruns updatePrefs.
	Prefs.addListener( fPrefListener, "Layout" );

	// Adds the editor to the shared list used by findLayoutEditor, getOpenGUI and the last-editor
	// check in closeWindow.
	addToLayoutEditorList( this );

	//  Add the status bar
	LayoutStatusBar statusBar = new LayoutStatusBar( fLayoutArea );
	// The layout area keeps the status bar so setRuntimeBounds can refresh its selection
	// coordinates.
	fLayoutArea.setLayoutStatusBar( statusBar );
	layoutPanel.add( statusBar, BorderLayout.SOUTH );

	fToolHandler = new LayoutToolHandler( this );
    }

    /**
     * Shows the runtime area's name in brackets after a localized "layout document" label.
     */
    public String toString() {
	return ( ResourceManager.getString( "string.layout_document" ) +
		 " [" + fRuntimeArea.getName() + "]" );
    }

    /**
     * Assigns fCenter itself as well as returning it, and enables or disables each command listed
     * in getInitialCommandState before any menu or toolbar is bound to the center.
     */
    private MWCommandCenter buildCommandCenter( MWCommandChain fromChain ) {
	//  Create the command center
	fCenter = new LayoutCommandCenter( fromChain, 40 );

	// Set the initial enabled state of the commands
	Hashtable cmdState = getInitialCommandState();
	Enumeration enume = cmdState.keys();
	while ( enume.hasMoreElements() ) {
	    Object key = enume.nextElement();
	    // The table's keys are Integer objects and its values Boolean objects, as
	    // getInitialCommandState fills them.
	    fCenter.setCommandEnabled( (Integer)key, ((Boolean)cmdState.get(key)).booleanValue() );
	} // while
	return fCenter;
    }

    private ToolPalette buildToolPalette() {
	// Takes the current tool-name preference, so updatePrefs calls this again to rebuild the
	// palette when that preference changes.
	return new ToolPalette( ToolRegistry.getUIControlToolRegistry(), 
				fShowToolNames, 
				new AddDragListener( fLayoutArea ) );
    }

    /**
     * The object popup's first four items use the negative ids whose actions carry the cut, copy,
     * paste and clear labels; the layout area gets this popup from completed.
     */
    private MWMenu buildObjectPopup() {
	//  Build and return the menus for the popup menu over objects
	MWMenu popup = new DynamicMenu( ResourceManager.getString( "popmenu.layout" ), getCommandCenter() );
	popup.addMenuItem( ResourceManager.getString( "tip.cut" ), -203 );
	popup.addMenuItem( ResourceManager.getString( "tip.copy" ), -204 );
	popup.addMenuItem( ResourceManager.getString( "tip.paste" ), -205 );
	popup.addMenuItem( ResourceManager.getString( "popmenu.clear" ), -206 );
	popup.addMenuItem( ResourceManager.getString( "popmenu.duplicate" ), LayoutEditor.DUPLICATE );

	popup.addSeparator();
	popup.addMenuItem( ResourceManager.getString( "popmenu.bring_to_front" ), LayoutEditor.MOVE_TO_FRONT );
	popup.addMenuItem( ResourceManager.getString( "popmenu.send_to_back" ), LayoutEditor.MOVE_TO_BACK );

	popup.addSeparator();
	popup.addMenuItem( ResourceManager.getString( "popmenu.inspect_properties" ), LayoutEditor.INSPECT_THIS );
	popup.addMenuItem( ResourceManager.getString( "popmenu.browse_objects" ), LayoutEditor.SHOW_BROWSER );
	popup.addMenuItem( ResourceManager.getString( "popmenu.matlab_editor" ), LayoutEditor.SHOW_CALLBACK_EDITOR );

	popup.addSeparator();
	MWMenu callback = new MWMenu( ResourceManager.getString( "popmenu.view_callbacks" ), getCommandCenter());
	callback.setCommand( CALLBACK_CMDS );
	// This submenu is a plain MWMenu; it is refilled when the outer DynamicMenu shows, because
	// updateCallbackMenu looks it up by CALLBACK_CMDS.
	popup.insert( callback, popup.getItemCount() );

	popup.addSeparator();
	popup.addMenuItem( ResourceManager.getString( "popmenu.property_editor" ), SHOW_PROPERTY_PAGE );

	return popup;
    }

    /**
     * Popup for empty space in the layout window; unlike the object popup it offers paste, snap to
     * grid and run.
     */
    private MWMenu buildWindowPopup() {
	//  Build and return the menus for the popup menu over an open area of the layout window
	MWMenu popup = new DynamicMenu( ResourceManager.getString( "popmenu.layout" ), getCommandCenter() );
	popup.addMenuItem( ResourceManager.getString( "tip.paste" ), -205 );
	MWMenuItem snapMenuItem = popup.addMenuItem( ResourceManager.getString( "popmenu.snap_to_grid" ), LayoutEditor.TOGGLE_SNAP );

	popup.addSeparator();
	popup.addMenuItem( ResourceManager.getString( "popmenu.run_window" ), LayoutEditor.RUN );

	popup.addSeparator();
	// The options item and its separator appear only when the platform appearance is not 0.
	if( PlatformInfo.getAppearance() != 0 ) {
	    popup.addMenuItem( ResourceManager.getString( "popmenu.options" ), LayoutEditor.APPLICATION_OPTIONS );
	    popup.addSeparator();
	} // if

	popup.addMenuItem( ResourceManager.getString( "popmenu.inspect_properties" ), LayoutEditor.INSPECT_THIS );
	popup.addMenuItem( ResourceManager.getString( "popmenu.browse_objects" ), LayoutEditor.SHOW_BROWSER );
	popup.addMenuItem( ResourceManager.getString( "popmenu.matlab_editor" ), LayoutEditor.SHOW_CALLBACK_EDITOR );

	popup.addSeparator();
	MWMenu callback = new DynamicMenu( ResourceManager.getString( "popmenu.view_callbacks" ), getCommandCenter());
	callback.setCommand( CALLBACK_CMDS );
	popup.insert( callback, popup.getItemCount() );

	// Registers a grid target so the popup's snap item shows the grid's current snap state.
	fLayoutGrid.addLayoutGridTarget( new SnapChanged( snapMenuItem ) );

	return popup;
    }

    public Object getHandle() {
	return fHandle;
    }

    public Object getToolHandler() {
	return fToolHandler;
    }
    
    public Insets getInsets() {
	// Appearance 1 gets a fixed 2-pixel inset, which leaves room for the bevel drawn in paint.
	if( PlatformInfo.getAppearance() == 1 ) {
	    return new Insets( 2, 2, 2, 2 );
	}

	return super.getInsets();
    }

    public void paint( Graphics g ) {
	super.paint( g );
	// Draws the bevel frame over the whole panel after normal painting, for appearance 1 only.
	if( PlatformInfo.getAppearance() == 1 ) {
	    Dimension d = getSize();
	    Decorations.drawBevelFrame( g, 0, 0, d.width, d.height );
	}
    }

    /**
     * Called when an activated figure finishes, and clears the running flag that RUN set, which
     * enables RUN again.
     */
    class ActivateCompleted implements CompletionObserver {
	public void completed( int status, Object obj ) {
	    setCurrentlyRunning( false );
	}
    }

    /**
     * Commands not handled here go to the superclass. Ids from EDIT_CALLBACK up and the
     * registered-tool range are decoded in the default branch.
     */
    public void doCommand( int cmd_id ) {

	switch( cmd_id ) {
	    // File Menu Commands

	    case -101:
		doNew();
		break;

	    case -102:
		doOpen();
		break;

	    case -103:
		closeWindow( OK );
		break;

	    case -104:
		doSave();
		break;

	    case -105:
		doSaveAs();
		break;

	    case -109:
		doPrint();
		break;

		// Edit Menu Commands

	    case -201:
		// The undo manager is released by CloseCompleted, so undo and redo are guarded against a
		// closed editor.
		if( fUndoManager != null ) fUndoManager.undo();
		break;

	    case -202:
		if( fUndoManager != null ) fUndoManager.redo();
		break;

	    case LayoutEditor.PREFERENCES:
		doPreferences();
		break;

	    case GUI_EXPORT:
		doExport();
		break;

	    case INSPECT_THIS:
		// With nothing selected, the figure's bean is selected in the registry first, so the
		// inspector opens on the figure itself.
		if( ! fLayoutArea.hasSelection() ) {
		    Object[] objs = { getBean() };
		    ObjectRegistry.getLayoutRegistry().setSelected( objs, true );
		}
		showInspector();
		break;

	    case SHOW_GRID_WINDOW:
		showGridDlgWindow();
		break;

	    case SHOW_ALIGN_WINDOW:
		showAlignmentWindow();
		break;

	    case TOGGLE_SNAP:
		toggleSnap();
		break;

	    case SHOW_INSPECTOR:
		showInspector();
		break;

	    case SHOW_BROWSER:
		showObjectBrowser();
		break;

	    case SHOW_CALLBACK_EDITOR:
		showCallbackEditor();
		break;

		//  Open MRU file commands
	    case OPEN_MRU01:
	    case OPEN_MRU02:
	    case OPEN_MRU03:
	    case OPEN_MRU04:
	    case OPEN_MRU05:
	    case OPEN_MRU06:
	    case OPEN_MRU07:
	    case OPEN_MRU08:
	    case OPEN_MRU09:
		doOpenMRU( cmd_id );
		break;

	    case APPLICATION_OPTIONS:
		// Needs a loaded figure; without a handle the command does nothing.
		if ( fHandle != null ) {
		    LayoutLooper.applicationOptions( fHandle );
		}
		break;

	    case RUN:
		// With a figure, it is handed to LayoutLooper to run and the editor is marked running
		// until ActivateCompleted fires.
		if ( fHandle != null ) {
		    LayoutLooper.activateFigure( fHandle, new ActivateCompleted() );
		    setCurrentlyRunning( true );
		} else {
		    // Without a figure, RUN switches between the layout and runtime cards instead.
		    this.setState( ! fState );
		} // else
		break;

	    case LayoutEditor.SHOW_MENU_EDITOR:
		showMenuEditor();	
		break;

	    case LayoutEditor.SHOW_TAB_EDITOR:
		showTabEditor();
		break;

	    case LayoutEditor.HELP: 
		LayoutLooper.executeInM( "helpUsingLayout" );
		break;

	    case LayoutEditor.HELP_CREATING_GUIS:
		LayoutLooper.executeInM( "helpCreatingGUIs" );
		break;

	    case SELECTION_CHANGED:
		selectionChanged();
		break;

	    case CONTENT_CHANGED:
		contentChanged( null );
		break;

	    default: 
		boolean handled = false;

		// Callback ids start at 1100, above every fixed id handled here, so any larger id is taken
		// as a callback request.
		if ( cmd_id >= EDIT_CALLBACK ) {
		    handled = true;

		    // On the Swing path, DynamicViewMJMenu stored an action under this id whose name is
		    // the callback to edit.
		    if ( fEditorFrame.getAction( cmd_id ) != null ) {
			fLayoutArea.editCallback( fEditorFrame.getAction( cmd_id ).getName() );
		    } else {
			// On the AWT path the id is a position in the last filled callbacks submenu: 1102
			// gives item 2, the third one, and its label names the callback.
			MWMenuComponent component = fCallbackMenu.getItem( cmd_id - EDIT_CALLBACK );
			if ( component != null ) {
			    fLayoutArea.editCallback( component.getLabel() );
			}
		    }
		} else if ( cmd_id >= LayoutEditor.SHOW_REGISTERED_TOOL &&
			    cmd_id < (LayoutEditor.SHOW_REGISTERED_TOOL + LayoutToolRegistry.getNumberOfTools()) ) {
		    handled = true;
		    fToolHandler.doToolAction( cmd_id - LayoutEditor.SHOW_REGISTERED_TOOL, "start" );
		}

		if ( ! handled ) {
		    // Any id still unhandled, such as the cut, copy and paste ids the layout area did not
		    // take itself, goes up the command chain.
		    super.doCommand( cmd_id );
		} // if
		break;

	} // switch
    } // doCommand

    /**
     * Answers whether each command is enabled; the command center asks this when updateCommand is
     * called for an id, which is why state changes elsewhere call updateCommand.
     */
    public boolean isCommandEnabled( int commandID ) {
	switch( commandID ) {

	    case -104:
		// Save is enabled only while there are unsaved changes; setDirty refreshes this id
		// whenever the flag changes.
		return fDirty;

	    case -201:
		return (fUndoManager != null && fUndoManager.canUndo());

	    case -202:
		return(fUndoManager != null && fUndoManager.canRedo());

	    case WINDOW_CALLBACK_CMDS:
	    case EDIT_FIGUREBUTTONDOWNFCN:
	    case EDIT_WINDOWBUTTONDOWNFCN:
	    case EDIT_WINDOWBUTTONMOTIONFCN:
	    case EDIT_WINDOWBUTTONUPFCN:
	    case EDIT_FIGURECREATEFCN:
	    case EDIT_FIGUREDELETEFCN:
	    case EDIT_FIGURECLOSEREQUESTFCN:
	    case EDIT_FIGURERESIZEFCN:
	    case EDIT_FIGUREKEYPRESSFCN:
		// only enable these when no component is selected
		if ( ! fLayoutArea.hasSelection() ) {
		    return true;
		} else {
		    return false;
		}

	    case COMPONENT_CALLBACK_CMDS:
	    case EDIT_OBJECTBUTTONDOWNFCN:
	    case EDIT_OBJECTCREATEFCN:
	    case EDIT_OBJECTDELETEFCN:
		//  Disable object callback commands when nothing is selected
		if ( fLayoutArea.hasSelection() ) {
		    return true;
		} else {
		    return false;
		}

	    case -101:
	    case -102:
	    case -103:
	    case -105:
	    case -109:
	    case INSPECT_THIS:
	    case PREFERENCES:
	    case SHOW_ALIGN_WINDOW:
	    case SHOW_GRID_WINDOW:
	    case SHOW_INSPECTOR:
	    case SHOW_BROWSER:
		//  Always enable these commands.
		return true;

	    case GUI_EXPORT:
	    case SHOW_REGISTERED_TOOL:
	    case SHOW_MENU_EDITOR:
	    case SHOW_TAB_EDITOR:
		//  Enable these commands once there is a figure.
		return (fHandle != null);

	    // The callbacks submenu entry is always enabled; updateCallbackMenu and DynamicViewMJMenu
	    // disable the submenu when it has no entries.
	    case CALLBACK_CMDS:
		return true;

	    case SHOW_CALLBACK_EDITOR:
		// The callback editor needs a figure and the layout options' M-file mode, so
		// setLayoutOptions refreshes this id after changing the options.
		return (fHandle != null && fLayoutArea.getLayoutOptions().isMfileMode());

	    case ALL_LAYOUT_CMDS:
	    case ALL_EDIT_CMDS:
		// Whole edit and layout menus are off in run mode.
		return ! fState;

	    case RUN:
		// Prevents starting the figure again while it is already running.
		return ! fCurrentlyRunning;

	    case HELP:
		return false;

	    case OPEN_MRU01:
	    case OPEN_MRU02:
	    case OPEN_MRU03:
	    case OPEN_MRU04:
	    case OPEN_MRU05:
	    case OPEN_MRU06:
	    case OPEN_MRU07:
	    case OPEN_MRU08:
	    case OPEN_MRU09:
		return true;

	    default:
		//  Return the default.
		return super.isCommandEnabled( commandID );
	} // switch
    } // isCommandEnabled


    public Frame getFrame() {
	return fEditorFrame.getFrame();
    } // getFrame
    
    public boolean getDirty() {
	return fDirty;
    } // getDirty

    private void markDirty() {
	setDirty( true );
    }

    /**
     * Updates the save command only when the flag actually changes.
     */
    public void setDirty( boolean dirty ) {
	if ( dirty != fDirty ) {
	    fDirty = dirty;
	    fCenter.updateCommand( -104 );
	} // if
    } // setDirty

    public boolean isCurrentlyRunning() {
	return fCurrentlyRunning;
    }

    /**
     * Refreshes RUN only on an actual change, so repeated calls with the same value do nothing.
     */
    public void setCurrentlyRunning( boolean currentlyRunning ) {
	if ( fCurrentlyRunning != currentlyRunning ) {
	    fCurrentlyRunning = currentlyRunning;
	    fCenter.updateCommand( RUN );
	} // if
    }

    public final LayoutArea getLayoutArea() {
	return fLayoutArea;
    }

    public final RuntimeArea getRuntimeArea() {
	return fRuntimeArea;
    }

    private void buildAlignmentWindow() {
	fAlignToolbar = new AlignToolbar( fLayoutArea );
	fAlignmentFrame = buildToolWindow( fAlignToolbar );
    }

    private void buildGridDlgWindow() {
	fGridDialog = new GridDialog( fLayoutArea );
	fGridFrame = buildToolWindow( fGridDialog );
    }

    private void buildTabEditorWindow() {
	fTabEditor = new TabOrderEditor( fLayoutArea );
	fTabFrame = buildToolWindow( fTabEditor );
    }

    /**
     * Wraps a tool panel in a fixed-size frame 4 pixels wider than the panel prefers, placed 8
     * pixels to the right of the editor frame at the same top. An editor at x 100 with width 600
     * puts the tool at x 708. Closing the tool frame hides the panel through MWWindowHider rather
     * than disposing it.
     */
    private MWFrame buildToolWindow( MWPanel toolPanel ) {
	MWFrame newTool = new MWFrame( toolPanel.getName() );
	newTool.setName( getFrame().getTitle() + " " + toolPanel.getName() );
	newTool.setResizable( false );
	newTool.add( BorderLayout.CENTER, toolPanel );
	newTool.addWindowListener( new MWWindowHider( toolPanel ) );

	Dimension prefSize = toolPanel.getPreferredSize();
	prefSize.width += 4;
	newTool.setContentSize( prefSize );

	Rectangle location = getFrame().getBounds();

	newTool.setLocation( location.x + location.width + 8, location.y );

	return newTool;
    }

    private void showToolWindow( MWFrame tool) {
	// Pulls the tool back onto the screen before showing it, in case the editor was near the
	// screen edge when the tool was placed.
	if ( tool != null && fLayoutArea != null ) {
	    Rectangle location = tool.getBounds();
	    tool.setLocation( MJUtilities.ensureOnScreen( new Point( location.x, location.y ),
							  new Dimension( location.width, location.height ), 0 ) );

	    // On the Microsoft VM, hide the window first and then show it again
	    if ( PlatformInfo.isMicrosoftVM() ) {
		tool.setVisible(false);
	    }
	    tool.setVisible( true );
	}
    }


    private void showAlignmentWindow() {
	// Tool windows are built on first use and reused afterwards; closeWindow disposes the ones
	// that exist.
	if ( fAlignmentFrame == null ) {
	    buildAlignmentWindow();
	}
	showToolWindow( fAlignmentFrame );
    }

    private void showGridDlgWindow() {
	if ( fGridFrame == null ) {
	    buildGridDlgWindow();
	}
	if ( fGridFrame != null && fLayoutArea != null ) {
	    // Refreshes the dialog from the grid only when it is about to appear, so reopening it
	    // shows the current settings.
	    if ( ! fGridFrame.isVisible() ) {
		fGridDialog.updateState();
	    }
	}
	showToolWindow( fGridFrame );
    }

    private void showTabEditor() {
	if ( fTabFrame == null ) {
	    buildTabEditorWindow();
	}
	showToolWindow( fTabFrame );
    }

    /**
     * Marks the inspector as opened by a layout editor only if it was closed before, so one the
     * user opened elsewhere survives closing the last editor.
     */
    public static void showInspector() {
        if(!MLInspectorServices.isInspectorOpen()) {
            sInspectorOpenFromLayout = true;
        }
        MLInspectorServices.activateInspector();
    }

    public static void showObjectBrowser() {
        // Same rule as showInspector, applied to the object browser.
        if (!ObjectBrowser.isObjectBrowserOpen()) {
            sBrowserOpenFromLayout = true;
        }
        ObjectBrowser.activateObjectBrowser();
    }

    private void toggleSnap() {
	// The menu items registered with fLayoutGrid as grid targets show the new snap state.
	setSnap( ! getSnap() );
    }

    boolean getSnap() {
	return fLayoutGrid.getSnapToGrid();
    }

    void setSnap( boolean snapState ) {
	fLayoutGrid.setSnapToGrid( snapState );
    }

    /**
     *  toFront - Bring the window to the front, in case it's hidden behind other
     *            windows.
     **/
    public void toFront() {
	// Raises the frame, hiding and reshowing it on the Microsoft VM. It runs directly on the event
	// thread and is queued with invokeLater otherwise.
	Runnable r = new Runnable() {
		public void run() {
		    if( PlatformInfo.isMicrosoftVM() ) {
			getFrame().setVisible( false );
			getFrame().setVisible( true );
		    } else {
			getFrame().toFront();
		    }
		}
	    };

	if ( SwingUtilities.isEventDispatchThread() ) {
	    r.run();
	}
	else {
	    SwingUtilities.invokeLater( r );
	}
    }

    public final String[] getComponentNames() {
	return fLayoutArea.getComponentNames();
    }

    public final Object getComponentByName( String string ) {
	return fLayoutArea.getComponentByName( string );
    }

    /**
     * Returns a new File built from the stored path, or null for an untitled figure, so callers
     * cannot change fFile.
     */
    public File getFile() {
	File f = null;
	if ( fFile != null ) {
	    f = new File( fFile.getPath() );
	} // if
	return f;
    } // getFile

    /**
     * Reports the figure's bean as changed through the layout registry; runtimeResized calls this
     * after the runtime size changes.
     */
    void fireObjectChangedEvent() {
	Object[] target = { getBean() };
	ObjectRegistry.getLayoutRegistry().change( target );
    }

    /**
     * Returns the label used to display this object.
     */
    public String getBrowserLabel() {
	return getDocumentName();
    }

    public String getDocumentName() {
	// A runtime name "demo" gives "demo.fig" unless fNoExtension is set, in which case it stays
	// "demo".
	return fNoExtension ? (fRuntimeArea.getName()) : (fRuntimeArea.getName() + FIGURE_EXTENSION);
    }

    public String getRuntimeName() {
	return fRuntimeArea.getName();
    }

    /**
     * Builds the frame title. Run mode shows the figure title, or the name when the title is null
     * or empty. Layout mode shows the file path or name, or the runtime name when untitled,
     * followed by the title in brackets.
     */
    private void updateTitle() {
	String title;
	if( fState ) {
	    String titleKey = fRuntimeArea.getTitle();
	    if( titleKey == null || titleKey.equals( "" ) ) {
		title = fRuntimeArea.getName();
	    } // if
	    else {
		title = titleKey;
	    } // else
	} // if
	else {
	    if ( fFile != null ) {
		if ( fShowFullPath ) {
		    // The full path is converted from Java form with FileUtils.fromJavaPath; the short
		    // form passes the file name through StringUtils.xlate.
		    title = FileUtils.fromJavaPath( fFile.getAbsolutePath() );
		} else {
		    title = StringUtils.xlate(fFile.getName());
		}

		// Remove the extension if desired
		if ( ! fShowExtension ) {
		    // Cuts at the last dot: with the extension preference off, "demo.fig" becomes "demo",
		    // and a file with no dot keeps its name.
		    int index = title.lastIndexOf( "." );
		    if ( index != -1 ) {
			title = title.substring( 0, index );
		    }
		}
	    } else {
		// An untitled figure gets ".fig" only when it has an extension and the preference asks to
		// show one.
		title = fNoExtension || ! fShowExtension ? fRuntimeArea.getName() :
		    (fRuntimeArea.getName() + FIGURE_EXTENSION);
	    }

	    String titleKey = fRuntimeArea.getTitle();
	    if ( (titleKey != null) && ! titleKey.equals( "" ) ) {
		title += " [" + titleKey + "]";
	    } // if
	} // else

	// The title is set only when it differs, which avoids needless frame updates on each name,
	// title or preference change.
	if( ! title.equals( getFrame()
			    .getTitle() ) ) {
	    getFrame().setTitle( title );
	} // if
    }

    /**
     * Rebuilds the expected file path from the file's directory and the new document name. For
     * dir/demo.fig renamed to "other", dir/other.fig no longer equals fFile, so the figure is
     * treated as untitled and fNoExtension is reset.
     */
    void nameChanged() {
	if ( fFile != null ) {
	    String docName = getDocumentName();
	    if ( fFile.getParent() != null ) {
		docName = fFile.getParent() + File.separatorChar + docName;
	    }

	    File newFile = FileUtils.absoluteFile( new File( docName ) );
	    if ( ! fFile.equals( newFile ) ) {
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
    } // getTitle

    public void setTitle( String title ) {
	fRuntimeArea.setTitle( title );
    }

    // UndoManagerListener methods

    public void dirtyStateChanged( UndoEvent event ) {
    } 

    public void undoabilityChanged( UndoEvent event ) {
	updateUndoRedoCommand();
    } 

    public void redoabilityChanged( UndoEvent event ) {
	updateUndoRedoCommand();
    } 

    /**
     * Undo and redo are both refreshed, since either event can change both states.
     */
    void updateUndoRedoCommand() {
	fCenter.updateCommand( -202 );
	fCenter.updateCommand( -201 );
    }

    /**
     * Connects the desktop window handler to this editor's close logic and to setActive on
     * activation and deactivation.
     */
    class WindowHandler extends DTWindowHandler {

        WindowHandler( Window window ) {
            super( window );
        }

        public boolean canClose() {
            // Runs the unsaved-changes prompt and refuses the close only when the user cancels.
            return ( checkIfDirty() != CANCEL );
        }

        public void close() {
            // Passes CANCEL so closeWindow does not prompt again; the unsaved-changes question
            // lives in canClose.
            closeWindow( CANCEL );
        }

        public void windowActivated( WindowEvent evt ) {
            setActive( true );
        }

        public void windowDeactivated( WindowEvent evt ) {
            setActive( false );
        }
    }

    /**
     * force OK asks about unsaved changes first and returns CANCEL if the user cancels; any other
     * value closes without asking. The teardown releases the tool windows, listeners, frame and
     * figure, and the last editor also closes the browser and inspector it opened.
     */
    public int closeWindow( int force ) {
        //  Check if we have to save the figure.
        if ( force == OK && checkIfDirty() == CANCEL ) {
            return CANCEL;
        }

        // Close the tab order editor window, if it was opened.
	if ( fTabEditor != null ) {
	    // The tab editor is closed and disposed before the frame is hidden.
	    fTabEditor.closeWindow();
	    fTabFrame.dispose();
	}

        // hideWindow unregisters the layout objects, and it must run while the layout area still
        // holds them, before the removeAll calls below.
        hideWindow();

	// Remove the services of the layout area
	fLayoutArea.removeServices();

        // Remove the undo manager listener.
        fUndoManager.removeUndoManagerListener( this );

        // Clears this panel and then each child area and the palette so their components are let
        // go.
        removeAll();

        if ( fMenuBar != null ) {
	    fMenuBar.removeAll();
        }

        fLayoutArea.removeAll();
	fRuntimeArea.removeAll();
	fToolPalette.removeAll();

        if ( fAlignToolbar != null ) {
            fAlignToolbar.doCleanup();
            fAlignToolbar.removeAll();
        }

        if ( fAlignmentFrame != null ) {
            fAlignmentFrame.removeAll();
    	    fAlignmentFrame.dispose();	
        }

        if( fGridFrame != null) {
            fGridFrame.dispose();
        }

        if ( fMenuEditor != null ) {
            fMenuEditor.closeWindow();
        }

        if ( getFrame() != null ) {
            getFrame().dispose();
        }

        if ( fPrefListener != null ) {
            Prefs.removeListener( fPrefListener );
        }

	if ( fToolHandler != null ) {
	    // Registered tools are told to stop before their handler releases its resources.
	    fToolHandler.doToolAction( "stop" );
	    fToolHandler.cleanUp();
	}

        // Delete the figure.
        if ( fHandle != null ) {
            // Figure deletion completes through CloseCompleted, which drops the remaining
            // references. The handle is also cleared right away so nothing uses the figure in the
            // meantime.
            LayoutLooper.deleteFigure( fHandle, new CloseCompleted() );
	    fHandle = null;
        }

        //  Remove the LayoutEditor from the vector of open Layouts.
        removeFromLayoutEditorList( this );

        //  Once the last Layout Editor is closed, the object browser and
        //  property inspector opened from it are closed too.
        if ( sLayoutEditors.size() == 0 && sBrowserOpenFromLayout ) {
	    sBrowserOpenFromLayout = false;
	    if ( ObjectBrowser.isObjectBrowserOpen() ) {
		ObjectBrowser.getObjectBrowser().closeWindow();
	    }
        }
        if ( sLayoutEditors.size() == 0 && sInspectorOpenFromLayout ) {
            sInspectorOpenFromLayout = false;
	    
	    if(MLInspectorServices.isInspectorOpen()) {
                MLInspectorServices.closeWindow();
	    }
        }

	// Reaching here means the editor closed; only the cancelled prompt above returns CANCEL.
	return OK;
    }

    /**
     * Runs after the figure is deleted and nulls the editor's fields so the closed editor holds no
     * components, menus or figure objects. After this, methods that use these fields cannot be
     * called on the closed editor.
     */
    private class CloseCompleted implements CompletionObserver {

	public void completed( int response, Object value ) {
	    // Release the references held by the closed editor
	    fAlignmentFrame = null;
	    fAlignToolbar = null;
	    fBean = null;
	    fCallbackMenu = null;
	    fCenter = null;
	    fCommandsState = null;
	    fEditorFrame = null;
	    fFile = null;
	    fGridDialog = null;
	    fGridFrame = null;
	    fHandle = null;
	    fLayoutArea = null;
	    fLayoutBounds = null;
	    fLayoutGrid = null;
	    fMenuBar = null;
	    fMenuEditor = null;
	    fPrefListener = null;
	    fRuntimeArea = null;
	    fRuntimeBounds = null;
	    fTabEditor = null;
	    fTabFrame = null;
	    fTogglePanel = null;
	    fToolbar = null;
	    fToolPalette = null;
	    fUndoManager = null;
	    fViewMenu = null;
	} 
    } 

    /**
     * Without unsaved changes the answer is OK at once. Otherwise the save prompt decides: Cancel
     * gives CANCEL, Yes returns doSave's result (always OK in the shown code), and No gives OK
     * with the changes discarded.
     */
    private int checkIfDirty() {
        int response = OK;

        //  Check if the runtime area has been modified.
        if ( fDirty ) {
            //  Ask user whether the layout should be saved.

            int check_box = Dialogs.showSaveDirtyFile( getFrame(), getDocumentName(), sProductName );

            //  Check if the user wants to cancel.
            if( check_box == MJOptionPane.CANCEL_OPTION ) {
                response = CANCEL;
            } else if ( check_box == MJOptionPane.YES_OPTION ) {
                // They said Yes
                // Save the figure
                response = doSave();
            } // else if
        }  // if
        return response;
    }

    /**
     * Called on window activation and deactivation. It stores the flag that setState uses for
     * focus, toggles the ruler trackers, and on activation moves focus and re-checks whether the
     * clipboard can be pasted.
     */
    public void setActive( boolean active ) {
        this.fActive = active;
        // Only for appearance 0 with a vendor other than 1 are the command center and palette
        // switched on and off with activation.
        if ( PlatformInfo.getAppearance() == 0 &&
	     PlatformInfo.getVendor() != 1 ) {
            //  Enable/disable the bottons in the command center
            if ( fCenter != null ) {
                fCenter.setActive( active );
	    }
            //  Enable/disable the bottons in the tool palette
            if ( fToolPalette != null ) {
                fToolPalette.setEnabled(active);
	    }
        }

	if (fLayoutArea != null) {
	    // The rulers show position trackers only while the window is active.
	    fLayoutArea.getHRuler().setShowTracker( active );
	    fLayoutArea.getVRuler().setShowTracker( active );
	}


        // If window is activated, move the focus and update whether
        // the clipboard contents can be pasted
        if ( active ) {
	    // Focus goes to whichever card is showing: the runtime area in run mode, the layout area
	    // otherwise.
	    if( fState ) {
		if ( fRuntimeArea != null ) {
		    fRuntimeArea.requestFocusInWindow();
		}
	    } // if
	    else if ( fLayoutArea != null ) {
		fLayoutArea.requestFocusInWindow();
	    } // else

	    if (fCenter != null) {
		// Paste availability depends on the shared layout clipboard and the target area, so it is
		// recomputed each time a window becomes active.
		fCenter.setCommandEnabled( -205, LayoutClipboard.getClipboard().canPaste( fLayoutArea ) );
	    }
        } 
    }


    /**
     * Shows the frame only if it is hidden, placed at the horizontal center and a third of the way
     * down. A 600 by 500 frame on a 1280 by 1024 screen lands at 340, 174, and a frame larger than
     * the screen is pinned to 0. It runs on the event thread, queued with invokeLater if needed.
     */
    public void showWindow() {
	Runnable run = new Runnable() {
		public void run() {
		    if ( getFrame() != null ) {
			if ( ! getFrame().isVisible() ) {
			    getFrame().setIconImage( getLayoutIconImage() );

			    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			    Dimension fSize = getFrame().getPreferredSize();

			    // The tests against zero keep the frame's top-left corner on the screen when the
			    // frame is larger than the screen.
			    int x = (screenSize.width - fSize.width)/2 > 0 ? (screenSize.width - fSize.width)/2 : 0;
			    int y = (screenSize.height - fSize.height)/3 > 0 ? (screenSize.height - fSize.height)/3 : 0;

			    getFrame().setLocation( x, y );
			    getFrame().setVisible( true );

			    // Increment the number of opened windows for placement purposes
			    sOpenCount++;
			} // if
		    } // inner if
		} // run
	    };

	if ( SwingUtilities.isEventDispatchThread() ) {
	    run.run();
	} else {
	    SwingUtilities.invokeLater( run );
	} // else
    } // showWindow
    
    /**
     * A helper method used to get the image associated with the LayoutEditor
     * @return an Image object that the LayoutEditor should use to represent
     * itself.
     */
    static Image getLayoutIconImage() {
	// Creates the shared image resource on first use.
	if( sLayoutImage == null ) {
	    sLayoutImage = new MWImageResource( "/com/mathworks/toolbox/matlab/guide/resources/guideicon.gif" );
	}
	
	return sLayoutImage.getImage();
    }

    /**
     * Hides a visible frame and unregisters its objects. The placement location resets once the
     * count of shown editors drops to zero.
     */
    public void hideWindow() {
	// Since the window is invisible, remove all of the
	// objects from the object registry.

	if( (getFrame() != null) && getFrame().isVisible() ) {
	    // Decrement the number of open windows for placement purposes
	    --sOpenCount;
	    // Keep sOpenCount from going negative
	    if ( sOpenCount <= 0 ) {
		// Clamps the count and restarts untitled-editor placement from the initial location when
		// no editor frames are shown.
		sOpenCount = 0;
		sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
		sVerticalLocation = INITIAL_VERTICAL_LOCATION;
	    }	
	    getFrame().setVisible( false );
	    // Unregistering happens only for a frame that was visible, matching registration done when
	    // a figure was loaded.
	    unregister();
	}
    }

    /**
     * Removes the layout area's objects first and then the figure's bean, undoing registerObject.
     */
    private void unregister() {
	fLayoutArea.unregisterAll();

	Object bean = getBean();
	if( bean != null ) {
	    unregisterObject( bean );
	}
    }

    /**
     * Registers the bean with no parent or owner, selects it, and then registers all of the layout
     * area's objects.
     */
    private void registerObject( Object obj ) {
	
	Object[] objs = { obj };
	ObjectRegistry.getLayoutRegistry().register( objs, null, -1, null, true );
	ObjectRegistry.getLayoutRegistry().setSelected( objs, true );

	fLayoutArea.registerAll();
    }

    /**
     * Deselects the object only if it is selected, after removing it from the registry.
     */
    private void unregisterObject( Object obj ) {
	Object[] objs = { obj };
	ObjectRegistry.getLayoutRegistry().unregister( objs );

	if ( ObjectRegistry.getLayoutRegistry().isSelected( obj ) ) {
	    ObjectRegistry.getLayoutRegistry().setSelected( objs, false );
	}
    }

    /**
     * The callback-editor command depends on the M-file mode in these options, so it is refreshed
     * after they change.
     */
    public void setLayoutOptions( Object[] keys, Object[] values ) { 
	fLayoutArea.setLayoutOptions( keys, values );
	fCenter.updateCommand( SHOW_CALLBACK_EDITOR );
    }

    Object getBean() {
	if ( fBean != null ) {
	    return fBean;
	}

	return null;
    }

    /**
     * Command 601 reads MRU item 1 and 609 reads item 9. A null from openLayoutEditor means the
     * file is gone, and the user is told with the product name as dialog title.
     */
    protected void doOpenMRU( int mru_cmd_id ) {
	String fileName = LayoutMRUFiles.getItem( mru_cmd_id - OPEN_MRU01 + 1 );
	if ( openLayoutEditor( fileName ) == null ) {	      
	    //  Tell the user that the filename selected does not exist.
	    String message = fileName + "\n" + 
		sLayoutBundle.getString( "layoutmru.filenotexist1" ) + "\n" +
		sLayoutBundle.getString( "layoutmru.filenotexist2" );
	    MJOptionPane.showMessageDialog( getFrame(), message,
					    sProductName, MJOptionPane.INFORMATION_MESSAGE );
	}	
    }

    // doNew -- Create a new layout editor for each new
    //	    command executed.
    protected void doNew() {
	// New, open, save, export, save-as and the callback editor are carried out on the M side by
	// LayoutLooper.executeInM; this editor's handle is passed where the command acts on its
	// figure.
	LayoutLooper.executeInM( "newLayout", fHandle );
    }

    // doOpen
    protected void doOpen() {
	LayoutLooper.executeInM( "openFigure" );
    } 
    
    // doSave
    protected int doSave() {
	// Returns OK without looking at any result of the request, so a Yes in checkIfDirty always
	// lets the close go on.
	LayoutLooper.executeInM( "save", fHandle );
	return OK;
    } // doSave
    
    protected int doExternalProperty() {
	return OK;
    }

    // doExport
    protected int doExport() {
	LayoutLooper.executeInM( "export", fHandle );
	return OK;
    }

    // doSaveAs
    private int doSaveAs() {
	LayoutLooper.executeInM( "saveAs", fHandle );
	return OK;
    } // doSaveAs
    
    // doPrint
    private void doPrint() {
	// Prints whichever card is showing, centered on the page inside a 1-pixel border.
	Component componentToPrint;
	if ( fState ) {
	    componentToPrint = fRuntimeArea;
        }  
	else {
	    componentToPrint = fLayoutArea;
	} 

	PrintJob job = getToolkit().getPrintJob( getFrame(),
						 getDocumentName(),
						 null );
	if( job == null )
	    return;

	Graphics pg = job.getGraphics();
	pg.setFont( componentToPrint.getFont() );

	Dimension pageSize = job.getPageDimension();
	Dimension dlgSize = componentToPrint.getSize();
	int offx = 0; // amount to inset figure in x
	int offy = 0; // amount to inset figure in y

	// Centering only applies when the component is smaller than the page: a 560 by 420 component
	// on a 612 by 792 page is shifted by 26 and 186.
	if ( dlgSize.width < pageSize.width )
	    offx = ( pageSize.width - dlgSize.width ) / 2;
	if ( dlgSize.height < pageSize.height )
	    offy = ( pageSize.height - dlgSize.height ) / 2;

	if (offx != 0 || offy != 0) {
	    pg.translate( offx, offy );
	}

	// Draw border
	pg.drawRect( -1, -1, 
		     dlgSize.width + 1, dlgSize.height + 1 );

	// Platform 1 gets a very large clip rectangle around the origin; other platforms clip to the
	// component's own size.
	if ( PlatformInfo.getPlatform() == 1 ) {
	    pg.setClip( -16000, -16000, 32000, 32000 );
	} 
	else {
	    pg.setClip( 0, 0, dlgSize.width, dlgSize.height );
	}        
	componentToPrint.print( pg );
	// The page graphics is released before job.end sends the page out.
	pg.dispose();

	pg = null;

	//Print out the file
	job.end(); // print out
    } // doPrint

    /**
     * Bundle for the preferences dialog; its "area.guide" entry selects the panel to open.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.mlwidgets.prefs.resources.RES_Prefs" );

    protected void doPreferences() {
        MLPrefsDialogServices.showPrefsDialog( sRes.getString( "area.guide" ) );
    } // doPreferences

    /**
     * The document bounds are the runtime bounds.
     */
    Rectangle getDocumentBounds() {
        return getRuntimeBounds();
    } // getDocumentBounds

    /**
     * Stores a copy of the bounds as the runtime bounds. Run mode applies them to the frame;
     * layout mode only resizes the runtime area and moves the frame. In both modes the layout
     * bounds take the new location.
     */
    void setDocumentBounds( Rectangle bounds ) {
	fRuntimeBounds = new Rectangle( bounds );

        if( fState ) {
	    setContentBounds( bounds );

	    // Set the layout bounds to match the frame.
	    fLayoutBounds.x = bounds.x;
	    fLayoutBounds.y = bounds.y;
        }
	else if ( ! fState ) {
	    fRuntimeArea.setSize( bounds.width, bounds.height );

	    // Set the layout bounds to match the frame.
	    fLayoutBounds.x = bounds.x;
	    fLayoutBounds.y = bounds.y;

	    fEditorFrame.setContentLocation( bounds.x, bounds.y );
	}
    }

    /**
     * Moves the frame and keeps both stored bounds at the new location, so switching modes does
     * not jump the window.
     */
    public void setDocumentLocation( int x, int y ) {
	fEditorFrame.setContentLocation( x, y );

	//  Set the runtime and layout bounds to match the frame.
	fRuntimeBounds.x = x;
	fRuntimeBounds.y = y;
	fLayoutBounds.x = x;
	fLayoutBounds.y = y;
    }

    /**
     * Resizes both areas to the figure size and sizes the frame from layoutPanel's preferred size,
     * without padding; the layout bounds take that larger size and the runtime bounds the figure
     * size.
     */
    public void setDocumentSize( int width, int height ) {
	fRuntimeArea.setSize( width, height );
	fLayoutArea.setSize( width, height );

	Dimension preferredSize = getParent().getPreferredSize();
	fEditorFrame.setContentSize( preferredSize.width, preferredSize.height );

	//  Set the runtime and layout bounds to match the frame.
	fRuntimeBounds.width = width;
	fRuntimeBounds.height = height;

	fLayoutBounds.width = preferredSize.width;
	fLayoutBounds.height = preferredSize.height;
    }

    /**
     * Keeps the passed rectangle itself rather than a copy, so later updates by
     * setDocumentLocation and runtimeResized change the caller's rectangle too.
     */
    public void setRuntimeBounds( Rectangle bounds ) {
	fRuntimeBounds = bounds;
	fRuntimeArea.setSize( fRuntimeBounds.width, fRuntimeBounds.height );
	fLayoutArea.setSize( fRuntimeBounds.width, fRuntimeBounds.height );
    	fLayoutArea.getLayoutStatusBar().updateSelectionCoord();
    }

    /**
     * Changes the passed rectangle's location to the runtime location before applying it to the
     * frame.
     */
    public void setLayoutBounds( Rectangle bounds ) {
        fLayoutBounds = bounds;
        fLayoutBounds.x = fRuntimeBounds.x;
        fLayoutBounds.y = fRuntimeBounds.y;
        setContentBounds( bounds );
    }

    public Rectangle getRuntimeBounds() {
	return fRuntimeBounds;
    }

    public Rectangle getLayoutBounds() {
	return fLayoutBounds;
    }

    /**
     * On the AWT path these set the content area; on the Swing path, the frame location and a
     * frame size grown by LayoutFrame.
     */
    private void setContentBounds( Rectangle bounds ) {
	fEditorFrame.setContentLocation( bounds.x, bounds.y );
	fEditorFrame.setContentSize( bounds.width, bounds.height );
    }
      
    // Switches between layout and runtime mode
    public void setState( boolean state ) {
	// Nothing happens when the mode is unchanged. Each branch sets fState first, since updateTitle
	// reads it, then resizes the frame to that mode's bounds, relabels the RUN menu item on the
	// AWT path, switches cards and trackers, and moves focus if active.
	if ( state != fState ) {
	    CardLayout cardlayout = (CardLayout)fTogglePanel.getLayout();

	    if ( ! state ) {
		fState = state;
		setContentBounds( fLayoutBounds );

		// Update the command label
		MWCommandSource cs = fMenuBar != null ? fMenuBar.findCommandSource( LayoutEditor.RUN ) : null;
		// Only the AWT menu bar is searched, so on the Swing path the RUN action keeps its
		// original label.
		if( (cs != null) && cs instanceof MWMenuItem ) {
		    Object[] arg = { fWindowName };
		    String msg = MessageFormat.format( ResourceManager.getString( "menu.run" ), arg );
		    ((MWMenuItem)cs).setLabel( msg );
		} // if

		// Change to panel containing layout area
		cardlayout.show( fTogglePanel, LAYOUT_PAGE );

		// change the window title
		updateTitle();

		// Show the layout ruler trackers
		if ( fActive ) {
		    // Trackers and focus come back only when the window is active, mirroring what
		    // setActive does.
		    fLayoutArea.getHRuler().setShowTracker( true );
		    fLayoutArea.getVRuler().setShowTracker( true );
		    fLayoutArea.requestFocus();
		} // if

		// Changes made while running are turned into the dirty state here, once layout mode is
		// back.
		if ( fMarkDirtyLater ) {
		    fMarkDirtyLater = false;
		    markDirty();
		} // if
	    }
	    else {
		// Set before the runtime bounds are applied, so the title computed below uses run mode.
		fState = state;
		setContentBounds( fRuntimeBounds );

		// Update the command label
		MWCommandSource cs = fMenuBar != null ? fMenuBar.findCommandSource( LayoutEditor.RUN ) : null;
		if( (cs != null) && cs instanceof MWMenuItem ) {
		    Object[] arg = { fWindowName };
		    String msg = MessageFormat.format( ResourceManager.getString( "menu.editwindowname" ), arg );
		    ((MWMenuItem)cs).setLabel( msg );
		} // if

		// Change to panel containing runtime area
		cardlayout.show( fTogglePanel, RUNTIME_PAGE );

		// Hide the layout ruler trackers
		fLayoutArea.getHRuler().setShowTracker( false );
		fLayoutArea.getVRuler().setShowTracker( false );

		// change the window title
		updateTitle();

		// Set focus to the runtime area
		if ( fActive ) {
		    fRuntimeArea.requestFocus();
		} // if
	    } // else

	    // Both whole-menu ids depend on fState, so they are refreshed after every switch.
	    fCenter.updateCommand( ALL_EDIT_CMDS );
	    fCenter.updateCommand( ALL_LAYOUT_CMDS );

	} // outer if
    } // setState

    public final boolean getState() {
	return fState;
    } // getState
    
    /**
     * Refreshes every command whose state can depend on the selection, including both callback
     * groups, since isCommandEnabled enables window callbacks only without a selection and object
     * callbacks only with one.
     */
    private void selectionChanged() {

	fCenter.updateCommand( -203 );
	fCenter.updateCommand( -204 );
	fCenter.updateCommand( -206 );
	fCenter.updateCommand( LayoutEditor.DUPLICATE );
	fCenter.updateCommand( LayoutEditor.MOVE_TO_FRONT );
	fCenter.updateCommand( LayoutEditor.MOVE_TO_BACK );
	fCenter.updateCommand( LayoutEditor.MOVE_FORWARD );
	fCenter.updateCommand( LayoutEditor.MOVE_BACKWARD );
	fCenter.updateCommand( LayoutEditor.COMPONENT_CALLBACK_CMDS );
	fCenter.updateCommand( LayoutEditor.WINDOW_CALLBACK_CMDS );
	fCenter.updateCommand( LayoutEditor.EDIT_FIGUREBUTTONDOWNFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_WINDOWBUTTONDOWNFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_WINDOWBUTTONMOTIONFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_WINDOWBUTTONUPFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_FIGURECREATEFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_FIGUREDELETEFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_FIGURECLOSEREQUESTFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_FIGURERESIZEFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_FIGUREKEYPRESSFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_OBJECTCALLBACK );
	fCenter.updateCommand( LayoutEditor.EDIT_OBJECTBUTTONDOWNFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_OBJECTCREATEFCN );
	fCenter.updateCommand( LayoutEditor.EDIT_OBJECTDELETEFCN );
	fCenter.updateCommand( LayoutEditor.SHOW_PROPERTY_PAGE );

	// The AWT view menu's callbacks submenu is rebuilt now; on the Swing path DynamicViewMJMenu
	// rebuilds its submenu each time it opens.
	if ( ! amIUsingSwing() ) {
	    updateCallbackMenu( (MWMenu)fViewMenu );
	} // if
    }

    // ObjectOwner methods

    public void add( Object[] children, Object parent, int index ) { }

    public void remove( Object[] children ) { } 

    public void move( Object[] children, Object parent, int index ) { } 

    public void copy( Object[] children ) { } 
    
    public void paste( Object parent, int index ) { } 
    
    /**
     * Of the ObjectOwner methods, only this one acts. In layout mode it marks the document dirty;
     * in run mode it defers that to setState.
     */
    public void contentChanged( Object object ) {
	if ( ( ! fState ) ) {
	    markDirty();
	} else if ( fState ) {
	    fMarkDirtyLater = true;
	} // else
    } 

    public void refresh( Object[] children ) { } 

    public void setSelected( Object[] children, boolean selected, boolean notify ) { }

    public void setSelected( Object[] children, boolean selected ) { }

    /**
     * Keeps one menu editor per layout editor and brings an existing one to the front. Otherwise,
     * with a figure loaded, it creates one for the figure handle's first element and names its
     * window after the frame title.
     */
    private void showMenuEditor() {
      
        if ( fMenuEditor != null ) {
            // There is, don't bring up another instance.
 
            // Ensure it gets the focus.
            Window w = SwingUtilities.getWindowAncestor( fMenuEditor );
            if( w != null ) {
                w.toFront();
            }
        } // if
	else if( fHandle != null ) {
	    // Create one with the newest data
	    double[] handle = (double[])fHandle;
	    fMenuEditor = new MenuEditor( this, handle[ 0 ] );
	    fMenuEditor.setNextTarget( this );

	    // Add a window listener so that we can do cleanup when the window closes.
	    Window w = SwingUtilities.getWindowAncestor( fMenuEditor );
	    if( w != null ) {
		w.setName( getFrame().getTitle() + " " + fMenuEditor.getName() );
		// When the menu editor's window closes, this listener clears fMenuEditor so the next
		// request creates a new editor.
		w.addWindowListener( new MenuEditorClosed() );
	    } // if
        } // else if
    } // showMenuEditor

    private void showCallbackEditor() {
	LayoutLooper.executeInM( "openCallbackEditor", fHandle );
    } // showCallbackEditor

    private void setMenuEditor( MenuEditor menu ) {
        fMenuEditor = menu;
    } // setMenuEditor

    /**
     * Removes itself from the window before clearing the reference, so the listener does not hold
     * the closed window.
     */
    private class MenuEditorClosed extends WindowAdapter {
        public void windowClosed( WindowEvent evt ) {
            evt.getWindow().removeWindowListener( this );

            setMenuEditor( null );
        } // windowClosed
    } // MenuEditorClosed


    //  Maintenance of a vector of open Layouts.  It's used to help 
    //  manage the Property Inspector.
    
    private void addToLayoutEditorList ( LayoutEditor layout ) {
        sLayoutEditors.addElement( layout );
    }
    
    private void removeFromLayoutEditorList( LayoutEditor layout ) {
        sLayoutEditors.removeElement( layout );  
    }

    /**
     * Returns one entry per open editor in list order: the absolute file path, or an empty string
     * for an untitled editor.
     */
    public static String[] getOpenGUI() {

        String[] openGUIs;
        LayoutEditor le;

        int numbOpenGUIs = sLayoutEditors.size();
        openGUIs = new String[ numbOpenGUIs ];
	
        for ( int i = 0; i < numbOpenGUIs; i++ ) {
            le = (LayoutEditor) sLayoutEditors.elementAt( i );
	    File f = le.getFile();
	    if ( f == null ) {
		// Untitled editors show up as empty strings, so isGUIOpen called with "" matches whenever
		// an untitled editor is open.
		openGUIs[ i ] = "";
	    } else {
		openGUIs[ i ] = f.getAbsolutePath();
	    }
        }
        return openGUIs;
    }

    /**
     * Compares the given path with each open editor's absolute path, ignoring case on Windows
     * only; on Windows "C:\GUI\Demo.fig" matches "c:\gui\demo.fig".
     */
    public static boolean isGUIOpen( String fig ) {

        boolean fileNamesMatch = false;
	
        String[] openGUIs = getOpenGUI();
        for ( int i = 0; i < openGUIs.length; i++ ) {
            if ( PlatformInfo.isWindows() ) {
		// Check for file equality
		// if this is a windows platform we want to ignore case
		if (openGUIs[i].toLowerCase().compareTo(fig.toLowerCase()) == 0) {
		    // Yes the two file names match, break out of this loop
		    fileNamesMatch = true;
		    break;
		}
            }
	    else {
		// Check for file equality
		if (openGUIs[i].compareTo(fig) == 0) {
		    // Yes the two file names match, break out of this loop
		    fileNamesMatch = true;
		    break;
		}
	    }
        } // for

        return fileNamesMatch;
    }

    /**
     * Takes a successful write into the editor's state: the file, the runtime name from the file
     * name, a clean dirty flag and a refreshed save command. A null file changes nothing.
     */
    public void writeCompleted( File file ) {
	if ( file != null ) {
	    // The MRU list is updated only when the file differs from the current one, so saving the
	    // same file again does not re-add it.
	    if (fFile == null || ! fFile.equals( file )) {
		LayoutMRUFiles.addItem( file.getAbsolutePath() );
	    }

	    fFile = file;

	    String name = StringUtils.xlate(fFile.getName());
	    int index = name.lastIndexOf( "." );
	    // Drops the extension unless there is no dot or the dot comes first: "demo.fig" gives
	    // "demo", while ".fig" and "README" stay whole.
	    if ( index != -1 && index != 0 ) {
		name = name.substring( 0, index );
	    } // if
	      
	    fRuntimeArea.setName( name );
	    // Sets the field directly and then refreshes the save command itself, which is what
	    // setDirty would do.
	    fDirty = false;
	    fMarkDirtyLater = false;
	    fCenter.updateCommand( -104 );
	}
    } // writeCompleted

    /**
     * Resolves the name to an absolute file first, so fFile compares equal to what
     * findLayoutEditor is given.
     */
    public void writeCompleted( String fileName ) {
        writeCompleted( FileUtils.absoluteFile( new File( fileName ) ) );
    } // writeCompleted

    /**
     * Records the file a figure was read from and names the runtime area after it. fNoExtension
     * becomes true only when the name has no dot at all.
     */
    public void readCompleted( File file ) {
	fFile = file;
	String name = StringUtils.xlate(fFile.getName());
	int index = name.lastIndexOf( "." );
	fNoExtension = (index == -1);
	if ( index != -1 && index != 0 ) {
	    name = name.substring( 0, index );
	} // if
	  
	fRuntimeArea.setName( name );
    }

    /**
     * Empties the clipboard that all layout editors share.
     */
    public static void clearLayoutClipboard() {
        LayoutClipboard.getClipboard().clearClipboard();
    }


    /**
     *  Creates a new untitled layout editor and requests a figure for it.
     */  
    public static LayoutEditor newLayoutEditor() {
        // Without LayoutLooper the window is shown empty at once; with it, the figure request
        // answers through this editor's completed, which shows the window.
        LayoutEditor editor = untitledLayoutEditor();
	if ( LayoutLooper.isAvailable() ) {
	    LayoutLooper.requestFigure( editor );
	} else {
	    editor.showWindow();
	}
        return editor;
    }

    /**
     * Creates a new layout editor and advances the placement location
     * used for the next untitled editor.
     * @return the newly created LayoutEditor
     */
    private static LayoutEditor untitledLayoutEditor() {
        // The new editor took the current location in its constructor, and the location then moves
        // 10 right and 20 down for the next one. It wraps to the start when a frame no longer
        // fits: with a 600-pixel frame on a 1024-pixel screen, reaching 430 puts it back to 20.
        LayoutEditor editor = new LayoutEditor();
        Dimension fSize = editor.getFrame().getSize();

        // get the size of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
        // Adjust horizontal location of frame.  If it's too far right, set it back to initial position.
        sHorizontalLocation = sHorizontalLocation + HORIZONTAL_SPACING;
        if ( ( sHorizontalLocation + fSize.width ) > screenSize.width ) {
	    sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
        }
        // Adjust vertical location of frame.  If it's too far down, set it back to initial position.
        sVerticalLocation = sVerticalLocation + VERTICAL_SPACING;
        if ( ( sVerticalLocation + fSize.height ) > screenSize.height ) {
	    sVerticalLocation = INITIAL_VERTICAL_LOCATION;
        }
	
        return editor;	
    }
    
    /**
     * The first untitled layout gets the plain untitled name and later ones get a number suffix 1,
     * 2 and so on. The counter is shared by all editors and is never lowered.
     */
    public void setLayoutUntitled() {
	fFile = null;
	
	// Assign a unique name to the window.
	String name;
	if ( sCount == 0 ) {
	    name = UNTITLED_STRING;
	} else {
	    name = UNTITLED_STRING + sCount;
	}
	sCount++;
	
	getRuntimeArea().setName( name );
    }

    public static LayoutEditor openLayoutEditor( String fileName ) {

        // Converts the M-side file name to Java path form before opening.
        return openLayoutEditor( new File( FileUtils.toJavaPath( fileName ) ) );
    } // openLayoutEditor


    /** 
     * Finds the LayoutEditor with a figure that matches the given File or returns null
     * @param file the file of the figure for which we want to search
     * @return the LayoutEditor currently open with the given File as the source, else null
     */
    private static LayoutEditor findLayoutEditor( File file ) {

        // Matches by File.equals against each open editor's stored file, so the file passed in has
        // to be absolute like the stored ones.
        Enumeration enume = sLayoutEditors.elements();
	while ( enume.hasMoreElements() ) {
	    LayoutEditor editor = (LayoutEditor) enume.nextElement();
	    if ( file.equals( editor.fFile ) ) {
		return editor;
	    } // if
	} // while

	return null;
    } // findLayoutEditor

    /**
     * Opens the given figure file, or brings an editor already showing it to the front.
     * @param file the figure file
     * @return the editor for the file, or null if the file does not exist
     */
    public static LayoutEditor openLayoutEditor( final File file ) {

	// Made absolute before the existence check and lookup, so relative and absolute names of one
	// file find the same editor.
	File canonicalizedFile = FileUtils.absoluteFile(file);

	if ( ! FileUtils.fileExists( canonicalizedFile ) ) {
	    return null;
	} // if

	// An editor already showing this file is brought to the front instead of reading the file a
	// second time.
	LayoutEditor editor = findLayoutEditor( canonicalizedFile );

	if ( editor != null ) {
	    // bring layout to the front
	    editor.toFront();
	} // outer if
	else {
	    // This path skips untitledLayoutEditor, so opening an existing file does not advance the
	    // untitled placement location.
	    editor = new LayoutEditor();
	    LayoutLooper.readFigure( FileUtils.fromJavaPath( canonicalizedFile.getAbsolutePath() ), 
				     editor,
				     new ReadFigureCompleted( editor, canonicalizedFile ) );
	    // Without LayoutLooper the empty window is shown right away; otherwise ReadFigureCompleted
	    // takes care of it.
	    if ( ! LayoutLooper.isAvailable() ) {
		editor.showWindow();
	    } // if
	} // else

	return editor;
    } // openLayoutEditor    

    /**
     * LayoutEditor factory method that returns the layout
     */
    public static LayoutEditor openLayoutEditor( final double handle ) {
        // Builds an editor for an existing figure handle; the snapshot answers through this
        // editor's completed.
        LayoutEditor editor = untitledLayoutEditor();

        if( LayoutLooper.isAvailable() ) {
            LayoutLooper.snapshotFigure( handle, editor );
        } else {
            editor.showWindow();
        } // else

        return editor;
    } // openLayoutEditor
    
    /**
     * Used only on the Macintosh, where each frame resize re-lays out the card panel.
     */
    private class FrameMoved extends ComponentAdapter {
	public void componentResized( ComponentEvent evt ) {
	    frameResized();
	} // componentResized
    } // FrameMoved

    private void frameResized() {
	fTogglePanel.invalidate();
	fTogglePanel.validate();
	fTogglePanel.repaint();
    } // frameResized

    private class RuntimeResized extends ComponentAdapter {
	public void componentResized( ComponentEvent evt ) {
	    runtimeResized();
	} // componentResized
    } // RuntimeResized

    /**
     * Acts only when the runtime area's size really differs from the stored runtime bounds. It
     * copies the new size, tells the runtime area it is in a runtime resize, and fires an
     * object-changed event for the figure.
     */
    private void runtimeResized() {
	
	Dimension size = fRuntimeArea.getSize();

	if ( size.width != fRuntimeBounds.width ||
	     size.height != fRuntimeBounds.height ) {
	    fRuntimeBounds.width = size.width;
	    fRuntimeBounds.height = size.height;
	    fRuntimeArea.setInRuntimeResize( true );
	    fireObjectChangedEvent();
	}
    } // runtimeResized

    // Keeps a snap-to-grid menu item in sync with the grid
    private class SnapChanged implements LayoutGridTarget {
        private MWMenuItem fItem;

	SnapChanged( MWMenuItem item ) {
	    fItem = item;
	} // SnapChanged

	public void snapToGridChanged( boolean newSnap ) {
	    fItem.setState( newSnap );
	} // snapToGridChanged
    } // SnapChanged

    private class PrefChanged implements PrefListener {
	public void prefChanged( PrefEvent evt ) {
	    updatePrefs();
	}
    }

    /**
     * Reads the four layout preferences, changes only what differs from the current fields, and
     * then rebuilds the toolbar or palette, re-validates, or updates the title.
     */
    private void updatePrefs() {
	boolean toolbarChanged = false;
	boolean toolnamesChanged = false;
	boolean pathChanged = false;

	// Check if the toolbar should be shown
	boolean newToolbarPref = LayoutPrefs.getLayoutBooleanPref( "LayoutToolBar" );
	if ( fShowToolBar != newToolbarPref ) {
	    fShowToolBar = newToolbarPref;
	    toolbarChanged = true;
	} // if

	// Check if the tool names should be shown
	boolean newToolNamesPref = LayoutPrefs.getLayoutBooleanPref( "LayoutToolNames" );
	if ( fShowToolNames != newToolNamesPref ) {
	    fShowToolNames = newToolNamesPref;
	    toolnamesChanged = true;
	} // if

	// Check if the .fig extension should be shown
	boolean newExtPref = LayoutPrefs.getLayoutBooleanPref( "LayoutExtension" );
	if ( fShowExtension != newExtPref ) {
	    fShowExtension = newExtPref;
	    pathChanged = true;
	} // if

	// Check if the full path should be shown
	boolean newPathPref = LayoutPrefs.getLayoutBooleanPref( "LayoutFullPath" );
	if ( fShowFullPath != newPathPref ) {
	    fShowFullPath = newPathPref;
	    pathChanged = true;
	} // if

	if ( toolbarChanged ) {
	    // A toolbar that exists is removed and one that is missing is created, since a change can
	    // only mean the opposite of the current state.
	    if ( fToolbar != null ) {
		// Remove the fToolbar
		getParent().remove( fToolbar );
		fToolbar = null;
	    } // if
	    else {
		fToolbar = fEditorFrame.createLayoutToolbar();
		getParent().add( fToolbar, BorderLayout.NORTH );
	    } // else
	} // if

	if ( toolnamesChanged ) {
	    // The palette is rebuilt so the new tool-name setting shows, and the layout area is
	    // pointed at the new instance.
	    remove( fToolPalette );
	    fToolPalette = buildToolPalette();
	    add( fToolPalette, BorderLayout.WEST );
	    fLayoutArea.setPalette( fToolPalette );
	} // if

	if ( toolbarChanged || toolnamesChanged ) {
	    // One validation of layoutPanel covers both kinds of rebuild.
	    getParent().validate();
	} // if
	if ( pathChanged ) {
	    updateTitle();
	} // if
    } // updatePrefs

    /**
     * Loads a figure from the array LayoutLooper returns: 0 the untitled flag, 1 the handle, 2 the
     * bean, 3 and 4 properties, 5 callback names, 6 the position, 7 and 8 layout option keys and
     * values. An 18-entry array adds children (9 to 13), menus (14, 15) and toolbars (16, 17). Any
     * failure status or missing array only prints a message.
     */
    public void completed( int response, Object value ) {
	if( LayoutLooper.checkStatus( response ) == 0 && 
	    value != null && value instanceof Object[] ) {

	    Object[] valueArray = (Object[])value;

	    // A true first element in a non-empty boolean array makes this an untitled layout, which
	    // also clears any file set by readCompleted.
	    if ( valueArray[ 0 ] != null && 
		 valueArray[ 0 ] instanceof boolean[] &&
		 ((boolean[])valueArray[ 0 ]).length > 0 &&
		 ((boolean[])valueArray[ 0 ])[ 0 ] ) {
		setLayoutUntitled();
	    } // if
  
	    // The handle and bean are stored before anything that reads them, such as the Color and
	    // FileName lookups and registerObject.
	    fHandle = valueArray[ 1 ];
            fBean = valueArray[ 2 ];
            fLayoutArea.setFigure( fHandle );
	    fLayoutArea.setRootObject( fBean );

            Object[] props = new Object[ 2 ]; 
	    props[ 0 ] = valueArray[ 3 ];
	    props[ 1 ] = valueArray[ 4 ];
	    fLayoutArea.setProperties(  props );
	    String[] callbacks = (String[]) valueArray[ 5 ];
	    fLayoutArea.setCallbackNames( callbacks );

	    // The position holds left, bottom, width and height as doubles, truncated to whole pixels.
	    double[] position = (double[])valueArray[ 6 ];

	    int left   = (int)position[ 0 ];
	    int bottom = (int)position[ 1 ];
	    int width  = (int)position[ 2 ];
	    int height = (int)position[ 3 ];

	    fRuntimeArea.setRuntimeBounds( new Rectangle( left, bottom, width, height ) );
	    // The vertical ruler's labels start from the figure's height only when the size differs
	    // from the default 560 by 420 given at construction.
	    if( width != DEFAULT_WIDTH || height != DEFAULT_HEIGHT ) {
		fLayoutArea.getVRuler().setLabelStart( height );
	    }

	    Dimension preferredSize = getParent().getPreferredSize();
	    // The frame is sized from layoutPanel's preferred size plus padding in both directions,
	    // once the figure size is in place.
	    fEditorFrame.setContentSize( preferredSize.width + DEFAULT_PADDING, preferredSize.height + DEFAULT_PADDING );

	    // Read the color of the root
	    if( fBean != null && fBean instanceof UDDObject ) {
		// The layout area's background follows the figure's Color property when the bean is a
		// UDDObject holding an HGColor.
		Object obj = ((UDDObject)fBean).getPropertyValue( "Color" );
		if( obj != null && obj instanceof HGColor ) {
		    HGColor color = (HGColor)obj;
		    fLayoutArea.setBackground( HGColor.getColor( color ) );
		} // if
	    } // if

            // Get the filename from the figure
	    if( fBean != null && fBean instanceof UDDObject && fHandle != null ) {
		// A FileName string on the figure is added to the most recently used list.
		Object str = ((UDDObject)fBean).getPropertyValue( "FileName" );
		if( str != null && str instanceof String ) {
                    LayoutMRUFiles.addItem( (String)str );	
		} // if
	    } // if

            // Set the layout options of the figure
	    setLayoutOptions( (Object[])valueArray[ 7 ], (Object[])valueArray[ 8 ] );

	    // Now register the objects with the ObjectRegistry
            registerObject( fBean );

	    // Only an array of exactly 18 entries carries children, menus and toolbars; shorter ones
	    // load just the figure.
	    if ( valueArray.length == 18 ) {

		Object[] names = (Object[]) valueArray[ 9 ];
		Object[] ids = (Object[]) valueArray[ 10 ];
		Object[] uicontrols = (Object[]) valueArray[ 11 ];
		Object[] positions = (Object[]) valueArray[ 12 ];
		Object[] objHandles = (Object[]) valueArray[ 13 ];

		// The name, id, control, position and handle arrays are parallel and read by the same
		// index, and each object is added with index -1.
		int objLength = names.length;
		for ( int i = 0; i < objLength; i++ ) {
		    fLayoutArea.addMLObject( (MObjectProxy) uicontrols[ i ], names[ i ], ids[ i ],
					     positions[ i ], objHandles[ i ], -1 );
		} // for

		// Menus and toolbars are registered after the controls, each with its matching children
		// entry.
		addMenus( (Object[]) valueArray[ 14 ], (Object[]) valueArray[ 15 ] );
		addToolbars( (Object[]) valueArray[ 16 ], (Object[]) valueArray[ 17 ] );
	    } // if

	    // With everything loaded, the selection-dependent commands and the commands that need a
	    // figure handle are refreshed.
	    selectionChanged();
	    fCenter.updateCommand( SHOW_MENU_EDITOR );
            fCenter.updateCommand( SHOW_CALLBACK_EDITOR );
	    fCenter.updateCommand( GUI_EXPORT );
	    fCenter.updateCommand( SHOW_TAB_EDITOR );

	    // Add a listener to change the layout bounds when the runtime resizes
	    fRuntimeArea.addComponentListener( new RuntimeResized() );

	    // The popups and the window are set up later on the event thread. The dirty flag is
	    // cleared there, after loading, so the freshly loaded figure starts unmodified.
	    Runnable run = new Runnable() {
		    public void run() {		    
			fLayoutArea.setObjectPopup( buildObjectPopup() );
			fLayoutArea.setWindowPopup( buildWindowPopup() );
			setDirty( false );
			showWindow();
		    }
		};
	    
	    SwingUtilities.invokeLater( run );
	} // if
	else {
	    // Prints a localized alert and the status LayoutLooper reports for the response.
	    System.out.println(  ResourceManager.getString( "alert.couldnotcreatefigure" ) );
	    System.out.println( LayoutLooper.checkStatus( response ) );
	} // else
    } // completed

    /**
     * Registers each menu with its matching entry in children, owned by this editor; children has
     * to be at least as long as menus.
     */
    void addMenus( Object[] menus, Object[] children ) {
	if ( menus != null ) {
	    for ( int i = 0; i < menus.length; i++ ) {
		ObjectRegistry.getLayoutRegistry().register( menus[ i ], children[ i ], -1, this, true );
	    } // for
	} // if
    } // addMenus

    void addToolbars( Object[] objs, Object[] children ) {
	if ( objs != null ) {
	    for ( int i = 0; i < objs.length; i++ ) {
		ObjectRegistry.getLayoutRegistry().register( objs[ i ], children[ i ], -1, this, true );
	    } // for
	} // if
    } // addToolbars

    /**
     * Opens one new untitled editor; any error is printed rather than passed on.
     */
    public static void main( String[] args )  {
	
	try {
	    newLayoutEditor();
	} // try
	catch( Throwable t ) {
	    t.printStackTrace();
	}
    }

    /**
     * Finds the callbacks submenu by its CALLBACK_CMDS id and refills it with the callbacks shared
     * by the selection, numbered 1100, 1101 and so on. The submenu is disabled when none are
     * shared.
     */
    private void updateCallbackMenu( MWMenu menu ) {
	MWMenuComponent menuComp = menu.findMenuComponent( CALLBACK_CMDS ) ;
	if ( menuComp != null && menuComp instanceof MWMenu && fLayoutArea != null ) {
	    MWMenu callback = (MWMenu)menuComp;
	    callback.removeAll();

	    Vector commonCallback = getCommonCallback();
	    if ( commonCallback != null && commonCallback.size() > 0 ) {
		for ( int i = 0; i < commonCallback.size(); i++ ) {
		    // The item's position and its id offset from EDIT_CALLBACK match, which doCommand
		    // relies on when it reads the label back.
		    callback.addMenuItem( (String)commonCallback.elementAt( i ), EDIT_CALLBACK + i );
		}

		callback.setEnabled( true );
	    } else {
		callback.setEnabled( false );
	    }
	    // Saved for doCommand, which maps callback ids back to this submenu's items.
	    fCallbackMenu = callback;
	}
    }

    /**
     * Returns the callback names every selected object shares, kept in the first object's order.
     * Names [a, b, c] and [c, a, d] give [a, c]. It returns null when an item is neither a wrapper
     * nor the layout area, or has no names. An intersection that empties before the last object
     * gives null; one that empties at the last object gives an empty vector.
     */
    private Vector getCommonCallback() {
	Vector commonCallback = null;
	Vector selects = fLayoutArea.getSelectedControls();

	if ( selects == null || selects.size() == 0 ) {
	    // With nothing selected, the figure's own callbacks are used through the layout area.
	    selects = new Vector( 1 );
	    selects.addElement( fLayoutArea );
	}

	for ( int i = 0; i < selects.size(); i++ ) {
	    // Any selected item that is neither an MObjectWrapper nor the layout area stops the search
	    // with null.
	    if ( ! ( selects.elementAt( i ) instanceof MObjectWrapper ) && 
		 ( selects.elementAt( i ) != fLayoutArea ) ) {
		commonCallback = null;
		break;
	    } else {
		String[] names = null;
		if ( selects.elementAt( i ) == fLayoutArea ) {
		    names = fLayoutArea.getCallbackNames();
		} else {
		    names = ((MObjectWrapper)selects.elementAt( i )).getCallbackNames();
		}

		// One object without callbacks means nothing can be shared.
		if ( names == null || names.length == 0 ) {
		    commonCallback = null;
		    break;
		} else {
		    //  Store all of the callback names in a Vector
		    Vector temp = new Vector( names.length );
		    Vector base = null;
		    for ( int j = 0; j < names.length; j++ ) {
			temp.addElement( names[ j ] );
		    }

		    // The first object seeds the result; later objects are intersected with what remains
		    // so far.
		    if ( i == 0 ) {
			base = temp;
		    } else {
			base = commonCallback;
		    }

		    // Now check whether this object shares common callbacks with previous objects
		    if ( base == null || base.size() == 0 ) {
			commonCallback = null;
			break;
		    } else {
			// Keep only the callbacks shared with the previous objects
			Vector different = new Vector();
			// For the first object temp and base are the same vector, so its list is taken whole.
			if ( temp == base ) {
			    different = base;
			} else {
			    for ( int j = 0; j < base.size(); j++ ) {
				if ( temp.indexOf( base.elementAt( j ) ) >= 0 ) {
				    different.addElement( base.elementAt( j ) );
				}
			    }
			}
			commonCallback = different;
		    }
		}
	    }
	}
	
	return commonCallback;
    }

    /**
     * A menu that refills its callbacks submenu each time it is shown, so the list matches the
     * selection at that moment.
     */
    class DynamicMenu extends MWMenu {
	public DynamicMenu( String string ) {
	    super( string );
	}

	public DynamicMenu( String string, MWCommandCenter mwcommandcenter ) {
	    super( string, mwcommandcenter );
	}

	/**
	 * Rebuilds before showing; updateCallbackMenu does nothing if this menu has no CALLBACK_CMDS
	 * submenu.
	 */
	public void show( Component component, int x, int y ) {
	    updateCallbackMenu( this );

	    super.show( component, x, y );
	}
    }
    
    /**
     * Exposes the id that makes doCommand mark the document as changed.
     */
    public static int getContentChangeCommandID() {
	return CONTENT_CHANGED;
    }

    /**
     * Built once per editor. Commands present from the start are on; save, undo, redo, clipboard
     * and ordering commands wait for state changes, and figure-dependent tools wait for a handle.
     */
    private Hashtable getInitialCommandState() {
	if ( fCommandsState == null ) {
	    fCommandsState = new Hashtable( 37 );
	    fCommandsState.put( new Integer( -101 ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( -102 ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( -103 ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( -104 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -105 ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( GUI_EXPORT ), Boolean.FALSE );
	    fCommandsState.put( new Integer( -107 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -108 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -109 ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( -201 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -202 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -203 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -204 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -205 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -206 ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( -207 ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( DUPLICATE ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( PREFERENCES ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( INSPECT_THIS ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( SHOW_ALIGN_WINDOW ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( SHOW_GRID_WINDOW ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( TOGGLE_SNAP ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( SHOW_MENU_EDITOR ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( SHOW_TAB_EDITOR ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( MOVE_TO_FRONT ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( MOVE_TO_BACK ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( MOVE_FORWARD ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( MOVE_BACKWARD ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( COMPONENT_CALLBACK_CMDS ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( WINDOW_CALLBACK_CMDS ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( SHOW_INSPECTOR ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( SHOW_BROWSER ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( SHOW_CALLBACK_EDITOR ), Boolean.FALSE ) ;
	    fCommandsState.put( new Integer( SHOW_REGISTERED_TOOL ), new Boolean( true ) );
	    fCommandsState.put( new Integer( RUN ), Boolean.TRUE ) ;
	    fCommandsState.put( new Integer( HELP ), Boolean.TRUE );
	}

	return fCommandsState;
    }
    
    /**
     * Affects only editors created afterwards, as LayoutFrame reads it in its constructor.
     */
    public static void setUsingSwing( boolean flag ) {
	sIsUsingSwing = flag;
    }

    public static boolean isUsingSwing() {
	return sIsUsingSwing;
    }

    /**
     * Tells which menu system this editor's frame uses, fixed when the frame was made.
     */
    public boolean amIUsingSwing() {
	return fAmIUsingSwing;
    }

    /**
     * A command center that also mirrors each updated state into the matching Swing action.
     */
    private class LayoutCommandCenter extends MWCommandCenter {
	public LayoutCommandCenter( MWCommandTarget target ) {
	    super( target );
	}

	public LayoutCommandCenter( MWCommandTarget target, int capacity ) {
	    super( target, capacity );
	}

	public void updateCommand( int commandID ) {
	    super.updateCommand( commandID );

	    // On the Swing path, actions stand in for MW menu items, so the new state is copied to the
	    // action for the id.
	    if ( amIUsingSwing() ) {
		fEditorFrame.updateAction( commandID, getCommandEnabled( commandID ) );
	    } // if
	}
    }

    /**
     * Swing view menu that adds a callbacks submenu the first time it opens and rebuilds it with
     * fresh actions on each opening.
     */
    private class DynamicViewMJMenu extends MJMenu {
	private MJMenu fViewCallback;

	public DynamicViewMJMenu( Action action ) {
	    super( action );
	}

	public void setPopupMenuVisible( boolean b ) {
	    // Created lazily because the frame's action table must exist first; its separator and
	    // submenu are added only once.
	    if ( fViewCallback == null ) {
		LayoutAction callAction = 
		    new LayoutAction( CALLBACK_CMDS, ResourceManager.getString( "popmenu.view_callbacks" ) );
		fEditorFrame.setAction( callAction );
		fViewCallback = new MJMenu( callAction );
		addSeparator();
		add( fViewCallback );
	    }

	    // Cleared on every call, including when the menu closes, so stale callback actions do not
	    // remain.
	    fViewCallback.removeAll();

	    if ( b ) {
		Vector v = getCommonCallback();
		if ( v != null && v.size() > 0 ) {
		    for ( int i = 0; i < v.size(); i++ ) {
			// Each callback action replaces any earlier action with the same id in the table,
			// where doCommand reads its name back.
			LayoutAction action = new LayoutAction( EDIT_CALLBACK + i, (String)v.elementAt( i ) );
			fEditorFrame.setAction( action );
			fViewCallback.add( action );
		    }
		} 	
	    } 
	    // The submenu is enabled only when the current selection shares at least one callback.
	    fViewCallback.setEnabled( fViewCallback.getMenuComponentCount() > 0 );
	    super.setPopupMenuVisible( b );
	}
    }
    
    /**
     * Swing file menu that rebuilds its recent-file entries each time it opens.
     */
    private class DynamicFileMJMenu extends MJMenu {
	private int fMRUMenuNumber;

	public DynamicFileMJMenu( String string ) {
	    super( string );
	}

	public void setPopupMenuVisible( boolean b ) {
	    if ( b ) {
		// Removes the previous separator and entries from the end: with three recent files shown
		// last time, the last four components go.
		if ( fMRUMenuNumber != 0 ) {
		    Component[] menus = getMenuComponents();
		    for ( int i = 0; i <= fMRUMenuNumber; i++ ) {
			remove( menus[ menus.length - 1 - i ] );
		    }
		    fMRUMenuNumber = 0;
		}

		String[] mruMenuNames = LayoutMRUFiles.getMRUMenuNames();
		// Entries take ids from 601 in order, so doOpenMRU reads back the same positions.
		int commandID = OPEN_MRU01;
		fMRUMenuNumber = mruMenuNames.length;
		for ( int i = 0; i < fMRUMenuNumber; i++ ) {
		    if ( i == 0 ) {
			addSeparator();
		    }
		    LayoutAction action = new LayoutAction( commandID, mruMenuNames[ i ] );
		    fEditorFrame.setAction( action );
		    add( action );
		    commandID++;
		}
	    }
	    super.setPopupMenuVisible( b );
	}
    } 

    /**
     * Drops everything from the first tab on, so "Open\tCtrl+O" becomes "Open". A tab at the very
     * start, or no tab, leaves the string unchanged.
     */
    private static String filterString( String name ) {

	int index = name.indexOf( 9 );

	if ( index > 0 ) {
	    // Drop everything from the first tab character on
	    name = name.substring( 0, index );
	} // if

	return name;
    } // filterString

    /**
     * Swing action carrying a command id; setAction stores it by that id, and the name is the
     * filtered label.
     */
    private class LayoutAction extends MJAbstractAction {
        private int fCommand;

	public LayoutAction( int cmdID, String name ) {
	    super( filterString( name ) );

	    fCommand = cmdID;
	}

	public LayoutAction( int cmdID, String name, Icon icon ) {
	    super( filterString( name ), icon );

	    fCommand = cmdID;
	}

	/**
	 * Hands the command to the layout area, whose next target is this editor, so ids the layout
	 * area does not handle come back to doCommand. After close the layout area is null and the
	 * action does nothing.
	 */
	public void actionPerformed( ActionEvent evt ) {
	    if ( fLayoutArea != null ) {
		fLayoutArea.doCommand( fCommand );
	    }
	}

	int getCommand() {
	    return fCommand;
	}
    }

    /**
     * Sets the cursor, on the event thread, of whichever editor frame last gained focus. A frame
     * that loses focus goes back to the default cursor.
     */
    public static void setLayoutCursor( final Cursor newCursor ) {
	if ( sCurrentLayout != null ) {
	    Runnable r = new Runnable() {
		    public void run() {
			sCurrentLayout.getFrame().setCursor( newCursor );
		    }
		};

	    SwingUtilities.invokeLater( r );
	}
    }

    /**
     * The editor frame that last gained focus; null until any frame has had focus.
     */
    private static LayoutFrame sCurrentLayout;
    /**
     * Hides the difference between MW and Swing frames for sizing, menus and toolbar, and on the
     * Swing path owns the id-to-action table.
     */
    private class LayoutFrame {
	private Frame fFrame;
	private Hashtable fActionTable;

	public LayoutFrame() {
	    // Create the frames
	    if ( ! isUsingSwing() ) {
                // The editor's own flag is set here, before createActions, because updateAction
                // checks it while the actions are being built.
                fAmIUsingSwing = false;
		fFrame = new MWFrame();
	    } else {
                fAmIUsingSwing = true;
		fFrame = new MJFrame();
		createActions();
	    }

	    // Focus gain makes this frame the target of setLayoutCursor; focus loss resets its cursor.
	    fFrame.addWindowFocusListener( new WindowFocusListener() {
		    public void windowGainedFocus( WindowEvent e ) {
			sCurrentLayout = LayoutFrame.this;
		    }

		    public void windowLostFocus( WindowEvent e ) {
			fFrame.setCursor( Cursor.getDefaultCursor() );
		    }
		} );
	}

	
	Frame getFrame() {
	    return fFrame;
	}

	/**
	 * An MWFrame places its content area; a Swing frame is placed by its outer corner.
	 */
	void setContentLocation( int x, int y ) {
	    if ( fFrame instanceof MWFrame ) {
		((MWFrame)fFrame).setContentLocation( x, y );
	    } else {
		fFrame.setLocation( x, y );
	    }
	}

	void setContentSize( int w, int h ) {
	    if ( fFrame instanceof MWFrame ) {
		((MWFrame)fFrame).setContentSize( w, h );
	    } else {
		// A Swing frame has no content sizing, so 10 pixels are added to the width and 50 to the
		// height: a 580 by 440 request makes a 590 by 490 frame.
		fFrame.setSize( w + 10, h + 50 );
	    }
	}

	/**
	 * Matches setContentLocation: content location for MWFrame, frame location otherwise.
	 */
	Point getContentLocation() {
	    if ( fFrame instanceof MWFrame ) {
		return ((MWFrame)fFrame).getContentLocation();
	    } else {
		return fFrame.getLocation();
	    }
	}

	/**
	 * Only the AWT path sets fMenuBar; the Swing menu bar is attached to the frame and not stored.
	 */
	void addLayoutMenuBar() {
	    if ( fFrame instanceof MWFrame ) {
		fMenuBar = buildMenuBar();
		((MWFrame)fFrame).setMWMenuBar( fMenuBar );
	    } else {
		((MJFrame)fFrame).setJMenuBar( buildJMenuBar() );
	    }
	} 

	/**
	 * Returns an MW toolbar or a Swing toolbar as a plain Component, so the caller can add or
	 * remove either kind.
	 */
	Component createLayoutToolbar() {
	    Object obj = null;
	    if ( fFrame instanceof MWFrame ) {
		obj = buildToolbar();
	    } else {
		obj = buildJToolbar();
	    }

	    return (Component)obj;
	}
	
	/**
	 * Creates one action per command before any menu or toolbar exists, since buildJMenuBar and
	 * buildJToolbar only look them up by id. It finishes by applying the initial enabled states.
	 */
	private void createActions()
	{
	    fActionTable = new Hashtable( 37 );
	    
	    LayoutAction action = new LayoutAction( -101, ResourceManager.getString( "menu.new" ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'N', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.new" ) );
            action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/new.gif" ) ) );
	    setAction( action );
	    
            action = new LayoutAction( -102, ResourceManager.getString( "menu.open" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/open.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'O', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.open" ) );
	    setAction( action );

            action = new LayoutAction( -103, ResourceManager.getString( "menu.close" ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'W', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );  
            setAction( action );

            action = new LayoutAction( -104, ResourceManager.getString( "menu.save" ) );  
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/save.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'S', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.save" ) );
            setAction( action );

            setAction( new LayoutAction( -105, ResourceManager.getString( "menu.save_as" ) ) );  

            setAction( new LayoutAction( GUI_EXPORT, ResourceManager.getString( "menu.export" ) ) );  

	    setAction( new LayoutAction( PREFERENCES, ResourceManager.getString( "menu.prefs" ) ) );  

            action = new LayoutAction( -109, ResourceManager.getString( "menu.print" ) );  
            action.setAccelerator( KeyStroke.getKeyStroke( 'P', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            setAction( action );

            // Edit Commands

            action = new LayoutAction( -201, ResourceManager.getString( "menu.undo" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/undo.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'Z', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.undo" ) );
            setAction( action );   
            action = new LayoutAction( -202, ResourceManager.getString( "menu.redo" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/redo.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'Y', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.redo" ) );
            setAction( action );

            action = new LayoutAction( -203, ResourceManager.getString( "menu.cut" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/cut.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'X', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.cut" ) );
            setAction( action );

            action = new LayoutAction( -204, ResourceManager.getString( "menu.copy" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/copy.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.copy" ) );
            setAction( action );

            action = new LayoutAction( -205, ResourceManager.getString( "menu.paste" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwt/resources/paste.gif" ) ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'V', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.paste" ) );
            setAction( action );
           
            setAction( new LayoutAction( -206, ResourceManager.getString( "menu.clear" ) ) );
            
            action = new LayoutAction( -207, ResourceManager.getString( "menu.select_all" ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'A', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            setAction( action );
            
            action = new LayoutAction( DUPLICATE, ResourceManager.getString( "menu.duplicate" ) );
            action.setAccelerator( KeyStroke.getKeyStroke( 'D', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            setAction( action );

	    // View Commands
	    
            action =  new LayoutAction( SHOW_INSPECTOR, ResourceManager.getString( "menu.property_inspector" ) );  
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mlwidgets/inspector/resources/inspectoricon.gif" ) ) );
            action.setTip( ResourceManager.getString( "tip.property_inspector" ) );
            setAction( action );
            
            action = new LayoutAction( SHOW_BROWSER, ResourceManager.getString( "menu.object_browser" ) );  
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/toolbox/matlab/guide/objectbrowser/resources/objectbrowsericon.gif") ) );
            action.setTip( ResourceManager.getString( "tip.object_browser" ) );
            setAction( action );

	    action = new LayoutAction( SHOW_CALLBACK_EDITOR, ResourceManager.getString( "menu.matlab_editor" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/mwswing/resources/editor16.gif" ) ) );
            action.setTip( ResourceManager.getString( "tip.matlab_editor" ) );
            setAction( action );
	    
            // Layout Commands
            setAction( new LayoutAction( TOGGLE_SNAP, ResourceManager.getString( "menu.snap_to_grid" ) ) );  
            action = new LayoutAction( MOVE_TO_FRONT, ResourceManager.getString( "menu.bring_to_front" ) );  
            action.setAccelerator( KeyStroke.getKeyStroke( 'F', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            setAction( action );
            
            action = new LayoutAction( MOVE_TO_BACK, ResourceManager.getString( "menu.send_to_back" ) );  
            action.setAccelerator( KeyStroke.getKeyStroke( 'B', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            setAction( action );
            
            action = new LayoutAction( MOVE_FORWARD, ResourceManager.getString( "menu.bring_forward" ) );
            setAction( action );
	    
            action = new LayoutAction( MOVE_BACKWARD, ResourceManager.getString( "menu.send_backward" ) );
            setAction( action );
	    
            // Tools Commands
	    action = new LayoutAction( RUN, MessageFormat.format( ResourceManager.getString( "menu.run" ), fWindowName ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/toolbox/matlab/guide/resources/activate.gif" ) ) );
	    action.setAccelerator( KeyStroke.getKeyStroke( 'T', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
            action.setTip( ResourceManager.getString( "tip.run" ) );
	    setAction( action );
	    
            action = new LayoutAction( SHOW_ALIGN_WINDOW, ResourceManager.getString( "menu.align_objects" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/toolbox/matlab/guide/resources/alignicon.gif" ) ) );
            action.setTip( ResourceManager.getString( "tip.align_objects" ) );
            setAction( action );
            
            setAction( new LayoutAction( SHOW_GRID_WINDOW, ResourceManager.getString( "menu.grid_and_rulers" ) ) );
	    
	    action = new LayoutAction( SHOW_MENU_EDITOR, ResourceManager.getString( "menu.menubar" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/toolbox/matlab/guide/menueditor/resources/menueditor.gif" ) ) );
            action.setTip( ResourceManager.getString( "tip.edit_menubar" ) );
            setAction( action );
	    
	    action = new LayoutAction( SHOW_TAB_EDITOR, ResourceManager.getString( "menu.tabeditor" ) );
	    action.setButtonOnlyIcon( new ImageIcon( LayoutEditor.class.getResource( "/com/mathworks/toolbox/matlab/guide/resources/tabordereditor.gif" ) ) );
            action.setTip( ResourceManager.getString( "tip.edit_tab_order" ) );
            setAction( action );

            setAction( new LayoutAction( APPLICATION_OPTIONS, ResourceManager.getString( "menu.gui_options" ) ) );  
            
            // Help Commands
            setAction( new LayoutAction( HELP, ResourceManager.getString( "menu.using_the_LE") ) );
	    setAction( new LayoutAction( HELP_CREATING_GUIS, ResourceManager.getString( "menu_creating_GUIs") ) );	    

	    // One action per registered tool with id 310 + i, labelled with the tool name and an
	    // ellipsis; buildJMenuBar and buildJToolbar look these up by the same ids.
	    LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
	    for ( int i = 0; i < tools.length; i++ ) {
		LayoutAction toolAction = new LayoutAction( SHOW_REGISTERED_TOOL + i, tools[ i ].getName() + "..." );
		toolAction.setButtonOnlyIcon( tools[ i ].getIcon() );
		toolAction.setTip( tools[ i ].getName() );
		setAction( toolAction );
	    }

	    // Update each action to the current cmd state
	    Hashtable table = getInitialCommandState();
	    // Applies the same starting states the command center receives, so Swing actions and MW
	    // items agree from the start.
	    Enumeration enume = table.keys();
	    while ( enume.hasMoreElements() ) {
		Object key = enume.nextElement();
		updateAction( (Integer)key, ((Boolean)table.get( key )).booleanValue() );
	    }
	}
	
	/**
	 * Does nothing on the MW path. On the Swing path the action changes on the event thread, and
	 * ids without an action are ignored.
	 */
	void updateAction( final int commandID, final boolean newState ) {
	    if ( LayoutEditor.this.amIUsingSwing() ) {
		Runnable r = new Runnable() {
			public void run() {
			    LayoutAction fromTable = getAction( commandID );
			    if ( fromTable != null ) {
				fromTable.setEnabled( newState );
			    }
			}
		    };

		if ( SwingUtilities.isEventDispatchThread() ) {
		    r.run();
		}
		else {
		    SwingUtilities.invokeLater( r );
		}
	    }
	}

	/**
	 * Stores the action by its command id, replacing any earlier one with that id; it does nothing
	 * while the table is null, which is the case on the MW path.
	 */
	void setAction( LayoutAction action ) {
	    if ( fActionTable != null ) {
		// If action is not null, check for the name.  If it is not
		// null, then set it to the component name, so that they can
		// be easily identified by the accessibility object
		if ( action != null && action.getName() != null ) {
		    action.setComponentName( action.getName() );
		}

		// The Integer key matches the lookup in getAction.
		fActionTable.put( new Integer( action.getCommand() ), action );
	    }
	}

	/**
	 * Returns null for ids without an action, or when there is no table.
	 */
	LayoutAction getAction( int commandID ) {
	    LayoutAction action = null;
	    if ( fActionTable != null ) {
		Integer key = new Integer( commandID );
		
		if ( fActionTable.containsKey( key ) ) {
		    action = (LayoutAction)fActionTable.get( key );
		}
	    }

	    return action;
	}
	
	/**
	 * MW toolbar of image buttons bound to the command center, grouped into file, edit, tools,
	 * view and run with spacers.
	 */
	private MWToolbar buildToolbar() {    	
	    //  Create the fToolbar to hold the layout commands.

	    MWToolbar fToolbar = new MWToolbar( getCommandCenter() );

	    //  Buttons from File menu
	    
	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/new.gif", 
				     -101, 
				     ResourceManager.getString( "tip.new" ) );
	    
	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/open.gif", 
				     -102, 
				     ResourceManager.getString( "tip.open" ) );
	    
	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/save.gif", 
				     -104, 
				     ResourceManager.getString( "tip.save" ) );
	    
	    //  Buttons from Edit menu

	    fToolbar.addSpacer();

	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/cut.gif", 
				     -203, 
				     ResourceManager.getString( "tip.cut" ) );

	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/copy.gif", 
				     -204, 
				     ResourceManager.getString( "tip.copy" ) );

	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/paste.gif",
				     -205, 
				     ResourceManager.getString( "tip.paste" ) );

	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/undo.gif",
				     -201, 
				     ResourceManager.getString( "tip.undo" ) );

	    fToolbar.addImageButton( "/com/mathworks/mwt/resources/redo.gif",
				     -202, 
				     ResourceManager.getString( "tip.redo" ) );
	  
	    fToolbar.addSpacer();
	    
	    //  Buttons from Tools menu
	    fToolbar.addImageButton( "/com/mathworks/toolbox/matlab/guide/resources/alignicon.gif", 
				     LayoutEditor.SHOW_ALIGN_WINDOW, 
				     ResourceManager.getString( "tip.align_objects" ) );

	    fToolbar.addImageButton( "/com/mathworks/toolbox/matlab/guide/menueditor/resources/menueditor.gif",
				     LayoutEditor.SHOW_MENU_EDITOR,
				     ResourceManager.getString( "tip.edit_menubar" ) );

	    fToolbar.addImageButton( "/com/mathworks/toolbox/matlab/guide/resources/tabordereditor.gif",
				     LayoutEditor.SHOW_TAB_EDITOR,
				     ResourceManager.getString( "tip.edit_tab_order" ) );
	    fToolbar.addSpacer();

	    //  Buttons from View menu
	    fToolbar.addImageButton( "/com/mathworks/mwswing/resources/editor16.gif", 
				     LayoutEditor.SHOW_CALLBACK_EDITOR,
				     ResourceManager.getString( "tip.matlab_editor" ) );

	    fToolbar.addImageButton( "/com/mathworks/mlwidgets/inspector/resources/inspectoricon.gif", 
				     LayoutEditor.SHOW_INSPECTOR, 
				     ResourceManager.getString( "tip.property_inspector" ) );

	    fToolbar.addImageButton( "/com/mathworks/toolbox/matlab/guide/objectbrowser/resources/objectbrowsericon.gif", 
				     LayoutEditor.SHOW_BROWSER, 
				     ResourceManager.getString( "tip.object_browser" ) );

	    fToolbar.addSpacer();

	    fToolbar.addImageButton( "/com/mathworks/toolbox/matlab/guide/resources/activate.gif", 
				     LayoutEditor.RUN, ResourceManager.getString( "tip.run" ) );

	    fToolbar.setOpaqueInsets( false );
	    
	    // Insets depend on the appearance: 0 adds 2 pixels below, 1 adds 2 pixels above and none
	    // below.
	    switch( PlatformInfo.getAppearance() ) {
		case 0:
		    fToolbar.setBottomInset( 2 );
		    break;
		    
		case 1:
		    fToolbar.setTopInset( 2 );
		    fToolbar.setBottomInset( 0 );
		    break;
		    
		default:
		    break;
	    } // switch
	    
	    return fToolbar;	
	} // buildToolbar
	
	/**
	 * Builds the MW menu bar bound to the command center. The recent files listed are those known
	 * when it is built, with ids from 601. It keeps the view menu and registers the snap item with
	 * the grid.
	 */
	private MWMenuBar buildMenuBar() {
	    //  Build and return the menus for the MenuBar  
	    
	    MWMenuBar menubar = new MWMenuBar( getCommandCenter() );

	    MWMenu fileMenu = menubar.addMenu( ResourceManager.getString( "menu.file" ) );
	    fileMenu.addMenuItem( ResourceManager.getString( "menu.new" ),
				  -101, 
				  'N' );

	    fileMenu.addMenuItem( ResourceManager.getString( "menu.open" ), 
				  -102, 
				  'O' );

	    fileMenu.addSeparator();
	    fileMenu.addMenuItem( ResourceManager.getString( "menu.close" ), 
				  -103, 
				  'W' );

	    fileMenu.addMenuItem( ResourceManager.getString( "menu.save" ), 
				  -104, 
				  'S' );

	    fileMenu.addMenuItem( ResourceManager.getString( "menu.save_as" ), 
				  -105 );

	    fileMenu.addSeparator();
	    fileMenu.addMenuItem( ResourceManager.getString( "menu.export" ), GUI_EXPORT );
	    fileMenu.addSeparator();

	    fileMenu.addMenuItem( ResourceManager.getString( "menu.prefs" ), PREFERENCES );

	    fileMenu.addSeparator();
	    fileMenu.addMenuItem( ResourceManager.getString( "menu.print" ), 
				  -109, 
				  'P' );

	    // Add the most recently used files to the end of the file menu
	    
	    String[] mruNames = LayoutMRUFiles.getMRUMenuNames();
	    // Recent-file items get ids from 601 in order and no shortcut, with one separator before
	    // them when there are any.
	    int cmd = OPEN_MRU01;
	    for ( int i = 0; i < mruNames.length; i++ ) {
		if ( i == 0 ) {
		    fileMenu.addSeparator();
		}
		fileMenu.addMenuItem( mruNames[ i ], cmd, -1 );
		cmd++;
	    }

	    //  The Edit menu 
	    
	    MWMenu editMenu = menubar.addMenu( ResourceManager.getString( "menu.edit" ), ALL_EDIT_CMDS );

	    editMenu.addMenuItem( ResourceManager.getString( "menu.undo" ), 
				  -201, 
				  'Z' );
            
	    editMenu.addMenuItem( ResourceManager.getString( "menu.redo" ), 
				  -202, 
				  'Y' );
	    
	    editMenu.addSeparator();
            
	    editMenu.addMenuItem( ResourceManager.getString( "menu.cut" ), 
				  -203, 
				  'X' );
            
	    editMenu.addMenuItem( ResourceManager.getString( "menu.copy" ), 
				  -204, 
				  'C' );
            
	    editMenu.addMenuItem( ResourceManager.getString( "menu.paste" ), 
				  -205, 
				  'V' );
            
	    editMenu.addMenuItem( ResourceManager.getString( "menu.clear" ), 
				  -206 );
            
	    editMenu.addMenuItem( ResourceManager.getString( "menu.select_all" ),
				  -207, 
				  'A' );        
	    editMenu.addSeparator();
	    
	    editMenu.addMenuItem( ResourceManager.getString( "menu.duplicate" ), 
				  LayoutEditor.DUPLICATE,
				  'D' );

	    //  The View menu
	    
	    MWMenu viewMenu = menubar.addMenu( ResourceManager.getString( "menu.view" ), LayoutEditor.ALL_VIEW_CMDS );

	    viewMenu.addMenuItem( ResourceManager.getString( "menu.property_inspector" ), 
				  LayoutEditor.SHOW_INSPECTOR );
            
	    viewMenu.addMenuItem( ResourceManager.getString( "menu.object_browser" ), 
				  LayoutEditor.SHOW_BROWSER );
	    
            viewMenu.addMenuItem( ResourceManager.getString( "menu.matlab_editor" ),
                                  LayoutEditor.SHOW_CALLBACK_EDITOR );
	    viewMenu.addSeparator();

            // Create a dynamic menu...
	    MWMenu mwMenu = new DynamicMenu( ResourceManager.getString( "popmenu.view_callbacks" ), getCommandCenter() );
	    // The callbacks submenu carries CALLBACK_CMDS so updateCallbackMenu can find it inside the
	    // view menu.
	    mwMenu.setCommand( CALLBACK_CMDS );
	    viewMenu.insert( mwMenu, viewMenu.getItemCount() );
	    // Saved for selectionChanged, which refreshes this view menu's callbacks submenu.
	    fViewMenu = viewMenu;

	    //  The Layout menu
	    
	    MWMenu layoutMenu = menubar.addMenu( ResourceManager.getString( "menu.layout" ), LayoutEditor.ALL_LAYOUT_CMDS );

	    MWMenuItem item = layoutMenu.addMenuItem( ResourceManager.getString( "menu.snap_to_grid" ), 
					   LayoutEditor.TOGGLE_SNAP );

	    // Add in the menu items to change the order of the widgets
	    layoutMenu.addSeparator();

	    layoutMenu.addMenuItem( ResourceManager.getString( "menu.bring_to_front" ), 
				    LayoutEditor.MOVE_TO_FRONT, 'F' );
            
	    layoutMenu.addMenuItem( ResourceManager.getString( "menu.send_to_back" ), 
				    LayoutEditor.MOVE_TO_BACK, 'B' );
            
	    layoutMenu.addMenuItem( ResourceManager.getString( "menu.bring_forward" ),
				    LayoutEditor.MOVE_FORWARD );
            
	    layoutMenu.addMenuItem( ResourceManager.getString( "menu.send_backward" ), 
				    LayoutEditor.MOVE_BACKWARD );

	    // Keeps the layout menu's snap item in step with the grid's snap state.
	    fLayoutGrid.addLayoutGridTarget( new SnapChanged( item ) );


	    //  The Tools menu
	    MWMenu toolsMenu = menubar.addMenu( ResourceManager.getString( "menu.tools" ) );
	    // The run item's label is the "menu.run" pattern filled with the window name, the same
	    // pattern setState uses when returning to layout mode.
	    Object[] labelArgs = { fWindowName };
	    
	    toolsMenu.addMenuItem( MessageFormat.format( ResourceManager.getString( "menu.run" ), labelArgs ),
				    LayoutEditor.RUN,
				    'T' );
	    
	    toolsMenu.addSeparator();
	    toolsMenu.addMenuItem( ResourceManager.getString( "menu.align_objects" ),
				    LayoutEditor.SHOW_ALIGN_WINDOW );
	    
	    toolsMenu.addMenuItem( ResourceManager.getString( "menu.grid_and_rulers" ),
				    LayoutEditor.SHOW_GRID_WINDOW );

	    toolsMenu.addMenuItem( ResourceManager.getString( "menu.menubar" ),
				    LayoutEditor.SHOW_MENU_EDITOR );

	    toolsMenu.addMenuItem( ResourceManager.getString( "menu.tabeditor" ),
				    LayoutEditor.SHOW_TAB_EDITOR );

	    toolsMenu.addSeparator();
	    toolsMenu.addMenuItem( ResourceManager.getString( "menu.gui_options" ), APPLICATION_OPTIONS );
	    
	    //  The Help menu
	    MWMenu helpMenu = new MWMenu( ResourceManager.getString( "menu.help" ), getCommandCenter() );
	    helpMenu.addMenuItem( ResourceManager.getString( "menu.using_the_LE" ), LayoutEditor.HELP );
	    helpMenu.addMenuItem( ResourceManager.getString( "menu_creating_GUIs" ), LayoutEditor.HELP_CREATING_GUIS );
	    menubar.add( helpMenu );
	    
	    return menubar;
	} // buildMenuBar
	
	/**
	 * Swing toolbar built from the stored actions, in the same groups as the MW toolbar, plus
	 * registered tools that ask to be on the toolbar.
	 */
	private MJToolBar buildJToolbar() {
	    MJToolBar toolbar = new MJToolBar();

	    // Don't allow the toolbar to float
	    toolbar.setFloatable( false );
	    
	    // File menu buttons
	    toolbar.add( getAction( -101 ) );
	    toolbar.add( getAction( -102 ) );
	    toolbar.add( getAction( -104 ) );
	    
	    toolbar.addSeparator();
	    
	    // Edit menu buttons
	    toolbar.add( getAction( -203 ) );
	    toolbar.add( getAction( -204 ) );
	    toolbar.add( getAction( -205 ) );
 	    toolbar.add( getAction( -201 ) );	
	    toolbar.add( getAction( -202 ) );
	    
	    toolbar.addSeparator();
	    
	    // Tools menu buttons
	    toolbar.add( getAction( LayoutEditor.SHOW_ALIGN_WINDOW ) );
	    toolbar.add( getAction( LayoutEditor.SHOW_MENU_EDITOR ) );
	    toolbar.add( getAction( LayoutEditor.SHOW_TAB_EDITOR ) );

	    LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
	    for ( int i = 0; i < tools.length; i++ ) {
		// Only tools that ask for a toolbar entry get a button; each one reuses the action from
		// createActions.
		if ( tools[ i ].isToolbarEntry() ) {
		    toolbar.add( getAction( LayoutEditor.SHOW_REGISTERED_TOOL + i ) );
		}
	    }
	    
	    toolbar.addSeparator();
	    
	    // View menu buttons
	    toolbar.add( getAction( LayoutEditor.SHOW_CALLBACK_EDITOR ) );
	    toolbar.add( getAction( LayoutEditor.SHOW_INSPECTOR ) );
	    toolbar.add( getAction( LayoutEditor.SHOW_BROWSER ) );
	    
	    toolbar.addSeparator();
	    
	    // Run button
	    toolbar.add( getAction( LayoutEditor.RUN ) );
            	
	    return toolbar;		   
	}
	
	/**
	 * Swing menu bar built from the stored actions. The menus with whole-menu ids get their own
	 * actions, so updateAction can enable or disable the whole menu.
	 */
	private MJMenuBar buildJMenuBar() {
	    MJMenuBar menuBar = new MJMenuBar();
	    
	    // File Menu
	    MJMenu fileMenu = new DynamicFileMJMenu( ResourceManager.getString( "menu.file" ) );
	    fileMenu.add( getAction( -101 ) );
            fileMenu.add( getAction( -102 ) );
            
	    fileMenu.addSeparator();
            fileMenu.add( getAction( -103 ) );
	    
            fileMenu.add( getAction( -104 ) );
	    fileMenu.add( getAction( -105 ) );
	    fileMenu.addSeparator();

	    fileMenu.add( getAction( GUI_EXPORT ) );
	    fileMenu.addSeparator();

	    fileMenu.add( getAction( LayoutEditor.PREFERENCES ) );

	    fileMenu.addSeparator();

            fileMenu.add( getAction( -109 ) );
	    
	    menuBar.add( fileMenu );
	    
	    // Edit Menu
	    LayoutAction action = new LayoutAction( ALL_EDIT_CMDS, ResourceManager.getString( "menu.edit" ) );
	    // Registering the menu's action lets updates to ALL_EDIT_CMDS reach the whole edit menu.
	    setAction( action );
	    MJMenu editMenu = new MJMenu( action );
	    editMenu.add( getAction( -201 ) );
	    editMenu.add( getAction( -202 ) );   
            editMenu.addSeparator();
	    
            editMenu.add( getAction( -203 ) );
            editMenu.add( getAction( -204 ) );
            editMenu.add( getAction( -205 ) );
            editMenu.add( getAction( -206 ) );
            editMenu.add( getAction( -207 ) );
            editMenu.addSeparator();
            editMenu.add( getAction( LayoutEditor.DUPLICATE ) );
            
	    menuBar.add( editMenu );
	    
	    // View Menu
	    action = new LayoutAction( ALL_VIEW_CMDS, ResourceManager.getString( "menu.view" ) );
	    setAction( action );
	    // The view menu adds its callbacks submenu itself the first time it opens.
	    MJMenu viewMenu = new DynamicViewMJMenu( action );
	    viewMenu.add( getAction( LayoutEditor.SHOW_INSPECTOR ) );	
	    viewMenu.add( getAction( LayoutEditor.SHOW_BROWSER ) );
	    viewMenu.add( getAction( LayoutEditor.SHOW_CALLBACK_EDITOR ) );
            menuBar.add( viewMenu );
	    
	    // Layout Menu
	    action = new LayoutAction( ALL_LAYOUT_CMDS, ResourceManager.getString( "menu.layout" ) );
	    setAction( action );
	    MJMenu layoutMenu = new MJMenu( action );
	    // A check-box item for the snap action that also listens to the grid, registered below.
	    SnapMenuItem menuItem = new SnapMenuItem( getAction( LayoutEditor.TOGGLE_SNAP ) );
	    layoutMenu.add( menuItem );

	    layoutMenu.addSeparator();
	    
	    layoutMenu.add( getAction( LayoutEditor.MOVE_TO_FRONT ) );
            layoutMenu.add( getAction( LayoutEditor.MOVE_TO_BACK ) );        
	    layoutMenu.add( getAction( LayoutEditor.MOVE_FORWARD ) );      
            layoutMenu.add( getAction( LayoutEditor.MOVE_BACKWARD ) );           
	    menuBar.add( layoutMenu );

	    // The snap check box follows later snap changes through this registration.
	    fLayoutGrid.addLayoutGridTarget( menuItem );

	    // Tools Menu
	    MJMenu toolsMenu = new MJMenu( ResourceManager.getString( "menu.tools" ));
	    toolsMenu.add( getAction( LayoutEditor.RUN ) );
            
	    toolsMenu.addSeparator();
	    toolsMenu.add( getAction( LayoutEditor.SHOW_ALIGN_WINDOW ) );
            toolsMenu.add( getAction( LayoutEditor.SHOW_GRID_WINDOW ) );
	    toolsMenu.add( getAction( LayoutEditor.SHOW_MENU_EDITOR ) );
            toolsMenu.add( getAction( LayoutEditor.SHOW_TAB_EDITOR ) );
	    
	    LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
	    // Every registered tool gets a tools-menu entry, whether or not it has a toolbar button.
	    for ( int i = 0; i < tools.length; i++ ) {
		toolsMenu.add( getAction( LayoutEditor.SHOW_REGISTERED_TOOL + i ) );
	    }

	    toolsMenu.addSeparator();
	    toolsMenu.add( getAction( LayoutEditor.APPLICATION_OPTIONS ) );
	    menuBar.add( toolsMenu );
	    
	    // Help Menu
	    final MJMenu helpMenu = new MJMenu( ResourceManager.getString( "menu.help" ));
	    helpMenu.add( getAction( LayoutEditor.HELP ));
	    helpMenu.add( getAction( LayoutEditor.HELP_CREATING_GUIS ) );	    
	    menuBar.add( helpMenu );
	    
	    return menuBar;
	}
    }

    /**
     * Check-box menu item that shows the grid's snap state whenever the grid reports a change.
     */
    private class SnapMenuItem extends MJCheckBoxMenuItem implements LayoutGridTarget {
	SnapMenuItem( Action action ) {
	    super( action );
	}

	public void snapToGridChanged( boolean newSnap ) {
	    setState( newSnap );
	}
    }

    /**
     * Finishes opening a file: on a non-negative response with a value, it records the file
     * through readCompleted and then loads the figure through completed, in that order, so the
     * file-based name can still be replaced by the figure data.
     */
    private static class ReadFigureCompleted implements CompletionObserver {
	private LayoutEditor fEditor;
	private File fFile;

	public ReadFigureCompleted( LayoutEditor editor, File file ) {
	    fEditor = editor;
	    fFile = file;
	}

	public void completed( int response, Object value ) {
	    // A negative response or a null value leaves the editor without a figure and its window
	    // unshown.
	    if ( response >= 0 && value != null ) {
		// Read was successful
		fEditor.readCompleted( fFile );
		fEditor.completed( response, value );
	    }
	}
    }
}
