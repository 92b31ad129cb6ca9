package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.LimitedQueueExecutor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Maps each {@code ObservableMessage} sequence number to its associated 
 * {@code MessageObservers}, so that a new {@code MessageObserver} can register 
 * with a message's sequence number in order to be notified when its associated 
 * {@code ReturnMessage} is received.
 */
public class ReturnMessageDispatcherImpl implements Dispatcher<ReturnMessage>,
                                                    ObservableMessageRegistry,
                                                    CommunicationObserver {
    private ExecutorService             fDispatchExec;
    private ErrorHandler                fErrorHandler;
    
    /** A map of sequence numbers and source instance ids to a list of
     *  observers that will be notified of the associated return message.
     */
    private final ConcurrentHashMap<Pair<Long, Instance>, List<MessageObserver>> fMessageObserverMap =
            new ConcurrentHashMap<>();

    
    /**
     * Create a minimal functioning ReturnMessageDispatcher.
     * 
     * Note that it is not listening to anything, and the caller is responsible
     * for sending every received message into its Dispatcher interface (which
     * is implemented by this object).
     */
    public static ReturnMessageDispatcherImpl create(ExecutorService dispatchExec, ErrorHandler errorHandler) {
        ReturnMessageDispatcherImpl impl = new ReturnMessageDispatcherImpl(dispatchExec, errorHandler);
        return impl;
    }
    
    /**
     * Create a ReturnMessageDispatcher.
     * 
     * Note that it is not listening to anything, and the caller is responsible
     * for sending every received message into its Dispatcher interface (which
     * is implemented by this object).
     */
    protected ReturnMessageDispatcherImpl(ExecutorService dispatchExec, ErrorHandler errorHandler) {
        // Wraps the given executor. When it rejects a task, dispatch and communicationLost report
        // executorError instead.
        fDispatchExec = new LimitedQueueExecutor(dispatchExec, 50);
        fErrorHandler = errorHandler;
    }


    @Override
    public void dispatch(final ReturnMessage msg, final Instance sourceID) {

        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Received a ReturnMessage with ID:"
                + msg.getOriginalSequenceNumber() + " from src:"
                + sourceID);
        }

        // Replies to one message from different workers use separate keys and separate observer
        // lists.
        Pair<Long, Instance> mapKey = new Pair<Long, Instance>(msg.getOriginalSequenceNumber(), sourceID);
        final List<MessageObserver> obsList;
        // A final message frees its entry. Later messages for that key, or messages with no
        // registered observers, are dropped.
        if (msg instanceof FinalReturnMessage) {
            // remove from message observer map when this is the last message to be dispatched
            obsList = fMessageObserverMap.remove(mapKey);
        } else {
            // otherwise, leave it in the map:
            obsList = fMessageObserverMap.get(mapKey);
        }
        
        if (obsList == null) {
            if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "No observers for message with ID:"
                                + msg.getOriginalSequenceNumber() + " from src:"
                                + sourceID);
            }
            return;
        }
        try {
            // Observers run on the dispatch executor rather than the caller's thread.
            fDispatchExec.execute(new Runnable() {

                public void run() {

                    final MessageObserver[] observers;
                    synchronized (obsList) {
                        observers = obsList.toArray(new MessageObserver[0]);
                    }
                    for (MessageObserver obs : observers) {
                        /*
                         * Protect against any Throwable from an observer.
                         */
                        try {
                            // Null entries are skipped.
                            if (obs != null) {
                                if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                                    PackageInfo.LOGGER.log(DistcompLevel.SIX,
                                            "Message " + msg.getClass().getSimpleName() + 
                                            " " + msg.getOriginalSequenceNumber() + " dispatched to " + obs);
                                }
                                obs.completed(msg, sourceID);
                            }
                        } catch (Throwable t) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "ReturnMessageObserver threw a Throwable.", t);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // On rejection no observer is notified. For a final message its entry has already been
            // removed, so the observers are lost.
            fErrorHandler.executorError(e);
        }

    }

    @Override
    public Class<ReturnMessage> getRootMessageClass() {
        return ReturnMessage.class;
    }

    private final Object                    fNewMessageObserverListLock = new Object();
    private       List<MessageObserver>     fNewMessageObserverList;
    
    {
        // make a new list for MessageObserver registration:
        fNewMessageObserverList =
            Collections.synchronizedList(new LinkedList<MessageObserver>());
    }
    
    /**
     * Register a {@code MessageObserver} for the given message.
     * <p>
     * This implementation handles multi-receipt here, because it's clearer 
     * that way.
     * 
     * @param msg
     *            The observable message
     * @param remotes
     *            The remote participants whose return messages are to be
     *            observed
     * @param obs
     *            The {@code MessageObserver} to be notified of message returns
     */
    @Override
    public void addReturnMessageObserver(ObservableMessage msg,
            Collection<Instance> remotes, MessageObserver obs) {

        // One registration per remote. An empty collection registers nothing, and a remote listed
        // twice gets the observer twice.
        for (Instance i : remotes) {
            addOneReturnMessageObserver(msg, i, obs);
        }

    }
    
    /**
     * Given that the {@code MessageObserver} may register the same message to
     * multiple sources, we calculate the source instance before registration.
     * 
     * @param msg
     *            The observable message
     * @param remoteInstance
     *            The instance source whose return messages are to be observed
     * @param obs
     *            The {@code MessageObserver} to be notified of message returns
     */
    private final void addOneReturnMessageObserver(ObservableMessage msg, Instance remoteInstance,
                                              MessageObserver obs) {
        // Must equal the return message's getOriginalSequenceNumber, or dispatch will not find
        // these observers.
        Pair<Long, Instance> mapKey = new Pair<Long, Instance>(msg.getSequenceNumber(), remoteInstance);
        List<MessageObserver> obsList;
        // Atomically either get the existing list or declare
        // fNewMessageObserverList new (which excludes other threads from using
        // it).
        synchronized (fNewMessageObserverListLock) {
            obsList = fMessageObserverMap.putIfAbsent(mapKey, fNewMessageObserverList);
            if (obsList == null) {
                /*
                 * We won the race. Set up for the next round. Note that in
                 * order to avoid race conditions we must create the new list
                 * inside the synchronized block (and with the right type).
                 */
                obsList = fNewMessageObserverList;
                fNewMessageObserverList = Collections
                        .synchronizedList(new LinkedList<MessageObserver>());
            }
        }

        /* It is safe to add to obsList now as it is accessible from fMessageObserverMap. */
        obsList.add(obs);

        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Size of MessageObserverMap = " + fMessageObserverMap.size());
        }
    }
    
    /**
     * Get the dispatcher projection
     * @return A dispatcher
     */
    @Override
    public Dispatcher<ReturnMessage> getDispatcher() {
        return this; 
    }


    /**
     * Called when no further messages will be delivered to this component
     * and it isn't expected to be reused.
     */
    @Override
    public void destroy() {
        // Drops all observers without notifying them.
        fMessageObserverMap.clear();
    }


    /**
     * Nothing to do when communication is established.
     */
    @Override
    public void communicationEstablished(Instance remoteEndPoint) {
    }


    /**
     * Implements {@code CommunicationObserver}. Notifies the registered
     * {@code MessageObserver} objects to cancel.
     */
    @Override
    public void communicationLost(final Instance remoteEndPoint,
                                  final Throwable reason) {
        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                       "ReturnMessageDispatcherImpl.communicationLost(" + 
                       remoteEndPoint +
                       ", ...)", reason);
            
        }
        // A concurrent key-set view: entries added during the scan may or may not be seen.
        Set<Pair<Long, Instance>> entries = fMessageObserverMap.keySet();

        final List<Pair<List<MessageObserver>, Long>> toNotify = 
            new LinkedList<Pair<List<MessageObserver>, Long>>();
        for (Pair<Long, Instance> p : entries) {
            if (p.getSecond().equals(remoteEndPoint)) {
                List<MessageObserver> obs = fMessageObserverMap.remove(p);
                if (obs != null) {
                    toNotify.add(new Pair(obs, p.getFirst()));
                }
            }
        }

        try {
            // The entries are already removed, so later return messages from this instance find no
            // observers. Aborts are delivered asynchronously.
            fDispatchExec.execute(new Runnable() {

                public void run() {

                    Iterator<Pair<List<MessageObserver>, Long>> iter = 
                        toNotify.iterator();

                    while (iter.hasNext()) {

                        Pair<List<MessageObserver>, Long> aMessageObsPair = 
                            iter.next();
                        long seqNum = aMessageObsPair.getSecond();

                        for (MessageObserver obs : aMessageObsPair.getFirst()) {
                            /*
                             * Protect against any Throwable from an observer.
                             */
                            try {

                                // Observers get only the sequence number and the lost instance,
                                // never a return message.
                                obs.aborted(seqNum, remoteEndPoint);
                            } catch (Throwable t) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE, "ReturnMessageObserver threw a Throwable.", t);
                            }
                        }
                    }

                }
            });
        } catch (RejectedExecutionException e) {
            fErrorHandler.executorError(e);
        }
    }
}
