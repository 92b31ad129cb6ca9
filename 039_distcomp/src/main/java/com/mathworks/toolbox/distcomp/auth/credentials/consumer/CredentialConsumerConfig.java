/*
 * Immutable, serializable holder for the settings a credential consumer needs: hasher, client
 * password-cache permission, security level, job manager name and host, and admin identity. Values
 * are stored as given with no checks. equals and hashCode compare only the first five of these.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.io.Serializable;

/**
 * Container for the information credential consumers need in order to process credentials
 */
@SuppressWarnings("serial")
public class CredentialConsumerConfig implements Serializable {
	
	private final CryptoModule.Hasher fHasher;
	private final boolean fAllowClientPasswordCache;
	/**
	 * Passed through unchecked, so any int is accepted.
	 */
	private final int fSecurityLevel;
	private final String fJobManagerName;
	private final String fJobManagerHostname;
	private final UserIdentity fAdminUserIdentity;

	public CredentialConsumerConfig(
			CryptoModule.Hasher fHasher,
			boolean allowClientPasswordCache,
			int securityLevel,
			String jobManagerName,
			String jobManagerHostname,
			UserIdentity adminUserIdentity) {
		this.fHasher = fHasher;
		this.fAllowClientPasswordCache = allowClientPasswordCache;
		this.fSecurityLevel = securityLevel;
		this.fJobManagerName = jobManagerName;
		this.fJobManagerHostname = jobManagerHostname;
		this.fAdminUserIdentity = adminUserIdentity;
	}
	
	public CryptoModule.Hasher getHasher() {
		return fHasher;
	}
	
	public boolean getAllowClientPasswordCache() {
		return fAllowClientPasswordCache;
	}
	
	public int getSecurityLevel() {
		return fSecurityLevel;
	}
	
	public String getJobManagerName() {
		return fJobManagerName;
	}
	
	public String getJobManagerHostname() {
		return fJobManagerHostname;
	}

	public UserIdentity getAdminUserIdentity() {
		return fAdminUserIdentity;
	}

	/**
	 * The admin identity takes no part in equality. A null hasher, name or hostname makes this
	 * throw NullPointerException once its comparison is reached.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj == null || !( obj instanceof CredentialConsumerConfig ) ) {
			return false;
		}
		CredentialConsumerConfig other = (CredentialConsumerConfig) obj;
		return	this.fHasher.equals( other.fHasher ) &&
				this.fAllowClientPasswordCache == other.fAllowClientPasswordCache &&
				this.fSecurityLevel == other.fSecurityLevel &&
				this.fJobManagerName.equals( other.fJobManagerName ) &&
				this.fJobManagerHostname.equals( other.fJobManagerHostname );
	}

	@Override
	public int hashCode() {
		// XOR of the same five fields that equals uses, so equal configs hash alike. Example: a
		// true flag gives 31 and security level 2 gives 2*37=74, and these are XORed with the
		// three object hashes.
		int hashCode = this.fHasher.hashCode() ^
			( this.fAllowClientPasswordCache ? 31 : 0 ) ^
			( fSecurityLevel * 37 ) ^
			this.fJobManagerName.hashCode() ^
			this.fJobManagerHostname.hashCode();

		return hashCode;
	}
}
