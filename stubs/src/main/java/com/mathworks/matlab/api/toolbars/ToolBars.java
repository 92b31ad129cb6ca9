package com.mathworks.matlab.api.toolbars;

import java.util.List;

/** The tool bars of a window, each with its builder. */
public interface ToolBars<T> {
    void addNewToolBar(ToolBarID id, ToolBarBuilder<T> toolBarBuilder);

    ToolBarBuilder<T> getBuilder(ToolBarID id);

    List<ToolBarID> getToolBarIDs();
}
