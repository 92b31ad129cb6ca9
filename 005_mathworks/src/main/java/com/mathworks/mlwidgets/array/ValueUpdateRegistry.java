package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.message.MWMessage;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * <p>Helper which implements a centralized way to register as an interested party for
 * Value update changes, so that the code that is setting up callbacks in that
 * regard is kept in the same place.</p>
 */
class ValueUpdateRegistry {
    /**
     * One multicaster chain for all listeners; null while none are registered.
     */
    private static ActionListener sListener = null;

    static {
        // Runs once, when the class is first loaded, so the interests are registered a single
        // time.
        InterestHandler handler = new InterestHandler();
        final Matlab matlab = new Matlab();
        // family 3 carries the value update events
        matlab.registerInterest(3, Integer.MIN_VALUE, handler);
        matlab.registerInterest(3, 0x40000000, handler);
        matlab.registerInterest(3, 0x20000000, handler);
        matlab.registerInterest(3, 0x10000000, handler);
        matlab.registerInterest(3, 0x1, handler);
    }

    private ValueUpdateRegistry() {
    }

    /**
     * registers an actionListener for the value update.
     * 
     * @param listener
     */
    final static synchronized void register(final ActionListener listener) {
        // Null listeners are ignored on both register and unregister.
        if (listener == null) {
            return;
        } else {
            sListener = AWTEventMulticaster.add(sListener, listener);
        }
    }

    final static synchronized void unregister(final ActionListener listener) {
        if (listener == null) {
            return;
        } else {
            sListener = AWTEventMulticaster.remove(sListener, listener);
        }
    }
    
    /**
     * Inner class handler we use to get the callbacks from the MATLAB side.
     */
    private static class InterestHandler implements CompletionObserver {
        public void completed(final int callId, final Object object) {
            // With no listener registered the message is neither forwarded nor cleared.
            final ActionListener listener = sListener;
            if (listener != null) {
                final MWMessage msg = (MWMessage) object;
                final int fID = ((Integer) msg.findData("familyid")).intValue();
                // Only family 3 is forwarded; its event id becomes the ActionEvent id.
                if (fID == 3) {
                    final int eID = ((Integer) msg.findData("eventid")).intValue();
                    final ActionEvent actionEvent = new ActionEvent(this, eID, "FOO");
                    listener.actionPerformed(actionEvent);
                }
                // Cleared after the listeners return, for every family.
                msg.clear();
            }
        }
    }
}
