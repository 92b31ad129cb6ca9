/*
 * Holds the data a credential consumer needs in one serializable value. It carries the hasher that
 * turns passwords into tokens, whether client password caching is allowed, a security level, the
 * job manager's name and host, and an admin identity. MatlabCredentialConsumerFactory compares
 * configs with equals to decide whether its cached consumer can be reused.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.io.Serializable;

/**
 * Bundles up the config data needed to create a credential consumer.
 */
public class CredentialConsumerConfig implements Serializable {
    
    private static final long serialVersionUID = -866181953787380401L;
    
    private final CryptoModule.Hasher fHasher;
    private final boolean fAllowClientPasswordCache;
    private final int fSecurityLevel;
    private final String fJobManagerName;
    private final String fJobManagerHostname;
    /**
     * Supplies the fallback username for temporary user switches. It is not part of equals or
     * hashCode.
     */
    private final UserIdentity fAdminUserIdentity;

    public CredentialConsumerConfig(CryptoModule.Hasher hasher,
                                    boolean allowClientPasswordCache,
                                    int securityLevel,
                                    String jobManagerName,
                                    String jobManagerHostname,
                                    UserIdentity adminUserIdentity) {
        fHasher = hasher;
        fAllowClientPasswordCache = allowClientPasswordCache;
        fSecurityLevel = securityLevel;
        fJobManagerName = jobManagerName;
        fJobManagerHostname = jobManagerHostname;
        fAdminUserIdentity = adminUserIdentity;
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
     * Equality covers the hasher, the cache flag, the security level, the name and the hostname;
     * admin identity is ignored. The hasher, name and hostname must be non-null on this object,
     * because equals is called on them.
     */
    public boolean equals(Object otherObject) {
        if ((otherObject != null) && (otherObject instanceof CredentialConsumerConfig)) {
            CredentialConsumerConfig otherConfig = (CredentialConsumerConfig)otherObject;
            return fHasher.equals(otherConfig.fHasher)
                && fAllowClientPasswordCache == otherConfig.fAllowClientPasswordCache
                && fSecurityLevel == otherConfig.fSecurityLevel
                && fJobManagerName.equals(otherConfig.fJobManagerName)
                && fJobManagerHostname.equals(otherConfig.fJobManagerHostname);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Uses the same fields as equals, so equal configs hash alike. Multiplication binds before
        // XOR. For example, a true cache flag contributes 31 and a security level of 2 contributes
        // 74, and both are XORed with the three object hashes.
        return fHasher.hashCode() ^
               (fAllowClientPasswordCache ? 31 : 0) ^
               fSecurityLevel * 37 ^
               fJobManagerName.hashCode() ^
               fJobManagerHostname.hashCode();
    }

}
