/*
 * Connects to Jini lookup services at named hosts by unicast rather than multicast discovery. Each
 * constructor turns its hosts or locators into a LookupLocator array, hands it to the one
 * LookupLocatorDiscovery shared by the whole class and then blocks in waitForDiscovery for up to
 * five seconds. Because the discoverer is static, building a new accessor replaces the locators
 * that earlier instances were using.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;

import java.net.MalformedURLException;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupLocatorDiscovery;

public class UnicastAccessor extends JiniAccessor
{
	/**
	 * Upper bound in milliseconds passed to waitForDiscovery after new locators are set.
	 */
	private static final long MAX_UNICAST_DISCOVERY_TIME_MILLIS = 5 * 1000;
	/**
	 * Created once at class load with no locators, so it discovers nothing until a constructor
	 * supplies some.
	 */
	private static DiscoveryManagement sUnicastDiscMgmt = createDiscoverer();

	public UnicastAccessor(final String hostName) throws DistcompException
	{
		final LookupLocator[] ll = new LookupLocator[1];

		try
		{
			final String fullHostName = addDefaultPortIfNeeded(hostName);
			ll[0] = new LookupLocator("jini://" + (fullHostName) + "/");
		}
		catch (final MalformedURLException e)
		{
			throw new DistcompException(e);
		}

		configureDiscoverer(ll);
	}

	public UnicastAccessor(final String[] hostNames) throws DistcompException
	{
		final LookupLocator[] ll = new LookupLocator[hostNames.length];

		for (int i = 0; i < hostNames.length; i++)
		{
			try
			{
			    // The port-completed name is written back into the caller's array.
			    hostNames[i] = addDefaultPortIfNeeded(hostNames[i]);
				ll[i] = new LookupLocator("jini://" + (hostNames[i]) + "/");
			}
			catch (final MalformedURLException e)
			{
				throw new DistcompException(e);
			}
		}

		configureDiscoverer(ll);
	}
	
	public UnicastAccessor(final LookupLocator[] locators)
	{
		configureDiscoverer(locators);
	}

	private void setDiscovererProperties(final LookupLocator[] ll)
	{
		((LookupLocatorDiscovery) (sUnicastDiscMgmt)).setLocators(ll);
		waitForDiscovery(MAX_UNICAST_DISCOVERY_TIME_MILLIS);
	}

	private void configureDiscoverer(final LookupLocator[] ll)
	{
		setDiscovererProperties(ll);
	}

	// If the specified host name doesn't already specify a port then add the default port.
	private String addDefaultPortIfNeeded(String hostName)
	{
		// Any colon counts as a port already given: "headnode" becomes "headnode:27350", while
		// "headnode:9000" is left as is.
		final int index = hostName.indexOf(':');
		if (index == -1)
		{
			hostName += ':' + String.valueOf(27350);
		}
		return hostName;
	}

	protected DiscoveryManagement getDiscoverer()
	{
		return sUnicastDiscMgmt;
	}

	private static DiscoveryManagement createDiscoverer()
	{
		return new LookupLocatorDiscovery(new LookupLocator[0]);
	}

}
