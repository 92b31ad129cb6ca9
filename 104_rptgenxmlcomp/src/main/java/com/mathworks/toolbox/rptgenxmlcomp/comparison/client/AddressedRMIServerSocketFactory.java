/*
 * Makes RMI server sockets bound to one fixed local address, so exported objects listen only there
 * rather than on every interface.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

import org.apache.commons.lang.Validate;

/**
 * An implementation of {@link RMIServerSocketFactory} which always
 * listens to a given address.
 */
public class AddressedRMIServerSocketFactory implements RMIServerSocketFactory, Serializable
{
	private final InetAddress fAddress;
	
	public AddressedRMIServerSocketFactory(InetAddress address)
	{
		Validate.notNull(address);
		fAddress = address;
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// The 50 is the backlog of pending connections; a port of 0 lets the system pick a free
		// one.
		return new ServerSocket(port, 50, fAddress);
	}
	
	/**
	 * Equality and hashCode depend only on the exact class and the address.
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		else if (o != null
				&& getClass().equals(o.getClass()))
		{
			return fAddress.equals(((AddressedRMIServerSocketFactory) o).fAddress);  
		}
		else
		{
			return false;
		}
	}
	
	public int hashCode()
	{
		return fAddress.hashCode();
	}
}
