/*
 * Builds and runs one window of a figure layout editor for each open figure. It wires a tool
 * palette, a scrollable layout area with rulers and grid, a runtime area, menus, a toolbar, a
 * status bar and tool windows around a MATLAB figure that is created, read or saved through
 * LayoutLooper calls. Menu, toolbar and popup actions come from a LayoutActionManager and funnel
 * into doCommand, while isActionEnabled and updateAction keep their enabled state in step with the
 * selection, dirty flag, undo stack and figure handle. Figure data arrives asynchronously: a
 * factory builds the editor on the event thread and asks MATLAB for the figure, and the result
 * array passed to completed fills in the handle, bean, properties, bounds and children before the
 * window is shown. Static fields track the open editors, the cascade position for new windows, the
 * untitled counter, and which shared inspector or browser windows to close when the last editor
 * closes.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.table.TableEditor;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.matlab.guide.action.CallbackAction;
import com.mathworks.toolbox.matlab.guide.action.LayoutActionEnum;
import com.mathworks.toolbox.matlab.guide.action.LayoutActionManager;
import com.mathworks.toolbox.matlab.guide.action.OpenMRUAction;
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
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.MObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.MObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.ToolPalette;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;
import com.mathworks.toolbox.matlab.guide.scroll.ScrollPanel;
import com.mathworks.toolbox.matlab.guide.tabordereditor.TabOrderEditor;
import com.mathworks.toolbox.matlab.guide.undoredo.LayoutUndoManager;
import com.mathworks.toolbox.matlab.guide.utils.BottomBorder;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.Dialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * The editor panel itself, placed in the frame's layout page. It is also the undo listener that
 * refreshes the undo and redo actions, the completion observer that receives figure data, and an
 * object owner whose owner callbacks do nothing.
 */
public class LayoutEditor extends MJPanel
	implements UndoableEditListener, CompletionObserver, ObjectOwner
{
    /* ===== Constants ===== */
	
    public static final String LAYOUT_EDITOR_SERVICE = 
	"com/mathworks/toolbox/matlab/guide/LayoutEditor";
    /**
     * Used as the application name in the save prompt and as the title of the printer error
     * message.
     */
    public static final String GUIDE_NAME = "GUIDE";
	
    /**
     * Card names under which the layout page and the runtime area are added to the toggle panel's
     * CardLayout.
     */
    private static final String LAYOUT_PAGE = ResourceManager.getString("string.layout");
    private static final String RUNTIME_PAGE = ResourceManager.getString("string.runtime");

    /**
     * Starting size of both the runtime area and the layout area; completed compares the loaded
     * figure's size against it to decide whether the vertical ruler's label start must move.
     */
    private static final int DEFAULT_WIDTH = 560;
    private static final int DEFAULT_HEIGHT = 420;

    /**
     * Return codes of closeWindow, checkIfDirty and the save helpers; checkIfDirty also compares
     * the save prompt's chosen option against them. WindowHandler.close passes 1, which matches
     * neither, so its close skips the dirty check.
     */
    private static final int OK = 0;
    private static final int CANCEL = 2;
	
    /**
     * Negative markers stored as MTYPE and GTYPE in the edit-properties action when nothing (the
     * figure) or several controls are selected; being negative, they stay apart from the control
     * types that saveControlTypeInAction stores.
     */
    private static final int FIGURE_SELECTED = -1;
    private static final int MULTIPLE_CONTROLS = -2;	

    /**
     * Base name for untitled layouts; setLayoutUntitled appends sCount from the second untitled
     * layout on.
     */
    private static final String UNTITLED_STRING = ResourceManager.getString("string.untitled");
    private static final String FIGURE_EXTENSION = ".fig";

    // Location of the new windows depends on how many windows there are already
    private static final int INITIAL_HORIZONTAL_LOCATION = 20;
    private static final int INITIAL_VERTICAL_LOCATION = 60;
    /**
     * Cascade step for new editors: untitledLayoutEditor advances the horizontal position by 10
     * and the vertical by 20 per editor, wrapping back to 20 and 60 when the frame would pass the
     * screen edge.
     */
    private static final int HORIZONTAL_SPACING = 10;
    private static final int VERTICAL_SPACING = 20;
    /**
     * Extra space around the layout content when sizing the frame; LayoutFrame.setContentSize adds
     * half of it to the width and two and a half times it to the height.
     */
    private static final int DEFAULT_PADDING = 20;
    

    /* ===== Data members ===== */
    private static int sCount = 0; // used to increment untitled layout numbers
    /**
     * Counts visible editor frames: showWindow increments it when a frame becomes visible and
     * hideWindow decrements it, resetting the cascade position to its origin once it reaches zero.
     */
    private static int sOpenCount = 0; // used for untitled layout location
    /**
     * Cascade position read by buildLayoutEditor for the next editor's initial bounds and advanced
     * afterwards by untitledLayoutEditor.
     */
    private static int sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
    private static int sVerticalLocation = INITIAL_VERTICAL_LOCATION;
    // list of currently open layout editors
    private static Vector<LayoutEditor> sLayoutEditors = new Vector<LayoutEditor>();
    // keep track of MLInspector and ObjectBrowser to close when last editor closes
    private static boolean sInspectorOpenFromLayout = false;
    /**
     * Set when showInspector or showObjectBrowser found that window closed and opened it;
     * closeWindow closes that window and clears the flag once no editor is left.
     */
    private static boolean sBrowserOpenFromLayout = false;
    
    private ToolPalette fToolPalette;
    private Component fToolbar;
    private LayoutStatusBar fStatusBar;
    private LayoutArea fLayoutArea; // Area where layout objects can be created
    private RuntimeArea fRuntimeArea; // Area where the figure will run
    private LayoutGrid fLayoutGrid;
    private MJPanel fTogglePanel;
    /**
     * Wrapper around this editor's top-level frame; content location, content size, menu bar and
     * toolbar all go through it.
     */
    private LayoutFrame fEditorFrame;
    private LayoutUndoManager fUndoManager;
    private LayoutActionManager fActionManager;
    private PrefListener fPrefListener; //Listens for layout pref changes
    
    private File fFile; //Current fig file (null when untitled)
    private Object fHandle; // MATLAB figure handle
    private Object fBean; // MATLAB UDD bean as object

    private AlignToolbar fAlignToolbar;
    private MJFrame fAlignmentFrame;
    private GridDialog fGridDialog;
    private MJFrame fGridFrame;
    private MenuEditor fMenuEditor;
    
    private MJFrame fTabFrame;
    private TabOrderEditor fTabEditor;

    /**
     * fRuntimeBounds holds the figure's position and size at run time; fLayoutBounds holds the
     * frame's content bounds in the editor, whose size also covers rulers and palette. The setters
     * keep their x and y equal.
     */
    private Rectangle fRuntimeBounds;
    private Rectangle fLayoutBounds;

    private boolean fDirty = false; // Do we need to save the figure?
    /**
     * True when the figure was read from a file name with no dot, so getDocumentName and the
     * untitled title leave off the .fig extension.
     */
    private boolean fNoExtension = false;
    /**
     * True from a RUN command until ActivateCompleted reports back; RUN stays disabled meanwhile.
     */
    private boolean fCurrentlyRunning = false;

    /**
     * Display settings read once from preferences at construction; the view toggles and
     * PrefChanged change them later.
     */
    private boolean fShowToolBar = GuidePreferenceEnum.getBooleanPreference(GuidePreferenceEnum.SHOW_TOOLBAR);
    private boolean fShowStatusBar = GuidePreferenceEnum.getBooleanPreference(GuidePreferenceEnum.SHOW_STATUSBAR);
    private boolean fShowToolNames = LayoutPrefs.sShowToolNames;
    private boolean fShowExtension = LayoutPrefs.sShowExtension;
    private boolean fShowFullPath = LayoutPrefs.sShowFullPath;

    /**
     * Created last in buildLayoutEditor; receives registered tool commands and is stopped and
     * cleaned up in closeWindow.
     */
    private LayoutToolHandler fToolHandler;

    /**
     * Keep track of the current layout, to determine cursor icon.
     */
    private static LayoutFrame sCurrentLayout = null;
	
    /**
     * Constructs a Layout Editor window.
     */
    private LayoutEditor() {
	super();
	// Private: instances are made through instantiateLayoutEditor, which runs this on the event
	// dispatch thread.
	buildLayoutEditor();
    }
	
    /** Returns the action manager. */
    public LayoutActionManager getActionManager()
    {
	return fActionManager;
    }

    /**
     * Assembles the editor in a fixed order. The action manager comes before the frame and toolbar
     * that use its actions, the layout area before the palette whose drag listener targets it, and
     * the grid before the menu bar that registers a snap target on it. This panel is placed in
     * layoutPage before getParent() is used to size the frame. The method ends by registering the
     * editor in the static list, adding the status bar if enabled and creating the tool handler.
     */
    private void buildLayoutEditor() {

	setLayout(new BorderLayout());
	setOpaque(false);
	setName("Layout Editor");

	fActionManager = new LayoutActionManager(this);
		
	fEditorFrame = new LayoutFrame();
	getFrame().setName(ResourceManager.getString("frame.layout_editor"));
		
	// The window handler asks checkIfDirty before allowing a close and forwards activation changes
	// to setActive.
	new WindowHandler(getFrame());

	fUndoManager = new LayoutUndoManager(this);
	// Each undoable edit triggers updateUndoRedoDisplay; closeWindow removes this listener again.
	fUndoManager.addUndoableEditListener(this);
		
	fRuntimeArea = new RuntimeArea(this);
	fRuntimeArea.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

	// On the Mac, frame resizes revalidate and repaint the toggle panel through FrameMoved.
	if (PlatformInfo.isMacintosh()) {
	    getFrame().addComponentListener(new FrameMoved());
	}
		
	// Both bounds start at the current static cascade position, which untitledLayoutEditor
	// advances only after this constructor returns. Through that path the first editor gets 20,60
	// and the next one 30,80.
	fRuntimeBounds = new Rectangle(sHorizontalLocation, sVerticalLocation,
				       DEFAULT_WIDTH, DEFAULT_HEIGHT);

	fLayoutArea = new LayoutArea(this, DEFAULT_WIDTH, DEFAULT_HEIGHT, fRuntimeArea);
	fLayoutArea.setUndoManager(fUndoManager);
	fLayoutGrid = new LayoutGrid();
	fLayoutArea.setGrid(fLayoutGrid);

	fToolPalette = buildToolPalette();
	fLayoutArea.setPalette(fToolPalette);

	// The scroll panel holds the layout area in its center; the rulers added below are registered
	// as scroll targets so they follow scrolling.
	ScrollPanel scrollPanel = new ScrollPanel(fLayoutArea);
	add(scrollPanel, BorderLayout.CENTER);
	add(fToolPalette, BorderLayout.WEST);
	
	// layoutPage becomes this panel's parent; every later getParent() call, including those that
	// add the toolbar and status bar, refers to it.
	MJPanel layoutPage = new MJPanel(new BorderLayout());
	layoutPage.setOpaque(false);
	layoutPage.add(this, BorderLayout.CENTER);
		
	if (fShowToolBar) {
	    fToolbar = fEditorFrame.createLayoutToolbar();
	    layoutPage.add(fToolbar, BorderLayout.NORTH);
	}
		
	// The toggle panel switches between the layout page and the runtime area by card name.
	fTogglePanel = new MJPanel(new CardLayout());
	fTogglePanel.setOpaque(false);
	getFrame().add(fTogglePanel, BorderLayout.CENTER);
	fTogglePanel.add(layoutPage, LAYOUT_PAGE);
	fTogglePanel.add(fRuntimeArea, RUNTIME_PAGE);

	int vHeight = DEFAULT_HEIGHT;

	LayoutRuler hRuler = new LayoutRuler(fLayoutArea, 1, 0);
	LayoutRuler vRuler = new LayoutRuler(fLayoutArea, 0, vHeight);
	hRuler.setGridWidth(fLayoutGrid.getGridWidth());
	vRuler.setGridWidth(fLayoutGrid.getGridWidth());
	fLayoutArea.setHRuler(hRuler);
	fLayoutArea.setVRuler(vRuler);

	scrollPanel.add(hRuler, BorderLayout.NORTH);
	scrollPanel.add(vRuler, BorderLayout.WEST);
	scrollPanel.add(LayoutRuler.buildMitre(), "Northwest");
	scrollPanel.addScrollTarget(hRuler);
	scrollPanel.addScrollTarget(vRuler);
		
	// Needs fLayoutGrid, since the menu bar's snap item registers itself as a grid target.
	fEditorFrame.addLayoutMenuBar();
		
	fLayoutArea.addService(LAYOUT_EDITOR_SERVICE, this);
		
	// The frame content is sized from the layout page's preferred size plus DEFAULT_PADDING in
	// width; setContentBounds then adds LayoutFrame's own padding.
	Dimension fLayoutArea = getParent().getPreferredSize();
	fLayoutBounds = new Rectangle(sHorizontalLocation, sVerticalLocation,
				      fLayoutArea.width+DEFAULT_PADDING, fLayoutArea.height);
	setContentBounds(fLayoutBounds);
		
	fPrefListener = new PrefChanged();
	// Listens to the Layout preference node so the tool-name, extension and full-path settings
	// reach open editors; closeWindow removes it.
	Prefs.addListener(fPrefListener, "Layout");
		
	addToLayoutEditorList(this);

	// Passing false creates the bar without writing the preference back.
	showStatusBar(false); // create and link the status bar if it is enabled
	fToolHandler = new LayoutToolHandler(this);
    }
	
    /** Uses the figure name for toString() */
    public String toString() 
    {
	// Returns an empty string once fRuntimeArea is null, which CloseCompleted sets after close.
	String is = "";
	if (fRuntimeArea != null) {
	    is = ResourceManager.getString("string.layout_document") + " [" 
		+ fRuntimeArea.getName() + "]";
	}
	return is;
    }
	
    /**
     * Builds a palette from the uicontrol tool registry, showing tool names according to
     * fShowToolNames. The drag listener is bound to the current fLayoutArea, so this must run
     * after the layout area exists; updatePrefs calls it again to rebuild the palette.
     */
    private ToolPalette buildToolPalette()
    {
	return new ToolPalette(ToolRegistry.getUIControlToolRegistry(),
			       fShowToolNames, new AddDragListener(fLayoutArea));
    }
	
    /**
     * Context menu for selected objects. The edit-properties item is made first so
     * DynamicObjectMenu can retitle it on each show; updateCallbackMenu fills the callback
     * submenu, finding it by its CALLBACK_CMDS action.
     */
    private MJPopupMenu buildObjectPopup()
    {
			
	MJAbstractAction action = fActionManager.getAction(LayoutActionEnum.EDIT_PROPERTIES);
	MJMenuItem itemEditProperties = new MJMenuItem(action);

	MJPopupMenu popup = new DynamicObjectMenu(ResourceManager.getString("popmenu.layout"),
						  itemEditProperties);
	popup.setName(ResourceManager.getString("menuname.object_context"));
	popup.add(fActionManager.getAction(LayoutActionEnum.CUT));
	popup.add(fActionManager.getAction(LayoutActionEnum.COPY));
	popup.add(fActionManager.getAction(LayoutActionEnum.PASTE));
	popup.add(fActionManager.getAction(LayoutActionEnum.CLEAR));
	popup.add(fActionManager.getAction(LayoutActionEnum.DUPLICATE));
	popup.addSeparator();
	popup.add(fActionManager.getAction(LayoutActionEnum.MOVE_TO_FRONT));
	popup.add(fActionManager.getAction(LayoutActionEnum.MOVE_TO_BACK));
	popup.addSeparator();
	popup.add(fActionManager.getAction(LayoutActionEnum.OBJECT_BROWSER));
	popup.add(fActionManager.getAction(LayoutActionEnum.MFILE_EDITOR));
	popup.addSeparator();
	final MJMenu callbackMenu =
	    new MJMenu(fActionManager.getAction(LayoutActionEnum.CALLBACK_CMDS));
	callbackMenu.setName(ResourceManager.getString("menuname.object_callback"));

	popup.add(callbackMenu);
	popup.addSeparator();
	popup.add(fActionManager.getAction(LayoutActionEnum.PROPERTY_INSPECTOR));
	popup.add(itemEditProperties);

	return popup;
    }

    /**
     * Context menu for the empty window area. Its snap item is a SnapMenuItem, and an extra
     * SnapChanged target keeps it checked when the grid's snap setting changes. The
     * application-options item appears only when the platform appearance is not 0.
     */
    private MJPopupMenu buildWindowPopup()
    {
	 MJPopupMenu popup = new DynamicMenu(ResourceManager.getString("popmenu.layout"));
	 popup.setName(ResourceManager.getString("menuname.window_context"));
	 popup.add(fActionManager.getAction(LayoutActionEnum.PASTE));
	 SnapMenuItem snapMenuItem = new SnapMenuItem(fActionManager.getAction(LayoutActionEnum.SNAP_TO_GRID));
	 popup.add(snapMenuItem);
	 popup.addSeparator();
	 popup.add( fActionManager.getAction(LayoutActionEnum.RUN));
	 popup.addSeparator();
	 if (PlatformInfo.getAppearance() != 0) {
	     popup.add(fActionManager.getAction(LayoutActionEnum.APP_OPTIONS));
	     popup.addSeparator();
	 }
	 popup.add(fActionManager.getAction(LayoutActionEnum.PROPERTY_INSPECTOR));
	 popup.add(fActionManager.getAction(LayoutActionEnum.OBJECT_BROWSER));
	 popup.add(fActionManager.getAction(LayoutActionEnum.MFILE_EDITOR));
	 popup.addSeparator();
	 final MJMenu callbackMenu = new MJMenu(fActionManager.getAction(LayoutActionEnum.CALLBACK_CMDS));
	 callbackMenu.setName(ResourceManager.getString("menuname.window_callback"));
	 popup.add(callbackMenu);

	 fLayoutGrid.addLayoutGridTarget(new SnapChanged(snapMenuItem));

	 return popup;
    }
	
    public Object getHandle()
    {
	return fHandle;
    }

    public boolean isHandle() {
	return (fHandle != null);
    }
	
    public Object getToolHandler() {
	return fToolHandler;
    }

    public Insets getInsets()
    {
	Insets lInsets = null;
	// Use small insets for appearance 1
	if (PlatformInfo.getAppearance() == 1) {
	    lInsets = new Insets(2, 2, 2, 2);
	} else {
	    lInsets = super.getInsets();
	}
	return lInsets;
    }
	
    /**
     * Called by the undo manager after each edit; the refresh itself is deferred to the event
     * thread.
     */
    public void undoableEditHappened(UndoableEditEvent e)
    {
	updateUndoRedoDisplay();
    }
	
    /* Updates the undo and redo actions later on the event thread */
    public void updateUndoRedoDisplay()
    {
	javax.swing.SwingUtilities.invokeLater(new Runnable()
	    {
		public void run()
		{
		    MJAbstractAction undoAction = fActionManager.getAction(LayoutActionEnum.UNDO);
		    // Enabled state and displayed name both come from the undo manager, so the menu text
		    // names the edit that would be undone or redone.
		    undoAction.setEnabled(fUndoManager.hasUndo());
		    undoAction.setName(fUndoManager.getUndoName());
		    MJAbstractAction redoAction = fActionManager.getAction(LayoutActionEnum.REDO);
		    redoAction.setEnabled(fUndoManager.hasRedo());
		    redoAction.setName(fUndoManager.getRedoName());
		}
	    });
    }
	
    /**
     * Observer for a run started by the RUN command; once completion is reported, with any status,
     * it clears the running flag so RUN is enabled again.
     */
    private class ActivateCompleted implements CompletionObserver {
	public void completed(int status, Object result) {
	    setCurrentlyRunning(false);
	}
    }
	
    /** Service requests from menu items. Aggregator for action */
    public void doCommand(LayoutActionEnum commandOption)
    {
	// Each case delegates to the layout area, a tool window or a MATLAB-side call through
	// LayoutLooper; unknown commands are ignored.
	switch (commandOption)
	{
	case NEW:
	    doNew();
	    break;
	case OPEN:
	    doOpen();
	    break;
	case CLOSE:
	    // Passing OK makes closeWindow prompt to save a dirty layout first, and a cancel there
	    // keeps the window open.
	    closeWindow(OK);
	    break;
	case SAVE:
	    doSave();
	    break;
	case SAVE_AS:
	    doSaveAs();
	    break;
	case GUI_EXPORT:
	    doExport();
	    break;
	case PREFERENCES:
	    doPreferences();
	    break;
	case PRINT:
	    doPrint();
	    break;
	case UNDO:
	    if (fUndoManager != null)
		fUndoManager.undo();
	    break;
	case REDO:
	    if (fUndoManager != null)
		fUndoManager.redo();
	    break;
	case CUT:
	    fLayoutArea.doCut();
	    // Cut and copy change the clipboard, so the paste action's enabled state is refreshed
	    // here; paste and clear leave it as it is.
	    updatePaste();
	    break;
	case COPY:
	    fLayoutArea.doCopy();
	    updatePaste();
	    break;
	case PASTE:
	    fLayoutArea.doPaste();
	    break;
	case CLEAR:
	    fLayoutArea.doClear();
	    break;
	case SELECT_ALL:
	    fLayoutArea.selectAllObjects(true);
	    break;
	case DUPLICATE:
	    // Duplicates go under the parent of the first selected control, or under a null parent
	    // when nothing is selected, shifted 10 pixels right and 10 down.
	    LOControlWrapper parent = null;

	    Vector lChildren = fLayoutArea.getSelectedControls();
	    if ( lChildren != null && !lChildren.isEmpty()) {
		LOControlWrapper lCurrentChild =  (LOControlWrapper)lChildren.elementAt(0);
		parent = lCurrentChild.getParent();
	    }
	    Point offset = new Point(10, 10);
	    fLayoutArea.doDuplicate(parent, offset);
	    break;
	case MOVE_TO_FRONT:
	    fLayoutArea.moveToFront();
	    break;
	case MOVE_TO_BACK:
	    fLayoutArea.moveToBack();
	    break;
	case MOVE_FORWARD:
	    fLayoutArea.moveForward();
	    break;
	case MOVE_BACKWARD:
	    fLayoutArea.moveBackward();
	    break;
	case EDIT_PROPERTIES:
	    showPropertyEditor();
	    break;
	case PROPERTY_INSPECTOR:
	    // If nothing selected, send an event with the figure selected.
	    if (!fLayoutArea.hasSelection()){
		Object[] lBeans = new Object[1];
		lBeans[0] = getBean();
		ObjectRegistry.getLayoutRegistry().setSelected(lBeans , true);
	    }
	    showInspector();
	    break;
	case ALIGN_OBJECTS:
	    showAlignmentWindow();
	    break;
	case SHOW_TOOLBAR:
	    // Flip the flag, then showToolbar or showStatusBar adds or removes the bar and, because
	    // true is passed, stores the new value in preferences.
	    fShowToolBar = !fShowToolBar;
	    showToolbar(true);
	    break;
	case SHOW_STATUSBAR:
	    fShowStatusBar = !fShowStatusBar;
	    showStatusBar(true);
	    // A newly created status bar shows the current selection's coordinates at once.
	    if (fShowStatusBar)
		fStatusBar.updateSelectionCoord();
	    break;
	case GRID_RULERS:
	    showGridDlgWindow();
	    break;
	case SNAP_TO_GRID:
	    toggleSnap();
	    break;
	case OBJECT_BROWSER:
	    showObjectBrowser();
	    break;
	case MFILE_EDITOR:
	    showCallbackEditor();
	    break;
	case APP_OPTIONS:
	    // Commands that need the MATLAB figure are ignored until completed has set fHandle.
	    if (fHandle != null) {
		LayoutLooper.applicationOptions(fHandle);
	    }
	    break;
	case RUN:
	    if (fHandle != null) {
		// The run is asynchronous; RUN stays disabled until ActivateCompleted reports back.
		LayoutLooper.activateFigure(fHandle, new ActivateCompleted());
		setCurrentlyRunning(true);
	    }
	    break;
	case GETTING_STARTED:
	    // Help commands are run by name in MATLAB through LayoutLooper.
	    LayoutLooper.executeInM("helpGettingStarted");
	    break;
	case HELP_LAYING_OUT_GUIS:
	    LayoutLooper.executeInM("helpLayingOutGUIs");
	    break;
	case HELP_PROGRAMMING_GUIS:
	    LayoutLooper.executeInM("helpProgrammingGUIs");
	    break;
	case EXAMPLE_GUIS:
	    LayoutLooper.executeInM("helpExampleGUIs");
	    break;
	case ONLINE_DEMOS:
	    LayoutLooper.executeInM("helpOnlineDemos");
	    break;
	case MENU_EDITOR:
	    showMenuEditor();
	    break;
	case TAB_ORDER:
	    showTabEditor();
	    break;
	case CONTENT_CHANGED:
	    // Takes the same path as an external content change with no detail, which always marks the
	    // layout dirty.
	    contentChanged(null);
	    break;
	default:
	    break;
	}
    }
	
    /** invokes an action when a layout tool command is selected
	@param action the action id of the tool command
    */
    public void doRegisteredToolCommand(int action)
    {
	// Registered layout tools own the action ids from 10000 up, one per tool. With three tools,
	// ids 10000 to 10002 start tools 0 to 2, and any other id is printed as unhandled.
	int toolFirst = 10000;
	int toolLast = toolFirst + LayoutToolRegistry.getNumberOfTools();
	if (action >= toolFirst && action < toolLast) {
	    fToolHandler.doToolAction(action-toolFirst, "start");
	} else {
	    System.out.println(
		"Unhandled LayoutEditor doRegisteredToolCommand option " 
		+ (action));
	}
    }
	
    /** Updates the enableability of the given action */
    public void updateAction(LayoutActionEnum command)
    {
	// Actions the manager does not have are skipped.
	MJAbstractAction action = fActionManager.getAction(command);
	if (action != null) {
	    action.setEnabled(isActionEnabled(command));
	}
    }
	
    /** Returns whether the given action should be enabled */
    public boolean isActionEnabled(LayoutActionEnum lOption)
    {
	// Starts true, so every command not listed below is enabled.
	boolean lAbstractAction = true;
	switch (lOption)
	{
	case SAVE:
	    lAbstractAction = fDirty;
	    break;
	case GUI_EXPORT:
	case MENU_EDITOR:
	case TAB_ORDER:
	    // These need the MATLAB figure handle, which exists only after completed has run.
	    lAbstractAction = (fHandle != null);
	    break;
	case UNDO:
	    lAbstractAction = (fUndoManager != null && fUndoManager.canUndo());
	    break;
	case REDO:
	    lAbstractAction = (fUndoManager != null && fUndoManager.canRedo());
	    break;
	case CUT:
	case COPY:
	case CLEAR:
	case DUPLICATE:
	case MOVE_TO_FRONT:
	case MOVE_TO_BACK:
	case MOVE_FORWARD: 
	case MOVE_BACKWARD:
	    // Commands that act on the selection need at least one selected object.
	    lAbstractAction = fLayoutArea.hasSelection();
	    break;
	case PASTE:
	    lAbstractAction = LayoutClipboard.getClipboard().canPaste(fLayoutArea);
	    break;
	case EDIT_PROPERTIES:
	    // Enabled only for a single selection matching one of the two cases checked by
	    // isTypeSelected, which are the same cases showPropertyEditor can open an editor for.
	    lAbstractAction = (isTypeSelected(1, 10) || 
			       isTypeSelected(6, 0));
	    break;
	case MFILE_EDITOR:
	    // The callback editor needs a loaded figure and layout options that report M-file mode.
	    if (fHandle != null) {
		lAbstractAction = fLayoutArea.getLayoutOptions().isMfileMode();
	    } else {
		lAbstractAction = false;
	    }
	    break;
	case RUN:
	    lAbstractAction = !fCurrentlyRunning;
	    break;
	default:
	    if (lOption.ordinal() >= 10000) {
		lAbstractAction = (fHandle != null);	
	    }
	    break;
	}
	return lAbstractAction;
    }

    public Frame getFrame()
    {
	return fEditorFrame.getFrame();
    }
	
    public boolean isDirty()
    {
	return fDirty;
    }
	
    public boolean getDirty() { return fDirty; }
	
    /**
     * Only a real change touches the save action, so SAVE is enabled exactly while the layout is
     * dirty.
     */
    public void setDirty(boolean val)
    {
	if (val != fDirty) {
	    fDirty = val;
	    this.getActionManager().getAction(LayoutActionEnum.SAVE).setEnabled(fDirty);
	}
    }
	
    public boolean isCurrentlyRunning()
    {
	return fCurrentlyRunning;
    }

    /**
     * Updating RUN here lets it follow the flag both when a run starts and when ActivateCompleted
     * clears it.
     */
    public void setCurrentlyRunning(boolean val) {
	if (fCurrentlyRunning != val) {
	    fCurrentlyRunning = val;
	    updateAction(LayoutActionEnum.RUN);
	}
    }
	
    public final LayoutArea getLayoutArea()
    {
	return fLayoutArea;
    }
	
    public final RuntimeArea getRuntimeArea()
    {
	return fRuntimeArea;
    }
	
    /**
     * Builds the alignment tool window; showAlignmentWindow calls it lazily, once.
     */
    private void buildAlignmentWindow()
    {
	fAlignToolbar = new AlignToolbar(fLayoutArea);
	String title = ResourceManager.getString("windowname.alignobjects");
	fAlignmentFrame = buildToolWindow(fAlignToolbar, title);
    }
	
    /**
     * Tests a single selected control. With type 1 it asks whether the control wraps graphics
     * object type jType; with type 6 it compares the control type with 6 and ignores jType. Any
     * other type, an empty selection or several selected objects give false.
     */
    private boolean isTypeSelected(int type, int jType)
    {
	boolean match = false;
		
	if (fLayoutArea.hasSelection() && fLayoutArea.getSelectedObjectCount() == 1) {
	    LOControlWrapper wrapper = (LOControlWrapper) fLayoutArea.getSelectedControls().elementAt(0);
	    switch (type)
	    {
	    case 1:
		match = wrapper.isGObjectType(jType);
		break;
	    case 6:
		int ctype = wrapper.getControlType();
		match = (ctype == type);
		break;
	    default:
		break;
	    }
	}
		
	return match;
    }
	
    /**
     * Records the selection's kind in the EDIT_PROPERTIES action as MTYPE and GTYPE, read later by
     * showPropertyEditor and updateEditPropertiesMenuItem. A control of type 1, 2 or 3 stores its
     * control and graphics types, type 6 stores 6 and Integer.MIN_VALUE, several controls store
     * MULTIPLE_CONTROLS and an empty selection stores FIGURE_SELECTED. A single control of another
     * type leaves the previous values in place.
     */
    private void saveControlTypeInAction( MJAbstractAction lAction)
    {
	if (fLayoutArea.hasSelection() && fLayoutArea.getSelectedObjectCount() == 1) {
	    LOControlWrapper wrapper = (LOControlWrapper) fLayoutArea.getSelectedControls().elementAt(0);
	    int type = wrapper.getControlType();
	    switch (type)
	    {
	    case 1:
	    case 2:
	    case 3:
		lAction.putValue("MTYPE", type);
		lAction.putValue("GTYPE", wrapper.getGObjectType());
		break;
	    case 6:
		lAction.putValue("MTYPE", 6);
		lAction.putValue("GTYPE", Integer.MIN_VALUE);
		break;
	    default:
		break;
	    }
	} else if (fLayoutArea.hasSelection()) {
	    lAction.putValue("MTYPE", MULTIPLE_CONTROLS);
	    lAction.putValue("GTYPE", MULTIPLE_CONTROLS);
	} else {
	    lAction.putValue("MTYPE", FIGURE_SELECTED);
	    lAction.putValue("GTYPE", FIGURE_SELECTED);
	}
	
    }
	
    /**
     * Adds the toolbar to the layout page's north side when enabled and missing, removes it when
     * disabled, then revalidates; save writes the flag to preferences.
     */
    private void showToolbar(boolean save)
    {
	// Handle mode setting of toolbar
	if (fShowToolBar) {
	    if (fToolbar == null) {
		fToolbar = fEditorFrame.createLayoutToolbar();
		getParent().add(fToolbar, BorderLayout.NORTH);
	    }
	} else if (fToolbar != null) {
	    getParent().remove(fToolbar);
	    fToolbar = null;
	}
		
	getParent().validate();
	if (save)
	    Prefs.setBooleanPref(GuidePreferenceEnum.SHOW_TOOLBAR.getKey(), fShowToolBar);
    }
	
    /**
     * Same pattern for the status bar on the south side. A new bar is also linked to the layout
     * area so it can report selection coordinates, and removal drops the reference so the next
     * show builds a fresh bar.
     */
    private void showStatusBar(boolean save)
    {
	if (fShowStatusBar) {
	    if (fStatusBar == null) {
		fStatusBar = new LayoutStatusBar(fLayoutArea);
		fLayoutArea.setLayoutStatusBar(fStatusBar);
		getParent().add(fStatusBar, BorderLayout.SOUTH);
	    }
	} else {
	    if (fStatusBar != null) {
		getParent().remove(fStatusBar);
		fStatusBar = null;
	    }
	}
		
	getParent().validate();
	if (save)
	    Prefs.setBooleanPref(GuidePreferenceEnum.SHOW_STATUSBAR.getKey(), fShowStatusBar);
    }
	
    /**
     * Opens the editor that matches the kind recorded by saveControlTypeInAction. MTYPE 1 with
     * GTYPE 10 opens the table editor on the selected wrapper's peer bean, and MTYPE 6 opens the
     * property page of the single selected control through LayoutLooper; other kinds do nothing.
     */
    private void showPropertyEditor() {
	MJAbstractAction lAction = fActionManager.getAction(LayoutActionEnum.EDIT_PROPERTIES);
		
	int type = ((Integer) lAction.getValue( "MTYPE" )).intValue();
	switch (type)
	    {
	    case 1:
		int lgType = ((Integer) lAction.getValue( "GTYPE" )).intValue();
		if (lgType == 10) {
		    // do table editor
		    GObjectWrapper tableWrapper =
			(GObjectWrapper) fLayoutArea.getSelectedControls().elementAt(0);
		    // don't use modal table editor in test mode, so that tests can run
		    TableEditor.showTableEditorDialog(getFrame(),
						      tableWrapper.getPeerBean(),
						      !fTestMode);
		}
		break;
	    case 6:
		/* Launches the property editor for activex controls
		 */
		Vector v = fLayoutArea.getSelectedControls();
		if(v != null && v.size() == 1) {
		    GObjectWrapper activex = (GObjectWrapper)v.elementAt(0);
		    LayoutLooper.showPropertyPage(activex.getHandle());
		}
		break;
	    default:
		break;
	    }
    }
    private void buildGridDlgWindow()
    {
	fGridDialog = new GridDialog(fLayoutArea);
	String title = ResourceManager.getString("windowname.gridrulers");
	fGridFrame = buildToolWindow(fGridDialog, title);
    }
	
    private void buildTabEditorWindow()
    {
	fTabEditor = new TabOrderEditor(fLayoutArea);
	String title = ResourceManager.getString("windowname.taborder");
	fTabFrame = buildToolWindow(fTabEditor, title);
    }
	
    /**
     * Builds a non-resizable frame around a tool panel, placed 8 pixels right of the editor frame.
     * Closing it only hides it, so the same frame is reused until closeWindow disposes it.
     */
    private MJFrame buildToolWindow(Component dlg, String title)
    {
	MJFrame frame = new MJFrame(dlg.getName());
	frame.setName(title);
	frame.setResizable(false);
	frame.add(BorderLayout.CENTER, dlg);
	
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
		    we.getWindow().setVisible(false);
		}
	    });
		
	// Place it next to the Layout Editor
	Rectangle lLayoutBounds = getFrame().getBounds();
	frame.setLocation(lLayoutBounds.x+lLayoutBounds.width+8, lLayoutBounds.y);
		
	return frame;
    }
	
    /**
     * Packs the frame, passes its bounds and a margin of 8 to WindowUtils.ensureOnScreen, moves it
     * to the returned point and shows it; nothing happens after close, when fLayoutArea is null.
     */
    private void showToolWindow(MJFrame frame)
    {
	if (frame != null && fLayoutArea != null) {
	    frame.pack();
	    Rectangle vOunds = frame.getBounds();
	    frame.setLocation(
		WindowUtils.ensureOnScreen(
				   new Point(vOunds.x, vOunds.y),
				   new Dimension(vOunds.width, vOunds.height),
				   8));
	    frame.setVisible(true);
	}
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
	
	// State is refreshed from the layout area only while the dialog is hidden, so an already
	// visible dialog is not reset.
	if (fGridFrame != null && fLayoutArea != null && !fGridFrame.isVisible()) {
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

    /* Activates the MLInspector, remembering whether the layout editor opened it */
    public static void showInspector()
    {
	if (!MLInspectorServices.isInspectorOpen()){
	    sInspectorOpenFromLayout = true;
	}
	MLInspectorServices.activateInspector();
    }

    /**
     * Like showInspector: remembers whether the browser was closed before this call, so the last
     * closing editor can close it.
     */
    public static void showObjectBrowser() {
	if (!ObjectBrowser.isObjectBrowserOpen()) {
	    sBrowserOpenFromLayout = true;
	}
	ObjectBrowser.activateObjectBrowser();
    }

    private void toggleSnap() {
	setSnap(!getSnap());
    }
	
    boolean getSnap() {
	return fLayoutGrid.getSnapToGrid();
    }
	
    void setSnap(boolean flag) {
	fLayoutGrid.setSnapToGrid(flag);
    }
	
    /**
     * Also called by openLayoutEditor, from any thread, when the requested file is already open in
     * this editor.
     */
    public void toFront() {
	Runnable toFront = new Runnable() {
		public void run() {
		    if(PlatformInfo.isMicrosoftVM()){
			// hide and show again instead of toFront
			getFrame().setVisible(false);
			getFrame().setVisible(true);
		    }else{
			getFrame().toFront();
		    }
		}
	    };
	if (SwingUtilities.isEventDispatchThread()){
	    // Already on the event dispatch thread
	    toFront.run();
	}else{
	    javax.swing.SwingUtilities.invokeLater(toFront);
	}
    }

    /**
     * @return a list of the names of all the components on this layout.
     */
    public final String[] getComponentNames() { return fLayoutArea.getComponentNames(); }
	
    /**
     * @param name name of the component we're looking for
     * @return the component with the given name, or null if none found.
     */
    public final Object getComponentByName(String name) {
	return fLayoutArea.getComponentByName(name);
    }
	
    /**
     * @return a copy of the current file, or null if there is no file.
     */
    public File getFile() {
	File f = null;
	if (fFile != null) {
	    f = new File(fFile.getPath());
	}
	return f;
    }
	
    /**
     * Tells the layout registry that the figure bean changed; runtimeResized calls this after a
     * size change.
     */
    void fireObjectChangedEvent()
    {
	Object[] lBeans = new Object[1];
	lBeans[0] = getBean();
	ObjectRegistry.getLayoutRegistry().change(lBeans);
    }

    /**
     * The runtime area's name plus .fig, unless the figure was read from a file name with no
     * extension.
     */
    public String getDocumentName() {
	String name = null;
	if (this.fNoExtension) {
	    name = fRuntimeArea.getName();
	} else {
	    name = fRuntimeArea.getName() + FIGURE_EXTENSION;
	}
	return name;
    }

    public String getRuntimeName() {
	return fRuntimeArea.getName();
    }
	
    /**
     * Builds the frame title. A saved file gives its full native path or its file name, cut at the
     * last dot unless extensions are shown; an untitled layout gives the runtime name, with .fig
     * only when extensions are shown and the name had one. A non-empty figure title is appended in
     * brackets, e.g. fig1.fig with extensions hidden and title Demo gives fig1 [Demo].
     */
    private void updateTitle() {
	String lTitle="";

	if (fFile != null) {
	    if (fShowFullPath) {
		lTitle = FileUtils.fromJavaPath(fFile.getAbsolutePath());
	    } else {
		lTitle = fFile.getName();
	    }
	    if (!fShowExtension) {
		int lIndex = lTitle.lastIndexOf(".");
		if (lIndex != -1) {
		    lTitle = lTitle.substring(0, lIndex);
		}
	    }
	} else {
	    if (fNoExtension || !fShowExtension) {
	       lTitle = fRuntimeArea.getName();
	    } else {
	       lTitle = fRuntimeArea.getName() + FIGURE_EXTENSION;
	     }
	}

	String title = fRuntimeArea.getTitle();
	if (title != null && !title.equals("")) {
	  lTitle = lTitle + " [" + title + "]";
	}

	// The frame is retitled only when the text actually changes.
	if (!lTitle.equals(getFrame().getTitle())) {
	  getFrame().setTitle(lTitle);
	}
    }
	
    /**
     * When the file path rebuilt from the saved file's folder and the new document name no longer
     * equals the saved file, the editor forgets the file, so getFile and the title treat the
     * layout as untitled.
     */
    void nameChanged() {
	// check for the name change not signalling a renamed figure
	if (fFile != null) {
	    String name = getDocumentName();
	    if (fFile.getParent() != null) {
		name = fFile.getParent() + File.separatorChar + name;
	    }
	    File file = FileUtils.absoluteFile(new File(name));
	    if (!fFile.equals(file)) {
		fFile = null;
		fNoExtension = false;
	    }
	}
	updateTitle();
    }

    void titleChanged() {
	updateTitle();
    }

    public String getTitle() { return fRuntimeArea.getTitle(); }
    public void setTitle(String title) { fRuntimeArea.setTitle(title); }
	
    /**
     * Desktop window handler for the editor frame: canClose runs the save prompt, close closes
     * without a second prompt, and activation changes go to setActive.
     */
    class WindowHandler extends DTWindowHandler {
		
	WindowHandler(Window w)
	{
	    super(w);
	}
	
	public boolean canClose()
	{
	    // Check for a dirty situation
	    return (checkIfDirty() != CANCEL);
	}
		
	public void close()
	{
	    // close without asking again to save
	    closeWindow(1);
	}
		
	public void windowActivated(WindowEvent e)
	{
	    setActive(true);
	}
		
	public void windowDeactivated(WindowEvent e)
	{
	    setActive(false);
	}
    }
	
    /**
     * With OK, a dirty layout is first offered for saving, and CANCEL from that prompt aborts;
     * other values skip the prompt. The method then disposes tool windows and the frame, removes
     * listeners and services, stops the tool handler, deletes the figure through LayoutLooper and
     * drops the editor from the static list. If that was the last editor, it also closes the
     * browser and inspector that editors opened.
     */
    public int closeWindow(int action)
    {
	if (action == OK) {
	    if (checkIfDirty() == CANCEL) {
		return CANCEL;
	    }
	}

	if (fTabEditor != null) {
	  fTabEditor.closeWindow();
	  fTabFrame.dispose();
	}

	// Must run while fLayoutArea is still set, since hideWindow unregisters the layout's objects
	// from the registry.
	hideWindow();
		
	fLayoutArea.removeServices();
	fUndoManager.removeUndoableEditListener(this);
	if (fAlignToolbar != null){
	    fAlignToolbar.doCleanup();
	}
	if (fAlignmentFrame != null){
	    fAlignmentFrame.dispose();
	}
	if (fGridFrame != null){
	    fGridFrame.dispose();
	}
	if (fMenuEditor != null){
	    fMenuEditor.closeWindow();
	}
	if (getFrame() != null){
	    getFrame().dispose();
	}
 
	if (fPrefListener != null) {
	    Prefs.removeListener(fPrefListener);
	}
	    
	if (fToolHandler != null) {
	    fToolHandler.doToolAction("stop");
	    fToolHandler.cleanUp();
	}

	if (fHandle != null)
	{
	    // Deletion is asynchronous: CloseCompleted nulls this editor's fields afterwards, and
	    // fHandle is cleared now so no later call reaches the deleted figure.
	    LayoutLooper.deleteFigure(fHandle, new CloseCompleted());
	    fHandle = null;
	}
		
	removeFromLayoutEditorList(this);
	if (sLayoutEditors.size() == 0 && sBrowserOpenFromLayout) {
	    sBrowserOpenFromLayout = false;
	    if (ObjectBrowser.isObjectBrowserOpen()) {
		ObjectBrowser browser = ObjectBrowser.getObjectBrowser();
		browser.closeWindow();
	    }
	}
	if (sLayoutEditors.size() == 0 && sInspectorOpenFromLayout) {
	    sInspectorOpenFromLayout = false;
	    if (MLInspectorServices.isInspectorOpen()) {
		MLInspectorServices.closeWindow();
	    }
	}

	return OK;
    }

    /**
     * Runs once the figure deletion reports back and drops every reference the editor holds,
     * whatever the status; the null checks on fLayoutArea and fEditorFrame in methods such as
     * setActive rely on this.
     */
    private class CloseCompleted implements CompletionObserver {
	public void completed(int status, Object result) {
	    fAlignmentFrame = null;
	    fAlignToolbar = null;
	    fBean = null;
	    fEditorFrame = null;
	    fFile = null;
	    fGridDialog = null;
	    fGridFrame = null;
	    fHandle = null;
	    fLayoutArea = null;
	    fLayoutBounds = null;
	    fLayoutGrid = null;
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
	}
    }
	

    /**
     * Returns OK when the layout is clean. Otherwise it shows the save prompt and returns CANCEL
     * when that is chosen, doSave's result when the option equals OK, and OK for any other option,
     * which closes without saving.
     */
    private int checkIfDirty() {
	int status = OK;
	if (isDirty()) {
	    int lOption = Dialogs.showSaveDirtyFile(getFrame(), getDocumentName(), GUIDE_NAME);

	    if (lOption == CANCEL) {
		status = CANCEL;
	    } else if (lOption == OK)	{

		status = doSave();
	    }
	}
	return status;
    }
	
    /**
     * Enables the palette only in appearance 0 and shows ruler trackers only while active. On
     * activation it focuses the layout area and refreshes paste, because the clipboard returned by
     * LayoutClipboard.getClipboard() may have changed while the editor was inactive.
     */
    public void setActive(boolean active) {
	if (PlatformInfo.getAppearance() == 0 && 
	    fToolPalette != null)
	    {
		this.fToolPalette.setEnabled(active);
	    }
	if (fLayoutArea != null) {
	 fLayoutArea.getHRuler().setShowTracker(active);
	 fLayoutArea.getVRuler().setShowTracker(active);
	}
	if (active) {
	    if (fLayoutArea != null) {
		fLayoutArea.requestFocusInWindow();
	    }
	    if (fEditorFrame != null) {
		updatePaste();
	    }
	}
    }
	
    void updatePaste()
    {
	// Paste is enabled only when the clipboard can paste into this layout area.
	fActionManager.getAction(LayoutActionEnum.PASTE).setEnabled(LayoutClipboard.getClipboard().canPaste(fLayoutArea));
    }
	
    /**
     * Shows the frame only if it exists and is hidden. It sets the icon, centers the frame
     * horizontally and a third of the way down the screen, clamping negative offsets to 0, and
     * counts it in sOpenCount; a 600x500 frame on a 1920x1080 screen lands at 660,193.
     */
    public void showWindow()
    {
	Runnable show = new Runnable() {
		public void run() {							  
		    // If there is a figure, then show it.
		    if (getFrame() != null && !getFrame().isVisible()) {
			//set the icon
			getFrame().setIconImage(ApplicationIcon.GUIDE.getIcon().getImage());		

			// Center horizontally, a third of the way down the screen
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension dW = getFrame().getPreferredSize();
			int x = (d.width-dW.width)/2 > 0 ? (d.width-dW.width)/2 : 0;
			int y = (d.height-dW.height)/3 > 0 ? (d.height-dW.height)/3 : 0;
			// Set the position
			getFrame().setLocation(x, y);

			getFrame().setVisible(true);
			sOpenCount ++;
		    }
		}
	    };
	if (SwingUtilities.isEventDispatchThread()){
	    // Already on the event dispatch thread
	    show.run();
	}else{
	    javax.swing.SwingUtilities.invokeLater(show);
	}
    }

    /**
     * Removes every child and then the figure bean from the layout registry; called from
     * hideWindow.
     */
    private void unregister() {
	fLayoutArea.unregisterAll();
	Object lBean = getBean();
	if (lBean != null) {
	    unregisterObject(lBean);
	}
    }
	
    /**
     * Registers the figure bean with no parent, selects it, then asks the layout area to register
     * its children; completed calls this once the bean is known.
     */
    private void registerObject(Object bean){
	Object[] lBeans = new Object[1];
	lBeans[0] = bean;
		
	ObjectRegistry.getLayoutRegistry().register(lBeans, null, -1, null, true);
	ObjectRegistry.getLayoutRegistry().setSelected(lBeans, true);
		
	// Children.
	fLayoutArea.registerAll();

    }
	
    /**
     * Unregisters the bean and clears its selection if it was selected.
     */
    private void unregisterObject(Object bean){
	Object[] lBeans = new Object[1];
	lBeans[0] = bean;
		
	ObjectRegistry.getLayoutRegistry().unregister(lBeans);
	if (ObjectRegistry.getLayoutRegistry().isSelected(bean))
	    ObjectRegistry.getLayoutRegistry().setSelected(lBeans, false);
    }

    /**
     * MFILE_EDITOR depends on the layout options, so it is re-evaluated after they change.
     */
    public void setLayoutOptions(Object[] options, Object[] defaultData) {
	fLayoutArea.setLayoutOptions(options, defaultData);
	updateAction(LayoutActionEnum.MFILE_EDITOR);
    }
	
    /**
     * Returns the figure bean set by completed, which is null before that and after close.
     */
    Object getBean(){
	if (fBean != null) {
	    return fBean;
	} 
	return null;
    }


    /**
     * Hides a visible frame, keeps sOpenCount at least 0, resets the cascade origin when no frame
     * is left, then unregisters the layout's objects; an already hidden frame is left alone.
     */
    public void hideWindow()
    {
	if (getFrame() != null && getFrame().isVisible()) {
	    sOpenCount --;
	    if (sOpenCount <= 0) {
		sOpenCount = 0;
		sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
		sVerticalLocation = INITIAL_VERTICAL_LOCATION;
	    }
           
	    getFrame().setVisible(false);
	    unregister();
	}
    }
	
    /*service menu items*/
	
    protected void doNew() 
    {
	// File commands run by name in MATLAB through LayoutLooper, passing this figure's handle where
	// the command works on it.
	LayoutLooper.executeInM("newLayout", fHandle);
    }

    protected void doOpen() 
    {
	LayoutLooper.executeInM("openFigure");
    }
		
    protected int doSave() 
    {
	// Returns OK right after starting the save, so checkIfDirty treats the save as accepted
	// without waiting for it to finish.
	LayoutLooper.executeInM("save", fHandle);
	return OK;
    }
	
    protected int doExternalProperty() {
	return OK;
    }
	
    protected int doExport() {
	LayoutLooper.executeInM("export", fHandle);
	return OK;
    }

    private int doSaveAs() 
    {
	LayoutLooper.executeInM("saveAs", fHandle);
	return OK;
    }

    /**
     * Prints the layout area as one page, one copy, with the job named after the document, on the
     * default print service or else the first one found. Printing runs only if the user confirms
     * the dialog; having no service or a PrinterException shows the configuration error instead.
     */
    private void doPrint() 
    {
	PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
	aset.add(new Copies(1));
	aset.add(new JobName(getDocumentName(), null));

	PrinterJob pj = PrinterJob.getPrinterJob();
	PrintService[] services = PrinterJob.lookupPrintServices();
	PrintService ps = null;

	// Make sure there's a printer
	if (pj != null && services != null && services.length > 0) {
	    try {
		pj.setPrintable(new LayoutPrintJob());
		ps = PrintServiceLookup.lookupDefaultPrintService();
		if (ps == null) {
		    ps = services[0];
		}
		pj.setPrintService(ps);
		if (pj.printDialog(aset)) {
		    pj.print(aset);
		}
	    } catch ( PrinterException pe) {
		showPrinterConfigurationMessage();
	    }
	} else {
	    showPrinterConfigurationMessage();
	}
    }

    private void showPrinterConfigurationMessage() {
	MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
				       ResourceManager.getString("print.no_config"),
				       GUIDE_NAME,
				       MJOptionPane.ERROR_MESSAGE);

    }

    /**
     * Preference dialog strings; the area.guide entry names the panel that doPreferences opens.
     */
    private static ResourceBundle sRes = 
	ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    // open the GUIDE preferences
    protected void doPreferences() 
    {
	MLPrefsDialogServices.showPrefsDialog(sRes.getString("area.guide"));
    }

    Rectangle getDocumentBounds()
    {
	return  getRuntimeBounds();
    }
	
    /**
     * Copies the given rectangle into the runtime bounds, resizes the runtime area, moves the
     * layout bounds to the same x and y, and moves the frame.
     */
    void setDocumentBounds(Rectangle bounds)
    {
	fRuntimeBounds = new Rectangle(bounds);
	fRuntimeArea.setSize(bounds.width, bounds.height);
	fLayoutBounds.x = bounds.x;
	fLayoutBounds.y = bounds.y;
	fEditorFrame.setContentLocation(bounds.x, bounds.y);
    }

    /**
     * Keeps the runtime and layout bounds at the same origin as the frame's new location.
     */
    public void setDocumentLocation(int x, int y)
    {
	fEditorFrame.setContentLocation(x, y);
	/* Update the documentBounds, which is just a reference to the runtimeBounds */
	fRuntimeBounds.x = x;
	fRuntimeBounds.y = y;
		
	fLayoutBounds.x = x;
	fLayoutBounds.y = y;
    }
	
    /**
     * Resizes both areas to w by h, then sizes the frame from the layout page's resulting
     * preferred size, which includes rulers and palette, and stores that size as the layout
     * bounds.
     */
    public void setDocumentSize(int w, int h)
    {
	fRuntimeArea.setSize(w, h);
	fLayoutArea.setSize(w, h);
	Dimension fLayoutArea = getParent().getPreferredSize();
	fEditorFrame.setContentSize(fLayoutArea.width, fLayoutArea.height);
		
	/* Update the documentBounds, which is just a reference to the runtimeBounds */
	fRuntimeBounds.width = w;
	fRuntimeBounds.height = h;
	fLayoutBounds.width = fLayoutArea.width;
	fLayoutBounds.height = fLayoutArea.height;
    }
	
    /**
     * Stores the given rectangle object itself as the runtime bounds, so later changes by
     * setDocumentLocation or runtimeResized also change the caller's rectangle, and resizes both
     * areas to it.
     */
    public void setRuntimeBounds(Rectangle bounds)
    {
	fRuntimeBounds = bounds;
	fRuntimeArea.setSize(fRuntimeBounds.width, fRuntimeBounds.height);
	fLayoutArea.setSize(fRuntimeBounds.width, fRuntimeBounds.height);
	if (fStatusBar != null)	fStatusBar.updateSelectionCoord();
    }
	
    /**
     * Stores the given rectangle, forces its x and y to the runtime bounds' origin (changing the
     * caller's object) and applies it to the frame.
     */
    public void setLayoutBounds(Rectangle bounds)
    {
	fLayoutBounds = bounds;
	fLayoutBounds.x = fRuntimeBounds.x;
	fLayoutBounds.y = fRuntimeBounds.y;
	setContentBounds(bounds);
    }
	
    public Rectangle getRuntimeBounds()
    {
	return fRuntimeBounds;
    }
	
    public Rectangle getLayoutBounds()
    {
	return fLayoutBounds;
    }
	
    /**
     * LayoutFrame.setContentSize adds its own padding, so the frame ends up larger than bounds.
     */
    private void setContentBounds(Rectangle bounds)
    {
	fEditorFrame.setContentLocation(bounds.x, bounds.y);
	fEditorFrame.setContentSize(bounds.width, bounds.height);
    }
	
    /**
     * Refreshes every selection-dependent action and records the selection's kind for the
     * edit-properties action; completed also calls this once the figure is loaded.
     */
    void selectionChanged()
    {
	updateAction(LayoutActionEnum.CUT);
	updateAction(LayoutActionEnum.COPY);
	updateAction(LayoutActionEnum.CLEAR);
	updateAction(LayoutActionEnum.DUPLICATE);
	updateAction(LayoutActionEnum.MOVE_TO_FRONT);
	updateAction(LayoutActionEnum.MOVE_TO_BACK);
	updateAction(LayoutActionEnum.MOVE_FORWARD);
	updateAction(LayoutActionEnum.MOVE_BACKWARD);
	updateAction(LayoutActionEnum.EDIT_PROPERTIES);
	MJAbstractAction action = fActionManager.getAction(LayoutActionEnum.EDIT_PROPERTIES);
	if (action != null)	{
	  saveControlTypeInAction(action);
	}
    }

    /**
     * Any change marks the layout dirty, except one whose detail equals the string TableData.
     */
    public void contentChanged(Object detail) {
	if (detail == null || !detail.equals("TableData")) {
	  setDirty(true);
	}
    }

    /**
     * Brings an existing menu editor to the front. Otherwise, with a figure loaded, it creates one
     * for the first element of the handle array and names its window after the editor title.
     * MenuEditorClosed clears the reference when that window closes, so the next request builds a
     * new editor.
     */
    private void showMenuEditor() {
	if ( fMenuEditor != null) {
	    Window window = SwingUtilities.getWindowAncestor(fMenuEditor);
	    if (window != null) {
		window.toFront();
	    }
	} else {
	    if (fHandle != null) {
	      double  pFigure = ((double[])fHandle)[0];
	      fMenuEditor = new MenuEditor(this,pFigure);
	      Window window = SwingUtilities.getWindowAncestor(fMenuEditor);
	      if (window != null) {
		window.setName(getFrame().getTitle() + " " + fMenuEditor.getName());
		window.addWindowListener(new MenuEditorClosed());
	       }
	    }
	}
    }

    private void showCallbackEditor() {
	LayoutLooper.executeInM("openCallbackEditor", fHandle);
    }

    private class MenuEditorClosed extends WindowAdapter {
	public void windowClosed(WindowEvent windowEvent){
	    // Removes itself so the closed window keeps no listener pointing back at this editor.
	    windowEvent.getWindow().removeWindowListener(this);
	    setMenuEditor(null);
	}
    }

    private void setMenuEditor(MenuEditor menuEditor) {
	fMenuEditor = menuEditor;
    }

    private void addToLayoutEditorList(LayoutEditor layoutEditor) {
	sLayoutEditors.addElement(layoutEditor);
    }

    private void removeFromLayoutEditorList(LayoutEditor layoutEditor) {
	sLayoutEditors.removeElement(layoutEditor);
    }

    /**
     * Lists the open editors by absolute file path, with an empty string for each untitled one, in
     * the order they were added.
     */
    public static String[] getOpenGUI() {
	String[] guiList = new String[sLayoutEditors.size()];
	for (int i=0; i < guiList.length; i++) {
	    // get file name or "" if unsaved
	    LayoutEditor lEditor = sLayoutEditors.elementAt(i);
	    File file = lEditor.getFile();
	    if (file != null) {
		guiList[i] = file.getAbsolutePath();
	    } else {
		guiList[i] = "";
	    }
	}
	return guiList;
    }

    /**
     * Compares the given path with each entry of getOpenGUI, ignoring case on Windows, and stops
     * at the first match.
     */
    public static boolean isGUIOpen(String file) {
	boolean found = false;
	String[] matches = getOpenGUI();
	for (String match: matches) {
	    if (PlatformInfo.isWindows())
		found = (match.toLowerCase().compareTo(file.toLowerCase()) == 0);
	    else
		found = (match.compareTo(file) == 0);
	    if (found)
		break;
	}
	return found;
    }
    

	
    // Called when the write is finished
    public void writeCompleted(File file) {
	// A null file is ignored. A new or different path is added to the recent-files list, the
	// runtime name becomes the file name cut at its last dot unless the dot comes first (a name
	// like .layout stays whole), and the layout is marked clean.
	if (file != null) {
	    if (fFile == null || !fFile.equals(file)) {
		LayoutMRUFiles.addItem(file.getAbsolutePath());
	    }
	    fFile = file;
	    String name = fFile.getName();
	    int lIndex = name.lastIndexOf(".");
	    if (lIndex != -1 && lIndex != 0) {
		name = name.substring(0, lIndex);
	    }
	    fRuntimeArea.setName(name);
	    this.setDirty(false);
	}
    }

    /**
     * Resolves a possibly relative name to an absolute file before recording it.
     */
    public void writeCompleted(String filename) {
	writeCompleted(FileUtils.absoluteFile(new File(filename)));
    }
	
    /**
     * Records the file read from and names the runtime area the same way writeCompleted does, and
     * also sets fNoExtension when the name has no dot: layout1 gives fNoExtension true, while
     * layout1.fig gives the name layout1.
     */
    public void readCompleted(File file) {
	fFile = file;
	String name = fFile.getName();
	int lIndex = name.lastIndexOf('.');
	fNoExtension = (lIndex == -1);
	if (lIndex != -1 && lIndex != 0) {
	    name = name.substring(0, lIndex);
	}
	fRuntimeArea.setName(name);
    }

    public static void clearLayoutClipboard() {
	LayoutClipboard.getClipboard().clearClipboard();
    }
	
    /**
     * Makes a cascaded untitled editor. When MATLAB is available it asks for a new figure, whose
     * data comes back through completed, which shows the window; otherwise the empty window is
     * shown at once.
     */
    public static LayoutEditor newLayoutEditor() {
	LayoutEditor editor = untitledLayoutEditor();
	if (LayoutLooper.isAvailable()) {
	    LayoutLooper.requestFigure(editor);
	} else {
	    editor.showWindow();
	}
	return editor;
    }

    /**
     * Advances the static cascade position after construction, so it affects the next editor. Each
     * coordinate wraps to its origin when the next window would cross the screen edge; e.g. with a
     * 1000-pixel-wide screen and a 600-pixel frame, position 400 becomes 410 and wraps back to 20.
     */
    private static LayoutEditor untitledLayoutEditor() {
	LayoutEditor le = instantiateLayoutEditor();
	Dimension dW = le.getFrame().getSize();
	Dimension dS = Toolkit.getDefaultToolkit().getScreenSize();

	sHorizontalLocation += HORIZONTAL_SPACING;
	if (sHorizontalLocation + dW.width > dS.width) {
	    sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
	}
	sVerticalLocation += VERTICAL_SPACING;
	if (sVerticalLocation + dW.height > dS.height){
	    sVerticalLocation = INITIAL_VERTICAL_LOCATION;
	} 
	return le;
    }
	
    /* Clears the file and gives the layout the next untitled name. */
    public void setLayoutUntitled() {
	// The first untitled layout gets the bare name and later ones get the counter appended,
	// starting at 1; the counter is shared by every editor and never decreases.
	fFile = null;
	String name = null;
	if (sCount == 0) {
	    name = UNTITLED_STRING;
	} else {
	    name = UNTITLED_STRING + sCount;
	}
	sCount++;
	getRuntimeArea().setName(name);
    }
	
    public static LayoutEditor openLayoutEditor(String figureFile) {
	// Converts a native path string to a Java path first.
	return openLayoutEditor(new File(FileUtils.toJavaPath(figureFile)));
    }

    /**
     * Finds the editor whose file equals fig by File.equals, or returns null.
     */
    private static LayoutEditor findLayoutEditor(File fig) {
	LayoutEditor le;
	for (Enumeration e = sLayoutEditors.elements(); e.hasMoreElements();){
	    le = (LayoutEditor) e.nextElement();
	    if (fig.equals(le.fFile)) {
		return le;
	    }
	}
	return null;
    }

    /**
     * Returns null for a missing file, and the existing editor, brought to front, for a file
     * already open. Otherwise it builds an editor and asks LayoutLooper to read the figure, with
     * ReadFigureCompleted recording the file and loading the data; without MATLAB the window is
     * shown empty.
     */
    public static LayoutEditor openLayoutEditor(File figureFile) {
	LayoutEditor le;

	File file = FileUtils.absoluteFile(figureFile);

	if (!FileUtils.fileExists(file)) {
	  return null;
	}

	le = findLayoutEditor(file);
	if (le != null) {
	    le.toFront();
	} else {
	    le = instantiateLayoutEditor();
	    LayoutLooper.readFigure(FileUtils.fromJavaPath(file.getAbsolutePath()),
				    le,
				    new ReadFigureCompleted(le, file));
	    if (!LayoutLooper.isAvailable()) {
		le.showWindow();
	    }
	}
	return le;
    }
	
    /**
     * Builds a cascaded untitled editor for a live figure handle and asks LayoutLooper to snapshot
     * that figure, with the editor itself as the observer.
     */
    public static LayoutEditor openLayoutEditor(double handle) {
	LayoutEditor le = untitledLayoutEditor();
	if (LayoutLooper.isAvailable()) {
	    LayoutLooper.snapshotFigure(handle,le);
	} else {
	    le.showWindow();
	}
	return le;
    }

    /**
     * Constructs the editor on the AWT event thread and waits for it; a throwable is logged and
     * null is returned.
     */
    private static LayoutEditor instantiateLayoutEditor() {
	LayoutEditor editor = null;
	try {
	    editor = (LayoutEditor) AWTUtilities.invokeAndWait(new AWTUtilities.InvocationRunnable(){
		    public Object runWithOutput() {
			return new LayoutEditor();
		    }
		});
	} catch (Throwable t) {
	    Log.logThrowable(t);
	}
	return editor;
    }

    /**
     * Carries the editor and file into the read callback. On success with a result it records the
     * file before handing the data to completed, so the name from the file is in place first.
     */
    private static class ReadFigureCompleted implements CompletionObserver {
	private LayoutEditor fEditor;
	private File fFile;
	public ReadFigureCompleted(LayoutEditor editor, File file) {
	    fEditor = editor;
	    fFile = file;
	}
	    
	public void completed(int status, Object result) {
	    if (LayoutWorker.isRunOnMatlabThreadSuccessful(status) && result != null) {
		fEditor.readCompleted(fFile);
		fEditor.completed(status, result);
	    }
	}	
    }

    /**
     * Reacts to frame resizes only.
     */
    private class FrameMoved extends ComponentAdapter
    {
	public void componentResized(ComponentEvent e)
	{
	    frameResized();
	}
    }

    /**
     * Forces the toggle panel to lay out again and repaint after a frame resize.
     */
    private void frameResized()
    {
	fTogglePanel.invalidate();
	fTogglePanel.validate();
	fTogglePanel.repaint();
		
    }

    /**
     * Added to the runtime area by completed once the figure is loaded.
     */
    private class RuntimeResized extends ComponentAdapter
    {
	public void componentResized(ComponentEvent e)
	{
	    runtimeResized();
	}
    }
	
    /**
     * Copies a new runtime area size into fRuntimeBounds, marks the runtime area as being in a
     * runtime resize, and fires a change event for the figure bean.
     */
    private void runtimeResized()
    {
	/* Only update the bounds if they are actually changed, not reset to same value */
	Dimension d = fRuntimeArea.getSize();
	if (d.width != fRuntimeBounds.width || d.height != fRuntimeBounds.height) {
	    fRuntimeBounds.width = d.width;
	    fRuntimeBounds.height = d.height;
	    fRuntimeArea.setInRuntimeResize(true);
	    fireObjectChangedEvent();
	}
    }

    /* Keeps a menu item's snap to grid state updated. */
    private class SnapChanged implements LayoutGridTarget
    {
	SnapChanged(JMenuItem item) {
	    fItem = item;
	}
		
	private JMenuItem fItem;

	/**
	 * Mirrors the grid's snap setting in the menu item's selection.
	 */
	public void snapToGridChanged(boolean snap) {
	    fItem.setSelected(snap);
	}
    }

    private class PrefChanged implements PrefListener {

	/**
	 * Any change in the Layout preferences re-reads all three layout settings.
	 */
	public void prefChanged(PrefEvent event) {
	    updatePrefs();
	}
	
    }

    /**
     * Rebuilds the palette only when the tool-names setting changed, swapping it into the west
     * side and relinking it to the layout area. The frame is retitled when the extension or
     * full-path setting changed.
     */
    private void updatePrefs() {
	/* Update tool names */
	boolean bvalue = LayoutPrefs.getLayoutBooleanPref("LayoutToolNames");
	boolean updateTools = false;
	if (fShowToolNames != bvalue) {
	  fShowToolNames = bvalue;
	  updateTools = true;
	}
	
	bvalue = LayoutPrefs.getLayoutBooleanPref("LayoutExtension");
	boolean updateTitle = false;
	if (fShowExtension != bvalue) {
	  fShowExtension = bvalue;
	  updateTitle = true;
	}

	bvalue = LayoutPrefs.getLayoutBooleanPref("LayoutFullPath");
	if (fShowFullPath != bvalue) {
	  fShowFullPath = bvalue;
	  updateTitle = true;
	}

	if (updateTools) {
	  this.remove(fToolPalette);
	  fToolPalette = buildToolPalette();
	  this.add(fToolPalette, BorderLayout.WEST);
	  fLayoutArea.setPalette(fToolPalette);

	  getParent().validate();
	}

	if (updateTitle) {
	  updateTitle();
	}

       
    }

    // untitled flag, handle, bean, properties, callbacks, figure bounds, layout options, children
    public void completed(int status, Object result) 
    {
	// Accepts only a successful run with an Object[] result; anything else prints a failure
	// message and the status check result.
	if (LayoutWorker.isRunOnMatlabThreadSuccessful(status) && result != null && result instanceof Object[])  {
		   
	    Object[] returnValues = (Object[]) result;

	    // A first element that is a non-empty boolean array whose first value is true marks a new
	    // figure, which gets the next untitled name.
	    if (returnValues[0] != null && 
		returnValues[0] instanceof boolean[] && 
		((boolean[]) returnValues[0]).length > 0 &&
		(((boolean[]) returnValues[0])[0])){
		setLayoutUntitled();
	    }

	    fHandle = returnValues[1];	// Figure handle
	    fBean = returnValues[2];		// Figure bean handle
	    fLayoutArea.setFigure(fHandle);
	    fLayoutArea.setRootObject(fBean);
		
	    // Property values and callbacks go to the layout area together, as one two-element array.
	    Object[] propertyCallbacks = new Object[2];
	    // Pass both property values in a single array
	    propertyCallbacks[0] = returnValues[3];
	    propertyCallbacks[1] = returnValues[4];
	    fLayoutArea.setProperties(propertyCallbacks);
		 
	    String[] sarray = (String[]) returnValues[5]; // Callback names
	    fLayoutArea.setCallbackNames(sarray);
		
	    // Figure is left, top, width, height
	    double[] darray = (double[]) returnValues[6];
	    // The doubles are truncated toward zero, so 100.7 becomes 100.
	    int left = (int) darray[0];
	    int top = (int) darray[1];
	    int width = (int) darray[2];
	    int height = (int) darray[3];

	    Rectangle rt = new Rectangle(left, top , width, height);
	    fRuntimeArea.setRuntimeBounds(rt); // set the runtimeBounds, without touching the LayoutBounds
		
	    // The vertical ruler was built counting from DEFAULT_HEIGHT, so it is restarted only when
	    // the loaded size differs from the default.
	    if (width != DEFAULT_WIDTH || height != DEFAULT_HEIGHT) {
		fLayoutArea.getVRuler().setLabelStart(height);
	    }

	    Dimension dim = getParent().getPreferredSize();
	    // Frame content is sized from the layout page plus padding on both axes: a preferred size
	    // of 600x480 gives content 620x500, which setContentSize pads further.
	    fEditorFrame.setContentSize(dim.width+DEFAULT_PADDING, dim.height+DEFAULT_PADDING);

	    /* Set the color of the fLayoutArea to the figure color */
	    if (fBean != null && fBean instanceof UDDObject) {
		Object propObj = ((UDDObject) fBean).getPropertyValue("Color");
		if (propObj != null && propObj instanceof HGColor){
		    HGColor color =  (HGColor)propObj;
		    fLayoutArea.setBackground(HGColor.getColor(color));
		}
	    }

	    // A figure loaded with a FileName string adds that file to the recent-files list.
	    if (fBean != null && fBean instanceof UDDObject && fHandle != null ) {
		Object propObj = ((UDDObject) fBean).getPropertyValue("FileName");
		if (propObj != null && propObj instanceof String) {
		    LayoutMRUFiles.addItem((String)propObj);
		}
	    }

	    // Layout options and their defaults; they also decide whether the callback editor is
	    // enabled.
	    this.setLayoutOptions((Object[]) returnValues[7],(Object[]) returnValues[8]);
		
	    // Register the figure bean with the layout registry
	    registerObject(fBean);
		
	    // Child, menu and toolbar data are read only when the array has exactly 18 entries.
	    // Indexes 9 to 13 are parallel arrays with one entry per child: type, handle, proxy,
	    // wrapper and wrap object.
	    if (returnValues.length == 18) {

		// Array of info for building the children....
		Object[] typeObjects = (Object[]) returnValues[9];
		Object[] handleObjects = (Object[]) returnValues[10];
		Object[] proxyObjects = (Object[]) returnValues[11];
		Object[] wrapperObjects = (Object[]) returnValues[12];
		Object[] wrapObjects = (Object[]) returnValues[13];
		int numObjects = typeObjects.length;
		 
		for (int i = 0; i < numObjects; i++) {
		    fLayoutArea.addMLObject( (MObjectProxy) proxyObjects[i], 
					     typeObjects[i], handleObjects[i], wrapperObjects[i], wrapObjects[i], -1 );
		}
		// Menus and toolbars are registered, each with its parent, from two pairs of parallel
		// arrays.
		addMenus((Object[]) returnValues[14],(Object[]) returnValues[15]) ;
		addToolbars((Object[]) returnValues[16],(Object[]) returnValues[17]);
	    }

	    selectionChanged();	// Enable the correct items in the menu/toolbar
	    updateAction(LayoutActionEnum.MENU_EDITOR);
	    updateAction(LayoutActionEnum.MFILE_EDITOR);
	    updateAction(LayoutActionEnum.GUI_EXPORT);
	    updateAction(LayoutActionEnum.TAB_ORDER);
	    
	    // Listen for resizes of the runtime area
	    fRuntimeArea.addComponentListener(new RuntimeResized());
	    
	    // Test mode is determined asynchronously, so it can still be false just after the window
	    // appears.
	    decideTestMode();

	    // Popups are built and the window shown on the event thread; setDirty(false) there leaves
	    // the layout clean when it first appears.
	    javax.swing.SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
		    {
			fLayoutArea.setObjectPopup(buildObjectPopup());
			fLayoutArea.setWindowPopup(buildWindowPopup());
			
			setDirty(false);
			showWindow();                                                        
		    }
		});
	} else {
	    System.out.println(ResourceManager.getString("alert.couldnotcreatefigure"));
	    System.out.println(LayoutWorker.isRunOnMatlabThreadSuccessful(status));
	}

    }
    /**
     * Set by decideTestMode; true makes showPropertyEditor open the table editor non-modally.
     */
    private boolean fTestMode = false;
    /**
     * Asks MATLAB, on its own thread, whether handle 0 carries the test-mode application data key,
     * and stores the answer; nothing runs on the event thread afterwards.
     */
    private void decideTestMode() {

	(new MatlabWorker() {
	
	    public Object runOnMatlabThread() throws Exception {
		Object result = feval(
				      "isappdata",
				      new Object[] {new Double(0), "MathWorks_GUIDE_testmode"},
				      1);
		fTestMode = (((boolean[])result)[0]);
		return null;
	    }			   

	    public void runOnAWTEventDispatchThread(Object o) {
	    }		    
	}).start();
    }

    void addMenus(Object[] lMenuObjects, Object[] lParentObjects)
    {
	// Registers each menu object with the parent at the same index and this editor as owner; null
	// input registers nothing.
	if (lMenuObjects != null) {
	    for (int cnt = 0; cnt < lMenuObjects.length; cnt++) {
		ObjectRegistry.getLayoutRegistry().register(lMenuObjects[cnt], lParentObjects[cnt], -1, this, true); 
	    }
	}
    }
	
    void addToolbars(Object[] lToolbarObjects, Object[] lParentObjects)
    {
	// Same registration as addMenus, for toolbar objects.
	if (lToolbarObjects != null) {
	    for (int cnt = 0; cnt < lToolbarObjects.length; cnt++) {
		ObjectRegistry.getLayoutRegistry().register(lToolbarObjects[cnt], lParentObjects[cnt], -1, this, true); 
	    }
	}
    }

    public static void main(String[] args)
    {
	try {
	    // Without MATLAB available, this only shows an empty editor window.
	    newLayoutEditor();
	} catch (Throwable t) {
	    t.printStackTrace();
	}
    }

    /**
     * ObjectOwner callbacks; this editor does nothing in any of them.
     */
    public void add(Object[] lObjects, Object target, int index)
    {
    }
	
    public void remove(Object[] lObjects)
    {
    }
	
    public void move(Object[] lObjects, Object target, int index)
    {
    }
	
    public void copy(Object[] lObjects)
    {
    }
	
    public void paste(Object target, int index)
    {
    }
	
    public void refresh(Object[] lObjects)
    {
    }
	
    public void setSelected(Object[] lObjects, boolean isSelected)
    {
    }

    public void setSelected(Object[] lObjects, boolean isSelected, boolean reverse)
    {
    }

    /**
     * Popup that rebuilds its callback submenu from the current selection every time it is shown.
     */
    class DynamicMenu extends MJPopupMenu {
	public DynamicMenu(String label) {
	    super(label);
	}

	public void show( Component invoker, int x, int y ) 
	{
	    LayoutEditor.this.updateCallbackMenu(this);
	    super.show( invoker, x, y );
	}
    }

    /**
     * Returns the first direct menu item of parentElement whose action equals action, or null;
     * nested submenus are not searched.
     */
    private JMenuItem findCallbackMenu(MenuElement parentElement, Action action) {
	MenuElement[] elements = parentElement.getSubElements();
	for (int i = 0; i < elements.length; i++) {
	    MenuElement element = elements[i];
	    if (element instanceof JMenuItem) {
		JMenuItem item = (JMenuItem) element;
		if (action.equals(item.getAction())) {
		    return item;
		}
	    }
	}
	return null;
    }

    /**
     * Empties the popup's callback submenu and refills it with one CallbackAction item per
     * callback common to the selection, disabling it when there are none. Does nothing after
     * close, when fLayoutArea is null.
     */
    private void updateCallbackMenu(MJPopupMenu popup) {
	final MJAbstractAction action = fActionManager.getAction(LayoutActionEnum.CALLBACK_CMDS);
	final JMenuItem item = findCallbackMenu(popup, action);
	if (item != null && item instanceof MJMenu && fLayoutArea != null) {
	    MJMenu callbackMenu = (MJMenu) item;
	    callbackMenu.removeAll();
	    Vector callbacks = getCommonCallback();
	    if (callbacks != null && callbacks.size() > 0) {
		for (int i = 0; i < callbacks.size(); i++) {
		    CallbackAction cmdItem =new CallbackAction(this,
							       (String) callbacks.elementAt(i));
		    MJMenuItem menuItem = new MJMenuItem(cmdItem);
		    callbackMenu.add(menuItem);
		}
		callbackMenu.setEnabled(true);
	    } else {
		callbackMenu.setEnabled(false);
	    }
	}
    }
    // get the common callbacks for all the selected objects or the root at this level
    private Vector getCommonCallback() {
	// Intersects the callback names of the selected objects, keeping the first object's order;
	// with nothing selected the figure's own names are used. Objects with callbacks X,Y and Y,Z
	// give Y. A selected item that is neither a wrapper nor the layout area, or that has no
	// callbacks, gives null, as does an empty intersection before the last object.
	Vector commonCallbacks = null;
	Vector selected = fLayoutArea.getSelectedControls();
		    
	if (selected == null || selected.size() == 0) {
	    selected = new Vector(1);
	    selected.addElement(fLayoutArea);
	}
		    
	for (int i = 0; i < selected.size(); i++) {
	    Vector probCallbacks = null;
	    String[] selectedCallbacks;
	    if (! (selected.elementAt(i) instanceof MObjectWrapper)
		&& selected.elementAt(i) != fLayoutArea) {
		commonCallbacks = null;
		break;
	    }
	    if (selected.elementAt(i) == fLayoutArea) {
		// use callbacks for whole Figure
		selectedCallbacks = fLayoutArea.getCallbackNames();
	    } else {
		selectedCallbacks =
		    ((MObjectWrapper) selected.elementAt(i)).getCallbackNames();
	    }
	    // if an obj has no Cb's, then don't return any Cb's in common
	    if (selectedCallbacks == null || selectedCallbacks.length == 0) {
		commonCallbacks = null;
		break;
	    }
	    probCallbacks = new Vector(selectedCallbacks.length);
	    for (String callback:  selectedCallbacks) {
		 probCallbacks.addElement(callback);
	    }
	    if (i==0) {
		// initial set of callback names
		commonCallbacks = probCallbacks;
	    }
	    if (commonCallbacks == null || commonCallbacks.size() == 0) {
		commonCallbacks = null;
		break;
	    }
	    Vector newCb = new Vector();
	    // On the first object the common set is that object's own list, so it is kept as it is.
	    if (probCallbacks == commonCallbacks) {
		newCb = commonCallbacks;
	    } else {
		for (int j =0; j < commonCallbacks.size(); j++) {
		    int callbackNum = probCallbacks.indexOf(commonCallbacks.elementAt(j)); 
		    if ( callbackNum >= 0) {
			newCb.addElement(commonCallbacks.elementAt(j));
		    }
		}
	    }
	    commonCallbacks = newCb;
	}
	return commonCallbacks;
    }

    /**
     * Retitles the edit-properties item from the MTYPE and GTYPE stored in its action, treating
     * missing values as Integer.MIN_VALUE. The chosen resource string fills the placeholder in the
     * menu and tooltip format strings. For MTYPE 1 or 3 the graphics type picks the name, and an
     * unknown graphics type leaves the text unchanged.
     */
    private void updateEditPropertiesMenuItem(JMenuItem menuItem) {
	MJAbstractAction action = (MJAbstractAction)menuItem.getAction();
	int type = Integer.MIN_VALUE;
	if (action.getValue("MTYPE") != null) {
	    type = ((Integer) action.getValue( "MTYPE" )).intValue();
	}
	int lgType = Integer.MIN_VALUE;
	if (action.getValue("GTYPE") != null) {
	    lgType = ((Integer) action.getValue( "GTYPE" )).intValue();
	}

	String titleKey = null;
	switch (type) {
	case FIGURE_SELECTED:
	    titleKey = "control.figure";
	    break;
	case MULTIPLE_CONTROLS:
	    titleKey = "control.control";
	    break;
	case 6:
	    titleKey = "control.activex";
	    break;

	case 2:
	    titleKey = "uicontrol.axes";
	    break;
	case 1:
	case 3:
	    titleKey = getControlTitleKey(lgType);
	    break;
	default:
	    titleKey = "control.control";
	}
	if (titleKey != null) {
	    String stringValue =  ResourceManager.getString("menu.edit_properties");
	    String controlKey = ResourceManager.getString(titleKey);
	    menuItem.setText( 
		    MessageFormat.format(stringValue, controlKey));
	    String toolTipText = MessageFormat.format( ResourceManager.getString("tip.edit_properties"), controlKey);

	    menuItem.setToolTipText(toolTipText);
	}
    }
	    
    /**
     * Maps graphics type codes to resource keys; a code with no case, such as 11, gives null.
     */
    private String getControlTitleKey(int controlType) {
	String titleKey = null;
	switch (controlType) {
	case 0:
	    titleKey =  "uicontrol.pushbutton";
	    break;
	case 1:
	    titleKey =  "uicontrol.slider";
	    break;
	case 2:
	    titleKey =  "uicontrol.radiobutton";
	    break;
	case 3:
	    titleKey =  "uicontrol.checkbox";
	    break;
	case 4:
	    titleKey =  "uicontrol.edit";
	    break;
	case 5:
	    titleKey =  "uicontrol.text";
	    break;
	case 6:
	    titleKey =  "uicontrol.frame";
	    break;
	case 7:
	    titleKey =  "uicontrol.popupmenu";
	    break;
	case 8:
	    titleKey =  "uicontrol.listbox";
	    break;
	case 9:
	    titleKey =  "uicontrol.togglebutton";
	    break;
	case 10:
	    titleKey =  "uicontrol.table";
	    break;
	case 12:
	    titleKey =  "uicontrol.container";
	    break;
	case 13:
	    titleKey =  "uicontrol.panel";
	    break;
	case 14:
	    titleKey =  "uicontrol.buttongroup";
	    break;
					
	default:
	}
	return titleKey;
    }
	
    /**
     * Snap check box that follows the grid's snap setting once it is registered as a grid target.
     */
    private class SnapMenuItem extends MJCheckBoxMenuItem implements LayoutGridTarget {
	SnapMenuItem( Action action ) {
	    super(action);
	}
		
	/**
	 * Method declared in LayoutGridTarget.
	 */
	public void snapToGridChanged(boolean snap) {
	    setState(snap);
	}
    }
	
    /**
     * Object popup that, before each show, rebuilds the callback submenu and retitles the
     * edit-properties item for the current selection.
     */
    private class DynamicObjectMenu extends MJPopupMenu {
	    
	private JMenuItem itemEditProperties;
	    
	public DynamicObjectMenu(String label, JMenuItem itemEditProperties) {
	    
	    super(label);
	    this.itemEditProperties = itemEditProperties;
	}
	    
	public void show( Component invoker, int x, int y ) 
	{
	    LayoutEditor.this.updateCallbackMenu(this);
	    LayoutEditor.this.updateEditPropertiesMenuItem(itemEditProperties);
	    super.show( invoker, x, y );
	}
    }
	
    /**
     * Tools menu that retitles its edit-properties item each time it opens.
     */
    private class DynamicToolsMenu extends MJMenu {
	    
	private JMenuItem itemEditProperties;
	    
	public DynamicToolsMenu(String label, JMenuItem itemEditProperties) {
	    super(label);
	    this.itemEditProperties = itemEditProperties;
	}
	    
	public void setPopupMenuVisible(boolean flag) {
	    if (flag){
		LayoutEditor.this.updateEditPropertiesMenuItem(itemEditProperties);
	    }
	    super.setPopupMenuVisible(flag);
	}
    }
    
	
    /**
     * View menu whose callback submenu is created on first open, refilled with the common
     * callbacks each time the menu opens, emptied when it closes, and enabled only while it has
     * items.
     */
    private class DynamicViewMJMenu extends MJMenu
    {
	private MJMenu fViewCallback;
		
	public DynamicViewMJMenu(String name) 
	{
	    super(name);
	}
	
	public void setPopupMenuVisible(boolean flag)
	{
	    if (fViewCallback == null) {
		addCallbackSubmenu();
	    }
			
	    fViewCallback.removeAll();
	    if (flag) {
		addCallbackItems();
	    }
	    fViewCallback.setEnabled(fViewCallback.getMenuComponentCount() > 0);

	    super.setPopupMenuVisible(flag);
	}
	
	private void addCallbackSubmenu() 
	{
	    // The shared CALLBACK_CMDS action is enabled here; the submenu's own enabled state is set
	    // separately after each refill.
	    final MJAbstractAction viewCallbackAction = fActionManager.getAction(LayoutActionEnum.CALLBACK_CMDS);
	    viewCallbackAction.setEnabled(true);
	    fViewCallback =new MJMenu(viewCallbackAction);
	    fViewCallback.setName(ResourceManager.getString("menuname.view_callback"));			
	    addSeparator();
	    add(fViewCallback);
	}
	
	private void addCallbackItems() 
	{
	    Vector viewCallbacks = LayoutEditor.this.getCommonCallback();
	    if (viewCallbacks != null && viewCallbacks.size() > 0) {
		for (int i = 0; i < viewCallbacks.size(); i++) {
		    // Create a new CallbackAction for each item in the menu
		    CallbackAction item = new CallbackAction(fActionManager.getLayoutEditor(),
							     (String) viewCallbacks.elementAt(i));
		    fViewCallback.add(item);
		}
	    }
	}
    }
	
    private MJCheckBoxMenuItem createCheckItem(MJAbstractAction action, boolean selected)
    {
	MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(action);
	item.setSelected(selected);
	return item;
    }
	
    /**
     * File menu that appends the recent-files list each time it opens: old entries are removed,
     * then one OpenMRUAction per name is added below a separator, with ids counting up from 5000.
     */
    private class DynamicFileMJMenu extends MJMenu
    {
	public DynamicFileMJMenu(String name) 
	{
	    super(name);
	}
		
	public void setPopupMenuVisible(boolean flag)
	{
	    if (flag) {
		removeExistingItems();
		String[] list = LayoutMRUFiles.getMRUMenuNames();
		int id = 5000;
		for (int i = 0, last = list.length; i < last; i++) {
		    if (i == 0)
			this.addSeparator();
		    this.add(new OpenMRUAction(id, list[i]));
		    id += 1;
		}
	    }

	    super.setPopupMenuVisible(flag);
	}

	/**
	 * Removes the MRU items at the end of the menu and the separator above them.
	 */
	private void removeExistingItems()
	{
	    boolean hasSeparator = false;
	    // Walks from the last item upward. OpenMRUAction items are removed; a non-recent item at
	    // the very end means there is nothing to remove. The first null item, which is how
	    // JMenu.getItem reports a separator, ends the walk and is removed only if recent items
	    // were found below it.
	    for ( int last = getItemCount() - 1, i = last; i >= 0; i--) {
		JMenuItem item = getItem( i );
		if (item != null) {
		    Action action = item.getAction();
		    if (action != null && action instanceof OpenMRUAction) {
			hasSeparator = true;
			remove(item);
		    } else if (i == last) {
			// No MRU items at the end of the menu
			break;
		    }
		} else {
		    // Remove the separator above the MRU items
		    if (hasSeparator) {
			remove(i);
		    }
		    break;
		}
	    }
	}
    }

    /**
     * Set the cursor to be displayed on the current layout.  The layout is assumed to be
     * the figure with the keyboard focus.
     * @param cursor the default cursor to use for the layout.
     */
    public static void setLayoutCursor( final Cursor cursor )
    {
	// Does nothing until some layout frame has gained focus; the cursor change itself runs later
	// on the event thread.
	if ( sCurrentLayout != null ) {
	    SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
			sCurrentLayout.getFrame().setCursor( cursor );
		    }
		}
		);
	}
    }
	
    /**
     * Owns one editor frame and builds its menu bar and toolbar from the outer editor's actions.
     * Focus gain makes it the current layout for setLayoutCursor, and focus loss restores the
     * default cursor.
     */
    private class LayoutFrame
    {
	    
	private Frame fFrame;
		
	public LayoutFrame()
	{
	    fFrame = new MJFrame();

	    fFrame.addWindowFocusListener( new WindowFocusListener() {
		    public void windowGainedFocus( WindowEvent e ) {
			// If this is gaining the focus, set it as the current layout.
			sCurrentLayout = LayoutFrame.this;
		    }
		    public void windowLostFocus( WindowEvent e ) {
			// When the layout loses the focus, reset the window cursor.
			fFrame.setCursor( Cursor.getDefaultCursor() );
		    }
		} );
	}
		
	Frame getFrame()
	{
	    return fFrame;
	}
		
	void setContentLocation(int x, int y)
	{
	    fFrame.setLocation(x, y);
	}

	void setContentSize(int width, int height)
	{

	    // Pads the content size: width grows by 10 and height by 50, so 560x420 content gives a
	    // 570x470 frame.
	    fFrame.setSize(width + DEFAULT_PADDING/2,
			      height + 2*DEFAULT_PADDING + DEFAULT_PADDING/2);
	}
		
	/* Return the position of the top left corner of the absolute position on the screen */
	Point getContentLocation()
	{
	    Point point = fFrame.getLocation();
	    return point;
	}
		
	void addLayoutMenuBar()
	{
	    ((MJFrame)fFrame).setJMenuBar(buildJMenuBar());
	}
		
	Component createLayoutToolbar()
	{
	    return buildJToolbar();
	}
		
	/**
	 * Builds a fixed, non-floating toolbar of file, edit, tool and run actions. Each registered
	 * tool marked as a toolbar entry adds the action with id 10000 plus its registry index, named
	 * after the tool's command.
	 */
	private MJToolBar buildJToolbar()
	{
	    MJToolBar toolbar = new MJToolBar();
	    toolbar.setFloatable(false);
			
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.NEW));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.OPEN));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.SAVE));
	    toolbar.addSeparator();
			
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.CUT));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.COPY));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.PASTE));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.UNDO));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.REDO));
	    toolbar.addSeparator();
			
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.ALIGN_OBJECTS));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.MENU_EDITOR));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.TAB_ORDER));

	    // add toolbar entry layout tools
	    LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
	    for (int i = 0; i < tools.length; i++) {
		if (tools[i].isToolbarEntry()) {
		    MJAbstractAction action =
			fActionManager.getAction(10000 + i);
		    toolbar.add(action).setName(tools[i].getCommand());
		}
	    }
	    toolbar.addSeparator();
			
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.MFILE_EDITOR));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.PROPERTY_INSPECTOR));
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.OBJECT_BROWSER));
	    toolbar.addSeparator();
		
	    toolbar.add(fActionManager.getAction(LayoutActionEnum.RUN));


	    toolbar.setBorder(new BottomBorder());

	    return toolbar;
	}
		
	/**
	 * Builds the File, Edit, View, Layout, Tools and Help menus; File, View and Tools are dynamic
	 * subclasses that update when opened. The Layout snap item is registered with the grid so it
	 * follows snap changes, and the current selection kind is stored in the edit-properties action
	 * before the item is first shown.
	 */
	private MJMenuBar buildJMenuBar() 
	{
	    MJMenuBar menubar = new MJMenuBar();
			
	    MJMenu file = new DynamicFileMJMenu(ResourceManager.getString("menu.file") );
	    file.setName(ResourceManager.getString("menuname.file"));
	    file.add(fActionManager.getAction(LayoutActionEnum.NEW));
	    file.add(fActionManager.getAction(LayoutActionEnum.OPEN));
			
	    file.addSeparator();
	    file.add(fActionManager.getAction(LayoutActionEnum.CLOSE));
	    file.add(fActionManager.getAction(LayoutActionEnum.SAVE));
	    file.add(fActionManager.getAction(LayoutActionEnum.SAVE_AS));
	    file.addSeparator();
	    file.add(fActionManager.getAction(LayoutActionEnum.GUI_EXPORT));
	    file.addSeparator();
	    file.add(fActionManager.getAction(LayoutActionEnum.PREFERENCES));
	    file.addSeparator();
	    file.add(fActionManager.getAction(LayoutActionEnum.PRINT));
	    menubar.add(file);
			
	    final MJMenu edit = new MJMenu(ResourceManager.getString("menu.edit"));
	    edit.setName(ResourceManager.getString("menuname.edit"));
	    edit.add(fActionManager.getAction(LayoutActionEnum.UNDO));
	    edit.add(fActionManager.getAction(LayoutActionEnum.REDO));
	    edit.addSeparator();
				
	    edit.add(fActionManager.getAction(LayoutActionEnum.CUT));
	    edit.add(fActionManager.getAction(LayoutActionEnum.COPY));
	    edit.add(fActionManager.getAction(LayoutActionEnum.PASTE));
	    edit.add(fActionManager.getAction(LayoutActionEnum.CLEAR));
	    edit.add(fActionManager.getAction(LayoutActionEnum.SELECT_ALL));
	    edit.addSeparator();
	    edit.add(fActionManager.getAction(LayoutActionEnum.DUPLICATE));
			
	    menubar.add(edit);
			
	    MJMenu view = new DynamicViewMJMenu(ResourceManager.getString("menu.view") );
	    view.setName(ResourceManager.getString("menuname.view"));
	    view.add(createCheckItem((MJAbstractAction)fActionManager.getAction(LayoutActionEnum.SHOW_TOOLBAR), 
				   fShowToolBar));
	    view.add(createCheckItem((MJAbstractAction)fActionManager.getAction(LayoutActionEnum.SHOW_STATUSBAR),
				   fShowStatusBar));
	    view.addSeparator();
	    view.add(fActionManager.getAction(LayoutActionEnum.PROPERTY_INSPECTOR));
	    view.add(fActionManager.getAction(LayoutActionEnum.OBJECT_BROWSER));
	    view.add(fActionManager.getAction(LayoutActionEnum.MFILE_EDITOR));

	    menubar.add(view);
						
	    MJMenu layout = new MJMenu(ResourceManager.getString("menu.layout"));
	    layout.setName(ResourceManager.getString("menuname.layout"));
	    SnapMenuItem snapMenuItem = new SnapMenuItem(fActionManager.getAction(LayoutActionEnum.SNAP_TO_GRID));
	    layout.add(snapMenuItem);
	    layout.addSeparator();
	    layout.add(fActionManager.getAction(LayoutActionEnum.MOVE_TO_FRONT));
	    layout.add(fActionManager.getAction(LayoutActionEnum.MOVE_TO_BACK));
	    layout.add(fActionManager.getAction(LayoutActionEnum.MOVE_FORWARD));
	    layout.add(fActionManager.getAction(LayoutActionEnum.MOVE_BACKWARD));
	    menubar.add(layout);

	    fLayoutGrid.addLayoutGridTarget(snapMenuItem);

	    /* Save the type information to the action */
	    MJAbstractAction actionEditProperties =  fActionManager.getAction(LayoutActionEnum.EDIT_PROPERTIES);
	    final MJMenuItem itemEditProperties = new MJMenuItem( actionEditProperties );
	    saveControlTypeInAction(actionEditProperties);

	    MJMenu itemTools = new DynamicToolsMenu(ResourceManager.getString("menu.tools"),
						   itemEditProperties);

	    itemTools.setName(ResourceManager.getString("menuname.tools"));
	    itemTools.add(fActionManager.getAction(LayoutActionEnum.RUN));
	    itemTools.addSeparator();
	    itemTools.add(fActionManager.getAction(LayoutActionEnum.ALIGN_OBJECTS));
	    itemTools.add(fActionManager.getAction(LayoutActionEnum.GRID_RULERS));
	    itemTools.add(fActionManager.getAction(LayoutActionEnum.MENU_EDITOR));
	    itemTools.add(fActionManager.getAction(LayoutActionEnum.TAB_ORDER));

	    // add toolbar entry layout tools
	    LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
	    for (int i = 0; i < tools.length; i++) {
		if (tools[i].isToolbarEntry()) {
		    // Tools take ids from 10000 by registry index, matching the range
		    // doRegisteredToolCommand accepts.
		    int actionNum = 10000 + i;
		    MJAbstractAction action =
			fActionManager.getAction(actionNum);
		    itemTools.add(action);
		}
	    }
	    itemTools.addSeparator();
	    // Unlike the window popup, the Tools menu lists application options on every appearance.
	    itemTools.add(fActionManager.getAction(LayoutActionEnum.APP_OPTIONS));
	    itemTools.addSeparator();
			
	    itemTools.add(itemEditProperties);
	    menubar.add(itemTools);

	    MJMenu help = new MJMenu(ResourceManager.getString("menu.help"));
	    help.setName(ResourceManager.getString("menuname.help"));
	    help.add(fActionManager.getAction(LayoutActionEnum.GETTING_STARTED));
	    help.addSeparator();
	    help.add(fActionManager.getAction(LayoutActionEnum.HELP_LAYING_OUT_GUIS));
	    help.add(fActionManager.getAction(LayoutActionEnum.HELP_PROGRAMMING_GUIS));
	    help.addSeparator();
	    help.add(fActionManager.getAction(LayoutActionEnum.EXAMPLE_GUIS));
	    help.add(fActionManager.getAction(LayoutActionEnum.ONLINE_DEMOS));
	    menubar.add(help);
			
	    return menubar;
	}
    }

    /**
     * Printable that draws the layout area as a single page; every page index other than 0 returns
     * NO_SUCH_PAGE.
     */
    private class LayoutPrintJob implements Printable {

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	    throws PrinterException {

	    int retVal = NO_SUCH_PAGE;
	    if (pageIndex == 0) {
		Component montage = fLayoutArea;
		Graphics2D g2d = (Graphics2D)graphics;
		// Moves the origin to the printable area, then draws a frame around the layout area's size
		// before printing its contents.
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		graphics.setFont(montage.getFont());
		Dimension d = montage.getSize();
		graphics.drawRect(0,0,d.width+1,d.height+1);
		if ( PlatformInfo.getPlatform() == 1 ) {
		    // Use a very large clip on this platform
		    graphics.setClip(-16000,-16000,32000,32000);
		} else {
		    // Elsewhere, drawing is clipped to the area's own size.
		    graphics.setClip(0,0,d.width,d.height);
		}
		montage.print(graphics);
		retVal = PAGE_EXISTS;
	    }
	    return retVal;
	}

    }
}
