/*
 * Wraps a TerminationClient and announces its calls to listeners. cancel and reset first go to the
 * delegate, then to each registered Listener in the order it was added. The CopyOnWriteArrayList
 * lets listeners be added while a broadcast is running, since each loop walks a snapshot of the
 * list.
 */
package com.mathworks.toolbox.shared.computils.tasks;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A termination client with event broadcasting.
 */

public class EventBroadcastingTerminationClient implements TerminationClient {

	private final TerminationClient fDelegate;
	private final Collection<Listener> fListeners;
	
	public EventBroadcastingTerminationClient(final TerminationClient delegate) {
		fDelegate = delegate;
		fListeners = new CopyOnWriteArrayList<>();
	}
	
	public void add(final Listener listener) {
		fListeners.add(listener);
	}

	@Override
	public void cancel() {
		fDelegate.cancel();
		
		broadcastOnListener(new Interactor() {
			@Override
			public void interact(final Listener listener) {
				listener.cancel();
			}
		});
	}

	@Override
	public void reset() {
		fDelegate.reset();
		
		broadcastOnListener(new Interactor() {
			@Override
			public void interact(final Listener listener) {
				listener.reset();
			}
		});
	}

	/**
	 * A listener is itself a TerminationClient, so it receives the same cancel and reset calls.
	 */
	public interface Listener extends TerminationClient { }

	private interface Interactor {
		void interact(final Listener listener);
	}
	
	/**
	 * Nothing catches exceptions here, so a listener that throws stops the rest from being called.
	 */
	private void broadcastOnListener(final Interactor interactor) {
		for (Listener listener : fListeners) {
			interactor.interact(listener);
		}
	}

}
