package com.mathworks.mwswing.modality;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Process-wide singleton; the modal stack and the registration table are shared by every
 * participant.
 */
public class ModalManagerImpl implements ModalManager {

    private static ModalManagerImpl fUniqueInstance = new ModalManagerImpl();

    private ModalStack fModalStack = null;
    private boolean fEventFiltering = false;
    private ModalParticipant fLastFocusedParticipant = null;
    private ModalityManagerAWTEventListener fEventListener = new ModalityManagerAWTEventListener();
    // registered participants, keyed by their hash code
    private Hashtable<Integer, WeakReference<ModalParticipant>> fParticipants = new Hashtable<Integer, WeakReference<ModalParticipant>>();

    private ModalManagerImpl() {
        fModalStack = createModalStack();
    }

    public synchronized static ModalManager getInstance() {
        return fUniqueInstance;
    }

    protected ModalStack createModalStack() {
        return new ModalStackImpl();
    }

    private boolean modalExists() {
        // The stack always holds the ownerless base level, so more than one level means some
        // participant is modal.
        return (fModalStack.modalLevels() > 1);
    }

    public void updateFocus(ModalParticipant p) {
        // If the frame requesting focus isn't actually a participant we should bail early
        if (!fParticipants.containsKey(p.hashCode())) {
            return;
        }
        // Focus outside the current level is refused: beep, then bring back the last allowed
        // window, or else the top level's owner.
        if (modalExists() && !fModalStack.canKeepFocus(p)) {
            // reject the command
            Toolkit.getDefaultToolkit().beep();

            // if we cannot refocus the last focused window, fall back to the current modal owner
            ModalParticipant lastActiveParticipant = fLastFocusedParticipant;
            // The last focused participant may be null or now sit below the top level; the owner
            // of the top level is used instead.
            if (!fModalStack.canKeepFocus(lastActiveParticipant)) {
                lastActiveParticipant = fModalStack.peek(); // newly modal participant
            }

            // trigger real focus change on the lastParticipant
            if (lastActiveParticipant != null) {
                assert(lastActiveParticipant instanceof Window);
                if (lastActiveParticipant instanceof Window) {  // for somewhat safety
                    final Window w = (Window)lastActiveParticipant;
                    w.toFront();
                    w.requestFocusInWindow();
                }
            }
        }
        else {
            // Only focus changes that were allowed are remembered.
            fLastFocusedParticipant = p;
        }
    }

    /**
     * The table is keyed by hash code, so it holds at most one participant per hash value.
     */
    public void addParticipant(ModalParticipant participant, boolean isModal) {
        fParticipants.put(participant.hashCode(), new WeakReference<ModalParticipant>(participant));
        fModalStack.push(participant, isModal);
    }

    public void removeParticipant(ModalParticipant participant) {
        fParticipants.remove(participant.hashCode());
        fModalStack.pop(participant);
    }

    public void setParticipantModal(ModalParticipant participant, boolean isModal) {
        if (!fParticipants.containsKey(participant.hashCode())) {
            return;
        }

        if (isModal) {
            fModalStack.modalize(participant);
            // The listener is registered once, when the first participant is made modal, and stays
            // until no modal level remains.
            if (!fEventFiltering) {
                // register AWTEventListener for key and mouse input
                final long events = AWTEvent.KEY_EVENT_MASK
                                     | AWTEvent.MOUSE_EVENT_MASK
                                     | AWTEvent.MOUSE_MOTION_EVENT_MASK
                                     | AWTEvent.MOUSE_WHEEL_EVENT_MASK;
                Toolkit.getDefaultToolkit().addAWTEventListener(fEventListener, events);
                fEventFiltering = true;
            }
        }
        else {
            fModalStack.demodalize(participant);
            // With nested modal participants, demodalizing one of them keeps filtering on until
            // the last modal level is gone.
            if (fEventFiltering && !modalExists()) {
                // unregister AWTEventListener
                Toolkit.getDefaultToolkit().removeAWTEventListener(fEventListener);
                fEventFiltering = false;
            }
        }
    }

    /* Returns true if the given participant is accepting input from the user.
     */

    public boolean isAcceptingInput(ModalParticipant p) {
        if (!fParticipants.containsKey(p.hashCode())) {
            return true;    // we don't manage modality for non-participants, so everyone allowed to accept input
        }
        return fModalStack.canKeepFocus(p);
    }

    /**
     * Ends only if each setModal(false) removes p's level from the stack, as
     * setParticipantModal(p, false) does; peek returns null once only the base level is left.
     */
    public void demodalizeAll() {
        ModalParticipant p = fModalStack.peek();
        while (p != null) {
            p.setModal(false);
            p = fModalStack.peek();
        }
    }

    //
    // Inner classes
    //

    // this listener is fired on the EDT so we don't need to synch on anything

    private class ModalityManagerAWTEventListener implements AWTEventListener {
        public void eventDispatched(AWTEvent anAWTEvent) {
            // InputEvent are events generated by the user
            if (anAWTEvent instanceof InputEvent && !isEventFromFocusableParticipant(anAWTEvent)) {
                // block all events that do not originate from a focusable participant
                InputEvent event = (InputEvent)anAWTEvent;
                // Consuming the event keeps it from reaching windows outside the current level.
                event.consume();
            }
        }
    }

    /**
     * Sources that are not components, or whose window is not a participant, are let through. Only
     * participant windows outside the current level are blocked.
     */
    private boolean isEventFromFocusableParticipant(AWTEvent anAWTEvent) {
        boolean result = true;
        Object source = anAWTEvent.getSource();
        if (source instanceof Component) {
            Window window = SwingUtilities.getWindowAncestor((Component)source);
            if (window instanceof ModalParticipant) {
                result = fModalStack.canKeepFocus((ModalParticipant)window);
            }
        }
        return result;
    }

}
