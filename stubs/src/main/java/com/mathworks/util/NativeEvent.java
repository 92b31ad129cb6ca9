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

    /** Windows message numbers the older toolkit (mwt) compares with getNativeMessage(). */
    public static final int WM_MOUSEWHEEL = 0x020A;
    public static final int WM_IME_CHAR = 0x0286;

    private int fMessage;
    private int fWParam;
    private int fLParam;

    public NativeEvent(Object source, int id, int message, int wParam, int lParam) {
        super(source, id);
        fMessage = message;
        fWParam = wParam;
        fLParam = lParam;
    }

    public int getNativeMessage() {
        return fMessage;
    }

    public int getWParam() {
        return fWParam;
    }

    public int getLParam() {
        return fLParam;
    }
}
