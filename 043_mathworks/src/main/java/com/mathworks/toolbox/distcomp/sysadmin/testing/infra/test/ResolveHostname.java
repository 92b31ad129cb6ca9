package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Evaluates whether the hostname can be resolved to useful IP adresses and some other statusinfo.
 */
class ResolveHostname extends RunnableTest {

	private String fHostname = null;
	private Boolean fIsLoopbackTest = null;
	private Boolean fUseIPv6 = null;
	
	public ResolveHostname(String hostname, Boolean useIPv6, Boolean isLoopbackTest) {
		fHostname = hostname;
		fIsLoopbackTest = isLoopbackTest;
		fUseIPv6 = useIPv6;
	}
	
	protected ResolveHostnameResult createResult() {
		return new ResolveHostnameResult();
	}
	
	protected void run() {
		ResolveHostnameResult result = createResult();
		try {
			// Checks the local machine's name, not fHostname.
			if (getCommandSet().getLocalHostName().equalsIgnoreCase("localhost")) {
				throw new TestFailureException("The hostname " + fHostname + 
						" resolves locally to 'localhost'.");
			}
			
			if (getCommandSet().isLoopbackAddress(fHostname)) {
				throw new TestFailureException("The current machine (" + fHostname + ") resolves " +
						"to a loopback address."); 
			}
			
			String canonicalHostname = getCommandSet().getCanonicalHostName(fHostname);
			
			// remove all addresses that are not compliant with the IPv6 setting
			Collection<InetAddress> addressList = getCommandSet().getAddressList(fHostname);
			// Removes entries from the returned collection in place, so that collection must
			// support Iterator.remove.
			Iterator<InetAddress> iter = addressList.iterator(); 
			while (iter.hasNext()) {
		        InetAddress address = iter.next();
				// Keeps only addresses matching fUseIPv6. true keeps Inet6Address entries, and
				// false keeps all others.
				if (fUseIPv6 ^ address instanceof Inet6Address) {
		        	iter.remove();
		        }
			}
			
			// separate addresses in local and the others
			Vector<InetAddress> nonLocalAddressVector = new Vector<InetAddress>();
			Vector<InetAddress> localAddressVector = new Vector<InetAddress>();
			for (InetAddress address: addressList) {
				if (address.isLoopbackAddress()) {
					localAddressVector.add(address);
				} else {
					nonLocalAddressVector.add(address);
				}
			}
			
			// do the check for IP addresses	
			if (fIsLoopbackTest) {
				// we are on the slave to test our loopback device
				if (nonLocalAddressVector.isEmpty()) {
					// no data here - we don't have a way to mention that
					// we talked to this slave so we add an info to notify
					// the master about this
					result.addInfo("No non-local IP address found.");
				} else {
					// don't do anything here, the result is a success and it will be reported
					// to the master.
				}
			} else {
				// we are on the server; besides local addresses we need at least
				// one non-local address for connecting to the server
				if (nonLocalAddressVector.isEmpty()) {
					// On the server, at least one non-loopback address is required.
					throw new TestFailureException("No non-local IP address found.");
				} else {
					if (! localAddressVector.isEmpty()) {
						result.addWarning("Hostname " + fHostname + " resolves " + 
								"to local addresses " + localAddressVector);
					}
				}
			}
			// Reported in both the loopback and the server case.
			if (nonLocalAddressVector.size() > 1) {
				result.addInfo("Multiple IP addresses found: " + nonLocalAddressVector);
			}
			
			// The reported hostname is the one that was resolved (fHostname).
			result.setHostname(fHostname);
			result.setCanonicalHostname(canonicalHostname);
			// Only non-loopback addresses are reported.
			result.setAddressList(nonLocalAddressVector);
			result.setSuccess();
		} catch (Exception e) {
			result.setFailure(e);
		} finally {
			setResult(result);
		}
	}
}
