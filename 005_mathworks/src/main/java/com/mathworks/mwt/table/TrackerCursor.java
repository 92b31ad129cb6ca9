/*
 * Sets the table's mouse cursor from the part of the table under the pointer, and changes it only
 * when that part differs from the last one seen. Parts 3 and 5 get an east or south resize cursor
 * when column options are resizable, otherwise the table's cursor type. Parts 1, 2 and 4 always
 * get the table's cursor type, and any other part gets the default cursor.
 */
package com.mathworks.mwt.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class TrackerCursor extends Tracker {

    /**
     * Part found on the previous move. It starts at 0, so while the pointer reports part 0 the
     * cursor is left as it is.
     */
    private int fLastPart = 0;

    TrackerCursor() {
        super(32);
    }

    public boolean mouseMoved(MouseEvent me) {
        if (me.getSource() instanceof com.mathworks.mwt.table.Table) {
            com.mathworks.mwt.table.Table table =
                 (com.mathworks.mwt.table.Table)me.getSource();
            Point p = me.getPoint();
            int part = table.findPart(p.x, p.y);
            int cursor_type = table.getCursorType();

            if  (part != fLastPart) {
                Cursor cursor = Cursor.getDefaultCursor();
                switch (part) {
                case 3:
                    if (table.getColumnOptions().isResizable())
                        cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                    else
                        cursor = Cursor.getPredefinedCursor(cursor_type);
                    break;
                case 5:
                    if (table.getColumnOptions().isResizable())
                        cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                    else
                        cursor = Cursor.getPredefinedCursor(cursor_type);
                    break;
                case 1:
                case 2:
                case 4:
                    cursor = Cursor.getPredefinedCursor(cursor_type);
                    break;
                default:
                    cursor = Cursor.getDefaultCursor();
                }
                table.setCursor(cursor);
                fLastPart = part;
            }
        }

        // Returns false whatever the source or the part.
        return false;
    }
        
}
