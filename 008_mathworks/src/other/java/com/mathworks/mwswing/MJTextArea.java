package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerRegistrant;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A MJTextArea is a multi-line area that displays plain text and can handle text cut, copy, paste, and drag using the
 * DefaultKeyBindings.  By default, it supports a context menu that follows those key bindings.
 * 
 */
public class MJTextArea extends JTextArea implements KeyBindingManagerRegistrant {

    /**
     * Non-null exactly while a context menu is attached; addContextMenu and removeContextMenu keep
     * it in step with the registered mouse listener.
     */
    protected ContextMenuListener fContextListener;

    /**
     * Held here instead of in the AWT listener list, so it sees presses, releases and drags before
     * any other mouse listener and can consume them.
     */
    protected TextDragRecognizer fDragRecognizer;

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

    private void initialize(){
        // Every constructor calls this after super, so the input map and default context menu
        // exist as soon as the area is built.
        registerWithKeyBindingManager(DefaultKeyBindings.getManager(), "DefaultContext");
    }
    
    /**
     * Register this component (subject class) with the KeyBindingManager (registry) so it can listen for context changes
     * and update keybindings appropriately.
     * 
     * @param manager
     *            KeyBindingManager to register with
     * @param context
     *            context in which to register -- typically the return value of KeyBindingManager.getNextContext()
     */
    public void registerWithKeyBindingManager(KeyBindingManager manager, String context) {
        MJUtilities.updateInputMap(this, manager, context);
        addContextMenu(new TextContextMenu(manager, context));
    }

    /**
     * Sets the menu associated with right-mouse clicks to the given JPopupMenu if there is none yet. If there is, make
     * the given JPopupMenu the associated menu.
     * 
     * @param pm
     *            JPopupMenu to use
     */
    public void addContextMenu(JPopupMenu pm) {
        // A null menu removes an existing context menu; a null menu when none is attached does
        // nothing.
        if (fContextListener != null)
            if (pm == null)
                removeContextMenu();
            else
                fContextListener.setMenu(pm);
        else if (pm != null) {
            fContextListener = new ContextMenuListener(pm);
            addMouseListener(fContextListener);
        }
    }

    /**
     * Removes the menu associated with right-mouse clicks.
     */
    public void removeContextMenu() {
        if (fContextListener != null) {
            removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    /**
     * A TextDragRecognizer is never added to the AWT list; only one is kept, and a later one
     * replaces the earlier.
     */
    public void addMouseListener(MouseListener ml) {
        if (ml instanceof TextDragRecognizer)
            fDragRecognizer = (TextDragRecognizer) ml;
        else
            super.addMouseListener(ml);
    }

    public void removeMouseListener(MouseListener ml) {
        // Matched by identity, so only the recognizer currently held is cleared.
        if (ml == fDragRecognizer)
            fDragRecognizer = null;
        else
            super.removeMouseListener(ml);
    }

    /**
     * If the recognizer consumes a press or release, super is skipped and no other mouse listener,
     * including the context menu, receives it.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (fDragRecognizer != null) {
            int id = e.getID();
            if (id == MouseEvent.MOUSE_PRESSED)
                fDragRecognizer.mousePressed(e);
            else if (id == MouseEvent.MOUSE_RELEASED)
                fDragRecognizer.mouseReleased(e);
            if (e.isConsumed())
                return;
        }
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // Only drags reach the recognizer; plain moves always pass through.
        if (fDragRecognizer != null && e.getID() == MouseEvent.MOUSE_DRAGGED) {
            fDragRecognizer.mouseDragged(e);
            if (e.isConsumed())
                return;
        }
        super.processMouseMotionEvent(e);
    }

    /**
     * The contextMenuListener is a class to listen for mouse events. If a RightMouseDown or RightMouseUp occurs, the
     * enclosed popup menu will be displayed.
     */
    protected class ContextMenuListener extends MouseAdapter {

        JPopupMenu fMenu;
        
        /**
         * Constructor for the contextMenuListener. Sole parameter is the context that will be displayed.
         * 
         * @param pm
         *            JPopupMenu to display.
         */
        public ContextMenuListener(JPopupMenu pm) {
            fMenu = pm;
        }

        public void setMenu(JPopupMenu pm) {
            fMenu = pm;
        }
       
        public void mousePressed(MouseEvent e) {
            // Presses are routed to the same check because isPopupTrigger is true on press on some
            // platforms and on release on others.
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Focus is requested before the menu is shown, so the area holds focus while the
                // menu is open.
                MJTextArea.this.requestFocus();
                fMenu.show(MJTextArea.this, e.getX(), e.getY());
            }
        }
    }
}
