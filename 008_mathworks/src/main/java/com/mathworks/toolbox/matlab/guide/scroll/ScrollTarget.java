package com.mathworks.toolbox.matlab.guide.scroll;

/**
 * A view that follows a {@link ScrollPanel}'s location: the scrolled viewport and the rulers beside it.
 */
public interface ScrollTarget
{
    /** Shows the content from the offset (x, y) on. */
    void scrollTo(int offsetX, int offsetY);
}
