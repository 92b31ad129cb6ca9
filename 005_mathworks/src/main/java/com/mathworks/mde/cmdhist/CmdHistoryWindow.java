package com.mathworks.mde.cmdhist;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextLabel;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CmdHistoryWindow extends DTClientBase
        implements FindClientInterface {
    /** The newline character. */
    private static final String NEWLINE= "\n";

    /** I18N resource bundle. */
    static ResourceBundle sRes =
    ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");

    /** The singleton instance. */
    private static CmdHistoryWindow sHistoryWindow;

    /** Name identifying the Command History window */
    private static String sCmdHistoryName= sRes.getString("title");

    /** The command history. */
    private CmdHistory fHistory;

    /** The Vector that contains the command history. */
    private Vector fHistoryCommands;

    /** True when the Command History has loaded. */
    private boolean fIsPopulated= false;

    /** Command History tree */
    private HistoryTree fTree;

    /** The scrolled tree */
    private MJScrollPane fScrolledTree;

    /** The Command History tree model */
    private DefaultTreeModel fModel;

    /** The top tree node */
    private DefaultMutableTreeNode fTopNode;

    /** The date node that new commands are added to */
    private DefaultMutableTreeNode fCurrentDateNode;

    /** Renderer to handle syntax coloring for the tree. */
    private ColorTreeRenderer fHistoryRenderer;

    /** Command History pop-up menu */
    private MJPopupMenu fPopupMenu;

    /** A counter keeping track of the number of commands pending
        execution. */
    private int fPendingCommands= 0;

    /** Drop target listener */
    private DropTargetListener fDropTargetListener= null;

    /** Drag gesture listener */
    private DragGestureListener fDragGestureListener= null;

    /** Drag source */
    private DragSource fDragSource= null;

    //
    // Actions
    // ------------------------------------------------------------------------

    /** Copy action */
    private CopyAction fCopyAction;

    /** Cut action */
    private CutAction fCutAction;

    /** Print action */
    private PrintAction  fPrintAction;

    /** Print selection action */
    private PrintSelectionAction fPrintSelectionAction;

    /** Page setup action */
    private PageSetupAction fPageSetupAction;

    /** Eval action */
    private EvalAction fEvalAction;

    /** Create m-file action */
    private CreateMFileAction fCreateMFileAction;

    /** Create shortcut action */
    private CreateShortcutAction fCreateShortcutAction;

    /** Profile code action */
    private ProfileCodeAction fProfileCodeAction;

    /** Delete selected action */
    private DeleteSelectionAction fDeleteSelectionAction;

    /** Delete to selected action */
    private DeleteToSelectionAction fDeleteToSelectionAction;
    
    /** Delete entire history action */
    private DeleteEntireHistoryAction fDeleteEntireHistoryAction;

    /** Find action */
    private FindDialogAction fFindAction;

    //
    // Find and Replace stuff
    // ------------------------------------------------------------------------

    /** Find dialog. */
    private FindDialog fFindDialog;

    /** Locator for the parent frame. */
    private FindParentListener fFindListener;

    /** The String to find. */
    private String fFindString= "";

    /** The search options. */
    private int fFindOptions= 0;

    /** True for the first find requested after a Find dialog has been
        opened. */
    private boolean fFirstFind= false;

    /** True while a find operation changes the selection, so that the
        selection listener doesn't also select the commands of a date node. */
    private boolean fInFindSelection= false;


    /** Row index of a path that is not shown in the tree. */
    private static final int END_INDEX= -1;

    /** Prints the Command History. */
    private CmdHistoryPrinter fPrinter;

    /** The component's size before hiding or docking. */
    private Dimension fPreviousSize;

    //
    // Constructor, main()
    // ------------------------------------------------------------------------

    /**
     * Entry point for testing the History window.
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        // Builds the window, its tree and the loading thread without adding it to the desktop.
        getInstance();
    }

    /**
     * Private constructor--this window is a singleton.
     */
    private CmdHistoryWindow() {
        // createMenuBar runs here, before createTree. It creates every action, and createTree and
        // PopulateThread read those actions.
        setLayout(new BorderLayout());
        setName("Command History");
	    setMenuBar(createMenuBar());
        // Assigned here as well as in getInstance, so the static field already refers to this
        // window while createTree and populate run.
        sHistoryWindow= this;
    }

    /**
     * Returns this window's instance.
     * @return CmdHistoryWindow The one and only instance.
     */
    public static CmdHistoryWindow getInstance() {
        // The first call builds the window, its tree and the loading thread. Later calls return
        // the same window.
        if (sHistoryWindow == null) {
            sHistoryWindow= new CmdHistoryWindow();
            sHistoryWindow.createTree();
            sHistoryWindow.populate();
        }
        return sHistoryWindow;
    }

    /**
     * Creates the tree.
     */
    private void createTree() {
        fTopNode= new DefaultMutableTreeNode("Top Level");
        fTree= new HistoryTree();
        // The fixed height of 20 is replaced below by the renderer's preferred height.
        fTree.setLargeModel(true);
        fTree.setRowHeight(20);
        fTree.setName("Command History Tree");
        fTree.getAccessibleContext().setAccessibleName(sCmdHistoryName);
        fModel= new DefaultTreeModel(fTopNode);
        fTree.setModel(fModel);
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        fTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        fTree.
            setRightSelectionEnabled(true);
        fTree.addTreeSelectionListener(new CmdHistTreeSelectionListener());
        fTree.setCellViewerEnabled(true);

        //
        // Set up copy and cut, color-setting, and antialiasing.
        //
        fTree.
            getActionMap().put("copy", fCopyAction);
        fTree.
            getActionMap().put("cut", fCutAction);
        setBackgroundColor();
        setForegroundColor();
        CmdHistColorListener lListener= new CmdHistColorListener();
        ColorPrefs.addColorListener(
                "ColorsText",
                lListener);
        ColorPrefs.addColorListener(
                "ColorsBackground",
                lListener);
        fTree.setAntialiased(
                AntialiasedFontPrefs.isDesktopFontAntialiased());
        AntialiasedFontPrefs.addAAListener(new AntialiasedFontListener() {        
            public void antialiasedChanged(boolean antialiased) {
                fTree.setAntialiased(antialiased);
            }});
        fHistoryRenderer= new ColorTreeRenderer();
        // set row height according to the height of label returned by renderer
        fTree.setRowHeight(fHistoryRenderer.getPreferredSize().height);
        fTree.setCellRenderer(fHistoryRenderer);
        
        //
        // Set up the mouse, key and property listening.
        //
        fTree.addMouseListener(new CmdHistoryMouseAdapter());
        fTree.addKeyListener(new CmdHistoryKeyListener());
        fTree.addPropertyChangeListener(new CmdHistPropertyChangedListener());

        //
        // Setup the font.
        //
        setFont(
            FontPrefs.getFontForComponent(
                    sCmdHistoryName));
        FontPrefs.addFontListener(
            sCmdHistoryName,
            new CmdHistFontListener());

        fScrolledTree= new MJScrollPane(fTree);
        fScrolledTree.anchorToBottom();
    }

    /**
     * Shows the Command History window, creating it and adding it to the
     * desktop the first time.
     */
    public static void invoke() {
	    if (sHistoryWindow != null) {
            MLDesktop.getInstance().showClient(sHistoryWindow, null, true);
        }
        else {
            getInstance();
   	        // The window is added to the desktop only on the first invoke. Later calls show the
   	        // existing client.
   	        MLDesktop.getInstance().addClient(sHistoryWindow,
                                              "Command History");
        }
    }

    /**
     * Populates the JTree with history entries on a separate thread.
     */
    private void populate() {
        // Loading runs on its own thread. The tree is added to the panel later on the
        // event-dispatch thread.
        new PopulateThread().start();
    }

    //
    // Internal classes
    // ------------------------------------------------------------------------
    //
    private class PopulateThread extends Thread {
        public void run() {
            //
            // Get the history.
            //
            fHistory= CmdHistory.getInstance();
            fHistoryCommands=
                fHistory.getHistoryCommands();

            //
            // Listen for changes to the history.
            //
            fHistory.addHistoryChangedListener(new MyHistoryChangedListener());

            //
            // Load the history.  Date tags become top-level nodes; all other
            // commands are added under the current date node.
            //
            fCurrentDateNode= null;
            // Runs off the event-dispatch thread. Nodes go straight into fTopNode with no model
            // events, so addTreeToPanelMethod reloads the model afterwards on the event-dispatch
            // thread.
            for (int i= 0; i < fHistoryCommands.size(); i++) {
                String lString= (String) fHistoryCommands.elementAt(i);
                final DefaultMutableTreeNode lNode=
                    new DefaultMutableTreeNode(lString);
                if (lString.startsWith("%--")) {
                    fTopNode.add(lNode);
                    fCurrentDateNode= lNode;
                } else {
                    // Precondition: the first history entry starts with "%--". Otherwise
                    // fCurrentDateNode is still null when the first command arrives.
                    fCurrentDateNode.add(lNode);
                }
            }
            // Handed to the event-dispatch thread. The rest of this method keeps running here and
            // may finish before the tree is shown.
            addTreeToPanel();

            //
            // Setup drag and drop.
            //
            fDropTargetListener= new DragListener();
            new DropTarget(
                fTree,
                fDropTargetListener);
            fDragSource= new DragSource();
            // The same DragListener object serves as drop target, drag-gesture listener and
            // drag-source listener. It implements all three interfaces, so the cast always
            // succeeds.
            fDragGestureListener= (DragGestureListener) fDropTargetListener;
            fDragSource.createDefaultDragGestureRecognizer(fTree,
                    DnDConstants.ACTION_COPY_OR_MOVE, fDragGestureListener);

            //
            // Register with the client listener framework.
            //
            MLDesktop.getInstance().addClientListener(CmdHistoryWindow.this,
                                                        new ClientListener());

            //
            // We need to know if we gain / lose focus in order to handle
            // find and replace.
            //

            AppearanceFocusDispatcher fFocusDispatcher = new AppearanceFocusDispatcher();
            fFocusDispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
            fTree.addFocusListener(fFocusDispatcher);


            //
            // Add our Copy Action to the InputMap for when the Tree is focused.
            //
            ActionMap lActionMap = fTree.getActionMap();
            InputMap lInputMap = fTree.getInputMap(JComponent.WHEN_FOCUSED);
            //
            // Chain a new InputMap to the tree's own so the added binding
            // supplements the existing ones.
            //
            InputMap lCopyInputMap  = new MInputMap();
            // The new map has the tree's own map as its parent. Existing key bindings still
            // resolve, and Ctrl+Insert is added on top of them.
            lCopyInputMap.setParent(lInputMap);
            // The action is registered under the command key set in createMenuBar, so the
            // Ctrl+Insert binding below finds it.
            lActionMap.put(fCopyAction.getValue(Action.ACTION_COMMAND_KEY), fCopyAction);
            //
            // Bind Ctrl+Insert to the copy action.
            //
            lCopyInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK),
                              fCopyAction.getValue(Action.ACTION_COMMAND_KEY));
            //
            // Now re-set the InputMap & we're done.
            //
            fTree.setInputMap(JComponent.WHEN_FOCUSED, lCopyInputMap);
            if (fFindListener == null) {
              FindDialog.registerComponent(CmdHistoryWindow.this,
                                           new String[] {"Command History"},
                                           2,
                                           "Command History");
            }
        
            // Set last, so isDoneLoading reports true only after listeners, drag and drop, and key
            // bindings are all in place.
            fIsPopulated= true;
        }
    }

    /**
     * Selection listener which updates the Print Selection action and
     * extends the selection to the commands of selected date nodes.
     */
    private class CmdHistTreeSelectionListener
        implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent aEvent) {
            //
            // Keep the Print Selection action's enabled state in sync.
            //
            boolean lEnable= fTree != null &&
                             fTree.getSelectionPaths() != null &&
                             fTree.getSelectionPaths().length > 0;
            fPrintSelectionAction.setEnabled(lEnable);

            // getPaths returns both added and removed paths. isAddedPath below separates the two.
            TreePath[] lAddedPaths= aEvent.getPaths();
            if (lAddedPaths == null) {
                return;
            }

            //
            // If the lead has changed, scroll it into view (only the
            // vertical position is scrolled).
            //
            TreePath lNewLeadPath= aEvent.getNewLeadSelectionPath();
            if (lNewLeadPath != null) {
                TreePath lOldLeadSelectionPath=
                    aEvent.getOldLeadSelectionPath();
                if (lOldLeadSelectionPath == null ||
                    !lNewLeadPath.equals(lOldLeadSelectionPath)) {
                    // Only the vertical position changes, because x is reset to 0 before
                    // scrolling.
                    int lRowIndex=
                            fTree.getRowForPath(lNewLeadPath);
                    Rectangle lRowBounds= fTree.getRowBounds(lRowIndex);
                    lRowBounds.x= 0;
                    fTree.scrollRectToVisible(lRowBounds);
                }
            }

            //
            // When an expanded date node is added to the selection, select
            // all of its commands too.
            //
            for (int i= 0; i < lAddedPaths.length; i++) {
                TreePath lCurrentPath= lAddedPaths[i];
                if (aEvent.isAddedPath(lCurrentPath)) {
                    DefaultMutableTreeNode lSelectedNode=
                        (DefaultMutableTreeNode)
                        lCurrentPath.getLastPathComponent();
                    int lRow= fTree.getRowForPath(lCurrentPath);
                    //
                    // Skip this while a find operation changes the
                    // selection.
                    //
                    if (lSelectedNode.getLevel() == 1 &&
                        !lSelectedNode.isLeaf() &&
                        fTree.isExpanded(lCurrentPath) &&
                        !fInFindSelection) {
                        boolean lRemoveAnchorFromSelection= false;
                        int lNumSubItems= lSelectedNode.getChildCount();
                        //
                        // If only the date node is selected, remember so its
                        // anchor and lead can be restored.
                        //
                        if (fTree.getSelectionPaths().length == 1 &&
                            fTree.isPathSelected(
                                lCurrentPath))
                        {
                            lRemoveAnchorFromSelection= true;
                        }
                        //
                        // Select the whole lower level.
                        //
                        fTree.addSelectionInterval(lRow + 1,
                                                    lRow + lNumSubItems);
                        //
                        // Restore anchor and lead after the selection change.
                        //
                        if (lRemoveAnchorFromSelection) {
                            // Deferred until the current selection change has finished. The anchor
                            // and lead then return to the date node instead of staying on the last
                            // added command.
                            SwingUtilities.invokeLater(
                                new SetAnchorSelectionThread(
                                    lCurrentPath,
                                    lCurrentPath));
                        }
                    }
                }
            }
        }
    }

    /**
     * Tree listener that selects the commands of a selected date node when
     * that node is expanded.
     */
    private class ContentsTreeExpansionListener implements
        TreeExpansionListener
    {
        public void treeCollapsed(TreeExpansionEvent aEvent) {
            /* dummy method for interface */
        }

        public void treeExpanded(TreeExpansionEvent aEvent) {
           TreePath lExpandedPath= aEvent.getPath();
            TreePath[] lSelectedPaths=
                fTree.getSelectionPaths();
            if (lSelectedPaths != null) {
                //
                // See if expanded node had been selected.
                //
                boolean lDidSelect= false;
                // Acts only when the node being expanded was already selected.
                for (int j= 0; j < lSelectedPaths.length; j++) {
                    if (lSelectedPaths[j].equals(lExpandedPath)) {
                        lDidSelect= true;
                        break;
                    }
                }
                if (!lDidSelect) {
                    return;
                }
                DefaultMutableTreeNode lSelectedNode=
                    (DefaultMutableTreeNode) lExpandedPath.
                        getLastPathComponent();
                int lRow= fTree.getRowForPath(lExpandedPath);
                //
                // If a date node with commands was expanded, select the
                // whole lower level.
                //
                if (lSelectedNode.getLevel() == 1 &&
                    !lSelectedNode.isLeaf()) {
                    int lNumSubItems= lSelectedNode.getChildCount();

                    //
                    // Save the anchor path so it can be restored.
                    //
                    TreePath lAnchorPath= fTree.getAnchorSelectionPath();

                    //
                    // Select the whole lower level.
                    //
                    fTree.addSelectionInterval(lRow + 1,
                                                lRow + lNumSubItems);
                    //
                    // Restore anchor path after the selection change and
                    // make the last command the lead.
                    //
                    SwingUtilities.invokeLater(new SetAnchorSelectionThread(
                        lAnchorPath, fTree.getPathForRow(
                            lRow + lNumSubItems)));
                }
            }
        }
    }

    /**
     * Internal class to allow postponing of setting anchor selection.
     */
    private class SetAnchorSelectionThread implements Runnable {

        /**
         * TreePath for the tree item to be set to be the anchor
         * selected item.
         */
        private TreePath fAnchorPath;

        /**
         * TreePath for the tree item to be set to be the lead
         * selected item.
         */
        private TreePath fLeadPath;

        /**
         * Constructor.
         *
         * @param   aAnchorPath TreePath for the tree item to be set for
         *                      anchor selection.
         * @param   aLeadPath   TreePath for the tree item to be set for
         *                      lead selection.
         */
        public SetAnchorSelectionThread(TreePath aAnchorPath,
                                        TreePath aLeadPath)
        {
            fAnchorPath= aAnchorPath;
            fLeadPath= aLeadPath;
        }

        /**
         * Sets the anchor and lead selection paths.
         */
        public void run() {
            //
            // Null is used to indicate "don't reset anchor/lead".
            //
            if (fAnchorPath != null) {
                fTree.setAnchorSelectionPath(fAnchorPath);
            }
            if (fLeadPath != null) {
                fTree.setLeadSelectionPath(fLeadPath);
            }
        }
    }

    /*
     * @see java.awt.Component#requestFocus()
     */
    public void requestFocus() {
        // fTree is null until createTree runs.
        if (fTree != null) {
            fTree.requestFocus();
        }
    }

    /** Changes the font. */
    public void setFont(Font aFont) {
        super.setFont(aFont);
        // setFont can be called before createTree, when fTree is still null.
        if (fTree != null) {
            fTree.setFont(aFont);
        }
    }

    private class CmdHistFontListener implements FontListener {
        public void fontChanged(Font aFont) {
            setFont(aFont);
        }
    }

    private class CmdHistColorListener implements PrefListener {
        public void prefChanged(PrefEvent aPrefEvent) {
            // One listener serves both preference keys, and the tree is repainted after either
            // change.
            if (aPrefEvent.getPrefKey().equals(
                    "ColorsBackground")) {
                setBackgroundColor();
            }
            if (aPrefEvent.getPrefKey().equals(
                    "ColorsText")) {
                setForegroundColor();
            }
            fTree.repaint();
        }
    }

    /**
     * Set the window's background color.
     */
    private void setBackgroundColor() {
        // Both the panel and the tree get the background, so no panel color shows around the tree.
        fTree.setBackground(ColorPrefs.getBackgroundColor());
        setBackground(ColorPrefs.getBackgroundColor());
    }

    /**
     * Set the window's default foreground color.
     */
    private void setForegroundColor() {
        setForeground(ColorPrefs.getTextColor());
        fTree.setForeground(ColorPrefs.getTextColor());
    }

    /*
     * Create the menu bar.
     *
     * @return JMenuBar Return the panel's menu bar.
     */
    private MJMenuBar createMenuBar() {

        //
        // Create the menu actions.
        //

        fCopyAction= new CopyAction();
        // Add a key manually for unregistered accelerators.
        fCopyAction.putValue(Action.ACTION_COMMAND_KEY, "history-copy-action");

        fCutAction= new CutAction();

        fPrintAction=        new PrintAction();
        fPrintAction.setEnabled(true);
        fPrintSelectionAction=        new PrintSelectionAction();
        // Enabled later when something is selected.
        fPrintSelectionAction.setEnabled(false);
        fPageSetupAction=    new PageSetupAction();

        fEvalAction= new EvalAction();
        fCreateMFileAction= new CreateMFileAction();
        fCreateShortcutAction= new CreateShortcutAction();
        fProfileCodeAction= new ProfileCodeAction();
        fDeleteSelectionAction=
            new DeleteSelectionAction();
        fDeleteToSelectionAction=
            new DeleteToSelectionAction();
        fDeleteEntireHistoryAction =
            new DeleteEntireHistoryAction();
        fFindAction= new FindDialogAction();

        //
        // Create the menu bar.
        //
        MJMenuBar lMenuBar= new MJMenuBar();

        //
        // Create the file menu.
        //
        MJMenu lFileMenu= new MJMenu();
        lMenuBar.add(lFileMenu);
        // The merge tags let the desktop merge these menus and items with its own menus.
        DTMenuMergeTag.FILE.setTag(lFileMenu);
        MJMenuItem lPageSetupMenuItem= new MJMenuItem(fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(lPageSetupMenuItem);
        lFileMenu.add(lPageSetupMenuItem);
        MJMenuItem lPrintMenuItem= new MJMenuItem(fPrintAction);
        DTMenuMergeTag.PRINT.setTag(lPrintMenuItem);
        lFileMenu.add(lPrintMenuItem);
        MJMenuItem lPrintSelectionMenuItem=
            new MJMenuItem(fPrintSelectionAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(lPrintSelectionMenuItem);
        lFileMenu.add(lPrintSelectionMenuItem);

        //
        // Create the edit menu.
        //
        MJMenu lEditMenu= new MJMenu();
        lMenuBar.add(lEditMenu);
        DTMenuMergeTag.EDIT.setTag(lEditMenu);
        MJMenuItem lCopyMenuItem=  new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(lCopyMenuItem);
        lEditMenu.add(lCopyMenuItem);
        MJMenuItem lCutMenuItem=  new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(lCutMenuItem);
        lEditMenu.add(lCutMenuItem);
        MJMenuItem lDeleteMenuItem=  new MJMenuItem(fDeleteSelectionAction);
        MLMenuMergeTag.DELETE.setTag(lDeleteMenuItem);
        lEditMenu.add(lDeleteMenuItem);

        MJMenuItem lFindMenuItem=  new MJMenuItem(fFindAction);
        MLMenuMergeTag.FIND.setTag(lFindMenuItem);
        lEditMenu.add(lFindMenuItem);

        return lMenuBar;
    }

    /**
     * Creates pop-up menu.
     */
    private void createPopupMenu() {
        //
        // Use heavyweight pop-up menus.
        //
        MJPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // Built lazily on the first pop-up trigger. enableCommands is called before each show.
        fPopupMenu= new MJPopupMenu();

        //
        // Add the actions.
        //
        fPopupMenu.add(fCutAction);
        fPopupMenu.add(fCopyAction);
        fPopupMenu.add(fEvalAction);
        fPopupMenu.add(fCreateMFileAction);
        fPopupMenu.add(fCreateShortcutAction);
        fPopupMenu.add(fProfileCodeAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(fDeleteSelectionAction);
        fPopupMenu.add(fDeleteToSelectionAction);
        fPopupMenu.add(fDeleteEntireHistoryAction);
    }

    /**
     * Listener for command-added or -removed events fired from the
     * command history.
     */
    private class MyHistoryChangedListener implements
        HistoryChangedListener
    {
        public void commandAdded(int aHistoryIndex,
                                 boolean aNotifyModel)
        {
            String lString=
                (String) fHistoryCommands.elementAt(aHistoryIndex);
            DefaultMutableTreeNode lAddedNode=
                new DefaultMutableTreeNode(lString);
            // Taken before the reload below, because reloading the date node rebuilds its subtree
            // and can drop the selection inside it. The paths are put back after the node is
            // expanded again.
            TreePath[] lSelectedPaths= fTree.getSelectionPaths();
            int lRow;

            //
            // Add the new node and keep track of the new current date node.
            //
            fCurrentDateNode.add(lAddedNode);
            if (lAddedNode.getLevel() == 1 &&
                lString.startsWith("%--")) {
                fCurrentDateNode= lAddedNode;
                //
                // Tell the model about the new date node if requested.
                //
                if (aNotifyModel) {
                    fModel.nodesWereInserted(
                        fTopNode,
                        new int[] {fTopNode.getChildCount() - 1});
                }
            } else {
                //
                // Command added under the current date node; reload that
                // node if requested.
                //
                if (aNotifyModel) {
                    // Only the date node's subtree is refreshed. This is needed because the node
                    // was added to the tree structure directly, without a model event.
                    fModel.reload(fCurrentDateNode);
                }

                //
                // Expand the date node.
                //
                TreePath lDateNodePath=
                    new TreePath(fCurrentDateNode.getPath());
                fTree.expandPath(lDateNodePath);

                //
                // Restore the previous selection.
                //
                if (lSelectedPaths != null) {
                    // Restored after expandPath, so the restored paths are visible rows again.
                    fTree.setSelectionPaths(lSelectedPaths);
                    lSelectedPaths= null;
                }

                //
                // If no commands are pending, scroll to the bottom.
                //
                if (fPendingCommands == 0) {
                    // Scrolls to the last row only while no commands started from this window are
                    // still pending. Setting x to 0 keeps the horizontal scroll position
                    // unchanged.
                    lRow= fTree.getRowCount() - 1;
                    Rectangle lRowBounds= fTree.getRowBounds(lRow);
                    lRowBounds.x= 0;
                    fTree.scrollRectToVisible(lRowBounds);
                }

                //
                // One fewer command executed from the history is pending.
                //
                if (fPendingCommands > 0) {
                    fPendingCommands--;
                }
            }
        }

        /**
         * Deletions in this window remove their own tree nodes, so nothing is done here.
         */
        public void commandRemoved(int aHistoryIndex) {
        }

        public void allCommandsRemoved() {
            // Clears the tree when the whole history is removed.
            deleteAllHistory();
        }
    }

    //
    // Tree-related methods
    // ------------------------------------------------------------------------
    //
    private class HistoryTree extends MJTree {
        /**
         * getRowCount is read again on every pass. Rows exposed by expanding are therefore visited
         * as well.
         */
        public void expandAllNodes() {
            // expand all of the nodes in the tree
            for (int i= 0; i < getRowCount(); i++) {
                TreePath lPath= getPathForRow(i);
                if (lPath != null) {
                    expandRecursively(lPath);
                }
            }
        }
    }

    /**
     * Add the tree to the main panel.
     */
    private void addTreeToPanel() {
        //
        // Do it in the event-dispatch thread.
        //
        if (SwingUtilities.isEventDispatchThread()) {
            addTreeToPanelMethod();
        }
        else {
            SwingUtilities.invokeLater(new AddTreeToPanelThread());
        }
    }

    /**
     * Thread to handle addToPanel() call if not called from
     * event-dispatch thread.
     */
    private class AddTreeToPanelThread implements Runnable {
        public void run() {
            addTreeToPanelMethod();
        }
    }

    /**
     * Add the tree to the main panel.  Must be called on the event-dispatch
     * thread.
     */
    private void addTreeToPanelMethod() {
        //
        // Add the tree panel to the top-level panel and force it to refresh.
        //
        add(fScrolledTree, BorderLayout.CENTER);
        // Needed because PopulateThread added the nodes without model events.
        fModel.reload();
        fTree.expandAllNodes();
        //
        // Capture user manipulation of the tree.
        //
        fTree.addTreeExpansionListener(
            new ContentsTreeExpansionListener());

        //
        // Scroll to the bottom so the most-recent stuff is displayed.
        //
        int lRow= fTree.getRowCount() - 1;
        Rectangle lRowBounds= fTree.getRowBounds(lRow);
        lRowBounds.x= 0;
        fTree.scrollRectToVisible(lRowBounds);

        //
        // Refresh the display.
        //
        validate();
    }

    /**
     * Reload the tree model on the event-dispatch thread.
     */
    public void reloadModel() {
        //
        // Do it in the event-dispatch thread.
        //
        if (SwingUtilities.isEventDispatchThread()) {
            reloadModelMethod();
        }
        else {
            SwingUtilities.invokeLater(new ReloadModelThread());
        }
    }

    /**
     * Thread to handle reloading tree model if not called from
     * event-dispatch thread.
     */
    private class ReloadModelThread implements Runnable {
        public void run() {
            reloadModelMethod();
        }
    }

    /**
     * Reload the tree model.  Must be called on the event-dispatch thread.
     */
    private void reloadModelMethod() {
        fModel.reload();
    }


    //
    // Listeners
    // ------------------------------------------------------------------------
    //
    /**
     * Mouse listener for the JTree.
     */
    private class CmdHistoryMouseAdapter extends MouseAdapter {

        /**
         * Shows the contextual menu if this is the pop-up trigger.
         *
         * @param aEvent Mouse event for mouse press.
         */
        public void mousePressed(MouseEvent aEvent) {
            // Checked on both press and release, because platforms differ in which event is the
            // pop-up trigger.
            if (aEvent.isPopupTrigger()) {
                showPopupMenu(aEvent);
            }
        }

        /**
         * Shows the contextual menu, or executes the selected commands on
         * a double click.
         *
         * @param aEvent Mouse event for mouse release.
         */
        public void mouseReleased(MouseEvent aEvent) {
            if (aEvent.isPopupTrigger()) {
                showPopupMenu(aEvent);
            }
            else if(aEvent.getClickCount()==2) {
                executeSelectedCommands();
            }
        }

        /**
         * Show the pop-up menu--if it was from a mouse event.
         *
         * @param aMouseEvent Mouse event which contains the resource
         *                    upon which the menu was triggered and the
         *                    location on the menu was invoked.
         */
        private
        void showPopupMenu(MouseEvent aMouseEvent)
        {
            Object lSource= aMouseEvent.getSource();
            if (lSource instanceof java.awt.Component) {
                if (fPopupMenu == null) {
                    createPopupMenu();
                }
                enableCommands();
                fPopupMenu.show((Component) lSource,
                                 aMouseEvent.getX(),
                                 aMouseEvent.getY());
            }
        }
    }

    /**
     * Adapter for key listening.
     */
    private class CmdHistoryKeyListener extends KeyAdapter {

        /**
         * Executes the selected commands on ENTER and deletes them on
         * DELETE.
         *
         * @param aEvent Key event.
         */
        public void keyPressed(KeyEvent aEvent) {
            int lKeyCode= aEvent.getKeyCode();
            if (lKeyCode == KeyEvent.VK_ENTER) {
                executeSelectedCommands();
            }
            else if (lKeyCode == KeyEvent.VK_DELETE) {
                // Deletion from the keyboard always shows the confirmation prompt.
                deleteSelectedCommands(true);
            }
        }
    }

    /**
     * Listener for any property changes in the Command History that
     * should affect the enabled state of menu items or anything else.
     */
    private class CmdHistPropertyChangedListener
        implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent aEvent) {
            // Any tree property change updates the enabled state of the actions.
            enableCommands();
        }
    }

    /**
     * Return array of DialogItems describing the confirmation prompts of
     * the Command History.
     * @return DialogItem[] Array of DialogItems for confirmation prompts.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        // The key string must equal the one passed to showOptionalConfirmDialog in
        // deleteSelectedCommands.
        ConfirmationDialogPrefsPanel.DialogItem lDialogItem=
            new ConfirmationDialogPrefsPanel.DialogItem(
            sRes.getString("chpp." + "delete_dialog"),
            "CommandHistoryDeleteConfirm",
            sCmdHistoryName,
            true);
        ConfirmationDialogPrefsPanel.DialogItem[] lDialogItems= {lDialogItem};
        return lDialogItems;
    }

    /**
     * Delete the selected commands.  Display a prompt if the boolean argument
     * is true, and don't display it to allow the cut operation.
     *
     * @param aDoPrompt If true, display prompt; if false, don't display prompt.
     */
    private void deleteSelectedCommands(boolean aDoPrompt)
    {
        int lIsOK= MJOptionPane.OK_OPTION;
        //
        // Nothing to delete if nothing is selected.
        //
        if (fTree.isSelectionEmpty()) {
            return;
        }

        if (aDoPrompt) {
            //
            // Prompt the user.
            //
            String lMessage= sRes.getString("message.delete_commands");
            // The key "CommandHistoryDeleteConfirm" must match the one returned by getDialogItems,
            // so the preferences panel controls this prompt.
            lIsOK= MJOptionPane.showOptionalConfirmDialog(
                this,
                lMessage,
                sCmdHistoryName,
                MJOptionPane.OK_CANCEL_OPTION,
                MJOptionPane.WARNING_MESSAGE,
		    "CommandHistoryDeleteConfirm",
                MJOptionPane.OK_OPTION,
		    true);
        }

        // Any answer but OK from the prompt cancels the deletion. Without a prompt, lIsOK stays OK
        // and the deletion always goes ahead.
        if (lIsOK != MJOptionPane.OK_OPTION) {
            return;
        }

        //
        // Must get these before they become unselected from the first
	        // deletion.
        //
        TreePath[] lPaths= fTree.getSelectionPaths();
        // The paths are read once, before any removal, because each removal changes the selection
        // and the row numbers.
        if (lPaths != null) {
            for (int i= 0; i < lPaths.length; i++) {
                //
                // Stop deleting if the deletion was cancelled.
                //
                if (lIsOK == MJOptionPane.CANCEL_OPTION) {
                    return;
                }
                DefaultMutableTreeNode lFocusedNode=
                    (DefaultMutableTreeNode) lPaths[i].
                        getLastPathComponent();

                if (lFocusedNode.getUserObject() instanceof String) {
                    int lVisibleIndex= fTree.getRowForPath(lPaths[i]);
                    boolean lModelItemDeleted = false;
                    //
                    // Only rows that are shown in the tree.
                    //
                    if (lVisibleIndex != END_INDEX) {
                        if (!lFocusedNode.isLeaf()) {
                            //
			    // A date node is deleted with all its commands if it is
			    // collapsed, or if it is expanded and all its commands
			    // are selected.
			    //
                            boolean lDeleteEverything= true;
                            if (fTree.isExpanded(lVisibleIndex)) {
                                // An expanded date node's commands occupy the rows right after it,
                                // so rows lVisibleIndex + 1 through lVisibleIndex + childCount are
                                // checked. If any one of them is unselected, the date node and its
                                // commands are kept.
                                for (int j=
                                         lFocusedNode.getChildCount();
                                     j > 0; j--) {
                                    if (!fTree.isPathSelected(
                                            fTree.getPathForRow(
                                                lVisibleIndex + j))) {
                                        lDeleteEverything= false;
                                        break;
                                    }
                                }
                            }
                            if (lDeleteEverything) {
                                // Removes from the highest index down, so each removal leaves the
                                // indexes still to be removed unchanged. For a date node at row 10
                                // with 3 commands, 13, 12 and 11 are removed first, then 10 for
                                // the date node itself.
                                for (int j=
                                         lFocusedNode.getChildCount();
                                     j > 0; j--) {
                                    //
                                    // Delete all children and the date node.
                                    //
                                    fHistory.remove(lVisibleIndex + j);
                                }
                                fHistory.remove(lVisibleIndex);
                                lModelItemDeleted= true;
                            }
                        } else {
                            fHistory.remove(lVisibleIndex);
                            lModelItemDeleted= true;
                        }

                        //
			// Remove the item from the tree model if we deleted it in
			// the history.
                        //
                        if (lModelItemDeleted) {
                            //
                            // If the current date node is deleted, new
                            // commands go to the top node after a new
                            // starting tag line.
                            //
                            if (lFocusedNode == fCurrentDateNode) {
                                // With the top node current, the starting tag line reaches
                                // commandAdded at level 1 and becomes the new date node. Any later
                                // commands then go under that node.
                                fCurrentDateNode= fTopNode;
                                CmdHistoryIO.addStartingTagLine();
                            }
                            fModel.removeNodeFromParent(lFocusedNode);
                        }
                    }
                }
            }
        }
    }

    //
    // Actions
    // ------------------------------------------------------------------------
    //

    /**
     * Return the selected commands in display order.  Date nodes that
     * are selected and collapsed contribute all their commands.
     */
    private String[] getSelectedStrings() {
        // Rows are sorted so commands come out in display order. A collapsed date node adds its
        // own tag line followed by all its commands. An expanded date node adds only its tag line;
        // its commands appear only if they are selected themselves.
        if (fTree.isSelectionEmpty()) {
            return new String[0];
        }

        TreePath[] lPaths= getSortedTreePaths(
            fTree.getSelectionPaths());
        List lCommands= new LinkedList();
        for (int i= 0; i < lPaths.length; i++) {
            DefaultMutableTreeNode lFocusedNode=
                (DefaultMutableTreeNode) lPaths[i].getLastPathComponent();
            if (lFocusedNode.getUserObject() instanceof String) {
                lCommands.add(
                    (String) lFocusedNode.getUserObject());
            }

            if (lFocusedNode.getChildCount() > 0) {
                if (fTree.isCollapsed(
                        lPaths[i])) {
                    for (int j= 0; j < lFocusedNode.getChildCount(); j++) {
                        DefaultMutableTreeNode lNode=
                            (DefaultMutableTreeNode)
                            lFocusedNode.getChildAt(j);
                        if (lNode.getUserObject() instanceof String) {
                            lCommands.add(
                                (String) lNode.getUserObject());
                        }
                    }
                }
            }
        }

        String[] lStrings= (String[]) lCommands.toArray(new String[0]);
        return lStrings;
    }

    /**
     * Return the concatenated selected commands in display order, one per
     * line.  Date nodes that are selected and collapsed contribute all
     * their commands.
     */
    private String getSelectedCommands() {
        // Returns an empty string when nothing is selected. Otherwise every entry is followed by a
        // newline, for example "a\nb\n". A collapsed selected date node adds its tag line and then
        // each of its commands.
        String lCommandString= "";

        if (fTree.isSelectionEmpty()) {
            return lCommandString;
        }

        TreePath[] lPaths= getSortedTreePaths(
            fTree.getSelectionPaths());
        for (int i= 0; i < lPaths.length; i++) {
            DefaultMutableTreeNode lFocusedNode=
                (DefaultMutableTreeNode) lPaths[i].getLastPathComponent();
            if (lFocusedNode.getUserObject() instanceof String) {
                lCommandString= lCommandString +
                    (String) lFocusedNode.getUserObject() +
                    NEWLINE;
                if (lFocusedNode.getChildCount() > 0) {
                    if (fTree.isCollapsed(lPaths[i]))
		        {
			    for (int j= 0; j < lFocusedNode.getChildCount(); j++) {
			        DefaultMutableTreeNode lNode=
				    (DefaultMutableTreeNode) lFocusedNode.getChildAt(j);
			        lCommandString=
				    lCommandString + (String) (lNode.getUserObject()) +
				    NEWLINE;
			    }
		        }
                }
            }
        }

        return lCommandString;
    }

    /**
     * Executes the selected commands in display order.
     */
    private void executeSelectedCommands() {
        //
        // Nothing to execute if nothing is selected.
        //
        if (fTree.isSelectionEmpty()) {
            return;
        }

        TreePath[] lPaths= getSortedTreePaths(
            fTree.getSelectionPaths());
        // Counts the executed leaves only, each before it is sent. commandAdded lowers it by one
        // for each added command and scrolls to the bottom only when it is zero. For example,
        // running 3 selected commands sets it to 3, and none of the 3 additions scrolls the tree.
        fPendingCommands= 0;
        for (int i= 0; i < lPaths.length; i++) {
            DefaultMutableTreeNode lFocusedNode=
                (DefaultMutableTreeNode)lPaths[i].getLastPathComponent();
	    // Make sure the node is an actual command and not a date tag.
            if (lFocusedNode.isLeaf()) {
                if (lFocusedNode.getUserObject() instanceof String) {
                    fPendingCommands++;
		    // Eval() the command.
                    MLExecuteServices.executeCommand(
                        (String) lFocusedNode.getUserObject());
                }
            }
        }
    }

    /**
     * Copies selected Command History items to the system clipboard.
     */
    private void copySelectedCommands() {
        //
        // Nothing to copy if nothing is selected.
        //
        if (fTree.isSelectionEmpty()) {
            return;
        }
        // trim removes the final newline that getSelectedCommands adds after every entry. If the
        // result is blank, the clipboard is left unchanged.
        String lCommands= getSelectedCommands().trim();
        if (lCommands.length() > 0) {
            //
            // Copy the strings to the clipboard.
            //
            MJClipboard.getMJClipboard().setContents(
                lCommands, null);

            // On X Windows the primary selection is set as well as the clipboard.
            if (PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(
                    lCommands);
            }
        }
    }

    /**
     * Returns the TreePaths in order of ascending row number.
     *
     * @param   aPaths  Array of tree paths to be sorted.
     * @return          Sorted array of tree paths.
     */
    private
    TreePath[]
    getSortedTreePaths(
        TreePath[] aPaths)
    {
        //
        // Store the rows for sorting.
        //
        int lPathLength= aPaths.length;
        // Rewrites aPaths in place and returns the same array. For rows 7, 2, 5 the array becomes
        // the paths of rows 2, 5, 7. Precondition: aPaths is not null. A path that is not shown
        // has row -1, sorts first, and maps back to whatever getPathForRow returns for -1.
        Vector lTreePathRowNumbers= new Vector(lPathLength);
        for (int i= 0; i < aPaths.length; i++) {
            lTreePathRowNumbers.addElement(
                new Integer(fTree.getRowForPath(aPaths[i])));
        }
        //
        // Sort the tree rows in place.
        //
        Collections.sort(lTreePathRowNumbers);

        //
        // Get path for each sorted row.
        //
        for (int i= 0; i < lTreePathRowNumbers.size(); i++) {
            int lRow=
                ((Integer)(lTreePathRowNumbers.elementAt(i))).intValue();
            aPaths[i]= fTree.getPathForRow(lRow);
        }
        return aPaths;
    }

    /**
     * Enable edit-related commands when the selection changes.
     */
    private void enableCommands() {
        // fProfileCodeAction and fDeleteEntireHistoryAction are not changed here and keep their
        // enabled state.
        boolean lSelectionNonEmpty= !fTree.isSelectionEmpty();
        fCopyAction.setEnabled(lSelectionNonEmpty);
        fCutAction.setEnabled(lSelectionNonEmpty);
        fEvalAction.setEnabled(lSelectionNonEmpty);
        fCreateMFileAction.setEnabled(lSelectionNonEmpty);
        fCreateShortcutAction.setEnabled(lSelectionNonEmpty);
        fDeleteSelectionAction.setEnabled(lSelectionNonEmpty);

        //
        // Enable the delete-to-selected item only if exactly one row is
        // selected.
        //
        boolean lEnableDeleteTo= false;
        // Delete-to is enabled only with exactly one selected row, which lets its action use
        // lPaths[0] as that row.
        int[] lIndices= fTree.getSelectionRows();
        if (lIndices != null && lIndices.length == 1) {
            lEnableDeleteTo= true;
        }
        fDeleteToSelectionAction.setEnabled(lEnableDeleteTo);
    }

    /**
     * Copies selected Command History items to the system clipboard.
     */
    private class CopyAction extends AbstractCopyAction
    {

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent) {
            copySelectedCommands();
        }
    }

    /**
     * Cuts selected Command History items.
     */
    private class CutAction extends AbstractCutAction
    {

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent)
        {
            //
            // Copy the selected commands.
            //
            copySelectedCommands();

            //
            // Delete the selected commands,
            //
            deleteSelectedCommands(false);
        }
    }

    /**
     * Prints the tree.
     */
    private class PrintAction extends AbstractPrintAction
    {
        public void actionPerformed(ActionEvent aEvent)
        {
            // The printer is fetched lazily and shared by the print, print selection and page
            // setup actions.
            if (fPrinter == null) {
                fPrinter= CmdHistoryPrinter.getInstance();
            }
            fPrinter.print(fTree);
        }
    }

    /**
     * Prints the selected items in the tree.
     */
    private class PrintSelectionAction extends AbstractPrintSelectionAction
    {
        public void actionPerformed(ActionEvent aEvent)
        {
            if (fPrinter == null) {
                fPrinter= CmdHistoryPrinter.getInstance();
            }
            fPrinter.print(
                new SelectionList(getSelectedStrings()));
        }

        /**
          * Inner class for handling print selection.
          */
        private class SelectionList extends MJList
        {
            /**
             * Constructor for SelectionList.
             *
             * @param aStrings String array to be wrapped inside a list.
             */
            SelectionList(String[] aStrings)
            {
                super(aStrings);
                // The same renderer is used for the list. It converts text and takes colors
                // through fTree.
                setCellRenderer(new ColorTreeRenderer());
            }
        }
    }

    /**
     * Displays the Page Setup Dialog.
     */
    class PageSetupAction extends AbstractPageSetupAction
    {
        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent)
        {
            if (fPrinter == null) {
                fPrinter= CmdHistoryPrinter.getInstance();
            }
            fPrinter.pageSetup();
        }
    }

    /**
     * Evaluates selected Command History items.
     */
    private class EvalAction extends MJAbstractAction {

        /**
         * Constructor for EvalAction.
         */
        public EvalAction() {
            super(sRes.getString("action.eval_selection"));
        }

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent) {
            executeSelectedCommands();
        }
    }

    /**
     * Creates a new m-file.
     */
    private class CreateMFileAction extends MJAbstractAction {

        /**
         * Constructor for CreateMFileAction.
         */
        public CreateMFileAction() {
            super(sRes.getString("action.create_mfile"));
        }

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent)
        {
            MLEditorServices.newDocument(getSelectedCommands());
        }
    }

    /**
     * Creates a new Shortcut.
     */
    private class CreateShortcutAction extends MJAbstractAction {

        /**
         * Constructor for CreateShortcutAction.
         */
        public CreateShortcutAction() {
            super(sRes.getString("action.create_shortcut"));
        }

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent)
        {
	    ShortcutEditor.invoke(
		null,
		getSelectedCommands(),
		ShortcutUtils.getDefaultToolbarCategoryName());
        }
    }

    /**
     * Profile code for selected Command History items.
     */
    private class ProfileCodeAction extends MJAbstractAction {

        /**
         * Constructor for ProfileCodeAction.
         */
        public ProfileCodeAction() {
            super(sRes.getString("action.profile_code"));
        }

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent) {
            //
            // Turn on the profiling mode.
            //
            String lProfileOnCmd= "profile on";
            String[] lProfileCommands= getSelectedStrings();
            // Order matters: profiling is turned on, then the selected strings are executed, and
            // then the viewer is opened.
            MLExecuteServices.executeCommand(lProfileOnCmd);
            //
	    // Run the selected commands after the profile command.
            //
            for (int i= 0; i < lProfileCommands.length; i++) {
                MLExecuteServices.executeCommand(lProfileCommands[i]);
            }
            //
            // Now look at this profile.
            //
            String lProfileViewCmd= "profile viewer";
            MLExecuteServices.executeCommand(lProfileViewCmd);
        }
    }

    /**
     * Deletes selected Command History items.
     */
    private class DeleteSelectionAction extends MJAbstractAction {

        /**
         * Constructor for DeleteSelectionAction.
         */
        public DeleteSelectionAction() {
            super(sRes.getString("action.delete_selection"));
        }

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event..
         */
        public void actionPerformed(ActionEvent aEvent) {
            deleteSelectedCommands(true);
        }
    }

    /**
     * Deletes all commands before selected item.
     */
    private class DeleteToSelectionAction extends MJAbstractAction {

        /**
         * Constructor for DeleteToSelectionAction.
         */
        public DeleteToSelectionAction() {
            super(sRes.getString("action.delete_to_selection"));
        }

        /**
         * Performs the action.
         *
         * @param   aEvent  The action event..
         */
        public void actionPerformed(ActionEvent aEvent) {

            //
            // Nothing to delete if nothing is selected.
            //
            if (fTree.isSelectionEmpty()) {
                return;
            }

            //
            // Prompt the user.
            //
            int lIsOK= MJOptionPane.showConfirmDialog(
                CmdHistoryWindow.this,
                sRes.getString("message.delete_to_selected"),
                sCmdHistoryName,
                MJOptionPane.YES_NO_OPTION);
            if (lIsOK != MJOptionPane.YES_OPTION) {
                return;
            }

            //
            // Remove the history entries from the first selected row up to
            // the beginning.
            //
            TreePath[] lPaths= fTree.getSelectionPaths();
            // Precondition: exactly one row is selected, because the action is enabled only then.
            // Removal goes from the row before it down to 0, for example 2, 1, 0, so that every
            // removal leaves the lower indexes unchanged; a selected command keeps its date line,
            // as the tree below does.
            int lModelIndex=
		fTree.getRowForPath(lPaths[0]) - 1;
            int lDateIndex= lPaths[0].getPathCount() > 2 ?
                fTree.getRowForPath(lPaths[0].getParentPath()) : -1;
	    while (lModelIndex >= 0) {
		if (lModelIndex != lDateIndex) {
		    fHistory.remove(lModelIndex);
		}
		lModelIndex--;
	    }
	    DefaultMutableTreeNode lFirstSelectedNode=
		(DefaultMutableTreeNode) lPaths[0].getLastPathComponent();

	    // If a command was selected, remove the commands before it in its
	    // date node.
	    DefaultMutableTreeNode lMonthNode= lFirstSelectedNode;
	    // A command (level 2) also removes its earlier siblings from the tree. A selected date
	    // node is left as lMonthNode itself.
	    if (lFirstSelectedNode.getLevel() == 2) {
		lMonthNode=
		    (DefaultMutableTreeNode)lFirstSelectedNode.getParent();
		int lFirstMonthChildIndex= lMonthNode.getIndex(lFirstSelectedNode);
		// Siblings are removed from the highest index down, so the indexes still to be visited
		// stay valid.
		for (int i= lFirstMonthChildIndex -1; i >= 0; i--) {
		    DefaultMutableTreeNode lFromNode=
			(DefaultMutableTreeNode) lMonthNode.getChildAt(i);
		    fModel.removeNodeFromParent(lFromNode);
		}
	    }
	    int lTopNodeIndex= fTopNode.getIndex(lMonthNode);

	    // Remove date nodes before that one.
	    for (int i= lTopNodeIndex -1; i >= 0; i--) {
		DefaultMutableTreeNode lFromNode=
		    (DefaultMutableTreeNode) fTopNode.getChildAt(i);
		fModel.removeNodeFromParent(lFromNode);
	    }
        }
    }

    /**
     * Deletes all history commands.
     */
    private class DeleteEntireHistoryAction extends MJAbstractAction
    {
        /*
         * Constructor.
         */
        public DeleteEntireHistoryAction()
        {
            super(sRes.getString("action.delete_entire_history"));
        }

        /**
         * Performs the action, which clears the entire command history
         * after confirmation.
         *
         * @param   aEvent  The action event.
         */
        public void actionPerformed(ActionEvent aEvent)
        {
            //
            // Prompt the user.
            //
            int lIsOK= MJOptionPane.showConfirmDialog(
                CmdHistoryWindow.this,
                sRes.getString("message.delete_entire_history"),
                sCmdHistoryName,
                MJOptionPane.YES_NO_OPTION);
            // The tree is not changed here. It is cleared in deleteAllHistory when the history
            // reports allCommandsRemoved.
            if (lIsOK == MJOptionPane.YES_OPTION) {
                fHistory.removeAll();
            }
        }
    }

    /**
     * Delete all the commands.
     */
    private void deleteAllHistory() {
        // The nodes are removed directly, so the model is reloaded in full.
        fTopNode.removeAllChildren();
	    fModel.reload();
        //
        // Reset the current date node and add a starting tag line.
        //
        fCurrentDateNode= fTopNode;
        CmdHistoryIO.addStartingTagLine();
    }

    //
    // Drag-and-drop
    // ------------------------------------------------------------------------
    //
    /**
     * Drag and drop listener.
     */
    class DragListener implements DragGestureListener,
                                  DragSourceListener, DropTargetListener {
        /**
         * Starts the drag process.
         */
        public void dragGestureRecognized(DragGestureEvent aEvent) {

            //
            // Nothing to drag if nothing is selected.
            //
            if (fTree.isSelectionEmpty()) {
                return;
            }

            String lDraggedTreeItems= null;

            //
            // Join the selected commands, one per line.
            //
            TreePath[] lPaths= getSortedTreePaths(
                fTree.getSelectionPaths());
            // Only leaves are joined, with a newline between entries and none at the end. Date
            // nodes, and so collapsed date nodes with their commands, add nothing.
            for (int i= 0; i < lPaths.length; i++) {
                DefaultMutableTreeNode lFocusedNode=
                    (DefaultMutableTreeNode) lPaths[i].
                        getLastPathComponent();
                if (lFocusedNode.isLeaf()) {
                    if (lFocusedNode.getUserObject() instanceof String) {
                        if (lDraggedTreeItems == null) {
                            lDraggedTreeItems= (String) (
                                lFocusedNode.getUserObject());
                        }
                        else {
                            lDraggedTreeItems= lDraggedTreeItems.concat(
                                NEWLINE +
                                (String) (lFocusedNode.getUserObject()));
                        }
                    }
                }
            }
            // If only date nodes are selected, no drag is started.
            if (lDraggedTreeItems== null) {
                    return;
            }

            //
            // Drag the commands as a string.
            //
            StringSelection lTransferable=
                new StringSelection(lDraggedTreeItems);
            fDragSource.startDrag(aEvent,
                MJDragCursorUtilities.getCursor(
                    DnDConstants.ACTION_COPY),
                MJDragCursorUtilities.getMacImageToDrag(),
                new Point(0, 0), lTransferable,this);
        }

        /**
         * Sets the copy cursor.
         */
        public void dragEnter(DragSourceDragEvent aEvent) {
            Cursor lDragCursor= null;
            Cursor lCurrentCursor= aEvent.getDragSourceContext().getCursor();
            // The copy cursor is always shown, whatever the user action. It is set only when it
            // differs from the current cursor.
            switch (aEvent.getUserAction()) {
                case DnDConstants.ACTION_COPY:
                    if (!lCurrentCursor.equals(
                             MJDragCursorUtilities.getCursor(
                                 DnDConstants.ACTION_COPY))) {
                        lDragCursor= MJDragCursorUtilities.getCursor(
                            DnDConstants.ACTION_COPY);
                    }
                    break;
                default:
                    lDragCursor = MJDragCursorUtilities.getCursor(
                        DnDConstants.ACTION_COPY);
            }
            if (lDragCursor != null) {
                DragSourceContext lContext=
                    aEvent.getDragSourceContext();
                lContext.setCursor(lDragCursor);
            }
        }

        /**
         * Resets the drag cursor.
         */
        public void dragExit(DragSourceEvent aEvent) {
            DragSourceContext lContext= aEvent.getDragSourceContext();
            lContext.setCursor(MJDragCursorUtilities.getCursor(
              7563));
        }

        /**
         * Continue tracking the drag.
         */
        public void dragOver(DragSourceDragEvent aEvent) {
            Cursor lDragCursor= null;
            Cursor lCurrentCursor= aEvent.getDragSourceContext().getCursor();
            // Same cursor rule as dragEnter.
            switch (aEvent.getUserAction()) {
                case DnDConstants.ACTION_COPY:
                    if (!lCurrentCursor.equals(
                             MJDragCursorUtilities.getCursor(
                                 DnDConstants.ACTION_COPY))) {
                        lDragCursor= MJDragCursorUtilities.getCursor(
                            DnDConstants.ACTION_COPY);
                    }
                    break;
                default:
                    lDragCursor = MJDragCursorUtilities.getCursor(
                        DnDConstants.ACTION_COPY);
            }
            if (lDragCursor != null) {
                DragSourceContext lContext=
                    aEvent.getDragSourceContext();
                lContext.setCursor(lDragCursor);
            }
        }

        /**
         * Defer and drop action changes.
         */
        public void dropActionChanged(DragSourceDragEvent aEvent)
        {}

        /**
         * Defer.
         */
        public void dragDropEnd(DragSourceDropEvent aEvent)
        {}

        /**
         * Defer.
         */
        public void dragEnter(DropTargetDragEvent aEvent)
        {}

        /**
         * Defer.
         */
        public void dragExit(DropTargetEvent aEvent)
        {}

        /**
         * Reject drags over the Command History.
         *
         * @param   aEvent  DropTargetDragEvent.
         */
        public void dragOver(DropTargetDragEvent aEvent)
        {
            // The history never accepts drags or drops, including its own rows.
            aEvent.rejectDrag();
        }

        /**
         * Defer.
         */
        public void dropActionChanged(DropTargetDragEvent aEvent)
        {}

        /**
         * Reject an incoming drop.
         */
        public void drop(DropTargetDropEvent aEvent)
        {
            aEvent.rejectDrop();
        }
    }

    /**
     * Setup the renderer for syntax coloring.
     */
    class ColorTreeRenderer extends DefaultTreeCellRenderer
        implements ListCellRenderer{
        /**
         * One label is reused for every cell, so every property is set again on each call.
         */
        private SyntaxTextLabel fLabel=
            new SyntaxTextLabel(Font.PLAIN);

        public ColorTreeRenderer() {
            super();
            fLabel.setOpaque(true);
        }

        /**
         * Renderer for the JList (required by interface), using the code
         * for the JTree renderer.
         *
         * @param   aList       The list to be rendered.
         * @param   aValue      The value to be examined.
         * @param   aIndex      The index of the item in the list.
         * @param   aSelected   True if the item is selected, false otherwise.
         * @param   aHasFocus   True if the item has focus, false otherwise.
         */
        public Component getListCellRendererComponent(
            JList aList,
            Object aValue,
            int aIndex,
            boolean aSelected,
            boolean aHasFocus)
        {
            // List cells are always drawn as leaves that are not expanded, with fTree's font and
            // colors.
            return getTreeCellRendererComponent(fTree,
                                                aValue,
                                                aSelected,
                                                false,
                                                true,
                                                aIndex,
                                                aHasFocus);
        }

        /**
         * Returns the tree 'leaf' renderer.
         *
         * @param   aTree       The tree to be rendered.
         * @param   aValue      The value to be examined.
         * @param   aSelected   True if the item is selected, false otherwise.
         * @param   aExpanded   True if the item is an expanded tree item,
         *                      false otherwise.
         * @param   aIsLeaf     True if the item is a leaf.
         * @param   aRow        The row index of the item in the tree.
         * @param   aHasFocus   True if the item has focus, false otherwise.
         */
        public Component getTreeCellRendererComponent(
            JTree aTree,
            Object aValue,
            boolean aSelected,
            boolean aExpanded,
            boolean aIsLeaf,
            int aRow,
            boolean aHasFocus)
        {

            //
            // Get the text for this row.
            //
            String lText= aTree.convertValueToText(
                aValue,
                aSelected,
                aExpanded,
                aIsLeaf,
                aRow,
                aHasFocus);

            //
            // Use that text for the label, drawing the tree item.
            //
            fLabel.setPreferredSize(null);
            fLabel.setText(lText, false);
            fLabel.setFont(aTree.getFont());

            //
            // Update color for selection status.
            //
            fLabel.setSelected(aSelected);
            if (aSelected) {
                // These selection colors are switched by setActiveColors and setDeactivatedColors.
                fLabel.setBackground(getBackgroundSelectionColor());
                fLabel.setForeground(getTextSelectionColor());
            }
            else {
                fLabel.setBackground(fTree.getBackground());
                fLabel.setForeground(fTree.getForeground());
            }

            //
            // Give a little extra room.
            //
            Dimension lMinimumSize= fLabel.getPreferredSize();
            // Adds 2 pixels of width, for example 100 becomes 102. The height stays the same.
            fLabel.setPreferredSize(
                new Dimension(lMinimumSize.width + 2, lMinimumSize.height));

            return fLabel;
        }
    }

    //
    // Find and Replace methods.
    // ------------------------------------------------------------------------
    //

    /**
     * Sets the listener which is used when we need to refer to our parent
     * Frame or get Document information.
     *
     * @param aListener The listener.
     */
    public void addFindParentListener(FindParentListener aListener) {
        fFindListener = aListener;
        setActiveColors();
    }

    /**
     * Brings the focus to the client being searched.
     */
    public void bringForward() {
        MLDesktop.getInstance().showCommandHistory();
    }

    /**
     * Finds previous occurrences.
     *
     * @param aEvent Event holding info related to the finding process.
     */
    public void findBack(FindEvent aEvent)
    {
        fFindString = aEvent.getFindString();
        fFindOptions = aEvent.getOptions();
        // An empty search string or an empty tree only beeps. This returns before fInFindSelection
        // is set.
        if (fFindString.length() <= 0 || fTree.getRowCount() <= 0) {
            MJUtilities.beep();
            fFirstFind = false;
            return;
        }
        //
        // Keep the selection listener from changing the selection.
        //
        fInFindSelection = true;
        // Bit 1 is match case, bit 4 is whole word, and bit 2 is wrap.
        boolean  lMatchCase = (fFindOptions & 1) != 0;
        boolean  lWholeWord = (fFindOptions & 4) != 0;
        boolean  lWrap      = (fFindOptions & 2) != 0;
        int      lRow       = 0;
        //
        // Start from the last selected row, or from the last row.
        //
        int[] lSelectedRows = fTree.getSelectionRows();
        if (lSelectedRows == null || lSelectedRows.length == 0) {
            lRow = fTree.getRowCount() -1;
        }
        else {
            // The search starts from the last selected row. If that row already matches, the
            // search starts one row earlier, so the same match is not found again.
            lRow = lSelectedRows[lSelectedRows.length -1];
            //
            // If this row contains a match then go back.
            //
            boolean lMatch = StringUtils.indexOf(
                getStringFromRow(lRow), fFindString, 0, lMatchCase) != -1;
            if (lMatch && lRow != 0) {
                lRow--;
            }
            //
            // The matching row is the first one: beep and wrap to the end
            // or stop.
            //
            else if (lMatch && lRow == 0) {
                // With wrap on, the search continues from the last row. Without wrap, -1 skips the
                // loop.
                lRow = lWrap ? fTree.getRowCount() -1 : -1;
                MJUtilities.beep();
            }
        }
        boolean lFound = false;
        //
        // Loop until we wrap, find it, or don't find it.
        //
        boolean  lBeep    = false;
        int      lIndex   = 0;
        int      lCount   = 0;
        int      lMaxCount = fTree.getRowCount();
        String   lString  = null;
        while (lRow != -1 && !lFound) {
            lString = getStringFromRow(lRow);
            // lIndex carries the previous result into the next row's search.
            lIndex = StringUtils.indexOf(lString, fFindString, lIndex, lMatchCase);
            lFound = (lIndex != -1);
            //
            // This is where whlole lWord is verified
            //
            if (lFound && lWholeWord) {
               lFound = StringUtils.isWholeWord(lString, fFindString);
            }
            if (lFound) {
                //
                // We're doing multi so kill the others.
                //
                fTree.removeSelectionRows(fTree.getSelectionRows());
                //
                // Select it and scroll to it.
                //
                fTree.setSelectionRow(lRow);
                // lBeep is set only after a wrap, so a match found after wrapping also beeps.
                if (lBeep) MJUtilities.beep();
            }
            //
            // Stop after every row has been checked once.
            //
            if (++lCount == lMaxCount) {
                lFound = true;
                MJUtilities.beep();
            }
            //
            // We're gonna iterate unless we wrap.
            //
            if (--lRow < 0) {
                // Without wrap, lRow stays -1 and the loop ends.
                if (lWrap) {
                    lRow = fTree.getRowCount() -1;
                    lBeep = true;
                }
                else {
                    if (!lFound) MJUtilities.beep();
                }
            }
        }
        //
        // We're no longer in findselection mode.
        //
        fInFindSelection = false;
        fFirstFind = false;
    }

    /**
     * Finds forward occurrences.
     *
     * @param aEvent Event holding info related to the finding process.
     */
    public void findForward(FindEvent aEvent)
    {
        fFindString = aEvent.getFindString();
        fFindOptions = aEvent.getOptions();
        if (fFindString.length() <= 0 || fTree.getRowCount() <= 0) {
            MJUtilities.beep();
            fFirstFind = false;
            return;
        }

        boolean lMatchCase      = (fFindOptions & 1) != 0;
        boolean lWholeWord      = (fFindOptions & 4) != 0;
        boolean lWrap           = (fFindOptions & 2) != 0;

        // fFirstFind is set when the Find dialog opens.
        boolean lIgnoreSelection = fFirstFind;
        //
        // Keep the selection listener from changing the selection.
        //
        fInFindSelection = true;
        int lStartRow = -1;
        int lEndRow   = fTree.getRowCount() -1;
        if (lIgnoreSelection) {
            //
            // On the first find, start at the top if the last row is
            // selected.
            //
            if (fTree.isRowSelected(lEndRow)) {
                 lStartRow = 0;
            }
            else {
                lIgnoreSelection = false;
            }
        }
        if (!lIgnoreSelection) {
            int[] lSelectedRows = fTree.getSelectionRows();
            if (lSelectedRows == null || lSelectedRows.length <= 0) {
                lStartRow = 0;
            }
            else {
                // The search starts from the last selected row, and one row later if that row
                // already matches.
                lStartRow = lSelectedRows[lSelectedRows.length -1];
                //
                // If this row contains a match then go forward.
                //
                boolean lMatch = StringUtils.indexOf(
                    getStringFromRow(lStartRow), fFindString, 0, lMatchCase) != -1;
                if (lMatch && lStartRow != lEndRow) {
                    lStartRow++;
                }
                //
                // The matching row is the last one: beep and wrap to the
                // beginning or stop.
                //
                else if (lMatch && lStartRow == lEndRow) {
                    // With wrap on, the search continues from row 0. Without wrap, -1 skips the
                    // loop.
                    lStartRow = lWrap ? 0: -1;
                    MJUtilities.beep();
                }
            }
        }

        boolean lFound = false;
        //
        // Loop until we wrap, find it, or don't find it.
        //
        boolean  lBeep    = false;
        int      lIndex   = 0;
        int      lCount   = 0;
        int      lMaxCount = fTree.getRowCount();
        // The row count bound also ends the loop if the tree shrank.
        while (lStartRow != -1 && !lFound && lStartRow < fTree.getRowCount()) {
            String lString = getStringFromRow(lStartRow);
            lIndex = StringUtils.indexOf(lString, fFindString, lIndex, lMatchCase);
            lFound = (lIndex != -1);
            //
            // This is where whlole lWord is verified
            //
            if (lFound && lWholeWord) {
               lFound = StringUtils.isWholeWord(lString, fFindString);
            }
            if (lFound) {
                //
                // We're doing multi so kill the others.
                //
                fTree.removeSelectionRows(fTree.getSelectionRows());
                //
                // Select it and scroll to it.
                //
                fTree.setSelectionRow(lStartRow);
                if (lBeep) MJUtilities.beep();
            }
            //
            // Stop after every row has been checked once.
            //
            if (++lCount == lMaxCount) {
                lFound = true;
                MJUtilities.beep();
            }
            //
            // We're gonna iterate unless we wrap.
            //
            if (++lStartRow >= fTree.getRowCount()) {
                if (lWrap) {
                    lStartRow = 0;
                    lBeep = true;
                }
                else {
                    if (!lFound) MJUtilities.beep();
                }
            }
        }
        //
        // We're no longer in findselection mode.
        //
        fInFindSelection = false;
        fFirstFind = false;
    }


    /**
     * Replacing is not supported.
     *
     * @param aEvent Event holding info related to the finding process.
     */
    public void replace(FindEvent aEvent) { }

    /**
     * Replacing is not supported.
     *
     * @param aEvent Event holding info related to the finding process.
     */
    public void replaceAll(FindEvent aEvent) { }

    /**
     * Get the parent Frame by calling getParent until a Frame is found.
     *
     * @return Frame The parent Frame of this window.
     */
    public Frame getParentFrame()
    {
        // Walks up the parents. Returns null if no Frame is found.
        Component lComponent = this;
        while (true) {
            if (lComponent == null) {
                return null;
            }
            lComponent = lComponent.getParent();
            if (lComponent instanceof Frame) {
                return (Frame) lComponent;
            }
        }
    }

    /*
     * Clears the find parent listener.
     * @param aListener Listener used for docking information.
     */
    public void removeFindParentListener(FindParentListener aListener) {
        fFindListener = null;
        // Colors change to the unfocused set only while the Find dialog is being reparented.
        if (FindDialog.isReparenting()) {
            setDeactivatedColors();
        }
    }

    /*
     * Find parent listener for the find actions.
     */
    FindParentListener getFindParentListener() {
        return fFindListener;
    }

    /**
     * The find dialog of the Command History.
     */
    FindDialog getFindDialog() {
        return fFindDialog;
    }

    /**
     * Listener for when we gain/lose focus.
     */
    private class MyAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusGained(AppearanceFocusEvent aEvent)
        {
            setActiveColors();
        }

        public void appearanceFocusLost(AppearanceFocusEvent aEvent)
        {
            FindParentListener lParentListener = getFindParentListener();
            Component          lOppositeComp = aEvent.getFocusEvent().getOppositeComponent();
            FindDialog         lFindDialog = getFindDialog();
            // Focus moving to the Find dialog, or to a component inside it, keeps the active
            // selection colors so the match stays highlighted.
            if (lParentListener != null && lFindDialog != null) {
                if (lOppositeComp == lFindDialog) {
                    return;
                }
                if (SwingUtilities.getAncestorOfClass(lFindDialog.getClass(), lOppositeComp) != null) {
                    Component lAncestor = SwingUtilities.getAncestorOfClass(lFindDialog.getClass(),
                                                                         lOppositeComp);
                    if (lAncestor.equals(lFindDialog)) {
                        return;
                    }
                }
            }
            setDeactivatedColors();
        }
    }

    /*
     * Sets color for the unfocused state.
     */
    private void setDeactivatedColors() {
        // The unfocused selection colors come from MJUtilities for this component.
        fHistoryRenderer.setBackgroundSelectionColor(
            MJUtilities.getSecondarySelectionBackground(this));
            fHistoryRenderer.setTextSelectionColor(
            MJUtilities.getSecondarySelectionForeground(this));
        repaint();
    }

    /*
     * Sets the colors to active colors.
     */
    private void setActiveColors() {
        fHistoryRenderer.setBackgroundSelectionColor(SystemColor.textHighlight);
        fHistoryRenderer.setTextSelectionColor(SystemColor.textHighlightText);
        repaint();
    }

    /**
     * Returns the text of the given row.
     *
     * @param aRow The row index.
     */
    private String getStringFromRow(int aRow) {
        // Every node created in this class holds a String, so the cast holds for any shown row.
        TreePath lTreePath = fTree.getPathForRow(aRow);
        DefaultMutableTreeNode lNode =
            (DefaultMutableTreeNode)lTreePath.getLastPathComponent();
        return (String)lNode.getUserObject();
    }

    /*
     * Invokes the Find dialog.
     */
    private class FindDialogAction extends MJAbstractAction {

        public FindDialogAction() {
            super(MJUtilities.intlString("action.Find"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                  MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
        }

        public void actionPerformed(ActionEvent event) {
            // The dialog opens with the last search string and options. fFirstFind marks the next
            // findForward.
            fFindDialog = FindDialog.invoke(CmdHistoryWindow.this, fFindString, fFindOptions);
            fFirstFind = true;
        }
    }

    /**
     * Listener for the various client events.
     */
    private class ClientListener extends DTClientAdapter
    {
        /*
         * Registers with the find dialog if not yet attached.
         */
        public void clientActivated(DTClientEvent aEvent) {
            // Registers with the Find dialog, as in PopulateThread, when no find parent listener
            // is attached.
            if (fFindListener == null) {
                FindDialog.registerComponent(CmdHistoryWindow.this,
                                             new String[] {"Command History"},
                                             2,
                                             "Command History");
            }
        }

        /*
         * Tells the find parent listener that the client was docked.
         */
        public void clientDocked(DTClientEvent aEvent) {
            FindParentListener lListener = fFindListener;
            if (lListener != null) {
               lListener.docked(CmdHistoryWindow.this);
            }
        }

        /*
         * Tells the find parent listener that the client was undocked.
         */
        public void clientUndocked(DTClientEvent aEvent) {
            FindParentListener lListener = fFindListener;
            if (lListener != null) {
               lListener.undocked(CmdHistoryWindow.this);
            }
        }

        /*
         * Tells the find parent listener that the client is closing and
         * unregisters from the find dialog.
         */
        public void clientClosed(DTClientEvent aEvent) {
            FindParentListener lListener = fFindListener;
            if (lListener != null) {
               // The listener is notified before unregistering.
               lListener.closing(CmdHistoryWindow.this);
            }
            FindDialog.unregister(CmdHistoryWindow.this);
        }
    }
    private static void deleteSelForTesting() {
	sHistoryWindow.deleteSelectedCommands(false);
    }
    private static synchronized Boolean isDoneLoading() {
	// True once PopulateThread has finished its run.
	return sHistoryWindow.fIsPopulated;
    }
}
