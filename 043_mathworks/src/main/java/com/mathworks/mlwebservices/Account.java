package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.util.List;

/**
 * Interface representing all public state and methods available to an Account.
 * Separating account management from the body of the logic in the
 * WebService that uses it.
 */
public interface Account {

    /**
     * Initializes this object with passed in values
     * @param anEmailAddress
     * @param aFirstName
     * @param aLastName
     * @param anActivationKey
     */
    void initialize(String anEmailAddress, String aFirstName, String aLastName, String anActivationKey);

    /**
     * @return true if the current user is already logged in, false otherwise
     */
    boolean isLoggedIn();

    /**
     * @return the account owner's first name
     */
    String getFirstName();

    /**
     * sets the account owner's first name
     * @param aFirstName
     */
    void setFirstName(String aFirstName);

    /**
     * @return the account owner's last name
     */
    String getLastName();

    /**
     * sets the account owner's last name
     * @param aLastName
     */
    void setLastName(String aLastName);

    /**
     * @return the saved password from the user on success
     */
    String getPassword();

    /**
     * Set the password value in the account object on login.
     * @param aPassword
     */
    void setPassword(String aPassword);

    /**
     * @return a MWAEntitlement domain object representing the currently selected entitlement
     */
    MWAEntitlement getSelectedEntitlement();

    /**
     * @param anId sets the currently seleted entitlement Id
     */
    void setSelectedEntitlement(String anId);

    /**
     * @param anEntitlement sets the currently selected entitlement id using anEntitlement.getId()
     */
    void setSelectedEntitlement(MWAEntitlement anEntitlement);

    /**
     * @param anEntitlement
     * <p>
     * Adds the entitlement to this account's entitlement map.
     */
    void addEntitlement(MWAEntitlement anEntitlement);

    /**
     * Getter/Setter for security token on login
     * @return this logged in users security token for identity purposes
     */
    String getSecurityToken();

    /**
     * Sets the security token for this account.
     * @param aSecurityToken
     */
    void setSecurityToken(String aSecurityToken);

    /**
     * @return the account owner's email address
     */
    String getEmailAddress();

    /**
     * Sets the account owner's email address
     * @param anEmailAddress
     */
    void setEmailAddress(String anEmailAddress);

    /**
     * @return a new list holding this account's entitlements.
     */
    List<MWAEntitlement> getEntitlements();

    /**
     * Returns the current activation key from either the selected entitlement
     * or the last activation key entered into the account
     *
     * @return the formatted activation key, or an empty string if none is set
     */
    String getActivationKey();

    /**
     * Sets the activation key on the selected entitlement if present or on the account object.
     * @param anActivationKey
     */
    void setActivationKey(String anActivationKey);

    /**
     * @return the MWUserName string that identifies this account
     */
    String getUserName();

    /**
     * @param anUserName the MWUserName string that identifies this account
     */
    void setUserName(String anUserName);

    /**
     * Returns true if this account has the rights to activate other accounts
     *
     * @return true if this account has the rights to activate other accounts
     */
    boolean isAdmin(String anEntitlementId);

    /**
     * Returns true if the given entitlement grants access to its activation key,
     * either directly or through admin rights.
     * @param anEntitlementId
     */
    boolean a2ak(String anEntitlementId);

    /**
     * Clears all entitlements.
     */
    void clearEntitlements();

    /**
     * @return Returns the activation key from the entitlement map
     */
    String getActivationKeyByEntitlementId(String anEntitlementId);

}
