package com.mathworks.widgets.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

/**
 * A list that exposes its source list under a narrower element type,
 * forwarding all change events unchanged.
 */
public class NarrowTypeList<S, E extends S> extends TransformedList<S, E> {
    /**
     * Elements are not converted. Every source element must already be an E.
     */
    public NarrowTypeList(final EventList<S> list) {
        super(list);
        list.addListEventListener(this);
    }

    @Override
     protected boolean isWritable() {
        // we delegate all writes to the source list
        return true;
    }

    /**
     * Indices match the source one to one, so events pass through unchanged.
     */
    @Override
    public void listChanged(final ListEvent<S> listChanges) {
        updates.forwardEvent(listChanges);
    }
}
