/*
 * Declares the per-user state carried through sign-in and activation: profile fields, password,
 * the security token, entitlements keyed by id with one of them selected, an activation key and
 * the flags for code verification. Implementations decide how the activation key relates to the
 * selected entitlement.
 */
package com.mathworks.mlwebservices;

import java.util.List;

public interface Account {

    void initialize(String emailAddress, String firstName, String lastName,
                String activationKey);

    boolean isLoggedIn();

    String getFirstName();

    void setFirstName(String newFirstName);

    String getLastName();

    void setLastName(String newLastName);

    String getPassword();

    void setPassword(String newPassword);

    InstallerEntitlement getSelectedEntitlement();

    void setSelectedEntitlement(String id);

    void setSelectedEntitlement(InstallerEntitlement selectedEntitlement);

    void addEntitlement(InstallerEntitlement entitlement);

    String getSecurityToken();

    void setSecurityToken(String newSecurityToken);

    String getEmailAddress();

    void setEmailAddress(String newEmailAddress);

    List<InstallerEntitlement> getEntitlements();

    String getActivationKey();

    void setActivationKey(String newActivationKey);

    String getUserName();

    void setUserName(String userName);

    boolean isAdmin(String id);

    /**
     * Used under its short name; AccountImpl answers true for an entitlement flagged this way or
     * for one where isAdmin holds.
     */
    boolean a2ak(String id);

    void clearEntitlements();

    String getActivationKeyByEntitlementId(final String entitlementId);

    void setVerified(boolean verified);

    boolean isVerified();

    boolean isCodeVerificationRequired();

    void setRequiresCodeVerification(boolean required);

    String getTwoSVMessage();

    void setTwoSVMessage(String msg);
}
