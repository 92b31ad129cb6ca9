package com.mathworks.toolbox.coder.proj.table;

import java.awt.Point;

/**
 * Specialized PropertyTableCellEditor interface which allows an editor to react to the mouse
 * click that originally triggered the editor.
 *
 * @param <T> The row data type.
 */
public interface ClickSensitiveCellEditor<T>
    extends PropertyTableCellEditor<T>
{
    /**
     * Receives the point of the mouse click that launched the editor.
     */
    void setInitialClickPoint(final Point launchPoint);
}
