package com.mathworks.util;

import java.awt.AWTEvent;

/*
 * Stand-in for the host library class com.mathworks.util.NativeEvent (not in any part): an event
 * that the native window library posts for a window. Without that library none is ever posted.
 */
public class NativeEvent extends AWTEvent {
    public NativeEvent(Object source, int id) {
        super(source, id);
    }
}
