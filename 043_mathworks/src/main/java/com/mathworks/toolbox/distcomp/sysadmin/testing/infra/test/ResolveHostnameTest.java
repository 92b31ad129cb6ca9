/*
 * Wraps hostname resolution as a test. It consumes a hostname and the IPv6 flag, then builds a
 * ResolveHostname runnable from them plus the loopback-test flag. After completion it republishes
 * the resolved hostname, canonical name and address list to dependent tests through its getters.
 * Both inputs must be set before createRunnableTest is called.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.CanonicalHostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.UseIPv6;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

public class ResolveHostnameTest extends Test<ResolveHostnameResult> 
	implements Hostname.Consumer, UseIPv6.Consumer, Hostname.Provider, AddressList.Provider, 
				CanonicalHostname.Provider {

	/**
	 * Constructor.
	 */
	public ResolveHostnameTest(Node sourceNode, Node destNode, TestCategory category) {
		super(sourceNode, destNode, category);
	}

	/**
	 * @throws UnsetAttributeException if fHostname or fUseIPv6 are not
	 * 								   set.
	 */
	@Override
	public RunnableTest createRunnableTest() throws UnsetAttributeException {
		if (fHostname == null) {
			throw new UnsetAttributeException("fHostname was still null");
		}
		if (fUseIPv6 == null) {
			throw new UnsetAttributeException("fUseIPv6 was still null");
		}
		// When isLoopbackTest is true, a missing non-local address only adds an info instead of
		// failing the run.
		return new ResolveHostname(fHostname, fUseIPv6, isLoopbackTest());
	}

	@Override
	public String getDescription() {
		// The null check comes first because unboxing a null fUseIPv6 would throw a
		// NullPointerException.
		if ((fUseIPv6 != null) && fUseIPv6) {
			return new String ("ResolveHostname Test (IPv6)");
		} else {
			return new String ("ResolveHostname Test");
		}
	}
	
	private String fHostname = null;
	private Boolean fUseIPv6 = null;
	
	/**
	 * @throws IllegalArgumentException if hostname is null.
	 */
	public void setHostname(String hostname) throws IllegalArgumentException {
		if (hostname == null) {
			throw getIllegalArgumentException(this, "Hostname was null.");
		} else {
			fHostname = hostname;
		}
	}

	/**
	 * Null is refused here, and createRunnableTest checks it again, because ResolveHostname
	 * unboxes the flag in an XOR against each address type.
	 */
	public void setUseIPv6(Boolean useIPv6) throws IllegalArgumentException {
		if (useIPv6 == null) {
			throw getIllegalArgumentException(this, "UseIPv6 was null.");
		} else {
			fUseIPv6 = useIPv6;
		}
	}
	
	private Collection<InetAddress> fAddressList = null;
	private String fCanonicalHostname = null;
	
	public Collection<InetAddress> getAddressList() {
		return fAddressList;
	}
	
	public String getHostname() {
		return fHostname;
	}
	
	public String getCanonicalHostname() {
		return fCanonicalHostname;
	}
	
	/**
	 * A failed result keeps these fields null, so applying one here also overwrites the input
	 * hostname with null.
	 */
	public void onTestComplete(ResolveHostnameResult result) {
		fAddressList = result.getAddressList(); 
		fHostname = result.getHostname();
		fCanonicalHostname = result.getCanonicalHostname();
	}
}
