package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

/**
 * An infrastructure test that resolves a hostname and compares the candidate IP
 * addresses.
 */
class ResolveIPToHostname extends RunnableTest {
    
    /**
     * Stored as passed, not copied. The runnable test is serialised when sent to a remote node, so
     * this collection must be serialisable.
     */
    private Collection<InetAddress> fAddressList = null;
    private String fCanonicalHostname = null;
    private String fHostname = null;
    
    /**
     * Instantiate an ResolveIPToHostname test that produces success when an 
     * address in addressList has the same IP address as that 
     * returned by the OS when its API is asked to resolve that hostname.
     * 
     * @param addressList the list of candidate IP addresses
     * @param canonicalHostname the canonical hostname which should resolve to one of the addresses
     * @param hostname the hostname which should resolve to one of the addresses and which the test is actually resolving
     */
    public ResolveIPToHostname(final Collection<InetAddress> addressList, final String canonicalHostname, final String hostname) {
        fAddressList = addressList;
        fCanonicalHostname = canonicalHostname;
        fHostname = hostname;
    }
    
    /** @see RunnableTest#createResult() */
    @Override
    protected ResolveIPToHostnameResult createResult() {
        return new ResolveIPToHostnameResult();
    }
    
    /**
     * Write to the result indicating success if the system finds an
     * address in fAddressList corresponding to fHostname,
     * or failure otherwise.
     * 
     * @see RunnableTest#run()
     */
    @Override
    protected void run() {
        // The result is created before any check so the finally block always has a non-null result
        // to pass to setResult, whose assertion rejects null.
        ResolveIPToHostnameResult result = createResult();
        try {
            // Check that the hostname resolves locally to the same hostname.
            try {
                // If the name cannot be resolved here, the test fails. If it resolves to a
                // different name, that is only a warning.
                String resolvedHostname = getCommandSet().getHostName(fHostname);
                if( !resolvedHostname.equalsIgnoreCase( fHostname ) ) {
                    result.addWarning(
                            "Input hostname '" + fHostname + "' resolves locally " +
                            "to different hostname '" + resolvedHostname + "'.");
                }
            } catch( UnknownHostException ux ) {
                throw new TestFailureException(
                        "The current machine cannot resolve the hostname '" + fHostname + "'." );
            }

            // Check the canonical hostname does indeed derive from the hostname. This is
            // a bit of magic, but probably suffices: the canonical hostname can either be
            // identical to the hostname, or the hostname can be the first part of the
            // canonical hostname.
            String canonicalHostnameLower = fCanonicalHostname.toLowerCase();
            String hostnameLower = fHostname.toLowerCase();
            // This is a prefix test. "node1" passes for "node1.cluster.local", but also for
            // "node10.cluster.local". A mismatch only adds info and never fails the test.
            if( !canonicalHostnameLower.equals( hostnameLower ) &&
                canonicalHostnameLower.indexOf( hostnameLower ) != 0 ) {
                result.addInfo(
                        "Hostname (" + hostnameLower + ") and canonical hostname (" +
                        canonicalHostnameLower + ") do not match." );
            }

            // Resolve the hostname to its address.
            InetAddress hostAddr = InetAddress.getByName( fHostname );

            // Check that the resolved hostname yielded one of our expected addresses.
            boolean matchidentifier = false;
            // InetAddress.equals compares IP addresses only. An empty list never matches, so the
            // test fails.
            for (InetAddress iaddr : fAddressList)
                matchidentifier = matchidentifier || (hostAddr.equals(iaddr));
          
            if (!matchidentifier)
                throw new TestFailureException("No address in list " + fAddressList + " matched " + 
                        fHostname + "\'s address " + hostAddr + ".");
            
            // This only takes effect if SUCCESS ranks above a WARNING or INFO already recorded,
            // because setReturnStatus never lowers the status.
            result.setSuccess();
        } catch( Exception x ) {
            result.setFailure( x );
        } finally {
            // This runs even for throwables that are not Exceptions. In that case the result is
            // still set, but it may carry no status.
            setResult( result );
        }
    }
}
