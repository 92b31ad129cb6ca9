/*
 * Turns the Table into a tree view that shows one column with no row or column headers. The
 * constructor installs a SimpleTreeData bound to this view, sets the highlight colours and grid
 * lines, and makes column 0 take up the unused width. Each item method passes its call straight to
 * getTreeData(), so it acts on whatever tree data is installed. Ids returned by addItem or
 * insertItem are the handles that later calls take. main builds a demo tree with three columns and
 * three levels inside a frame.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

public class MWTreeView extends Table {
    public static final int AT_END = -1;
    public static final int NO_ITEM = -1;


    public MWTreeView() {

        super(0, 1);

        // default setup
        setTreeData(new SimpleTreeData(this));
        setPreferredTableSize(8, 2);

        // no headers
        getColumnOptions().setHeaderVisible(false);
        getRowOptions().setHeaderVisible(false);

        // enable custom hilite and set the colors
        getTableStyle().setCustomHilite(true);
        setTableBackground(Decorations.getColor(2));
        setCursorType(0);
        getTableStyle().setBackground(Decorations.getColor(2));
        getTableStyle().setForeground(Decorations.getColor(12));
        getTableStyle().setVGridVisible(false);
        // Horizontal grid lines appear only when the appearance is 0, and vertical lines are
        // always hidden.
        getTableStyle().setHGridVisible(PlatformInfo.getAppearance() == 0);

        // row selection
        getSelectionOptions().setSelectBy(1);

        getHScrollbarOptions().setMode(1);

        // the first column is the tree item
        // and takes all the unused space
        setAutoExpandColumn(0);

        // on Windows there is no focus when no selection
        if(PlatformInfo.getAppearance() == 1)
            setWindowsNoSelectionFocus(true);
    }


    // public
    public boolean isFocusTraversable() {
        // Keyboard traversal skips the view when it is disabled or its selection mode is 0.
        return (isEnabled() && (getSelectionOptions().getMode() != 0));
    }


    // data support
    public int addItem(int parentId, Object data, boolean expandable) {
        // The returned id is what later calls take as parentId to nest children under this item.
        return getTreeData().addItem(parentId, data, expandable);
    }


    public int insertItem(int parentId, int afterId, Object data, boolean expandable) {
        return getTreeData().insertItem(parentId, afterId, data, expandable);
    }


    public void removeItem(int id) {
        getTreeData().removeItem(id);
    }


    public void removeAllItems() {
        getTreeData().removeAllItems();
    }


    public Object getItem(int id) {
        return getTreeData().getItem(id);
    }


    public void setItem(int id, Object data) {
        getTreeData().setItem(id, data);
    }


    /**
     * Maps a row index to the id of the item shown there.
     */
    public int getItemId(int index) {
        return getTreeData().getItemId(index);
    }


    public int[] getChildren(int parentId) {
        return getTreeData().getChildren(parentId);
    }





    // tests only code
    public static void main(String[] args) {
        try {
  	        // Because the appearance is set to 2 before construction, both constructor checks
  	        // fail: no horizontal grid, and no Windows focus setting.
  	        PlatformInfo.setAppearance(2);

            MWTreeView tree = new MWTreeView();
            MWFrame f = new MWFrame("TreeView Test");
            String root = "resources/disk.gif";
            String branch = "resources/folder.gif";
            String leaf = "resources/document.gif";

            // three resizable columns with headers, custom hilite disabled
            tree.getData().setWidth(3);
            tree.getColumnOptions().setHeaderVisible(true);
            tree.getColumnOptions().setResizable(true);
            // This replaces the constructor's auto-expand of column 0 so the three columns can be
            // resized on their own.
            tree.setAutoExpandColumn(-2);
            tree.getTableStyle().setCustomHilite(false);

            // columns 1 and 2 of all tree items
            // are editable
            Style editable = new Style(1024);
            editable.setEditable(true);
            tree.setColumnStyle(1, editable);
            tree.setColumnStyle(2, editable);

            // now fill the tree
            for (int i=0; i<10; i++) {
                // Each item holds three values, one per column: an image label, a Boolean, and a
                // String.
                Object a[] = new Object[3];
                a[0] = new LabeledImageResource(root, "Root " + i);
                a[1] = new Boolean(true);
                a[2] = "Root " + i;
                // Roots go under parent -1 with afterId 0, and each is expandable.
                int id = tree.insertItem(-1, 0, a, true);
                // expand every other item
                if (i % 2 == 0) tree.getTreeData().expandItem(id);

                // the branches
                for (int j=0; j<10; j++) {
                    Object a2[] = new Object[3];
                    a2[0] = new LabeledImageResource(branch, "Branch " + j);
                    a2[1] = new Boolean(false);
                    a2[2] = "Branch " + j;
                    // Each branch is nested under the id just returned for its root.
                    int id2 = tree.insertItem(id, 0, a2, true);
                    // expand every other item
                    if (j % 2 == 0) tree.getTreeData().expandItem(id2);

                    // the leaves
                    for (int k=0; k<10; k++) {
                        Object a3[] = new Object[3];
                        a3[0] = new LabeledImageResource(leaf, "Leaf " + k);
                        a3[1] = new Boolean(true);
                        a3[2] = "Leaf " + k;
                        // Leaves are passed as not expandable, so the tree has 10 roots, 100
                        // branches and 1000 leaves.
                        tree.insertItem(id2, 0, a3, false);
                    }
                }
            }

            // modify an item
            Object a4[] = new Object[3];
            a4[0] = "New Data, Col 0";
            a4[1] = "New Data, Col 1";
            a4[2] = "New Data, Col 2";
            // This replaces the data of the item whose id is 4, so its column 0 becomes a plain
            // String instead of a LabeledImageResource.
            tree.setItem(4, a4);

            // frame
            f.add(tree, "Center");
            f.pack();
            f.setVisible(true);

        } catch (Throwable e) {
            // Any failure while building the demo is only printed, so the frame may never appear.
            e.printStackTrace();
        }
    }
}
