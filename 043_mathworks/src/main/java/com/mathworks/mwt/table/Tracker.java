package com.mathworks.mwt.table;

import java.awt.event.MouseEvent;

/**
 * A step of a table's mouse handling, run by the TrackDispatcher for the events whose bits its
 * mask holds (1 press, 2 release, 4 click, 8 enter, 0x10 exit, 0x20 move, 0x40 drag). Each method
 * answers whether it used the event; then later trackers do not see it. By default none is used.
 */
public abstract class Tracker {
    private final int fEventMask;

    protected Tracker(int eventMask) {
        fEventMask = eventMask;
    }

    public int getEventMask() {
        return fEventMask;
    }

    public boolean mousePressed(MouseEvent e) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e) {
        return false;
    }

    public boolean mouseClicked(MouseEvent e) {
        return false;
    }

    public boolean mouseEntered(MouseEvent e) {
        return false;
    }

    public boolean mouseExited(MouseEvent e) {
        return false;
    }

    public boolean mouseMoved(MouseEvent e) {
        return false;
    }

    public boolean mouseDragged(MouseEvent e) {
        return false;
    }
}
