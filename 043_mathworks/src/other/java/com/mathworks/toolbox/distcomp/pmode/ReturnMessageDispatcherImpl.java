package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Executor;
import com.mathworks.toolbox.distcomp.util.LimitedQueueExecutor;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * ReturnMessage based dispatcher. Keeps track of instances (observable
 * messages) which are waiting for return message/s by keeping track of
 * sequence numbers. And handles termination of these instances by tracking of
 * final return messages.
 */
class ReturnMessageDispatcherImpl implements Dispatcher<ReturnMessage>,
	ObservableMessageRegistry {

    /**
     * Wraps the supplied executor in a cap before storing it, so callers of create always get a
     * bounded dispatcher.
     */
    static ReturnMessageDispatcherImpl create(Executor dispatchExec,
	    ErrorHandler errorHandler) {
	return new ReturnMessageDispatcherImpl(dispatchExec, errorHandler);
    }

    private Executor fDispatchExec;

    private ErrorHandler fErrorHandler;

    /**
     * Keyed by (sequence number of the sent message, instance it was sent to). All observers
     * registered under one key share one list.
     */
    private ConcurrentHashMap<Pair<Long, ProcessInstance>, List<MessageObserver>> fMessageObserverMap;

    protected ReturnMessageDispatcherImpl(Executor dispatchExec,
	    ErrorHandler errorHandler) {
	fMessageObserverMap = new ConcurrentHashMap<Pair<Long, ProcessInstance>, List<MessageObserver>>();
	// Dispatch jobs go through this wrapper with a limit taken from
	// sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS (50), not straight onto the caller's executor.
	fDispatchExec = new LimitedQueueExecutor(dispatchExec,
		SessionConstants.sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS);
	fErrorHandler = errorHandler;
    }

    public void dispatch(final ReturnMessage returnMessage,
	    final ProcessInstance source) {
	PackageInfo.LOGGER.log(DistcompLevel.SIX,
		"Received a ReturnMessage with ID:"
			+ returnMessage.getOriginalSequenceNumber()
			+ " from src:" + source);
	// The original sequence number of the message being answered, paired with the sender, must
	// equal the key built in addReturnMessageObserver from getSequenceNumber() and the lab.
	// Otherwise the reply finds no observers.
	Pair<Long, ProcessInstance> pair = new Pair<Long, ProcessInstance>(
		returnMessage.getOriginalSequenceNumber(), source);
	final List<MessageObserver> obsList;
	if (returnMessage instanceof FinalReturnMessage) {
	    /*
	     * A FinalReturnMessage removes the observer list from the
	     * 'MessageObserver' map, so no further return messages for this
	     * instance are dispatched.
	     */
	    obsList = fMessageObserverMap.remove(pair);
	} else {
	    obsList = fMessageObserverMap.get(pair);
	}
	// if no observers were registered then just return
	if (obsList == null) {
	    // Replies with no registered observers are dropped without notice. This includes replies
	    // arriving after a FinalReturnMessage or after destroy().
	    return;
	}

	try {
	    // Observers run on the dispatch executor, not on the thread that received the message, in
	    // the order they were added.
	    fDispatchExec.execute(new Runnable() {
		public void run() {
		    final MessageObserver[] observers;
		    synchronized (obsList) {
			observers = obsList.toArray(new MessageObserver[0]);
		    }
		    for (MessageObserver obs : observers) {
			try {
			    // Null observers in the list are skipped rather than failing the whole dispatch.
			    if (obs != null) {
				obs.completed(returnMessage, source);
			    }
			} catch (Throwable t) {
			    // disregard anything thrown by observer to
			    // avoid affecting dispatch
			    PackageInfo.LOGGER
				    .log(DistcompLevel.ONE,
					    "ReturnMessageObserver threw a Throwable.",
					    t);
			}
		    }
		}
	    });
	} catch (Executor.ExecutorDestroyedException e) {
	    // If the executor is already destroyed, no observer hears of this message and the error
	    // handler is told instead.
	    fErrorHandler.executorError(e);
	}
    }

    /**
     * Used to protect against a race condition where a MessageObserver gets
     * the wrong List<MessageObserver> added.
     */
    private final Object fNewMessageObserverListLock = new Object();

    /**
     * Prepared observer list that is put into fMessageObserverMap when a key
     * is registered for the first time.
     */
    private List<MessageObserver> fNewMessageObserverList = Collections
	    .synchronizedList(new LinkedList<MessageObserver>());

    /**
     * Adds return message observer for a message, will get called with each
     * return message from the source lab for the message sent. FinalReturnMsg
     * results in natural removal of observer and stops further calls.
     */
    public void addReturnMessageObserver(ObservableMessage message,
	    ProcessInstance lab, MessageObserver returnMsgObserver) {
	Pair<Long, ProcessInstance> pair = new Pair<Long, ProcessInstance>(
		message.getSequenceNumber(), lab);
	List<MessageObserver> mostRecentListForThisLab;
	// fNewMessageObserverListLock guards against a race condition
	// where a MessageObserver gets the wrong List<MessageObserver> added.
	synchronized (fNewMessageObserverListLock) {
	    // The lock makes the insert and the swap below one step. Without it, two threads could
	    // install the same prepared list under two different keys, and each key would receive the
	    // other's observers.
	    mostRecentListForThisLab = fMessageObserverMap
		    .putIfAbsent(pair, fNewMessageObserverList);
	    /*
	     * if mostRecentListForThisLab is null then previous value was not
	     * present, hence we should replace fNewMessageObserverList with a
	     * new list.
	     */
	    if (mostRecentListForThisLab == null) {
		mostRecentListForThisLab = fNewMessageObserverList;
		// prepare a new observer list for the next registration
		fNewMessageObserverList = Collections
			.synchronizedList(new LinkedList<MessageObserver>());
	    }
	}
	// add observer to the observer list.
	mostRecentListForThisLab.add(returnMsgObserver);
	PackageInfo.LOGGER.log(DistcompLevel.SIX,
		"Size of MessageObserverMap = " + fMessageObserverMap.size());
    }

    public MessageObserver removeMessageObserver(MCommand message, int lab) {
	// Not supported; always returns null
	return null;
    }

    public Dispatcher<ReturnMessage> getDispatcher() {
	return this;
    }

    public void destroy() {
	// Drops every pending observer without calling it. Later replies find no list and are ignored.
	fMessageObserverMap.clear();
    }

}
