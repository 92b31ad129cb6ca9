package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.dnd.DropTarget;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;

import javax.swing.SwingUtilities;

/**
 * Note - these classes do *not* inherit from each other
 */

public class MWComponent extends Component implements MWLightweight, DropTarget {
    /**
     * Ctrl, Meta or Alt. A key pressed with any of these held goes through focus switching or the
     * accelerator lookup in processKeyEvent.
     */
    private static final int KEY_MASK = InputEvent.CTRL_MASK +
            InputEvent.META_MASK +
            InputEvent.ALT_MASK;
    private int CMDMASK = InputEvent.CTRL_MASK; // META is used instead on platform 0

    /**
     * These are the modifier bits kept when a command key is encoded. The command modifier is
     * always cleared, and on platform 2 Alt is cleared too, so a Ctrl+Alt chord there looks up the
     * same as the plain key.
     */
    private int INV_CMD_MASK;
    /**
     * Zero means no key is pending. A nonzero value makes further presses of that same key be
     * consumed until a release, a typed event, focus loss or a passed key clears it.
     */
    private int fKeyCode = 0; // current command key (before modifyers)
    private boolean fOpaque = true;
    /**
     * Set by a redirected Mac mouse press; the drags and the release that follow go to the same
     * component.
     */
    private Component fRedispatchDestination;
    /**
     * This is stored after any rewrite below, so a typed event turned into a press is recorded as
     * KEY_PRESSED.
     */
    private int fLastKeyEventID = KeyEvent.KEY_PRESSED;     // The ID of the last keyEvent
    private boolean fIME; // Controls whether key-typed events are re-sent as key-pressed events

    protected MWComponent() {
        super();
        enableEvents(28L);
        if (PlatformInfo.getPlatform() == 0)
            CMDMASK = InputEvent.META_MASK;
        if (PlatformInfo.getPlatform() == 2) // fixes Alt-Gr key handling
            INV_CMD_MASK = ~(CMDMASK + InputEvent.ALT_MASK);
        else INV_CMD_MASK = ~CMDMASK;
    }

    public void trackDrag(DragMessage message) {
    }

    public boolean willReceiveDrag(Transferable flavor, MouseEvent e,
                                   Rectangle bounds) {
        return false;
    }

    public void receiveDrop(Transferable flavor) {
    }

    public boolean isOpaque() {
        return fOpaque;
    }

    public void setOpaque(boolean b) {
        fOpaque = b;
    }

    /**
     * If a component says that it has a cursor, then the parent
     * container won't check for a cursor, so the parents are walked
     * here: a wait cursor set on any of them wins, otherwise this
     * component's own cursor is returned.
     */
    public Cursor getCursor() {
        // MWContainer ancestors are read through superGetCursor so their own ancestor walk is not
        // repeated at each level. The walk stops at the first wait cursor.
        Container x = getParent();
        Cursor cursor1 = null;
        Cursor cursor2;

        while ((x != null) && (cursor1 == null)) {
            if (x instanceof MWContainer) {
                cursor2 = ((MWContainer) x).superGetCursor();
            } else {
                cursor2 = x.getCursor();
            }
            if (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(cursor2)) {
                cursor1 = cursor2;
            }
            x = x.getParent();
        }

        if (cursor1 == null) {
            // With no wait cursor above, the usual AWT lookup is used, which falls back to the
            // parent when no cursor is set here.
            cursor1 = super.getCursor();
        }

        return cursor1;
    }

    public Window getTopLevelWindow() {
        return MWUtils.getTopLevelWindow(this);
    }

    public Rectangle boundsInOtherComponent(Component other) {
        return MWUtils.boundsInOtherComponent(this, other);
    }

    public Rectangle boundsInTopLevelWindow() {
        return MWUtils.boundsInTopLevelWindow(this);
    }

    /**
     * Returns the bounds of the component within its window.
     */

    public Rectangle getBoundsInWindow() {
        Container cont;
        Rectangle rect;

        // getBounds returns a new rectangle, so offsetting it leaves the component where it is.
        // The window's own location is not added: bounds at (5,5) in a panel at (10,20) give
        // (15,25).
        rect = getBounds();
        cont = getParent();

        while ((cont != null) && !(cont instanceof Window)) {
            rect.x += cont.getLocation().x;
            rect.y += cont.getLocation().y;
            cont = cont.getParent();
        }

        return rect;
    }

    public void processFocusEvent(FocusEvent e) {
        MWFocusChain fc = MWUtils.getNextFocusLink(this);
        if (fc != null) {
            fc.focusEvent(e);
        }

        // Clearing the pending key means the first press after focus returns is looked up, not
        // consumed as a repeat.
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            fKeyCode = 0;
        }

        super.processFocusEvent(e);
    }

    /**
     * True when the event source or any of its ancestors is a Floater; false when the source is
     * not a Component.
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
                while (p != null && !(p instanceof Floater)) {
                    p = p.getParent();
                }

                if (p instanceof Floater) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns the nearest FloaterOwner among the source and its ancestors, or null.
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
                while (p != null && !(p instanceof FloaterOwner)) {
                    p = p.getParent();
                }

                if (p instanceof FloaterOwner) {
                    result = ((FloaterOwner) p);
                }
            }
        }

        return result;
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
            if (id == MouseEvent.MOUSE_PRESSED) {
                // Each press makes a new redirect decision, dropping any target left by a press
                // that had no release.
                fRedispatchDestination = null;
                source = (Component) e.getSource();
                location = e.getPoint();
                // A press outside this component, or while it is not showing, goes to the deepest
                // component at that point in the window and skips the focus and floater handling
                // below.
                if (!(source.contains(location) && source.isShowing())) {
                    win = SwingUtilities.windowForComponent(source);
                    location = SwingUtilities.convertPoint(source, location, win);
                    deepestComponent = SwingUtilities.getDeepestComponentAt(win, location.x, location.y);
                    fRedispatchDestination = deepestComponent;
                    redispatch(e);
                    return;
                }
            } else if (fRedispatchDestination != null) {
                redispatch(e);
                if (id == MouseEvent.MOUSE_RELEASED)
                    fRedispatchDestination = null;
                return;
            }
        }

        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            MWFocusChain fc = MWUtils.getNextFocusLink(this);
            if (fc != null) {
                fc.focusMousePressed(e);
            }
        }

        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // A press outside any floater hides the floaters of the nearest FloaterContainer
            // ancestor; the owner passed may be null.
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
            boolean isCntrl = (mod == InputEvent.CTRL_MASK);
            boolean isCntrlShift = (isCntrl || (mod == (InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK)));

            // These focus-switch chords still reach the listeners, since pass stays true.
            if (e.getID() == KeyEvent.KEY_PRESSED && ((isCntrlShift && (key == KeyEvent.VK_TAB || key == KeyEvent.VK_F6)) ||
                    (isCntrl && (key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_PAGE_UP)))) {
                MWFocusChain fc = MWUtils.getNextFocusLink(this);
                if (fc != null) {
                    fc.focusSwitch(e);
                }
            } else {
                // processAcceleratorKey returns 1 to let the event through and 0 to consume it.
                pass = (processAcceleratorKey(e) == 1);
            }
        } else if ((key >= KeyEvent.VK_F1) && (key <= KeyEvent.VK_F12)) {
            pass = (processAcceleratorKey(e) == 1);
        } else if (PlatformInfo.getPlatform() == 1 &&
                (key == KeyEvent.VK_INSERT || key == KeyEvent.VK_DELETE) &&
                mod == InputEvent.SHIFT_MASK) {
            pass = (processAcceleratorKey(e) == 1);
        }

        // With composition on platform 1, presses of printable characters are consumed and the
        // typed event is delivered as a KEY_PRESSED instead. A newline press is dropped and its
        // typed event arrives as VK_ENTER.
        if (PlatformInfo.getPlatform() == 1 && isCompositionEnabled()) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                final char keyChar = e.getKeyChar();
                if (keyChar == '\n') {
                    pass = false;
                } else if (isPrintable(keyChar) || isUnprintableToIgnore(e)) {
                    // The event is consumed but pass stays true, so super still runs with it.
                    e.consume();
                }
            } else if (e.getID() == KeyEvent.KEY_TYPED) {
                final char keyChar = e.getKeyChar();
                if (keyChar == '\n') {
                    e = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(), mod, KeyEvent.VK_ENTER, keyChar);
                } else {
                    // key here is the typed event's key code, which is normally VK_UNDEFINED.
                    e = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(), mod, key, keyChar);
                }
            }
        } else {
            // While fIME is set, key-typed events are re-sent as key-pressed
            // events; any other event clears it.
            if (fIME) {
                if (e.getID() == KeyEvent.KEY_TYPED) {
                    e = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(),
                            mod, key, e.getKeyChar());
                } else {
                    fIME = false;
                }
            } else if (key == KeyEvent.VK_A && mod == KeyEvent.VK_UNDEFINED && e.getKeyChar() != 'a'
                     && e.getID() == KeyEvent.KEY_PRESSED) {
                // VK_UNDEFINED is 0, so this matches an unmodified VK_A press whose character is
                // not 'a'. It starts rewrite mode and is itself consumed.
                fIME = true;
                pass = false; // consume the event
            } else if (e.getID() == KeyEvent.KEY_TYPED &&
                    fLastKeyEventID == KeyEvent.KEY_RELEASED) { // typed right after a key release
                // A typed event straight after a release, with no press between them, also starts
                // rewrite mode.
                fIME = true;
                e = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(),
                        mod, key, e.getKeyChar());
            }
        }

        fLastKeyEventID = e.getID();

        if (pass) {
            super.processKeyEvent(e);
        } else {
            e.consume();
        }
    }

    /**
     * Returns <code>true</code> if the composition of the input context is enabled.
     */
    private boolean isCompositionEnabled() {
        final InputContext context = getInputContext();
        if (context == null) {
            return false;
        }
        try {
            return context.isCompositionEnabled();
        } catch (UnsupportedOperationException e) {              // A UnsupportedOperationException may be thrown if the composition is not supported.
            return false;
        }
    }

    private boolean isPrintable(char c) {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Control characters, CHAR_UNDEFINED, characters in no Unicode block and the Specials
        // block all count as unprintable.
        return (!Character.isISOControl(c)) && c != KeyEvent.CHAR_UNDEFINED && block != null && block != Character.UnicodeBlock.SPECIALS;
    }

    private boolean isUnprintableToIgnore(KeyEvent e) {
        // The raw code is read from the paramString text; only a press whose text contains
        // "rawCode=0," matches.
        return e.getID() == KeyEvent.KEY_PRESSED && e.paramString().contains("rawCode=0,");
    }

    /**
     * Delivers the event to listeners without the accelerator, focus-switch or composition
     * handling.
     */
    public void superProcessKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    /**
     * Returns 1 to pass the event and 0 to consume it. Only presses are looked up in the command
     * center. A release passes only for arrow keys, and a typed event only when it is Ctrl+Alt
     * with key code 0.
     */
    private int processAcceleratorKey(KeyEvent e) {
        int key;
        int mod;
        int cmdMod;
        int pass = 0;
        MWCommandCenter cmdCtr;

        if (e.getID() == KeyEvent.KEY_PRESSED) {
            key = e.getKeyCode();
            // A bare modifier press is consumed and leaves the pending key unchanged.
            if (key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_META || key == KeyEvent.VK_ALT) {
                return 0;
            }

            /** The Ctrl-Shift-"-" combination arrives with the keycode "0" and the
             *  key char 31; it is mapped to a minus key code so that the
             *  corresponding shortcut key can execute.
             */
            if (PlatformInfo.getPlatform() == 2 &&
                    e.isControlDown() && e.isShiftDown() && key == 0 && e.getKeyChar() == (char) 31) {
                if (PlatformInfo.isVersion118()) {
                    key = 189;    //Hex 0xBD
                } else key = 45;  //Hex 0x2D
            }
            // A Ctrl+Alt press with key code 0 reuses the pending key, so the lookup below is
            // skipped and the event passes.
            if ((key == 0) && e.isAltDown() && e.isControlDown()) {
                pass = 1;      // lets a control-alt combination through
                key = fKeyCode; // use the current command key!
            }

            // Presses of the same key while it is pending, such as auto-repeats, are consumed
            // without a second lookup.
            if (fKeyCode != key) { // in case KeyPressed is sent with no KeyReleased!
                fKeyCode = key;
                mod = e.getModifiers();
                if ((key >= KeyEvent.VK_F1) && (key <= KeyEvent.VK_F12) &&
                        ((mod & InputEvent.CTRL_MASK) == 0)) {
                    mod |= 0xffffff80; // flag function keys without CTRL in the high bits
                }
                // Only the low 8 modifier bits survive the shift. Where CMDMASK is Ctrl,
                // Ctrl+Shift+S gives (3 & ~2) << 24 = 0x01000000, so 0x01000053. F1 alone gives
                // 0xffffff80 << 24 = 0x80000000, so 0x80000070.
                cmdMod = (mod & INV_CMD_MASK) << 24;
                key += cmdMod;

                cmdCtr = MWCommandCenter.findCommandCenter(this);
                if (cmdCtr != null) {
                    pass = cmdCtr.processKey(key);
                } else {
                    pass = 1; // If no command center is found then pass is always set to true
                }
            }
            // A passed key clears the pending key so that its next press is looked up again.
            if (pass == 1) {
                fKeyCode = 0;
            }
        } else {
            if (e.getID() == KeyEvent.KEY_RELEASED) {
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
                if ((key != KeyEvent.VK_CONTROL) && (key != KeyEvent.VK_META) && (key != KeyEvent.VK_ALT)) {
                    // A typed event normally carries VK_UNDEFINED, so this normally clears the
                    // pending key.
                    fKeyCode = 0;
                }
            }

            if ((e.getKeyCode() == 0) && e.isAltDown() && e.isControlDown()) {
                pass = 1;
            }
        }

        return pass;
    }

    /**
     * Returns the frame that contains the component.
     * If the component was not found in a frame, it returns null.
     */
    static public Frame getComponentFrame(Component c) {
        // Starts at c itself. Returns null when no ancestor is a Frame, for example inside a
        // Dialog.
        while (c != null) {
            if (c instanceof Frame) {
                return (Frame) c;
            }
            c = c.getParent();
        }
        return null;
    }

    public Frame getFrame() {
        return (getComponentFrame(this));
    }

    private void redispatch(MouseEvent e) {
        MouseEvent newEvent;
        Component source = (Component) e.getSource();

        // Never redispatches to the source itself, which would loop back into this handler.
        if ((fRedispatchDestination != null) &&
                (fRedispatchDestination != source)) {
            newEvent = SwingUtilities.convertMouseEvent(source, e, fRedispatchDestination);
            fRedispatchDestination.dispatchEvent(newEvent);
        }
    }

}
