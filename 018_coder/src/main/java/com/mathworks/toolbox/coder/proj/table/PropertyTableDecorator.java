package com.mathworks.toolbox.coder.proj.table;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Describes additional painting capability for {@link PropertyTable} items, such as
 * underlines, strike-through, etc.
 *
 * @param <T> The type of value the property table item represents.
 */
public interface PropertyTableDecorator<T> {
    /**
     * When this method returns {@code false}, the {@link PropertyTable} will not paint the
     * text of the described cell, and instead that responsibility is delegated entirely to
     * the decorator.
     *
     * @param value The value of the cell being painted.
     *
     * @return Whether or not the value's cell text should be painted.
     */
    boolean shouldPaintText(final T value);

    /**
     * Paint the described decoration.
     *
     * @param value Paint context of the cell being painted.
     * @param g2d {@link Graphics2D} context of the cell being painted.
     * @param vcManager Virtual components manager of the cell being painted.
     * @param backgroundColor Background color of the cell being painted.
     * @param foregroundColor Foreground color of the cell being painted.
     */
    void paintDecoration(CellPaintContext<T> value, Graphics2D g2d,
                         VirtualComponentManager vcManager,
                         Color backgroundColor, Color foregroundColor);
}
