package com.mathworks.mwswing.desk;

import java.awt.Component;

/**
 * The event emitted by a {@link DTClient}.
 */
public class DTClientEvent extends DTEvent {
    protected Component fClient;
    /**
     * Stays null unless setData is called; the constructor never sets it.
     */
    protected Object fData;

    /** Creates a new <code>DTClientEvent</code> object. */
    public DTClientEvent(Component client, int type) {
        super(type);
        fClient = client;
    }

    /** @return the client component that is the target of this event */
    public final Component getClient() {
        return fClient;
    }

    /** @return associated data */
    public final Object getData() {
        return fData;
    }

    /** @param data the data to associate with this event */
    public void setData(Object data) {
        fData = data;
    }
}
