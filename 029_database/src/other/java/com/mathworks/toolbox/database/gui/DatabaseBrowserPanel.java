package com.mathworks.toolbox.database.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A scrolling single column of table labels and DatabaseBrowserTree components, stacked top to
 * bottom in the order they are added.
 */
public class DatabaseBrowserPanel extends MJPanel {

    private MJPanel fTreePanel;
    private List<String> fEnabledTables = new ArrayList<String>();
    
    public DatabaseBrowserPanel() {
        super(new BorderLayout());
        
        fTreePanel = new MJPanel(new GridBagLayout());
        
        MJScrollPane jsp = new MJScrollPane(fTreePanel);
        
        // Scrolls 10 pixels per arrow click or wheel step.
        jsp.getVerticalScrollBar().setUnitIncrement(10);
        
        // add the scrolling tree panel
        add(jsp, BorderLayout.CENTER);
    }
    
    public void addTrees(DatabaseBrowserTree[] trees, boolean scrollBottom) {
    
        // set up constraints for trees
        GridBagConstraints c = new GridBagConstraints();
        c.gridx      = 0;
        // RELATIVE places each component below the one added before it, so labels and trees
        // interleave in call order.
        c.gridy      = GridBagConstraints.RELATIVE;
        c.gridwidth  = 1;
        c.weightx    = 1.0;        
        c.anchor     = GridBagConstraints.FIRST_LINE_START;
        c.fill       = GridBagConstraints.BOTH;
        
        //add trees, make bottom tree get the weight
        for (DatabaseBrowserTree tree : trees) {
            // weighty is never reset, but it is set only at the last tree, so earlier trees keep
            // 0. An empty array skips the loop, so trees.length - 1 is never read.
            if (scrollBottom && tree.equals(trees[trees.length - 1])) {
                // put the weight on the last tree so when the panel resizes,
                // that tree gets the change in size
                c.weighty  = 1.0;
            }
            fTreePanel.add(tree, c);            
            // Each table starts collapsed, showing only its root.
            tree.collapsePath(new TreePath(
                              ((DefaultMutableTreeNode)tree.getModel().
                              getRoot()).getPath()));
            // Registration is needed for the tooltips set on the tree to appear.
            ToolTipManager.sharedInstance().registerComponent(tree);
        }
        
        // Check the list of enabled tables and make the trees active (or not)
        // depending on what is in that list.
        checkEnabledTables();
        
        // revalidate makes the GridBag layout take in the newly added components.
        this.repaint();
        this.revalidate();
    }
    
    public void addLabel (String str) {
        MJLabel label = new MJLabel(str);
        label.setBorder(BorderFactory.createEtchedBorder());
        label.setBackground(Color.LIGHT_GRAY);
        // For example, "Orders" gives the component name "Orders_label".
        label.setName(str + "_label");
        
        // set up constraints for the label
        GridBagConstraints c = new GridBagConstraints();
        c.gridx      = 0;
        c.gridy      = GridBagConstraints.RELATIVE;
        c.gridwidth  = 1;
        c.weightx    = 1.0;        
        c.anchor     = GridBagConstraints.FIRST_LINE_START;
        c.fill       = GridBagConstraints.BOTH;
        
        fTreePanel.add(label, c);
        this.repaint();
        this.revalidate();
    }
    
    /**
     * An empty list enables every table. Otherwise only trees whose root text exactly matches a
     * listed name, case-sensitively, stay editable.
     */
    private void checkEnabledTables() {
        // Are there any components in the tree panel that need to be altered?
        for (Component comp : fTreePanel.getComponents()) {
            // Only trees want processing.
            if (comp instanceof DatabaseBrowserTree) {              
                JTree tree = (JTree) comp;
                
                // If there are active tables and this table is not on the list
                // make this table, if is has not been already, inactive.
                if (!fEnabledTables.isEmpty() && 
                    !fEnabledTables.contains(tree.getModel().getRoot().toString())) {
                    // need to disable table, joins must be active
                    ((DatabaseBrowserTree)comp).setReadOnly(true, true);
                } else {
                    // need to enable table
                    ((DatabaseBrowserTree)comp).setReadOnly(false, true);
                } // if
            } //if
        } //for
    } //checkEnabledTables()
    
    public void setEnabledTables(String[] tableNames) {
        
        // Null clears the list, which enables all tables. A non-null array is copied, so later
        // changes to it have no effect here.
        if (tableNames == null) {
            fEnabledTables.clear();
        } else {
            fEnabledTables = new ArrayList<String>(Arrays.asList(tableNames));
        } // if

        checkEnabledTables();
        
        this.repaint();
        this.revalidate();
        
    } //setEnabledTables(String[] tableNames)
    
    /**
     * Acts only on the first tree whose root matches. With no match, only the repaint happens.
     */
    public void deselectTables(String tableName) {
        // Find appropriate tree
        DatabaseBrowserTree tree = findTree(tableName);
        
        if (tree != null) {
            // Unlike clearSelections, every child is cast without a check, so each must be a
            // DefaultCheckBoxNode.
            DefaultCheckBoxNode node = (DefaultCheckBoxNode) tree.getModel().getRoot();
            node.setSelectionState(SelectionState.NOT_SELECTED);
            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultCheckBoxNode columnNode = (DefaultCheckBoxNode) node.getChildAt(i);
                columnNode.setSelectionState(SelectionState.NOT_SELECTED);
            }
        } // if
        
        this.repaint();
        this.revalidate();
        
    } //deselectTables(String tableName)
    
    public void clearSelections() {
        // Get all the components in the panel
        for (Component comp : fTreePanel.getComponents()) {
            // Only trees get changed
            if (comp instanceof DatabaseBrowserTree) {
                DatabaseBrowserTree tree = (DatabaseBrowserTree) comp;                
                DefaultCheckBoxNode node = (DefaultCheckBoxNode) tree.getModel().getRoot();
                node.setSelectionState(SelectionState.NOT_SELECTED);
                
                for (int i = 0; i < node.getChildCount(); i++) {
                    TreeNode child = node.getChildAt(i);
                    if (child instanceof DefaultCheckBoxNode) {
                        ((DefaultCheckBoxNode)child).setSelectionState(
                                SelectionState.NOT_SELECTED);
                    }//if
                } //for
            } //if
        } //for
        
        this.repaint();
        this.revalidate();        
    } //clearSelections()
    
    /**
     * Returns the first tree whose root text equals tableName, or null.
     */
    private DatabaseBrowserTree findTree(String tableName) {
        
        DatabaseBrowserTree tree = null;
        
        for (Component comp : fTreePanel.getComponents()) {
            // Only trees are searched
            if (comp instanceof DatabaseBrowserTree) {
                tree = (DatabaseBrowserTree) comp;
                if (tree.getModel().getRoot().toString().equals(tableName)) {
                    // Found one
                    break;
                } //if
            } //if
            // Reached only when this component did not match, so null is returned if the loop ends
            // without a break.
            tree = null;
        } //for
        
        return tree;
    } //findTree(String tableName)
    
    /**
     * Passing true reapplies the enabled-table list rather than enabling every tree. No repaint or
     * revalidate is done here.
     */
    public void enablePanel(boolean enable) {
       // EnablePanel will enable or disable trees - if true, it will enable
        // non-disabled trees.
        if (enable) {
            checkEnabledTables();
        } else {
            for (Component comp : fTreePanel.getComponents()) {
                if (comp instanceof DatabaseBrowserTree) {              
                    ((DatabaseBrowserTree)comp).setReadOnly(true, false);
                } //if
            } //for
        } //if
    } //enablePanel(boolean enable)
    
    public void removeAllTrees() {
        // Removes the labels as well as the trees.
        fTreePanel.removeAll();
        this.repaint();
        this.revalidate();
    } //removeAllTrees()

} //class DatabaseBrowserPanel
