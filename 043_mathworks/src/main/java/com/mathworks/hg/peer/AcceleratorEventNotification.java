/*
 * Figure notification carrying a key event and its source object; only the event has a getter, and
 * the source appears only in toString.
 */
package com.mathworks.hg.peer;

import java.awt.event.KeyEvent;

public class AcceleratorEventNotification extends FigureNotification {

    private Object fSource;
    private KeyEvent fEvent;

    AcceleratorEventNotification(Object aSource, KeyEvent aEvent) {
        super();
        this.fSource = aSource;
        this.fEvent = aEvent;
    }

    public KeyEvent getKeyEvent() {
        return fEvent;
    }

    public String toString() {
        return "Source is: " + fSource + " Event is: " + fEvent;
    }

}
