package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.DefaultKeyBindings;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerRegistrant;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SizeRequirements;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A MJTextPane is a multi-line area that displays styled text and can handle text cut, copy, paste, and drag using the
 * DefaultKeyBindings.  By default, it supports a context menu that follows those key bindings.
 *
 */
public class MJTextPane extends JTextPane implements KeyBindingManagerRegistrant {

    protected ContextMenuListener fContextListener;

    protected TextDragRecognizer fDragRecognizer;

    /**
     * Wrapping is on by default; only getScrollableTracksViewportWidth reads this.
     */
    protected boolean fWrapEnabled = true;

    public MJTextPane() {
        initialize();
    }
    
    public MJTextPane(StyledDocument doc) {
        super(doc);
        initialize();
    }
    
    private void initialize() {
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
     * Sets Text wrapping on and off.  Note that by default, wrapping is on.
     * 
     * @param wrap boolean to turn wrapping on or off
     */
    public void setWrapping(boolean wrap) {
        // Only stores the flag; no relayout is triggered here.
        fWrapEnabled = wrap;
    }

    /**
     * Returns true if the viewport's width should determine the width of the component.
     * 
     * @return boolean describing whether the viewport's width should determine the component's width
     */
    public boolean getScrollableTracksViewportWidth() {
        Component parent = getParent();
        ComponentUI ui = getUI();

        // With wrapping on, the pane always takes the viewport width. With it off, it does so only
        // without a parent or when its preferred width fits: preferred 500 in a 300-wide parent
        // gives false, so the pane keeps 500 and scrolls; in a 600-wide parent it gives true and
        // the pane stretches to 600.
        return fWrapEnabled || (parent == null || (ui.getPreferredSize(this).width <= parent.getSize().width));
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
     * A TextDragRecognizer is held separately, not in the AWT list; a later one replaces the
     * earlier.
     */
    public void addMouseListener(MouseListener ml) {
        if (ml instanceof TextDragRecognizer)
            fDragRecognizer = (TextDragRecognizer) ml;
        else
            super.addMouseListener(ml);
    }

    public void removeMouseListener(MouseListener ml) {
        if (ml == fDragRecognizer)
            fDragRecognizer = null;
        else
            super.removeMouseListener(ml);
    }

    /**
     * If the recognizer consumes a press or release, super is skipped and no other mouse listener
     * receives it.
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

        private JPopupMenu fMenu;

        /**
         * Constructor for the contextMenuListener. Sole parameter is the context that will be displayed.
         * 
         * @param pm
         *            JPopupMenu to display.
         */
        public ContextMenuListener(JPopupMenu pm) {
            setMenu(pm);
        }

        public void setMenu(JPopupMenu pm) {
            fMenu = pm;
        }

        public void mousePressed(MouseEvent e) {
            // Presses go through the same check because popup triggers arrive on press on some
            // platforms and on release on others.
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                MJTextPane.this.requestFocus();
                getMenu().show(MJTextPane.this, e.getX(), e.getY());
            }
        }

        public JPopupMenu getMenu() { return fMenu; }
    }

    // Default editor kit whose paragraph views let the text wrap
    protected EditorKit createDefaultEditorKit() {
        return new StyledEditorKit() {
            //Override to default editor kit to have text wrap
            public ViewFactory getViewFactory() {
                  return new ViewFactory() {
                    public View create(Element elem) {
                      String kind = elem.getName();
                      if (kind != null) {
                        if (kind.equals(AbstractDocument.ContentElementName)) {

                          return new LabelView(elem);
                        }
                        else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                          // Each paragraph view may shrink to the layout pool's minimum span and
                          // grow without bound, so its width follows the pane and lines wrap.
                          return new ParagraphView(elem) {
                             protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
                                if (r == null) {
                                  r = new SizeRequirements();
                                }
                                float pref = layoutPool.getPreferredSpan(axis);
                                // Insets are left out here because the box view adds them itself.
                                float min = layoutPool.getMinimumSpan(axis);
                                // Don't include insets, Box.getXXXSpan will include them.
                                r.minimum = (int)min;
                                // Spans are truncated to int, and preferred is never below
                                // minimum: minimum 40.7 and preferred 30.2 give 40 and 40.
                                r.preferred = Math.max(r.minimum, (int) pref);
                                r.maximum = Integer.MAX_VALUE;
                                r.alignment = 0.5f;
                                return r;
                             }
                          };
                        }
                        else if (kind.equals(AbstractDocument.SectionElementName)) {
                          return new BoxView(elem, View.Y_AXIS);
                        }
                        else if (kind.equals(StyleConstants.ComponentElementName)) {
                          return new ComponentView(elem);
                        }
                        else if (kind.equals(StyleConstants.IconElementName)) {
                          return new IconView(elem);
                        }
                      }
                      // default to text display
                      return new LabelView(elem);
                    }
                  };
                }
        };
    }
}
