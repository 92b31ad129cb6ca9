/*
 * Supplies one table row's painting state: the graphics and component, the row's value and index,
 * and tree state such as nesting, expansion and sibling position. It also provides selection and
 * focus flags, row and cell rectangles, and the active highlighters with their phases.
 * PropertyTablePaintingUtils reads the graphics, rectangles, highlighters and phases from it.
 */
package com.mathworks.toolbox.coder.proj.table;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

public interface RowPaintContext<T> {
    public Component getComponent();
    public Graphics2D getGraphics();
    public T getValue();
    public int getRowIndex();
    public int getNestLevel();
    public int getExpansionPhase();
    public int getColumnCount();
    public int getLineHeight();
    public boolean isLeaf();
    public boolean isExpandable();
    public boolean isExpanded();
    public boolean isSelectingExandableRowsAllowed();
    public boolean isFocused();
    public boolean isSelected();
    public boolean isPressed();
    public boolean isRootLevel();
    public Rectangle2D getRowRect();
    public Rectangle2D getCellRect(int columnIndex);
    public int getTotalRowCount();
    public int getChildrenStart();
    public int getChildrenEnd();
    public boolean isLastSibling();
    public double getHighlightPhase(PropertyTableHighlighter<T> highlighter);
    public Collection<PropertyTableHighlighter<T>> getHighlighters();
    public int getMarkedRowIndex();
    public RowPaintContext<T> withoutHighlight();
}
