/*
 * Declares the view side of a text pane: registering caret, key, mouse, wheel, focus,
 * overwrite-mode and incremental-search listeners, reading and changing the caret and selection,
 * mapping between document offsets and screen geometry, and driving incremental search, centring
 * and text replacement. It also hands out the active JTextComponent, its Caret and the NetBeans
 * EditorUI for callers that need the underlying objects. Several geometry methods declare
 * BadLocationException, so callers must guard offsets that the document does not hold.
 */
package com.mathworks.widgets.text;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.util.Observer;

import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;

public interface STPViewInterface {

    // caret listeners
    public abstract void addCaretListener(CaretListener aListener);
    public abstract void removeCaretListener(CaretListener aListener);

    // key listeners
    public abstract void addKeyListener(KeyListener l);
    public abstract void removeKeyListener(KeyListener l);

    // overwrite and incremental search listeners
    public abstract void addOverwriteListener(PropertyChangeListener listener);
    public abstract void removeOverwriteListener(PropertyChangeListener listener);
    /**
     * Incremental search is observed through java.util.Observer, not a Swing listener type like
     * the other registrations here.
     */
    public abstract void addIncSearchObserver(Observer observer);
    public abstract void removeIncSearchObserver(Observer observer);

    // mouse listeners
    public abstract void addMouseListener(MouseListener aListener);
    public abstract void removeMouseListener(MouseListener aListener);
    public abstract void addMouseWheelListener(MouseWheelListener aListener);
    public abstract void removeMouseWheelListener(MouseWheelListener aListener);

    public abstract void addFocusListener(FocusListener aListener);
    public abstract void removeFocusListener(FocusListener aListener);

    // caret and selection
    public abstract boolean isSelectionEmpty();
    public abstract int getCaretPosition();
    public abstract void setCaretPosition(int position);
    public abstract boolean isComposing();
    public abstract JTextComponent getActiveTextComponent();
    public abstract int getSelectionStart();
    public abstract int getSelectionEnd();
    /**
     * In Swing's caret model the dot is the end holding the caret and the mark is the anchor,
     * while selection start is the smaller of the two offsets and end the larger, so these pairs
     * differ after a backward selection.
     */
    public abstract int getSelectionDot();
    public abstract int getSelectionMark();
    public abstract void setSelectionStart(int position);
    public abstract void setSelectionEnd(int position);
    public abstract void select(int startPosition, int endPosition);

    // view geometry
    public abstract Caret getCaret();
    public abstract EditorUI getEditorUI();
    /**
     * Takes a document offset and returns its on-screen rectangle, declaring BadLocationException
     * as JTextComponent.modelToView does.
     */
    public abstract Rectangle modelToView(int pos) throws BadLocationException;
    public abstract Rectangle getExtentBounds();
    public abstract Rectangle getBounds();
    public abstract Rectangle getExtentBounds(Rectangle ir);
    public abstract Point getLocationOnScreen();
    public abstract void requestFocus();
    public abstract Component getComponentForDialog();

    // incremental search
    public abstract void startIncSearch(boolean reverseMode);
    public abstract void endIncSearch();
    public abstract boolean isInsertMode();

    // positioning
    public abstract void selectAndCenter(int selectionStartPos, int selectionEndPos);
    public abstract void selectAndCenterIfNotVisible(int selectionStartPos, int selectionEndPos);
    public abstract int getLineFromY(int y) throws BadLocationException;
    public abstract void setCursorPercentFromTop(int percent);

    // editing
    public abstract void paste();
    public abstract void replaceSelection(String replaceText);
    public abstract String getSelectedText();

    // conversion between positions and points
    public abstract Point getPointFromPos(int pos) throws BadLocationException;
    public abstract int getPosFromPoint(Point pt) throws BadLocationException;

    // selection highlight when focus is elsewhere
    public abstract void setSelFocusOverride(boolean useHighlight);
}
