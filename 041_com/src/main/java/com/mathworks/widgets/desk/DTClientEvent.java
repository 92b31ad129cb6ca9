package com.mathworks.widgets.desk;

import java.awt.Component;

/**
 * The event a {@link DTClient} sends its listeners: the client's component and the event type
 * (one of the {@link DTEvent} codes).
 */
public class DTClientEvent extends DTEvent {

    protected Component fClient;

    public DTClientEvent(Component client, int type) {
        super(type);
        fClient = client;
    }

    /** @return the client component that is the target of this event */
    public final Component getClient() {
        return fClient;
    }
}
