/*
 * Adapts the Server base class to the static Connector API, turning exceptions into false results.
 */
package com.mathworks.matlabserver.connector.impl;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.matlabserver.connector.api.Server;

public class ServerImpl extends Server {

	protected boolean doIsRunning()
	{
		return Connector.isRunning();
	}
	
	/**
	 * waitForResult is ignored, so both start overloads behave the same.
	 */
	protected boolean doStart(boolean waitForResult)
	{
		try
		{
			Connector.ensureServiceOn();
			return true;
		}
		catch(Exception ignore)
		{
			return false;
		}
	}
	
	protected boolean doStart()
	{
		try
		{
			Connector.ensureServiceOn();
			return true;
		}
		catch(Exception ignore)
		{
		}
		return false;
	}
	
	/**
	 * Lookups of the config and web-server classes are unsupported and always throw.
	 */
	protected Class<?> doGetConfig()
	{
		throw new UnsupportedOperationException();
	}
	
	protected Class<?> doGetJettyWebServer()
	{
		throw new UnsupportedOperationException();
	}
	
	protected boolean doStop() 
	{
		try
		{
			return Connector.shutdown();
		}
		catch(Exception ignore)
		{
		}
		return false;
	}
}
