package com.mathworks.mwswing;

import javax.swing.Icon;

/**
 * An {@link javax.swing.Icon Icon} with all the functionality
 * and flexibility for resizing.
 */
public interface ResizableIcon extends Icon {

    /**
     * Sets this icon size for rendering.
     *
     * @param width  the new preferred icon width
     * @param height the new preferred icon height
     */
    void setDimension(int width, int height);

    /**
     * Sets the preferred size for rendering.
     */
    void setToPreferredSize();

    /**
     * Gets the smallest icon width
     * @return the smallest icon width
     */
   int getSmallestIconWidth();

    /**
     * Gets the smallest icon height
     * @return the smallest icon height
     */
   int getSmallestIconHeight();

    /**
     * Gets the largest icon width
     * @return the largest icon width
     */
   int getLargestIconWidth();

    /**
     * Gets the largest icon height
     * @return the largest icon height
     */
   int getLargestIconHeight();
}
