/*
 * Sets up a one-column table to act as a tree view, with item storage delegated to a tree data
 * layer. The constructor installs a SimpleTreeData bound to this view and then sets header, style,
 * grid, selection and scrollbar options, two of which depend on PlatformInfo.getAppearance(). The
 * item methods forward to whatever layer getTreeData returns. main builds a three-column demo tree
 * in a frame.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

/**
 * A MWTreeView component.
 *
 */
public class MWTreeView extends Table {			
    /**
     * Passed as the parent ID to make an item top-level, as main does when it inserts each root.
     */
    public static final int NO_ITEM = -1;
    public static final int AT_END = -1;
       
    /**
     * Sole constructor. 
     */
    public MWTreeView() {
        // Create a table with one column
        super(0,1);
        
        // The current implementation of most of these methods depend on
        // the existence of a TreeData layer.
        setTreeData(new SimpleTreeData(this));
        
        setPreferredTableSize(8,2);

        // Set appearance properties
        getColumnOptions().setHeaderVisible(false);
        getRowOptions().setHeaderVisible(false);
        getTableStyle().setCustomHilite(true);
        
        setTableBackground(Decorations.getColor(2));
        
        setCursorType(0);
        getTableStyle().setBackground(
            Decorations.getColor(2));
        getTableStyle().setForeground(
            Decorations.getColor(12));
        
        getTableStyle().setVGridVisible(false);
        // Horizontal grid lines only for appearance 0
        getTableStyle().setHGridVisible(PlatformInfo.getAppearance() == 0);
        
        getSelectionOptions().setSelectBy(1);
        
        // Horizontal scroll bar mode
        getHScrollbarOptions().setMode(1);
        
        // Set auto-expand column.
        setAutoExpandColumn(0);
        
        // Fix up selection-focus borders for appearance 1.
        if (PlatformInfo.getAppearance() == 1)
            this.setWindowsNoSelectionFocus(true);
    }
    
    
    @Override
    public boolean isFocusTraversable() {
        // Allow TreeView to get focus only if it is enabled and the
        // selection mode is not 0
        return isEnabled() && getSelectionOptions().getMode() != 0;
    }
    
    /**
     * Returns the ID that the tree data layer assigns to the new item; that ID is what the other
     * methods and child inserts take as pID.
     */
    public int addItem(int pID, Object item, boolean isNode) {
        return getTreeData().addItem(pID, item, isNode);
    }
    
    public int insertItem(int pID, int index, Object item, boolean isNode) {
        return getTreeData().insertItem(pID, index, item, isNode);
    }
    
    public void removeItem(int pID) {
        getTreeData().removeItem(pID);
    }
    
    public void removeAllItems() {
        getTreeData().removeAllItems();
    }
    
    public Object getItem(int pID) {
        return getTreeData().getItem(pID);
    }
    
    public void setItem(int pID, Object item) {
        getTreeData().setItem(pID, item);
    }
    
    public int getItemId(int pID) {
        return getTreeData().getItemId(pID);
    }
    
    public int[] getChildren(int pID) {
        return getTreeData().getChildren(pID);
    }
    
    
    //
    // Main -- Test for MWTreeView.
    //
    public static void main(String args []) {
        try {
            // Must run before the MWTreeView is constructed, because the constructor reads the
            // appearance. With 2, the grid stays hidden and the appearance-1 focus fix is skipped.
            PlatformInfo.setAppearance(2);
            MWTreeView treeView = new MWTreeView();
            MWFrame frame = new MWFrame("TreeView Test");
            
            String ICON_DISK = "resources/disk.gif";
            String ICON_FOLDER = "resources/folder.gif";
            String ICON_DOCUMENT = "resources/document.gif";
            
            // Widens the data to three columns, although the constructor built one; each item
            // below is an Object[3] holding one value per column.
            treeView.getData().setWidth(3);
            treeView.getColumnOptions().setHeaderVisible(true);
            treeView.getColumnOptions().setResizable(true);
            
            treeView.setAutoExpandColumn(-2);
            treeView.getTableStyle().setCustomHilite(false);
            
            // One shared Style marked editable is applied to columns 1 and 2, so column 0, the
            // labeled icon, keeps the table's style.
            Style style = new Style(1024);
            style.setEditable(true);
            treeView.setColumnStyle(1, style);
            treeView.setColumnStyle(2, style);
            
            // Builds 10 roots, each with 10 branches, each with 10 leaves, for 1110 items in all.
            // Roots and branches with an even loop index (0, 2, 4, 6, 8) are expanded right after
            // insertion.
            for(int k = 0; k < 10; k++) {
                Object item[] = new Object[3];
                
                item[0] = new LabeledImageResource(ICON_DISK, "Root "+k);
                item[1] = new Boolean(true);
                item[2] = "Root "+k;

                // The returned ID becomes the parent for this root's branches, and newBranchID
                // does the same for the leaves.
                int branchID = treeView.insertItem(NO_ITEM, 0, item, true);

                if ((k % 2) == 0)
                    treeView.getTreeData().expandItem(branchID);
                
                for(int j = 0; j < 10; j++) {
                    Object bitem[] = new Object[3];
                    
                    bitem[0] = new LabeledImageResource(ICON_FOLDER, "Branch "+j);
                    bitem[1] = new Boolean(false);
                    bitem[2] = "Branch "+j;

                    int newBranchID = treeView.insertItem(branchID, 0, bitem, true);
                    
                    if((j % 2) == 0) {
                        treeView.getTreeData().expandItem(newBranchID);
                    }
                    
                    for(int i = 0; i < 10; i++) {
                        Object itemLeaf[] = new Object[3];
                        
                        itemLeaf[0] = new LabeledImageResource(ICON_DOCUMENT, "Leaf "+i);
                        itemLeaf[1] = new Boolean(true);
                        itemLeaf[2] = "Leaf "+i;
                        
                        treeView.insertItem(newBranchID, 0, itemLeaf, false);
                    }
                }
            } 
            
            Object newItemList[] = new Object[3];
            newItemList[0] = "New Data, Col 0";
            newItemList[1] = "New Data, Col 1";
            newItemList[2] = "New Data, Col 2";
            
            // Replaces all three column values of the item whose ID is 4 with plain strings; which
            // tree item has that ID depends on how the tree data layer assigns IDs.
            treeView.setItem(4, newItemList);
            
            frame.add(treeView, "Center");
            frame.pack();
            frame.setVisible(true);
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
