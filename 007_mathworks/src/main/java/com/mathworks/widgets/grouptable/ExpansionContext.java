package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;

import javax.swing.Icon;

/**
 * Supplies the children of one expandable item and reports changes to them through
 * ExpansionChangeListener.
 */
public interface ExpansionContext<T> {
    T getItem();

    T createChildPlaceholder();

    Icon getOpenIcon(T row);

    /**
     * Provides the ability to synchronously know if a row has children.
     * This must be fast.
     */
    boolean hasChildren();

    /**
     * Return the set of children asynchronously (or synchronously if you like), via an AsyncReceiver.
     * Most API calls on GroupingTable after this method returns will up the table's 
     * in-progress count, and only when this is decremented to 0 will user-facing
     * really happen.  This works by establishing a barrier around mutations threaded by
     * user API invocations occurring after this call (until the 'finished' call).  So:
     *  - the thread calling this method must be the Awt event thread
     *  - this method must be non-blocking (and probably kick off a background thread
     *    to return the actual elements) 
     * It is suboptimal to start a thread that has its 'result' synchronously placed into an 
     * AsyncReceiver, because calling __receive__ or 
     * __finished__ will cause the in-progress count to be decremented without some API
     * call forcing user-feedback to occur (and causing a flush).
     */
    void getChildrenAsynchronously(AsyncReceiver<T> out);

    /**
     * Registered listeners receive childrenChanged and hasChildrenChanged notifications until
     * removeListener is called.
     */
    void addListener(ExpansionChangeListener<T> listener);

    void removeListener(ExpansionChangeListener<T> listener);

    void close();

    void refresh();
}
