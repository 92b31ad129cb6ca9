package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.dnd.DropTarget;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/** Defines a super class for understanding events and passing them on to its parents.
 * Mouse, key and focus events are enabled for every instance; key events are
 * checked against the focus chain and the command center accelerators.
 */

public class MWContainer extends Container implements MWLightweight, DropTarget {

    /**
     * Shift is not included. Shift-only keys are checked only in the function-key and
     * shift-ins/del branches.
     */
    private final static int KEY_MASK = KeyEvent.CTRL_MASK | KeyEvent.META_MASK | KeyEvent.ALT_MASK;
    /**
     * KeyEvent.CTRL_MASK is 2. This bit is cleared from packed accelerator modifiers, so such
     * accelerators are identified by key code alone.
     */
    private int CMDMASK = 2;
    /**
     * Complement of the command bit, and on platform 2 also of the Alt bit. It is applied to the
     * modifiers before they are packed into the top byte.
     */
    private int INV_CMD_MASK;
    /**
     * Key code of the last press sent to the command center, or 0. It is cleared on release, on a
     * typed non-modifier key, on focus loss and whenever a key is passed on.
     */
    private int fKeyCode = 0;
    private boolean fOpaque = true;
    /**
     * Target for mouse events from a redispatched press up to its release, or null.
     */
    private Component fRedispatchDestination;

    protected MWContainer() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);


        if ((PlatformInfo.getPlatform() == 0)) {
            // the command key is the meta modifier here
            CMDMASK = 4;

        }
        if ((PlatformInfo.getPlatform() == 2)) {
            // always mask out the alt modifier too, regardless
            // of anything in the KeyEvent
            INV_CMD_MASK = ~(CMDMASK | 8);
        } else {
            INV_CMD_MASK = ~CMDMASK;
        }
     
    }

    /**
     * Overriden to ensure that all containers have a value for the 
     * font property.  This is necessary for a lot of MWComponents
     * which have internal components whose fonts must be set via the
     * subclass's font property.
     */
    public Font getFont() {
        // Every MWContainer reports a non-null font, even with no font set up the tree.
        Font font = super.getFont();
        if(font == null) {
            font = Decorations.getFont(0);
        }
        return font;
    }

    /** Provides implementation for drag message
     * @param message drag message
     */
    public void trackDrag(DragMessage message) {
    // empty
    }

    /** Determines whether this component will accept a drop or not.
     * @param transferable transferable object to be transferred
     * @param event mouse event
     * @param bounds rectangle boundaries
     * @return boolean flag telling whether we should do a drop or not
     */
    public boolean willReceiveDrag(Transferable transferable, MouseEvent event, Rectangle bounds) {
        return false;
    }

    /** Receives a drop message and implements some behavior
     * @param transferable transferable object to be transferred
     */
    public void receiveDrop(Transferable transferable) {
    // empty
    }

    /** Determines if the lightweight component is opaque or not.
     * @return boolean value of if the component is opaque
     */
    public boolean isOpaque() {
        return fOpaque;
    }

    /** Sets the opaque property of the component
     * This is a public method that isn't part of the AWT
     * @param opaque flag setting the opaque parameter
     */
    public void setOpaque(boolean opaque) {
        fOpaque = opaque;
    }

    /**
     * Returns the cursor of the component.
     * If the component has any "parents" with a busy cursor, that cursor will be returned.  This allows containers to lock
     * out all components from changing the cursor (including themselves).
     * 
     * @return Cursor to use for a component during high-level events e.g. MousePressed
     */
    public Cursor getCursor() {
        // The search starts at the parent. This container's own cursor is used only when no
        // ancestor shows the wait cursor.
        Container item = getParent();
        Cursor result = null;
        
        while (item != null && result == null) {
            // MWContainer ancestors are read through superGetCursor, so each level reports its own
            // cursor.
            Cursor temp = item instanceof MWContainer ? ((MWContainer)item).superGetCursor() : item.getCursor();
            
            if (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(temp)) {
                result = temp;
            }
            item = item.getParent();
        }
        
        if (result == null) {
            result = super.getCursor();
        }
        
        return result;
    }

    /**
     * Returns the cursor of this container as the AWT sees it, without the
     * lookup of busy cursors in the parents.
     * 
     * @return Cursor
     */
    Cursor superGetCursor() {
        // MWComponent.getCursor and this class use this to read a container's own cursor without
        // the upward search.
        return super.getCursor();
    }

    /** Returns the top level window for this component
     * @return top level or parent of component
     */
    public Window getTopLevelWindow() {
        return MWUtils.getTopLevelWindow(this);
    }

    /** Computes the bounds of this component relative to the other component specified.
     * @param otherComponent component relative other
     * @return bounds relative to the other component
     */
    public Rectangle boundsInOtherComponent(Component otherComponent) {
        return MWUtils.boundsInOtherComponent(this, otherComponent);
    }

    /** Returns the bounds of this component relative to the outermost component above it.
     * Basically the location of the component with respect to the biggest container above it.
     * @return bounds relative to the top level window
     */
    public Rectangle boundsInTopLevelWindow() {
        return MWUtils.boundsInTopLevelWindow(this);
    }

    /** Returns the bounds of the component in relation to the closest window above (or at) it.
     * <b>Note</b> This is not necessarily the same as boundsInTopLevelWindow() since the top-most
     * Window may be a frame or dialog which is offset from the Window this component is in.
     * @return bounds relative to closest window above (or at)
     */
    public Rectangle getBoundsInWindow() {
        // getBounds returns a new Rectangle, so adding to it does not move the container.
        Rectangle result = getBounds();
        Container ancestor = getParent();
        // The Window's own location is not added, so the result is in that window's coordinates.
        while (ancestor != null && !(ancestor instanceof Window)) {
            result.x += ancestor.getLocation().x;
            result.y += ancestor.getLocation().y;
            ancestor = ancestor.getParent();
        }
        return (result);
    }

    /** use to distribute on linked lists
     */
    public void processFocusEvent(FocusEvent evt) {
        MWFocusChain chain = MWUtils.getNextFocusLink(this);
        if (chain != null) {
            chain.focusEvent(evt);
        }
        // Clearing the last accelerator key means a key held when focus left is looked up again.
        if (evt.getID() == FocusEvent.FOCUS_LOST) {
            fKeyCode = 0;
        }
        super.processFocusEvent(evt);
    }

    // Returns true if this event is specially handled as a floater event
    private boolean isFloaterEvent(MouseEvent me) {
        boolean isFloaterEvent = false;
        // Only check AWT components
        if (me.getSource() instanceof Component) {
            Component src = (Component) me.getSource();
            // Check to see if our parent is a floater.
            Container parent = src.getParent();
            // If we are a floater
            if (src instanceof Floater) {
                isFloaterEvent = true;
            } // Or have an ancestor that is a floater
            else {
                while ((parent != null) && (!(parent instanceof Floater))) {
                    parent = parent.getParent();
                }
                if (parent instanceof Floater) {
                    isFloaterEvent = true;
                }
            }
        }
        return isFloaterEvent;
    }

    // Returns our FloaterOwner (if any) otherwise null if we don't have one.
    private FloaterOwner getFloaterOwner(MouseEvent me) {
        FloaterOwner owner = null;
        if (me.getSource() instanceof Component) {
            Component src = (Component) me.getSource();
            // Check to see if our parent is a floaterowner.
            Container parent = src.getParent();
            // If we ourself are a floater owner
            if (src instanceof FloaterOwner) {
                owner = (FloaterOwner) src;
            } // Or have an ancestor that is a floater owner
            else {
                while ((parent != null) && (!(parent instanceof FloaterOwner))) {
                    parent = parent.getParent();
                }
                if (parent instanceof FloaterOwner) {
                    owner = (FloaterOwner) parent;
                }
            }
        }
        return owner;
    }

    public void processMouseEvent(MouseEvent me) {
        // On the Mac, a press whose deepest component under the mouse is not
        // the source is redispatched there, together with the events that
        // follow it up to the release.
        if (PlatformInfo.isMacintosh()) {
            if (me.getID() == MouseEvent.MOUSE_PRESSED) {
                // Every press drops the old destination, so a lost release cannot keep later
                // presses redirected.
                fRedispatchDestination = null;
                Component source = (Component) me.getSource();
                Point clickLocation = me.getPoint();
                Window window = SwingUtilities.windowForComponent(source);
                Point windowLocation = SwingUtilities.convertPoint(source, 
                                                                   clickLocation,
                                                                   window);
                Component target = SwingUtilities.getDeepestComponentAt(window, 
                                                                        windowLocation.x,
                                                                        windowLocation.y);
                // Any press whose deepest component is not the source is moved, including a press
                // over a child's area.
                if (source != target) {
                    fRedispatchDestination = target;
                    redispatch(me);
                    return;
                }
            }
            else if (fRedispatchDestination != null) {
                // Events after a redirected press follow it until the release, skipping the focus
                // chain, floater hiding and listeners here.
                redispatch(me);
                if (me.getID() == MouseEvent.MOUSE_RELEASED) {
                    fRedispatchDestination = null;
                }
                return;
            }
        }
        // Let the focus chain know about the press.
        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            MWFocusChain nextFocus = MWUtils.getNextFocusLink(this);
            if (nextFocus != null) {
                nextFocus.focusMousePressed(me);
            }
        }

        // When we get a mousePressed event, we need to hide all our
        // children floaters (except in the case when the event is one of our
        // floaters, as is the case in MWScrollPane).
        if (me.getID() == MouseEvent.MOUSE_PRESSED && !isFloaterEvent(me)) {
            // The search starts at this container, and only the nearest FloaterContainer is asked.
            // The owner passed may be null.
            Component ancestor = this;
            while ((ancestor != null) && !(ancestor instanceof FloaterContainer)) {
                ancestor = ancestor.getParent();
            }

            // We have a floater container ancestor, so give it the go ahead 
            // to close its floaters
            if (ancestor instanceof FloaterContainer) {
                ((FloaterContainer) ancestor).hideFloaters(getFloaterOwner(me));
            }
        }
        super.processMouseEvent(me);
    }

    /**
     * Unlike MWComponent there is no input method handling. The event is passed on or consumed by
     * retval alone.
     */
    public void processKeyEvent(KeyEvent evt) {
        boolean needToProcess = true;
        int keyCode = evt.getKeyCode();
        // 1 lets the event propagate, 0 consumes it
        int retval = 1;

        int modifiers = evt.getModifiers();
        if ((modifiers & KEY_MASK) != 0) {
            // These are exact comparisons. Ctrl(+Shift)+Tab or F6 and plain Ctrl+PageUp/PageDown
            // switch focus.
            boolean isCtrl = (modifiers == KeyEvent.CTRL_MASK);
            boolean isCtrlShift = isCtrl || (modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));

            if ((evt.getID() == KeyEvent.KEY_PRESSED) &&
                ((isCtrlShift && ((keyCode == KeyEvent.VK_TAB) || (keyCode == KeyEvent.VK_F6)))
                    || (isCtrl && ((keyCode == KeyEvent.VK_PAGE_UP) || (keyCode == KeyEvent.VK_PAGE_DOWN))))) {
                // then send to focus chain and don't check any accelerators
                MWFocusChain nextFocus = MWUtils.getNextFocusLink(this);
                // retval stays 1, so the event still reaches the key listeners after the focus
                // switch.
                if (nextFocus != null) {
                    nextFocus.focusSwitch(evt);
                }
            } else {
                // Otherwise only propagate this event up if the accelerator processing asks for it.
                retval = processAcceleratorKey(evt);
            }
        } else if ((keyCode >= KeyEvent.VK_F1) && (keyCode <= KeyEvent.VK_F12)) {
            // then just look for function key accelerators.
            retval = processAcceleratorKey(evt);
        } else if ((PlatformInfo.getPlatform() == 1) && (keyCode == 155 || keyCode == 127) && (modifiers == KeyEvent.SHIFT_MASK)) {
            // shift-ins and shift-del are checked as accelerators too
            retval = processAcceleratorKey(evt);
        }
        needToProcess = (retval == 1);

        if (needToProcess) {
            super.processKeyEvent(evt);
        } else {
            evt.consume();
        }
    }


    /**
     * This skips the focus-switch and accelerator handling and goes straight to the AWT key
     * listeners.
     */
    public void superProcessKeyEvent(KeyEvent evt) {
        super.processKeyEvent(evt);
    }
    
    /** check to see if its a accelerator key, if so process it!
     * Returns 1 if the event should propagate, 0 if it should be consumed.*/
    private int processAcceleratorKey(KeyEvent e) {
        int retval = 0;

        if (e.getID() == KeyEvent.KEY_PRESSED) {
            int keyCode = e.getKeyCode();

            // Modifier keys pressed alone return 0, so those presses are consumed.
            if (keyCode == KeyEvent.VK_CONTROL ||
                keyCode == KeyEvent.VK_META ||
                keyCode == KeyEvent.VK_ALT) {
                return retval;
            }
            if ((PlatformInfo.getPlatform() == 2) &&
                e.isControlDown() && e.isShiftDown()) {
                // A Ctrl+Shift press with key code 0 and char 31 gets a fixed code for accelerator
                // matching, chosen by PlatformInfo.isVersion118().
                if (keyCode == 0 && e.getKeyChar() == 31) { // ctrl shift -
                    if (PlatformInfo.isVersion118()){
                        keyCode = 189;
                    } else {
                        keyCode = 45;
                    }
                }
            }
            // With Alt and Ctrl down and no key code, reusing the stored code skips the command
            // center. The event is passed on.
            if (keyCode == 0 && e.isAltDown() && e.isControlDown()) {
                // alt gr
                keyCode = fKeyCode;
                retval = 1;
            }
            // A repeated press of the key still held in fKeyCode is not looked up again. retval
            // stays 0, so repeats of a handled accelerator are consumed.
            if (fKeyCode != keyCode) {
                fKeyCode = keyCode;
                int mods = e.getModifiers();
                if ((keyCode >= KeyEvent.VK_F1) && (keyCode <= KeyEvent.VK_F12)) {

                    // flag function keys pressed without control
                    if ((mods & KeyEvent.CTRL_MASK) == 0) {
                        // This sets bit 0x80 of the low modifier byte, which becomes the sign bit
                        // after the shift below.
                        mods |= 0xffffff80;
                    }
                }
                // mask expects to be top 8 modifiers.
                keyCode = keyCode + ((mods & INV_CMD_MASK) << 24);
                MWCommandCenter cc = MWCommandCenter.findCommandCenter(this);
                if (cc != null) {
                    // With no command center the key is always passed on.
                    retval = cc.processKey(keyCode);
                } else {
                    retval = 1;
                }
            }
            // A key passed on is not remembered, so its next press is looked up again.
            if (retval == 1) {
                fKeyCode = 0;
            }
        } else {
            // Releases are consumed unless they are arrow keys or carry Alt and Ctrl with no key
            // code.
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                fKeyCode = 0;
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_DOWN:
                        retval = 1;
                        break;
                    default:
                        break;
                }

            } else if (e.getID() == KeyEvent.KEY_TYPED) {
                int keyCode = e.getKeyCode();

                if (keyCode != KeyEvent.VK_CONTROL &&
                    keyCode != KeyEvent.VK_META &&
                    keyCode != KeyEvent.VK_ALT) {
                    fKeyCode = 0;
                }
            }
            if ((e.getKeyCode() == 0) && e.isAltDown() && e.isControlDown()) {
                retval = 1;
            }
        }
        return retval;
    }

    /**
     * Get the Frame that contains this component.
     * 
     * @return the parent frame or null if there isn't one.
     */
    public Frame getFrame() {
          return MWComponent.getComponentFrame(this);
    }

    /*
     * Redispatch the event to the destination that was determined in
     * processMouseEvent() as the deepest component under the mouse.
     */
    private void redispatch(MouseEvent me) {
        Component meSource = (Component) me.getSource();
        // Nothing is sent when no component was found or it is the source itself.
        if (fRedispatchDestination != null && fRedispatchDestination != meSource) {
            MouseEvent convertedMouseEvent = SwingUtilities.convertMouseEvent(meSource, me, fRedispatchDestination);
            fRedispatchDestination.dispatchEvent(convertedMouseEvent);
        }
    }
}
