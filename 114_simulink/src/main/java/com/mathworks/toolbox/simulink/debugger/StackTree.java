package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.util.Assert;
import com.mathworks.util.IntHashtable;

import java.awt.Font;
import java.util.ResourceBundle;

/**
 * The gui display for the MATLAB stack display. An MWTreeView is used since a
 * tree structure is required.
 */
public class StackTree extends MWTreeView implements ValueListener {

    /**
     * Static and reassigned by every constructor, so all instances use the Matlab passed to the
     * most recently built tree.
     */
    private static Matlab sMatlab = null;

    // hashtable of stack objects, indexed on their stack index
    private IntHashtable fStackHash = null;
    /**
     * Always this instance; the inner observer reaches the tree through it.
     */
    private StackTree fStackTree = null;

    // dummy object for tree children
    private StackObject fDummyStackObject = null;

    // only while this is set may stack data callbacks update the tree
    private boolean fOkToRefreshTree = false;

    /**
     * Set to the first top-level child's item id each time a top-level reply is shown.
     */
    private int fRootId;

    /**
     * Only values above 0 are sent to hilite_system; -1 means no block to highlight.
     */
    public double fHighlightHandle = -1;

    // Number of columns int the table.
    private static final int NUM_COLS = 3;

    // IDs for the 3 items
    public static final int OBJECT_COL = 0;
    private static final int BREAK_COL = 1;
    private static final int ID_COL = 2;

    // My own resource bundle stuff.
    private static final String prefix = "/com/mathworks/toolbox/simulink/debugger/resources/";
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.debugger.resources.RES_SimDebugger");

    // Set up the table -- there will be three columns.
    public StackTree(Matlab matlab) {
        sMatlab = matlab;
        fStackHash = new IntHashtable(100);
        fStackTree = this;
        // One shared placeholder for every branch; completed() recognises it by identity, so it
        // must never be replaced by an equal copy.
        fDummyStackObject = new StackObject("dummy", -1,
                "inactive", 0,
                -2, null,
                0);

        // Create the header.
        getData().setWidth(NUM_COLS);

        setColumnHeaderData(OBJECT_COL, sRes.getString("tree.method"));
        setColumnHeaderData(BREAK_COL, new LabeledImageResource(prefix
                + "break_gray.gif", ""));
        setColumnHeaderData(ID_COL, sRes.getString("tree.id"));
        getColumnOptions().setHeaderVisible(true);
        getColumnOptions().setResizable(false);
        getVScrollbarOptions().setOverlappingHeader(false);
        setAutoExpandColumn(OBJECT_COL);
        setMinAutoExpandColumnWidth(30);
        setColumnWidth(BREAK_COL, 20);
        setColumnWidth(ID_COL, 40);

        // Assign StackCell renderer to the stackObject class
        registerCellType(
                stackObjectClass == null
                        ? (stackObjectClass = loadClass("com.mathworks.toolbox.simulink.debugger.StackObject"))
                        : stackObjectClass, new StackCell(this));

        // create and assign model
        StackTreeData fStackTreeData = new StackTreeData(this);
        setTreeData(fStackTreeData);
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        Style def = new Style(1280);
        def.setEditable(true);

        // Make the column centered
        def.setHAlignment(1);
        setColumnStyle(BREAK_COL, def);
        def = new Style(256);
        def.setHAlignment(2);

        // Make the dbstack id column left justified
        setColumnStyle(ID_COL, def);

        // Listen for value changes -- in this case the only value changing
        // is the breakpoint setting.
        this.addValueListener(this);

    }

    /**
     * Only edits in the break column act. The new Boolean is copied into the StackObject, then
     * MATLAB is told to set or clear the breakpoint at that stack index.
     */
    public void valueChanged(ValueEvent event) {

        int row = event.getRow();
        int col = event.getColumn();

        if (col == BREAK_COL) {
            // Is this a breakpoint being set or removed?
            TreeData fTreeData = getTreeData();
            int id = fTreeData.getItemId(row);
            // Assumes the break cell always holds a Boolean; a null here throws
            // NullPointerException.
            Boolean breakpointObj = (Boolean) fTreeData.getItem(id, BREAK_COL);
            StackObject stackObj = (StackObject) fTreeData.getItem(id,
                    OBJECT_COL);
            stackObj.setBreak(breakpointObj.booleanValue());

            if (breakpointObj.booleanValue() == true) {
                sMatlab.evalNoOutput("break m:" + stackObj.getIndex(),
                        2048);
            } else {
                sMatlab.evalNoOutput("clear m:" + stackObj.getIndex(),
                        2048);
            }
        }
    }

    /**
     * Highlights or unhighlights the block referenced by fHighlightHandle.
     */
    public void highlightHandle(boolean selected) {
        if (fHighlightHandle > 0) {
            Object[] args = new Object[2];
            args[0] = new Double(fHighlightHandle);
            args[1] = new String(selected ? "find" : "none");
            sMatlab.feval("hilite_system", args, (CompletionObserver) null);
        }
    }

    /**
     * The value is used as an item id. Loading is forced whatever the object's state, and the
     * reply expands this item.
     */
    public void expandItem(int row) {
        showStackTreeDisplay(row, true, true);
    }

    // Get rid of all stack display information
    public void clearStackTreeDisplay() {

        // clear storage
        fStackHash.clear();

        // clear display
        removeAllItems();

        // get rid of highlighting
        highlightHandle(false);

        // prevents interrupt from commencing while nodes are being
        // created/populated
        fOkToRefreshTree = false;
    }

    // Call to initiate the tree.
    public void initStackTreeDisplay() {
        // Clearing resets the refresh flag to false, so it has to be set back to true after the
        // clear and before the request goes out, or the reply would be dropped.
        clearStackTreeDisplay();
        fOkToRefreshTree = true;
        Object[] args = new Object[2];
        args[0] = new String("GetTopLevelStackData");
        args[1] = new Integer(0);
        StackCompletionObserver completionObserver = new StackCompletionObserver(
                -1, false);
        // Asynchronous; parent id -1 marks the reply as the top level.
        sMatlab.feval("sldebugui", args, completionObserver);

    }

    // Add a child with no name just to enable the expansion indicator.
    private void addDummyObjectChild(int parentId) {
        // The branch flag is set before the placeholder is added so the expansion indicator shows
        // before any real children are loaded.
        Object[] dummyItem = new Object[NUM_COLS];
        dummyItem[OBJECT_COL] = fDummyStackObject;
        dummyItem[BREAK_COL] = new Boolean(false);
        dummyItem[ID_COL] = new String("-1");
        getTreeData().setBranch(parentId, true);
        addItem(parentId, dummyItem, false);
    }

    /**
     * Requests the top level stack data from sldebugui.m and updates the
     * stack tree display with it.
     */
    public void showStackTreeDisplay() {
        Object[] args = new Object[2];
        args[0] = new String("GetTopLevelStackData");
        args[1] = new Integer(0);

        // On the MATLAB thread the call runs synchronously and the observer is invoked directly.
        // Elsewhere the reply arrives later through feval. Exceptions from the call or from the
        // tree update are printed to the error stream.
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                Object rval = sMatlab.mtFeval("sldebugui", args, 1);
                StackCompletionObserver completionObserver = new StackCompletionObserver(
                        -1, false);
                completionObserver.completed(0, rval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StackCompletionObserver completionObserver = new StackCompletionObserver(
                    -1, false);
            sMatlab.feval("sldebugui", args, completionObserver);
        }
    }

    /**
     * Calls GetStackData to fill in the children of the given item. This is
     * only done if the item is to be expanded or is active, entered or exited.
     */
    private void showStackTreeDisplay(int id, boolean expand,
            boolean remove_dummy) {
        TreeData fTreeData = getTreeData();

        // column 0 holds the StackObject
        StackObject stackObj = (StackObject) fTreeData.getItem(id, 0);
        // Children are loaded only when expansion is forced or the object is active, entered or
        // exited; other collapsed nodes keep their placeholder.
        if (!expand && !stackObj.isActive() && !stackObj.isEntry()
                && !stackObj.isExit()) {
            return;
        }
        int[] childIds = stackObj.getChildren();

        // A null child list sends no request, so the item keeps whatever children it has.
        if (childIds != null) {
            // Ids are boxed so they can go to MATLAB as one argument.
            Integer idArray[] = new Integer[childIds.length];
            for (int i = 0; i < childIds.length; i++)
                idArray[i] = new Integer(childIds[i]);

            Object[] args = new Object[2];
            args[0] = new String("GetStackData");
            args[1] = idArray;

            if (NativeMatlab.nativeIsMatlabThread()) {
                try {
                    Object rval = sMatlab.mtFeval("sldebugui", args, 1);
                    StackCompletionObserver completionObserver = new StackCompletionObserver(
                            id, remove_dummy);
                    completionObserver.completed(0, rval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                StackCompletionObserver completionObserver = new StackCompletionObserver(
                        id, remove_dummy);
                sMatlab.feval("sldebugui", args, completionObserver);
            }
        }
    }

    /**
     * Parent id -1 stands for the top level. The expand flag forces the parent open once the
     * children are in place.
     */
    private class StackCompletionObserver implements CompletionObserver {
        private int fParentId;
        private boolean fExpand;

        public StackCompletionObserver(int parentId, boolean expand) {
            fParentId = parentId;
            fExpand = expand;
        }

        public void completed(int id, Object rval) {
            // 0 means the call completed
            if (Matlab.getExecutionStatus(id) != 0) {
                return;
            }

            Object[] stackObjects = (Object[]) rval;

            int i;
            // -------------
            // ANALYSIS STEP
            // -------------

            // check if the dummy node is present under the parent
            // if so, clean it up
            int[] tempIds = getChildren(fParentId);
            // The placeholder is removed before the child ids are read below, so childIds holds
            // only real children.
            if (tempIds != null && tempIds.length > 0
                    && getTreeData().getItem(tempIds[0], OBJECT_COL) == fDummyStackObject) {
                removeItem(tempIds[0]);
            }

            // save the expand state of stackObjects as they are found
            Boolean[] expansionFlags = new Boolean[stackObjects.length];

            // get ids of the parent node to look-up the child ids/indices
            int[] childIds = getChildren(fParentId);
            int childIndex = 0;

            // proceed only while the tree may be refreshed
            if (!fOkToRefreshTree) {
                return;
            }

            // Iterate through the stackObjects array and insert each StackObject
            // into the tree.
            for (i = 0; i < stackObjects.length; i++) {
                StackObject nextStackObject = (StackObject) stackObjects[i];

                // get the current StackObject using it's index
                StackObject oldObject = (StackObject) fStackHash
                        .get(nextStackObject.getIndex());

                // if that StackObject is not present then create it
                int tempId = -1;
                if (oldObject == null) {
                    // add a new item to the TreeData
                    Object[] treeItem = new Object[NUM_COLS];
                    treeItem[OBJECT_COL] = nextStackObject;
                    treeItem[BREAK_COL] = new Boolean(nextStackObject
                            .getBreak());

                    treeItem[ID_COL] = new String(""
                            + nextStackObject.getIndex());
                    tempId = addItem(fParentId, treeItem, nextStackObject
                            .hasChildren());
                    // if we have children then add the dummy
                    if (nextStackObject.hasChildren()) {
                        addDummyObjectChild(tempId);
                    }

                    // flag this stack object to collapse when expanding the tree
                    expansionFlags[i] = new Boolean(false);

                    // add it to the hashtable as an optimization to quickly find it
                    fStackHash.put(nextStackObject.getIndex(), nextStackObject);
                } else {
                    // Existing objects must come back in the same order as the current children:
                    // the k-th known object maps to the k-th child id.
                    tempId = childIds[childIndex];

                    // Do we have expanded nodes?
                    TreeData fTreeData = getTreeData();

                    // Read before copying, so a node that has just gained children can be
                    // detected.
                    boolean oldHadChildren = oldObject.hasChildren();

                    // cast fTreeData from TreeData to StackTreeData to use isExpanded()
                    StackTreeData fStackTreeData = (StackTreeData) fTreeData;

                    // expand nodes that were expanded or that are active, entered or exited
                    expansionFlags[i] = new Boolean(oldObject.isActive()
                            || oldObject.isEntry() || oldObject.isExit()
                            || fStackTreeData.isExpanded(tempId));

                    // Copy the new properties over to the old ones. This updates the
                    // object stored in the hashtable.
                    oldObject.copyPropertiesFrom(nextStackObject);
                    fTreeData.setItem(tempId, BREAK_COL, new Boolean(nextStackObject
                            .getBreak()));

                    // if this node had no children before and now has children
                    // add the dummy node for the expansion icon 
                    if (!oldHadChildren && oldObject.hasChildren()) {
                        addDummyObjectChild(tempId);
                    }
                    childIndex++;

                } // end else

                //detect any entry or exit into code and scroll to it
                if (nextStackObject.isEntry() || nextStackObject.isExit()) {
                    // An index of -2 is treated as "no row to scroll to".
                    int tempIndex = ((StackTreeData) getTreeData())
                            .getItemIndex(tempId);
                    if (tempIndex != -2) {
                        scrollToCell(tempIndex, 0);
                    }
                } // end if isEntry then scroll
            } // end for

            // debugging assertion
            Assert._assert(childIds.length == childIndex, sRes
                    .getString("error.children"));

            // ------------
            // EXPAND STEP 
            // ------------

            StackObject selectedStackObject = (StackObject) getTreeData()
                    .getItem(fParentId, 0);
            // expand the parent if requested, if there is no parent object
            // or if the parent object is active
            if (fExpand || selectedStackObject == null
                    || selectedStackObject.isActive()) {
                // Expand the parent
                ((StackTreeData) fStackTree.getTreeData())
                        .expandItemNoUpdate(fParentId);
            }

            // ---------------
            // POPULATE STEP
            // ---------------

            // populate the treenodes below the parent 	
            childIds = getChildren(fParentId);
            // Guards the positional use of expansionFlags in the loop below.
            Assert._assert(stackObjects.length == childIds.length, sRes
                    .getString("error.populating"));
            if (childIds != null && childIds.length > 0) {
                for (i = 0; i < childIds.length; i++) {
                    // Each child reloads its own children only if it was expanded or is active,
                    // entered or exited, so the walk goes down only along those nodes.
                    showStackTreeDisplay(childIds[i], expansionFlags[i]
                            .booleanValue(), false);
                }
            } // end if

            // Remember the root id for the top level
            if (fParentId == -1 && childIds != null && childIds.length > 0) {
                fRootId = childIds[0];
            }

            // if nothing is selected, select the top element
            int[] selectedRows = fStackTree.getSelectedRows();
            // Row 0 is selected only when nothing is selected, so a user's selection survives
            // refreshes.
            if (selectedRows == null || selectedRows.length == 0)
                fStackTree.select(0, 0);
            // repaint the tree
            fStackTree.repaint();
        }
    }

    /**
     * Filled on first use by the constructor.
     */
    static Class stackObjectClass = null;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return c;
    }
}
