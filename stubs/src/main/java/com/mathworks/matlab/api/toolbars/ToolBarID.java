package com.mathworks.matlab.api.toolbars;

/** Identifies one tool bar. */
public interface ToolBarID {
    String getInternalName();

    String getDisplayName();

    boolean appendToPreviousRow();
}
