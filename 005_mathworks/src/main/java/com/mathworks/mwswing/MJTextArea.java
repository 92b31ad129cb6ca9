/*
 * A JTextArea whose every constructor updates its input map through MJUtilities and installs the
 * shared TextContextMenu, which is shown on a popup trigger. It can turn on text antialiasing for
 * its own painting only. It keeps at most one TextDragRecognizer outside the normal listener list
 * and feeds it press, release and drag events before the standard processing. That standard
 * processing is skipped when the recognizer consumes the event.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public class MJTextArea extends JTextArea implements Antialiasable {


    /**
     * Null when no context menu is installed; addContextMenu and removeContextMenu keep this field
     * and the registered listener in step.
     */
    protected ContextMenuListener fContextListener;

    /**
     * Held here instead of in the listener list, so adding a second TextDragRecognizer replaces
     * the first.
     */
    protected TextDragRecognizer fDragRecognizer;

    private boolean fAntialiased;

    public MJTextArea() {
        initialize();
    }
    public MJTextArea(Document doc) {
        super(doc);
        initialize();
    }
    public MJTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        initialize();
    }
    public MJTextArea(int rows, int columns) {
        super(rows, columns);
        initialize();
    }
    public MJTextArea(String text) {
        super(text);
        initialize();
    }
    public MJTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        initialize();
    }

    /**
     * Turns text antialiasing on or off for this component,
     * repainting if the setting changes.
     */
    public void setAntialiased(boolean antialiased) {
        if (fAntialiased != antialiased) {
            fAntialiased = antialiased;
            repaint();
        }
    }

    /**
     * Returns whether text antialiasing is ON for this component.
     */
    public boolean isAntialiased() {
        return fAntialiased;
    }

    /**
     * Optionally apply text antialiasing hints to the paint Graphics object
     * and then paint super, restoring the hint afterwards.
     */
    public void paint(Graphics g) {
        // Hints are set, and cleared afterwards, only when the Graphics is not already
        // antialiasing text, so a Graphics that arrives antialiased is left as it was.
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D) g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
        } else {
            super.paint(g);
        }
    }

    private void initialize() {
        MJUtilities.updateInputMap( this);
        addContextMenu( TextContextMenu.getSharedInstance());
    }

    // Passing null removes the context menu.
    public void addContextMenu( JPopupMenu menu) {
        // An installed listener is reused by swapping its menu, so at most one context listener is
        // registered at a time; null removes it.
        if ( fContextListener != null) { // menu exists - change it
            if ( menu == null)
                removeContextMenu();
            else
                fContextListener.setMenu( menu);
        } else if ( menu != null) {
            fContextListener = new ContextMenuListener( menu);
            addMouseListener( fContextListener);
        }

    }
    public void removeContextMenu() {
        if ( fContextListener != null) {
            removeMouseListener( fContextListener);
            fContextListener = null;
        }
    }


    //================================================================
    // Drag Recognition - single listener
    //================================================================
    public void addMouseListener( MouseListener lis) {
        // TextDragRecognizer instances are routed into fDragRecognizer, and any other listener,
        // including ContextMenuListener, is registered normally.
        if ( lis instanceof TextDragRecognizer)
            fDragRecognizer = (TextDragRecognizer)lis;
        else
            super.addMouseListener(lis);
    }
    public void removeMouseListener(MouseListener lis) {
        if ( lis == fDragRecognizer)
            fDragRecognizer = null;
        else
            super.removeMouseListener(lis);
    }
    protected void processMouseEvent(MouseEvent event)  {
        if ( fDragRecognizer != null){
           int eventID = event.getID();
           // Only press and release events reach the recognizer. If it consumes one, super
           // processing is skipped, and so every registered mouse listener, the context menu's
           // included, misses that event.
           if ( eventID == MouseEvent.MOUSE_PRESSED)
                fDragRecognizer.mousePressed(event);
           else if ( eventID == MouseEvent.MOUSE_RELEASED)
                fDragRecognizer.mouseReleased(event);
           if ( event.isConsumed())
                return;
        }
        super.processMouseEvent(event);
    }
    protected void processMouseMotionEvent(MouseEvent event)  {
        if ( fDragRecognizer != null){
           int eventID = event.getID();
           // Only drag events reach the recognizer; consuming one keeps it from the registered
           // motion listeners.
           if ( event.getID() == MouseEvent.MOUSE_DRAGGED) {
                fDragRecognizer.mouseDragged(event);
                if ( event.isConsumed())
                    return;
           }
        }
        super.processMouseMotionEvent(event);
    }

    protected class ContextMenuListener extends MouseAdapter {
        /**
        * The popup menu shown when a popup trigger occurs.
        */
        JPopupMenu fMenu;
        public ContextMenuListener( JPopupMenu menu) {
            fMenu = menu;
        }
        public void setMenu( JPopupMenu menu) {
            fMenu = menu;
        }
        /**
         * Depending on the platform, the popup trigger may arrive on press or on release, so both
         * events run the same check.
         */
        public void mousePressed( MouseEvent event) {
            this.mouseReleased( event);
        }
        public void mouseReleased( MouseEvent event) {
            if ( event.isPopupTrigger()) {
                // Takes focus first, then shows the menu at the event's position within this text
                // area.
                MJTextArea.this.requestFocus();
                fMenu.show( MJTextArea.this, event.getX(), event.getY());
            }
        }
    }

}
