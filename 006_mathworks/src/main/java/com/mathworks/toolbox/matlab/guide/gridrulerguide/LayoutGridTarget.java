package com.mathworks.toolbox.matlab.guide.gridrulerguide;

/** Told by a {@link LayoutGrid} when its snap-to-grid setting changes. */
public interface LayoutGridTarget
{
    void snapToGridChanged(boolean value);
}
