package com.jidesoft.grid;

import java.util.List;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.Expandable, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a row with children that can be shown or hidden.
 */
public interface Expandable extends Row {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean isExpandable();

    void setExpandable(boolean expandable);

    @SuppressWarnings("rawtypes")
    List getChildren();

    void setChildren(List<?> children);

    Object getChildAt(int index);

    boolean hasChildren();

    boolean removeChild(Object child);
}
