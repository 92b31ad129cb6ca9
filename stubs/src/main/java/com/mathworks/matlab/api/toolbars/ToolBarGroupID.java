package com.mathworks.matlab.api.toolbars;

/** Identifies one group of items in a tool bar. */
public interface ToolBarGroupID {
}
