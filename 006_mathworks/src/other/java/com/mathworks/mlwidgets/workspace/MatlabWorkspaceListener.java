package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Listen for actions from matlab which will dictate any updates to a
 * WorkspaceObserver
 *
 */
public class MatlabWorkspaceListener
{
    /**
     * All members are static; the class is never instantiated.
     */
    private MatlabWorkspaceListener()
    {
    }

    /**
     * add an observer to this listener
     */

    private static void addObserver(Object observer)
    {
        // Emptiness is checked before adding, so registration with MATLAB happens only when the
        // count goes from zero to one.
        boolean b = sCompletionObservers.isEmpty();
        sCompletionObservers.add(observer);
        if (b)
        {
            startListeningForWorkspaceEvents();
        }

        //propogate current information right away
        if (sWhosInformation == null)
        {
            startWhosQueryForNewObserver(observer);
        }
        else
        {
            notifyListener(observer, WorkspaceChange.getArrayAllInstance(), sWhosInformation);
        }
    }

    /**
     * add a CompletionObserver to this listener for specific notification of an
     * event.
     */
    public static void addCompletionObserver(CompletionObserver o)
    {
        addObserver(o);
    }

    /**
     * add a WorkspaceObserver to this listener for general notification of an
     * event.
     */
    public static void addWorkspaceChangeObserver(WorkspaceObserver o)
    {
        addObserver(o);
    }

    /**
     * remove an observer from this observable
     */
    private static void removeObserver(Object observer)
    {
        if (sCompletionObservers.remove(observer) && sCompletionObservers.isEmpty())
        {
            stopListeningForWorkspaceEvents();
        }
    }

    /**
     * remove a CompletionObserver from this observable
     */
    public static void removeCompletionObserver(CompletionObserver o)
    {
        removeObserver(o);
    }

    /**
     * remove a WorkspaceObserver from this observable
     */
    public static void removeWorkspaceChangeObserver(WorkspaceObserver o)
    {
        removeObserver(o);
    }

    /**
     * add ourselves as a CompletionObserver to Matlab. We do this once, only
     * when there are observers on this.
     */
    private static void startListeningForWorkspaceEvents()
    {
        // Timers are created only when absent. stopListeningForWorkspaceEvents nulls them, so a
        // later start builds fresh ones.
        if (sWorkspaceChangeTimer == null)
        {
            sWorkspaceChangeTimer = new Timer(SHORT_DELAY,
                                              new WorkspaceChangeTimerCallback());
            sWorkspaceChangeTimer.setRepeats(false); //the timer only ticks
            // once - do not allow
            // continuous

            sInterpreterFreeTimer = new Timer(INTERPRETER_DELAY,
                                              new InterpreterFreeTimerCallback());
            sInterpreterFreeTimer.setRepeats(false);
        }
        // Each code is a single bit: MIN_VALUE is 0x80000000, and >>> 1 through >>> 4 give
        // 0x40000000 down to 0x08000000; 1 is the lowest bit. Every observer carries its own code,
        // and the switch in recordReceiptOfType must use the same values.
        sInterestCookieScope = sMatlab.registerInterest(3,
                Integer.MIN_VALUE,
                new LocalWorkspaceEventObserver(Integer.MIN_VALUE));
        sInterestCookieAdd = sMatlab.registerInterest(3,
                Integer.MIN_VALUE >>> 1,
                new LocalWorkspaceEventObserver(Integer.MIN_VALUE >>> 1));
        sInterestCookieClear = sMatlab.registerInterest(3,
                Integer.MIN_VALUE >>> 2,
                new LocalWorkspaceEventObserver(Integer.MIN_VALUE >>> 2));
        sInterestCookieDelete = sMatlab.registerInterest(3,
                Integer.MIN_VALUE >>> 3,
                new LocalWorkspaceEventObserver(Integer.MIN_VALUE >>> 3));
        sInterestCookieArrayChange = sMatlab.registerInterest(3,
                Integer.MIN_VALUE >>> 4,
                new LocalWorkspaceEventObserver(Integer.MIN_VALUE >>> 4));
        sInterestCookieArrayAll = sMatlab.registerInterest(3, 1,
                new LocalWorkspaceEventObserver(1));
    }

    /**
     * we keep a timer so that when an event occurs we don't get notified
     * immediately. we wait for SHORT_DELAY ms before querying WHOS, so that
     * multiple events occurring in quick succession result in a single query.
     * If further events arrive while the timer is running, the delay is
     * switched to LONG_DELAY; it returns to SHORT_DELAY when the timer fires.
     */
    private static class WorkspaceChangeTimerCallback implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            workspaceChangeTimerCallback();
        }
    }

    /**
     * remove ourselves as a CompletionObserver to Matlab. We do this once when
     * there are no observers left on this.
     */
    private static void stopListeningForWorkspaceEvents()
    {
        if (sMatlab != null)
        {
            sMatlab.unregisterInterest(sInterestCookieScope);
            sMatlab.unregisterInterest(sInterestCookieAdd);
            sMatlab.unregisterInterest(sInterestCookieClear);
            sMatlab.unregisterInterest(sInterestCookieDelete);
            sMatlab.unregisterInterest(sInterestCookieArrayChange);
            sMatlab.unregisterInterest(sInterestCookieArrayAll);

            // Each timer is stopped before its reference is dropped, so a pending tick does not
            // fire after the listener has stopped.
            sWorkspaceChangeTimer.stop();
            sWorkspaceChangeTimer = null;

            sInterpreterFreeTimer.stop();
            sInterpreterFreeTimer = null;
        }
    }

    private static class LocalWorkspaceEventObserver implements CompletionObserver
    {
        private int fType;

        LocalWorkspaceEventObserver(final int type)
        {
            fType = type;
        }

        public void completed(int n, Object o)
        {
            recordReceiptOfType(fType);
        }
    }

    /**
     * query the whole workspace for a newly added observer
     */
    private static void startWhosQueryForNewObserver(final Object observer)
    {
        waitForInterpreterForWhos(observer, WorkspaceChange.getArrayAllInstance());
    }

    /**
     * start a background task to go get the workspace info
     */
    private static void startWhosQueryForTimer()
    {
        if (hasRecordedReceipts())
        {
            if (sEventLogging)
            {
                log("MatlabWorkspaceListener: " +
                        "requesting WHOS from MATLAB" + NEWLINE);
            }
            
            //Save the information in some local variables.  It should be safe
            //to do this here, and allows the asynchronous update stuff to work
            //even if multiple updates are occurring simultaneously.
            final WorkspaceChange wc = WorkspaceChange.getInstance(sReceivedAdd,
                    sReceivedArrayAll, sReceivedArrayChange, sReceivedClear,
                    sReceivedDelete, sReceivedScope);
            // The flags are copied into wc first and then cleared, so events arriving while the
            // query is pending build up for the next query instead of being lost.
            sReceivedAdd = false;
            sReceivedArrayAll = false;
            sReceivedArrayChange = false;
            sReceivedClear = false;
            sReceivedDelete = false;
            sReceivedScope = false;
            sReceivedANYTHING = false;

            waitForInterpreterForWhos(null, wc);
        }
    }

    private static void recordReceiptOfType(int type)
    {
        if (sEventLogging)
        {
            log("MatlabWorkspaceListener: " + "receiving: " +
                    WorkspaceCommands.getEventNameFromCode(type) + NEWLINE);
        }
        // restart the timer because some event has
        // occurred
        if (sWorkspaceChangeTimer.isRunning())
        {
            sWorkspaceChangeTimer.setInitialDelay(LONG_DELAY);
        }
        // Every event restarts the single-shot timer, so a burst of events produces one whos query
        // after the burst instead of one per event.
        sWorkspaceChangeTimer.restart();

        switch (type)
        {
            case Integer.MIN_VALUE: //SCOPE
            {
                sReceivedScope = true;
                break;
            }
            case 1: // EVENT_ARRAY_ALL
            {
                sReceivedArrayAll = true;
                break;
            }
            case Integer.MIN_VALUE >>> 4: // EVENT_ARRAY_CHANGE
            {
                sReceivedArrayChange = true;
                break;
            }
            case Integer.MIN_VALUE >>> 3: // EVENT_DELETE
            {
                sReceivedDelete = true;
                break;
            }
            case Integer.MIN_VALUE >>> 2: // EVENT_CLEAR
            {
                sReceivedClear = true;
                break;
            }
            case Integer.MIN_VALUE >>> 1: // EVENT_ADD
            {
                sReceivedAdd = true;
                break;
            }
        }
        // Set for every type, including codes that match no case, so any receipt triggers a query
        // when the timer fires.
        sReceivedANYTHING = true;
    }

    public static void workspaceChangeTimerCallback()
    {
        sWorkspaceChangeTimer.setInitialDelay(SHORT_DELAY);
        startWhosQueryForTimer();
    }

    private static boolean hasRecordedReceipts()
    {
        return sReceivedANYTHING;
    }

    /**
     * Get whos information from matlab asynchronously. Matlab evaluates ";"
     * and, once the interpreter is free, the interpreter timer requests the
     * whos information, which is then passed on to the listeners.
     *
     */
    private static void waitForInterpreterForWhos(final Object observer, final WorkspaceChange wc)
    {
        // make all invocations of the callback - pending and future - be known
        // @ notifyListeners stage
        sPreviousWorkspaceChange = wc.merge(sPreviousWorkspaceChange);
        // give matlab something to do from which we have a callback
        sMatlab.eval(";", new InterpreterObserver(new WhosObserver(observer,
                sPreviousWorkspaceChange)));
    }

    private static class InterpreterObserver implements CompletionObserver
    {
        private WhosObserver lWO;

        InterpreterObserver(final WhosObserver whosObserver)
        {
            lWO = whosObserver;
        }

        public void completed(int n, Object o)
        {
            // Only the latest WhosObserver is kept; a pending general one stays general. Each one
            // carries the change merged in waitForInterpreterForWhos, so the latest covers all of
            // them. Restarting the timer merges several completions into one whos request after
            // INTERPRETER_DELAY ms.
            if (sLatestWhosObserver != null && sLatestWhosObserver.fCO == null)
            {
                sLatestWhosObserver = new WhosObserver(null, lWO.fWC);
            }
            else
            {
                sLatestWhosObserver = lWO;
            }
            if (sInterpreterFreeTimer != null)
            {
                sInterpreterFreeTimer.restart();
            }
        }
    }

    /**
     * background task has been completed; request the whos information
     */
    private static class InterpreterFreeTimerCallback implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (sEventLogging)
            {
                log("MatlabWorkspaceListener: " +
                        "requesting WHOS information from MATLAB");
            }

            //We have to clear the static WhosObserver, which allows other
            //updates to keep coming in.
            WhosObserver whosObserver = sLatestWhosObserver;
            // Taking and clearing both fields before feval means changes recorded after this point
            // start a new merge and a new pending observer.
            sLatestWhosObserver = null;
            // This ends the accumulation that waitForInterpreterForWhos builds with merge; the
            // next call starts from this change alone.
            sPreviousWorkspaceChange = null;

            // The result object is passed to whosObserver.completed, which casts it to
            // WhosInformation.
            sMatlab.feval("eval", new String[] { "workspacefunc('getwhosinformation', builtin('whos'));" }, 1,
                    whosObserver);
        }
    }

    /**
     * Records an array-all event, so the whole workspace is queried when the
     * change timer fires.
     */
    static void startWhosQuery()
    {
        if (sEventLogging)
        {
            log("MatlabWorkspaceListener: " +
                    "receiving: startWhosQuery request");
        }
        // Goes through the same debounce path as a real array-all event, so it merges with any
        // events already pending.
        recordReceiptOfType(1);
    }

    private static class WhosObserver implements CompletionObserver
    {
        private Object fCO;

        private WorkspaceChange fWC;

        WhosObserver(final Object whosCookie, final WorkspaceChange wc)
        {
            fCO = whosCookie;
            fWC = wc;
        }

        public void completed(int flags, Object o)
        {
            // get Whos Information
            sWhosInformation = (WhosInformation) o;

            if (sEventLogging)
            {
                log("MatlabWorkspaceListener: " +
                        "received " + sWhosInformation + " from MATLAB" + NEWLINE);
            }

            // a null cookie means notify all listeners.
            if (fCO == null)
            {
                notifyListeners(null, fWC, sWhosInformation);
            }
            else
            {
                notifyListeners(fCO, fWC, sWhosInformation);
            }
        }
    }

    /**
     * Notify all listeners that the workspace has changed
     *
     */
    private static void notifyListeners(final Object observer, final WorkspaceChange wce,
            final WhosInformation wi)
    {
        if (sEventLogging)
        {
            log("MatlabWorkspaceListener: " +
                    "notifying any listeners: " + wce.toString() + NEWLINE);
        }
        // A non-null observer means only the observer that triggered the query is told; the others
        // are skipped.
        if (observer != null) //specific notification
        {
            notifyListener(observer, wce, wi);
            return;
        }

        // Observers must not add or remove observers from inside their callbacks, because the
        // Vector iterator throws ConcurrentModificationException when the list changes during
        // iteration.
        final Iterator itr = sCompletionObservers.iterator();
        Object co;
        while (itr.hasNext())
        {
            co = itr.next();
            notifyListener(co, wce, wi);
        }
    }

    private static void notifyListener(final Object listener, final WorkspaceChange wce,
            final WhosInformation wi)
    {
        // Entries come only from the two public add methods, so anything that is not a
        // WorkspaceObserver is a CompletionObserver. It receives the change summarized as an int
        // and an empty string.
        if (listener instanceof WorkspaceObserver)
        {
            ((WorkspaceObserver) listener).workspaceUpdate(wce, wi);
        }
        else
        {
            ((CompletionObserver) listener).completed(
                    wce.summarizeAsInt(), "");
        }
    }

    /**
     * set whether we log event receipts, and notifications, or not
     */
    public static void setEventLogging(final boolean on)
    {
        sEventLogging = on;
    }

    private static void log(String s)
    {
        Log.printLn(s);
    }

    /** the object which we register' interest with... */
    private static Matlab sMatlab;

    /** cookie identifying our Scope observation */
    private static Object sInterestCookieScope;

    /** cookie identifying our Add observation */
    private static Object sInterestCookieAdd;

    /** cookie identifying our Clear observation */
    private static Object sInterestCookieClear;

    /** cookie identifying our Delete observation */
    private static Object sInterestCookieDelete;

    /** cookie identifying our ArrayAll observation */
    private static Object sInterestCookieArrayAll;

    /** cookie identifying our ArrayChange observation */
    private static Object sInterestCookieArrayChange;

    /** use a timer here to delay notification to completion observers */
    private static Timer sWorkspaceChangeTimer;

    private static Timer sInterpreterFreeTimer;

    private static boolean sReceivedScope;

    private static boolean sReceivedAdd;

    private static boolean sReceivedClear;

    private static boolean sReceivedDelete;

    private static boolean sReceivedArrayAll;

    private static boolean sReceivedArrayChange;

    private static boolean sReceivedANYTHING;

    /**
     * Swing Timer delays are in milliseconds.
     */
    private static final int LONG_DELAY = 160;

    private static final int SHORT_DELAY = 80;

    private static final int INTERPRETER_DELAY = 40;

    /** keep a record of WhosInformation we've got */
    private static WhosInformation sWhosInformation = null;

    /** the latest pending whos observer. */
    private static WhosObserver sLatestWhosObserver;

    private static WorkspaceChange sPreviousWorkspaceChange;

    /** the observers to inform about workspace state */
    private static List sCompletionObservers = new Vector(1);

    private static boolean sEventLogging = false;

    private static final char NEWLINE = '\n';
    static
    {

        // the Matlab instance used for interest registration and evaluation
        sMatlab = new Matlab();
    }
}
