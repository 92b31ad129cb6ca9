package com.mathworks.mwt.table;

/**
 * The tree model behind a tree table: items known by id, each a root or the child of another,
 * branch or leaf, expanded or collapsed; the visible items are the rows of the table's data.
 * The table hands itself in with setTable. Each new item gets an id from getUniqueId(), never
 * handed out before by this model.
 */
public abstract class TreeData {
    private Table fTable;
    private int fNextId = 1;

    protected TreeData(Table table) {
        fTable = table;
    }

    public Table getTable() {
        return fTable;
    }

    public void setTable(Table table) {
        fTable = table;
    }

    protected synchronized int getUniqueId() {
        return fNextId++;
    }

    /** Adds an item as the last child of parent (a root when parent is -1); returns its id. */
    public int addItem(int parent, Object data, boolean isBranch) {
        return insertItem(parent, -1, data, isBranch);
    }

    public abstract int insertItem(int parent, int index, Object data, boolean isBranch);

    public abstract void removeItem(int item);

    public abstract void removeAllItems();

    public abstract Object getItem(int item);

    /** The value of an item in one column. */
    public abstract Object getItem(int item, int column);

    public abstract void setItem(int item, Object value);

    /** Sets the value of an item in one column (data held as Object[] has one value a column). */
    public abstract void setItem(int item, int column, Object value);

    /** The id of the item shown in row index. */
    public abstract int getItemId(int index);

    public abstract int getParent(int item);

    public abstract int[] getChildren(int item);

    public abstract int getNextSibling(int item);

    public abstract boolean hasChildren(int item);

    public abstract boolean isBranch(int item);

    public abstract void setBranch(int item, boolean isBranch);

    public abstract boolean isExpanded(int item);

    public abstract void expandItem(int item);

    public abstract void collapseItem(int item);

    public abstract int getDepth(int item);

    public abstract int getMaxDepth();
}
