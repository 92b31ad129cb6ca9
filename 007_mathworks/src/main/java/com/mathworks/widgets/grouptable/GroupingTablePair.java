/*
 * Holds a fixed, ordered pair of columns that the table model treats as one: an edit on a column
 * with no editor goes to its partner, and the pair reports String if either column does.
 */
package com.mathworks.widgets.grouptable;

public final class GroupingTablePair<T> {
    private final GroupingTableColumn<T> fFirstColumn;
    private final GroupingTableColumn<T> fSecondColumn;

    public GroupingTablePair(GroupingTableColumn<T> argFirstColumn, GroupingTableColumn<T> argSecondColumn) {
        fFirstColumn = argFirstColumn;
        fSecondColumn = argSecondColumn;
    }

    /**
     * Order matters: a swapped pair does not match, and a null stored column makes this throw.
     */
    public boolean matches(GroupingTableColumn<T> argFirstColumn, GroupingTableColumn<T> argSecondColumn) {
        return fFirstColumn.equals(argFirstColumn) && fSecondColumn.equals(argSecondColumn);
    }

    public GroupingTableColumn<T> getFirstColumn() {
        return fFirstColumn;
    }

    public GroupingTableColumn<T> getSecondColumn() {
        return fSecondColumn;
    }
}
