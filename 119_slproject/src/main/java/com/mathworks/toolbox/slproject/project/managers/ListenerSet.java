/*
 * Keeps project event listeners in two sets, split by their high-priority flag. An action runs on
 * every high-priority listener first and then on the rest. Both sets are copy-on-write, so adding
 * the same listener twice has no effect and the sets may change while an action runs.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.project.ProjectEventsListener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

class ListenerSet {
	
	private final Collection<ProjectEventsListener> fListenersHighPriority = new CopyOnWriteArraySet<ProjectEventsListener>();
	private final Collection<ProjectEventsListener> fListeners = new CopyOnWriteArraySet<ProjectEventsListener>();
	
	public void addListener(final ProjectEventsListener projectEventsListener) {
		if (projectEventsListener.isHighPriority()) {
			fListenersHighPriority.add(projectEventsListener);
		} else {
			fListeners.add(projectEventsListener);
		}
	}

	/**
	 * The set is chosen by the listener's current isHighPriority answer, so that answer must be
	 * the same as when the listener was added, or the listener will not be found.
	 */
	public void removeListener(final ProjectEventsListener projectEventsListener) {
		if (projectEventsListener.isHighPriority()) {
			fListenersHighPriority.remove(projectEventsListener);
		} else {
			fListeners.remove(projectEventsListener);
		}
	}

	public void removeAllListeners() {
		fListenersHighPriority.clear();
		fListeners.clear();
	}
	
	public void runOnEachListener(final EventBroadCastingProjectManager.ListenerAction listenerAction) {
		runOnListenerSet(listenerAction, fListenersHighPriority);
		runOnListenerSet(listenerAction, fListeners);
	}

	private static void runOnListenerSet(final EventBroadCastingProjectManager.ListenerAction listenerAction,
			final Collection<ProjectEventsListener> listeners) {
		// This iterates a snapshot, so a listener added during the run is not called in this pass.
		for (final ProjectEventsListener listener : listeners) {
			listenerAction.run(listener);
		}
	}
	
}
