/*
 * Keeps a list that tells registered listeners about each add, remove, move and re-sort done
 * through the methods declared here. When ordering is on, add(E) inserts at a sorted position,
 * using the comparator if one is set or the element's natural order otherwise. setOrder calls
 * updateOrder to re-sort existing elements and send objectsReordered.
 */
package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DTNotifyingList<E> extends ArrayList<E> {

    private List<Listener<E>> fListeners;
    private Comparator<E> fComparator;
    private boolean fIsOrdered;

    DTNotifyingList() {
        fListeners = new ArrayList<Listener<E>>();
    }

    void addListener(Listener<E> lis) {
        fListeners.add(lis);
    }

    void removeListener(Listener<E> lis) {
        fListeners.remove(lis);
    }

    /**
     * Turning ordering off is refused while a comparator is set; clear it with setOrder(null)
     * instead.
     */
    void setOrder(boolean isOrdered) {
        if (isOrdered != fIsOrdered) {
            if (!isOrdered && fComparator != null) {
                // ignore request for non-ordered if we've got a comparator
                return;
            }
            fIsOrdered = isOrdered;
            updateOrder();
        }
    }

    /**
     * A null comparator also switches ordering off, in which case updateOrder neither sorts nor
     * notifies.
     */
    void setOrder(Comparator<E> comp) {
        if (fComparator != comp) {
            fComparator = comp;
            fIsOrdered = comp != null;
            updateOrder();
        }
    }

    boolean isOrdered() {
        return fIsOrdered;
    }

    @Override
    public boolean add(E obj) {
        int addIndex;
        // When there is no comparator, elements that are not Comparable are appended even if
        // ordering is on.
        if ((fIsOrdered && obj instanceof Comparable) || fComparator != null) {
            addIndex = size();
            // Scans back from the end while the new element is not greater, so it lands before
            // equal ones: adding 3 to [1, 3, 5] stops at index 1, giving [1, 3, 3, 5].
            while (addIndex > 0 && (fComparator != null ? fComparator.compare(obj, get(addIndex - 1)) <= 0 : ((Comparable<E>) obj).compareTo(get(addIndex - 1)) <= 0)) {
                addIndex--;
            }
            super.add(addIndex, obj);
        } else {
            addIndex = size();
            super.add(obj);
        }
        for (Listener<E> l : fListeners) {
            l.objectAdded(this, obj, addIndex);
        }
        return true;
    }

    /**
     * Inserts at the given index without regard to ordering.
     */
    @Override
    public void add(int index, E obj) {
        super.add(index, obj);
        for (Listener<E> l : fListeners) {
            l.objectAdded(this, obj, index);
        }
    }

    @Override
    public boolean remove(Object obj) {
        int removeIndex = indexOf(obj);
        if (removeIndex == -1) {
            return false;
        }
        // This is ArrayList's remove(int), which is not overridden here, so listeners hear of the
        // removal once, from the loop below.
        remove(removeIndex);
        for (Listener<E> l : fListeners) {
            l.objectRemoved(this, (E) obj, removeIndex);
        }
        return true;
    }

    /**
     * newIndex counts positions after the element has been taken out. The inner remove and add
     * bypass this class's notifying methods, so only objectMoved is sent.
     */
    void move(int oldIndex, int newIndex) {
        E obj = get(oldIndex);
        remove(oldIndex);
        super.add(newIndex, obj);
        for (Listener<E> l : fListeners) {
            l.objectMoved(this, obj, oldIndex, newIndex);
        }
    }

    void updateOrder() {
        if (fIsOrdered) {
            if (fComparator != null) {
                Collections.sort(this, fComparator);
            } else {
                // With no comparator the elements must be mutually Comparable, or the sort throws
                // ClassCastException.
                Collections.sort((List) this);
            }
            for (Listener<E> l : fListeners) {
                l.objectsReordered(this);
            }
        }
    }

    static interface Listener<E> {
        void objectAdded(DTNotifyingList source, E obj, int atLocation);

        void objectRemoved(DTNotifyingList source, E obj, int fromLocation);

        void objectMoved(DTNotifyingList source, E obj, int fromLocation, int toLocation);

        void objectsReordered(DTNotifyingList<E> source);
    }
}
