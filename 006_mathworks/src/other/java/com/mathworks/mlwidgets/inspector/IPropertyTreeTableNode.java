/*
 * Defines an inspector tree node: its children, lazy child loading, its PropertyCell and
 * components, and a refresh that runs on the MATLAB thread.
 */
package com.mathworks.mlwidgets.inspector;

import javax.swing.JComponent;

interface IPropertyTreeTableNode {
    
    IPropertyTreeTableNode[] getChildren();

    boolean isLeaf();

    boolean hasQueriedChildren();

    void loadChildrenMatlabThread();

    PropertyCell getPropertyCell();

    JComponent getRendererComponent();
    
    JComponent getEditorComponent();
    
    String getName();

    void refreshChildren_MatlabThread();
    
}
