package com.mathworks.mde.cmdhist;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.TreeSearchable;
import com.jidesoft.swing.event.SearchableEvent;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.util.SearchableHelper;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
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
import com.mathworks.widgets.Dialogs;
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
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Command History window.
 */
public class CmdHistoryWindow extends DTClientBase implements FindClientInterface {


    private static final String NEWLINE = "\n";
    private static final String EVAL_SEL = "evaluate-selection";
    private static final String sCONTEXT = "CommandHistory";

    // Local ResourceBundle
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist"); //$NON-NLS-1$

    private static CmdHistoryWindow sHistoryWindow;  // the only window - only one allowed
    private static String sCmdHistoryName = sRes.getString("title"); //$NON-NLS-1$

    private CmdHistory fHistory;

    // Vector of commands, passed from the CmdHistory object.
    private Vector fHistoryCommands;

    // Has the window been populated with contents or is it still being loaded?
    // Assume not populated until populate() method is called.
    // To be accessed by Matlab for testing
    private boolean fIsPopulated = false;

    private HistoryTree fTree;
    private MJScrollPane fScrolledTree;
    private DefaultTreeModel fModel;
    private DefaultMutableTreeNode fTopNode;
    private DefaultMutableTreeNode fCurrentDateNode;
    private ColorTreeRenderer fHistoryRenderer;

    // Number of commands sent for execution from this window that have not
    // yet come back as added commands. While it is nonzero, added commands
    // do not scroll the tree to the bottom.
    private int fPendingCommands = 0;

    private DropTargetListener fDropTargetListener = null;
    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;

    // Actions and action strings
    private CopyAction fCopyAction;
    private CutAction fCutAction;
    private PrintAction fPrintAction;
    private PrintSelectionAction fPrintSelectionAction;
    private PageSetupAction fPageSetupAction;
    private EvalAction fEvalAction;
    private CreateMFileAction fCreateMFileAction;
    private CreateShortcutAction fCreateShortcutAction;
    private ProfileCodeAction fProfileCodeAction;
    private DeleteSelectionAction fDeleteSelectionAction;
    private DeleteToSelectionAction fDeleteToSelectionAction;
    private DeleteEntireHistoryAction fDeleteEntireHistoryAction;
    private FindDialogAction fFindAction;

    // Popup menu
    private MJPopupMenu fPopupMenu;

    // Printer
    private CmdHistoryPrinter fPrinter;
    private Dimension fPreviousSize;

    // Find support
    private FindDialog fFindDialog;
    private FindParentListener fFindListener;
    private String fFindString = ""; //$NON-NLS-1$
    private int fFindOptions = 0;
    private boolean fFirstFind = false;

    // Set while find changes the selection, so that the selection listener
    // does not extend the selection to the children of dates.
    private boolean fInFindSelection = false;
    private static final int END_INDEX = -1;

    /**
     * Creates the window; used for testing.
     */
    public static void main(String[] args) {
        CmdHistoryWindow.getInstance();
    }

    /**
     * Create a new CmdHistoryWindow object. 
     *  - Use getInstance() instead.
     *
     * @see getInstance
     */
    private CmdHistoryWindow() {
        super();
        this.setLayout(new BorderLayout());

        this.setName("Command History"); //$NON-NLS-1$
        // The menu bar has to be built before createTree(), which installs fCopyAction and
        // fCutAction in the tree's action map. In the other order those actions would still be
        // null.
        this.setMenuBar(createMenuBar());

        // The singleton is published before getInstance() calls createTree() and populate(), so
        // code reached from those calls that reads sHistoryWindow sees this instance.
        sHistoryWindow = this;
    }

    /**
     * Returns the only allowed instance of this object.
     *
     * @return sole CmdHistoryWindow object.
     */
    public static CmdHistoryWindow getInstance() {
        // Only the first call builds the window. Later calls return the same object, whether or
        // not background population has finished.
        if (sHistoryWindow == null) {
            sHistoryWindow = new CmdHistoryWindow();
            sHistoryWindow.createTree();
            // populate() starts a background thread and returns at once, so the returned window
            // may still be empty; fIsPopulated reports when loading has finished.
            sHistoryWindow.populate();
        }
        return sHistoryWindow;
    }

    private void createTree() {
        fTopNode = new DefaultMutableTreeNode("Top Level"); //$NON-NLS-1$
        fTree = new HistoryTree();
        fTree.setLargeModel(true);
        fTree.setRowHeight(20);
        fTree.setName("Command History Tree"); //$NON-NLS-1$

        // Command History
        fTree.getAccessibleContext().setAccessibleName(sCmdHistoryName);

        // Create the model, register the root, then make the root invisible to
        // avoid showing the root in the tree.
        fModel = new DefaultTreeModel(fTopNode);
        fTree.setModel(fModel);
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);

        // Set the selection mode
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        fTree.setRightSelectionEnabled(true);

        TreeSelectionListener treeListener = new CmdHistTreeSelectionListener();
        fTree.addTreeSelectionListener(treeListener);

        // Enable cell viewing
        fTree.setCellViewerEnabled(true);

        // Install selection action for copy and cut action
        fTree.getActionMap().put("copy", fCopyAction); //$NON-NLS-1$
        // Binding under the names "copy" and "cut" sends the tree's standard copy and cut
        // keystrokes to these actions, so the keyboard copies command text. Both actions must
        // already exist, which is why createMenuBar() runs first.
        fTree.getActionMap().put("cut", fCutAction);   //$NON-NLS-1$

        // Set up colors and track preference changes
        setBackgroundColor();
        setForegroundColor();
        CmdHistColorListener colorListener = new CmdHistColorListener();
        ColorPrefs.addColorListener("ColorsText", colorListener); //$NON-NLS-1$
        ColorPrefs.addColorListener("ColorsBackground", colorListener); //$NON-NLS-1$

        // Set antialiasing and track changes.
        fTree.setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
        AntialiasedFontPrefs.addAAListener(new AntialiasedFontListener() {
            public void antialiasedChanged(boolean isAntialiased) {
                fTree.setAntialiased(isAntialiased);
            }
        });

        // Create our renderer and use its preferred height as the row height.
        fHistoryRenderer = new ColorTreeRenderer();
        // The renderer's preferred height replaces the fixed 20 set above, so rows fit the syntax
        // label at the current font.
        fTree.setRowHeight(fHistoryRenderer.getPreferredSize().height);
        fTree.setCellRenderer(fHistoryRenderer);

        // Mouse listener for popup triggers and double-click execution.
        MouseListener mouseListener = new CmdHistoryMouseAdapter();
        fTree.addMouseListener(mouseListener);

        // Add a listener for command execution and deletion
        KeyListener keyListener = new CmdHistoryKeyListener();
        fTree.addKeyListener(keyListener);

        // Turn off JTree keyboard find
        fTree.setFirstCharacterNavigationEnabled(false);

        // Add a property changed listener for property changed events. This
        // is used to enable menus appropriately.
        PropertyChangeListener changeListener = new CmdHistPropertyChangedListener();
        fTree.addPropertyChangeListener(changeListener);

        // Set the font
        setFont(FontPrefs.getFontForComponent(sCmdHistoryName));

        // Add a listener to track font changes.
        FontPrefs.addFontListener(sCmdHistoryName, new CmdHistFontListener());

        // Scroll pane containing the tree.
        fScrolledTree = new MJScrollPane(fTree);
        fScrolledTree.anchorToBottom();
        MJUtilities.initJIDE();
        // MJUtilities.initJIDE() is called first so that JIDE is set up before the searchable is
        // built.
        CWSearchableTree searchable = new CWSearchableTree(fTree);
        searchable.setSearchLabel(sRes.getString("jide.search_history") + " "); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static void invoke() {
        if (sHistoryWindow != null) {
            MLDesktop dt = MLDesktop.getInstance();
            // The window already exists, so it is only shown again.
            dt.showClient(sHistoryWindow, null, true);
        } else {
            getInstance();
            // On first use the window is created and then handed to the desktop as a new client.
            MLDesktop.getInstance().addClient(sHistoryWindow, "Command History");
        }
    }

    private void populate() {
        Thread populateThread = new PopulateThread();
        populateThread.start();
    }

    /**
     * Thread that populates and displays the Command History on the
     * screen.
     */
    private class PopulateThread extends Thread {
        /**
         * Builds the tree off the event thread, then hands the Swing work (adding the tree to the
         * panel) to the event thread through addTreeToPanel().
         */
        public void run() {

            // Register with the command History to detect Command change events,
            // and add the window's listener to the CmdHistory object.
            fHistory = CmdHistory.getInstance();

            // The history keeps this Vector, and commandAdded() later reads new entries from it by
            // index.
            fHistoryCommands = fHistory.getHistoryCommands();
            fHistory.addHistoryChangedListener(new MyHistoryChangedListener());

            // Walk through the current commands
            // fCurrentDateNode changes so start at top
            fCurrentDateNode = null;
            String command;
            DefaultMutableTreeNode child;
            for (int index = 0; index < fHistoryCommands.size(); index++) {
                command = (String) fHistoryCommands.elementAt(index);
                child = new DefaultMutableTreeNode(command);
                // Entries starting with "%--" become date nodes directly under the hidden root.
                // Every other entry goes under the latest date. The first entry must be a "%--"
                // entry, because fCurrentDateNode starts as null and a command before any date has
                // nothing to attach to.
                if (command.startsWith("%--")) { //$NON-NLS-1$
                    fTopNode.add(child);
                    fCurrentDateNode = child;
                } else {
                    fCurrentDateNode.add(child);
                }
            }

            // Add the tree component to the content pane.
            addTreeToPanel();

            // Create the drag listener & add it to the tree as a drag source
            // and as a drop target.
            fDropTargetListener = new DragListener();
            // The same DragListener is both the drop target listener and the drag gesture
            // listener. The cast below works because DragListener implements both interfaces.
            new DropTarget(fTree, fDropTargetListener);
            fDragSource = new DragSource();
            fDragGestureListener = (DragGestureListener) fDropTargetListener;
            // Gestures are recognized for copy or move, but startDrag always uses the copy cursor.
            fDragSource.createDefaultDragGestureRecognizer(fTree,
                    DnDConstants.ACTION_COPY_OR_MOVE, fDragGestureListener);

            MLDesktop dt = MLDesktop.getInstance();
            dt.addClientListener(CmdHistoryWindow.this, new ClientListener());

            // Listen for focus events
            AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
            dispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
            fTree.addFocusListener(dispatcher);

            // Set up key bindings for copy and "Evaluate Selection"
            ActionMap actionMap = fTree.getActionMap();
            InputMap input = fTree.getInputMap(
                    JComponent.WHEN_FOCUSED);
            MInputMap newInput = new MInputMap();
            // The new map takes the tree's current map as its parent, so the default tree bindings
            // keep working and only the keys below are added.
            newInput.setParent(input);

            // The action command key set in createMenuBar() ties the Ctrl+Insert binding to
            // fCopyAction.
            actionMap.put(fCopyAction.getValue(CopyAction.ACTION_COMMAND_KEY),
                    fCopyAction);
            newInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK),
                    fCopyAction.getValue(CopyAction.ACTION_COMMAND_KEY));
            actionMap.put(EVAL_SEL, fEvalAction);
            // This keystroke (F9, or Shift+F7 on Macintosh) must match the accelerator given to
            // fEvalAction in createMenuBar(), so the menu shows the key that actually works.
            newInput.put(KeyStroke.getKeyStroke(
                            PlatformInfo.isMacintosh() ? KeyEvent.VK_F7 : KeyEvent.VK_F9,
                            PlatformInfo.isMacintosh() ? InputEvent.SHIFT_MASK : 0),
                    EVAL_SEL);
            fTree.setInputMap(JComponent.WHEN_FOCUSED, newInput);

            // Register for Find support
            if (fFindListener == null) {
                // Registration happens only while no Find parent listener is set.
                // ClientListener.clientActivated() repeats this check, so the window re-registers
                // after clientClosed() unregisters it.
                FindDialog.registerComponent(CmdHistoryWindow.this, new String[]{"Command History"}, 2, "Command History"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Populated now - signal population is done.
            fIsPopulated = true;  // atomic
        }
    }

    // Listener for selection changes, used to make sure print selection is
    // enabled/disabled appropriately and that selecting an expanded date
    // also selects its commands.
    private class CmdHistTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            // Print Selection is enabled exactly when at least one row is selected.
            fPrintSelectionAction.setEnabled(
                    (fTree != null) &&
                            (fTree.getSelectionPaths() != null) &&
                            (fTree.getSelectionPaths().length > 0));

            TreePath[] paths = e.getPaths();
            if (paths != null) {
                TreePath lead = e.getNewLeadSelectionPath();
                if (lead != null) {
                    TreePath prev = e.getOldLeadSelectionPath();
                    // Scrolls only when the lead row actually changes. Setting x to 0 keeps the
                    // left edge in view, so the view moves vertically rather than sideways.
                    if (prev == null || !lead.equals(prev)) {
                        int loc = fTree.getRowForPath(lead);
                        Rectangle r = fTree.getRowBounds(loc);
                        r.x = 0;
                        fTree.scrollRectToVisible(r);
                    }
                }

                // Walk through list of paths looking for added dates
                for (int uu = 0; uu < paths.length; uu++) {
                    TreePath path = paths[uu];

                    if (e.isAddedPath(path)) {
                        DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                        int loc = fTree.getRowForPath(path);
                        // Find sets fInFindSelection, so a date row matched by Find is selected on
                        // its own without its commands.
                        if (isExpandedDateNode(path) && !fInFindSelection) {
                            // Extend the selection to the date's immediate children.
                            int numChildren = pathNode.getChildCount();
                            // If the date is the only selected path, the anchor and lead have to
                            // be put back on it once the interval has been added.
                            boolean mustSetInfo = false;
                            if (fTree.getSelectionPaths().length == 1 && fTree.isPathSelected(path)) {
                                mustSetInfo = true;
                            }
                            // Rows of an expanded date's children follow the date directly. For
                            // example, a date at row 5 with 3 children adds rows 6 to 8.
                            fTree.addSelectionInterval(loc + 1, loc + numChildren);
                            if (mustSetInfo) {
                                // Runs after the current event, because addSelectionInterval moves
                                // the anchor and lead during this one. Afterwards a shift-click
                                // extends from the date.
                                SwingUtilities.invokeLater(new SetAnchorSelectionThread(path, path));
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isExpandedDateNode(TreePath path) {
        if (path != null) {
            DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            // Level 1 means a date, since dates are children of the hidden root. A date counts
            // only if it has commands and is expanded.
            if (pathNode.getLevel() == 1 && !(pathNode.isLeaf()) && fTree.isExpanded(path)) {
                return true;
            }
        }
        return false;
    }

    private class ContentsTreeExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent e) {
            // Don't care
        }

        public void treeExpanded(TreeExpansionEvent e) {
            // Select the commands under an expanded date that is selected
            TreePath path = e.getPath();
            // Expanding a date that is already selected also selects its commands, the same as
            // when an expanded date is selected.
            TreePath[] sel = fTree.getSelectionPaths();
            if (sel != null) {
                boolean found = false;
                for (int uu = 0; uu < sel.length; uu++) {
                    if (sel[uu].equals(path)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                    int loc = fTree.getRowForPath(path);
                    if (pathNode.getLevel() == 1 && !(pathNode.isLeaf())) {
                        int numChildren = pathNode.getChildCount();
                        // Adding the selection interval changes the anchor and lead paths;
                        // restore the anchor and move the lead to the last child.
                        TreePath oldAnchor = fTree.getAnchorSelectionPath();
                        fTree.addSelectionInterval(loc + 1, loc + numChildren);
                        // Example: a date at row 3 with 4 children selects rows 4 to 7, keeps the
                        // old anchor and puts the lead on row 7.
                        SwingUtilities.invokeLater(new SetAnchorSelectionThread(oldAnchor, fTree.getPathForRow(loc + numChildren)));
                    } else {
                        return;
                    } // if [date node]
                } // if [found]
            } // if [selections]
        }
    }

    /**
     * Posted with invokeLater, so it runs on the event thread after the current selection event. A
     * null path leaves that part of the selection unchanged.
     */
    private class SetAnchorSelectionThread implements Runnable {
        private TreePath fAnchorPath;
        private TreePath fLeadPath;

        public SetAnchorSelectionThread(TreePath anchorPath, TreePath leadPath) {
            fAnchorPath = anchorPath;
            fLeadPath = leadPath;
        }

        /**
         * Runs on the event thread. Each path is applied only if it is not null.
         */
        public void run() {
            if (fAnchorPath != null) {
                fTree.setAnchorSelectionPath(fAnchorPath);
            }
            if (fLeadPath != null) {
                fTree.setLeadSelectionPath(fLeadPath);
            }
        }
    }

    // External method to requestFocus on the tree. 
    public void requestFocus() {
        if (fTree != null) {
            fTree.requestFocus();
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (fTree != null) {
            fTree.setFont(font);
        }
    }

    private class CmdHistFontListener implements FontListener {
        public void fontChanged(Font font) {
            setFont(font);
        }
    }

    private class CmdHistColorListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            if (e.getPrefKey().equals("ColorsBackground")) { //$NON-NLS-1$
                setBackgroundColor();
            }
            if (e.getPrefKey().equals("ColorsText")) { //$NON-NLS-1$
                setForegroundColor();
            }
            // Repaints after any color preference change, because the renderer reads the tree's
            // colors at paint time.
            fTree.repaint();
        }
    }

    private void setBackgroundColor() {
        fTree.setBackground(ColorPrefs.getBackgroundColor());
        this.setBackground(ColorPrefs.getBackgroundColor());
    }

    private void setForegroundColor() {
        this.setForeground(ColorPrefs.getTextColor());
        fTree.setForeground(ColorPrefs.getTextColor());
    }

    // Create the menu bar
    private MJMenuBar createMenuBar() {
        // Create Actions. Add action command key value to copy action so it
        // can be bound in the input map.
        fCopyAction = new CopyAction();
        // This command key is what the Ctrl+Insert binding in PopulateThread refers to.
        fCopyAction.putValue(AbstractCopyAction.ACTION_COMMAND_KEY, "history-copy-action");
        fCutAction = new CutAction();
        fPrintAction = new PrintAction();
        fPrintAction.setEnabled(true);
        fPrintSelectionAction = new PrintSelectionAction();
        // Print Selection starts disabled. CmdHistTreeSelectionListener turns it on once something
        // is selected.
        fPrintSelectionAction.setEnabled(false);
        fPageSetupAction = new PageSetupAction();
        fEvalAction = new EvalAction();
        // Must stay the same keystroke as the EVAL_SEL input map binding in PopulateThread.
        fEvalAction.setAccelerator(KeyStroke.getKeyStroke(
                PlatformInfo.isMacintosh() ? KeyEvent.VK_F7 : KeyEvent.VK_F9,
                PlatformInfo.isMacintosh() ? InputEvent.SHIFT_MASK : 0));
        fCreateMFileAction = new CreateMFileAction();
        fCreateShortcutAction = new CreateShortcutAction();
        fProfileCodeAction = new ProfileCodeAction();
        fDeleteSelectionAction = new DeleteSelectionAction();
        fDeleteToSelectionAction = new DeleteToSelectionAction();
        fDeleteEntireHistoryAction = new DeleteEntireHistoryAction();
        fFindAction = new FindDialogAction();

        MJMenuBar mb = new MJMenuBar();

        // File menu
        MJMenuItem menuitem;
        MJMenu fileMenu = new MJMenu();
        mb.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);

        menuitem = new MJMenuItem(fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(menuitem);
        fileMenu.add(menuitem);

        menuitem = new MJMenuItem(fPrintAction);
        DTMenuMergeTag.PRINT.setTag(menuitem);
        fileMenu.add(menuitem);

        menuitem = new MJMenuItem(fPrintSelectionAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(menuitem);
        fileMenu.add(menuitem);

        // Edit menu
        MJMenu editMenu = new MJMenu();
        mb.add(editMenu);
        DTMenuMergeTag.EDIT.setTag(editMenu);

        menuitem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(menuitem);
        editMenu.add(menuitem);

        menuitem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(menuitem);
        editMenu.add(menuitem);

        menuitem = new MJMenuItem(fDeleteSelectionAction);
        MLMenuMergeTag.DELETE.setTag(menuitem);
        editMenu.add(menuitem);

        menuitem = new MJMenuItem(fFindAction);
        MLMenuMergeTag.FIND.setTag(menuitem);
        editMenu.add(menuitem);

        return mb;
    }

    private void createPopupMenu() {
        // This setting is static, so it applies to every popup menu created after this call, not
        // only this one.
        MJPopupMenu.setDefaultLightWeightPopupEnabled(false);
        // The popup is built lazily, on the first popup trigger.
        fPopupMenu = new MJPopupMenu();
        // Make the menu items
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

    // Whenever a command is added to the CmdHistory object, it triggers this
    // inner class to update the contents of the CmdHistoryWindow with the new
    // command.
    private class MyHistoryChangedListener implements HistoryChangedListener {
        /**
         * Responds to commandAdded events from the CmdHistory object.
         *
         * @param index Index of this new command in the CmdHistory Vector.
         * @param addToModel Whether to add this item to underlying model
         */
        public void commandAdded(int index, boolean addToModel) {
            // Create a node and add it to the current Date node.
            String command = (String) fHistoryCommands.elementAt(index);
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(command);
            // The selection is saved first, because the reload below drops it and collapses the
            // date; both are restored afterwards.
            TreePath[] treePaths = fTree.getSelectionPaths();
            // A "%--" entry becomes a new date only when the current date node is the root, which
            // is the case after deleteAllHistory() or after the current date has been deleted.
            // Otherwise it is filed as a command under the current date.
            fCurrentDateNode.add(newNode);
            if (newNode.getLevel() == 1 && command.startsWith("%--")) { //$NON-NLS-1$
                fCurrentDateNode = newNode;
                if (addToModel) {
                    // The new date was just appended, so its index is the last child of the root.
                    fModel.nodesWereInserted(
                            fTopNode, new int[]{fTopNode.getChildCount() - 1});
                }
            } else {
                if (addToModel) {
                    // Rebuilds the date's subtree. This collapses the date and clears the
                    // selection below it, which the next lines undo.
                    fModel.reload(fCurrentDateNode);
                }
                TreePath addedPath = new TreePath(fCurrentDateNode.getPath());
                fTree.expandPath(addedPath);
                if (treePaths != null) {
                    fTree.setSelectionPaths(treePaths);
                }

                // If no commands from this window are pending, scroll to bottom.
                if (fPendingCommands == 0) {
                    // Scrolls to the newest row only when no commands sent from this window are
                    // still on their way back. New commands that arrive while that count is above
                    // zero leave the view where it is.
                    int loc = fTree.getRowCount() - 1;
                    Rectangle r = fTree.getRowBounds(loc);
                    r.x = 0;
                    fTree.scrollRectToVisible(r);
                }

                // Count down commands that this window sent for execution.
                if (fPendingCommands > 0) {
                    // Counts down one returning entry for each command this window executed.
                    // Example: executing 3 selected rows sets the count to 3, and the 3 entries
                    // that come back do not scroll.
                    fPendingCommands--;
                }
            }
        }

        /**
         * Nothing to do here: the deletion code in this window removes tree nodes itself after
         * calling fHistory.remove().
         */
        public void commandRemoved(int index) {
        }

        /**
         * Responds to allCommandsRemoved events from the
         * CmdHistory object.
         */
        public void allCommandsRemoved() {
            deleteAllHistory();
        }

    }

    /**
     * Tree used for the history. It expands every row and turns off JTree's built-in prefix
     * navigation.
     */
    private class HistoryTree extends MJTree {
        public void expandAllNodes() {
            // getRowCount() is read again on every pass, because each expansion adds rows.
            // Children that become visible are visited as well.
            for (int i = 0; i < getRowCount(); i++) {
                TreePath treePath = getPathForRow(i);
                if (treePath != null) {
                    expandRecursively(treePath);
                }
            }
        }

        public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
            // Returning null turns off JTree's type-to-select, together with
            // setFirstCharacterNavigationEnabled(false) in createTree().
            return null;
        }
    }

    private void addTreeToPanel() {
        // Runs directly when already on the event thread, and otherwise is posted there.
        if (SwingUtilities.isEventDispatchThread()) {
            addTreeToPanelMethod();
        } else {
            SwingUtilities.invokeLater(new AddTreeToPanelThread());
        }
    }

    private class AddTreeToPanelThread implements Runnable {
        public void run() {
            addTreeToPanelMethod();
        }
    }

    private void addTreeToPanelMethod() {
        this.add(fScrolledTree, BorderLayout.CENTER);
        // Reload so the nodes built on the population thread show up in the tree.
        fModel.reload();
        fTree.expandAllNodes();
        // The expansion listener is added only after everything has been expanded, so the bulk
        // expansion above does not extend any selection.
        fTree.addTreeExpansionListener(new ContentsTreeExpansionListener());
        int lrow = fTree.getRowCount() - 1;
        Rectangle r = fTree.getRowBounds(lrow);
        // Setting x to 0 scrolls to the last row while keeping the left edge in view.
        r.x = 0;
        fTree.scrollRectToVisible(r);
        this.validate();
    }

    public void reloadModel() {
        if (SwingUtilities.isEventDispatchThread()) {
            reloadModelMethod();
        } else {
            SwingUtilities.invokeLater(new ReloadModelThread());
        }
    }

    private class ReloadModelThread implements Runnable {
        public void run() {
            reloadModelMethod();
        }
    }

    private void reloadModelMethod() {
        fModel.reload();
    }

    private class CmdHistoryMouseAdapter extends MouseAdapter {

        /**
         * Handles mousePressed events. We use
         * mousePressed and mouseReleased because a platform dependent
         * popup mouse event is triggered on a press for UNIX and on a
         * release for Windows.
         *
         * @param e MouseEvent to be dispatched.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }

        /**
         * Handles mouseReleased events. See mousePressed().
         *
         * @param e MouseEvent to be dispatched.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            } else if (e.getClickCount() == 2) {
                // A double click on release executes the selection; a popup trigger takes
                // precedence over it.
                executeSelectedCommands();

            }
        }

        private void showPopupMenu(MouseEvent e) {
            Object item = e.getSource();
            if (item instanceof Component) {
                if (fPopupMenu == null) {
                    createPopupMenu();
                }
                // Enables the actions for the current selection before the menu appears.
                enableCommands(); // Update action states for the current selection
                fPopupMenu.show((Component) item, e.getX(), e.getY());
            }
        }
    }

    private class CmdHistoryKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER) {
                executeSelectedCommands();
            } else if (keyCode == KeyEvent.VK_DELETE) {
                deleteSelectedCommands(true);
            }
        }
    }

    private class CmdHistPropertyChangedListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            enableCommands();
        }
    }

    /**
     * Returns a list of the items for confirmation dialogs shown by the
     * Command History.
     *
     * @return List of DialogItems. Currently one item, for deletion of a
     *         command.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        ConfirmationDialogPrefsPanel.DialogItem[] dia = new ConfirmationDialogPrefsPanel.DialogItem[1];
        // The key "CommandHistoryDeleteConfirm" must match the one passed to
        // showOptionalConfirmDialog in deleteSelectedCommands(), so this preference controls that
        // dialog.
        dia[0] = new ConfirmationDialogPrefsPanel.DialogItem(sRes.getString("chpp.delete_dialog"), "CommandHistoryDeleteConfirm", sCmdHistoryName, true);
        return (dia);
    }

    // Search for a TreePath in an array of TreePaths.
    private boolean hasTreePathInArray(TreePath[] paths, TreePath pathToFind) {
        for (int uu = 0; uu < paths.length; uu++) {
            if (paths[uu].equals(pathToFind)) {
                return true;
            }
        }
        return false;
    }

    // FOR TESTING ONLY:
    private static void deleteSelForTesting() {
        sHistoryWindow.deleteSelectedCommands(false);
    }

    // FOR TESTING ONLY:
    private static void deleteToSelectionForTesting() {
        sHistoryWindow.deleteToSelection(false);
    }

    // Delete selected commands, optionally asking first.
    private void deleteSelectedCommands(boolean askFirst) {
        if (fTree.isSelectionEmpty()) {
            return;
        }

        // Find the first unselected row after the lead selection
        int lead = fTree.getLeadSelectionRow();
        // The row to select after deletion is found before anything is removed, while row numbers
        // are still valid.
        TreePath[] paths = fTree.getSelectionPaths();
        int incr = 1;
        TreePath leadPath = fTree.getPathForRow(lead + incr);
        // Skips rows that are selected too. Example: lead row 7 with rows 8 and 9 also selected
        // stops at row 10. Past the last row, getPathForRow returns null and the loop stops.
        while (hasTreePathInArray(paths, leadPath)) {
            incr++;
            leadPath = fTree.getPathForRow(lead + incr);
        }
        // Records whether the last row was deleted, for the beep in selectAfterDelete().
        boolean wasLastSelected = (lead == (fTree.getRowCount() - 1));

        boolean proceed;
        int option = JOptionPane.YES_OPTION;
        if (askFirst) {
            // The same key "CommandHistoryDeleteConfirm" is used in getDialogItems(), which lists
            // this dialog among the confirmation preferences.
            option = Dialogs.showOptionalConfirmDialog(this,
                    sRes.getString("message.delete_commands"),
                    sCmdHistoryName,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    "CommandHistoryDeleteConfirm",
                    JOptionPane.OK_OPTION,
                    true
            );
        }
        // JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK in the OK/Cancel dialog
        // passes this test.
        proceed = (option == JOptionPane.YES_OPTION);

        if (proceed) {
            TreePath[] selectedPaths = fTree.getSelectionPaths();
            if (selectedPaths != null) {
                for (int uu = 0; uu < selectedPaths.length; uu++) {
                    if (option == JOptionPane.CANCEL_OPTION) {
                        break;
                    }

                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPaths[uu].getLastPathComponent();
                    if (treeNode.getUserObject() instanceof String) {
                        // The tree row is passed to fHistory.remove() as the history index. This
                        // relies on an entry's row matching its place in the history, as when
                        // every date above it is expanded.
                        int row = fTree.getRowForPath(selectedPaths[uu]);
                        boolean performedDeletion = false;
                        if (row != -1) {
                            if (!treeNode.isLeaf()) {
                                // Check and see if all the children are selected in treeNode
                                boolean allChildrenSelected = true;
                                // For a collapsed date the children are not checked, so selecting
                                // a collapsed date deletes all of its commands.
                                if (fTree.isExpanded(row)) {
                                    for (int ii = treeNode.getChildCount(); ii > 0; ii--) {
                                        TreePath childPath = fTree.getPathForRow((row + ii));
                                        if (!fTree.isPathSelected(childPath)) {
                                            allChildrenSelected = false;
                                            break;
                                        }
                                    }
                                }

                                if (allChildrenSelected) {
                                    // Children are removed from the highest row down, so lower
                                    // rows keep their numbers. Example: a date at row 4 with 2
                                    // children removes rows 6 and 5, then the date at row 4.
                                    for (int ii = treeNode.getChildCount(); ii > 0; ii--) {
                                        fHistory.remove(row + ii);
                                    }
                                    fHistory.remove(row);
                                    performedDeletion = true;
                                }
                            } else {
                                fHistory.remove(row);
                                performedDeletion = true;
                            }
                            if (performedDeletion) {
                                // When the current date is deleted, the root becomes current and a
                                // new starting tag line is written. That line becomes the next
                                // date (see commandAdded).
                                if (treeNode == fCurrentDateNode) {
                                    fCurrentDateNode = fTopNode;
                                    CmdHistoryIO.addStartingTagLine();
                                }
                                fModel.removeNodeFromParent(treeNode);
                            }
                        }
                    }
                }
                // Selects the row that followed the deleted ones, or the last row if there is
                // none.
                selectAfterDelete(leadPath, wasLastSelected);
            }
        }
    }

    private void selectAfterDelete(TreePath selPath, boolean wasLast) {
        // Default selection is selPath, but moves past selPath if it is an
        // expanded date.
        int loc = fTree.getRowForPath(selPath);

        if (selPath != null) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
            int numKids = treeNode.getChildCount();
            // Moves row by row while the candidate is an expanded date with commands, so the
            // selection does not land on a date header.
            while (isExpandedDateNode(selPath) && numKids > 0 && loc < fTree.getRowCount()) {
                selPath = fTree.getPathForRow(loc++);
            }
        }

        // Falls back to the last row when the target is gone or no longer visible.
        if (selPath == null || loc == -1) {
            selPath = fTree.getPathForRow(fTree.getRowCount() - 1);
        }

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
        // Beeps when the last row was deleted and the selection ends on the empty current date.
        if (treeNode == fCurrentDateNode && treeNode.getChildCount() == 0 && fTree.getRowCount() > 1 && wasLast) {
            java.awt.Toolkit.getDefaultToolkit().beep();
        }

        if (selPath != null) {
            fTree.setSelectionPath(selPath);
        }
    }

    // Returns the selected entries as newline-separated text.
    // Collapsed date folders contribute all their children too.
    private String getSelectedCommands() {
        // Returns an empty string when nothing is selected. Otherwise each entry ends with a
        // newline.
        String selString = ""; //$NON-NLS-1$
        if (fTree.isSelectionEmpty()) {
            return selString;
        }

        DefaultMutableTreeNode treeNode;
        TreePath[] selectedPaths = getSortedTreePaths(fTree.getSelectionPaths());
        for (int uu = 0; uu < selectedPaths.length; uu++) {
            treeNode = (DefaultMutableTreeNode) selectedPaths[uu].getLastPathComponent();
            if (treeNode.getUserObject() instanceof String) {
                selString += (String) treeNode.getUserObject() + NEWLINE;
                // The commands of a collapsed date are hidden and cannot be selected, so they are
                // added with the date. An expanded date gives only its own line.
                if (treeNode.getChildCount() > 0 && fTree.isCollapsed(selectedPaths[uu])) {
                    for (int kk = 0; kk < treeNode.getChildCount(); kk++) {
                        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) treeNode.getChildAt(kk);
                        selString += (String) childNode.getUserObject() + NEWLINE;
                    }
                }
            }
        }
        return selString;
    }

    // Send selected command to the command window.
    private void executeSelectedCommands() {
        if (fTree.isSelectionEmpty()) {
            return;
        }

        DefaultMutableTreeNode treeNode;
        TreePath[] selectedPaths = getSortedTreePaths(fTree.getSelectionPaths());
        // Counted before the commands are sent, so that commandAdded() does not scroll for the
        // entries that come back.
        fPendingCommands = 0;
        for (int uu = 0; uu < selectedPaths.length; uu++) {
            treeNode = (DefaultMutableTreeNode) selectedPaths[uu].getLastPathComponent();
            // Only leaf entries are sent. Dates that have commands are skipped.
            if (treeNode.isLeaf() && treeNode.getUserObject() instanceof String) {
                fPendingCommands++;
                MLExecuteServices.executeCommand((String) treeNode.getUserObject());
            }
        }
    }

    // Copy selected command strings to clipboard.
    private void copySelectedCommands() {
        if (fTree.isSelectionEmpty()) {
            return;
        }

        String copiedString = getSelectedCommands();
        // Trimming drops the trailing newline. If the result is empty, the clipboard is left
        // unchanged.
        copiedString = copiedString.trim();
        if (copiedString.length() > 0) {
            MJClipboard.getMJClipboard().setContents(copiedString, null);
            // On X Windows the primary selection is set too, so middle-click pasting also works.
            if (PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(copiedString);
            }
        }
    }

    // Generate sorted array of TreePaths from unsorted array.
    private TreePath[] getSortedTreePaths(TreePath[] paths) {
        // The result is written back into the given array, and that array is returned.
        int numPaths = paths.length;
        Vector numPathsVector = new Vector(numPaths);
        for (int uu = 0; uu < paths.length; uu++) {
            // Paths that are not shown have row -1. They sort first and turn into null after the
            // mapping back.
            numPathsVector.addElement(new Integer(fTree.getRowForPath(paths[uu])));
        }
        Collections.sort(numPathsVector);
        int nextLoc;
        for (int uu = 0; uu < numPathsVector.size(); uu++) {
            nextLoc = ((Integer) (numPathsVector.elementAt(uu))).intValue();
            // Example: rows {9, 2, 5} come back as the paths of rows 2, 5, 9.
            paths[uu] = fTree.getPathForRow(nextLoc);
        }
        return paths;
    }

    // Enable or disable copy, cut, execute based on selection state
    private void enableCommands() {
        boolean enabled = !fTree.isSelectionEmpty();
        fCopyAction.setEnabled(enabled);
        fCutAction.setEnabled(enabled);
        fEvalAction.setEnabled(enabled);
        fCreateMFileAction.setEnabled(enabled);
        fCreateShortcutAction.setEnabled(enabled);
        fDeleteSelectionAction.setEnabled(enabled);
        fProfileCodeAction.setEnabled(enabled);
        int[] loc = fTree.getSelectionRows();
        // Delete To Selection needs exactly one selected row.
        boolean deleteToExclusions = loc != null && loc.length == 1;
        fDeleteToSelectionAction.setEnabled(deleteToExclusions);
    }

    // ========================================================
    // Inner Classes for Action Listener (in menu and popup).
    // ========================================================

    private class CopyAction extends AbstractCopyAction {

        public void actionPerformed(ActionEvent e) {
            copySelectedCommands();
        }
    }

    private class CutAction extends AbstractCutAction {
        public void actionPerformed(ActionEvent e) {
            // The copy runs first, then the rows are deleted without asking.
            copySelectedCommands();
            deleteSelectedCommands(false);
        }
    }

    private class PrintAction extends AbstractPrintAction {
        public void actionPerformed(ActionEvent e) {
            if (fPrinter == null) {
                fPrinter = CmdHistoryPrinter.getInstance();
            }
            fPrinter.print(fTree);
        }
    }

    private class PrintSelectionAction extends AbstractPrintSelectionAction {
        public void actionPerformed(ActionEvent e) {
            if (fPrinter == null) {
                fPrinter = CmdHistoryPrinter.getInstance();
            }
            fPrinter.print(new SelectionList(getSelectedStrings()));
        }

        // List of the selected entries, used for printing.
        private class SelectionList extends MJList {
            SelectionList(String[] selections) {
                super(selections);
                // The list uses the same syntax renderer as the tree, so printed selections look
                // like the window.
                this.setCellRenderer(new ColorTreeRenderer());
            }
        }
    }

    class PageSetupAction extends AbstractPageSetupAction {
        public void actionPerformed(ActionEvent e) {
            if (fPrinter == null) {
                fPrinter = CmdHistoryPrinter.getInstance();
            }
            fPrinter.pageSetup();
        }
    }

    private class EvalAction extends MJAbstractAction {

        public EvalAction() {
            super(sRes.getString("action.eval_selection")); //$NON-NLS-1$
            putValue("ActionContext", sCONTEXT); //$NON-NLS-1$
            putValue(ACTION_COMMAND_KEY, EVAL_SEL);
            registerAccelerator();
            setComponentName("eval_selection_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            executeSelectedCommands();
        }
    }

    private class CreateMFileAction extends MJAbstractAction {

        public CreateMFileAction() {
            super(sRes.getString("action.create_mfile")); //$NON-NLS-1$
            setComponentName("create_mfile_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            MLEditorServices.newDocument(getSelectedCommands());
        }
    }

    private class CreateShortcutAction extends MJAbstractAction {

        public CreateShortcutAction() {
            super(sRes.getString("action.create_shortcut")); //$NON-NLS-1$
            setComponentName("create_shortcut_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            ShortcutEditor.invoke(null, getSelectedCommands(), ShortcutUtils.getDefaultToolbarCategoryName());
        }
    }

    private class ProfileCodeAction extends MJAbstractAction {

        public ProfileCodeAction() {
            super(sRes.getString("action.profile_code")); //$NON-NLS-1$
            setComponentName("profile_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            final String[] selectedCommands = getSelectedStrings();
            // The commands are queued in this order: profiling on, the selected commands in row
            // order, then the profile viewer.
            MLExecuteServices.executeCommand("profile on"); //$NON-NLS-1$
            for (int uu = 0; uu < selectedCommands.length; uu++) {
                MLExecuteServices.executeCommand(selectedCommands[uu]);
            }
            MLExecuteServices.executeCommand("profile viewer"); //$NON-NLS-1$
        }
    }

    // Returns the selected entries as an array, in row order. Collapsed
    // date folders contribute all their children too.
    private String[] getSelectedStrings() {
        if (fTree.isSelectionEmpty()) {
            return new String[0];
        }

        TreePath[] selectedPaths = getSortedTreePaths(fTree.getSelectionPaths());
        List selectedStrings = new LinkedList();

        DefaultMutableTreeNode treeNode;
        for (int uu = 0; uu < selectedPaths.length; uu++) {
            treeNode = (DefaultMutableTreeNode) selectedPaths[uu].getLastPathComponent();
            if (treeNode.getUserObject() instanceof String) {
                String strings = (String) treeNode.getUserObject();
                selectedStrings.add(strings);
            }

            // If the node has children and is not expanded, add child strings
            // to selected string.
            if (treeNode.getChildCount() > 0 && fTree.isCollapsed(selectedPaths[uu])) {
                // Collapsed dates contribute their hidden commands, the same as in
                // getSelectedCommands().
                for (int kk = 0; kk < treeNode.getChildCount(); kk++) {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) treeNode.getChildAt(kk);
                    if (childNode.getUserObject() instanceof String) {
                        selectedStrings.add(((String) childNode.getUserObject()));
                    }
                }
            }
        }
        // Returns an array with one entry per line, without newlines.
        return (String[]) selectedStrings.toArray(new String[0]);
    }

    private class DeleteSelectionAction extends MJAbstractAction {
        public DeleteSelectionAction() {
            super(sRes.getString("action.delete_selection")); //$NON-NLS-1$
            setComponentName("delete_selection_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            deleteSelectedCommands(true);
        }
    }

    private class DeleteToSelectionAction extends MJAbstractAction {
        public DeleteToSelectionAction() {
            super(sRes.getString("action.delete_to_selection")); //$NON-NLS-1$
            setComponentName("delete_to_selection_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            deleteToSelection(true);
        }
    }

    // Delete everything in the history that comes before the first selected
    // entry, except the current date.
    private void deleteToSelection(boolean askFirst) {
        if (fTree.isSelectionEmpty()) {
            return;
        }

        // When askFirst is false, deletion goes ahead without a dialog.
        int option = JOptionPane.YES_OPTION;
        if (askFirst) {
            option = MJOptionPane.showConfirmDialog(
                    this,
                    sRes.getString("message.delete_to_selected"),
                    sCmdHistoryName,
                    JOptionPane.YES_NO_OPTION);
        }

        if (option == JOptionPane.YES_OPTION) {
            TreePath[] paths = fTree.getSelectionPaths();
            // The action is enabled only for a single selected row, so paths[0] is that row.
            int startingLoc = fTree.getRowForPath(paths[0]);
            // The current date's row is never removed from the history, even if it lies above the
            // selection.
            int firstLoc = fTree.getRowForPath(new TreePath(fCurrentDateNode.getPath()));
            // Removes rows from just above the selection up to row 0, so rows still to visit keep
            // their numbers. Example: selection at row 4 and current date at row 2 removes rows 3,
            // 1 and 0.
            for (int uu = (startingLoc - 1); uu >= 0; uu--) {
                if (uu == firstLoc) {
                    continue;
                }
                fHistory.remove(uu);
            }

            // If the row path is a command (level 2), remove the commands before it
            // under its date, then all earlier dates. If the row path is a date,
            // remove all earlier dates.
            DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
            // Level 2 is a command inside a date, and level 1 is a date.
            int level = pathNode.getLevel();
            DefaultMutableTreeNode parent = pathNode;
            if (level == 2) {
                parent = (DefaultMutableTreeNode) pathNode.getParent();
                int nodeLoc = parent.getIndex(pathNode);
                // Earlier commands under the same date are removed, highest index first.
                for (int uu = (nodeLoc - 1); uu >= 0; uu--) {
                    DefaultMutableTreeNode kid = (DefaultMutableTreeNode) parent.getChildAt(uu);
                    fModel.removeNodeFromParent(kid);
                }
            }

            int parentLoc = fTopNode.getIndex(parent);
            // Removes every date above the selection's date from the tree, highest index first.
            for (int jj = (parentLoc - 1); jj >= 0; jj--) {
                DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) fTopNode.getChildAt(jj);
                fModel.removeNodeFromParent(oldParent);
            }
        }
    }

    private class DeleteEntireHistoryAction extends MJAbstractAction {
        public DeleteEntireHistoryAction() {
            super(sRes.getString("action.delete_entire_history")); //$NON-NLS-1$
            setComponentName("clear_entire_history_action"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            int option = MJOptionPane.showConfirmDialog(
                    CmdHistoryWindow.this,
                    sRes.getString("message.delete_entire_history"),
                    sCmdHistoryName,
                    JOptionPane.YES_NO_OPTION);
            if (option == javax.swing.JOptionPane.YES_OPTION) {
                // removeAll() fires allCommandsRemoved(), which clears the tree through
                // deleteAllHistory().
                fHistory.removeAll();
            }
        }
    }

    private void deleteAllHistory() {
        // Clears every node under the root.
        fTopNode.removeAllChildren();
        // With the root as current date, the next "%--" entry becomes a new date (see
        // commandAdded).
        fCurrentDateNode = fTopNode;
        CmdHistoryIO.addStartingTagLine();
        // Reloads only from the root, so the whole tree is redrawn empty.
        fModel.reload(fTopNode);
    }

    // ===================================================================
    // Inner class to provide drag and drop support: drag from, drop onto.
    // ===================================================================

    /**
     * Implements drag and drop for the history tree. Selected commands can be
     * dragged out as text; drops onto the tree are rejected.
     */
    class DragListener implements DragGestureListener, DragSourceListener,
            DropTargetListener {

        // =================================================
        // Methods of DragGestureListener Listener Interface
        // =================================================

        /**
         * Starts a drag of the selected commands when a drag gesture is
         * recognized.
         *
         * @param event DragGestureEvent received
         */
        public void dragGestureRecognized(DragGestureEvent event) {
            // Does nothing when nothing is selected.
            if (fTree.isSelectionEmpty()) {
                return;
            }

            String stringsToDrag = null;
            TreePath[] selectedPaths = getSortedTreePaths(fTree.getSelectionPaths());
            DefaultMutableTreeNode treeNode;
            for (int uu = 0; uu < selectedPaths.length; uu++) {
                treeNode = (DefaultMutableTreeNode) selectedPaths[uu].getLastPathComponent();
                // Only leaf entries are dragged, so a selected collapsed date adds nothing here,
                // unlike copy.
                if (treeNode.isLeaf() && treeNode.getUserObject() instanceof String) {
                    if (stringsToDrag == null) {
                        stringsToDrag = (String) treeNode.getUserObject();
                    } else {
                        // Entries are joined with newlines, and there is no trailing newline.
                        stringsToDrag = stringsToDrag.concat(NEWLINE + (String) treeNode.getUserObject());
                    }
                }
            }

            // Nothing to drag.
            if (stringsToDrag == null) {
                // No drag starts when the selection holds only dates.
                return;
            }

            // the type of data that is being dragged.
            StringSelection selection = new StringSelection(stringsToDrag);

            // starts the drag operation.
            fDragSource.startDrag(event,
                    MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY),
                    MJDragCursorUtilities.getMacImageToDrag(),
                    new Point(0, 0), selection, this);
        }

        // ===========================================
        // Methods of Drag Source Listener Interface
        // ===========================================

        /**
         * Sets the copy cursor when the drag enters a target.
         *
         * @param event DragSourceDragEvent received
         */
        public void dragEnter(DragSourceDragEvent event) {
            // The copy cursor is kept whatever action the user picks. It is set only when the
            // current cursor differs.
            Cursor cursor = null;
            Cursor currentCursor = event.getDragSourceContext().getCursor();
            switch (event.getUserAction()) {
                case DnDConstants.ACTION_COPY:
                    if (!(currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))) {
                        cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                    }
                    break;
                default:
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            }

            if (cursor != null) {
                // Sets drag cursors.
                event.getDragSourceContext().setCursor(cursor);
            }
        }

        /**
         * Resets the drag cursor when the drag leaves a target.
         *
         * @param event DragSourceEvent received
         */
        public void dragExit(DragSourceEvent event) {
            event.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
        }

        /**
         * Sets the copy cursor while dragging over a target.
         *
         * @param dsde DragSourceDragEvent received
         */
        public void dragOver(DragSourceDragEvent dsde) {
            Cursor cursor = null;
            Cursor currentCursor = dsde.getDragSourceContext().getCursor();
            switch (dsde.getUserAction()) {
                case DnDConstants.ACTION_COPY:
                    if (!(currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))) {
                        cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                    }
                    break;
                default:
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            }

            if (cursor != null) {
                // Sets drag cursors.
                dsde.getDragSourceContext().setCursor(cursor);
            }
        }

        /**
         * Required override method to complete the drag and drop process.
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            // currently empty
        }

        /**
         * Override method to change the drop action. (Not needed with just one
         * action)
         */
        public void dropActionChanged(DragSourceDragEvent dsde) {
            // currently empty
        }

        /**
         * Override method to indicate the start of a drag. Currently empty.
         */
        public void dragEnter(DropTargetDragEvent dtde) {
            // currently empty
        }

        /**
         * Override method to indicate a exit of a drag. Currently empty.
         */
        public void dragExit(DropTargetEvent dtde) {
            // currently empty
        }

        /**
         * Rejects drags over the tree.
         *
         * @param dtde DropTargetDragEvent received
         */
        public void dragOver(DropTargetDragEvent dtde) {
            // currently reject all drag requests
            dtde.rejectDrag();
        }

        /**
         * Rejects drops onto the tree.
         *
         * @param dtde DropTargetDropEvent received
         */
        public void drop(DropTargetDropEvent dtde) {
            // currently reject all drop requests.
            dtde.rejectDrop();
        }

        /**
         * Required override method to change the drop action.
         *
         * @param dtde DropTargetDragEvent received.
         */
        public void dropActionChanged(DropTargetDragEvent dtde) {
            // not needed.
        }

    } // class CmdHistoryWindow.DragListener

    /*
     * Inner class to render entries in the tree and in lists with syntax highlighting.
     */
    class ColorTreeRenderer extends DefaultTreeCellRenderer implements ListCellRenderer {
        private SyntaxTextLabel fLabel;

        /**
         * One SyntaxTextLabel is shared by all cells and set up again for each cell it draws.
         */
        public ColorTreeRenderer() {
            super();
            fLabel = new SyntaxTextLabel(0);
            fLabel.setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // List cells are drawn with the tree's font and colors, as leaves that are not
            // expanded, using the list index as the row.
            return getTreeCellRendererComponent(fTree, value, isSelected, false, true, index, cellHasFocus);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // For these nodes the text is the node's user object, that is, the history string.
            String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);

            // Clearing the preferred size first lets the label measure this value. Otherwise the
            // size fixed for the previous cell would carry over.
            fLabel.setPreferredSize(null);
            fLabel.setText(stringValue, false);
            fLabel.setFont(tree.getFont());
            fLabel.setSelected(selected);

            if (selected) {
                // The selection colors come from the renderer and are switched by
                // setActiveColors() and setDeactivatedColors().
                fLabel.setBackground(getBackgroundSelectionColor());
                fLabel.setForeground(getTextSelectionColor());
            } else {
                fLabel.setBackground(fTree.getBackground());
                fLabel.setForeground(fTree.getForeground());
            }

            Dimension prefSize = fLabel.getPreferredSize();
            // Widens the measured size by 2 pixels. For example, 120 by 18 becomes 122 by 18.
            fLabel.setPreferredSize(new Dimension(prefSize.width + 2, prefSize.height));
            return fLabel;
        }
    }


    // ==================
    // Find code follows.
    // ==================


    //------------------------------
    // FindClientInterface Overrides
    //------------------------------

    /**
     * Add a parent listener. This listener will respond to reparenting of 
     * this client. 
     *
     * @param listener FindParentListener to add
     */
    public void addFindParentListener(FindParentListener listener) {
        fFindListener = listener;
        // An attached Find dialog means the selection should be drawn in active colors.
        setActiveColors();
    }

    public void bringForward() {
        MLDesktop.getInstance().showCommandHistory();
    }

    /**
     * Implement find backward from the selected row.
     *
     * @param e Event that triggered this call.
     */
    public void findBack(FindEvent e) {
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();

        if (fFindString.length() > 0 && fTree.getRowCount() > 0) {
            // Set the in selection flag to indicate that the find is underway to 
            // prevent the selection listener from extending the selection
            fInFindSelection = true;

            // Option bits: 1 match case, 4 whole word, 2 wraparound
            boolean matchCase = (fFindOptions & 1) != 0;
            boolean wholeToken = (fFindOptions & 4) != 0;
            boolean wraparound = (fFindOptions & 2) != 0;

            // END_INDEX is -1. It is both the "not found" result of indexOf and the value that
            // stops the row loop.
            int ii = END_INDEX;
            int lastSelected = 0;
            int[] selected = fTree.getSelectionRows();
            if (selected == null || selected.length == 0) {
                // With no selection, the search starts at the last row.
                ii = fTree.getRowCount() - 1;
            } else {
                // The search starts from the last selected row. If that row already contains the
                // text, it starts one row above.
                lastSelected = selected[selected.length - 1];
                ii = lastSelected;
                int start = 0;
                int index = StringUtils.indexOf(getStringFromRow(lastSelected),
                        fFindString, start, matchCase);
                boolean foundInSel = index != END_INDEX;
                // If the match is already in row 0, the search wraps to the bottom or stops, and
                // beeps.
                if (foundInSel && lastSelected != 0) {
                    ii--;
                } else if (foundInSel && lastSelected == 0) {
                    if (wraparound) {
                        ii = fTree.getRowCount() - 1;
                    } else {
                        ii = END_INDEX;
                    }
                    MJUtilities.beep();
                }
            }

            // Find the search string in a row
            int rowsIterated = 0;
            boolean isFound = false;
            boolean wrapped = false;
            int rowCount = fTree.getRowCount();
            int columnIndex = 0;
            // Each row is visited at most once, since rowsIterated reaching rowCount ends the
            // loop.
            while (ii != END_INDEX && !isFound) {
                String rowText = getStringFromRow(ii);
                columnIndex = StringUtils.indexOf(rowText, fFindString, columnIndex, matchCase);
                isFound = columnIndex != END_INDEX;
                if (isFound && wholeToken) {
                    isFound = StringUtils.isWholeWord(rowText, fFindString);
                }
                if (isFound) {
                    // Replaces the whole selection with the single matching row.
                    fTree.removeSelectionRows(fTree.getSelectionRows());
                    fTree.setSelectionRow(ii);
                    if (wrapped) {
                        MJUtilities.beep();
                    }
                }

                rowsIterated++;

                // If all rows have been searched, can't find string, beep
                if (rowsIterated == rowCount) {
                    // Forcing isFound ends the loop once every row has been tried.
                    isFound = true;
                    MJUtilities.beep();
                }

                ii--;
                // Without wraparound, ii stays at -1, which equals END_INDEX and ends the loop.
                if (ii < 0) {
                    if (wraparound) {
                        ii = fTree.getRowCount() - 1;
                        wrapped = true;
                    } else {
                        if (!isFound) {
                            MJUtilities.beep();
                        }
                    }
                }
            }

            // Cleared so that normal selections extend to a date's commands again.
            fInFindSelection = false;
        } else {
            // We have the empty string
            MJUtilities.beep();
        }

        // Only the first search after the Find dialog opens is treated as a first find.
        fFirstFind = false;
    }

    /**
     * Implement find forward from the selected row.
     *
     * @param e Event that triggered this call.
     */
    public void findForward(FindEvent e) {
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();

        if (fFindString.length() > 0 && fTree.getRowCount() > 0) {
            // Option bits: 1 match case, 4 whole word, 2 wraparound
            boolean matchCase = (fFindOptions & 1) != 0;
            boolean wholeToken = (fFindOptions & 4) != 0;
            boolean wraparound = (fFindOptions & 2) != 0;
            // fFirstFind is set when the Find dialog is opened.
            boolean first = fFirstFind;

            // Set the in selection flag to indicate that the find is underway to 
            // prevent the selection listener from extending the selection
            fInFindSelection = true;

            int ii = END_INDEX;
            int lastLoc = fTree.getRowCount() - 1;
            if (first) {
                // On a first find with the last row selected (for example, the newest command),
                // the search starts at row 0 instead of beeping at the end.
                if (fTree.isRowSelected(lastLoc)) {
                    ii = 0;
                } else {
                    first = false;
                }
            }

            // Get the last selected row in order to start searching from there
            if (!first) {
                int lastSelected = 0;
                int[] selected = fTree.getSelectionRows();
                if (selected == null || selected.length <= 0) {
                    ii = 0;
                } else {
                    lastSelected = selected[selected.length - 1];
                    ii = lastSelected;
                    int start = 0;
                    int index = StringUtils.indexOf(getStringFromRow(lastSelected),
                            fFindString, start, matchCase);
                    boolean foundInSel = index != END_INDEX;
                    if (foundInSel && lastSelected != lastLoc) {
                        ii++;
                    } else if (foundInSel && lastSelected == lastLoc) {
                        if (wraparound) {
                            ii = 0;
                        } else {
                            ii = END_INDEX;
                        }
                        MJUtilities.beep();
                    }
                }
            }

            // Find the search string in a row
            int rowsIterated = 0;
            boolean isFound = false;
            boolean wrapped = false;
            int rowCount = fTree.getRowCount();
            int columnIndex = 0;
            // Without wraparound, ii reaching the row count ends the loop.
            while (ii != END_INDEX && !isFound && ii < fTree.getRowCount()) {
                String rowText = getStringFromRow(ii);
                columnIndex = StringUtils.indexOf(rowText, fFindString, columnIndex, matchCase);
                isFound = columnIndex != END_INDEX;
                if (isFound && wholeToken) {
                    isFound = StringUtils.isWholeWord(rowText, fFindString);
                }
                if (isFound) {
                    fTree.removeSelectionRows(fTree.getSelectionRows());
                    fTree.setSelectionRow(ii);
                    if (wrapped) {
                        MJUtilities.beep();
                    }
                }

                rowsIterated++;

                // If all rows have been searched, can't find string, beep
                if (rowsIterated == rowCount) {
                    isFound = true;
                    MJUtilities.beep();
                }

                ii++;
                // With wraparound, the search goes back to row 0 and a later match beeps to show
                // that it wrapped.
                if (ii >= fTree.getRowCount()) {
                    if (wraparound) {
                        ii = 0;
                        wrapped = true;
                    } else {
                        if (!isFound) {
                            MJUtilities.beep();
                        }
                    }
                }
            }

            // Cleared so that normal selections extend to a date's commands again.
            fInFindSelection = false;
        } else {
            // We have the empty string
            MJUtilities.beep();
        }

        // Later searches start from the selection.
        fFirstFind = false;
    }

    /**
     * Return the frame in which this Client resides. Find may need this 
     * to reparent the FindDialog.
     * 
     * @return current Frame associated with this client, could be null.
     */
    public Frame getParentFrame() {
        Component current = this;
        while (current != null) {
            // Walks up the parents. Returns null if this window is not inside a Frame.
            current = current.getParent();
            if (current instanceof Frame) {
                return (Frame) current;
            }
        }
        return null;
    }

    /**
     * Remove the Find parent listener
     * @param listener FindParentListener to remove
     */
    public void removeFindParentListener(FindParentListener listener) {
        // The argument is not checked; any call clears the listener.
        fFindListener = null;

        // Set colors deactivated when the dialog is being reparented
        if (FindDialog.isReparenting()) {
            // Only a reparenting dialog switches the selection to deactivated colors here.
            setDeactivatedColors();
        }
    }

    FindParentListener getFindParentListener() {
        return fFindListener;
    }

    FindDialog getFindDialog() {
        return fFindDialog;
    }

    public void replace(FindEvent e) {
    }

    public void replaceAll(FindEvent e) {
    }

    /**
     * AppearanceFocusListener used to alter selection colors based on
     * whether Find widget has a focus associations with this client.
     */
    private class MyAppearanceFocusListener implements AppearanceFocusListener {
        public void appearanceFocusGained(AppearanceFocusEvent e) {
            setActiveColors();
        }

        public void appearanceFocusLost(AppearanceFocusEvent e) {
            FindParentListener listener = getFindParentListener();
            Component focusGainedComponent = e.getFocusEvent().getOppositeComponent();
            FindDialog dialog = getFindDialog();

            // Focus moving into the Find dialog, or into a component inside it, keeps the active
            // selection colors while the user types there.
            if (listener != null && dialog != null
                    && (focusGainedComponent == dialog ||
                    SwingUtilities.getAncestorOfClass(dialog.getClass(), focusGainedComponent) != null &&
                            SwingUtilities.getAncestorOfClass(
                                    dialog.getClass(), focusGainedComponent).equals(dialog))) {
                return;
            }
            setDeactivatedColors();
        }
    }

    private void setDeactivatedColors() {
        fHistoryRenderer.setBackgroundSelectionColor(MJUtilities.getSecondarySelectionBackground(this));
        fHistoryRenderer.setTextSelectionColor(MJUtilities.getSecondarySelectionForeground(this));
        this.repaint();
    }

    private void setActiveColors() {
        fHistoryRenderer.setBackgroundSelectionColor(ColorUtils.getSelectionBackgroundColor());
        fHistoryRenderer.setTextSelectionColor(ColorUtils.getSelectionForegroundColor());
        this.repaint();
    }

    private String getStringFromRow(int ii) {
        // The row must be visible, because getPathForRow returns null otherwise.
        return (String) ((DefaultMutableTreeNode)
                fTree.getPathForRow(ii).getLastPathComponent()).getUserObject();
    }

    private class FindDialogAction extends MJAbstractAction {
        public FindDialogAction() {
            super(MJUtilities.intlString("action.Find")); //$NON-NLS-1$
            this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU_SHORTCUT_KEY_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            // The dialog opens with the last search text and options.
            fFindDialog = FindDialog.invoke(CmdHistoryWindow.this, fFindString, fFindOptions);
            // Lets the next forward search start at the top if the last row is selected.
            fFirstFind = true;
        }
    }

    private class ClientListener extends DTClientAdapter {
        public void clientActivated(DTClientEvent evt) {
            // Register with find if we have yet to do so.
            if (fFindListener == null) {
                // Registers again after clientClosed() has unregistered the window.
                FindDialog.registerComponent(CmdHistoryWindow.this, new String[]{"Command History"}, 2, "Command History"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        public void clientDocked(DTClientEvent evt) {
            // A local copy is used so that the check and the call see the same listener, even if
            // the field is cleared in between.
            FindParentListener findListener = fFindListener;
            if (findListener != null) {
                findListener.docked(CmdHistoryWindow.this);
            }
        }

        public void clientUndocked(DTClientEvent evt) {
            FindParentListener findListener = fFindListener;
            if (findListener != null) {
                findListener.undocked(CmdHistoryWindow.this);
            }
        }

        public void clientClosed(DTClientEvent evt) {
            FindParentListener findListener = fFindListener;
            if (findListener != null) {
                findListener.closing(CmdHistoryWindow.this);
            }

            // Once closed, the window is no longer a Find client until clientActivated() registers
            // it again.
            FindDialog.unregister(CmdHistoryWindow.this);
        }

    }

    private class CWSearchableTree extends TreeSearchable {
        SearchableHelper iHelper;

        // Tree searchable whose popup handling is delegated to SearchableHelper.
        public CWSearchableTree(JTree tree) {
            super(tree);
            iHelper = new SearchableHelper(fTree, fScrolledTree, new SearchableHelper.HelperCallback() {
                public Searchable.SearchPopup createSearchPopup(String s) {
                    return CWSearchableTree.this.createSearchPopup(s);
                }

                public void superShowPopup(String searchText) {
                    CWSearchableTree.super.showPopup(searchText);
                }

                public void superHidePopup() {
                    CWSearchableTree.super.hidePopup();
                }

                public void fireSearchableEvent(SearchableEvent searchableEvent) {
                    CWSearchableTree.this.fireSearchableEvent(searchableEvent);
                }

                public boolean isDeactivateKey(KeyEvent keyEvent) {
                    return CWSearchableTree.this.isDeactivateKey(keyEvent);
                }
            }, this);
        }

        // Search directions are swapped so that searching starts from the
        // newest entries at the bottom.
        public int findFromCursor(String s) {
            return super.reverseFindFromCursor(s);
        }

        public int reverseFindFromCursor(String s) {
            return super.findFromCursor(s);
        }

        public boolean isActivateKey(KeyEvent keyEvent) {
            // Keys held with the menu shortcut modifier do not open the search popup, so shortcuts
            // such as copy reach the tree.
            return super.isActivateKey(keyEvent) && (keyEvent.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == 0;
        }

        public void showPopup(String s) {
            iHelper.showPopup(s);
        }

        protected void hidePopup() {
            iHelper.hidePopup();
        }
    }

    // Used by tests to check whether the window has finished loading.
    private static synchronized Boolean isDoneLoading() {
        // getInstance() must have been called first, because sHistoryWindow is read without a null
        // check.
        return sHistoryWindow.fIsPopulated;
    }
}
