/*
 * A tree node that carries an integer node type next to its user object. The type is -1 until
 * setNodeType is called.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import javax.swing.tree.DefaultMutableTreeNode;

class SfunBuilderNode extends DefaultMutableTreeNode {
    private int fNodeType = -1;
    public SfunBuilderNode(Object obj) {
        super(obj);
    }
    public SfunBuilderNode() {
        super();
    }

    public void setNodeType(int i) {
        this.fNodeType = i;
    }

    public int getNodeType() {
        return fNodeType;
    }
}//End of class
