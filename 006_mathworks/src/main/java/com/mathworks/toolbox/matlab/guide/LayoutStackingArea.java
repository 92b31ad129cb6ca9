/*
 * Declares a single callback that places a control wrapper on a given integer layer.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;

public interface LayoutStackingArea
{
    void addToLayer(LOControlWrapper wrapper, int layer);
}
