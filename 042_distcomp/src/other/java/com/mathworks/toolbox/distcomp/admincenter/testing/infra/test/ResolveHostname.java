package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class does the following checks regarding hostname resolution:
 * <UL>
 * <LI>Hostname doesn't resolve to localhost.
 * <LI>Hostname doesn't resolve to a local address.
 * <LI>Hostname is discoverable by name server lookup.
 * </UL>
 *
 */

class ResolveHostname extends RunnableTest<ResolveHostnameResult> {

	private String fHostname = null;
	private Boolean fIsLoopbackTest = null;
	private Boolean fUseIPv6 = null;

    /**
     * Constructor. Stores the test parameters.
     * @param hostname Hostname to test.
     * @param useIPv6 When set to true use IPv6 addresses when determining the addresslist
     * @param isLoopbackTest True if this is a loopback test, false otherwise.
     */
    public ResolveHostname(String hostname, Boolean useIPv6, Boolean isLoopbackTest) {
        super(TimeOutConstants.RESOLVE_HOSTNAME_TIMEOUT_MILLIS);
        fHostname = hostname;
        fIsLoopbackTest = isLoopbackTest;
        fUseIPv6 = useIPv6;

    }


    protected ResolveHostnameResult createResult() {
        return new ResolveHostnameResult();
    }

    @Override
    protected void run() {
        
        ResolveHostnameResult result = createResult();

        // The checks run in order, and the first failing one throws. Later checks are then
        // skipped.
        try {
        	
            // (1) hostname resolving to localhost
            // make sure we get proper local hostname
            if (getCommandSet().getLocalHostName().equalsIgnoreCase("localhost")) {
                throw new TestFailureException("The hostname " + fHostname+ " resolves "
                        + "locally to 'localhost'.");
            }
            
            // (2) hostname resolving to local address.
            if (getCommandSet().isLoopbackAddress(fHostname)) {
                throw new TestFailureException("The current machine (" + fHostname + ") resolves "
                        + "to a loopback address.");
            }
            
            // (3) hostname being discoverable by name server lookup.
            String canonicalHostname = getCommandSet().getCanonicalHostName(fHostname);
            // The iterator below removes entries, so this collection must allow removal.
            Collection<InetAddress> addressList = getCommandSet().getAddressList(fHostname);
            
            Iterator<InetAddress> iterator = addressList.iterator();
            while (iterator.hasNext()) {
            	InetAddress currAddr = iterator.next();
            	// keep only addresses whose IP version matches fUseIPv6
            	if (currAddr instanceof Inet6Address ^ fUseIPv6) {
            		iterator.remove();
            	}
            }
            
           
            Vector<InetAddress> loopbackAddressList = new Vector<InetAddress>();
            Vector<InetAddress> normalAddressList = new Vector<InetAddress>();
            for (InetAddress currAddr : addressList) {
                if (currAddr.isLoopbackAddress()) {
                    loopbackAddressList.add(currAddr);
                } else {
                    normalAddressList.add(currAddr);
                }
            }
            
            // In a loopback test a missing non-loopback address is only info. Otherwise it fails
            // the test, and any loopback entries beside real ones give a warning.
            if (fIsLoopbackTest) {
                if (normalAddressList.isEmpty()) {
                    result.addInfo("No non-local IP address found.");
                }
            } else {
                if (normalAddressList.isEmpty()) {
                    throw new TestFailureException("No non-local IP address found.");
                }
                if (!loopbackAddressList.isEmpty()) {
                    result.addWarning("Hostname " + fHostname + " resolves "
                            + "to local addresses " + loopbackAddressList);
                	}
            }
            
            
            
            // Only non-loopback addresses are counted here.
            if (normalAddressList.size() > 1) {
                result.addInfo("Multiple IP addresses found: " + normalAddressList);
            }
            
               
            // The hostname stored is the one that was resolved (fHostname).
            result.setHostname(fHostname);
            result.setCanonicalHostname(canonicalHostname);
            // Loopback addresses, and those of the other IP version, are left out of the stored
            // list.
            result.setAddressList(normalAddressList);
            result.setSuccess();
        } catch (Exception e) {
            log("Unable to resolve hostname (" + fHostname + ") due to " + e.getMessage());
            result.setFailure(e);
        } finally {
            setResult(result);
        }

            
    }
}
