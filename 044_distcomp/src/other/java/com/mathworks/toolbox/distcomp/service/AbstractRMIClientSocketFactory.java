/*
 * Gives RMI client socket factories an identity tied to the JVM that made them, so equality and
 * hash code depend only on a random ID.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.UUID;

import javax.net.SocketFactory;

/**
 * Base class for client socket factories. Two factories are only equal if they were created in the same JVM.
 */
abstract class AbstractRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {
	
	/**
	 * Generated once when this class loads, so every factory created in this JVM shares it.
	 */
	private static final UUID JVM_ID = UUID.randomUUID();
	
	/**
	 * This non-static field is serialized with the factory, so a copy deserialized elsewhere keeps
	 * the ID of the JVM that created it.
	 */
	private UUID fJVM_ID = JVM_ID;

	protected Socket createSocket(final SocketFactory factory, final String host, final int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AbstractRMIClientSocketFactory)) {
			return false;
		}
		final AbstractRMIClientSocketFactory other = (AbstractRMIClientSocketFactory) obj;
		// Factories of different subclasses from the same JVM pass this check; subclasses add
		// their own fields to equals.
		if (!fJVM_ID.equals(other.fJVM_ID)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return fJVM_ID.hashCode();
	}
}
