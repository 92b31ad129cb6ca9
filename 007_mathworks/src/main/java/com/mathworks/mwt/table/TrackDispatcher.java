package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 *  A class which keeps track of a number of "grabbers" for mouse events.
 *  When an event is received it is given to the first grabber in the list
 *  which wants it, as selected by the bits of the grabber's event mask,
 *  until one of them reports the event as handled.
 */
class TrackDispatcher implements MouseListener, MouseMotionListener {
    static final int AT_END = -1;
    private Vector fTrackers;

    /**
     *  The Constructor.
     *
     *  @param in Component to the dispatcher will attach itself to 
     */
    TrackDispatcher(Component in) {
        // Creating a dispatcher attaches it to the component at once, for both mouse and motion
        // events.
        fTrackers = new Vector();
        in.addMouseListener(this);
        in.addMouseMotionListener(this);
    }


    /**
     *  Adds a Tracker to the end of the Trackers list.
     *
     *  @param addItem new Tracker to add to list
     */
    void addTracker(Tracker addItem) {
        // Order of addition is priority: earlier trackers see each event first.
        fTrackers.addElement(addItem);
    }
 
    /**
     * Mask bits used below: 1 press, 2 release, 4 click, 8 enter, 0x10 exit, 0x20 move, 0x40 drag.
     */
    public void mousePressed(MouseEvent me) {
        boolean handled = false;
        // The scan stops at the first tracker that returns true. Trackers without the event's bit
        // are skipped without stopping the scan. If none handles the event, it is dropped.
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if ((tr.getEventMask() & 1) != 0) {
                handled = tr.mousePressed(me);
            }
        }
    }
    
    public void mouseReleased(MouseEvent me) {
        boolean handled = false;
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if ((tr.getEventMask() & 2) != 0) {
                handled = tr.mouseReleased(me);
            }
        }
    }
    
    public void mouseClicked(MouseEvent me) {
        boolean handled = false;
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if ((tr.getEventMask() & 4) != 0) {
                handled = tr.mouseClicked(me);
            }
        }
    }
    
    public void mouseEntered(MouseEvent me) {
        boolean handled = false;
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if ((tr.getEventMask() & 8) != 0) {
                handled = tr.mouseEntered(me);
            }
        }
    }
    
    public void mouseExited(MouseEvent me) {
        boolean handled = false;
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if ((tr.getEventMask() & 0x10) != 0) {
                handled = tr.mouseExited(me);
            }
        }
    }

    public void mouseMoved(MouseEvent me) {
        boolean handled = false;
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if((tr.getEventMask() & 0x20) != 0) {
                handled = tr.mouseMoved(me);
            }
        }
    }
    
    public void mouseDragged(MouseEvent me) {
        boolean handled = false;
        for(int i = 0; (i < fTrackers.size()) && !handled; i++) {
            Tracker tr = (Tracker) fTrackers.elementAt(i);
            if ((tr.getEventMask() & 0x40) != 0) {
                handled = tr.mouseDragged(me);
            }
        }
    }

}
