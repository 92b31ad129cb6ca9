package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.html.HTMLDocument;

/**
 * Adds custom Mouse handling, context menu, and wrapping options.
 */
public class MJEditorPane extends JEditorPane {

    protected boolean fWrapEnabled = true;
    protected ContextMenuListener fContextListener;
    protected TextDragRecognizer fDragRecognizer;

    protected class ContextMenuListener extends MouseAdapter
    {
        JPopupMenu fMenu;

        public ContextMenuListener (JPopupMenu iMenu) {
            fMenu = iMenu;
        }

        public void setMenu (JPopupMenu iMenu) {
            fMenu = iMenu;
        }

        public void mousePressed(MouseEvent e) {
            // Some platforms report the popup trigger on press and others on release, so both
            // events go through the same isPopupTrigger check.
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Focus moves to this pane before the menu appears, so the pane the menu was
                // opened on is the focused one while the menu is shown.
                MJEditorPane.this.requestFocus();
                fMenu.show(MJEditorPane.this, e.getX(), e.getY());
            }
        }
    }

    /**
     * Constructs an MJEditorPane.
     */
    public MJEditorPane()
    {
        super();
        initialize();
    }

    /**
     * Constructs an MJEditorPane.
     */
    public MJEditorPane(URL iPage) throws IOException {
        super(iPage);
        initialize();
    }

    /**
     * Constructs an MJEditorPane.
     */
    public MJEditorPane(String iUrl) throws IOException {
        super(iUrl);
        initialize();
    }

    /**
     * Constructs an MJEditorPane.
     */
    public MJEditorPane(String iType, String iText) {
        super(iType, iText);
        initialize();
    }

    /**
     * Performs any initialization code common to all constructors
     */
    private void initialize() {
        MJUtilities.updateInputMap(this);
        // Every constructor installs the shared context menu. Callers can replace it with
        // addContextMenu or drop it with removeContextMenu.
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Sets whether wrapping is enabled.
     */
    public void setWrapping(boolean iIsEnabled) {
        fWrapEnabled = iIsEnabled;
    }

    /**
     * Sets the colour of the text, also for HTML text whose body names no colour.
     */
    public void setFontColor(Color color) {
        setForeground(color);
        if (getDocument() instanceof HTMLDocument) {
            ((HTMLDocument) getDocument()).getStyleSheet().addRule(String.format(
                    "body { color: #%06x; }", color.getRGB() & 0xFFFFFF));
        }
    }

    public void setBackgroundColor(Color color) {
        setBackground(color);
    }

    /**
     * Return true if the text pane should display longer lines on new rows.
     */
    public boolean getScrollableTracksViewportWidth() {
        boolean canUse;
        Component parent = getParent();
        ComponentUI ui = getUI();

        // With wrapping on, or with no parent to measure, the pane tracks the viewport width so
        // lines wrap. Otherwise it tracks only while its preferred width fits. For example, a
        // preferred width of 800 inside a 600-wide parent gives false, and the text scrolls
        // horizontally.
        if (fWrapEnabled || parent == null) {
            canUse = true;
        } else {
            int w = ui.getPreferredSize(this).width;
            canUse = (w <= (parent.getSize()).width);
        }

        return canUse;
    }

    /**
     * Adds a context menu to the editor pane.
     * If a context menu is already active, its menu is replaced;
     * passing null removes it.
     */
    public void addContextMenu(JPopupMenu iMenu)
    {
        // At most one ContextMenuListener is registered. An existing listener has its menu swapped
        // rather than a second listener being added.
        if (fContextListener != null) {
            if (iMenu == null) {
                removeContextMenu();
            } else {
                fContextListener.setMenu(iMenu);
            }
        } else if (iMenu != null) {
            fContextListener = new ContextMenuListener(iMenu);
            addMouseListener(fContextListener);
        }
    }

    /**
     * Removes the context menu from the editor pane.
     */
    public void removeContextMenu()
    {
        if (fContextListener != null) {
            removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    /**
     * Adds a mouse listener.  If it's a TextDragRecognizer,
     * set it as the primary drag recognizer.
     */
    public void addMouseListener(MouseListener iListener)
    {
        // A drag recognizer is never registered with the normal listeners. It is held here and
        // called directly by the process methods, ahead of every other listener. Only one is kept,
        // so adding a second stops events to the first.
        if (iListener instanceof TextDragRecognizer) {
            fDragRecognizer = (TextDragRecognizer) iListener;
        } else {
            super.addMouseListener(iListener);
        }
    }

    /**
     * Removes a mouse listener.  If it's a TextDragRecognizer,
     * remove it as the primary drag recognizer.
     */
    public void removeMouseListener(MouseListener iListener)
    {
        // The match is by identity against the held recognizer. Other listeners go to the normal
        // list.
        if (iListener == fDragRecognizer) {
            fDragRecognizer = null;
        } else {
            super.removeMouseListener(iListener);
        }
    }

    /**
     * Processes Mouse events occurring on this component.
     * Processes special events that trigger helper objects
     *
     * @param e The MouseEvent.
     */
    protected void processMouseEvent(MouseEvent e) {
        boolean doDefaultProcessing = true;
        // The recognizer sees press and release first. If it consumes the event, the registered
        // listeners and Swing's default handling never see it.
        if (fDragRecognizer != null) {
            int eid = e.getID();
            if (eid == MouseEvent.MOUSE_PRESSED) {
                fDragRecognizer.mousePressed(e);
            } else if (eid == MouseEvent.MOUSE_RELEASED) {
                fDragRecognizer.mouseReleased(e);
            }
            if (e.isConsumed()) {
                doDefaultProcessing = false;
            }
        }

        if (doDefaultProcessing) {
            super.processMouseEvent(e);
        }
    }

    /**
     * Processes Mouse events occurring on this component.
     * Processes special events that trigger helper objects
     *
     * @param e The MouseEvent.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        boolean doDefaultProcessing = true;
        if (fDragRecognizer != null) {
            e.getID();
            // Only drags are offered to the recognizer. Moves always take the default path.
            if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                fDragRecognizer.mouseDragged(e);
                if (e.isConsumed()) {
                    doDefaultProcessing = false;
                }
            }
        }

        if (doDefaultProcessing) {
            super.processMouseMotionEvent(e);
        }
    }
}
