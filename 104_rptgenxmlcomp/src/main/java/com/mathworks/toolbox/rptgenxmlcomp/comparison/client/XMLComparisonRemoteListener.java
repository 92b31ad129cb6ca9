package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonEventListener;

import java.rmi.RemoteException;
import java.util.UUID;

/**
 * Receives messages from an RMI connected server and forwards them to a {@link ClientEventListener}.
 */
public class XMLComparisonRemoteListener implements RemoteComparisonEventListener {
	
	/**
	 * Generated once per instance, so getID always returns the same value for this listener.
	 */
	private final UUID fListenerID = UUID.randomUUID();
	/**
	 * Transient, so a deserialised copy has a null listener and cannot forward messages.
	 */
	private final transient ClientEventListener fClientListener;
	
	/**
	 * Create a listener for receiving messages from the Server.
	 * @param listener the listener the messages are forwarded to
	 */
	public XMLComparisonRemoteListener(final ClientEventListener listener) {
		// No null check: a null listener fails only when the first message is forwarded.
		fClientListener = listener;
	}

	@Override
	public void comparisonFinished() {
		fClientListener.comparisonFinished();
	}

	@Override
	public void filteringFinished() throws RemoteException {
		fClientListener.filteringFinished();
	}
	
	@Override
	public UUID getID() {
		return fListenerID;
	}
}
