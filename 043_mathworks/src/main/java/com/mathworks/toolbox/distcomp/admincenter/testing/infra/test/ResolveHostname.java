package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A runnable test that checks for proper resolution of the hostname of our
 * current host.  Retrieves the IP address and canonical hostname, if
 * necessary.
 *
 * If we are using loopback addresses, don't fail if we cannot find a
 * non-local address for our hostname.
 */
class ResolveHostname extends RunnableTest<ResolveHostnameResult> {

   private String fHostname = null;
   private Boolean fIsLoopbackTest = null;
   private Boolean fUseIPv6 = null;

   /**
    * Resolve the CommandSet's hostname into the list of IP addresses that
    * it represents.  Also retrieve the canonical name of this host.
    * 
    * The test also fails if we get a loopback address (127.0.0.1) when we
    * ask for our LAN addresses.
    * 
    * @param hostname The hostname to resolve to IP addresses.
    * @param useIPv6 True if we should use IPv6 to resolve this hostname;
    *                False if we should use IPv4.
    * @param isLoopbackTest True if this test runs against loopback addresses.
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

   protected void run() {
      final ResolveHostnameResult result = createResult();

      try {
         String localHostname = getCommandSet().getLocalHostName();
         // The local host's own name is checked, independent of fHostname. Any case of "localhost"
         // fails the test.
         if (localHostname.equalsIgnoreCase("localhost")) {
            throw new TestFailureException("The hostname " + fHostname + 
                                           " resolves locally to 'localhost'.");
         } else if (getCommandSet().isLoopbackAddress(fHostname)) {
            throw new TestFailureException("The current machine (" + fHostname + ") resolves " +
                                           "to a loopback address.");
         }

         String canonicalHostname = getCommandSet().getCanonicalHostName(fHostname);

         Collection<InetAddress> addressList = getCommandSet().getAddressList(fHostname);
         
         // Remove IPv4/IPv6 address entries based upon the user's preference.
         for (Iterator<InetAddress> it = addressList.iterator(); it.hasNext(); ) {
            InetAddress address = it.next();
            boolean addressIsIPv6 = address instanceof Inet6Address;
            
            // If the user's preference is not met, remove the address from the list.
            if (fUseIPv6 ^ addressIsIPv6) {
                it.remove();
            }
         }

         Vector<InetAddress> loopbackAddresses = new Vector<InetAddress>();
         Vector<InetAddress> nonLoopbackAddresses = new Vector<InetAddress>();
         for (InetAddress address : addressList) {
            if (address.isLoopbackAddress()) {
               loopbackAddresses.add(address);
            } else {
               nonLoopbackAddresses.add(address);
            }
         }

         // For loopback tests a missing non-local address is informational only. Otherwise it
         // fails, and loopback entries next to non-local ones only warn.
         if (fIsLoopbackTest) {
                if (nonLoopbackAddresses.isEmpty()) {
                    // only informational for loopback tests
                    result.addInfo("No non-local IP address found.");
                }
            } else {
                if (nonLoopbackAddresses.isEmpty()) {
                    throw new TestFailureException("No non-local IP address found.");
                } else if (!loopbackAddresses.isEmpty()) {
                    result.addWarning("Hostname " + fHostname + " resolves to local addresses " + 
                                      loopbackAddresses);
                }
            }

         if (nonLoopbackAddresses.size() > 1) {
            result.addInfo("Multiple IP addresses found: " + nonLoopbackAddresses);
         }

            // The hostname is the one that was resolved (fHostname).
            // ResolveHostnameTest.onTestComplete replaces its own hostname with this value.
            result.setHostname(fHostname);
         result.setCanonicalHostname(canonicalHostname);
         // Only non-loopback addresses are passed on.
         result.setAddressList(nonLoopbackAddresses);
         result.setSuccess();
      } catch (Exception ex) {
         result.setFailure(ex);
      } finally {
         setResult(result);
      }
   }
}
