package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Dispatcher for custom message passing. Dispatches received DataMessages to the correct queue based on the message's ID Note that
 * it is the responsibility of the client of this code to put the desired DataMessage blocking queue into the map.
 */
public class DataMessageDispatcher implements Dispatcher<DataMessage> {
	public static final Class<DataMessage> MESSAGE_CLASS = DataMessage.class;

	private Map<UUID, BlockingQueue<DataMessage>> fQueueMap;

	public DataMessageDispatcher() {
		fQueueMap = new ConcurrentHashMap<UUID, BlockingQueue<DataMessage>>();
	}

	public void dispatch(DataMessage mesg, Instance sender) {
		//Get appropriate queue and send the message
		BlockingQueue<DataMessage> queue = fQueueMap.get(mesg.getID());
		if (queue != null) {
			// BlockingQueue.add throws IllegalStateException if a bounded queue is full.
			queue.add(mesg);
		}
		else {
			//Dispose of unhandled data messages
			mesg.dispose();
		}
	}

	public Class<DataMessage> getRootMessageClass() {
		return MESSAGE_CLASS;
	}
	
	public int getNumberOfActiveQueues() {
		return fQueueMap.size();
	}

	/*
	 * Register the queue to be dispatched to
	 */
	public void registerQueue(UUID id, BlockingQueue<DataMessage> queue) {
		// Registering an existing ID replaces the earlier queue.
		fQueueMap.put(id, queue);
	}

	/*
	 * Remove the queue from the dispatcher.
	 */
	public BlockingQueue<DataMessage> removeQueue(UUID id) {
		return fQueueMap.remove(id);
	}
	
	public BlockingQueue<DataMessage> getQueue(UUID id) {
		return fQueueMap.get(id);
	}
}
