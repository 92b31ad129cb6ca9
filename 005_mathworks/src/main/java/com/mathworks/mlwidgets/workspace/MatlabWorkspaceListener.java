/*
 * Tracks changes to the MATLAB workspace and hands a fresh "whos" listing to registered observers.
 * When the engine is available, the first observer added registers interest in six workspace event
 * codes and starts a 300 ms timer. Removing the last observer unregisters them and stops the
 * timer. Engine events are not answered one by one: each records a pending type in sType, and the
 * timer turns it into a single "whos" evaluation whose output becomes the shared snapshot
 * sWhosString before observers are notified. A CompletionObserver gets the type and raw text
 * directly. A WorkspaceObserver gets a WorkspaceChange and a WhosInformation through
 * Matlab.whenMatlabIdle.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * All state is static. The single instance exists so the inner observer classes can be created
 * through sThis.new.
 */
public class MatlabWorkspaceListener {
    // Workspace interest category and event codes
    private static final int WORKSPACE_INTEREST = 3;
    /**
     * The six event codes are distinct values, so each maps to one case in getEventNameFromCode
     * and to one WorkspaceChange flag in notifyListener.
     */
    private static final int WS_SCOPE = Integer.MIN_VALUE;
    private static final int WS_ADD = 1073741824;
    private static final int WS_CLEAR = 536870912;
    private static final int WS_DELETE = 268435456;
    private static final int WS_ARRAY_CHANGE = 134217728;
    /**
     * Also serves as the full-refresh type, used for new observers and when differing events are
     * merged.
     */
    private static final int WS_ARRAY_ALL = 1;

    /**
     * Stays null when the engine is unavailable. Then no interest is registered, no timer starts
     * and no query runs.
     */
    private static Matlab sMatlab;
    private static Object    sInterestCookieScope;
    private static Object    sInterestCookieAdd;
    private static Object    sInterestCookieClear;
    private static Object    sInterestCookieDelete;
    private static Object    sInterestCookieArrayAll;
    private static Object    sInterestCookieArrayChange;
    private static Timer     sTimer;
    private static int sLastHashCode;
    /**
     * Stays null until the first query completes, so an observer notified before then receives
     * null.
     */
    private static String sWhosString = null;
    /**
     * Holds CompletionObservers and WorkspaceObservers together. Vector keeps duplicates, so an
     * observer added twice is notified twice per dispatch.
     */
    private static Vector sCompletionObservers = new Vector();
    private static MatlabWorkspaceListener sThis;

    private static final int NO_EVENT = -10;
    /**
     * Holds NO_EVENT when nothing is pending. It is volatile because event callbacks write it
     * while the Timer's own thread reads and clears it.
     */
    private static volatile int sType = NO_EVENT;


    /**
     * Optional trace sinks. When set, event names go to the first stream and raw whos output to
     * the second.
     */
    private static OutputStream sEventStream = null;
    private static OutputStream sContentStream = null;


    /**
     * Records itself in sThis so the static methods can create inner observers. The engine handle
     * is created only if Matlab.isMatlabAvailable().
     */
    private MatlabWorkspaceListener () {
        sThis = this;
        if (Matlab.isMatlabAvailable() && sMatlab == null) {
            sMatlab = new Matlab();
        }
    }

    public static void addCompletionObserver(CompletionObserver co) {
        addObserver(co);
    }

    /**
     * A WorkspaceObserver hears of the same queries as a CompletionObserver, as the change and
     * the snapshot of the workspace read from the "whos" output.
     */
    public static void addWorkspaceChangeObserver(WorkspaceObserver o) {
        addObserver(o);
    }

    public static void removeWorkspaceChangeObserver(WorkspaceObserver o) {
        removeObserver(o);
    }

    /**
     * The first observer starts listening and gets its own immediate whos query. Later observers
     * receive the cached snapshot at once with type WS_ARRAY_ALL, without a new query.
     */
    private static void addObserver(Object co) {
        if (sThis == null) {
            new MatlabWorkspaceListener();
        }

        // Emptiness must be checked before adding, because afterwards the size is never zero.
        boolean wasEmpty = (sCompletionObservers.size() == 0);

        sCompletionObservers.add(co);

        if (wasEmpty) {
            startListeningForWorkspaceEvents();
            startWhosQuery(co, WS_ARRAY_ALL);
        } else {
            notifyListener(co, WS_ARRAY_ALL);
        }
    }

    public static void removeCompletionObserver(CompletionObserver co) {
        removeObserver(co);
    }

    private static void removeObserver(Object co) {
        if (sThis != null) {
            // Listening stops only when an element was actually removed and the list is left
            // empty. Removing an unknown observer changes nothing.
            if (sCompletionObservers.removeElement(co) && sCompletionObservers.size() == 0) {
                stopListeningForWorkspaceEvents();
            }
        }
    }

    private static void startListeningForWorkspaceEvents() {
        if (sMatlab != null ) {

            // Each code gets its own WorkspaceChangeObserver carrying that code. The returned
            // cookies are kept for unregisterInterest.
            sInterestCookieScope =
                sMatlab.registerInterest(WORKSPACE_INTEREST,
                    WS_SCOPE,
                        sThis.new WorkspaceChangeObserver(WS_SCOPE));

            sInterestCookieAdd =
                sMatlab.registerInterest(WORKSPACE_INTEREST,
                    WS_ADD,
                        sThis.new WorkspaceChangeObserver(WS_ADD));

            sInterestCookieClear =
                    sMatlab.registerInterest(WORKSPACE_INTEREST,
                        WS_CLEAR,
                            sThis.new WorkspaceChangeObserver(WS_CLEAR));

            sInterestCookieDelete =
                    sMatlab.registerInterest(WORKSPACE_INTEREST,
                        WS_DELETE,
                            sThis.new WorkspaceChangeObserver(WS_DELETE));

            sInterestCookieArrayChange =
                    sMatlab.registerInterest(WORKSPACE_INTEREST,
                        WS_ARRAY_CHANGE,
                            sThis.new WorkspaceChangeObserver(WS_ARRAY_CHANGE));

            sInterestCookieArrayAll =
                    sMatlab.registerInterest(WORKSPACE_INTEREST,
                        WS_ARRAY_ALL,
                        sThis.new WorkspaceChangeObserver(WS_ARRAY_ALL));



            // The timer first fires after 300 ms and then every 300 ms, so a burst of events
            // within one period leads to a single whos query.
            if (sTimer == null) {
                sTimer = new Timer();
                sTimer.schedule(new TimerTask() {
                    public void run() {
                        MatlabWorkspaceListener.timerCallback();
                    }
                }, 300, 300);
            }
        }
    }

    private static void stopListeningForWorkspaceEvents() {
        if (sMatlab != null ) {
            sMatlab.unregisterInterest(sInterestCookieScope);
            sMatlab.unregisterInterest(sInterestCookieAdd);
            sMatlab.unregisterInterest(sInterestCookieClear);
            sMatlab.unregisterInterest(sInterestCookieDelete);
            sMatlab.unregisterInterest(sInterestCookieArrayChange);
            sMatlab.unregisterInterest(sInterestCookieArrayAll);
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and the
            // next start creates a new timer.
            sTimer.cancel();
            sTimer = null;
        }
    }

    class WorkspaceChangeObserver implements CompletionObserver {

        int fType;

        WorkspaceChangeObserver(int type) {
            fType = type;
        }

        /**
         * The callback's own arguments are ignored. A whos query is queued for the code this
         * observer was registered with.
         */
        public void completed(int type, Object obj) {

            if (sEventStream != null) {
                try {
                sEventStream.write(
                  new StringBuffer().
                    append("Receiving: ").
                    append(MatlabWorkspaceListener.this.getEventNameFromCode(fType)).
                    append("\n").toString().getBytes());
                sEventStream.flush();
                } catch (IOException ioe) {
                    System.out.println(ioe);
                }
            }
            startWhosQuery(null, fType);
        }
    }

    /**
     * With an observer, the query runs at once for that observer only. With null, the type is
     * merged into the pending one: WS_ADD then WS_ADD stays WS_ADD, while WS_ADD then WS_DELETE
     * becomes WS_ARRAY_ALL, and nothing runs until the timer fires.
     */
    private static void startWhosQuery(Object co, int fType) {
        if (co != null) {
            startWhosQueryImmediately(co, fType);
        } else {
            // Pending events are coalesced and run by the timer; differing events collapse to WS_ARRAY_ALL.
            if (fType != sType) {
                if (sType == NO_EVENT) {
                    sType = fType;
                } else {
                  sType = WS_ARRAY_ALL;
                }
            }
        }
    }

    public static void timerCallback() {
        if (sType != NO_EVENT) {
            // The pending type is taken and cleared before querying, so events arriving during the
            // query are queued for the next tick.
            int type = sType;
            sType = NO_EVENT;
            startWhosQueryImmediately(null, type);
        }
    }

    private static void startWhosQueryImmediately(Object co, int fType) {
        // The result arrives later in WhosObserver.completed. Without an engine, nothing is
        // queried and no observer is notified.
        if (sMatlab != null) {
            sMatlab.eval("whos",
                sThis.new WhosObserver(co, fType));
        }
    }

    static void startWhosQuery() {
        // Queues a full refresh for the next timer tick rather than querying at once.
        startWhosQuery(null, WS_ARRAY_ALL);
    }

    class WhosObserver implements CompletionObserver {

        Object fCO;
        int fType;

        public WhosObserver(Object co, int type) {
            fCO = co;
            fType = type;
        }

        public void completed(int which, Object obj) {
            // Expects the eval result to be the whos text as a String.
            String whos = (String) obj;

            if (sContentStream != null) {
                try {
                  sContentStream.write("WHOS output follows\n".getBytes());
                  sContentStream.write(whos.getBytes());
                  sContentStream.write("\nWHOS output complete\n".getBytes());
                  sContentStream.flush();
                } catch (IOException ioe) {
                    System.out.println(ioe);
                }
            }

            int hashCode = whos.hashCode();

            // The snapshot and its hash are replaced when the hash differs or nothing is stored
            // yet. Listeners are notified in either branch, always with the stored snapshot.
            if (hashCode != sLastHashCode || sWhosString == null) {
                sLastHashCode = hashCode;
                sWhosString = whos;
                MatlabWorkspaceListener.this.notifyListeners(fCO, fType);
            } else {
                MatlabWorkspaceListener.this.notifyListeners(fCO, fType);
            }
        }
    }

    private void notifyListeners(Object co, int fType) {
        // A null observer means the query came from an engine event, so every registered observer
        // is told. Otherwise only the observer that asked is told.
        if (co == null) {
            if (sEventStream != null) {
            try {
            sEventStream.write(
              new StringBuffer().
                append("Dispatch:  ").
                  append(MatlabWorkspaceListener.this.getEventNameFromCode(fType)).
                    append("\n").toString().getBytes());
                    sEventStream.flush();
                    } catch (IOException ioe) {
                        System.out.println(ioe);
                    }
                }
            Enumeration en = sCompletionObservers.elements();

            while (en.hasMoreElements()) {
                notifyListener(en.nextElement(), fType);
            }
        } else {
            notifyListener(co, fType);
        }
    }

    /**
     * A WorkspaceObserver is told on the engine thread (its updates may call into the engine at once),
     * with the snapshot of this moment.
     */
    private static void notifyListener(Object co, int fType) {
        // Exactly one WorkspaceChange flag matches a known fType, and WS_ARRAY_ALL sets only its
        // own flag. A CompletionObserver is instead called directly on the current thread with the
        // raw text.
        if (co instanceof WorkspaceObserver) {
            final WorkspaceObserver observer = (WorkspaceObserver) co;
            final WorkspaceChange change = WorkspaceChange.getInstance(fType == WS_ADD, fType == WS_ARRAY_ALL,
                    fType == WS_ARRAY_CHANGE, fType == WS_CLEAR, fType == WS_DELETE, fType == WS_SCOPE);
            final WhosInformation whos = new WhosInformation(sWhosString);
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    observer.workspaceUpdate(change, whos);
                }
            });
        } else {
            ((CompletionObserver) co).completed(fType, sWhosString);
        }
    }

    /**
     * Used only for the trace stream text. Codes outside the six yield UNKNOWN.
     */
    private String getEventNameFromCode(int code) {
        String rslt = "UNKNOWN";
        switch (code) {
        case WS_SCOPE     :  rslt = "WS_SCOPE"; break;
        case WS_ADD       :  rslt = "WS_ADD"; break;
        case WS_CLEAR     :  rslt = "WS_CLEAR"; break;
        case WS_DELETE    :  rslt = "WS_DELETE"; break;
        case WS_ARRAY_CHANGE :  rslt = "WS_ARRAY_CHANGE"; break;
        case WS_ARRAY_ALL    :  rslt = "WS_ARRAY_ALL"; break;
        }

        return rslt;
    }

    /**
     * Passing null turns the event trace off, since every write first checks for null.
     */
    public static void setEventOutputStream(OutputStream os) {
        sEventStream = os;
    }

    public static void setContentOutputStream(OutputStream os) {
        sContentStream = os;
    }



}
