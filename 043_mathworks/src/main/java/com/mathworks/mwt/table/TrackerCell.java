/*
 * Routes every mouse event on a Table to the Cell object at the event's cell, passing row, column
 * and cell data. The constructor value -1 has all bits set, so TrackDispatcher offers this tracker
 * every event type. Before a press reaches the new cell, the cell still being edited is committed
 * when it differs. The Cell's own event mask, with the same bit values TrackDispatcher tests,
 * decides which handlers it receives, and its result becomes this tracker's result.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class TrackerCell extends Tracker {
    public TrackerCell() {
        super(-1);
    }

    public boolean mousePressed(MouseEvent e) {
        return doMouseEvent(e);
    }

    public boolean mouseReleased(MouseEvent e) {
        return doMouseEvent(e);
    }

    public boolean mouseClicked(MouseEvent e) {
        return doMouseEvent(e);
    }

    public boolean mouseEntered(MouseEvent e) {
        return doMouseEvent(e);
    }

    public boolean mouseExited(MouseEvent e) {
        return doMouseEvent(e);
    }

    public boolean mouseMoved(MouseEvent e) {
        return doMouseEvent(e);
    }

    public boolean mouseDragged(MouseEvent e) {
        return doMouseEvent(e);
    }

    private boolean doMouseEvent(MouseEvent e) {
        boolean handled = false;
        if (e.getSource() instanceof Table) {
            Table table = (Table) e.getSource();
            // A tracking cell with x of -2 means none is held, so the cell under the pointer is
            // used instead.
            Point cell = table.getTrackingCell();
            if (cell.x == -2) {
                Point point = e.getPoint();
                cell = table.findCell(point.x, point.y);
            }
            Object cellData = table.getCellData(cell.y, cell.x);
            Cell cellObj = table.getCell(cellData);
            Point prevCell = table.getEditingCell();
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                // Commit happens only on press and only when an editing cell is set and is not the
                // pressed cell, so pressing inside the cell being edited keeps the edit open.
                if (prevCell.x != -2 && (prevCell.x != cell.x || prevCell.y != cell.y)) {
                    Cell prevCellObj = table.getCell(prevCell.y, prevCell.x);
                    if (prevCellObj != null) {
                        prevCellObj.commitEdit(prevCell.y, prevCell.x);
                    }
                }
            }
            if (cellObj != null) {
                switch (e.getID()) {
                    case MouseEvent.MOUSE_PRESSED :
                        // Mask bits are 1 press, 2 release, 4 click, 8 enter, 0x10 exit, 0x20 move
                        // and 0x40 drag; an event whose bit is clear stays unhandled.
                        if ((cellObj.getEventMask() & 1) != 0) {
                            handled = cellObj.mousePressed(e, cell.y, cell.x, cellData);
                        }
                        break;
                    case MouseEvent.MOUSE_RELEASED :
                        if ((cellObj.getEventMask() & 2) != 0) {
                            handled = cellObj.mouseReleased(e, cell.y, cell.x, cellData);
                        }
                        break;
                    case MouseEvent.MOUSE_CLICKED :
                        if ((cellObj.getEventMask() & 4) != 0) {
                            handled = cellObj.mouseClicked(e, cell.y, cell.x, cellData);
                        }
                        break;
                    case MouseEvent.MOUSE_ENTERED :
                        if ((cellObj.getEventMask() & 8) != 0) {
                            handled = cellObj.mouseEntered(e, cell.y, cell.x, cellData);
                        }
                        break;
                    case MouseEvent.MOUSE_EXITED :
                        if ((cellObj.getEventMask() & 0x10) != 0) {
                            handled = cellObj.mouseExited(e, cell.y, cell.x, cellData);
                        }
                        break;
                    case MouseEvent.MOUSE_MOVED :
                        if ((cellObj.getEventMask() & 0x20) != 0) {
                            handled = cellObj.mouseMoved(e, cell.y, cell.x, cellData);
                        }
                        break;
                    case MouseEvent.MOUSE_DRAGGED :
                        if ((cellObj.getEventMask() & 0x40) != 0) {
                            handled = cellObj.mouseDragged(e, cell.y, cell.x, cellData);
                        }
                        break;
                }
            }
        }
        // True stops TrackDispatcher from passing the event to later trackers; false when no Cell
        // exists or its mask excludes the event.
        return handled;
    }
}
