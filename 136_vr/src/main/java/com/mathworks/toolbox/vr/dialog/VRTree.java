/*
 * Checkbox tree of a virtual world's nodes and fields, built recursively from a
 * VRWorldStringIterator chain. buildTree replaces the model with one item per entity, making a
 * field checkable when the chain flags it and its parent node is named. Parents of fields that
 * start out checked are collected and expanded after the build. A left click on a checkable field
 * toggles it in place, and getCheckedFields reads the result from the root. The two show-type
 * flags affect only rendering, which VRTreeCellRenderer reads back.
 */
package com.mathworks.toolbox.vr.dialog;

import com.mathworks.mwswing.MJTree;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class VRTree extends MJTree
{
    /**
     * Model from the last buildTree, kept for nodeChanged notifications; null before the first
     * build.
     */
    private DefaultTreeModel fTreeModel;
    private boolean fShowNodeTypes = true;
    private boolean fShowFieldTypes = true;
    /**
     * Parents holding at least one checked field, each listed once; filled during addTreeItem and
     * expanded at the end of buildTree.
     */
    private ArrayList fItemsToExpand = new ArrayList();


    private static class VRTreeMouseListener extends MouseAdapter
    {
        private final VRTree tree;

        private VRTreeMouseListener(final VRTree aTree)
        {
            tree = aTree;
        }

        public void mouseClicked(MouseEvent aMouseEvent)
        {
            // Only the left button toggles; right and middle clicks are ignored.
            if ((aMouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) == 0) // not a left click?
                return;

            TreePath treePath = tree.getPathForLocation(aMouseEvent.getX(), 
                                                        aMouseEvent.getY());

            if (treePath == null || !(treePath.getLastPathComponent() instanceof VRTreeItemCheckableField))
                return;

            VRTreeItemCheckableField item;

            item = (VRTreeItemCheckableField)treePath.getLastPathComponent();

            item.toggleChecked();
            // The item changes its own state, so the model must be told in order to repaint the
            // row.
            tree.fTreeModel.nodeChanged(item);
        }
    }


    /**
     * Reads one entity at the iterator's position and its strings in order, then each child
     * recursively until a terminator, which skipChar consumes, so every call leaves the iterator
     * just past this entity. For example, a field with mark 1 under a node labelled Ball gets the
     * checkable name Ball.translation.
     */
    private VRTreeItem addTreeItem(VRTreeItem parent, VRWorldStringIterator itr, String aFieldList)
    {
        VRTreeItem item = null;
        String name = "";
        String type = "";

        // did we do anything at all...
        switch (itr.getEntity()) {
        case 'N':
            // Node case
            name = itr.getString();
            type = itr.getString();
            item = new VRTreeItemNode( name, type );

            // tag vrml nodes that (or whos children) are named
            item.setTagged(item.isNamed());
            break;

        case 'E':
            // Use case
            name = itr.getString();
            item = new VRTreeItemUse( name );
            break;

        case 'F':
            name = itr.getString();
            type = itr.getString();
            if (itr.getFieldMark() == '1' && parent.isNamed()) {
                // checkable fields 
                String checkableName = new StringBuffer().append(parent.getLabel(false)).append(".").append(name).toString();
                item = new VRTreeItemCheckableField(name, type, checkableName, aFieldList);

                if (((VRTreeItemCheckableField)item).isChecked() && !fItemsToExpand.contains(parent))
                    fItemsToExpand.add(parent);
            } else {
                // read-only Fields
                item = new VRTreeItemNoncheckableField(name, type);
            }

            break;

        case 'R':
            // Root case
            item = new VRTreeItemNode( "ROOT", null );
            break;

        case 'P':
            // Proto case
            name = itr.getString();
            item = new VRTreeItemProto( name );
            break;

        case 'T':
            // Route case
            name = itr.getString();
            item = new VRTreeItemRoute( name );
            break;

        case 'S':
            // use parent item for everything
            item = parent;
            break;

        case 'X':
            // Externproto case
            name = itr.getString();
            item = new VRTreeItemExternProto( name );
            break;
	
        default:
            break;
        }
        
        while (itr.isTerminal() == false) {
            VRTreeItem newItem = addTreeItem(item, itr, aFieldList);
            // An S child returns the parent itself, so its children attach directly to the parent
            // rather than forming a new level.
            if (newItem != item)
                item.add(newItem);
	    
            if (newItem.isTagged())
                // Tag all nodes up to the root node
                item.setTagged( true );
        }
        
        itr.skipChar();

        return item;
    }


    public VRTree()
    {
        // Placeholder root with empty name and type until buildTree installs a real model.
        super(new DefaultTreeModel(new VRTreeItemNode("", "")));
        setCellRenderer(new VRTreeCellRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addMouseListener(new VRTreeMouseListener(this));
    }

    /**
     * The list must be cleared before the recursion because addTreeItem only appends. The model is
     * installed before expanding because expandPath works on the current model.
     */
    public void buildTree(VRWorldStringIterator itr, String aFieldList)
    {
        // clear list of items to be expanded
        fItemsToExpand.clear();
        // create tree
        fTreeModel = new DefaultTreeModel(addTreeItem(null, itr, aFieldList));
        setModel(fTreeModel);
        // expand all nodes with checked fields
        for (int i = 0; i < fItemsToExpand.size(); i++) {
            VRTreeItem item = (VRTreeItem)fItemsToExpand.get(i);
            expandPath(new TreePath(fTreeModel.getPathToRoot(item)));
        }
    }

    public boolean getShowNodeTypes()
    {
        return fShowNodeTypes;
    }

    public void setShowNodeTypes(boolean value)
    {
        // updateUI runs only on a real change, making the renderer redo every label and row size
        // with the new flag.
        if (value != getShowNodeTypes()) {
            fShowNodeTypes = value;
            updateUI();
        }
    }

    public boolean getShowFieldTypes()
    {
        return fShowFieldTypes;
    }

    public void setShowFieldTypes(boolean value)
    {
        if (value != getShowFieldTypes()) {
            fShowFieldTypes = value;
            updateUI();
        }
    }

    public String getCheckedFields()
    {
        // Delegates to whatever root the model holds, so before any build it reports the
        // placeholder's result.
        return ((VRTreeItem)getModel().getRoot()).getCheckedFields();
    }
}
