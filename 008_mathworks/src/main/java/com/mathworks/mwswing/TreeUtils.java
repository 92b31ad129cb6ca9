package com.mathworks.mwswing;

import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils
{
    private TreeUtils()
    {
    }
    
    /**
     * If the tree contains no nodes then nothing happens.
     */
    public static void expandAllNodes(JTree tree)
    {
        // The row count is read again on each pass, so newly shown children are expanded as well,
        // until the whole tree is open.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * If the tree contains no nodes then nothing happens.
     */
    public static void collapseAllNodes(JTree tree)
    {
        // Works bottom-up because collapsing a row only removes rows below it, so the indices
        // still to be visited stay valid.
        for (int row = tree.getRowCount(); row > 0; row--) {
            tree.collapseRow(row - 1);
        }
    }

    /**
     * Checks whether every component of the path exists in the model,
     * starting at the model's root.
     *
     * @param model the tree model to search
     * @param path the path to look for
     * @return true if the path is empty or all of its components exist in the model, false otherwise
     */
    public static boolean pathExists(TreeModel model, TreePath path)
    {
        if (path.getPathCount() < 1) {
            // Treat this as unknown
            return true;
        }
        Object root = model.getRoot();
        // Nodes are compared with equals, not by identity.
        if (root == null || !path.getPathComponent(0).equals(root)) {
           return false;
        }
        
        // Check the path under the root
        for (int i = 1; i < path.getPathCount(); i++) {
            if (!childExists(model, path.getPathComponent(i-1), path.getPathComponent(i))){
               return false;
            } 
        }
        return true;
     }
    
    public static boolean childExists(TreeModel model, Object parent, Object child) 
    {  
        for (int i = 0; i < model.getChildCount(parent); i++) {
            // Null children are skipped, and a match uses equals.
            if (model.getChild(parent, i) == null || !model.getChild(parent,i).equals(child)) {
                continue;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Converts a TreeNode to a TreePath
     */
    public static TreePath nodeToPath(TreeNode node) {
        // Pushing from the leaf up and popping gives root-first order: root > a > b becomes [root,
        // a, b]. A null node yields an empty array, which TreePath rejects with
        // IllegalArgumentException.
        Stack<TreeNode> stack = new Stack<TreeNode>();
        TreeNode n = node;
        while (n != null) {
            stack.push(n);
            n = n.getParent();
        }
        Object[] path = new Object[stack.size()];
        for (int i = 0; i < path.length; i++) {
            path[i] = stack.pop();
        }
        return new TreePath(path);
    }
}
