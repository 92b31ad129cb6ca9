/*
 * Makes RMI client sockets that always connect to one fixed address, whatever host the caller
 * names.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import org.apache.commons.lang.Validate;

/**
 * An implementation of {@link RMIClientSocketFactory} which always
 * connects the client to a given address.
 */
public class AddressedRMIClientSocketFactory implements RMIClientSocketFactory, Serializable
{
	private final InetAddress fAddress;
	
	public AddressedRMIClientSocketFactory(InetAddress address)
	{
		Validate.notNull(address);
		fAddress = address;
	}

	@Override
	public Socket createSocket(String host,
			int port) throws IOException
	{
		// The host argument is ignored, so a stub holding this factory reaches fAddress at the
		// requested port.
		return new Socket(fAddress, port);
	}
	
	/**
	 * Equal only to an instance of exactly this class with an equal address; hashCode uses the
	 * same address.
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
			return fAddress.equals(((AddressedRMIClientSocketFactory) o).fAddress);  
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
