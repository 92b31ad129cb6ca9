package com.mathworks.toolbox.cmlinkutils.collections;

import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Convenience class for maintaining a number of disposable objects and disposing them in bulk
 */
public class DisposableGroup implements Disposable {
	/**
	 * A copy-on-write list lets disposables be added while dispose iterates. An item added during
	 * a dispose pass is not visited in that pass.
	 */
	private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

	public void add(final Disposable disposable) {
		fDisposables.add(disposable);
	}

	@Override
	public void dispose() {
		for (Disposable disposable : fDisposables) {
			disposable.dispose();
		}
	}
}
