package com.mathworks.mwt.dnd;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;

/** A step of a drag over a drop target: entered (1), moved (2) or exited (3), with its data. */
public class DragMessage {
    public static final int ENTER = 1;
    public static final int MOVE = 2;
    public static final int EXIT = 3;

    private final int fType;
    private final Transferable fData;
    private MouseEvent fMouseEvent;
    private final Component fSource;

    public DragMessage(int type, Transferable data, MouseEvent e, Component source) {
        fType = type;
        fData = data;
        fMouseEvent = e;
        fSource = source;
    }

    public int getMessageType() {
        return fType;
    }

    public Transferable getTransferable() {
        return fData;
    }

    public MouseEvent getMouseEvent() {
        return fMouseEvent;
    }

    public void setMouseEvent(MouseEvent e) {
        fMouseEvent = e;
    }

    public Component getSource() {
        return fSource;
    }
}
