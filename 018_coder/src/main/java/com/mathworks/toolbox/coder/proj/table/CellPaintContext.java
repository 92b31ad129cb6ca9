package com.mathworks.toolbox.coder.proj.table;

import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Represents the painting mode and painting attributes of a particular cell.
 *
 */
public interface CellPaintContext<T> extends RowPaintContext<T>
{
    /**
     * Redeclared with the narrower return type, so callers can copy a context without a cast.
     */
    CellPaintContext<T> clone();

    void afterTablePainted(Runnable runnable);

    String getText();

    JComponent getLink();

    boolean isDisabled();

    boolean isFiniteValue();

    boolean isNonDefault();

    boolean matchesSearch();

    String getSearchText();

    Rectangle2D getCellRect();

    int getColumnIndex();

    double getDataChangePhase();

    PropertyTableColumn<T> getColumn();

    /**
     * Creates a new cell painter context which has no highlight color for its
     * text or background.
     */
    CellPaintContext<T> withoutHighlight();
}
