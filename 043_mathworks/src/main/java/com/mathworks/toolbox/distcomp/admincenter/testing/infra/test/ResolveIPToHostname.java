/*
 * Checks, on the executing node, that a hostname resolves and that its address is one of a given
 * list. The constructor takes the hostname, canonical hostname and address list. Step (a) resolves
 * the hostname through the command set, warning if the name differs and failing if it cannot
 * resolve. Step (b) adds an info note when the canonical name neither equals nor starts with the
 * hostname. Step (c) fails unless InetAddress's own lookup matches a listed address. Any exception
 * becomes the result's failure, and the finally block stores the result in every case.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

class ResolveIPToHostname extends RunnableTest<ResolveIPToHostnameResult>
{

	//kill this test if it hangs around for 10 seconds.
	private final static long DEFAULT_TEST_TIMEOUT = 10*1000;
	
	private Collection<InetAddress> fAddressList = null;
	private String fCanonicalHostname = null;
	private String fHostname = null;
	
	public ResolveIPToHostname(
			Collection<InetAddress> addressList,
			String canonicalHostname,
			String hostname) 
	{      
		// The superclass keeps this as the limit startTest waits for run() before recording a
		// timeout failure.
		super(DEFAULT_TEST_TIMEOUT);
		fAddressList = addressList;
		fCanonicalHostname = canonicalHostname;
		fHostname = hostname;
	}
	
	@Override
	protected ResolveIPToHostnameResult createResult() 
	{
		return new ResolveIPToHostnameResult();
	}

	@Override
	protected void run() 
	{
		ResolveIPToHostnameResult result = createResult();
		
		try
		{
		    // (a) resolve the provided input hostname locally and check that it resolves back
		    // to the submitted string
		    try
		    {
	            // The command set must already be set, as Test.sendAndRun does before the test is
	            // started.
	            String resolvedName = this.getCommandSet().getHostName(fHostname);
	            // The case is ignored, so "Node1" resolving to "node1" gives no warning.
	            if (!resolvedName.equalsIgnoreCase(fHostname))
	            {
	                result.addWarning("Input hostname '" + fHostname + "' resolves locally " + 
	                        			"to different hostname '" + resolvedName + "'.");
	            }
		    }
		    catch (final UnknownHostException eUnknown)
		    {
		        throw new TestFailureException("The current machine cannot " +
                        "resolve the hostname '" + fHostname + "'.");
		    }
            
            // (b) how close does the canonical hostname match
            //     the supplied hostname?
            final String resolvedName     = fCanonicalHostname.toLowerCase();
            final String testedHostname   = fHostname.toLowerCase();
            
            // A prefix counts as a match: hostname "node1" with canonical "node1.lab" gives no
            // info, while canonical "srv.node1" does.
            if ( !resolvedName.equals(testedHostname) &&
                 resolvedName.indexOf(testedHostname) != 0 )
            {
                result.addInfo(
                        "Hostname (" + testedHostname + ") " +
                        "and canonical hostname (" + resolvedName + ") do not match.");
            }
            
            // (c) Check if the resolved address for the given hostname is in the
            // addressList.
            boolean oneAddressMatches = false;
            
            // An UnknownHostException here skips the specific message above and reaches the outer
            // catch as a plain failure.
            final InetAddress nodeAddress = InetAddress.getByName(fHostname);
            for(InetAddress a : fAddressList )
            {
                if(nodeAddress.equals(a))
                {
                    oneAddressMatches = true;
                }
            }
            
            if(oneAddressMatches == false)
            {
                throw new TestFailureException("No address in list " + fAddressList + 
                        " matched " + fHostname + "'s address " + nodeAddress + ".");
            }
         
			// Status only moves to a higher-ordinal value, so a warning or info recorded earlier
			// can outrank SUCCESS and be kept.
			result.setSuccess();
		}
		catch(Exception e)
		{
			result.setFailure(e);
		}
		finally
		{
			// Stores the result even after a failure, so the caller of startTest finds one.
			this.setResult(result);
		}
	}

}
