package com.mathworks.mlwidgets.inspector;

import javax.swing.JComponent;

/**
 * A node of the inspector's property tree table.
 */
interface IPropertyTreeTableNode {
    /**
     * Get the list of child nodes.
     * @return the list node objects.
     */
    IPropertyTreeTableNode[] getChildren();

    /**
     * Is the node a leaf node? i.e. a terminal node.
     * @return true if the node is a leaf node.
     */
    boolean isLeaf();

    /** 
     * Expand the object to show the children.  New children
     * will get created.
     */
    void expand();

    /**
     * Returns the property cell if the node contains one.
     * @return a property cell or null if does not contain one.
     */
    PropertyCell getPropertyCell();

    /**
     * Create or reuse and return the component to use as a renderer.
     * @return a Component that can be used as a renderer.
     */
    JComponent getRendererComponent();

    /**
     * Create or reuse and return the component to use as an editor.
     * @return a Component that can be used as an editor.
     */
    JComponent getEditorComponent();

    /**
     * Get the textual name of the node.
     * @return the name of the node.
     */
    String getName();

    /**
     * Refresh the children.
     */
    void refreshChildren_MatlabThread();
}
