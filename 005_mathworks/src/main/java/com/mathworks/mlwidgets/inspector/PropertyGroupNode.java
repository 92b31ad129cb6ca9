/*
 * A named grouping node that collects property item nodes through addChild while the root builds
 * its list; it is never a leaf, has no cell or components, does nothing on expand, and returns
 * null for its expanded children.
 */
package com.mathworks.mlwidgets.inspector;

import java.util.Vector;

import javax.swing.JComponent;

class PropertyGroupNode extends AbstractTreeTableNode {
    private String fName;
    private Vector fChildren = new Vector();
   
    public PropertyGroupNode(String name) {
        fName = name;
    }

    public void addChild(Object node) {
        fChildren.add(node);
    }

    public void expand() {
        //does nothing
    }

    public com.mathworks.mlwidgets.inspector.IPropertyTreeTableNode[] getExpandedChildren() {
        return null;
    }

    public JComponent getRendererComponent() {
        return null;
    }

    public JComponent getEditorComponent() {
        return null;
    }

    public boolean isLeaf() {
        return false;
    }

    public PropertyCell getPropertyCell() {
        return null;
    }

    public String getName() {
        return fName;
    }
}
