/*
 * Base data for any service: name, host, start time and status, with the type supplied by
 * subclasses. Identity rests on type, name and host name compared case-insensitively. compareTo
 * orders by those keys, equals means compareTo returns 0, and hashCode lowercases the host name
 * the same way, so the three stay consistent.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public abstract class ServiceInfo implements Comparable<ServiceInfo>, Serializable {

	private static final long serialVersionUID = -4467504153223821064L;

	private Host fHost;
	private Date fStartTime;
	private String fServiceName;
	private ServiceStatus fStatus;

	protected ServiceInfo(String serviceName, Host host, Date startTime,
			ServiceStatus status) {
		assert serviceName != null : "serviceName was null";
		assert status != null : "status was null";
		this.fHost = host;
		this.fServiceName = serviceName;
		this.fStartTime = startTime;
		this.fStatus = status;
	}

	public abstract ServiceType getServiceType();

	public String getServiceName() {
		return this.fServiceName;
	}

	public Host getHost() {
		return this.fHost;
	}

	public String getHostName() {
		// Returns the user-specified host name, which is also the host name used by equals,
		// hashCode and compareTo.
		return getUserSpecifiedHostName();
	}

	/**
	 * Return the hostname of the MDCS host {@link Host#getMDCSHostname()}.
	 * 
	 * If the MDCS hostname is <code>null</code> a {@link NoValidMJSHostnameException} is thrown.
	 * @return a non <code>null</code> hostname.
	 * @throws NoValidMJSHostnameException if the {@link Host#getMDCSHostname()} is <code>null</code>
	 */
	public String getMDCSHostName() throws NoValidMJSHostnameException {
		final String name = this.fHost.getMDCSHostname();
		if (name == null) {
			throw new NoValidMJSHostnameException();
		}
		return name;
	}

	String getUserSpecifiedHostName() {
		return this.fHost.getHostname();
	}

	public Date getStartTime() {
		// Returns a copy so callers cannot change the stored date.
		return this.fStartTime == null ? null : (Date) this.fStartTime.clone();
	}

	public ServiceStatus getStatus() {
		return this.fStatus;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ServiceInfo) {
			return this.compareTo((ServiceInfo) obj) == 0;
		}
		return false;
	}
	
	public int hashCode() {
		return Objects.hash(getServiceType(), getServiceName(), getHostName().toLowerCase(Locale.getDefault()));
	}
	
	public int compareTo(ServiceInfo other) {
		// Orders first by ServiceType's natural order, then by service name, then by lowercased
		// host name, so "Node1" and "node1" compare equal.
		if (getServiceType().equals(other.getServiceType())) {
			if (getServiceName().equals(other.getServiceName())) {
				return getHostName().toLowerCase(Locale.getDefault()).compareTo(other.getHostName().toLowerCase(Locale.getDefault()));
			} else {
				return getServiceName().compareTo(other.getServiceName());
			}
		} else {
			return getServiceType().compareTo(other.getServiceType());
		}
	}

	public String toString() {
		String hostname = getUserSpecifiedHostName();
		try {
			// The comparison is case-sensitive: host "h1" with MDCS name "h1-int" gives "h1
			// (h1-int)", and a null MDCS name gives "h1 (unknown)".
			if (!hostname.equals(getMDCSHostName())) {
				hostname += " (" + getMDCSHostName() + ")";
			}
		} catch (NoValidMJSHostnameException e) {
			hostname += " (unknown)";
		}
		return getServiceType() + " | " + getServiceName() + " | " + hostname
				+ " | " + getStatus() + " | " + getStartTime();
	}
}
