package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 *  A dialog for setting system preference choices (only one appears at a time)
 */
public class PrefsDialog implements MLPrefsDialog {
    /**
     * The bundle is loaded when the class initializes, so a missing key for the constants below
     * makes class initialization fail.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    private static final String OK_STRING = sRes.getString("button.ok");
    private static final String CANCEL_STRING = sRes.getString("button.cancel");
    private static final String APPLY_STRING = sRes.getString("button.apply");
    private static final String HELP_STRING = sRes.getString("button.help");
    private static final String OK_COMMAND = "OK";
    private static final String CANCEL_COMMAND = "Cancel";
    private static final String APPLY_COMMAND = "Apply";
    private static final String HELP_COMMAND = "Help";

    private PrefsFrame fFrame;
    private PrefsTree fTree;            // Panel selector tree
    private MJPanel fContentPanel;      // Label and selected panel container
    private MJLabel fPrefAreaLabel;
    private CardLayout fCardLayout;
    private PrefsTreeModel fTreeModel;
    private PanelNode fActiveNode;      // Panel node being shown
    private Object[] fParentPath = new Object[2];   // Reused path array for areas
    private Object[] fLeafPath = new Object[3];     // Reused path array for panels

    private static PrefsDialog sPrefsDialog;
    private static boolean sIsBeta = false;
    private static Dimension sDialogSize;
    private static Point sLocation;
    private static String sLastArea = null;

    private MJScrollPane fScrollPane;
    private DefaultTreeCellRenderer fTreeRenderer;
    private static ColorListener sColorListener = new ColorListener();

	private static final int PANEL_SPACE = 5; //size to use for panel layout
    /**
     * Constructor - can't be called (they should use the factory, {@link #getMLPrefsDialog})
     */
    PrefsDialog() {
    }

    /**
     * Initialize the dialog: build the preference panel hierarchy
     */
    private void initialize(int mode) {
        // Only the first call builds the tree and runs the registrar, so the mode passed on later
        // calls has no effect.
        if (fTreeModel != null) return;

        fTreeModel = new PrefsTreeModel();
        PrefsDialogRegistrar.preRegisterPanels(this, mode);
    }

    /**
     * Show the dialog on the default area
     */
    public void showPrefsDialog() {
        // sLastArea stays null until the window has been closed once, and a null name falls back
        // to the first area.
        showPrefsDialog(sLastArea, 0);
    }

    /**
     * Show the dialog on the specified area
     */
    public void showPrefsDialog(String area) {
        showPrefsDialog(area, 0);
    }

    /**
     * Show the preferences dialog or move it to the front
     * @param area the area or panel to display (if null,
     *              pick defaults, otherwise pick the first
     *              name in the tree under the specified area
     *              or panel if matched, otherwise pick the
     *              first area)
     */
    public void showPrefsDialog(String area, int mode) {
        initialize(mode);       // Build the hierarchy
        // The colour listeners are added on every show and removed only when OK or Cancel closes
        // the window.
        ColorPrefs.addColorListener("ColorsText", sColorListener);
        ColorPrefs.addColorListener("ColorsBackground", sColorListener);
        
        if (fFrame == null) {   // No frame -- just build and show
            fFrame = new PrefsFrame(sRes.getString("dialog.title"));
            // The first show has no active panel, so nothing is validated. A repeat show validates
            // the current panel before switching away from it.
            showPanel(area, false);
            fFrame.show();
        } else {                // Move to the front and change panel
            showPanel(area, true);
            fFrame.toFront();
        }
        
        // Focus is requested through the queue so that it happens after the frame is showing and
        // after any panel switch already queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fTree.requestFocus();
            }
        });
    }

    /**
     * Register the named panel (adds to the hierarchy)
     * @param panelName Unique name of the panel; if no '.', it's an area
     * @param className The panel's Container class (must implement createPrefsPanel, initPrefsPanel,
     *              validatePrefsPanel and commitPrefsChanges methods)
     */
    public void registerPanel(String panelName, String className) {
        initialize(0);
        // Registering an existing name again is ignored, even with a different class name.
        // Matching is case-sensitive and only looks two levels deep.
        if (findNode(panelName) == null) {  // One can only register a panel one time
            PanelNode node;
            // A name with a dot is a panel. It goes under the area named by the text before the
            // first dot, so that area must be registered first or findParentNode returns null.
            // "Editor.Display" goes under "Editor", and "A.B.C" goes under "A".
            if (panelName.indexOf('.') > -1) {
                node = new PanelNode(panelName, className);
            } else {
                node = new AreaNode(panelName, className);
            }
            
            AreaNode parentNode = findParentNode(node);
            // Unlike panel lookup, this comparison ignores case. Marking the parent expanded makes
            // the frame constructor open that area when it builds the tree.
            if (parentNode.getPanelName().equalsIgnoreCase(sRes.getString("area.general"))) {
                if (!parentNode.isExpanded()) parentNode.setExpanded(true);
            }
            // The node is added straight to the parent's list; no tree model event is sent from
            // here.
            parentNode.add(node);
        }
    }

    /**
     * Unregister the panel
     * @param panelName The name of the panel to remove
     * @param className The panel's class name (not used)
     */
    public void unregisterPanel(String panelName, String className) {
        PanelNode node = findNode(panelName);
        if (node != null) {
            AreaNode parentNode = findParentNode(node);
            parentNode.remove(node);
        }
    }

    private static Class dimensionClass;

    /**
     * Return whether the panel class has the correct prefs methods
     * @param className The String class name to test
     */
    private static boolean prefsMethodsExist(String className) {
        Method method = null;
        boolean anyWrong = false;

        try {
            Class cls = Class.forName(className);

            try {
                // Try to get the createPrefsPanel method -- try without Dimension first
                method = cls.getMethod("createPrefsPanel");
            } catch (Exception e) {}

            // Either form of createPrefsPanel is accepted here, even though the call tries the
            // Dimension form first. A missing method makes getMethod throw, which ends in the
            // catch below and gives false.
            if (method == null) {   // Try the version with Dimension
                Class[] parmTypes = new Class[1];
                if (dimensionClass == null) dimensionClass = loadClass("java.awt.Dimension");
                parmTypes[0] = dimensionClass;
                method = cls.getMethod("createPrefsPanel", parmTypes);      // Not there either?
            }

            if (method == null) anyWrong = true;
            else {
                // Found 'createPrefsPanel', check 'commitPrefsChanges'
                method = cls.getMethod("commitPrefsChanges", new Class[] { Boolean.TYPE });
                if (method == null) {
                    anyWrong = true;
                }
            }
        } catch (Exception e) { anyWrong = true; }

        return !anyWrong;
    }

    /**
     * Return whether the panel class has the correct help method
     * @param className The String class name to test
     */
    private static boolean hasHelpMethod(String className) {
        try {
            Class cls = Class.forName(className);
            // A null parameter array means a getHelpInfo with no arguments. Any lookup failure,
            // including an unknown class, counts as no help.
            Method method = cls.getMethod("getHelpInfo", null);
            if (method == null) return false;           // Not there? Correct...
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Factory for the one, only object
     */
    static MLPrefsDialog getMLPrefsDialog() {
        // The instance is created on first request, and later calls return the same one. The
        // static colour methods and the tree model reach the dialog through it.
        if (sPrefsDialog == null) sPrefsDialog = new PrefsDialog();
        return sPrefsDialog;
    }

    /**
     * Show the panel whose name is passed
     * @param whichToShow Name of the panel to show (may be a top-level area name)
     * @param valid Whether to validate ahead of the show
     */
    private void showPanel(String whichToShow, boolean valid) {
        showPanel(null, whichToShow, valid);
    }

    /**
     * Show the specified panel node
     * @param node Panel node to show
     * @param valid Whether to validate ahead of the show
     */
    private void showPanel(PanelNode node, boolean valid) {
        showPanel(node, null, valid);
    }

    /**
     * Show the panel whose name is passed
     * @param node Panel node to show
     * @param whichToShow Name of the panel to show (may be a top-level area name)
     * @param valid Whether to validate ahead of the show (show if valid)
     */
    private void showPanel(PanelNode node, String whichToShow, boolean valid) {
        // Tree and card changes happen only on the event dispatch thread. From any other thread
        // the show is queued and happens after this call returns.
        if (EventQueue.isDispatchThread()) {
            doShowPanel(node, whichToShow, valid);
        } else {
            EventQueue.invokeLater(new ShowPanelEvent(node, whichToShow, valid));
        }
    }

    /**
     * Show the panel whose name is passed (in reponse to an event dispatch)
     * @param node Panel node to show
     * @param whichToShow Name of the panel to show (may be a top-level area name)
     * @param valid Whether to validate ahead of the show (show if valid)
     */
    private void doShowPanel(PanelNode node, String whichToShow, boolean valid) {
        // The lookup order is an explicit node, then the name, then the first top-level area. A
        // null name yields the active node. With no areas registered, getChild(root, 0) throws.
        if (node == null) { // Not a selected node? Search the tree
            node = findNode(whichToShow);

            if (node == null) { // Didn't find it? Use the first area
                node = (PanelNode)fTreeModel.getChild(fTreeModel.getRoot(), 0);
            }
        }

        // Painting immediately makes the new selection visible before showItem, which may take a
        // while to build the panel under a wait cursor.
        if (okToShowItem(node, valid)) {
            TreePath myPath = newTreePath(node);
            // When the selection actually changes, valueChanged runs showPanel for this same node
            // right away on this thread. The panel may therefore already be built and active when
            // showItem below runs, and showItem then only flips the card.
            fTree.setSelectionPath(myPath);
            fTree.expandPath(myPath);
            fTree.paintImmediately(fTree.getBounds());

            showItem(node);
        }
    }

    /**
     * Whether the new pane is ok to be shown
     */
    private boolean okToShowItem(PanelNode node, boolean valid) {
        boolean ok = true;

        if (node == null) ok = false;           // Didn't find panel name - forget it
        else if (valid) {                       // Validation flag passed?
            // isValid() here is AWT layout validity, not preference validation. Re-selecting the
            // active node is refused unless its panel's layout was invalidated, in which case it
            // is shown again so it gets laid out. Moving to another node is refused when the
            // active panel fails validatePrefsPanel, and validatePanel has already shown that
            // panel again. validatePanel is not called when the node is already active.
            if (node == fActiveNode || !validatePanel(null)) {   // Active or invalid?
                boolean validComp = true;
                if (node == fActiveNode && node.getPanel() != null) {
                    validComp = node.getPanel().isValid();
                }

                if (validComp) ok = false;      // Same valid active or invalid panel - forget it
            }
        }

        return ok;
    }

    /**
     * Show the item
     */
    private void showItem(PanelNode node) {
        Container panel = null;
        String key = node.getPanelName();

        if (node.getPanel() == null) {  // Not yet in the content panel?
            // If the markup creators were correct, the class would have prefs methods -- test
            if (prefsMethodsExist(node.getClassName())) {
                Cursor prevCursor = fTree.getCursor();
                fTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The panel is given the current size of the content scroll pane, and errors are
                // printed. A null result leaves the previous card showing.
                panel = (Container)callCreatePrefsPanelMethod(node.getClassName(), fScrollPane.getSize(), true);
                if (panel != null) {
                    setPrefsAreaLabel(key);
                    node.setPanel(panel);
                    // The card key is the full panel name, which is unique in the tree, so each
                    // node has at most one card until the window closes.
                    fContentPanel.add(panel, key);
                    // initPrefsPanel is a static no-argument method. It is called after the panel
                    // is in the card layout, and if it is missing or throws, nothing is reported.
                    callClassMethod(node.getClassName(), "initPrefsPanel", false);
                    fCardLayout.show(fContentPanel, key);
                    fContentPanel.setPreferredSize(panel.getPreferredSize());
                    fContentPanel.revalidate();
                }
                fTree.setCursor(prevCursor);
            }
        } else {
            setPrefsAreaLabel(key);
            fCardLayout.show(fContentPanel, key);
            fContentPanel.setPreferredSize(node.getPanel().getPreferredSize());
            fContentPanel.revalidate();
        }

        // This is set even when no panel could be created, so later validation, help and collapse
        // handling refer to this node.
        fActiveNode = node;
    }

    /**
     * Find the panel with the given name, or the active panel if none
     */
    private PanelNode findNode(String panelName) {
        PanelNode foundNode = null;

        if (panelName != null) {        // Might be null to search for active
            // Search the tree for the node with the matching name
            AreaNode root = (AreaNode)fTreeModel.getRoot();
            int numAreas = root.getChildCount();

            // Only two levels are searched: the top-level areas and their direct children. Every
            // root child is an AreaNode, because names without a dot build areas and names with a
            // dot go under one.
            for (int areaNo = 0; areaNo < numAreas; ++areaNo) { // For each area or leaf
                foundNode = (PanelNode)root.getChild(areaNo);
                if (panelName.equals(foundNode.getPanelName())) { // We like it?
                    break;
                } else {                // May be an area -- search it
                    AreaNode area = (AreaNode)foundNode;
                    int areaSize = area.getChildCount();
                    int panelNo;

                    for (panelNo = 0; panelNo < areaSize; ++panelNo) { // Only leaf items here
                        foundNode = (PanelNode)area.getChild(panelNo);
                        if (panelName.equals(foundNode.getPanelName())) {   // Match?
                            // This forces the outer loop to end after the break below.
                            areaNo = numAreas;
                            break;
                        }
                    }

                    // The last child checked is cleared so that a miss in this area does not
                    // become the result.
                    if (panelNo == areaSize) foundNode = null;
                }
            }
        } else {                // Null name -- return the active panel
            foundNode = fActiveNode;
        }

        return foundNode;
    }

    /**
     * Find the parent node (panel or area)
     * @param node The panel or area node whose parent is needed
     */
    private AreaNode findParentNode(PanelNode node) {
        AreaNode parent;

        // An area with children is not a leaf and always hangs from the root. An empty area counts
        // as a leaf, but it has no dot, so it also goes to the root.
        if (node.isLeaf()) {
            int dotIndex = node.getPanelName().indexOf('.');

            if (dotIndex == -1) parent = (AreaNode)fTreeModel.getRoot();
            else {
                // This is null if the area was never registered.
                AreaNode area = (AreaNode)findNode(node.getPanelName().substring(0, dotIndex));
                parent = area;
            }
        } else {    // Implied: the root element
            parent = (AreaNode)fTreeModel.getRoot();
        }

        return parent;
    }

    /**
     * Return a new tree path for the passed node object
     * @param node Tree node
     */
    private TreePath newTreePath(PanelNode node) {
        Object[] path;

        // An area with no children reports isLeaf() true, so the instanceof test is what keeps
        // empty areas at two levels. For example, "Editor" gives root/Editor and "Editor.Display"
        // gives root/Editor/Editor.Display.
        if (!node.isLeaf() || node instanceof AreaNode) {   // Area -- two levels
            // Both arrays are overwritten on every call, so the TreePath has to be built before
            // this method is called again.
            path = fParentPath;
            path[0] = fTreeModel.getRoot();
            path[1] = node;
        } else {                                            // Leaf -- extra level!
            path = fLeafPath;
            path[0] = fTreeModel.getRoot();
            path[1] = findParentNode(node);
            path[2] = node;
        }
        return new TreePath(path);
    }

    /**
     * Validate the panel -- call the panel class's validatePrefsPanel method
     * @param node The node being selected to validate, null to validate active
     * node
     * @return true if validated (ok to continue), false otherwise
     */
    private boolean validatePanel(PanelNode node) {
        Boolean validated = null;
        String className = null;

        // With no visible frame there is nothing to validate, and the result is true.
        if (fFrame != null && fFrame.isVisible()) {
            if (node == null) node = fActiveNode;

            if (node != null) {
                Container panel = node.getPanel();
                if (panel != null && panel.isVisible()) {
                    className = node.getClassName();
                }
            }

            if (className != null) {
                validated = (Boolean)callClassMethod(className, "validatePrefsPanel", false);
            }

            // A missing validatePrefsPanel, a failed call or a hidden panel all count as valid. On
            // failure the failing node is shown again without validation.
            boolean ok = (validated == null) ? true : validated.booleanValue();
            if (!ok && node != null) {
                showPanel(node, false);
            }

            return ok;
        }

        return true;
    }

    /**
     * Call the blind class method (client must know the return type)
     * @param className Class to find the method in
     * @param methodName of the method to call
     * @param printErrors true to print out error messages
     * @return the object returned
     */
    private static Object callClassMethod(String className, String methodName, boolean printErrors) {
        Class cls = null;
        Object returnedObject = null;

        try {
            cls = Class.forName(className);
            Method method = cls.getMethod(methodName, null);
            // Only static no-argument methods can be called this way. Any failure returns null,
            // which callers treat as no answer.
            returnedObject = method.invoke(null, null);
        } catch (Exception e) {
            if (printErrors) {
                System.err.println("PrefsDialog: unable to find class " + cls +
                    ", with method " + methodName + ".");
                e.printStackTrace();
            }
        }

        return returnedObject;
    }

    /**
     * Call the createPrefsPanel method in the named class
     * @param className The Container class to find the method in
     * @param size the size of the scrollpane
     * @param printErrors true to print out error messages
     * @return the object returned
     */
    private static Object callCreatePrefsPanelMethod(String className, Dimension size, boolean printErrors) {
        Object returnedObject = null;
        Method method = null;
        Class cls = null;
        Object[] parms = null;

        try {
            cls = Class.forName(className);
            Class[] parmTypes = new Class[1];
            if (dimensionClass == null) dimensionClass = loadClass("java.awt.Dimension");
            parmTypes[0] = dimensionClass;
            try {
                // Try to get and invoke the createPrefsPanel method -- try with Dimension first
                method = cls.getMethod("createPrefsPanel", parmTypes);
                parms = new Dimension[1];
                parms[0] = size;
            } catch (Exception e) {}

            if (method == null) {   // Try the version without Dimension
                method = cls.getMethod("createPrefsPanel", null);
                parms = new Object[0];
            }
            
            returnedObject = method.invoke(null, parms);

        } catch (Exception e) {
            if (printErrors) {
                System.err.println("PrefsDialog: unable to find class " + className + ", with method createPrefsPanel.");
                e.printStackTrace();
            }
        }

        return returnedObject;
    }

    /**
     * Set the preferences area label
     */
    private void setPrefsAreaLabel(String panelName) {
        // Every dot becomes a space, so "Editor.Display" shows as "Editor Display" followed by the
        // dialog title.
        fPrefAreaLabel.setText(panelName.replace('.', ' ') + " " + sRes.getString("dialog.title"));
        fPrefAreaLabel.invalidate();
        fFrame.validate();
    }

    /**
     * Set the tree node background colors (now, and on future dialogs)
     */
    private static void setBackgroundColor() {
        // This does nothing until the frame has built the tree and renderer; the constructor calls
        // it again once both exist.
        if (sPrefsDialog != null && sPrefsDialog.fTree != null && sPrefsDialog.fTreeRenderer != null) {
            Color color = ColorPrefs.getBackgroundColor();
            sPrefsDialog.fTree.setBackground(color);
            sPrefsDialog.fTreeRenderer.setBackgroundNonSelectionColor(color);
            sPrefsDialog.fTree.repaint();
        }
    }

    /**
     * Set the tree node text color (now, and on future dialogs)
     */
    public static void setTextColor() {
        if (sPrefsDialog != null && sPrefsDialog.fTree != null && sPrefsDialog.fTreeRenderer != null) {
            Color color = ColorPrefs.getTextColor();
            sPrefsDialog.fTree.setForeground(color);
            sPrefsDialog.fTreeRenderer.setTextNonSelectionColor(color);
            sPrefsDialog.fTree.repaint();
        }
    }

    /**
     * Load the class for a string
     * @throws NoClassDefFoundError if it's not found
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * <code>ColorListener</code> listens for color preference changes
     */
    private static class ColorListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            if (event.getPrefKey().equals("ColorsText")) setTextColor();
            else if (event.getPrefKey().equals("ColorsBackground")) setBackgroundColor();
        }
    }
    
    /**
     * Just like an MJTree, except I can control the preferred and minimum size
     */
    static class PrefsTree extends MJTree {
        int fWidth;     // Width of this tree

        public PrefsTree(TreeModel myModel) {
            super(myModel);
        }

        /**
         * Set the preferred width of the tree
         * @param width The preferred width in pixels
         */
        void setPreferredWidth(int width) {
            fWidth = width;
        }

        /**
         * Override the preferred size method
         */
        public Dimension getPreferredSize() {
            // Only the width is fixed, and the height still comes from the tree rows. fWidth is 0
            // until setPreferredWidth is called.
            Dimension size = super.getPreferredSize();
            size.width = fWidth;
            return size;
        }

        /**
         * Override the minimum size method
         */
        public Dimension getMinimumSize() {
            Dimension size = super.getMinimumSize();
            size.width = fWidth;
            return size;
        }
    }

    static class PrefsTreeModel implements TreeModel {
        private final int ADD_EVENT = 0;
        private final int REMOVE_EVENT = 1;
        
        Vector fListeners = new Vector(4);      // TreeModelListeners
        /**
         * The root is never displayed; its children are the top-level areas.
         */
        AreaNode fRoot = new AreaNode("root", null, 16); // Will be invisible - 1 level (top-level groups)

        public PrefsTreeModel() {
        }

        /**
         * Add a tree model listener
         */ 
        public void addTreeModelListener(TreeModelListener l) {
            fListeners.addElement(l);
        }

        /**
         * Remove a tree model listener
         */
        public void removeTreeModelListener(TreeModelListener l) {
            fListeners.removeElement(l);
        }

        /**
         * Return the child at index: 0...# of areas
         * @param parent The parent node
         * @param index The index to query
         */
        public Object getChild(Object parent, int index) {
            AreaNode area = (AreaNode)parent;
            return area.getChild(index);
        }

        /**
         * Return the number of objects at this level
         * @param parent The parent node
         */
        public int getChildCount(Object parent) {
            if (parent instanceof AreaNode) {
                AreaNode area = (AreaNode)parent;
                return area.getChildCount();
            }
            return 0;       // Plain panels have no children
        }

        /**
         * Return the child index within the parent map
         */
        public int getIndexOfChild(Object parent, Object child) {
            AreaNode area = (AreaNode)parent;
            return area.getIndexOfChild(child);
        }

        /**
         * Return the root
         */
        public Object getRoot() {
            return fRoot;
        }

        /**
         * Return whether a child is a leaf
         */
        public boolean isLeaf(Object node) {
            PanelNode panel = (PanelNode)node;
            return panel.isLeaf();
        }

        /**
         * Called if a node value changes
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Won't allow it -- the tree is not editable
        }

        /**
         * Add a child panel
         * @param parent The parent node to add to
         * @param child The child object to add
         */
        void addChild(Object parent, Object child) {
            AreaNode parentNode = (AreaNode)parent;
            PanelNode childNode = (PanelNode)child;
            parentNode.add(childNode);
            notifyListeners(ADD_EVENT, parent);
        }

        /**
         * Remove a child panel (does nothing if it doesn't exist)
         * @param parent The parent node to remove the child from
         * @param child The child object to remove
         */
        void removeChild(Object parent, Object child) {
            // Internally, both areas and panels use the same structure
            AreaNode area = (AreaNode)parent;
            PanelNode node = (PanelNode)child;

            if (area.remove(node)) {
                notifyListeners(REMOVE_EVENT, parent);
            }
        }

        /**
         * Notify the listeners
         */
        private void notifyListeners(int event, Object parent) {
            // Event paths are built through the singleton, so notifications need sPrefsDialog to
            // be set.
            if (fListeners.size() > 0) {
                synchronized(fListeners) {
                    int listeners;

                    if (event == ADD_EVENT) {
                        // Build the event
                        TreeModelEvent e = new TreeModelEvent(this, sPrefsDialog.newTreePath((PanelNode)parent));

                        for (listeners = 0; listeners < fListeners.size(); ++listeners) {
                            ((TreeModelListener)fListeners.elementAt(listeners)).treeNodesInserted(e);
                        }
                    } else if (event == REMOVE_EVENT) {
                        TreeModelEvent e = new TreeModelEvent(this, sPrefsDialog.newTreePath((PanelNode)parent));

                        for (listeners = 0; listeners < fListeners.size(); ++listeners) {
                            ((TreeModelListener)fListeners.elementAt(listeners)).treeNodesRemoved(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * A <code>AreaNode</code> is a node of areas/features the user can access
     */
    static class AreaNode extends PanelNode {
        boolean fExpanded;      // Whether the area is expanded
        Vector fItems;          // Child nodes

        /**
         * Constructor
         * @param panelName The unique name of the object (panels are nameAreas.panelName)
         * @param className The container class associated with this class
         */
        public AreaNode(String panelName, String className) {
            this(panelName, className, 4);
        }

        /**
         * Constructor
         * @param panelName The unique name of the object (panels are nameAreas.panelName)
         * @param className The container class associated with this class
         * @param initialCapacity The initial vector store size
         */
        public AreaNode(String panelName, String className, int initialCapacity) {
            super(panelName, className);
            fItems = new Vector(initialCapacity);
        }

        /**
         * Add an object to this array
         */
        public void add(PanelNode node) {
            fItems.addElement(node);
        }

        /**
         * Remove an object from this array
         */
        public boolean remove(PanelNode node) {
            return fItems.removeElement(node);
        }

        /**
         * Return whether this area is expanded
         */
        public boolean isExpanded() {
            return fExpanded;
        }

        /**
         * Set whether this area is expanded
         */
        public void setExpanded(boolean expanded) {
            fExpanded = expanded;
        }

        /**
         * Return whether this node is a leaf
         */
        public boolean isLeaf() {
            // An area with no children counts as a leaf, and findParentNode and newTreePath rely
            // on this.
            return fItems.size() == 0;
        }

        /**
         * Return the child at the given index
         */
        public Object getChild(int index) {
            return fItems.elementAt(index);
        }

        /**
         * Return the number of children
         */
        public int getChildCount() {
            return fItems.size();
        }

        /**
         * Return the child index
         */
        public int getIndexOfChild(Object child) {
            return fItems.indexOf(child);
        }
    }

    /**
     * A panel node for the tree, or for non-hierarchial storage
     */
    static class PanelNode {
        private Container fPanel;
        private String fPanelName;
        private String fClassName;
        private String fToString;

        /**
         * Constructor
         * @param panelName The unique name of the object (panels are nameAreas.panelName)
         * @param className The container class associated with this class
         */
        public PanelNode(String panelName, String className) {
            fPanelName = panelName;
            fClassName = className;
        }

        /**
         * Return the panel name associated with this node
         */
        public String getPanelName() {
            return fPanelName;
        }

        /**
         * Return the panel class name associated with this node
         */
        public String getClassName() {
            return fClassName;
        }

        /**
         * Return the panel associated with this node
         */
        public Container getPanel() {
            return fPanel;
        }

        /**
         * Set the panel associated with this node
         */
        public void setPanel(Container panel) {
            fPanel = panel;
        }

        /**
         * Return whether this node is a leaf
         */
        public boolean isLeaf() {
            return true;
        }

        /**
         * Return the name to display
         */
        public String toString() {
            // The display name is cached on first use. "Editor.Display" shows as "Display". A name
            // with no period, a leading period or a trailing period is shown whole.
            if (fToString == null) {
                int firstPeriodIndex = fPanelName.indexOf('.');     // 'Area.SomePanelName' -> 'SomePanelName'

                if (firstPeriodIndex > 0 && fPanelName.length() - 1 > firstPeriodIndex) {
                    fToString = fPanelName.substring(firstPeriodIndex + 1);
                } else fToString = fPanelName;
            }
            
            return fToString;
        }
    }

    /**
     * Frame for the preferences dialog
     */
    class PrefsFrame extends MJFrame
        implements WindowListener, ActionListener, TreeExpansionListener, TreeSelectionListener, TreeWillExpandListener {

        /**
         * Constructor based on MJFrame
         * @param title Title of the frame
         */
        PrefsFrame(String title) {
            super(title);

            Font font = new Font("Dialog", Font.PLAIN, UIManager.getFont("Panel.font").getSize());
            setName("PreferencesWindow");
            addWindowListener(this);
            setResizable(false);

            // Fine font adjustment
            FontMetrics fm = getFontMetrics(font);

            fTree = new PrefsTree(fTreeModel);
            fTree.getAccessibleContext().setAccessibleName(sRes.getString("prefsdialog.acc.tree"));
            fTree.setName("Preference Panel Tree");
            fTree.setFont(font);
            fTree.setRootVisible(false);
            fTree.setShowsRootHandles(true);
            fTree.setRowHeight(14);
            fTreeRenderer = new DefaultTreeCellRenderer();
            setBackgroundColor();
            setTextColor();
            fTreeRenderer.setLeafIcon(null); fTreeRenderer.setOpenIcon(null); fTreeRenderer.setClosedIcon(null);
            fTreeRenderer.setBorderSelectionColor(null);
            fTree.setCellRenderer(fTreeRenderer);
            fTree.addTreeExpansionListener(this);
            fTree.addTreeSelectionListener(this);
            fTree.addTreeWillExpandListener(this);
            fTree.setCellViewerEnabled(true);
            
            // Despite the name, this is 19 widths of 'M'. With a 10-pixel 'M' the tree is 190
            // pixels wide, as both its preferred and its minimum width.
            int char20Width = 19 * fm.charWidth('M');
            fTree.setPreferredWidth(char20Width);

            // This is computed once per session and shared by later frames. For example, a
            // 16-pixel line height gives 540 * 16 / 17 = 508 on Windows and 576 elsewhere, and the
            // result is then raised to at least 480.
            if (sDialogSize == null) {   // Only do once
                int height = 540 * fm.getHeight();

                // Platform-specific scaling
                if (PlatformInfo.isWindows()) height /= 17; else height /= 15;                        

                // With a 155-pixel alphabet the first term is 600 - 152 = 448 plus the tree width,
                // compared against a floor of 398 plus the tree width.
                int width =
                    Math.max(600 * fm.stringWidth("abcdefghijklmnopqrstuvwxyz") / 155 - 152 + char20Width, 398 + char20Width);

                // Don't become too small
                height = Math.max(height, 480);
                
                if (getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                    width += 30;
                    height += 30;
                }
                setSize(width, height);    // Guess reasonable sizes

                Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
                Rectangle screenRect = new Rectangle(0, 0, screenDim.width, screenDim.height);
                Dimension saveSize = getSize();
                // The window is centred horizontally with its middle a third of the way down the
                // screen, and it never starts above or left of the screen. A 640 by 508 window on
                // a 1280 by 1024 screen goes to (320, 87).
                screenRect.x = Math.max(0, (screenRect.x + screenRect.width / 2 - saveSize.width / 2));
                screenRect.y = Math.max(0, (screenRect.y + screenRect.height / 3 - saveSize.height / 2));

                sDialogSize = new Dimension(saveSize.width, saveSize.height);
                sLocation = new Point(screenRect.x, screenRect.y);
            }

            // Expand the areas marked as expanded
            AreaNode root = (AreaNode)fTreeModel.getRoot();
            int areas = root.getChildCount();

            for (int areaNo = 0; areaNo < areas; ++areaNo) {
                AreaNode node = (AreaNode)root.getChild(areaNo);
                // Areas flagged as expanded open at once, and a lone area always opens.
                if (node.isExpanded() || areas == 1) fTree.expandPath(newTreePath(node));   // Always if one
            }

            // Set up the display pane
            MJPanel selector = new MJPanel(new BorderLayout());
            selector.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));

            MJScrollPane scrollPane = new MJScrollPane(fTree);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            if (PlatformInfo.isMacintosh())
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            selector.add(scrollPane, BorderLayout.CENTER);

            getContentPane().add(selector, BorderLayout.WEST);  // Selector on the left

            // Create a content panel with prefs label and card panel
            fCardLayout = new CardLayout();
            fContentPanel = new MJPanel(fCardLayout);
            fContentPanel.setName("Preference Content Panel");

            fPrefAreaLabel = new MJLabel("");
            fPrefAreaLabel.setFont(font.deriveFont(Font.BOLD)); 

            MJPanel headerPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            headerPanel.setOpaque(true);
            Color headerBack = getBackground();

            Color lcolor = null;
            // A dark background, with each channel under 50, gets white text on a brighter header.
            // Otherwise the header is 7/8 as bright, so (200, 200, 200) becomes (175, 175, 175).
            if (headerBack.getRed() < 50 && headerBack.getGreen() < 50 && headerBack.getBlue() < 50) {
                headerPanel.setForeground(Color.white);
                lcolor = headerBack.brighter();
            } else {
                int r = 7 * headerBack.getRed() / 8, g = 7 * headerBack.getGreen() / 8, b = 7 * headerBack.getBlue() / 8;           
                lcolor = new Color(r, g, b);
            }

            headerPanel.setBackground(lcolor);
            headerPanel.add(fPrefAreaLabel);
            MJPanel contentPane = new MJPanel(new BorderLayout(PANEL_SPACE, 2 * PANEL_SPACE));
            contentPane.setBorder(BorderFactory.createEmptyBorder(PANEL_SPACE, 0, PANEL_SPACE, PANEL_SPACE));

            fScrollPane = new MJScrollPane(fContentPanel);
            fScrollPane.setBorder(BorderFactory.createEmptyBorder());
            if (PlatformInfo.isMacintosh()) {
                fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
            fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            
            contentPane.add(fScrollPane, BorderLayout.CENTER);
            contentPane.add(headerPanel, BorderLayout.NORTH);

            getContentPane().add(contentPane, BorderLayout.CENTER);   // Content at right
                                                            // The OK/CANCEL buttons at the bottom
            MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            MJButton okButton = new MJButton(OK_STRING);
            okButton.setName(OK_COMMAND); okButton.setActionCommand(OK_COMMAND);
            okButton.addActionListener(this);

            MJButton cancelButton = new MJButton(CANCEL_STRING);
            cancelButton.setName(CANCEL_COMMAND); cancelButton.setActionCommand(CANCEL_COMMAND);
            cancelButton.addActionListener(this);

            MJButton applyButton = new MJButton(APPLY_STRING);
            applyButton.setName(APPLY_COMMAND); applyButton.setActionCommand(APPLY_COMMAND);
            applyButton.addActionListener(this);

            MJButton helpButton = new MJButton(HELP_STRING);
            helpButton.setName(HELP_COMMAND); helpButton.setActionCommand(HELP_COMMAND);
            helpButton.addActionListener(this);

            // The flow is right-aligned, so OK sits rightmost on Macintosh and leftmost on other
            // platforms.
            if (PlatformInfo.isMacintosh()) {
                buttons.add(helpButton); buttons.add(applyButton); buttons.add(cancelButton); buttons.add(okButton);
            } else {
                buttons.add(okButton); buttons.add(cancelButton); buttons.add(applyButton); buttons.add(helpButton);
            }

            getContentPane().add(buttons, BorderLayout.SOUTH);      // Button panel at bottom
            getRootPane().setDefaultButton(okButton);               // OK is default button
            setCloseOnEscapeEnabled(true);
            setLocation(sLocation);

            // The computed size reaches the window through this preferred size, because pack below
            // replaces the earlier setSize guess.
            contentPane.setPreferredSize(new Dimension(sDialogSize.width - char20Width - 20,
                sDialogSize.height - buttons.getPreferredSize().height -
                headerPanel.getPreferredSize().height - 20));

            pack();
        }

        // ActionListener methods -- preference dialog buttons
        public void actionPerformed(ActionEvent ev) {
            doAction(ev.getActionCommand());
        }

        // TreeSelectionListener methods -- selection/expansion of tree
        public void valueChanged(TreeSelectionEvent ev) {
            PanelNode node = (PanelNode)ev.getPath().getLastPathComponent();
            // This validates the panel being left; if it fails, validatePanel switches the view
            // back to it.
            showPanel(node, true);
            fTree.requestFocus();
        }

        public void treeCollapsed(TreeExpansionEvent ev) {
            AreaNode node = (AreaNode)ev.getPath().getLastPathComponent();
            node.setExpanded(false);

            // If the active panel sits inside the area just collapsed, its row disappears, so the
            // area itself is shown instead.
            if (fActiveNode != null && fActiveNode.isLeaf() && findParentNode(fActiveNode) == node) {
                showPanel(node, true);   // Show me only when the parent is the one collapsed
            }
        }

        public void treeExpanded(TreeExpansionEvent ev) {
            AreaNode node = (AreaNode)ev.getPath().getLastPathComponent();
            node.setExpanded(true);

            // Expanding an area shows that area, unless the active panel is already one of its
            // children.
            if (fActiveNode != null && (!fActiveNode.isLeaf() || findParentNode(fActiveNode) != node)) {
                showPanel(node, true);
            }
        }

        public void treeWillCollapse(TreeExpansionEvent ev) {
        }

        public void treeWillExpand(TreeExpansionEvent ev) {
        }

        // WindowListener methods for the preference dialog
        public void windowClosing(WindowEvent e) { doAction(CANCEL_COMMAND); }
        public void windowClosed(WindowEvent e) {   // Release resources
            // Dropping every card and every node's panel reference makes the next show call
            // createPrefsPanel again, while the tree model itself is kept. sLastArea is the panel
            // that showPrefsDialog() reopens on. Clearing fFrame makes the next show build a new
            // frame.
            fContentPanel.removeAll();
            removeAllPanels((AreaNode)fTreeModel.getRoot());
            if (fActiveNode != null) sLastArea = fActiveNode.getPanelName();
            fActiveNode = null;
            fFrame = null;
        }

        public void windowOpened(WindowEvent e) { }
        public void windowIconified(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }
        public void windowActivated(WindowEvent e) { }
        public void windowDeactivated(WindowEvent e) { }

        /**
         * Remove all the panels from the tree
         */
        private void removeAllPanels(AreaNode areaNode) {
            int area;
            for (area = 0; area < areaNode.getChildCount(); ++area) {
                PanelNode node = (PanelNode)areaNode.getChild(area);
                // The panel is cleared at each level, and the recursion reaches the panels inside
                // each area.
                node.setPanel(null);

                if (!node.isLeaf()) {
                    removeAllPanels((AreaNode)node);
                }
            }
        }

        /**
         * Do the commit of preference changes
         * @param commit true to commit, false to cancel
         */
        private void commitChanges(boolean commit) {
            int numPanels = fContentPanel.getComponentCount();

            for (int panelNo = 0; panelNo < numPanels; ++panelNo) {
                // The method is looked up on the runtime class of each built card, which is
                // whatever createPrefsPanel returned. Only panels opened while this window was up
                // are committed. Failures are logged and the loop moves on to the next panel.
                Class cls = fContentPanel.getComponent(panelNo).getClass();

                try {
                    Method method = cls.getMethod("commitPrefsChanges", new Class[] { Boolean.TYPE });
                    method.invoke(null, new Object[] { new Boolean(commit) });
                } catch (NoSuchMethodException e) {
                    System.err.println("PrefsDialog.commitChanges: unable to find method " +
                        "commitPrefsChanges in class " + cls + ".");
                } catch (Exception e) {
                    System.err.println("PrefsDialog.commitChanges: exception detected in method " +
                        "commitPrefsChanges in class " + cls + ".");
                    if (sIsBeta) e.printStackTrace();
                }
            }
        }

        /**
         * Handle pushing any button in the dialog
         */
        private void doAction(String command) {
            if (command.equals(OK_COMMAND)) {
                // A panel that fails validation keeps the window open, and validatePanel has
                // already switched back to it. The location is saved and changes committed only
                // after validation passes.
                if (validatePanel(null)) {
                    // Store the window location if valid
                    sLocation = fFrame.getLocation();

                    commitChanges(true);               // Ok to close if every panel can commit
                    ColorPrefs.removeColorListener("ColorsText", sColorListener);
                    ColorPrefs.removeColorListener("ColorsBackground", sColorListener);
                    fFrame.dispose();                  // Close if valid
                }
            } else if (command.equals(CANCEL_COMMAND)) {
                // Store the window location
                sLocation = fFrame.getLocation();

                // Cancel skips validation and tells each built panel to discard its changes
                // through commitPrefsChanges(false).
                commitChanges(false);             // Orderly close
                ColorPrefs.removeColorListener("ColorsText", sColorListener);
                ColorPrefs.removeColorListener("ColorsBackground", sColorListener);
                fFrame.dispose();
            } else if (command.equals(APPLY_COMMAND)) {
                // Apply commits the changes but leaves the window and its panels in place.
                if (validatePanel(null)) commitChanges(true);   // Commit if ok
            } else if (command.equals(HELP_COMMAND)) {

                String mapfileName = MLHelpServices.getMapfileName("matlab", "matlab_env");
                String topic = "matlabenvironment_preferences";
                
                // See if the client wants something a little different
                if (fActiveNode != null && fActiveNode.getPanel() != null) {
                    if (hasHelpMethod(fActiveNode.getClassName())) {  // Make sure the panel class provides help info
                        // A String[] of exactly two entries replaces the map file and the topic;
                        // any other result keeps the defaults. Help info is only requested once
                        // the active panel has been built.
                        Object object = callClassMethod(fActiveNode.getClassName(), "getHelpInfo", false);
                        if (object != null && object instanceof String[]) {
                            String[] strings = (String[])object;
                            if (strings.length == 2) {
                                mapfileName = strings[0];
                                topic = strings[1];
                            }
                        }
                    }
                } 

                MLHelpServices.displayTopic(mapfileName, topic);
            }
        }
    }

    /**
     * Handle the showPanel through event dispatch
     */
    private class ShowPanelEvent implements Runnable {
        /**
         * This holds the showPanel arguments so that doShowPanel can run later on the event
         * dispatch thread.
         */
        String fWhichToShow;
        PanelNode fNode;
        boolean fValidate;

        public ShowPanelEvent(PanelNode node, String whichToShow, boolean validate) {
            fNode = node;
            fWhichToShow = whichToShow;
            fValidate = validate;
        }

        /**
         * Show the stored panel
         */
        public void run() {
            doShowPanel(fNode, fWhichToShow, fValidate);
        }
    }

}
