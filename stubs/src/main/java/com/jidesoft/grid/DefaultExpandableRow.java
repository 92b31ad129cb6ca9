package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.DefaultExpandableRow, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a row that holds its children; a change of children or expansion re-lists the tree table model it belongs to.
 */
public abstract class DefaultExpandableRow implements Expandable {
    protected List<Object> _children = new ArrayList<Object>();
    private Expandable _parent;
    private boolean _expanded;
    private boolean _expandable = true;
    private boolean _adjusting;
    TreeTableModel<?> _model;

    @Override
    public Expandable getParent() {
        return _parent;
    }

    @Override
    public void setParent(Expandable parent) {
        _parent = parent;
    }

    @Override
    public int getLevel() {
        return _parent instanceof Row ? ((Row) _parent).getLevel() + 1 : 0;
    }

    @Override
    public boolean isExpanded() {
        return _expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        _expanded = expanded;
        refreshModel();
    }

    @Override
    public boolean isExpandable() {
        return _expandable;
    }

    @Override
    public void setExpandable(boolean expandable) {
        _expandable = expandable;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List getChildren() {
        return _children;
    }

    /** The list is kept as given (null stands for none); each child gets this row as parent. */
    @Override
    @SuppressWarnings("unchecked")
    public void setChildren(List<?> children) {
        _children = children == null ? new ArrayList<Object>() : (List<Object>) children;
        for (Object child : _children) {
            if (child instanceof Row) {
                ((Row) child).setParent(this);
            }
        }
        refreshModel();
    }

    @Override
    public Object getChildAt(int index) {
        return _children.get(index);
    }

    public int getChildrenCount() {
        return _children.size();
    }

    @Override
    public boolean hasChildren() {
        return !_children.isEmpty();
    }

    @Override
    public boolean removeChild(Object child) {
        boolean removed = _children.remove(child);
        if (removed) {
            if (child instanceof Row) {
                ((Row) child).setParent(null);
            }
            refreshModel();
        }
        return removed;
    }

    public boolean isAdjusting() {
        return _adjusting;
    }

    public void setAdjusting(boolean adjusting) {
        _adjusting = adjusting;
    }

    /** The model of the tree this row is in: its own, or that of its root. */
    public TreeTableModel<?> getTreeTableModel() {
        if (_model != null) {
            return _model;
        }
        return _parent instanceof DefaultExpandableRow ? ((DefaultExpandableRow) _parent).getTreeTableModel() : null;
    }

    public void notifyChildrenDeleted(List<Row> children) {
        refreshModel();
    }

    /** The model is re-listed on the event thread, as the table that shows it reads it there. */
    private void refreshModel() {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null && !_adjusting) {
            if (javax.swing.SwingUtilities.isEventDispatchThread()) {
                model.refresh();
            } else {
                javax.swing.SwingUtilities.invokeLater(model::refresh);
            }
        }
    }
}
