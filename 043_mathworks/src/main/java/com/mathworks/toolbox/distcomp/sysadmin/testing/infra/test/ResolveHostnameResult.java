/*
 * Carries what hostname resolution produced: the hostname as given, its canonical name, and the
 * non-loopback addresses that match the IPv6 setting.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import java.net.InetAddress;
import java.util.Collection;

class ResolveHostnameResult extends Result {

	private String fHostname = null;
	private String fCanonicalHostname = null;
	/**
	 * Stays null when the run fails before setAddressList is called; after a successful
	 * loopback-test run it may be empty.
	 */
	private Collection<InetAddress> fAddressList = null;
	
	public String getHostname() {
		return fHostname;
	}

	public void setHostname(String hostname) {
		fHostname = hostname;
	}
	
	public String getCanonicalHostname() {
		return fCanonicalHostname;
	}

	public void setCanonicalHostname(String canonicalHostname) {
		fCanonicalHostname = canonicalHostname;
	}

	public Collection<InetAddress> getAddressList() {
		return fAddressList;
	}

	public void setAddressList(Collection<InetAddress> addressList) {
		fAddressList = addressList;
	}

}
