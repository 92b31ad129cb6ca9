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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Dispatches ReturnMessages to the observers registered for their original
 * sequence number and source instance, using a bounded dispatch executor.
 */
public class ReturnMessageDispatcherImpl implements Dispatcher<ReturnMessage>, ObservableMessageRegistry, CommunicationObserver {
    private ExecutorService fDispatchExec;
    //  The fErrorHandler is used when LimitedQueueExecutor throws a RejectedExecutionExecption
    private ErrorHandler fErrorHandler;

    public static ReturnMessageDispatcherImpl create(ExecutorService dispatchExec, ErrorHandler errorHandler) {
        return new ReturnMessageDispatcherImpl(dispatchExec, errorHandler);
    }

    protected ReturnMessageDispatcherImpl(ExecutorService dispatchExec, ErrorHandler errorHandler) {
        // Dispatches never run on the calling thread: they go through a LimitedQueueExecutor
        // capped at sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS (50). When that executor refuses a
        // task with RejectedExecutionException, both dispatch and communicationLost pass it to
        // fErrorHandler.
        fDispatchExec = new LimitedQueueExecutor(dispatchExec, SessionConstants.sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS);
        fErrorHandler = errorHandler;
    }
    
    // -----------------------------------------------------------------
    // Map from <MessageNumber, Instance> onto MessageObserver
    // -----------------------------------------------------------------

    /**
     * Maps each execution response (which is target)based on two pieces of information.
     * <ul>
     * <li> the sequence number of the original message (as a Long) </li> (Note that this is not globally
     * unique across the cluster since it is a per-instance counter.
     * <li> the globally unique ID for the object sending this data (lab) (as an Instance)
     * </ul>
     */
    private final ConcurrentHashMap<Pair<Long, Instance>, List<MessageObserver>> fMessageObserverMap = new ConcurrentHashMap<Pair<Long, Instance>, List<MessageObserver>>();

    public Class<ReturnMessage> getRootMessageClass() {
        return ReturnMessage.class;
    }

    public void dispatch(final ReturnMessage msg, final Instance sourceID) {
        // Debug information about the ReturnMessageDispatcher
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Received a ReturnMessage with ID:" + msg.getOriginalSequenceNumber() + " from src:" + sourceID);
        
        // Get the current message observers based on this Message Id and Instance
        final List<MessageObserver> obsList;
        
        // Sequence numbers are only unique per instance, so the source instance is part of the
        // key. It must match the destination used at registration in addOneReturnMessageObserver.
        Pair<Long, Instance> pair = new Pair<Long, Instance>(msg.getOriginalSequenceNumber(), sourceID);

        // A final reply removes the entry, so its observers see no later reply for this key. Any
        // other reply leaves the entry registered. The remove is atomic, so only one final reply
        // can obtain the list.
        if (msg instanceof FinalReturnMessage) {
            obsList = fMessageObserverMap.remove(pair);
        } else {
            obsList = fMessageObserverMap.get(pair);
        }

        // Debug information about the ReturnMessageDispatcher
        if (obsList == null) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "No observers for message with ID:" + msg.getOriginalSequenceNumber() + " from src:" + sourceID);
        } else {
            // We queue up our list of observers in a runnable 
            // and add it to the appropriate dispatchExec queue
            try {
            	// Observers are called on the executor thread, after dispatch has returned.
            	fDispatchExec.execute(new Runnable() {
            		public void run() {
            			final MessageObserver[] observers;
            			synchronized (obsList) {
            				observers = obsList.toArray(new MessageObserver[0]);
            			}
            			for(final MessageObserver observer : observers) {
            				try {
            					// Null entries in the list are skipped rather than failing the
            					// loop.
            					if (observer != null) {
            						PackageInfo.LOGGER.log(DistcompLevel.SIX, "Message " + msg.getClass().getSimpleName() + " " + msg.getOriginalSequenceNumber() + " dispatched to " + observer);
                                			observer.completed(msg, sourceID);
            					}

            				} catch (Throwable e) {
            					// We catch throwables because we don't want a runaway
            					// observer to stop the loop.
            					PackageInfo.LOGGER.log(DistcompLevel.ONE, "ReturnMessageObserver threw a Throwable.", e);
            				}
            			}
            		}
            	});
            } catch (RejectedExecutionException e) {
            	// On rejection no observer is told of this message. For a final reply the map
            	// entry has already been removed.
            	fErrorHandler.executorError(e);
            }
        }
    }

    /** 
     * Spare list offered to putIfAbsent in addOneReturnMessageObserver; it is
     * replaced by a fresh list whenever it has been inserted into the map.
     */
    private final Object fNewMessageObserverListLock = new Object();
    private List<MessageObserver> fNewMessageObserverList = Collections.synchronizedList(new LinkedList<MessageObserver>());
             
    
    /**
     * The same observer is registered once per recipient, each under its own key. An empty
     * collection registers nothing.
     */
    public void addReturnMessageObserver(ObservableMessage msg, Collection<Instance> receipients, MessageObserver observer) {
        for (final Instance recipient : receipients) {
            addOneReturnMessageObserver(msg, recipient, observer);
        }
    }

    /**
     * The key pairs this message's sequence number with the destination. Replies come back
     * carrying it as their original sequence number, with that destination as their source.
     */
    private void addOneReturnMessageObserver(ObservableMessage msg, Instance destination, MessageObserver observer) {
        Pair<Long, Instance> pair = new Pair<Long, Instance>(msg.getSequenceNumber(), destination);

        // NOTE this code depends on fMessageObserverMap having concurrentPut with "putIfAbsent" operation
        List<MessageObserver> list = null;
    	
        // The lock makes the offer and the replacement of the spare list one step. Without it, two
        // threads could insert the same spare list under different keys, and observers would be
        // shared between them.
        synchronized(fNewMessageObserverListLock){
			list = fMessageObserverMap.putIfAbsent(pair, fNewMessageObserverList);
			if (list == null) {
				list = fNewMessageObserverList;
				fNewMessageObserverList = Collections.synchronizedList(new LinkedList<MessageObserver>());
			}
        }
        
        // The add happens outside the lock because the list is itself synchronized.
        list.add(observer);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Size of MessageObserverMap = " + fMessageObserverMap.size());
    }

    public Dispatcher<ReturnMessage> getDispatcher() {
        return this;
    }

    /**
     * Registered observers are dropped without being notified.
     */
    public void destroy() {
        fMessageObserverMap.clear();
    }

    /**
     * A new connection has no pending replies, so nothing is done.
     */
    public void communicationEstablished(Instance remoteEndPoint) {
    }

    /**
     * Every entry whose instance is the lost endpoint is removed. Its observers are then told, on
     * the executor, that the original message was aborted.
     */
    public void communicationLost(final Instance remoteEndPoint, Throwable reason) {
    	PackageInfo.LOGGER.log(DistcompLevel.FOUR, "ReturnMessageDispatcherImpl.communicationLost(" + remoteEndPoint + ", ...)", reason);
    	
    	// Get all the map entries that involve the instance that we just lost contact with.
        Set<Pair<Long, Instance>> keys = fMessageObserverMap.keySet();
        final List<Pair<List<MessageObserver>, Long>> toNotify = new LinkedList<Pair<List<MessageObserver>, Long>>();

        // We store off the information about the ones we want to notify.
        for (Pair<Long, Instance> pair : keys) {
        	if (pair.getSecond().equals(remoteEndPoint)) {
        		// Removing the entry means a late reply from that instance finds no observers.
        		List<MessageObserver> observers = fMessageObserverMap.remove(pair);
        		if (observers != null) {
        			toNotify.add(new Pair<List<MessageObserver>, Long>(observers, pair.getFirst()));
        		}
        	}
        }

        // A single task notifies all collected lists. It is submitted even when nothing matched.
        try {
        	fDispatchExec.execute(new Runnable() {
        		public void run() {
        			for( Pair<List<MessageObserver>, Long> entry : toNotify ) {
        				long originalSequenceNumber = entry.getSecond();
        				for( MessageObserver listener : entry.getFirst() ) {
        					try {
        						listener.aborted(originalSequenceNumber, remoteEndPoint);
        					} catch (Throwable e) {
        						// We catch throwables because we don't want a runaway
        						// observer to stop the loop.
        						PackageInfo.LOGGER.log(DistcompLevel.ONE, "ReturnMessageObserver threw a Throwable.", e);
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
