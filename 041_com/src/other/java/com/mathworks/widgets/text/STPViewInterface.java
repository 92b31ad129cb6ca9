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

/**
 * What we expect of a view of an STP.
 */
public interface STPViewInterface {
    /**
     * Listeners are added and removed in matching pairs. A caller that adds one is expected to
     * remove it through the paired method.
     */
    void addCaretListener(CaretListener listener);
    void removeCaretListener(CaretListener listener);
    void addKeyListener(KeyListener listener);
    void removeKeyListener(KeyListener listener);
    void addOverwriteListener(PropertyChangeListener listener);
    void removeOverwriteListener(PropertyChangeListener listener);
    void addIncSearchObserver(Observer obs);
    void removeIncSearchObserver(Observer obs);
    void addMouseListener(MouseListener l);
    void removeMouseListener(MouseListener l);
    void addMouseWheelListener(MouseWheelListener l);
    void removeMouseWheelListener(MouseWheelListener l);
    void addFocusListener(FocusListener l);
    void removeFocusListener(FocusListener l);
    boolean isSelectionEmpty();
    int getCaretPosition();
    void setCaretPosition(int offs);
    boolean isComposing();
    JTextComponent getActiveTextComponent();
    int getSelectionStart();
    int getSelectionEnd();
    /**
     * Dot and mark keep the order in which the selection was made. Start and end are the same
     * offsets in ascending order.
     */
    int getSelectionDot();
    int getSelectionMark();
    void setSelectionStart(int selectionStart);
    void setSelectionEnd(int selectionEnd);
    void select(int selectionStart, int selectionEnd);
    void setCursorPercentFromTop(int percentage);
    String getSelectedText();
    Caret getCaret();
    EditorUI getEditorUI();
    /**
     * Throws when the offset lies outside the document.
     */
    Rectangle modelToView(int offset) throws BadLocationException;
    Rectangle getExtentBounds();
    Rectangle getBounds();
    Rectangle getExtentBounds(Rectangle bounds);
    Point getLocationOnScreen();
    void requestFocus();
    Component getComponentForDialog();
    void startIncSearch(boolean backwards);
    void endIncSearch();
    boolean isInsertMode();
    void selectAndCenterIfNotVisible(int start, int end);
    /**
     * Maps a vertical view coordinate to a line and throws when it cannot be mapped to the
     * document.
     */
    int getLineFromY(int y) throws BadLocationException;
    void paste();

    /**
     * Replace the selection with given text.
     *
     * @param text the text to insert.
     */
    void replaceSelection(String text);

/**
     * Convert from a position in the document to a point in the view
     * @param position position in the document
     * @return point in the view
     * @throws BadLocationException if position is an invalid offset in the document
     */
    Point getPointFromPos(int position) throws BadLocationException;

    /**
     * Return the document offset for the point in the view given as input.
     *
     * @param point the given point in the JTextPane.
     * @return the int document offset at that point.
     */
    public int getPosFromPoint(Point point) throws BadLocationException;

    /**
     * Resolve focus issues.
     *
     * @param override true to override the selection focus behavior
     */
    public void setSelFocusOverride(boolean override);

    /**
     * These use the same listener type that ViewHierarchyModificationComponent fires.
     */
    void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener);

    void removeViewHierarchyChangeListener(ViewHierarchyChangeListener listener);
}
