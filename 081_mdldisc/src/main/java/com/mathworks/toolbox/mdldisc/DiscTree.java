/*
 * Builds a tree of DynamicDiscNode objects from a flat Object[] table. Row 0 describes the root
 * system, and each later row describes a block, with the block's descendants directly after it.
 * populate turns rows into nodes recursively and drops blocks without continuous states. It then
 * sets the loaded flag and the continuous-block total that the actions and status labels read.
 * reset installs a placeholder root, and reload chains cleanUp, reset and populate. Before a load,
 * getSysName and getTempSysName return null.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJTree;

import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DiscTree extends MJTree {

    /**
     * Checked by the actions and listeners; true only after populate has installed a
     * DynamicDiscNode root.
     */
    boolean isLoaded = false;

    int totalCBlocks = 0; // total continuous state blocks

    /**
     * First table given to populate since the last reset; another populate call without reset
     * leaves it unchanged.
     */
    Object data[] = null;

    /**
     * Both are read from the root row's columns 10 and 11 and are cleared by reset.
     */
    String libName = null;
    String tmpSysName = null;

    DiscTreeListener discListener = null;

    public DiscTree() {

        reset();

        discListener = new DiscTreeListener(this);

        addTreeSelectionListener(discListener);

    }

    public void reset() {

        ((DefaultTreeModel) getModel()).setRoot(new DefaultMutableTreeNode(MdlDisc.getString("title")));

        isLoaded = false;

        totalCBlocks = 0;

        data = null;

        libName = null;
        tmpSysName = null;

    }

    public void cleanUp() {

        clearSelection();

        ((DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot()).removeAllChildren();

        ((DefaultTreeModel) getModel()).reload();

    }

    public String getSysName() {

        if (isLoaded) {

            DynamicDiscNode root = (DynamicDiscNode) getModel().getRoot();

            return root.getFullName();

        }

        return null;

    }

    /**
     * Returns plain text when the root has no continuous blocks, otherwise an HTML page with the
     * system name, the current time and one report per discretizable child of the root.
     */
    public String getReportMessage() {

        String msg = "";

        DynamicDiscNode root = (DynamicDiscNode) getModel().getRoot();

        if (!root.hasContinuous()) {

            msg += "Model has no continuous blocks.";

            return msg;

        }

        msg += "<html>\n<head>\n</head>\n<body>\n";

        msg += "Model name: " + getSysName() + "<br>\n";

        msg += "Time: " + Calendar.getInstance().getTime().toString() + "<br>\n";

        DynamicDiscNode[] children = root.getDiscretizableChildren();

        for (int i = 0; i < children.length; i++) {

            msg += children[i].getDiscItem().getReportMessage();

            msg += "<br>\n";

        }

        msg += "</body>\n</html>";

        return msg;

    }

    public String getTempSysName() {

        if (isLoaded)
            return tmpSysName;

        return null;

    }

    public void reload(Object[] newData) {

        cleanUp();

        reset();

        populate(newData);

    }

    public void populate(Object[] newData) {

        if (newData == null)
            return;

        if (data == null) {

            data = newData;

        }

        DynamicDiscNode rootNode = createRootNode(newData);

        DefaultTreeModel model = (DefaultTreeModel) getModel();

        model.setRoot(rootNode);

        // populate tree, start at 1 ( 0 is root)

        for (int i = 1; i < newData.length;)
            i = populateTreeNode(rootNode, newData, i);

        isLoaded = true;

        totalCBlocks = ((DynamicDiscNode) model.getRoot()).getNumberOfContinuousBlocks();

        expandRow(0); // expand the root

    }

    /**
     * Builds the node for row currIndex, then consumes the following rows while they are its
     * children, and returns the first row outside its subtree. E.g. with rows root, A (parent
     * root), B (parent A), C (parent root), the call for A builds B from row 2 and returns 3, so
     * populate continues with C.
     */
    public int populateTreeNode(DynamicDiscNode pNode, Object[] pData, int currIndex) {

        DynamicDiscNode newNode = createTreeNode(pData, currIndex);

        // A block without continuous states is not attached, but its rows are still consumed, so
        // its whole subtree is left out.
        if (newNode.hasContinuous())
            pNode.add(newNode);

        int nextIndex = currIndex + 1;

        while (isChild(pData, currIndex, nextIndex)) {

            nextIndex = populateTreeNode(newNode, pData, nextIndex);

        }

        return nextIndex;
    }

    /**
     * Row nextIndex is a child when its column 4 equals row currIndex's column 3; running past the
     * table's end stops the recursion.
     */
    public boolean isChild(Object[] pData, int currIndex, int nextIndex) {

        if (nextIndex >= pData.length)
            return false;

        Object[] currObj = (Object[]) pData[currIndex];

        Object[] nextObj = (Object[]) pData[nextIndex];

        String currBlock = (String) currObj[3];

        return (((String) nextObj[4]).equals(currBlock));

    }

    /**
     * Columns read: 0 derivative flag, 1 state flag, 2 SID as Double, 3 name, 5 path, 9 type, 10
     * cid, 11 member flag, 12 atomic flag; column 7 is parsed as a comma-separated list only when
     * the member flag is non-zero.
     */
    public DynamicDiscNode createTreeNode(Object[] pData, int index) {

        Object[] currObj = (Object[]) pData[index];
        String paramString = null;

        boolean stateContinuous = ((Integer) currObj[1]).intValue() != 0;
        boolean derivativeContinuous = ((Integer) currObj[0]).intValue() != 0;
        String name = (String) currObj[3];
        String type = (String) currObj[9];
        String path = (String) currObj[5];
        double SID = ((Double) currObj[2]).doubleValue();
        String cid = (String) currObj[10];

        boolean hasMember = ((Integer) currObj[11]).intValue() != 0;
        boolean isAtomic = ((Integer) currObj[12]).intValue() != 0;

        DynamicDiscNode newNode = new DynamicDiscNode(new DiscItem(index, stateContinuous,
                derivativeContinuous, name, SID, type, path, cid, hasMember,
                isAtomic));

        if (hasMember) {

            paramString = (String) currObj[7];

            ((DiscItem) newNode.getUserObject()).memberBlocks = Util.tokenize(paramString, ",");

        }

        return newNode;

    }

    /**
     * In the root row, columns 10 and 11 hold the library and temporary system names instead of
     * cid and member flag.
     */
    public DynamicDiscNode createRootNode(Object[] pData) {

        Object[] currObj = (Object[]) pData[0];

        boolean stateContinuous = ((Integer) currObj[1]).intValue() != 0;
        boolean derivativeContinuous = ((Integer) currObj[0]).intValue() != 0;
        String name = (String) currObj[3];
        String systemType = (String) currObj[9];
        String fullName = (String) currObj[5];
        double SID = ((Double) currObj[2]).doubleValue();
        libName = (String) currObj[10];
        tmpSysName = (String) currObj[11];

        return new DynamicDiscNode(new DiscItem(0, stateContinuous, derivativeContinuous, name, SID,
                systemType, fullName, null, false, false));

    }

    public MdlDiscWindow getParentWindow() {

        return (MdlDiscWindow) SwingUtilities.windowForComponent(this);

    }

}
