/*
 * Holds a flat, in-memory list of children that is edited only by applying transactions through
 * change. After each transaction, change forwards it to every registered listener. Children are
 * handed to an AsyncReceiver synchronously and in list order. There is no parent item or open
 * icon, and placeholders are not supported.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

final class FlatExpansionContext<T> implements ExpansionContext<T> {
    private final List<T> fData = new ArrayList<T>();
    private final List<ExpansionChangeListener<T>> fListeners = new ArrayList<ExpansionChangeListener<T>>();

    void change(final GroupingTableTransaction<T> transaction) {
        for (final GroupingTableTransaction.Element<T> element : transaction) {
            switch (element.getType()) {
                case ADD:
                    // Items already present by equals are skipped, so ADD never creates
                    // duplicates.
                    if (!fData.contains(element.getData())) {
                        fData.add(element.getData());
                    }
                    break;
                case CHANGE:
                    // Finds the item by equals and stores the new instance in its place. An item
                    // that is not present is ignored, not added.
                    int index = fData.indexOf(element.getData());
                    if ((index >= 0) && (index < fData.size())) {
                        fData.set(index, element.getData());
                    }
                    break;
                case CLEAR:
                    fData.clear();
                    break;
                case REMOVE:
                    // Removes only the first equal element, and does nothing if there is none.
                    fData.remove(element.getData());
                    break;
                default:
                    break;
            }
        }

        // Listeners hear once per transaction, after all its elements are applied, even when the
        // data did not change.
        for (final ExpansionChangeListener<T> listener : fListeners) {
            listener.childrenChanged(transaction);
        }
    }

    public T getItem() {
        return null;
    }

    public T createChildPlaceholder() {
        throw new UnsupportedOperationException();
    }

    public Icon getOpenIcon(final T row) {
        return null;
    }

    public boolean hasChildren() {
        return !fData.isEmpty();
    }

    public void getChildrenAsynchronously(final AsyncReceiver<T> out) {
        for (final T next : fData) {
            // Stops early when the receiver returns false, but finished is still called in either
            // case.
            if (!out.receive(next)) {
                break;
            }
        }
        out.finished();
    }

    public void addListener(ExpansionChangeListener<T> listener) {
        fListeners.add(listener);
    }

    public void removeListener(ExpansionChangeListener<T> listener) {
        fListeners.remove(listener);
    }

    /**
     * Keeps the registered listeners. Only the children are dropped, so hasChildren then returns
     * false.
     */
    public void close() {
        fData.clear();
    }

    public void refresh() {
       // do nothing
    }
}
