package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.NativeMatlab;

import javax.swing.SwingUtilities;

/**
 * Base tree table node that keeps a property target and a cached child array. Refreshing must
 * start on the MATLAB thread; component updates are handed to the event thread.
 */
abstract class AbstractTreeTableNode implements IPropertyTreeTableNode {

    /** The target editors under this tree table node. */
    PropertyTarget fTarget;

    /** The children tree table nodes under this tree table node.  */
    IPropertyTreeTableNode[] fChildren;

    /**
     * Cache the children list under this tree table node.
     * @param children the children to set.
     */
    final void setChildren(final IPropertyTreeTableNode[] children) {
        fChildren = children;
    }

    /**
     * Get the list of children under this tree table node. 
     * @return the list of children.
     */
    public final IPropertyTreeTableNode[] getChildren() {
        return fChildren;
    }

    /**
     *  Cache the contents into this tree table node.  
     * @param target the contents to set.
     */
    final void setTarget(final PropertyTarget target) {
        fTarget = target;
    }

    /**
     * Get the contents of this tree table node. 
     * @return the contents.
     */
    final PropertyTarget getTarget() {
        return fTarget;
    }

    /**
     * Convenience cast from Object[] to AbstractTreeTableNode[].
     * @return the nodes, with null where an element is not an AbstractTreeTableNode.
     */
    static AbstractTreeTableNode[] castToAbstractTreeTableNode(Object[] nodes) {
        // The result always has the same length as the input. Elements that are not
        // AbstractTreeTableNode stay null, so callers must check each slot.
        AbstractTreeTableNode[] result = new AbstractTreeTableNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof AbstractTreeTableNode) {
                result[i] = (AbstractTreeTableNode) nodes[i];
            }
        }
        return result;
    }

    /**
     * Refreshes the children of this tree table node: pulls in the current
     * values from MATLAB, updates the children's components on the event
     * thread and refreshes each child recursively.
     */
    public final void refreshChildren_MatlabThread() {
        // Only checked when assertions are enabled; callers must already be on the MATLAB thread.
        assert NativeMatlab.nativeIsMatlabThread();

        final PropertyTarget target = getTarget();
        AbstractTreeTableNode[] children = null;

        // Null fails this test, and so does an array whose runtime type is only
        // IPropertyTreeTableNode[] even if every element is an AbstractTreeTableNode; either way
        // nothing is refreshed.
        if (getChildren() instanceof AbstractTreeTableNode[]) {
            children = (AbstractTreeTableNode[]) getChildren();
        }

        // if there are any children nodes expanded
        if (children != null && target != null) {
            // pull in values from MATLAB
            target.pullInPropertyValuesFromMatlab_MatlabThread();
        }

        // if any children nodes are visible
        if (children != null) {
            // The anonymous Runnable can only capture a final local.
            final AbstractTreeTableNode[] tempChildren = children;
            // This runs later on the event thread, so it may run after the recursive refresh below
            // has collapsed some cells.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < tempChildren.length; i++) {
                        PropertyCell cell = tempChildren[i].getPropertyCell();
                        if (cell != null) {
                            cell.updateComponent_EventThread();
                        }
                    }
                }
            });

            // now check to see if any need collapsing in case the number
            // of children in the value has changed.
            for (int i = 0; i < children.length; i++) {
                PropertyCell propertyCell = children[i].getPropertyCell();
                if (propertyCell != null) {
                    propertyCell.refreshChildren_MatlabThread();
                }
                // Recursion goes as deep as the expanded tree.
                children[i].refreshChildren_MatlabThread();
            }
        }
    }

    static Class abstractTreeTableNodeClass;
    
    /**
     * Loads a class by name for the cached class references.
     * @param className the canonical name of the class to load.
     * @return the loaded class definition.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // Converts the checked exception to an Error so the lazy class caches need no
            // try/catch.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
