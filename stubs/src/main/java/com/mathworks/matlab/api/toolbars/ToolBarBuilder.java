package com.mathworks.matlab.api.toolbars;

import java.util.List;

/** Collects a tool bar's items by group. */
public interface ToolBarBuilder<T> {
    void add(ToolBarGroupID groupID, T... item);

    void addToFront(ToolBarGroupID groupID, T... item);

    List<T> getItems();
}
