/*
 * Holds the state shared by inspector tree nodes: a PropertyTarget, the child array, and a flag
 * recording whether children have been queried. refreshChildren_MatlabThread must run on the
 * MATLAB thread. It pulls fresh property values into the target, queues an update of each child's
 * PropertyCell on the Swing event thread, and then recurses into each child and its cell on the
 * MATLAB thread.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.NativeMatlab;

import javax.swing.SwingUtilities;

abstract class AbstractTreeTableNode implements IPropertyTreeTableNode {

    private PropertyTarget fTarget;
    private IPropertyTreeTableNode[] fChildren;
    private boolean fHasQueriedChildren = false;

    final void setChildren(IPropertyTreeTableNode[] children) {
        fChildren = children;
    }

    public final IPropertyTreeTableNode[] getChildren() {
        return fChildren;
    }

    final void setTarget(PropertyTarget target) {
        fTarget = target;
    }

    final PropertyTarget getTarget() {
        return fTarget;
    }

    protected void setQueriedChildren(boolean queriedChildren) {
        fHasQueriedChildren = queriedChildren;
    }

    public boolean hasQueriedChildren() {
        return fHasQueriedChildren;
    }
    
    /**
     * By default this does nothing, and the children stay whatever setChildren last stored.
     */
    public void loadChildrenMatlabThread() {}
    
    /**
     * Positions whose element is not an AbstractTreeTableNode are left null, so the result keeps
     * the input's length and order.
     */
    static AbstractTreeTableNode[] castToAbstractTreeTableNode(Object[] objects) {
        AbstractTreeTableNode[] newObjects = new AbstractTreeTableNode[objects.length];
        for (int i = 0; i < objects.length; i++ ) {
            if (objects[i] instanceof AbstractTreeTableNode) {
                newObjects[i] = (AbstractTreeTableNode) objects[i];
            }
        } 
        return newObjects;
    }
    
    public final void refreshChildren_MatlabThread() {
        assert(NativeMatlab.nativeIsMatlabThread());
        final PropertyTarget propertyTarget = getTarget();
        
        AbstractTreeTableNode[] children = null;
        // The array's runtime type must be AbstractTreeTableNode[] or a subtype. An
        // IPropertyTreeTableNode[] that holds such nodes fails this test and is skipped, as is
        // null.
        if (this.getChildren() instanceof AbstractTreeTableNode[]) {
            children = (AbstractTreeTableNode[])this.getChildren();
        }
        if (children != null && propertyTarget != null) {
            propertyTarget.pullInPropertyValuesFromMatlab_MatlabThread();
        }

        if (children != null ) {
            // Copied into a final local so the anonymous Runnable can read it.
            final AbstractTreeTableNode[] tmpChildren = children;
            Runnable runnable = new Runnable() {
                public void run() {
                    for (int n = 0; n < tmpChildren.length; n++) {
                        PropertyCell propertyCell = tmpChildren[n].getPropertyCell();
                        if (propertyCell != null) {
                            propertyCell.updateComponent_EventThread();
                        }
                    }
                }
            };
            SwingUtilities.invokeLater(runnable);

            for (int n = 0; n < children.length; n++ ) {
                PropertyCell propertyCell = children[n].getPropertyCell();
                if (propertyCell != null) {
                    propertyCell.refreshChildren_MatlabThread();
                }
                children[n].refreshChildren_MatlabThread();
            }
        }
    }

}
