package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.services.message.MWHandler;
import com.mathworks.services.message.MWMessage;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class to host all the Command Window messages that it can receive.
 */
public class CmdWinRegistration extends MWHandler {
    // Instance
    private CompletionObserver fObserver = null;

    private static MatlabMCR sMatlab = null;

    // Registration messages
    private static Vector sMessages = new Vector();

    // Singleton
    private static CmdWinRegistration sCmdWinReg = new CmdWinRegistration();

    /**
     * Private constructor prevent other classes from instantiating it.
     */
    private CmdWinRegistration() {
        sMatlab = new MatlabMCR();
    }

    public static CmdWinRegistration getInstance() {
        return sCmdWinReg;
    }

    static MatlabMCR getMatlabInstance() {
        return sMatlab;
    }

    /**
     * Registers this handler for family 5, the same family that messageReceived accepts.
     */
    static MWMessage getRegistrationMsg() {
        // Add the registration message.
        MWMessage newMsg = new MWMessage(-8);
        newMsg.addInteger("familyid", 5);
        newMsg.addInteger("eventid", 0x0);
        newMsg.addInteger("flags", 2);
        newMsg.setHandler(sCmdWinReg);

        return newMsg;
    }

    /**
     * This is the main point of entry for all messages that this class
     * will receive.
     * @param msg Posted message to process
     */
    public void messageReceived(MWMessage msg) {
        Integer msgFamId = (Integer) msg.findData("familyid");
        if (msgFamId != null && msgFamId.intValue() == 5) {
            // Queue messages until an observer is set
            synchronized (this) {
                if (fObserver == null) {
                    sMessages.add(msg);
                } else {
                    fObserver.completed(0, msg);
                }
            }
        }
    }

    private void processPendingMessages() {
        assert fObserver != null;
        if (!sMessages.isEmpty()) {
            Enumeration msgEnum = sMessages.elements();
            MWMessage msg;
            while (msgEnum.hasMoreElements()) {
                msg = (MWMessage) msgEnum.nextElement();
                // Send the pending messages to the callback.
                fObserver.completed(0, msg);
            }
        }
        // Clear out the stashed messages
        sMessages.clear();
        // The queue is discarded after the replay, and later messages go to fObserver directly.
        sMessages = null;
    }

    /**
     * Holds the same lock as messageReceived, so no message is queued or delivered while the
     * backlog is replayed.
     */
    synchronized void setObserver(CompletionObserver callback) {
        fObserver = callback;
        processPendingMessages();
    }
}
