/*
 * Builds and drives a Swing panel that shows verification blocks as a tree or flat list above a
 * requirements list, with a toolbar and context menus, and passes user actions to MATLAB. MATLAB
 * fills the panel through populate_tree, new_leaves_icon_checks, setAllReqStrs and update_display.
 * The menu and toolbar handlers change node state locally and then call the MATLAB function
 * vnv_panel_mgr through ml_callback or ReqContext.req_callback. The leaf cache allLeafNodes is
 * rebuilt by update_leaves at the end of populate_tree and shared by handle2node,
 * new_leaves_icon_checks and apply_display_mode, so those need a populated tree first. The current
 * filter mode and list flag are kept so later state changes can re-run the same filter, and Swing
 * updates requested from outside are deferred with SwingUtilities.invokeLater.
 */
package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Owns the panel's Swing components and the argument array for MATLAB callbacks; the inner menu,
 * listener and toolbar classes reach its fields and methods directly.
 */
class SlVerifyPanel implements ActionListener
{
    // Member vars
    SlVerifyTree tree;
    /**
     * emptyNode is a placeholder shown when the tree has no blocks or a filtered list is empty;
     * apply_display_mode rewrites its label for each filter mode.
     */
    SlVerifyNode  treeRoot, emptyNode;
    DefaultTreeModel treeModel;

    /**
     * blkHandle holds the value passed to setHgHandle and returned by getHgHandle.
     */
    double figHandle = 0, blkHandle = 0;
    Matlab mlCaller = new Matlab();   // Interface caller
    String fMatlabRoot, IconRoot;
    /**
     * Argument array for vnv_panel_mgr: slot 0 is the function name, 1 the figure value as a
     * Double, 2 this panel, 3 the block or action string; slots 1 and 2 are filled once in the
     * constructor and reused by each ml_callback call.
     */
    Object[] mlArgs = new Object[4];

    // Swing components
    MJPanel topPanel, verifyPanel, reqPanel;
    VerifyToolbar toolbar;
    MJSplitPane splitPane;
    MJLabel verifyLabel, reqLabel;
    MJScrollPane verifyPane, reqPane;
    VerifyContext verifyPopup;
    ReqContext  reqPopup;

    // Callbacks
    SlVerifyNode[] allLeafNodes;
    /**
     * defaultReqList is shown in place of an empty requirement set; reqEntries keeps the last
     * array passed to setAllReqStrs, which may be null.
     */
    String[] reqEntries, defaultReqList = {"No requirements in this group"};
    /**
     * True while the placeholder is displayed, so getReqIdx reports -1 rather than the
     * placeholder's row.
     */
    boolean emptyReqList = true;
    MJList reqList;

    // Display mode
    int activeDisplayMode;
    /**
     * Together with activeDisplayMode this records the last arguments to apply_display_mode so
     * new_leaves_icon_checks can re-apply them; true means the flat list view rather than the
     * hierarchy.
     */
    boolean activeListEnabled;


    // Constructor
    public SlVerifyPanel(double fig)
    {
        // Slots 1 and 2 must be set before ReqContext is built below, because its constructor
        // copies them into its own argument array.
        mlArgs[1] = new Double(fig);
        mlArgs[2] = this;

        // Initialize panel
        treeRoot = new SlVerifyNode("root", 0);      // Create root node
        tree = new SlVerifyTree(treeRoot, this);    // Create tree component
        treeModel = (DefaultTreeModel) tree.getModel();

        // Create context menus
        verifyPopup = new VerifyContext();
        reqPopup = new ReqContext();

        // Default empty node, default enable state
        emptyNode = new SlVerifyNode("No verification blocks", 0, 3);

        // Icon directory
        fMatlabRoot = mlCaller.matlabRoot();
        // Turns backslashes into forward slashes and appends a trailing slash so resource file
        // names can be appended directly.
        fMatlabRoot = (fMatlabRoot.replace('\\', '/')) + "/";
        // IconRoot has to be set before load_icons and VerifyToolbar run, since both build image
        // paths from it.
        IconRoot = fMatlabRoot + "toolbox/simulink/slvnv/resources/";

        // Initialize tree
        tree.setRootVisible(false);
        // Any set of nodes can be selected. The context
        // menu and handle queries work on such multi-selections.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Kept hidden until populate_tree makes it visible.
        tree.setVisible(false);
        tree.setBorder(new EmptyBorder(2, 2, 2, 2));

        // Initialize verification panel
        verifyPanel = new MJPanel(new BorderLayout());
        verifyLabel = new MJLabel("Verification block settings:");
        verifyLabel.setFont(verifyLabel.getFont().deriveFont(Font.BOLD));
        verifyLabel.setBorder(new EmptyBorder(5, 5, 2, 2));

        verifyPane = new MJScrollPane(tree);
        // The popup listener goes on both the scroll pane and the tree so right clicks that land
        // on the scroll pane rather than on a tree row also open the menu.
        VerifyPopupListener verifyPopupListener = new VerifyPopupListener();
        verifyPane.addMouseListener(verifyPopupListener);
        tree.addMouseListener(verifyPopupListener);

        verifyPanel.add(verifyLabel, "North");
        verifyPanel.add(verifyPane, "Center");
        verifyPanel.setBorder(null);

        // Initialize requirements panel
        reqPanel = new MJPanel(new BorderLayout());
        reqLabel = new MJLabel("Requirements:");
        reqLabel.setFont(reqLabel.getFont().deriveFont(Font.BOLD));
        reqLabel.setBorder(new EmptyBorder(5, 5, 2, 2));

        reqList = new MJList(defaultReqList);
        // reqPopup is added as a plain mouse listener so its mouseClicked handler turns a double
        // click into a view request; showing the popup itself is handled by ReqPopupListener
        // below.
        reqList.addMouseListener(reqPopup);
        reqList.setBorder(new EmptyBorder(2, 2, 2, 2));

        reqPane = new MJScrollPane(reqList);
        ReqPopupListener reqPopupListener = new ReqPopupListener();
        reqPane.addMouseListener(reqPopupListener);
        reqList.addMouseListener(reqPopupListener);
        reqList.setRightSelectionEnabled(true);  // Listen for all selected items when right clicked

        reqPanel.add(reqLabel, "North");
        reqPanel.add(reqPane, "Center");
        reqPanel.setBorder(null);

        // Initialize top panel
        topPanel = new MJPanel(new BorderLayout());
        toolbar = new VerifyToolbar();
        splitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, verifyPanel, reqPanel);
        // Gives the verification panel sixty percent of the height; the requirements toggle
        // restores the same proportion when it reopens the panel.
        splitPane.setDividerLocation(0.6);
        splitPane.setBorder(null);

        topPanel.add(toolbar, "North");
        topPanel.add(splitPane, "Center");

        // load common icons if necessary
        if (SlVerifyNode.s_iconCnt == 0)
            load_icons();
    }

    /**
     * Registers the three shared node icons in slots 0 to 2 of SlVerifyNode's static table; the
     * constructor calls it only while s_iconCnt is 0, so later panels reuse them.
     */
    private void load_icons()
    {
        SlVerifyNode.setIcon(0, new ImageIcon(IconRoot + "subsystem.gif"));
        SlVerifyNode.setIcon(1, new ImageIcon(IconRoot + "block2.gif"));
        SlVerifyNode.setIcon(2, new ImageIcon(IconRoot + "check_noedit.gif"));
    }


    // Matlab callback
    public void ml_callback(String fcn, String callBlk)
    {
        // Fills the two per-call slots and invokes vnv_panel_mgr with no return value requested;
        // slots 1 and 2 still hold the figure and panel set by the constructor.
        mlArgs[0] = fcn;
        mlArgs[3] = callBlk;
        mlCaller.feval("vnv_panel_mgr", mlArgs, null);
    }


    // Returns handles of all items selected.  If none are selected, returns null
    public double[] selected_handles()
    {
        SlVerifyNode[] nodes = selected_nodes();
        if (nodes == null)
            return null;

        // Handles follow selection-path order, with 0 where a path's last component is not an
        // SlVerifyNode; e.g. two selected nodes with handles 0.1 and 0.3 give {0.1, 0.3}.
        double [] handles = new double[nodes.length];
        for (int m = 0; m < nodes.length; m++)
            if (nodes[m] != null)
                handles[m] = nodes[m].getHandle();
            else
                handles[m] = 0;

        return handles;
    }


    // Returns handles of all leaf decendents of selection.  If none are selected, returns null
    public double[] selected_leaf_descendent_handles()
    {
      // Same mapping as selected_handles, applied to the expanded leaf list, so a selected
      // subsystem contributes one handle per leaf beneath it.
      SlVerifyNode[] nodes = selected_leaf_descendents();
      if (nodes == null)
          return null;

      double [] handles = new double[nodes.length];
      for (int m = 0; m < nodes.length; m++)
          if (nodes[m] != null)
              handles[m] = nodes[m].getHandle();
          else
              handles[m] = 0;

      return handles;

    }


    // Returns all leaf decendents of selection.  If none are selected, returns null.
    public SlVerifyNode[] selected_leaf_descendents()
    {
        // Works in two passes: the first sizes the result from leaf counts, the second walks each
        // selected node's leaves from its first to its last leaf in tree order.
        SlVerifyNode[] nodes = selected_nodes();
        SlVerifyNode firstDepLeaf, lastDepLeaf;
        if (nodes == null)
            return null;

        //Compute number of leaves
        int cnt = 0, leafCnt = 0;
        for (int m = 0; m < nodes.length; m++)
        {
            if (nodes[m] != null)
            {
                // A leaf counts as itself and an inner node adds its leaf count, so nested
                // selections such as a subsystem plus one of its leaves list that leaf twice.
                if (nodes[m].isLeaf())
                    leafCnt++;
                else
                    leafCnt += nodes[m].getLeafCount();
            }
        }

        // Compile leaf nodes
        SlVerifyNode[] leaves = new SlVerifyNode[leafCnt];
        for (int m = 0; m < nodes.length; m++)
        {
            if (nodes[m] != null)
            {
                lastDepLeaf = (SlVerifyNode) nodes[m].getLastLeaf();
                firstDepLeaf = (SlVerifyNode) nodes[m].getFirstLeaf();
                leaves[cnt++] = firstDepLeaf;

                // Steps leaf by leaf from the first leaf until the last one is reached; e.g. a
                // subsystem whose leaves are A, B and C adds A before the loop, then B and C.
                while (lastDepLeaf != firstDepLeaf)
                {
                    firstDepLeaf = (SlVerifyNode) firstDepLeaf.getNextLeaf();
                    leaves[cnt++] = firstDepLeaf;
                }
            }
        }

        return leaves;
    }


    // Returns SlVerifyNode assoc with 'handle', null if none found
    public SlVerifyNode handle2node(double handle)
    {
        // Linear search over the cached leaves by exact double equality, so it finds only leaf
        // nodes and needs update_leaves to have run; if handles repeat, the first match wins.
        SlVerifyNode curNode = null;
        for (int m = 0; m < allLeafNodes.length; m++)
        {
            if (allLeafNodes[m].getHandle() == handle)
            {
                curNode = allLeafNodes[m];
                break;
            }
        }
        return curNode;
    }


    // Returns the selected nodes, null if none are selected
    public SlVerifyNode[] selected_nodes()
    {
        TreePath paths[];
        Object selNode;

        // Reads every selected path from the selection model, matching the discontiguous selection
        // mode set in the constructor.
        paths = tree.getSelectionModel().getSelectionPaths();
        if ((paths == null) || (paths.length == 0))
            return null;

        SlVerifyNode [] curNodes = new SlVerifyNode[paths.length];
        for (int m = 0; (m < paths.length); m++)
        {
            selNode = paths[m].getLastPathComponent();
            // Entries whose last component is not an SlVerifyNode stay null, so callers have to
            // skip nulls.
            if (selNode != null && selNode instanceof SlVerifyNode)
                curNodes[m] = (SlVerifyNode) selNode;
        }
        return curNodes;
    }


    // Sets the state of all the leaf nodes, returns NULL if successful, error string if not
    public String new_leaves_icon_checks(int [] icons, boolean[] checks)
    {
        // Both arrays are indexed like allLeafNodes, that is, leaves in tree order from the first
        // leaf; a length mismatch is reported as a message without changing any leaf.
        if ((icons.length != allLeafNodes.length) || (checks.length != allLeafNodes.length))
          return new String("Parameters do not match leaf count: " + allLeafNodes.length + " leaf nodes, " + icons.length + " parameters.");

        // Subtree flags and the display are rebuilt once after the loop rather than per leaf.
        // Modes 1 to 3 re-run the filter because they depend on the icon and check states set
        // here.
        for (int m = 0; m < allLeafNodes.length; m++)
        {
            allLeafNodes[m].setIconIdxNoSideEffect(icons[m]);
            allLeafNodes[m].setCheckedNoSideEffect(checks[m]);
        }

        // Update the subtree flags
        treeRoot.update_subTreeFlags();

        // Update display
        if (activeDisplayMode > 0)
            apply_display_mode(activeDisplayMode, activeListEnabled);
        else
            tree.repaint();

        return null;
    }

    public void enableRefresh()
    {
        // Deferred with invokeLater so the button changes on the Swing event thread whichever
        // thread calls this.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    toolbar.btn_reload.setEnabled(true);
                }
            });
    }

    public void disableRefresh()
    {
        // Same deferral as enableRefresh, for the opposite state.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    toolbar.btn_reload.setEnabled(false);
                }
            });
    }

    // Re-populate the tree
    public SlVerifyNode[] populate_tree(double[] handles, int[] levels, int[] btypes, String[] labels)
    {
        // Create / initialize tree based off of function entries
        Stack s = new Stack();
        // The stack holds the chain of parents for the current depth; curLevelRoot is the node
        // added last, which becomes the parent when the next entry is one level deeper.
        SlVerifyNode prevNode = treeRoot, curLevelRoot;
        int cnt = 0, curLevel = 1;
        SlVerifyNode [] nodeRef = null;   // Nodes returned to Matlab
        curLevelRoot = treeRoot;
        s.push(treeRoot);
        // Remove all nodes
        treeRoot.removeFilter();
        treeRoot.removeAllChildren();

        // With no entries the tree shows only the placeholder node and the method returns null.
        if ((handles == null) || (handles.length == 0))
            treeRoot.add(emptyNode);
        else
        {
            // The four arrays are read by the same index, so levels, btypes and labels need at
            // least handles.length entries. Trace with levels {1,2,2,3}: entry 0 goes under the
            // root, entry 1 pushes entry 0 and goes under it, entry 2 stays under entry 0, entry 3
            // pushes entry 2 and goes under it.
            cnt = handles.length;
            nodeRef = new SlVerifyNode[cnt];
            for (int m = 0; m < cnt; m++)
            {
                // Create a new node
                if (levels[m] > curLevel)
                {
                    // Only one level is pushed per entry, so a rise of more than one still nests
                    // the node a single level under the previous entry.
                    s.push(curLevelRoot);
                    curLevel++;
                }
                else if (levels[m] < curLevel)
                {
                    // Pops one parent per level climbed; e.g. going from level 3 back to 1 pops
                    // twice, leaving the root on top.
                    while (curLevel > levels[m])
                    {
                        s.pop();
                        curLevel--;
                    }
                }

                prevNode = (SlVerifyNode) s.peek();
                curLevelRoot = new SlVerifyNode(labels[m], handles[m], btypes[m]);
                prevNode.add(curLevelRoot);
                nodeRef[m] = curLevelRoot;
            }
        } // end else

        // Rebuilt after all nodes are added; VerifyContext.update_visibility reads these per-node
        // flags through get_subtreeFlags.
        treeRoot.update_subTreeFlags();

        tree.setVisible(true);
        verifyPane.setVisible(true);

        // Update UI
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                // Model reload and full expansion run later on the event thread, after the node
                // structure is complete.
                public void run() {
                    ((DefaultTreeModel) tree.getModel()).reload();
                    tree.expandRecursively(new TreePath(treeRoot));
                    tree.repaint();
                }
            });

        // Update hash table contents
        update_leaves();
        // The leaf cache is refreshed before returning so handle2node and the filters see the new
        // nodes; the returned array lists nodes in input order, letting the caller pair them with
        // its handles.
        return (cnt == 0) ? null : nodeRef;
    }

    // Update leaf nodes
    public void update_leaves()
    {
        // Cache leaves
        SlVerifyNode rootNode = treeRoot;
        // Walks leaves from the first via getNextLeaf and stores them in tree order, which defines
        // the indexing new_leaves_icon_checks expects; after an empty populate_tree the
        // placeholder node is the single cached leaf.
        SlVerifyNode dep = (SlVerifyNode) rootNode.getFirstLeaf();
        int leafCnt = rootNode.getLeafCount(), cnt = 0;
        allLeafNodes = new SlVerifyNode[leafCnt];
        while (dep != null)
        {
            allLeafNodes[cnt++] = dep;
            dep = (SlVerifyNode) dep.getNextLeaf();
        }
    }

    // Apply display mode, 0=All tree blocks, 1=Only overidden blocks, 2=only enabled blocks, 3=only overidden enabled blocks
    public void apply_display_mode(int filterMode, boolean updateTree)
    {
        // Each call starts from an unfiltered tree with fresh subtree flags, so modes do not
        // stack; the loops below then mark leaves to hide with setFilter(true).
        treeRoot.removeFilter();
        treeRoot.update_subTreeFlags();

        switch (filterMode)
        {
            // View all blocks
            case 0:
                emptyNode.setLabel("No verifiction blocks");
                break;

            // View group overidden blocks
            case 1:
                for (int m = 0; m < allLeafNodes.length; m++)
                {
                    // Keeps only leaves whose icon index is -1, the value the 'enable by group'
                    // menu action assigns.
                    if (allLeafNodes[m].getIconIdx() == -1)
                        allLeafNodes[m].setFilter(false);
                    else
                        allLeafNodes[m].setFilter(true);
                }
                emptyNode.setLabel("No group controlled verifiction blocks");
                break;

            // View only enabled blocks
            case 2:
                for (int m = 0; m < allLeafNodes.length; m++)
                {
                    // A leaf stays visible if its icon index is 2 (enabled for all groups) or it
                    // is checked; e.g. index -1 and unchecked is hidden.
                    if ((allLeafNodes[m].getIconIdx() != 2) && (!allLeafNodes[m].isChecked()))
                        allLeafNodes[m].setFilter(true);
                    else
                        allLeafNodes[m].setFilter(false);
                }
                emptyNode.setLabel("No enabled verifiction blocks");
                break;

            // View only group enabled blocks
            case 3:
                for (int m = 0; m < allLeafNodes.length; m++)
                {
                    // Visible only when group controlled (index -1) and checked; leaves with index
                    // 2 are hidden here even when checked.
                    if ((allLeafNodes[m].getIconIdx() == -1) && (allLeafNodes[m].isChecked()))
                        allLeafNodes[m].setFilter(false);
                    else
                        allLeafNodes[m].setFilter(true);
                }
                emptyNode.setLabel("No group enabled verifiction blocks");
                break;

            // Any other mode sets no leaf filters and leaves the placeholder label unchanged, but
            // is still stored as the active mode below.
            default:
                break;
        } // end switch


        // True selects the flat list: the root receives the unfiltered leaves as one list, with
        // the placeholder when nothing passes. Otherwise, for any mode but 0, propogateFilter
        // applies the leaf filters within the hierarchy.
        if (updateTree)
        {
            // Show a flat list of the unfiltered leaves
            Vector v = new Vector();
            for (int m = 0; m < allLeafNodes.length; m++)
                if (!allLeafNodes[m].isFiltered())
                    v.add(allLeafNodes[m]);

            // Push empty note if no values exist
            if (v.isEmpty())
                v.add(emptyNode);
            treeRoot.setFilteredList(v);

            // Repaint
            tree.repaint();
        }
        else if (filterMode != 0)
        {
            // Filter within the tree hierarchy
            treeRoot.propogateFilter();
        }

        // Update UI
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                // Editing is cancelled first so no cell editor stays open across the model reload.
                public void run() {

                    // Stop any cell editing
                    tree.getCellEditor().cancelCellEditing();

                    ((DefaultTreeModel) tree.getModel()).reload();
                    tree.expandRecursively(new TreePath(treeRoot));
                    tree.repaint();
                }
            });

        // Update stored states
        activeDisplayMode = filterMode;
        // Stored after the switch so new_leaves_icon_checks and the getters report the mode just
        // applied.
        activeListEnabled = updateTree;
    }


    // Callback function for display context menu
    public void apply_disp_context()
    {
        // Update display state
        boolean bTree = verifyPopup.dispTree.getState();
        // Maps the two filter check items to modes: override and active give 3, override alone 1,
        // active alone 2, neither 0; the tree item decides between hierarchy and flat list.
        boolean bGrp = verifyPopup.dispOnlyOveride.getState();
        boolean bActive = verifyPopup.dispOnlyActive.getState();
        int type;

        if (bGrp)
        {
            if (bActive)
                type = 3;   // Exclude overidden inactive blocks
            else
                type = 1;   // Exclude blocks controlled by group
        }
        else
        {
            if (bActive)
                type = 2;   // Exclude all in active blocks
            else
                type = 0;   // Include all blocks
        }
        // The list flag is the inverse of the tree item; e.g. tree unchecked with only 'Active
        // blocks only' set gives apply_display_mode(2, true).
        apply_display_mode(type, !bTree);
    }

    // Returns handle of underlying hg item
    public double getHgHandle()
    {
        return blkHandle;
    }

    public void setHgHandle(double hdl)
    {
        blkHandle = hdl;
    }

    // Getters and Setters
    public SlVerifyNode getTreeRoot()
    {
        return treeRoot;
    }

    public SlVerifyTree getTree()
    {
        return tree;
    }

    public MJPanel getPane()
    {
        return topPanel;
    }

    public int getActiveDisplayMode()
    {
        return activeDisplayMode;
    }

    public boolean getActiveListEnabled()
    {
        return activeListEnabled;
    }

    // Gets current divider position
    public double getReqDispPrcnt()
    {
        // Divider position as a fraction of the split pane height, e.g. a divider at 240 pixels in
        // a 400 pixel pane gives 0.6; 0.0 means the requirements panel is hidden, a value
        // update_display accepts back.
        Dimension currDim = splitPane.getSize();
        if (reqPanel.isVisible())
            return ((splitPane.getDividerLocation() / currDim.getHeight()));
        else
            return 0.0;
    }


    // Updates toolbar / context appropriately
    public void update_display(int tree, boolean list, double perc)
    {
        // Set menus
        verifyPopup.dispTree.setState(!list);

        // Set toolbar settings
        if (tree > 1)
        {
            // Here 'tree' is the int mode argument, not the tree field. Modes 2 and 3 set the
            // active item and are reduced by 2, so a remainder of 1 means the override filter;
            // e.g. mode 3 with list true leaves both view buttons unselected and ends in
            // apply_display_mode(3, true) via apply_disp_context.
            verifyPopup.dispOnlyActive.setState(true);
            toolbar.btn_list.setSelected(list && (tree == 2));
            toolbar.btn_tree.setSelected(false);
            tree -= 2;
        }
        else
        {
            // Modes 0 and 1 clear the active filter; the tree button is selected only for plain
            // mode 0 in hierarchy view.
            verifyPopup.dispOnlyActive.setState(false);
            toolbar.btn_list.setSelected(false);
            toolbar.btn_tree.setSelected(!list && (tree == 0));
        }
        // A selected view button is disabled so it cannot be clicked off, matching the toolbar's
        // own handlers.
        toolbar.btn_tree.setEnabled(!toolbar.btn_tree.isSelected());
        toolbar.btn_list.setEnabled(!toolbar.btn_list.isSelected());
        verifyPopup.dispOnlyOveride.setState(tree == 1);

        // Apply new settings
        apply_disp_context();

        // Update requirements
        if (perc <= 0.0)
            reqPanel.setVisible(false);
        else
            splitPane.setDividerLocation(perc);

        // The requirements toggle mirrors perc: selected only for a positive fraction, which also
        // moved the divider above; zero or less hid the panel.
        toolbar.btn_req.setSelected(perc > 0.0);
    }


    // Set requirements based off of string input, maintain an internal list of requirements
    public void setAllReqStrs(String[] strs)
    {
        // Stores the array as given; null or empty input shows the placeholder list and marks it
        // empty. setArray is final so the deferred Runnable can capture it.
        reqEntries = strs;
        final String setArray[];

        if ((reqEntries == null) || (reqEntries.length == 0))
        {
            setArray = defaultReqList;
            emptyReqList = true;
        }
        else
        {
            setArray = reqEntries;
            emptyReqList = false;
        }

        // Update req list
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    reqList.setListData(setArray);
                }
            });
    }

    // Returns selected requirements index
    // NEED TO EXTEND THIS TO RETURN ALL SELECTED INDEX !!!
    public int getReqIdx()
    {
        // Returns -1 while the placeholder is shown; otherwise the list's selected index, which is
        // the lowest selected row or -1 when no row is selected.
        return emptyReqList ? -1 : reqList.getSelectedIndex();
    }


    // *************************************************************************
    // Class definitions
    // *************************************************************************

    // Context menu for verification panel
    class VerifyContext extends MJPopupMenu implements ActionListener
    {
        // Menu items
        // !!!!!!!!!!!!!! NEED TO IMPLEMENT WITH ACTIONS !!!!!!!!!!!!!!
        public MJMenuItem view, props, enable, disable;
        /**
         * update_visibility shows this separator when items from both the enable pair and the
         * activate pair are visible.
         */
        private JSeparator sep;
        public MJMenuItem activate, disactivate;
        public MJMenu display;
        /**
         * Display submenu check items; apply_disp_context reads their states to pick the filter
         * mode, and update_display and the toolbar set them.
         */
        public MJCheckBoxMenuItem dispTree, dispOnlyOveride, dispOnlyActive;

        // Menu / Sub menu
        public VerifyContext()
        {
            // newMenu registers this menu as each item's listener, so actionPerformed dispatches
            // by event source.
            view = newMenu("View");
            props = newMenu("Properties...");
            addSeparator();
            enable = newMenu("Block enable for all groups");
            disable = newMenu("Block enable by group");
            sep = new javax.swing.JSeparator();
            add(sep);
            activate = newMenu("Block group enable");
            disactivate = newMenu("Block group disable");
            addSeparator();
            display = new MJMenu("Display");
            dispTree = newCheckMenuItem("Tree format", display, true);
            dispOnlyOveride = newCheckMenuItem("Overide blocks only", display, false);
            dispOnlyActive = newCheckMenuItem("Active blocks only", display, false);
            add(display);
        }

        private MJMenuItem newMenu(String label)
        {
            MJMenuItem menu = new MJMenuItem(label);
            menu.addActionListener(this);
            add(menu);
            return menu;
        }

        private MJCheckBoxMenuItem newCheckMenuItem(String label, MJMenu pMenu, boolean bChecked)
        {
            MJCheckBoxMenuItem menu = new MJCheckBoxMenuItem(label, bChecked);
            menu.addActionListener(this);
            pMenu.add(menu);
            return menu;
        }


        // Updates menus
        public void update_visibility()
        {
            // Called right before the popup is shown, so the items reflect the current selection.
            SlVerifyNode[] nodes = selected_nodes();

            // Deterimine which items to show
            boolean bEnable = false, bDisable = false, bActivate = false, bDisactivate = false, bMult;
            if (nodes != null)
            {
                bMult = (nodes.length > 1) ? true : false;

                // Detemine what needs to be shown
                int subTreeFlags;
                for (int m = 0; m < nodes.length; m++)
                {
                    // Flags from all selected nodes are OR-ed: bit 1 shows 'enable for all
                    // groups', bit 2 'enable by group', bit 8 'group enable', bit 4 'group
                    // disable'; e.g. flags 3 and 4 on two nodes show three items.
                    subTreeFlags = nodes[m].get_subtreeFlags();
                    bDisable |= ((subTreeFlags & 2) != 0);
                    bEnable |= ((subTreeFlags & 1) != 0);
                    bActivate |= ((subTreeFlags & 8) != 0);
                    bDisactivate |= ((subTreeFlags & 4) != 0);
                }

                // Display items
                view.setVisible(!bMult);
                enable.setVisible(bEnable);
                disable.setVisible(bDisable);
                activate.setVisible(bActivate);
                disactivate.setVisible(bDisactivate);
                // Within this branch the separator is visible only when at least one item from
                // each pair is visible.
                sep.setVisible((bEnable || bDisable) && (bActivate || bDisactivate));

                // Multiple or non-leaf selections get 'Contents' wording and hide Properties; a
                // single leaf gets 'Block' wording and shows it.
                if (bMult || (!nodes[0].isLeaf()))
                {
                    enable.setText("Contents enable for all groups");
                    disable.setText("Contents enable by group");
                    activate.setText("Contents group enable");
                    disactivate.setText("Contents group disable");
                    props.setVisible(false);
                }
                else
                {
                    enable.setText("Block enable for all groups");
                    disable.setText("Block enable by group");
                    activate.setText("Block group enable");
                    disactivate.setText("Block group disable");
                    props.setVisible(true);
                }
            }
            else
            {
                // All menu items should be hidden
                view.setVisible(false);
                enable.setVisible(false);
                disable.setVisible(false);
                activate.setVisible(false);
                disactivate.setVisible(false);
                props.setVisible(false);
            }
        }

        /**
         * Cancels any cell edit first; the state items then update the Java nodes and repaint
         * before notifying MATLAB, so the tree already shows the new state when the callback runs.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Shutoff any cell editing...
            tree.getCellEditor().cancelCellEditing();

            if (e.getSource() == verifyPopup.view)
                ml_callback("jcbContext", "view");

            else if (e.getSource() == verifyPopup.props)
                ml_callback("jcbContext", "props");

            else if (e.getSource() == verifyPopup.activate)
            {
                // Set checked state for group..
                SlVerifyNode[] nodes = selected_leaf_descendents();
                // Covers every leaf under the selection, so choosing a subsystem changes all its
                // blocks.
                for (int m = 0; m < nodes.length; m++)
                    nodes[m].setChecked(true);
                tree.repaint();
                ml_callback("jcbContext", "activate");
            }
            else if (e.getSource() == verifyPopup.disactivate)
            {
                // Remove chekced rflag for group
                SlVerifyNode[] nodes = selected_leaf_descendents();
                for (int m = 0; m < nodes.length; m++)
                    nodes[m].setChecked(false);
                tree.repaint();
                ml_callback("jcbContext", "disactivate");
            }
            else if (e.getSource() == verifyPopup.enable)
            {
                // Set the group to enable
                SlVerifyNode[] nodes = selected_leaf_descendents();
                // Icon index 2 is the 'enabled for all groups' state tested by display mode 2; -1
                // below is the group-controlled state used by modes 1 and 3.
                for (int m = 0; m < nodes.length; m++)
                    nodes[m].setIconIdx(2);
                tree.repaint();
                ml_callback("jcbContext", "enable");
            }
            else if (e.getSource() == verifyPopup.disable)
            {
                // Set the group to disable
                SlVerifyNode[] nodes = selected_leaf_descendents();
                for (int m = 0; m < nodes.length; m++)
                    nodes[m].setIconIdx(-1);
                tree.repaint();
                ml_callback("jcbContext", "disable");
            }
            else if ((e.getSource() == verifyPopup.dispTree) || (e.getSource() == verifyPopup.dispOnlyActive) || (e.getSource() == verifyPopup.dispOnlyOveride))
                apply_disp_context();
        }
    }

    // Context menu for requirements panel
    class ReqContext extends MJPopupMenu implements ActionListener, MouseListener
    {
        public MJMenuItem view, addModify, delete;
        /**
         * Separate argument array so requirement callbacks do not overwrite mlArgs; slot 4 carries
         * the selected requirement index.
         */
        private Object [] cbArgs = new Object[5];

        // Menu / Sub menu
        public ReqContext()
        {
            view = newMenu("View");
            addModify = newMenu("Edit/Add Links...");
            delete = newMenu("Delete");
            cbArgs[1] = mlArgs[1];   // Set fig handle
            cbArgs[2] = mlArgs[2];   // Set panel handle
        }

        private MJMenuItem newMenu(String label)
        {
            MJMenuItem menu = new MJMenuItem(label);
            menu.addActionListener(this);
            add(menu);
            return menu;
        }

        private MJCheckBoxMenuItem newCheckMenuItem(String label, MJMenu pMenu, boolean bChecked)
        {
            MJCheckBoxMenuItem menu = new MJCheckBoxMenuItem(label, bChecked);
            menu.addActionListener(this);
            pMenu.add(menu);
            return menu;
        }


        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == view)
                req_callback("view");
            else if (e.getSource() == addModify)
                req_callback("addModify");
            else if (e.getSource() == delete)
                req_callback("delete");
        }

        private void req_callback(String action)
        {
            // Builds the call as {jcbReqCtxt, figure, panel, action, index}; the index comes from
            // getReqIdx, so it is -1 when only the placeholder is listed.
            cbArgs[0] = "jcbReqCtxt";
            cbArgs[3] = action;
            cbArgs[4] = new Integer(getReqIdx());
            mlCaller.feval("vnv_panel_mgr", cbArgs, null);
        }

        // Mouse Adapter funcitons
        public void mousePressed(MouseEvent e)
        {
        }
        public void mouseClicked(MouseEvent e)
        {
            // A double click on a requirement acts like choosing View; single clicks are ignored
            // here.
            if (e.getClickCount() > 1)
                req_callback("view");
        }
        public void mouseReleased(MouseEvent e)
        {
        }
        public void mouseEntered(MouseEvent e)
        {
        }
        public void mouseExited(MouseEvent e)
        {
        }
    }

    // Listener for popup menu
    class VerifyPopupListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            checkPopup(e);
        }
        public void mouseClicked(MouseEvent e)
        {
            checkPopup(e);
        }
        public void mouseReleased(MouseEvent e)
        {
            checkPopup(e);
        }
        /**
         * Popup triggers arrive on press on some platforms and on release on others, so all three
         * events are checked; menu visibility is refreshed before each show.
         */
        private void checkPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // Update menu visibility here...
                verifyPopup.update_visibility();
                verifyPopup.show(tree, e.getX(), e.getY());
            }
        }
    }

    // Listener for popup menu
    class ReqPopupListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            checkPopup(e);
        }
        public void mouseClicked(MouseEvent e)
        {
            checkPopup(e);
        }
        public void mouseReleased(MouseEvent e)
        {
            checkPopup(e);
        }
        private void checkPopup(MouseEvent e)
        {
            // No visibility update is done here because the requirements menu items are fixed.
            if (e.isPopupTrigger())
                reqPopup.show(reqList, e.getX(), e.getY());
        }
    }

    // Ignoring action events.
    public void actionPerformed(ActionEvent e)
    {
    }

    // Toolbar definition class
    class VerifyToolbar extends MJToolBar implements ActionListener
    {
        /**
         * Actions supply names and icons; their own actionPerformed does nothing, and every button
         * is routed to this toolbar's actionPerformed by add and addToggle.
         */
        public Action act_reload, act_req, act_list, act_tree, act_help;
        public JButton btn_reload, btn_help;
        public JToggleButton btn_req, btn_list, btn_tree;

        public VerifyToolbar()
        {
            super();
            setFloatable(false);

            // Create actions
            act_reload = new tbAction("Reload", new ImageIcon(IconRoot + "tb_reload.gif"));
            act_req = new tbAction("Show requirements", new ImageIcon(IconRoot + "tb_requirements.gif"));
            act_list = new tbAction("List verification blocks", new ImageIcon(IconRoot + "tb_list.gif"));
            act_tree = new tbAction("Tree of verification blocks", new ImageIcon(IconRoot + "tb_tree.gif"));
            act_help = new tbAction("Help", new ImageIcon(IconRoot + "tb_help.gif"));

            // Create toolbar components
            btn_reload = add(act_reload, "Refresh verification blocks");
            // Reload starts disabled until enableRefresh is called.
            btn_reload.setEnabled(false);
            btn_req = addToggle(act_req, "Requirements display");
            btn_req.setSelected(true);
            addSeparator();
            btn_tree = addToggle(act_tree, "Show verification block hierarchy");
            // Tree and list buttons work as a pair: the selected one is disabled so it cannot be
            // toggled off, starting with the tree view.
            btn_tree.setSelected(true);
            btn_tree.setEnabled(false);
            // Keeps the normal icon for a selected but disabled toggle.
            btn_tree.setDisabledSelectedIcon(btn_tree.getIcon());
            btn_list = addToggle(act_list, "List enabled verifications");
            btn_list.setDisabledSelectedIcon(btn_list.getIcon());
            addSeparator();
            btn_help = add(act_help, "Help");
        }

        public JButton add(Action act, String tip)
        {
            // Wraps the toolbar's add so the button also reports to this toolbar's actionPerformed
            // and gets its tooltip.
            JButton btn = super.add(act);
            btn.addActionListener(this);
            btn.setToolTipText(tip);
            return btn;
        }

        public JToggleButton addToggle(Action act, String tip)
        {
            JToggleButton btn = super.addToggle(act);
            btn.addActionListener(this);
            btn.setToolTipText(tip);
            return btn;
        }

        // Action handler for toolbar
        public void actionPerformed(ActionEvent e)
        {
            // Toggle buttons fire on both selection and deselection, so the tree and list branches
            // act only when their button has just become selected.
            if (e.getSource() == btn_req)
            {
                if (reqPanel.isVisible())
                    reqPanel.setVisible(false);
                else
                {
                    // Showing the requirements again resets the divider to the initial 0.6 split.
                    reqPanel.setVisible(true);
                    splitPane.setDividerLocation(0.6);
                }
            }
            else if ((e.getSource() == btn_tree) && (btn_tree.isSelected()))
            {
                // Stop any cell editing
                tree.getCellEditor().cancelCellEditing();

                // Update menu items
                verifyPopup.dispTree.setState(true);
                // Resets the menus to the unfiltered hierarchy, so apply_disp_context applies mode
                // 0 in tree form.
                verifyPopup.dispOnlyOveride.setState(false);
                verifyPopup.dispOnlyActive.setState(false);
                btn_list.setSelected(false);

                // Update display
                apply_disp_context();
                btn_tree.setEnabled(false);
                btn_list.setEnabled(true);
            }
            else if (e.getSource() == btn_reload)
            {
                // Stop any cell editing
                tree.getCellEditor().cancelCellEditing();
                // Asks MATLAB to refresh; no block string is passed.
                ml_callback("jcbRefresh", null);
            }
            else if ((e.getSource() == btn_list) && (btn_list.isSelected()))
            {
                // Stop any cell editing
                tree.getCellEditor().cancelCellEditing();

                // Update menu items
                verifyPopup.dispTree.setState(false);
                // Selects the flat list with the active filter, so apply_disp_context applies mode
                // 2 as a list.
                verifyPopup.dispOnlyOveride.setState(false);
                verifyPopup.dispOnlyActive.setState(true);
                btn_tree.setSelected(false);

                // Update display
                apply_disp_context();
                btn_list.setEnabled(false);
                btn_tree.setEnabled(true);
            }
            else if (e.getSource() == btn_help)
            {
                ml_callback("help", null);
            }
        }
    }

    /**
     * Action holding a name and icon; clicks are handled by VerifyToolbar, so its actionPerformed
     * is empty.
     */
    class tbAction extends AbstractAction
    {
        public tbAction(String name, Icon ico)
        {
            super(name, ico);
        }
        public void actionPerformed(ActionEvent e)
        {
            return;
        }
    }

    // *************************************************************************
    // End class definitions
    // *************************************************************************

    public void testFcn()
    {
        // Builds a sample tree and shows only the verification scroll pane in a frame of its own.
        MJFrame fTest = new MJFrame();

        String []vals = {
            new String("Root"),
            new String("Leaf 1"),
            new String("subsys"),
            new String("Leaf 2")};
        double handles[] = {0.0, 0.1, 0.2, 0.3};
        // Levels {1,2,2,3} yield Root with children Leaf 1 and subsys, and Leaf 2 under subsys;
        // the btypes values go to each node's constructor unchanged.
        int levels[] = {1, 2, 2, 3};
        int btypes[] = {0, 1, 0, -1};

        populate_tree(handles, levels, btypes, vals);

        //Set the layout manager
        fTest.getContentPane().setLayout(new BorderLayout());

        //Place the panel in the center of the frame
        fTest.getContentPane().add(verifyPane, BorderLayout.CENTER);

        //Size the frame
        fTest.setSize(200, 400);

        //Display the frame
        fTest.show();
    }
}
