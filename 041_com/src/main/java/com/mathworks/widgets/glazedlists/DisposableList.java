package com.mathworks.widgets.glazedlists;

import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

/**
 * A list that also disposes its source list and the given lists when it is disposed.
 */
public class DisposableList<E> extends TransformedList<E, E> {
    /**
     * A list of lists to dispose when this list is disposed
     */
    private final TransformedList[] fListsToDispose;

    /**
     * Whether this list has been disposed.
     */
    private boolean fHasBeenDisposed = false;

    /**
     * Registers as a listener on the source so its changes reach this list. The extra lists are
     * held only so dispose() can dispose them too.
     */
    public DisposableList(TransformedList<E, E> list, TransformedList... listsToDispose) {
        super(list);
        fListsToDispose = listsToDispose;
        source.addListEventListener(this);
    }

    @Override
    protected boolean isWritable() {
        // we delegate all writes to the source list
        return true;
    }

    @Override
    public void dispose() {
        // Detaches this list from its source first, then disposes the source, then the extra
        // lists, in array order.
        super.dispose();

        ((TransformedList)source).dispose();
        for (int i = 0; i < fListsToDispose.length; i++) {
            fListsToDispose[i].dispose();
        }

        fHasBeenDisposed = true;
    }

    /**
     * True only after dispose() has finished.
     */
    protected boolean isValid() {
        return fHasBeenDisposed;
    }

    /**
     * Elements and indices match the source one to one, so events pass through unchanged.
     */
    public void listChanged(ListEvent<E> listChanges) {
        updates.forwardEvent(listChanges);
    }
}
