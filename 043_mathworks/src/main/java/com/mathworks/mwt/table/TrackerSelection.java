/*
 * Turns presses, drags and releases on a Table into selection calls: a press starts tracking at
 * the hit cell, each drag into a new cell extends it, and the release commits it. fLastPoint and
 * fIsTracking carry that state between the three calls, so a drag or release without an accepted
 * press does nothing. Every handler returns false, letting later trackers see the same events. The
 * event source is cast to Table without a check, so this tracker must only receive Table events.
 */
package com.mathworks.mwt.table;

import com.mathworks.util.PlatformInfo;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class TrackerSelection extends Tracker {
    private Selection fSelection;
    private Point fLastPoint;
    private boolean fIsTracking;

    TrackerSelection(Selection selection) {
        super(67);
        fSelection = selection;
        fLastPoint = null;
        fIsTracking = false;
    }

    public boolean mousePressed(MouseEvent e) {
        Table table = (Table) e.getSource();
        Point pt = e.getPoint();
        Point cell = table.findCell(pt.x, pt.y);
        int mod = TableUtils.getSelectionModifier(e.getModifiers());
        int part = table.findPart(pt.x, pt.y);
        boolean doSelection = true;
        boolean columnSelectable = table.getRowOptions().isHeaderSelectable();
        boolean rowSelectable = table.getColumnOptions().isHeaderSelectable();
        // Selection is refused for a cell x of -1 unless the row options allow header selection,
        // for a cell y of -1 unless the column options do, and over parts 3 and 5, the areas
        // TrackerResize treats as resize handles.
        if (cell.x == -1 && !columnSelectable) {
            doSelection = false;
        } else if (cell.y == -1 && !rowSelectable) {
            doSelection = false;
        } else if (part == 5 || part == 3) {
            doSelection = false;
        } else if (table.isContextTriggerAware() && willPop(e)) {
            if (!table.isSelected(cell.y, cell.x)) {
                fSelection.clearSelection(cell.x == -2 || cell.y == -2);
                table.select(cell.y, cell.x);
            }
            doSelection = false;
        } else if (cell.x == -2 || cell.y == -2) {
            if (fSelection.getSelection().length > 0) {
                fSelection.clearSelection(true);
                table.repaint();
            }
            doSelection = false;
        } else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            doSelection = false;
        }
        if (doSelection) {
            fLastPoint = cell;
            fIsTracking = true;
            fSelection.trackSelection(cell.y, cell.x, mod);
        }
        return false;
    }

    public boolean mouseDragged(MouseEvent e) {
        Table table = (Table) e.getSource();
        Point pt = e.getPoint();
        Point cell = table.findCell(pt.x, pt.y);
        int mod = TableUtils.getSelectionModifier(e.getModifiers());
        // Comparing with fLastPoint skips repeated trackSelection calls while the pointer stays
        // inside one cell.
        if (fLastPoint != null && !fLastPoint.equals(cell) && fIsTracking) {
            fLastPoint = cell;
            fSelection.trackSelection(cell.y, cell.x, mod);
        }
        return false;
    }

    public boolean mouseReleased(MouseEvent e) {
        Table table = (Table) e.getSource();
        Point pt = e.getPoint();
        Point cell = table.findCell(pt.x, pt.y);
        int mod = TableUtils.getSelectionModifier(e.getModifiers());
        if (fIsTracking) {
            fLastPoint = null;
            fIsTracking = false;
            fSelection.commitSelection(cell.y, cell.x, mod);
        }
        return false;
    }

    // platform-specific context-menu trigger
    private boolean willPop(MouseEvent e) {
        boolean popup = false;
        // Platform codes 0, 1 and 2 test Ctrl, button 3 and isPopupTrigger respectively; any other
        // code yields false.
        switch (PlatformInfo.getPlatform()) {
            case 0 :
                popup = (e.getModifiers() & MouseEvent.CTRL_MASK) != 0;
                break;
            case 1 :
                popup = (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;
                break;
            case 2 :
                popup = e.isPopupTrigger();
                break;
        }
        return popup;
    }
}
