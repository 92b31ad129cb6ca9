package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.datatransfer.MWMouseDragGestureRecognizer;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * The Command Window's drag recognizer: a press in the selection may start a drag, double and
 * triple clicks select a word and a line of the view.
 */
class CWMWMouseDragGestureRecognizer extends MWMouseDragGestureRecognizer {

    CWMWMouseDragGestureRecognizer(DragSource ds, Component c, int sourceActions,
                                   DragGestureListener listener, MouseListener mouseL,
                                   MouseMotionListener mouseML) {
        super(ds, c, sourceActions, listener, mouseL, mouseML);
    }

    public boolean isClickInSelection(MouseEvent e) {
        JTextComponent text = (JTextComponent) e.getComponent();
        int start = text.getSelectionStart();
        int end = text.getSelectionEnd();
        if (start == end) {
            return false;
        }
        int offset = getOffsetFromEvent(e);
        return offset >= start && offset < end;
    }

    public boolean doSelectWordAction(MouseEvent e) {
        JTextComponent text = (JTextComponent) e.getComponent();
        int offset = getOffsetFromEvent(e);
        int start = getWordStart(text, offset);
        int end = getWordEnd(text, offset);
        if (start < 0 || end < 0) {
            return false;
        }
        text.setCaretPosition(start);
        text.moveCaretPosition(end);
        return true;
    }

    public boolean doSelectLineAction(MouseEvent e) {
        JTextComponent text = (JTextComponent) e.getComponent();
        int offset = getOffsetFromEvent(e);
        int start = getLineStart(text, offset);
        int end = getLineEnd(text, offset);
        if (start < 0 || end < 0) {
            return false;
        }
        text.setCaretPosition(start);
        text.moveCaretPosition(end);
        return true;
    }

    public int getOffsetFromEvent(MouseEvent e) {
        return ((JTextComponent) e.getComponent()).viewToModel2D(e.getPoint());
    }

    public int getWordStart(Object source, int location) {
        try {
            return Utilities.getWordStart((JTextComponent) source, location);
        } catch (BadLocationException ex) {
            return -1;
        }
    }

    public int getWordEnd(Object source, int location) {
        try {
            return Utilities.getWordEnd((JTextComponent) source, location);
        } catch (BadLocationException ex) {
            return -1;
        }
    }

    public int getLineStart(Object source, int location) {
        try {
            return Utilities.getRowStart((JTextComponent) source, location);
        } catch (BadLocationException ex) {
            return -1;
        }
    }

    public int getLineEnd(Object source, int location) {
        try {
            return Utilities.getRowEnd((JTextComponent) source, location);
        } catch (BadLocationException ex) {
            return -1;
        }
    }
}
