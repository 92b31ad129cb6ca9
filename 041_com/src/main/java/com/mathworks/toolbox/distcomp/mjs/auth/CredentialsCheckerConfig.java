package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.LDAPPasswordChecker;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.PasswordChecker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class to encapsulate all the information about how the credentials checker for an
 * authorisation module should behave.
 *
 */
public class CredentialsCheckerConfig {

    /** The LDAP settings                     */
    private final boolean fIsLDAPEnabled;

    /**
     * These LDAP fields are used only when fIsLDAPEnabled is true; otherwise they are ignored.
     */
    private final String fLDAPURL;
    private final String fLDAPSecurityPrincipalFormat;
    /**
     * Kept in seconds and converted to milliseconds by getTimeBetweenPasswordChecksMillis.
     */
    private final int fLDAPSynchronizationIntervalSecs;
    private final String fLDAPUsernameToken;
    private final String fLDAPUserFilter;
    private final String fLDAPUserFilterSearchBase;
    private final Map<String, String> fLDAPEnvironment;

    /**
     * Constructor to create a credentials checker config
     *
     * @param isLDAPEnabled whether LDAP system user authentication is enabled
     * @param ldapURL the URL of the LDAP server to use to authenticate the system user
     * @param ldapSecurityPrincipalFormat the security principal format for the LDAP lookup of the system user
     * @param ldapSynchronizationIntervalSecs the number of seconds between checks of previously validated system
     *                                        user passwords against the LDAP server
     * @param ldapUsernameToken the token in the security principal which should be replaced with the system username
     * @param ldapUserFilter the filter for user searches
     * @param ldapUserFilterSearchBase the base DN for searches using the user filter
     * @param ldapEnvironment additional environment settings for the LDAP checker
     */
    public CredentialsCheckerConfig(final boolean isLDAPEnabled,
                                    final String ldapURL,
                                    final String ldapSecurityPrincipalFormat,
                                    final int ldapSynchronizationIntervalSecs,
                                    final String ldapUsernameToken,
                                    final String ldapUserFilter,
                                    final String ldapUserFilterSearchBase,
                                    final Map<String, String> ldapEnvironment) {
        fIsLDAPEnabled                   = isLDAPEnabled;
        fLDAPURL                         = ldapURL;
        fLDAPSecurityPrincipalFormat     = ldapSecurityPrincipalFormat;
        fLDAPSynchronizationIntervalSecs = ldapSynchronizationIntervalSecs;
        fLDAPUsernameToken               = ldapUsernameToken;
        fLDAPUserFilter                  = ldapUserFilter;
        fLDAPUserFilterSearchBase        = ldapUserFilterSearchBase;
        // Copied into a LinkedHashMap so insertion order is kept and later changes by the caller
        // have no effect; a null map throws NullPointerException.
        fLDAPEnvironment                 = new LinkedHashMap<String, String>(ldapEnvironment);
    }

    /**
     * @return whether a config created from this will mention "runAsUser" functionallity.
     */
    public boolean requiresSystemUser() {
        // Tied to the LDAP flag, as is verifiesSystemCredentials, so the two always agree.
        return fIsLDAPEnabled;
    }

    /**
     * @return whether a config created from this will verify system generated user credentials.
     */
    public boolean verifiesSystemCredentials() {
        return fIsLDAPEnabled;
    }

    /**
     * @return password checker for system user authentication
     */
    public PasswordChecker createPasswordChecker() {
        /* return LDAP checker or null (meaning no checks will be performed) */
        return fIsLDAPEnabled ? new LDAPPasswordChecker(fLDAPURL,
                                                        fLDAPSecurityPrincipalFormat,
                                                        fLDAPUsernameToken,
                                                        fLDAPUserFilter,
                                                        fLDAPUserFilterSearchBase,
                                                        fLDAPEnvironment)
                              : null;
    }

    /**
     * @return the time between password checks in milliseconds
     */
    public long getTimeBetweenPasswordChecksMillis() {
        // The 1000L makes the multiplication long, so large intervals do not overflow int. For
        // example, 300 seconds gives 300000 ms. With LDAP disabled, Long.MAX_VALUE means no
        // periodic recheck.
        return fIsLDAPEnabled ? fLDAPSynchronizationIntervalSecs * 1000L
                              : Long.MAX_VALUE;
    }
}
