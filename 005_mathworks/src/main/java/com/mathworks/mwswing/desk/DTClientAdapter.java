package com.mathworks.mwswing.desk;

/**
 * A default implementation of {@link DTClientListener}.
 * <P>
 * All callbacks have empty bodies by default. Users interested only in a subset
 * of possible events should subclass this class, overriding the relevant
 * callbacks.
 * 
 * @see DTClientListener
 */

public class DTClientAdapter implements DTClientListener {

    /**
     * Creates a <code>DTClientAdapter</code> object.
     */
    public DTClientAdapter() {
    }

    /**
     * Every callback is a no-op, so a subclass only overrides what it needs and needs no super
     * call. Events left unhandled are ignored silently.
     */
    public void clientActivating(final DTClientEvent event) {
    }

    public void clientActivated(final DTClientEvent event) {
    }

    public void clientDeactivated(final DTClientEvent event) {
    }

    public void clientDocking(final DTClientEvent event) {
    }

    public void clientDocked(final DTClientEvent event) {
    }

    public void clientUndocking(final DTClientEvent event) {
    }

    public void clientUndocked(final DTClientEvent event) {
    }

    public void clientRelocated(final DTClientEvent event) {
    }

    public void clientResized(final DTClientEvent event) {
    }

    public void clientOpened(final DTClientEvent event) {
    }

    public void clientClosing(final DTClientEvent event) {
    }

    public void clientClosed(final DTClientEvent event) {
    }

    public void clientAnchored(final DTClientEvent event) {
    }

    public void clientTornOff(final DTClientEvent event) {
    }

}
