package com.mathworks.mwswing;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of tree table models: holds the root and the tree model listeners. Subclasses give the
 * children and the columns.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
    protected Object fRoot;
    protected EventListenerList fListenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root)
    {
        fRoot = root;
    }

    public Object getRoot()
    {
        return fRoot;
    }

    /**
     * Installs a new root and tells the listeners that the whole structure changed.
     */
    public void setRoot(Object root)
    {
        fRoot = root;
        fireTreeStructureChanged(this, root == null ? null : new Object[] { root }, null, null);
    }

    public boolean isLeaf(Object node)
    {
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        fListenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        fListenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Only the tree column is editable, so that clicks there reach the tree (expand, collapse).
     */
    public boolean isCellEditable(Object node, int column)
    {
        return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object aValue, Object node, int column)
    {
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices,
                                        Object[] children)
    {
        TreeModelEvent e = null;
        Object[] listeners = fListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
            }
        }
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices,
                                         Object[] children)
    {
        TreeModelEvent e = null;
        Object[] listeners = fListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeNodesInserted(e);
            }
        }
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices,
                                        Object[] children)
    {
        TreeModelEvent e = null;
        Object[] listeners = fListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(e);
            }
        }
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices,
                                            Object[] children)
    {
        TreeModelEvent e = null;
        Object[] listeners = fListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }
}
