/*
 * Reacts to selection changes in the discretization tree by asking MATLAB, through the
 * hilitediscblock command, to clear the previously highlighted block and highlight the new one. It
 * also refreshes the window's undo, discard, name, member combo box and parameter controls for the
 * selected node. previousItemA and parentA carry the last highlighted node and its parent from one
 * event to the next, so each deselection targets what was highlighted last; reset clears them.
 * Every request passes a name, a hilite code, child names, their codes and a final 1.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
  * Implements {@link TreeSelectionListener} to hilite the blocks selected in the tree
  * @see TreeSelectionListener
  */
class DiscTreeListener implements TreeSelectionListener, CompletionObserver
{
    /**
     * previousItemA is the node last highlighted and parentA its tree parent; for multiple
     * selections selectItem moves both one level up.
     */
    private DynamicDiscNode previousItemA = null, parentA = null;
    private DiscTree owner = null;
    
    public DiscTreeListener(DiscTree owner)
    {
        this.owner = owner;
    }
    
    /**
      * Resets private member variables
      */
    public void reset()
    {
        previousItemA = parentA = null;
    }
    
    /**
      * Responsible for calling MATLAB commands to hilite certain system blocks
      */
    public void valueChanged(TreeSelectionEvent event)
    {
        // No highlighting is attempted without an owner or while the tree has no model loaded.
        if (owner == null || !(owner.isLoaded))
            return;
            
        // The new lead path is null when the selection was emptied, and node then stays null.
        TreePath tp = event.getNewLeadSelectionPath();
        DynamicDiscNode node = null;
        if (tp != null)
            node = (DynamicDiscNode)event.getNewLeadSelectionPath().getLastPathComponent();

        // On removal of paths, a remaining lead is still highlighted; only an empty selection
        // clears the old highlight and forgets previousItemA.
        if (event.isAddedPath())
            hiliteNode(node);
        else
        {
            if (node != null)
                   hiliteNode(node);
            else
            {
                deSelectItem(previousItemA);
                previousItemA = null;
            }
        }
    }
    
    /**
      * This method hilites the given node
      * @param node the {@link DynamicDiscNode} that needs to be drawn
      */
    public void hiliteNode(DynamicDiscNode node)
    {
        MdlDiscWindow mdw = owner.getParentWindow();
            
        if (node.isUndoable())
            mdw.tm.undoButton.setEnabled(true);
        else
            mdw.tm.undoButton.setEnabled(false);
                
        // The old highlight must be cleared before previousItemA and parentA are replaced, because
        // deSelectItem works from the stored node.
        deSelectItem(previousItemA);
        previousItemA = node;
        parentA= (DynamicDiscNode)node.getParent();
        selectItem();
        
        // The discard button follows the node's isPreset flag; DiscardAction clears that flag and
        // disables the button again.
        if (node.getDiscItem().isPreset)
            mdw.discardButton.setEnabled(true);
        else
            mdw.discardButton.setEnabled(false);
                
        mdw.paramStringValue1.setText(node.getName());
        // The combo box is rebuilt from scratch: first the newConfigString entry, then members
        // from index 1, so members[0] is never listed; members {"a","b","c"} gives the new-config
        // entry, "b", "c".
        DefaultComboBoxModel model = (DefaultComboBoxModel)mdw.blockChoiceCmbx.getModel();
        model.removeAllElements();
        String[] members = node.getMemberBlocks();
        model.addElement(MdlDisc.getString("newConfigString"));
        if (members != null)
        {
            for (int i=1; i < members.length; ++i)
                model.addElement(members[i]);
        }
            
        // Parameters are pushed to the window only for preset or discretized nodes; otherwise the
        // controls keep their earlier values.
        if (node.getDiscItem().isPreset || node.isDiscretized())
            mdw.setDiscControlParams(node.getDiscControlParams());
    }
    
    /**
      * Implemements the {@link com.mathworks.jmi.CompletionObserver} interface
      */
    public void completed(int action, Object returnValue)
    {
        // Runs as the observer of every hilitediscblock command issued here, returning focus to
        // the window and flagging completion to MdlDisc.
        owner.getParentWindow().requestFocus();
        MdlDisc.setCompleted(true);
    }

    /**
      * Used internally to hilite a specific DynamicDiscNode in the GUI
      */
    private void selectItem()
    {
        // The code comes from the stored node, else from its parent, else stays 0 when neither is
        // set.
        int nodeHilite = 0;
        if (previousItemA == null)
        {
            if (parentA == null)
                nodeHilite = 0;
            else
                nodeHilite = getNodeHiliteType(parentA);
        }
        else
            nodeHilite = getNodeHiliteType(previousItemA);
        
        Object[] args = null;
        // With several paths selected and a lead that is neither subsystem nor block_diagram, the
        // highlight moves up one level and only the selected siblings are sent. Example: two
        // blocks selected under subsystem S send S with its code plus those two names and codes.
        // Since previousItemA now holds S, the next deSelectItem clears S and its continuous
        // children.
        if (previousItemA != null && owner.getSelectionCount() > 1 && !previousItemA.getType().equalsIgnoreCase("subsystem") && !previousItemA.getType().equalsIgnoreCase("block_diagram"))
        {
            // for multiple selections of non-subsystem blocks:
            // graphically enhance parent (i.e, sibling containing) block of selected block(s)
            // and the selected children of this parent with hilite information
            previousItemA = parentA;
            parentA = (DynamicDiscNode)parentA.getParent();
            args = new Object[]{previousItemA.getFullName(), new Integer(getNodeHiliteType(previousItemA)), getChildrenSelected(previousItemA), getChildrenHiliteTypeSelected(previousItemA), new Integer(1)};
        }
        else
        {
            // hilite the selected block and its children with continuous states
            args = new Object[]{(previousItemA == null ? (parentA == null ? null : parentA.getFullName()) : previousItemA.getFullName()), new Integer(nodeHilite), (previousItemA == null ? null : getChildrenWithContinuous(previousItemA)), (previousItemA == null ? null : getChildrenHiliteTypeWithContinuous(previousItemA)), new Integer(1)};
        }
        MdlDisc.runMatlabCommand("hilitediscblock", args, 0, this);
    }
    
    /**
     * Sends code 0 for the node and for each of its continuous children; a null node sends null
     * name and children.
     */
    private void deSelectItem(DynamicDiscNode node)
    {
        // Go through MATLAB to deselect the selected system.
        String parentName = (node == null ? null: node.getFullName());
        // Uses the same child filter as the single-selection highlight, so every child highlighted
        // there is cleared here.
        String[] children = (node == null ? null : getChildrenWithContinuous(node));
        Integer[] childHilite = null;
        if (children == null)
            childHilite = null;
        else
        {
            childHilite = new Integer[children.length];
            for (int i=0; i < childHilite.length; ++i)
                childHilite[i] = new Integer(0);
        }
        Object[] args = {parentName, new Integer(0), children, childHilite, new Integer(1)};
        MdlDisc.runMatlabCommand("hilitediscblock", args, 0, this);
    }
    
    /**
     * Mapping: continuous and discretized gives 2, continuous and not discretized gives 1, no
     * continuous states gives 3.
     */
    private int getNodeHiliteType(DynamicDiscNode node)
    {
        int hiliteType = 0;
        if (node.hasContinuous())
        {
            if (node.isDiscretized())
                hiliteType = 2;
            else
                hiliteType = 1;
        }
        else
            hiliteType = 3;
        return hiliteType;
    }
    
    /**
     * Names of direct children with continuous states, in child order; an empty array, never null,
     * when none qualify.
     */
    private String[] getChildrenWithContinuous(TreeNode node)
    {
        Vector childNames = new Vector();
        for (int i=0; i < node.getChildCount(); ++i)
        {
            DynamicDiscNode childNode = (DynamicDiscNode)node.getChildAt(i);

            // skip children w/ no continuous
            if (!childNode.hasContinuous())
                continue;
            childNames.addElement(childNode.getFullName());
        }
        String[] retVal = new String[childNames.size()];
        childNames.copyInto(retVal);
        return retVal;
    }

    /**
     * Reduces the selection paths to their last nodes and keeps the direct children of node found
     * among them, in child order.
     */
    private String[] getChildrenSelected(TreeNode node)
    {
        TreePath[] tp = owner.getSelectionPaths();
        TreeNode[] selection = new TreeNode[tp.length];

        Vector selectedNodes = new Vector();
        for (int i = 0; i < tp.length; i++)
            selection[i] = (TreeNode)tp[i].getLastPathComponent();

        for (int i = 0; i < node.getChildCount(); i++)
        {
            if (Util.getIndexInArray(node.getChildAt(i), selection) != -1)
                selectedNodes.addElement(((DynamicDiscNode)node.getChildAt(i)).getFullName());
        }

        String[] retVal = new String[selectedNodes.size()];
        selectedNodes.copyInto(retVal);
        return retVal;
    }

    /**
     * Walks the children with the same test as getChildrenSelected, so code i belongs to name i
     * there.
     */
    private Integer[] getChildrenHiliteTypeSelected(TreeNode node)
    {
        TreePath[] tp = owner.getSelectionPaths();
        TreeNode[] selection = new TreeNode[tp.length];

        Vector selectedNodes = new Vector();
        for (int i = 0; i < tp.length; i++)
            selection[i] = (TreeNode)tp[i].getLastPathComponent();

        for (int i = 0; i < node.getChildCount(); i++)
        {
            if (Util.getIndexInArray(node.getChildAt(i), selection) != -1)
                selectedNodes.addElement(new Integer(getNodeHiliteType((DynamicDiscNode)node.getChildAt(i))));
        }

        Integer[] retVal = new Integer[selectedNodes.size()];
        selectedNodes.copyInto(retVal);
        return retVal;
    }

        
    /**
     * Filters exactly like getChildrenWithContinuous, so element i is the hilite code for name i
     * of that array.
     */
    private Integer[] getChildrenHiliteTypeWithContinuous(TreeNode node)
    {
        Vector childrenHilite = new Vector();
        for (int i=0; i < node.getChildCount(); ++i)
        {
            DynamicDiscNode childNode = (DynamicDiscNode)node.getChildAt(i);
            
            // skip children w/ no continuous
            if (!childNode.hasContinuous())
                continue;
                
            // look for discretized or pre-configured blocks
            childrenHilite.addElement(new Integer(getNodeHiliteType(childNode)));
        }
        Integer[] retVal = new Integer[childrenHilite.size()];
        childrenHilite.copyInto(retVal);
        return retVal;
    }
}
