/*
 * Forwards each status update to every registered listener, in order of registration.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class DependencyAnalyzerListenerGroup implements DependencyAnalyzerListener {
	
	private final Collection<DependencyAnalyzerListener> fListeners;
	
	public DependencyAnalyzerListenerGroup() {
		// A copy-on-write list lets listeners be added or removed during a broadcast, even from
		// inside a callback; each loop runs over the list as it stood when the loop began.
		fListeners = new CopyOnWriteArrayList<DependencyAnalyzerListener>();
	}
	
	public void add(DependencyAnalyzerListener listener) {
		// Duplicates are kept, so a listener added twice is called twice per update, and one
		// remove drops only one occurrence.
		fListeners.add(listener);
	}
	
	public void remove(DependencyAnalyzerListener listener) {
		fListeners.remove(listener);
	}
	
	@Override
	public void statusUpdated(String message) {
		for (DependencyAnalyzerListener listener : fListeners) {
			listener.statusUpdated(message);
		}
	}
	
	@Override
	public void statusUpdated(String message, int progress) {
		for (DependencyAnalyzerListener listener : fListeners) {
			listener.statusUpdated(message, progress);
		}
    }
	
}
