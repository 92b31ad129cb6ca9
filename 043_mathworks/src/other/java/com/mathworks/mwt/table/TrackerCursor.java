/*
 * Sets the table's cursor from the part of the table under the pointer, on mouse moves only.
 * fLastPart caches the previous part, so the cursor changes only when the pointer crosses into a
 * different part; it starts at 0, so moving over part 0 first sets nothing.
 */
package com.mathworks.mwt.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class TrackerCursor extends Tracker {
    private int fLastPart = 0;

    TrackerCursor() {
        super(32);
    }

    public boolean mouseMoved(MouseEvent e) {
        if (e.getSource() instanceof Table) {
            Table table = (Table) e.getSource();
            Point pt = e.getPoint();
            int part = table.findPart(pt.x, pt.y);
            int cursorType = table.getCursorType();
            if (part == fLastPart) {
                return false;
            } else {
                Cursor cursor = Cursor.getDefaultCursor();
                // Parts 3 and 5 get the east and north resize cursors when the column options
                // allow resizing, else the table's cursor type; parts 1, 2 and 4 get the cursor
                // type; any other part gets the default cursor.
                switch (part) {
                    case 3 :
                        if (table.getColumnOptions().isResizable()) {
                            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                        } else {
                            cursor = Cursor.getPredefinedCursor(cursorType);
                        }
                        break;
                    case 5 :
                        if (table.getColumnOptions().isResizable()) {
                            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                        } else {
                            cursor = Cursor.getPredefinedCursor(cursorType);
                        }
                        break;
                    case 1 :
                    case 2 :
                    case 4 :
                        cursor = Cursor.getPredefinedCursor(cursorType);
                }
                table.setCursor(cursor);
                fLastPart = part;
                return false;
            }
        }
        return false;
    }
}
