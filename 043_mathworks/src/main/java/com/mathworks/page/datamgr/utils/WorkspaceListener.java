/*
 * Relays MATLAB workspace events to Java listeners through a shared Callback. A single, lazily
 * created instance waits until MATLAB is ready, then registers interest in five workspace event
 * codes with itself as the observer. Each completion that carries an MWMessage has its eventid
 * read. If that code is one of the five and the listener is enabled, the message and code are
 * posted as a CallbackData. Callers reach the Callback through getCallback to attach handlers, and
 * can pause delivery with setEnabled(false).
 */
package com.mathworks.page.datamgr.utils;

import com.mathworks.hg.util.Callback;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.message.MWMessage;

public class WorkspaceListener implements CompletionObserver {
    private Callback fCallback = new Callback();
    private static WorkspaceListener sThis = null;
    private Matlab sMatlab;
    private boolean fIsEnabled = true;

    /**
     * Handles returned by registerInterest, one for each subscribed event code.
     */
    private static Object sInterestCookieAdd = null;
    private static Object sInterestCookieClear = null;
    private static Object sInterestCookieDelete = null;
    private static Object sInterestCookieArrayAll = null;
    private static Object sInterestCookieArrayChange = null;


    private WorkspaceListener() {
            // Registration waits until MATLAB is ready; until then sMatlab is null and no interest
            // is registered.
            Matlab.whenMatlabReady(new Runnable(){
                public void run() {
                    sMatlab = new Matlab();
                    startListeningForWorkspaceEvents();
               }
            });
    }

    public void setEnabled(boolean isEnabled) {
        fIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return fIsEnabled;
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static WorkspaceListener getInstance() {
        if (sThis == null) {
            sThis = new WorkspaceListener();
        }
        return sThis;
    }

    public void completed(int inId, Object inResult) {
        // While disabled, events are dropped, not queued.
        if (!fIsEnabled) {
            return;
        }

        if (inResult instanceof MWMessage) {
            Object eventObj = ((MWMessage) inResult).get("eventid");
            if (eventObj != null) {
                // The eventid is parsed from its string form; a non-numeric value throws
                // NumberFormatException out of this method.
                int iEventCode = new Integer(eventObj.toString());
                // only handle events that we know about; WS_SCOPE is not handled

             if (iEventCode == 1073741824 || // WS_ADD
                        iEventCode == 134217728 || // WS_ARRAY_CHANGE
                        iEventCode == 536870912 || // WS_CLEAR
                        iEventCode == 268435456 || // WS_DELETE
                        iEventCode == 1 // WS_ARRAY_ALL
                        ) {
                     fCallback.postCallback(new CallbackData(this, inResult, iEventCode));
                }
            }
        }
     }

    private void startListeningForWorkspaceEvents(){
        // Guards against running before the ready callback has created sMatlab.
        if (sMatlab != null) {
            sInterestCookieAdd = sMatlab.registerInterest(3, 1073741824, this);
            sInterestCookieClear = sMatlab.registerInterest(3, 536870912, this);
            sInterestCookieDelete = sMatlab.registerInterest(3, 268435456, this);
            sInterestCookieArrayChange = sMatlab.registerInterest(3, 134217728, this);
            sInterestCookieArrayAll = sMatlab.registerInterest(3, 1, this);
        }
    }

    public Callback getCallback() {
        return fCallback;
    }


    /**
     * Payload posted to the callback: the original message in obj and the numeric event code in
     * data.
     */
    static class CallbackData
    {
        public Object obj;
        public int data;
        
        public CallbackData(WorkspaceListener e,Object o,int i)
        {
            obj = o;
            data = i;
        }
    }

        /*
         * Debug method to turn int codes into event names
         */
        private String debuggetEventNameFromCode(int iEventCode) {
            String sEventName = "UNKNOWN";
            switch (iEventCode) {
               case 1073741824:
                   sEventName = "WS_ADD";
                   break;
                case 536870912:
                    sEventName = "WS_CLEAR";
                    break;
                case 1:
                    sEventName = "WS_ARRAY_ALL";
                    break;
                case 134217728:
                     sEventName = "WS_ARRAY_CHANGE";
                     break;
                case 268435456:
                    sEventName = "WS_DELETE";
                    break;
                case -2147483648:
                    sEventName = "WS_SCOPE";
                    break;
                }
            return sEventName;
        }
}
