package com.mathworks.toolbox.coder.proj.table;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * This class is used by {@link com.mathworks.toolbox.coder.proj.table.PropertyTable} to determine
 * how the associated data is rendered and whether its contents are editable.
 *
 * @see PropertyTable
 */
public interface PropertyTableColumn<T> {
    String getText(T obj);
    JComponent createLink(T obj);
    String getName();
    boolean isEditable(T obj);
    boolean isFinite();
    int compareForAscendingSort(T obj1, T obj2);
    PropertyTableDecorator<T> getDecorator();

    // Numeric alignment support:
    boolean isNumericallyAligned();
    /**
     * The painter passes the untrimmed cell text and the cell rectangle; the result is passed to
     * getRightMargin as hangover.
     */
    boolean hasHiddenDigits(T model, String text, Graphics2D g2, Rectangle2D r);
    /**
     * Returns the inset from the cell's right edge used to right-align numeric text.
     */
    int getRightMargin(boolean hasDecimalPart, boolean hangover, Graphics2D g2);
}
