package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.dnd.DropTarget;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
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
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * Lightweight AWT component with drag-and-drop, focus chain, accelerator key
 * and context-sensitive help support.
 */
public class MWComponent extends java.awt.Component implements MWLightweight, DropTarget, MWHelpListener {

    // masks for combinations of keyboard modifiers that need special treatment
    private static final int KEY_MASK = 14;
    /**
     * The command modifier is Meta on platform 0 and Ctrl elsewhere.
     */
    private int CMDMASK = InputEvent.CTRL_MASK;
    /**
     * Complement of the command modifier (plus Alt on platform 2), computed once in the
     * constructor. ANDing with it removes those bits before they are packed into accelerator key
     * values.
     */
    private int INV_CMD_MASK;

    /**
     * Raw key code of the last accelerator press sent, used to drop auto-repeats; 0 means none.
     * VK_UNDEFINED is also 0, so an unmapped press with an undefined code matches an empty
     * tracker, counts as a repeat and is consumed.
     */
    private int fKeyCode = 0;

    private boolean fOpaque = true;
    private String fHelpTopicKey = null;
    private MWHelpListener fHelpListener;

    /**
     * Target chosen on a Mac mouse press. Every later mouse event is forwarded to it until the
     * release, and the next press replaces it.
     */
    private Component fRedispatchDestination;

    // state for input method composition tracking
    private int fLastKeyEventID = KeyEvent.KEY_PRESSED;
    /**
     * True while typed events are rewritten as pressed events. It is set by the checks at the end
     * of processKeyEvent and cleared by the first event that is not KEY_TYPED.
     */
    private boolean fIME;

    protected MWComponent() {
        super();
        // Enabling these masks makes AWT call the process methods below even with no listeners
        // registered. Without it, focus chain, accelerator and floater handling would not run.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
        if (PlatformInfo.getPlatform() == 0) {
            CMDMASK = InputEvent.META_MASK;
        }

        if (PlatformInfo.getPlatform() == 2) {
            INV_CMD_MASK = ~(CMDMASK | InputEvent.ALT_MASK);
        }
        else {
            INV_CMD_MASK = ~CMDMASK;
        }
    }

    /**
     * Called when a DragMessage is relayed through the container that has registered itself
     * as a DropTarget. Override this method to provide drag tracking for the DropTarget.
     * <p>
     * The default method does nothing.
     *
     * @param message The DragMessage containing drag event information.
     */
    public void trackDrag(DragMessage message) {
    }

    /**
     * Called when a drag event (i.e. mouse pressed and dragged) passes over the
     * container, or its contents, that has registered itself as a DropTarget.
     * Override to indicate whether or not the DropTarget will receive the drop
     * of data carried by the drag.
     * <p>
     * The default method always returns false.
     *
     * @param t the Transferable being dragged.
     * @param e the MouseEvent of the drag.
     * @param r Rectangle which contains the drop area.
     * @return true if the DropTarget can receive the drop data.
     */
    public boolean willReceiveDrag(Transferable t, MouseEvent e, Rectangle r) {
        return false;
    }

    /**
     * Called when a drop event (i.e. mouse released during a drag operation)
     * passes over the container, or its contents, that has registered itself as
     * a DropTarget. Override to receive the drop of data carried by the drag.
     * <p>
     * The default method does nothing.
     *
     * @param t transferable object.
     */
    public void receiveDrop(Transferable t) {
    }

    /**
     * Return true if the Component fills each pixel within its bounds.
     *
     * @return true if the Component fills each pixel within its bounds.
     */
    public boolean isOpaque() {
        return fOpaque;
    }

    /**
     * Specify whether the Component should fill each pixel within its bounds.
     *
     * @param opaque select opacity.
     */
    public void setOpaque(boolean opaque) {
        fOpaque = opaque;
    }

    /**
     * Get the cursor for this Component. In AWT, this method
     * always returns the Component's own cursor even if
     * a wait cursor is set on a parent.
     * <p>
     * This method returns a wait cursor from a parent if
     * one is set. If no parent Component has a wait cursor
     * set, the value returned from super.getCursor() is
     * returned.
     */
    public Cursor getCursor() {
        // The walk starts at the parent; this component's own cursor comes from super.getCursor()
        // at the end.
        Container parent = getParent();
        Cursor cursor = null;
        Cursor parentCursor;

        while (parent != null && cursor == null) {
            // MWContainer parents are read through superGetCursor, which skips their own ancestor
            // walk. Otherwise each step would repeat the search above that parent.
            if (parent instanceof MWContainer) {
                parentCursor = ((MWContainer)parent).superGetCursor();
            }
            else {
                parentCursor = parent.getCursor();
            }

            // Only the predefined wait cursor is inherited. Other cursors on ancestors are ignored
            // and the walk continues, so the nearest wait cursor anywhere above wins.
            if (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(parentCursor)) {
                cursor = parentCursor;
            }

            parent = parent.getParent();
        }

        if (cursor == null) {
            cursor = super.getCursor();
        }

        return cursor;
    }

    public Window getTopLevelWindow() {
        return MWUtils.getTopLevelWindow(this);
    }

    public Rectangle boundsInOtherComponent(java.awt.Component c) {
        return MWUtils.boundsInOtherComponent(this, c);
    }

    public Rectangle boundsInTopLevelWindow() {
        return MWUtils.boundsInTopLevelWindow(this);
    }

    /**
     * Returns the bounds of this Component relative to the nearest enclosing Window.
     *
     * @return The location, in pixels, of this Component within its enclosing Window.
     */
    public Rectangle getBoundsInWindow() {
        // getBounds returns a fresh Rectangle, so adding offsets does not move the component. For
        // example, (5,5) inside a panel at (10,20) placed directly in a Window gives (15,25); the
        // Window's own location is not added.
        Rectangle bounds = getBounds();
        Container parent = getParent();

        while (parent != null && !(parent instanceof Window)) {
            bounds.x += parent.getLocation().x;
            bounds.y += parent.getLocation().y;
            parent = parent.getParent();
        }

        return bounds;
    }

    /**
     * Forwards the event to the next focus link and resets key tracking when focus is lost.
     */
    public void processFocusEvent(FocusEvent event) {
        // The focus chain sees the event before AWT focus listeners do.
        MWFocusChain nextFocusLink = MWUtils.getNextFocusLink(this);

        if (nextFocusLink != null) {
            nextFocusLink.focusEvent(event);
        }

        if (event.getID() == FocusEvent.FOCUS_LOST) {
            // Clears the repeat tracker so that a key still held when focus left is not dropped as
            // a repeat on its next press.
            fKeyCode = 0;
        }

        super.processFocusEvent(event);
    }

    /**
     * True if the source is a Floater or lies inside one; false when the source is not a
     * Component.
     */
    private boolean isFloaterEvent(MouseEvent e) {
        Component       comp = null;
        Container       cont = null;
        boolean is_floater = false;

        // Was this event not from a Component?
        if (!(e.getSource() instanceof Component)) {
            return false;
        }

        comp = (Component)e.getSource();
        cont = comp.getParent();

        // Was this event from a floater?
        if (comp instanceof Floater) {
            is_floater = true;
        }
        else {
            // Was this event from a floater's contents?
            while ((cont != null) && (!(cont instanceof Floater))) {
                cont = cont.getParent();
            }

            if (cont instanceof Floater) {
                is_floater = true;
            }
        }

        return is_floater;
    }

    /**
     * Returns the source if it is a FloaterOwner, else its nearest FloaterOwner ancestor. Null if
     * there is none or the source is not a Component.
     */
    private FloaterOwner getFloaterOwner(MouseEvent e) {
        Component      comp = null;
        Container      cont = null;
        FloaterOwner floater_owner = null;

        // Was this event not from a Component?
        if (!(e.getSource() instanceof Component)) {
            return floater_owner;
        }

        comp = (Component)e.getSource();

        // Is comp a FloaterOwner?
        if (comp instanceof FloaterOwner) {
            floater_owner = (FloaterOwner)comp;
        }
        else {
            cont = comp.getParent();

            while ((cont != null) && (!(cont instanceof FloaterOwner))) {
                cont = cont.getParent();
            }

            if (cont instanceof FloaterOwner) {
                floater_owner = (FloaterOwner)cont;
            }
        }

        return floater_owner;
    }

    /**
     * Override processMouseEvent to add redispatching, focus chain and floater handling.
     */
    public void processMouseEvent(MouseEvent event) {
        // If this is the Mac, then check for re-dispatches
        if (PlatformInfo.isMacintosh()) {
            // On a press, find the intended target
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                // Each press starts a fresh sequence and discards any target left over from a
                // sequence that got no release.
                fRedispatchDestination = null;
                // The event source must be a Component.
                Component source = (Component)event.getSource();
                Point point = event.getPoint();
                // Either the source is not showing, or the point is not in the source bounds...
                if ((!source.contains(point)) || (!source.isShowing())) {
                    Window window = SwingUtilities.windowForComponent(source);
                    // Convert to a correct point
                    Point newPoint = SwingUtilities.convertPoint(source, point, window);
                    // If no component lies at that point, the destination stays null. The press is
                    // still swallowed by the return below, and later events are handled here
                    // normally.
                    fRedispatchDestination = SwingUtilities.getDeepestComponentAt(window, newPoint.x, newPoint.y);
                    // Redispatch the event now, since the next time around there may not
                    // be a mouse pressed event
                    redispatch(event);
                    return;
                }
            }
            else {
                // If this event is for the selected target then redispatch it
                if (fRedispatchDestination != null) {
                    redispatch(event);
                    // If at the end of the sequence, reset
                    if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                        // Clearing on release means the MOUSE_CLICKED that AWT sends afterwards is
                        // handled here rather than forwarded.
                        fRedispatchDestination = null;
                    }
                    // Forwarded events skip the focus chain, floater hiding and this component's
                    // own listeners.
                    return;
                }
            }
        }

        // The focus chain gets the press before floaters are hidden and before listeners run.
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            MWFocusChain nextFocusLink = MWUtils.getNextFocusLink(this);
            if (nextFocusLink != null) {
                nextFocusLink.focusMousePressed(event);
            }
        }

        // Mouse events: handle FloaterContainer hiding of descendents.
        // Watch out for mouse clicks performed in floaters.
        if ((event.getID() == MouseEvent.MOUSE_PRESSED) && !isFloaterEvent(event)) {
            // Floaters are hidden in the nearest FloaterContainer, counting this component itself.
            // Presses inside a floater leave floaters open, and without an enclosing
            // FloaterContainer nothing is hidden.
            Component comp = this;
            while (comp != null && !(comp instanceof FloaterContainer)) {
                comp = comp.getParent();
            }
            if (comp instanceof FloaterContainer) {
                // The owner is found from the event source, not from this component, and may be
                // null.
                FloaterOwner owner = getFloaterOwner(event);
                ((FloaterContainer)comp).hideFloaters(owner);
            }
        }

        super.processMouseEvent(event);
    }

    /**
     * Override processKeyEvent to add focus switching, help and accelerator key handling.
     */
    public void processKeyEvent(KeyEvent event) {
        boolean process_key = true;

        int key = event.getKeyCode();
        int keymod = event.getModifiers();

        if ((keymod & KEY_MASK) != 0) {
            // These are exact comparisons. With Alt or Meta also down, Tab, F6 and the page keys
            // go to accelerator handling instead of switching focus.
            boolean onlyModifierCTRL = (keymod == InputEvent.CTRL_MASK);
            boolean cntrOrCtrlShift = onlyModifierCTRL || (keymod == InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK);

            // Ctrl or Ctrl+Shift with Tab or F6, or Ctrl with PgDn or PgUp,
            // switches focus through the focus chain.
            if ((event.getID() == KeyEvent.KEY_PRESSED) && ((cntrOrCtrlShift && ((key == KeyEvent.VK_TAB) || (key == KeyEvent.VK_F6))) ||
                    (onlyModifierCTRL && ((key == KeyEvent.VK_PAGE_DOWN) || (key == KeyEvent.VK_PAGE_UP))))) {
                MWFocusChain nextFocusLink = MWUtils.getNextFocusLink(this);
                if (nextFocusLink != null) {
                    nextFocusLink.focusSwitch(event);
                }
            }
            else {
                // Status 1 lets the event reach AWT listeners; any other status consumes it.
                process_key = (processAcceleratorKey(event) == 1);
            }
        }
        else if ((key >= KeyEvent.VK_F1) && (key <= KeyEvent.VK_F12)) {
            // F1 opens help through the registered listener, or through this component's own
            // doCSHelp. process_key stays true, so F1 also reaches listeners.
            if (key == KeyEvent.VK_F1) {
                MWHelpListener help_listener = fHelpListener;
                if (help_listener != null) {
                    help_listener.doCSHelp(new EventObject(this));
                }
                else {
                    this.doCSHelp(new EventObject(this));
                }
            }
            else {
                // F2 to F12 without modifiers go through accelerator handling, where they get the
                // access bits.
                process_key = (processAcceleratorKey(event) == 1);
            }
        }
        else if ((PlatformInfo.getPlatform() == 1) && ((key == KeyEvent.VK_INSERT) || (key == KeyEvent.VK_DELETE))) {
            // Shift-Delete and Shift-Insert go through the accelerator handling
            if (keymod == InputEvent.SHIFT_MASK) {
                // Only Shift exactly; Insert or Delete without it pass straight to listeners.
                process_key = (processAcceleratorKey(event) == 1);
            }
        }

        // Input method composition: typed events are reissued as pressed events
        if (fIME) {
            if (event.getID() == KeyEvent.KEY_TYPED) {
                // This rewrite happens after the focus and accelerator checks, so those checks see
                // the original typed event and only AWT listeners get the pressed one.
                event = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, event.getWhen(), keymod, key, event.getKeyChar());
            }
            else {
                // Any pressed or released event ends composition mode.
                fIME = false;
            }
        }
        else if ((key == KeyEvent.VK_A) && (keymod == 0) && (event.getKeyChar() != 'a') && (event.getID() == KeyEvent.KEY_PRESSED)) {
            // An unmodified A press whose character is not 'a' enters composition mode. That press
            // is consumed whatever the accelerator handling decided.
            fIME = true;
            process_key = false;
        }
        else if ((event.getID() == KeyEvent.KEY_TYPED) && (fLastKeyEventID == KeyEvent.KEY_RELEASED)) {
            // A typed event arriving directly after a release also enters composition mode and is
            // rewritten like the typed events that follow.
            fIME = true;
            event = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, event.getWhen(), keymod, key, event.getKeyChar());
        }

        // The ID is recorded after any rewrite, so a rewritten event counts as a press when the
        // next event checks for a preceding release.
        fLastKeyEventID = event.getID();

        if (process_key) {
            super.processKeyEvent(event);
        }
        else {
            event.consume();
        }
    }

    /**
     * Passes the event straight to the AWT handling, skipping focus and accelerator processing.
     */
    public void superProcessKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
    }

    /**
     * Returns 1 when the event should go on to AWT listeners and 0 when the caller should consume
     * it. It also keeps the repeat tracker fKeyCode up to date.
     */
    private int processAcceleratorKey(KeyEvent event) {
        int status = 0;

        if (event.getID() == KeyEvent.KEY_PRESSED) {
            int key_val = event.getKeyCode();

            // Don't send if this key is just a modifier key
            if ((key_val == KeyEvent.VK_CONTROL) || (key_val == KeyEvent.VK_META) || (key_val == KeyEvent.VK_ALT)) {
                // Returning 0 makes the caller consume the bare modifier press. The tracker is
                // left alone, so a key held meanwhile still counts as repeating.
                return status;
            }
            else {
                // Ctrl+Shift with an undefined key code and character 0x1f is mapped to a minus key
                if ((PlatformInfo.getPlatform() == 2) && event.isControlDown() && event.isShiftDown() && (key_val == KeyEvent.VK_UNDEFINED) && (event.getKeyChar() == '\u001f')) {

                    if (PlatformInfo.isVersion118()) {
                        key_val = 189;
                    }
                    else {
                        key_val = KeyEvent.VK_MINUS;
                    }
                }
                // Ctrl+Alt with an undefined key code reuses the last key
                else if ((key_val == KeyEvent.VK_UNDEFINED) && event.isAltDown() && event.isControlDown()) {
                    status = 1;
                    // key_val now equals fKeyCode, so the repeat check below always skips the
                    // command center. The event passes with status 1, and the tracker is cleared.
                    key_val = fKeyCode;
                }
            }

            // Don't do repeats
            if (fKeyCode != key_val) {
                // The raw key code is stored before modifier bits are added, so repeats are
                // matched on the key alone even if modifiers change while it is held.
                fKeyCode = key_val;

                int keymod = event.getModifiers();

                // If a function key is involved, and the control key isn't down, set the access bit
                if ((key_val >= KeyEvent.VK_F1) && (key_val <= KeyEvent.VK_F12) && (keymod & InputEvent.CTRL_MASK) == 0) {
                    // Worked example: F2 (113, 0x71) with no modifiers makes keymod 0xffffff80.
                    // Clearing the command bit leaves it unchanged, and << 24 gives 0x80000000, so
                    // key_val is 0x80000071, a negative int.
                    keymod |= 0xffffff80;
                }

                // Only bits 0-7 of the masked modifiers survive the shift into the top byte. Alt+S
                // with Alt kept gives 0x53 + (8 << 24) = 0x08000053. Ctrl+S, where Ctrl is the
                // command modifier, gives plain 0x53.
                key_val += ((keymod & INV_CMD_MASK) << 24);

                MWCommandCenter command_center = MWCommandCenter.findCommandCenter(this);

                if (command_center != null) {
                    status = command_center.processKey(key_val);
                }
                else {
                    // With no command center, the key goes on to AWT listeners unhandled.
                    status = 1;
                }
            }

            if (status == 1) {
                // A key that was let through clears the tracker, so its next press is processed
                // again rather than dropped as a repeat.
                fKeyCode = 0;
            }
        }
        else {
            if (event.getID() == KeyEvent.KEY_RELEASED) {
                // Reset the tracker variable
                fKeyCode = 0;

                // Among releases, only arrow keys are let through; any other release reaching here
                // is consumed.
                switch (event.getKeyCode()) {
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_RIGHT:
                    status = 1;
                    break;
                default:
                    break;
                }
            }
            else if (event.getID() == KeyEvent.KEY_TYPED) {
                // Reset the tracker variable if its not a modifier
                int key_val = event.getKeyCode();
                if ((key_val != KeyEvent.VK_CONTROL) && (key_val != KeyEvent.VK_META) && (key_val != KeyEvent.VK_ALT)) {
                    fKeyCode = 0;
                }
            }

            // KEY_TYPED events carry VK_UNDEFINED, so a character typed with Ctrl and Alt down is
            // let through. Other typed events reaching here are consumed.
            if ((event.getKeyCode() == KeyEvent.VK_UNDEFINED) && (event.isAltDown()) && (event.isControlDown())) {
                status = 1;
            }
        }

        return status;
    }

    /**
     * Get the Frame in which this component appears.
     *
     * @return the Frame in which this component appears.
     */
    public static Frame getComponentFrame(java.awt.Component comp) {
        // The walk includes comp itself. Null when comp is null or no Frame encloses it.
        while (comp != null) {
            if (comp instanceof Frame) {
                return (Frame)comp;
            }
            comp = comp.getParent();
        }
        return null;
    }

    /**
     * Get the Frame in which this component appears.
     *
     * @return the Frame in which this component appears.
     */
    public Frame getFrame() {
        return MWComponent.getComponentFrame(this);
    }

    /**
     * Shows context-sensitive help when the event source is a help listener.
     */
    public void doCSHelp(EventObject e) {
        // Only sources that are MWHelpListeners open the viewer. The F1 handler passes this
        // component, which always qualifies.
        if (e.getSource() instanceof MWHelpListener) {
            FactoryUtils.invokeCSHelpViewer(e.getSource());
        }
    }

    /**
     * Return the help topic key to be associated with this Component.
     *
     * @return the name of the help key.
     */
    public String getHelpTopicKey() {
        return fHelpTopicKey;
    }

    /**
     * Specify the help topic key to be associated with this Component.
     *
     * @param helpTopicKey the help topic key for the Component.
     */
    public void setHelpTopicKey(String helpTopicKey) {
        fHelpTopicKey = helpTopicKey;
    }

    /**
     * Add the specified MWHelpListener to this Component.
     *
     * @param listener The MWHelpListener.
     */
    public void addHelpListener(MWHelpListener listener) {
        // Only one listener is held; adding replaces the previous one.
        fHelpListener = listener;
    }

    /**
     * Remove the MWHelpListener from this Component if they match.
     *
     * @param listener The MWHelpListener.
     */
    public void removeHelpListener(MWHelpListener listener) {
        // Compared by identity; removing a different listener leaves the current one in place.
        if (fHelpListener == listener) {
            fHelpListener = null;
        }
    }

    protected MWHelpListener getHelpListener() {
        return fHelpListener;
    }

    private void redispatch(MouseEvent event) {
        Component source = (Component)event.getSource();
        // Nothing is sent when no target was found or the target is the source itself. Dispatching
        // to the source would re-enter this handler.
        if ((fRedispatchDestination != null) && (fRedispatchDestination != source)) {
            // Redispatch the event
            MouseEvent redispatchEvent = SwingUtilities.convertMouseEvent(source, event, fRedispatchDestination);
            fRedispatchDestination.dispatchEvent(redispatchEvent);
        }
    }

}
