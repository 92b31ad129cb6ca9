/*
 * Gathers the hostname, canonical hostname and address list through its three consumer setters,
 * each rejecting null. createRunnableTest then passes them to a new ResolveIPToHostname. The
 * setters must all have run before sendAndRun calls createRunnableTest. Otherwise it throws
 * UnsetAttributeException, which sendAndRun turns into an UnresolvableDependencyException.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.CanonicalHostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

//
//  Checks that the hostname resolves on the executing node and that its address
//  is contained in the address list of the node.
//
public class ResolveIPToHostnameTest extends Test<ResolveIPToHostnameResult>
							 implements AddressList.Consumer,
							 			CanonicalHostname.Consumer,
							 			Hostname.Consumer
{
	public ResolveIPToHostnameTest(Node executingNode, Node receivingNode, TestCategory category) 
	{
		super(executingNode, receivingNode, category);		
	}

	/**
	 * Nothing extra is done here, since Test.finalizeTest passes the result to the GUI callback.
	 */
	@Override
	public void onTestComplete(ResolveIPToHostnameResult result) {}

	@Override
	public RunnableTest<ResolveIPToHostnameResult> createRunnableTest()
			throws UnsetAttributeException 
	{
		// check if we have everything
		if (fAddressList==null) throw new UnsetAttributeException("fAddressList was still null");
		// Each check names the missing field, so the wrapped exception in sendAndRun shows which
		// input was never supplied.
		if (fCanonicalHostname==null) throw new UnsetAttributeException("fCanonicalHostname was still null");
		if (fHostname==null) throw new UnsetAttributeException("fHostname was still null");
		
		// OK create the test.
		return new ResolveIPToHostname( fAddressList,
	                                    fCanonicalHostname,
			                            fHostname);
	}

	@Override
	public String getDescription() 
	{
		// sendAndRun also copies this text to the runnable test, where it labels timeout and log
		// messages.
		return "ResolveIPToHostname Test";
	}

	/**
	 * These are written only by the setters below and read only by createRunnableTest.
	 */
	private Collection<java.net.InetAddress> fAddressList = null;	
	private String fCanonicalHostname = null;
	private String fHostname = null;
	
	@Override
	public void setAddressList(Collection<InetAddress> argCaller) throws IllegalArgumentException 
	{
		// The helper puts this message in the cause of an IllegalArgumentException that names the
		// concrete test class.
		if (argCaller==null) throw getIllegalArgumentException(this,"AddressList was null.");
		fAddressList = argCaller;
	}

	@Override
	public void setCanonicalHostname(String argCaller)
			throws IllegalArgumentException 
	{
		if (argCaller==null) throw getIllegalArgumentException(this,"CanonicalHostname was null.");
		fCanonicalHostname = argCaller;
	}

	@Override
	public void setHostname(String argCaller) throws IllegalArgumentException 
	{
		if (argCaller==null) throw getIllegalArgumentException(this,"Hostname was null.");
		fHostname = argCaller;
	}

}
