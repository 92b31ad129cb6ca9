package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class LightweightNodeUtils  {

    private LightweightNodeUtils() {
        
    }
    
    /**
     * Check if a node has either edited parameters or it is edited itself and
     * has no partner
     * 
     * @param node
     * @return
     */
    public static boolean isInserted(LightweightNode node) {
        // Inserted means no partner plus either the node's own edited flag or at least one visible
        // edited parameter.
        LightweightNode parent = node.getPartner();
        if (parent == null && (node.isEdited() || hasEditedParameters(node))) {
            return true;
        }
        return false;
    }

    /**
     * Check if the parameters of a node have been edited, the node itself is
     * edited or the parameters of the partner node have been edited
     * 
     * @param leftNode
     * @return
     */
    public static boolean isMatched(LightweightNode leftNode) {
        LightweightNode partnerNode = leftNode.getPartner();
        if (partnerNode != null) {
            // Edited - ignore ignored paramaters
            if (leftNode.isEdited() || hasEditedParameters(leftNode)
                    || hasEditedParameters(partnerNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the parameters of a node have been edited
     * 
     * @param node
     * @return
     */
    public static boolean hasEditedParameters(LightweightNode node) {
        Collection<LightweightParameter> parameters = node.getParameters();
        // Only visible parameters count, so edits to hidden parameters are ignored; a node with no
        // parameters gives false.
        for (LightweightParameter param : parameters) {
            if (param.isEdited() && param.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return a Stack of nodes starting from the root and culminating in 'node'
     * 
     * @param node
     * @return
     */
    public static Stack<LightweightNode> getNodeHierarchy(LightweightNode node) {
        Stack<LightweightNode> nodeStack = new Stack<>();
        // Search from the node to root.
        nodeStack.add(node);
        LightweightNode parent = node.getParent();
        while (parent != null) {
            nodeStack.add(parent);
            parent = parent.getParent();
        }
        return nodeStack;
    }

    public static List<LightweightNode> getDescendants(LightweightNode node) {
        List<LightweightNode> descendants = new ArrayList<>();
        Stack<LightweightNode> searchStack = new Stack<>();
        // Depth-first with an explicit stack, so deep trees do not recurse. The node itself is
        // excluded, and the last child is visited first, so the order is not document order.
        searchStack.addAll(node.getChildren());
        while(!searchStack.isEmpty()){
            LightweightNode current = searchStack.pop();
            descendants.add(current);
            searchStack.addAll(current.getChildren());
        }
        return descendants;
    }
    
    public static int getIndexOfChild(LightweightNode parent, LightweightNode child) {
        // List.indexOf matches by equals and gives -1 when child is not among parent's children.
        return parent.getChildren().indexOf(child);
    }
    
    /**
     * Retrieve a parameter from a node by its name
     * 
     * @param node
     * @param parameterName
     * @return
     */
    public static LightweightParameter getParameter(LightweightGenericNode<?> node, String parameterName) {
        if(node == null){
            return null;
        }
        List<LightweightParameter> parameters = node.getParameters();
        // The first parameter whose name equals parameterName wins; a null or unmatched name falls
        // through to null.
        for (LightweightParameter p : parameters) {
            if (p.getName().equals(parameterName)) {
                return p;
            }
        }
        return null;
    }
    
    /**
     * Retrieve a parameter's value from a node by its name
     * 
     * @param node
     * @param parameterName
     * @return
     */
    public static String getParameterValue(LightweightGenericNode<?> node, String parameterName) {
        LightweightParameter param = getParameter(node, parameterName);
        // Null covers both a null node and a missing parameter, so a null result does not say
        // which case occurred.
        if(param == null){
            return null;
        }
        return param.getValue();
    }
    
    public static void reParentNode(LightweightNode node, LightweightNode oldParent, LightweightNode newParent){
        // Any null argument makes this a silent no-op. oldParent is not checked to be the node's
        // current parent.
        if(node == null || oldParent == null || newParent == null) {
            return;
        }
        // Remove from old parent
        oldParent.removeChild(node);
        // Set the new parent
        node.setParent(newParent);
        // Add to new parent
        newParent.addChild(node);
    }
}
