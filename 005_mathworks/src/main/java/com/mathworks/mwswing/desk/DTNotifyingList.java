/*
 * An ArrayList that tells registered Listener objects about adds, removals, moves and re-sorts,
 * passing the list and the positions involved. When ordering is on, add(Object) inserts Comparable
 * elements at their sorted place, and setOrder and updateOrder re-sort the whole list. Listeners
 * are called after the list has already changed, in the order they were registered.
 */
package com.mathworks.mwswing.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List which notifies listeners when objects are added, removed, moved or
 * reordered.
 */
class DTNotifyingList extends ArrayList {
	/**
	 * Notified of changes to the list.
	 */
	interface Listener {
		void objectAdded(DTNotifyingList from, Object object, int element);
		void objectRemoved(DTNotifyingList from, Object object, int element);
		/**
		 * fromIndex is the position before the move; to is the position after the object has first
		 * been taken out.
		 */
		void objectMoved(DTNotifyingList from, Object object, int fromIndex, int to);
		void objectsReordered(DTNotifyingList from);
	}

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice, and removeListener
	 * drops only one registration.
	 */
	List fListeners = new ArrayList();
	boolean fIsOrdered;

	void addListener(Listener listener) {
		fListeners.add(listener);
	}

	void removeListener(Listener listener) {
		fListeners.remove(listener);
	}

	void setOrder(boolean isOrdered) {
		// Only a change acts; switching ordering off keeps the current order and sends no event.
		if (isOrdered != fIsOrdered) {
			fIsOrdered = isOrdered;
			updateOrder();
		}
	}

	boolean isOrdered() {
		return fIsOrdered;
	}

	public boolean add(Object object) {
		int index;
		// Scans from the end for the first element smaller than the new one, so the new object
		// goes before equal elements. Example: [1,3,5] with add(3) stops after 1 and inserts at
		// index 1. Objects that are not Comparable are appended even when ordering is on.
		if (fIsOrdered && object instanceof Comparable) {
			Comparable sortable = (Comparable)object;
			for (index = size() ; index > 0 ; index--) {
				if (sortable.compareTo(get(index - 1)) > 0) break;
			}
			super.add(index, object);
		}
		else {
			index = size();
			super.add(object);
		}

		for (int i = 0, n = fListeners.size() ; i < n ; i++) {
			Listener listener = (Listener)fListeners.get(i);
			listener.objectAdded(this, object, index);
		}
		return true;
	}

	/**
	 * Inserts at the given index even when the list is ordered; no sorting happens here.
	 */
	public void add(int index, Object object) {
		super.add(index, object);
		for (int i = 0, n = fListeners.size() ; i < n ; i++) {
			Listener listener = (Listener)fListeners.get(i);
			listener.objectAdded(this, object, index);
		}
	}

	public boolean remove(Object object) {
		int index = indexOf(object);
		if (index == -1) return false;

		// This calls ArrayList's index overload, which sends no event, so listeners get one
		// objectRemoved with the former index.
		remove(index);

		for (int i = 0, n = fListeners.size() ; i < n ; i++) {
			Listener listener = (Listener)fListeners.get(i);
			listener.objectRemoved(this, object, index);
		}
		return true;
	}

	void move(int from, int to) {
		// Move item.
		Object object = get(from);
		// Example: [A,B,C] with move(0,2) removes A to give [B,C], then inserts at 2 to give
		// [B,C,A]. Only one objectMoved event is sent.
		remove(from);
		super.add(to, object);
		// Notify listeners.
		for (int i = 0, n = fListeners.size() ; i < n ; i++) {
			Listener listener = (Listener)fListeners.get(i);
			listener.objectMoved(this, object, from, to);
		}
	}

	void updateOrder() {
		if (fIsOrdered) {
			// Resort list.
			Collections.sort(this);
			// Notify listeners.
			for (int i = 0, n = fListeners.size() ; i < n ; i++) {
				Listener listener = (Listener)fListeners.get(i);
				listener.objectsReordered(this);
			}
		}
	}
}
