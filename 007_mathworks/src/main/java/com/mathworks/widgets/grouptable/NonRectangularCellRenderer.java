/*
 * A table cell renderer that also decides, for each point, whether right-click selection and tool
 * tips apply there, and reports a selection bounding rectangle.
 */
package com.mathworks.widgets.grouptable;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.table.TableCellRenderer;

public interface NonRectangularCellRenderer extends TableCellRenderer
{
    boolean allowRightClickSelection(Point argPosition);

    Rectangle getRightClickSelectionBoundingRect();

    boolean allowToolTip(Point argPosition);
}
