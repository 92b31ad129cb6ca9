/*
 * Holds the fixed settings a credential consumer needs: the hasher that turns plain credentials
 * into tokens, the job manager's security switches and level, its name and host, and the admin
 * user's identity. Every field is final and set once by the constructor, with a plain getter for
 * each. Equality and hash code compare every setting except the admin identity.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.io.Serializable;

/**
 * This essentially wraps up:
 * <ul>
 * <li>a {@link CryptoModule.Hasher} for hashing credentials.
 * <li>the security configuration constants of the job manager.
 * <li>the identity of the admin user.
 * </ul>
 */
public class CredentialConsumerConfig implements Serializable {
    private static final long serialVersionUID = -866181953787380401L;

    /**
     * CredentialConsumerImpl uses this to hash plain credentials into authentication tokens; it is
     * also the first value compared in equals and hashed in hashCode.
     */
    private final CryptoModule.Hasher fHasher;
    private final boolean fAllowClientPasswordCache;
    private final int fSecurityLevel;
    private final boolean fRequiresSystemUser;
    private final boolean fVerifiesSystemCredentials;
    private final String fJobManagerName;
    private final String fJobManagerHostname;
    /**
     * Supplies the default username for a temporary user switch; it is the one field left out of
     * equals and hashCode, so two configs differing only here compare equal.
     */
    private final UserIdentity fAdminUserIdentity;

    /**
     * Stores each argument as given, with no checks; a null hasher, name or hostname is accepted
     * here but makes equals and hashCode throw NullPointerException later.
     */
    public CredentialConsumerConfig(final CryptoModule.Hasher hasher,
                                    final boolean allowClientPasswordCache,
                                    final int securityLevel,
                                    final boolean requiresSystemUser,
                                    final boolean verifiesSystemCredentials,
                                    final String jobManagerName,
                                    final String jobManagerHostname,
                                    final UserIdentity adminUserIdentity) {
        fHasher = hasher;
        fAllowClientPasswordCache = allowClientPasswordCache;
        fSecurityLevel = securityLevel;
        fRequiresSystemUser = requiresSystemUser;
        fVerifiesSystemCredentials = verifiesSystemCredentials;
        fJobManagerName = jobManagerName;
        fJobManagerHostname = jobManagerHostname;
        fAdminUserIdentity = adminUserIdentity;
    }

    /**
     * @return the fHasher
     */
    public CryptoModule.Hasher getHasher() {
        return fHasher;
    }

    /**
     * @return the fAllowClientPasswordCache
     */
    public boolean getAllowClientPasswordCache() {
        return fAllowClientPasswordCache;
    }

    /**
     * @return the fSecurityLevel
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    /**
     * @return the fRequiresSystemUser
     */
    public boolean requiresSystemUser() {
        return fRequiresSystemUser;
    }

    /**
     * @return the fVerifiesSystemCredentials
     */
    public boolean verifiesSystemCredentials() {
        return fVerifiesSystemCredentials;
    }

    /**
     * @return the fJobManagerName
     */
    public String getJobManagerName() {
        return fJobManagerName;
    }

    /**
     * @return the fJobManagerHostname
     */
    public String getJobManagerHostname() {
        return fJobManagerHostname;
    }

    /**
     * @return the fAdminUserIdentity
     */
    public UserIdentity getAdminUserIdentity() {
        return fAdminUserIdentity;
    }

    @Override
    public boolean equals(final Object rhs) {

        if (rhs == null || !(rhs instanceof CredentialConsumerConfig)) {
            return false;
        }

        final CredentialConsumerConfig castConfig = (CredentialConsumerConfig) rhs;

        // The hasher, name and hostname are dereferenced on this side, so they must be non-null; a
        // null name or hostname on rhs simply makes String.equals return false.
        return fHasher.equals(castConfig.fHasher)
                && (fAllowClientPasswordCache == castConfig.fAllowClientPasswordCache)
                && (fSecurityLevel == castConfig.fSecurityLevel)
                && (fRequiresSystemUser == castConfig.fRequiresSystemUser)
                && (fVerifiesSystemCredentials == castConfig.fVerifiesSystemCredentials)
                && fJobManagerName.equals(castConfig.fJobManagerName)
                && fJobManagerHostname.equals(castConfig.fJobManagerHostname);

    }

    @Override
    public int hashCode() {
        // XORs the same fields that equals compares, so equal configs hash equally; each true flag
        // adds 31, so two true flags cancel (31 ^ 31 = 0), and the level adds level * 37 (e.g.
        // level 2 gives 74).
        return (fHasher.hashCode())
                ^ (fAllowClientPasswordCache ? 31 : 0)
                ^ (fSecurityLevel * 37)
                ^ (fRequiresSystemUser ? 31 : 0)
                ^ (fVerifiesSystemCredentials ? 31 : 0)
                ^ (fJobManagerName.hashCode())
                ^ (fJobManagerHostname.hashCode());
    }
}
