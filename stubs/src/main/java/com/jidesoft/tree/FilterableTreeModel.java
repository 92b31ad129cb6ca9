package com.jidesoft.tree;

import com.jidesoft.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.tree.FilterableTreeModel, which no registry
 * serves (jide-oss on Maven Central lacks it). Called members only, written from the project tool's
 * option and file selection trees: a view of another tree model that hides each child a filter
 * filters out, while the filters are applied; refresh() tells the tree to read it again.
 */
public class FilterableTreeModel implements TreeModel {

    private final TreeModel fDelegate;
    private final List<AbstractFilter> fFilters = new ArrayList<AbstractFilter>();
    private final EventListenerList fListeners = new EventListenerList();
    private boolean fFiltersApplied;

    public FilterableTreeModel(TreeModel delegate) {
        fDelegate = delegate;
    }

    public void setFiltersApplied(boolean applied) {
        fFiltersApplied = applied;
        refresh();
    }

    public void addFilter(AbstractFilter filter) {
        fFilters.add(filter);
    }

    /** Reads the underlying model through the filters again. */
    public void refresh() {
        TreeModelEvent event = new TreeModelEvent(this, new TreePath(getRoot()));
        for (TreeModelListener listener : fListeners.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }

    private boolean isFiltered(Object node) {
        if (fFiltersApplied) {
            for (AbstractFilter filter : fFilters) {
                if (filter.isValueFiltered(node)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Object> visibleChildren(Object parent) {
        List<Object> children = new ArrayList<Object>();
        int count = fDelegate.getChildCount(parent);
        for (int i = 0; i < count; i++) {
            Object child = fDelegate.getChild(parent, i);
            if (!isFiltered(child)) {
                children.add(child);
            }
        }
        return children;
    }

    public Object getRoot() {
        return fDelegate.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return visibleChildren(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return visibleChildren(parent).size();
    }

    public boolean isLeaf(Object node) {
        return fDelegate.isLeaf(node);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        fDelegate.valueForPathChanged(path, newValue);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return visibleChildren(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener listener) {
        fListeners.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        fListeners.remove(TreeModelListener.class, listener);
    }
}
