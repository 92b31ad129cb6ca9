package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.LimitedQueueExecutor;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Routes each ReturnMessage to the observers registered for its pair of original sequence number
 * and source instance.
 */
public class ReturnMessageDispatcherImpl implements Dispatcher<ReturnMessage>, ObservableMessageRegistry {

    private ExecutorService fDispatchExec;
    
    private ErrorHandler fErrorHandler;
    
    /**
     * Group of observers; indexed by original sequence number of the command
     * together with the source instance.
     */
    private ConcurrentHashMap<Pair<Long,Instance>, List<MessageObserver>> fMessageObserverMap;


    /**
     * Factory method; the dispatcher processes ReturnMessage objects
     * on a limited queue over the given executor.
     */
    public static ReturnMessageDispatcherImpl create(ExecutorService execService, ErrorHandler errorHandler) {
        return new ReturnMessageDispatcherImpl(execService, errorHandler);
    }

    
    protected ReturnMessageDispatcherImpl(ExecutorService execService, ErrorHandler errorHandler) {
        fMessageObserverMap = new ConcurrentHashMap<Pair<Long,Instance>, List<MessageObserver>>();
        // Grab the executor that will be used to invoke callbacks on the command listeners.
        fDispatchExec = new LimitedQueueExecutor(execService, 50);
        fErrorHandler = errorHandler; 
    }

    
    /**
     * Handles an arriving ReturnMessage object.
     *  
     * @param msg the ReturnMessage that arrived
     * @param sourceID the Lab or Client that the Return message came from.
     */
    public void dispatch(final ReturnMessage msg, final Instance sourceID) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Received a ReturnMessage with ID:" + msg.getOriginalSequenceNumber() + " from src:" + sourceID);
        final Pair<Long, Instance> pair = new Pair<Long, Instance>(msg.getOriginalSequenceNumber(), sourceID);
        final List<MessageObserver> obsList;
        if (msg instanceof FinalReturnMessage) {
            // A FinalReturnMessage removes the entry, so it is the last message these observers
            // get; later messages for the same pair find no observers. Other messages leave the
            // entry in place.
            obsList = fMessageObserverMap.remove(pair);
        } else {
            obsList = fMessageObserverMap.get(pair);
        }
        // Messages that arrive before any registration, or after the final one, are only logged.
        if (obsList == null) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "No observers for message with ID:" + msg.getOriginalSequenceNumber() + " from src:" + sourceID);
            return;
        }
        
        try {
            // Queue listeners for the same message in a single block
            fDispatchExec.execute(new Runnable() {
                public void run() {
                    final MessageObserver[] observers;
                    synchronized (obsList) {
                        observers = obsList.toArray(new MessageObserver[0]);
                    }
                    for (MessageObserver observer : observers) {
                        try {
                            if (observer != null) {
                                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Message "+msg.getClass().getSimpleName()+" "+msg.getOriginalSequenceNumber()+" dispatched to "+observer);
                                observer.completed(msg, sourceID);
                            }
                        } catch (Throwable e) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE,"ReturnMessageObserver threw a Throwable.", e);
                        }
                    } 
                } // public void run() {
            });
        } catch (RejectedExecutionException re) {
            // On rejection no observer sees this message; for a final message its entry is already
            // gone from the map.
            fErrorHandler.executorError(re);
        }
    } // dispatch

    
    /**
     * List that will be placed in the map for the next newly observed message.
     */
    private final Object fNewMessageObserverListLock = new Object(); 
    /**
     * A spare list kept ready for putIfAbsent; it is replaced only after it has actually been
     * inserted into the map.
     */
    private List<MessageObserver> fNewMessageObserverList = Collections.synchronizedList(new LinkedList<MessageObserver>());
    
    /**
     * Registers an observer for the return messages of the given message from the given instance.
     */
    public void addReturnMessageObserver(ObservableMessage omsg, Instance target, MessageObserver observer) {
        Pair<Long,Instance> pair = new Pair<Long, Instance>(omsg.getSequenceNumber(), target); 
        
        List<MessageObserver> list;
        // The lock makes insert-then-replace of the spare list atomic, so one list object never
        // ends up under two keys.
        synchronized (fNewMessageObserverListLock) {
            list = fMessageObserverMap.putIfAbsent(pair, fNewMessageObserverList);
            if (list == null) {
                list= fNewMessageObserverList;
                fNewMessageObserverList = Collections.synchronizedList(new LinkedList<MessageObserver>());
            }
        }
        // Added outside the lock; the list is synchronized, so concurrent registrations for the
        // same pair all land in it.
        list.add(observer);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Size of MessageObserverMap = "+fMessageObserverMap.size());
    }

    
    public MessageObserver removeMessageObserver(MCommand omsg, int labIndex) {
        // Not implemented.
        return null;
    }

    public Dispatcher<ReturnMessage> getDispatcher() {
        return this;
    }

    public void destroy() {
        // Drops every registration; later messages find no observers and are only logged.
        this.fMessageObserverMap.clear();
    }
}
