/*
 * Fans mouse and motion events from one component out to an ordered list of Trackers. The
 * constructor registers the dispatcher as both listener types on the component, so building it is
 * enough to start receiving events. For each event, trackers are asked in the order they were
 * added; one is skipped when its event mask lacks the bit for that event type, and the first that
 * returns true ends the loop.
 */
package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

class TrackDispatcher implements MouseListener, MouseMotionListener {
    static final int AT_END = -1;
    /**
     * Holds Tracker objects in addTracker order, which is also dispatch priority.
     */
    private Vector fTrackers;

    TrackDispatcher(Component comp) {
        fTrackers = new Vector();
        comp.addMouseListener(this);
        comp.addMouseMotionListener(this);
    }

    void addTracker(Tracker tracker) {
        fTrackers.addElement(tracker);
    }

    public void mousePressed(MouseEvent e) {
        boolean handled = false;
        // The handled flag in the loop condition stops the search after the first tracker that
        // claims the event; trackers returning false let it pass on.
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            // Bits tested across these handlers: 1 press, 2 release, 4 click, 8 enter, 0x10 exit,
            // 0x20 move, 0x40 drag.
            if ((tracker.getEventMask() & 1) != 0) {
                handled = tracker.mousePressed(e);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        boolean handled = false;
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            if ((tracker.getEventMask() & 2) != 0) {
                handled = tracker.mouseReleased(e);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        boolean handled = false;
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            if ((tracker.getEventMask() & 4) != 0) {
                handled = tracker.mouseClicked(e);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        boolean handled = false;
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            if ((tracker.getEventMask() & 8) != 0) {
                handled = tracker.mouseEntered(e);
            }
        }
    }

    public void mouseExited(MouseEvent e) {
        boolean handled = false;
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            if ((tracker.getEventMask() & 0x10) != 0) {
                handled = tracker.mouseExited(e);
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        boolean handled = false;
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            if ((tracker.getEventMask() & 0x20) != 0) {
                handled = tracker.mouseMoved(e);
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
        boolean handled = false;
        for (int i = 0; i < fTrackers.size() && !handled; i++) {
            Tracker tracker = (Tracker) fTrackers.elementAt(i);
            if ((tracker.getEventMask() & 0x40) != 0) {
                handled = tracker.mouseDragged(e);
            }
        }
    }
}
