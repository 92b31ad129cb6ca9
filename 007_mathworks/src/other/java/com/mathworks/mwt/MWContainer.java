/*
 * Base AWT container that handles its own focus, mouse and key events before normal processing.
 * Mouse presses notify the focus chain, then hide the floaters of the nearest FloaterContainer
 * ancestor unless the press came from inside a Floater. On Macintosh, a press whose deepest
 * component under the pointer is not the source is forwarded there, along with every later event
 * until the release. Key events with Ctrl, Meta or Alt, function keys, and Shift-Insert/Delete on
 * platform 1 go through processAcceleratorKey. That method packs key code and modifiers into one
 * int for the command center, and its result decides whether the event reaches listeners or is
 * consumed. The fKeyCode field ties these paths together: it holds the command key already sent
 * and is cleared by releases, typed events, focus loss and passed keys.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.dnd.DropTarget;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class MWContainer extends Container implements MWLightweight, DropTarget {
    /**
     * Any of these bits in the modifiers sends a key event to focus switching or accelerator
     * handling instead of straight to listeners.
     */
    private static final int KEY_MASK = InputEvent.CTRL_MASK +
            InputEvent.META_MASK +
            InputEvent.ALT_MASK;
    private int CMDMASK = InputEvent.CTRL_MASK; // META is used instead on platform 0
    /**
     * Bits cleared from the modifiers before they are shifted into the high byte of the encoded
     * command key in processAcceleratorKey.
     */
    private int INV_CMD_MASK;
    private int fKeyCode = 0; // current command key (before modifyers)
    private boolean fOpaque = true;
    /**
     * Set by a Macintosh mouse press that landed on another component; later mouse events go there
     * until MOUSE_RELEASED clears it.
     */
    private Component fRedispatchDestination;

    protected MWContainer() {
        super();
        // 28 is FOCUS_EVENT_MASK (4) + KEY_EVENT_MASK (8) + MOUSE_EVENT_MASK (16), so the process
        // methods below run even with no listeners added.
        enableEvents(28L);
        if (PlatformInfo.getPlatform() == 0) {
            CMDMASK = InputEvent.META_MASK;
        }
        if (PlatformInfo.getPlatform() == 2) { // fixes Alt-Gr key handling
            // Clearing Alt as well as the command modifier means a Ctrl+Alt (Alt-Gr) key encodes
            // as the plain key with the other modifiers kept.
            INV_CMD_MASK = ~(CMDMASK + InputEvent.ALT_MASK);
        } else {
            INV_CMD_MASK = ~CMDMASK;
        }
    }

    /**
     * Falls back to the default decorations font when no font is set.
     */
    public Font getFont() {
        Font f = super.getFont();
        if (f == null) {
            f = Decorations.getFont(0);
        }
        return f;
    }

    public void trackDrag(DragMessage message) {
    }

    public boolean willReceiveDrag(Transferable flavor, MouseEvent e, Rectangle bounds) {
        return false;
    }

    public void receiveDrop(Transferable flavor) {
    }

    public boolean isOpaque() {
        return (fOpaque);
    }

    public void setOpaque(boolean b) {
        fOpaque = b;
    }

    /**
     * Walks every ancestor and stops at the first one showing the predefined wait cursor.
     * MWContainer ancestors are read through superGetCursor so their own ancestor walk is not
     * repeated.
     */
    public Cursor getCursor() {
        Container x = getParent();
        Cursor cursor1 = null;
        Cursor cursor2;

        while ((x != null) && (cursor1 == null)) {
            if (x instanceof MWContainer) {
                cursor2 = ((MWContainer) x).superGetCursor();
            } else {
                cursor2 = x.getCursor();
            }
            if (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(
                    cursor2)) {
                cursor1 = cursor2;
            }

            x = x.getParent();
        }

        if (cursor1 == null) {
            cursor1 = super.getCursor();
        }

        return (cursor1);
    }

    /**
     * Plain AWT cursor without the ancestor walk, used by the getCursor of this class and of
     * MWComponent.
     */
    Cursor superGetCursor() {
        return (super.getCursor());
    }

    public Window getTopLevelWindow() {
        return (MWUtils.getTopLevelWindow(this));
    }

    public Rectangle boundsInOtherComponent(Component other) {
        return (MWUtils.boundsInOtherComponent(this, other));
    }

    public Rectangle boundsInTopLevelWindow() {
        return (MWUtils.boundsInTopLevelWindow(this));
    }

    /**
     * Returns the bounds of the component within its window.
     */

    public Rectangle getBoundsInWindow() {
        Container cont;
        Rectangle rect;

        // Sums parent offsets up to, but not including, the Window; e.g. bounds at (5,5) inside a
        // panel at (10,20) give (15,25).
        rect = getBounds();
        cont = getParent();

        while ((cont != null) && !(cont instanceof Window)) {
            rect.x += cont.getLocation().x;
            rect.y += cont.getLocation().y;
            cont = cont.getParent();
        }

        return (rect);
    }

    public void processFocusEvent(FocusEvent e) {
        // The focus chain sees the event before listeners do. Losing focus clears fKeyCode so the
        // same command key is looked up again on the next press.
        MWFocusChain fc = MWUtils.getNextFocusLink(this);
        if (fc != null) {
            fc.focusEvent(e);
        }

        if (e.getID() == FocusEvent.FOCUS_LOST) {
            fKeyCode = 0;
        }

        super.processFocusEvent(e);
    }

    /**
     * True when the event source, or any ancestor of it, is a Floater. A non-Component source
     * gives false.
     */
    private boolean isFloaterEvent(MouseEvent e) {
        boolean result = false;
        Component c;
        Container p;

        if (e.getSource() instanceof Component) {
            c = (Component) e.getSource();
            p = c.getParent();
            if (c instanceof Floater) {
                result = true;
            } else {
                while ((p != null) && !(p instanceof Floater)) {
                    p = p.getParent();
                }

                if (p instanceof Floater) {
                    result = true;
                }
            }
        }

        return (result);
    }

    /**
     * Given a mouseevent, it finds the nearest floater owner among
     * the event source and its parents
     */
    private FloaterOwner getFloaterOwner(MouseEvent e) {
        FloaterOwner result = null;
        Component c;
        Container p;

        if (e.getSource() instanceof Component) {
            c = (Component) e.getSource();
            p = c.getParent();
            if (c instanceof FloaterOwner) {
                result = ((FloaterOwner) c);
            } else {
                while ((p != null) && !(p instanceof FloaterOwner)) {
                    p = p.getParent();
                }

                if (p instanceof FloaterOwner) {
                    result = ((FloaterOwner) p);
                }
            }
        }

        return (result);
    }

    /**
     * Mac XOR AWT don't permit more than one window to be mousable
     * at a time.
     * So I am interfering in the event paths so that multiple
     * windows, under the mouse, are always mousable. The way that it works is that a
     * window can route clicks that aren't meant for it to the window beneath the
     * click.
     *
     * @see Floater.java.
     */
    public void processMouseEvent(MouseEvent e) {
        int id;
        Component source;
        Component deepestComponent;
        Point location;
        Window win;

        if (PlatformInfo.isMacintosh()) {
            id = e.getID();
            // The press point is converted to window coordinates. If the deepest component there
            // is not the source, the event is forwarded and focus and floater handling here are
            // skipped.
            if (id == MouseEvent.MOUSE_PRESSED) {
                fRedispatchDestination = null;
                source = (Component) e.getSource();
                location = e.getPoint();
                win = SwingUtilities.windowForComponent(source);
                location = SwingUtilities.convertPoint(source, location, win);
                deepestComponent = SwingUtilities.getDeepestComponentAt(win, location.x, location.y);
                if (source != deepestComponent) {
                    fRedispatchDestination = deepestComponent;
                    redispatch(e);
                    return;
                }
            } else if (fRedispatchDestination != null) {
                redispatch(e);
                if (id == MouseEvent.MOUSE_RELEASED) {
                    fRedispatchDestination = null;
                }
                return;
            }
        }

        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            MWFocusChain fc = MWUtils.getNextFocusLink(this);
            if (fc != null) {
                fc.focusMousePressed(e);
            }
        }

        // Presses outside floaters hide the floaters of the nearest FloaterContainer ancestor,
        // passing the source's nearest FloaterOwner, or null when there is none.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            if (!isFloaterEvent(e)) {
                Component c = this;
                while ((c != null) && !(c instanceof FloaterContainer)) {
                    c = c.getParent();
                }

                if (c instanceof FloaterContainer) {
                    ((FloaterContainer) c).hideFloaters(getFloaterOwner(e));
                }
            }
        }
        super.processMouseEvent(e);
    }

    public void processKeyEvent(KeyEvent e) {
        int key;
        int mod;
        boolean pass = true;

        key = e.getKeyCode();
        mod = e.getModifiers();
        if ((mod & KEY_MASK) != 0) {
            // isCntrl needs exactly Ctrl with no other modifier. Ctrl+Tab, Ctrl+Shift+F6 or
            // Ctrl+PageDown go to the focus chain, and pass stays true so listeners still get the
            // event.
            boolean isCntrl = (mod == InputEvent.CTRL_MASK);
            boolean isCntrlShift = (isCntrl || (mod == (InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK)));

            if (e.getID() == KeyEvent.KEY_PRESSED &&
                    ((isCntrlShift && (key == KeyEvent.VK_TAB || key == KeyEvent.VK_F6)) ||
                            (isCntrl && (key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_PAGE_UP)))) {
                MWFocusChain fc = MWUtils.getNextFocusLink(this);
                if (fc != null) {
                    fc.focusSwitch(e);
                }
            } else {
                pass = (processAcceleratorKey(e) == 1);
            }
        } else if ((key >= KeyEvent.VK_F1) && (key <= KeyEvent.VK_F12)) {
            pass = (processAcceleratorKey(e) == 1);
        } else if (PlatformInfo.getPlatform() == 1 &&
                (key == KeyEvent.VK_INSERT || key == KeyEvent.VK_DELETE) &&
                mod == InputEvent.SHIFT_MASK) {
            pass = (processAcceleratorKey(e) == 1);
        }

        // A refused event never reaches super.processKeyEvent, so key listeners are not notified.
        if (pass) {
            super.processKeyEvent(e);
        } else {
            e.consume();
        }
    }

    public void superProcessKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    /**
     * Returns 1 to let the event through and 0 to consume it. A press of Ctrl, Meta or Alt alone
     * returns 0.
     */
    private int processAcceleratorKey(KeyEvent e) {
        int key;
        int mod;
        int cmdMod;
        int pass = 0;
        MWCommandCenter cmdCtr;

        if (e.getID() == KeyEvent.KEY_PRESSED) {
            key = e.getKeyCode();
            if (key == KeyEvent.VK_CONTROL ||
                    key == KeyEvent.VK_META ||
                    key == KeyEvent.VK_ALT) {
                return 0;
            }

            /** The Ctrl-Shift-"-" combination arrives with the keycode "0" and the
             *  key char 31; it is mapped to a minus key code so that the
             *  corresponding shortcut key can execute.
             */
            if (PlatformInfo.getPlatform() == 2 &&
                    e.isControlDown() && e.isShiftDown() && key == 0 && e.getKeyChar() == (char) 31) {
                if (PlatformInfo.isVersion118())
                    key = 189; //Hex 0xBD
                else key = 45; //Hex 0x2D
            }

            // With key set to fKeyCode, the lookup below is skipped, so a keycode-0 Ctrl+Alt press
            // passes without running a command.
            if ((key == 0) && (e.isAltDown() && e.isControlDown())) {
                pass = 1; // lets a control-alt combination through
                key = fKeyCode; // use the current command key!
            }

            // Auto-repeat sends KEY_PRESSED again with the same code. Only the first press is
            // looked up; repeats keep pass at 0 and are consumed.
            if (fKeyCode != key) { // in case KeyPressed is sent with no KeyReleased!
                fKeyCode = key;
                mod = e.getModifiers();

                // OR-ing sets bit 7 and above. After the shift by 24, bit 7 lands in the sign bit,
                // so F5 (116) with no modifiers encodes as Integer.MIN_VALUE + 116.
                if ((key >= KeyEvent.VK_F1) && (key <= KeyEvent.VK_F12) &&
                        ((mod & InputEvent.CTRL_MASK) == 0)) {
                    mod |= 0xffffff80; // flag function keys without CTRL in the high bits

                }
                // Modifiers move into the top byte. With CMDMASK as Ctrl, Ctrl+S gives 83, while
                // Ctrl+Shift+S keeps Shift (1) and gives 83 + (1 << 24).
                cmdMod = (mod & INV_CMD_MASK) << 24;
                key += cmdMod;

                cmdCtr = MWCommandCenter.findCommandCenter(this);
                if (cmdCtr != null) {
                    pass = cmdCtr.processKey(key);
                } else {
                    pass = 1; // If no command center is found then pass is always set to true
                }
            }

            // Once a key is passed, fKeyCode is reset so the next press of that key is looked up
            // again.
            if (pass == 1) {
                fKeyCode = 0;
            }
        } else {
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                // Releases clear the command key. Of the releases that reach here, only arrow keys
                // pass; the rest are consumed.
                fKeyCode = 0;

                // arrow key releases are passed on
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_DOWN:
                        pass = 1;
                        break;
                }
            } else if (e.getID() == KeyEvent.KEY_TYPED) {
                key = e.getKeyCode();
                // Typed events clear the command key unless they report a modifier key code.
                if ((key != KeyEvent.VK_CONTROL) &&
                        (key != KeyEvent.VK_META) &&
                        (key != KeyEvent.VK_ALT)) {
                    fKeyCode = 0;
                }
            }

            // Keycode-0 events with Ctrl and Alt held, such as characters typed through Alt-Gr,
            // are let through.
            if ((e.getKeyCode() == 0) && e.isAltDown() && e.isControlDown()) {
                pass = 1;
            }
        }

        return (pass);
    }

    public Frame getFrame() {
        // Searches from this container upward and returns the first Frame, or null when none
        // encloses it.
        return (MWComponent.getComponentFrame(this));
    }

    private void redispatch(MouseEvent e) {
        MouseEvent newEvent;
        Component source = (Component) e.getSource();

        // Coordinates are converted into the destination's space before dispatch. Nothing is sent
        // when there is no destination or it is the source itself.
        if ((fRedispatchDestination != null) &&
                (fRedispatchDestination != source)) {
            newEvent = SwingUtilities.convertMouseEvent(source, e, fRedispatchDestination);
            fRedispatchDestination.dispatchEvent(newEvent);
        }
    }

}
