/*
 * Wraps one PropertyCell as a tree-table node and hands out the cell's renderer and editor
 * components, each named after the cell. Children load lazily: the first expand of a node with
 * children asks the cell for sub-cells at this node's column, wraps each non-null one in a node
 * one column deeper, and installs them with setChildren. Later expand calls do nothing, because
 * the list built on the first call is kept.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;

class PropertyItemNode extends AbstractTreeTableNode {

    PropertyCell fCell; 
    Vector    fChildrenNode = new Vector ();
    MJLabel   fLabel;
    boolean   fHasChildren = false;
    private List fChildrenList = null;
    /**
     * Depth passed to the cell's expand; child nodes get this value plus one.
     */
    private int fColumn;

    public PropertyCell getPropertyCell() {
        return fCell;
    }
     /**
     * @see IPropertyTreeTableNode#getRendererComponent()
     */
    public javax.swing.JComponent getRendererComponent() {
        // The component is named after the cell.
        JComponent  component = null;
        if (fCell != null) {
            component = fCell.getRendererComponent();
            if (component != null){
              // The name is set on each request, so the component carries the cell's name even if
              // the cell returns a new component.
              component.setName(fCell.getName());
            }
        }
        return component;
    }

    /**
     * @see IPropertyTreeTableNode#getEditorComponent()
     */
    public javax.swing.JComponent getEditorComponent() {
        JComponent  component = null;
        if (fCell != null) {
            component =  fCell.getEditorComponent();
            if (component != null){
              component.setName(fCell.getName());
            }
        }
        return component;
    }

    public PropertyItemNode(int column, PropertyCell cell, boolean hasChildren) {
        fCell = cell;
        fHasChildren=hasChildren;
        fColumn = column;
    }

    /** Implementation of TreeTableNode Interface methods.
     * @see IPropertyTreeTableNode#isLeaf()
     */
    public boolean isLeaf() {
        // Leaf status comes from the constructor flag, not from whether children have been loaded
        // yet.
        return !fHasChildren;
    }

    /**
     * @see IPropertyTreeTableNode#expand()
     */
    public void expand() {
        
        // A null fChildrenList means the node was never expanded; the guard makes the expansion
        // happen only once.
        if (fHasChildren &&  fChildrenList == null) {
            fChildrenList = new ArrayList();
            Vector newList = fCell.expand(fColumn);
            ListIterator  iter = newList.listIterator();
            Object nextObj;
            while (iter.hasNext()) {
                nextObj = iter.next();
                // Null entries from the cell are skipped, so the child array holds only real
                // cells.
                if (nextObj != null) {
                    PropertyItemNode node = new PropertyItemNode(fColumn + 1,(PropertyCell) nextObj, ((PropertyCell)nextObj).hasChildren());
                    fChildrenList.add(node);
                }
            }
            this.setChildren(AbstractTreeTableNode.castToAbstractTreeTableNode(fChildrenList.toArray()));
        }
    }

    /**
     * toString method
     */
    public String toString(){
        return getName();
    }

    /**
     * @see IPropertyTreeTableNode#getName()
     */
    public String getName() {
        // Needs a non-null fCell; toString goes through this method too.
        return fCell.getName();
    }
}
