/*
 * Keeps an account in memory, with entitlements in an insertion-ordered map and the current choice
 * held only as an id string into that map. Selection, activation-key reads and writes, and admin
 * checks all look the entitlement up by that id, so an id missing from the map behaves as no
 * selection. A standalone activation key field is the fallback when nothing usable is selected.
 */
package com.mathworks.mlwebservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountImpl implements Account {
    /**
     * Keyed by entitlement id; LinkedHashMap keeps the order in which ids were first added, and
     * adding an existing id replaces the value in place.
     */
    private Map<String, InstallerEntitlement> entitlementMap = new LinkedHashMap<>();

    private String securityToken;

    /**
     * Starts empty and is never checked against the map, so an unknown id simply makes lookups
     * return null.
     */
    private String selectedEntitlementId = "";

    private String emailAddress = "";

    private String firstName = "";

    private String lastName = "";

    private String password;

    /**
     * Fallback key, used when no entitlement is selected or the selected one has no key of its
     * own.
     */
    private String activationKey;

    private String userName = "";

    private boolean verified;

    private boolean requiresCodeVerification;

    private String twoSVMessage;

    public AccountImpl() {

    }

    @Override
    public void initialize(String loginEmail, String loginFirstName,
                         String loginLastName, String loginActivationKey) {
        emailAddress = loginEmail;
        firstName = loginFirstName;
        lastName = loginLastName;
        activationKey = loginActivationKey;
    }

    @Override
    public boolean isLoggedIn() {

        // A non-empty token is the only test; null or an empty string counts as signed out.
        return securityToken != null && securityToken.length() != 0;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName(String newFirstName) {
        firstName = newFirstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void setLastName(String newLastName) {
        lastName = newLastName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String newPassword) {
        password = newPassword;
    }

    @Override
    public InstallerEntitlement getSelectedEntitlement() {
        return entitlementMap.get(selectedEntitlementId);
    }

    @Override
    public void setSelectedEntitlement(final String id) {
        selectedEntitlementId = id;
    }

    @Override
    public void setSelectedEntitlement(InstallerEntitlement selectedEntitlement) {
        // Adds first so the id selected next is present in the map; a null argument throws before
        // the selection changes.
        addEntitlement(selectedEntitlement);
        this.selectedEntitlementId = selectedEntitlement.getId();
    }

    @Override
    public void addEntitlement(InstallerEntitlement entitlement) {
        String id = entitlement.getId();
        // An entitlement with the same id as an earlier one replaces it, so ids stay unique.
        entitlementMap.put(id, entitlement);
    }

    @Override
    public String getSecurityToken() {
        return securityToken;
    }

    @Override
    public void setSecurityToken(String newSecurityToken) {
        securityToken = newSecurityToken;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public void setEmailAddress(String newEmailAddress) {
        emailAddress = newEmailAddress;
    }

    @Override
    public List<InstallerEntitlement> getEntitlements() {
        Collection<InstallerEntitlement> values = entitlementMap.values();
        // Returns a fresh list, so callers can reorder or trim it without touching the map, though
        // the entitlement objects themselves are shared.
        return new ArrayList<>(values);
    }

    @Override
    public String getActivationKey() {

        final InstallerEntitlement selectedEntitlement = entitlementMap.get(this.selectedEntitlementId);
        String selectedEntitlementActivationKey;

        if (selectedEntitlement == null) {
            selectedEntitlementActivationKey = this.activationKey;
        } else {
            selectedEntitlementActivationKey = selectedEntitlement.getActivationKey();

            // Example: the selected entitlement's key is null or empty and the field holds K, so
            // the result is K; if the entitlement has its own key E, the result is E.
            if (selectedEntitlementActivationKey == null || "".equalsIgnoreCase(selectedEntitlementActivationKey)) {
                selectedEntitlementActivationKey = this.activationKey;
            }
        }

        return selectedEntitlementActivationKey;
    }

    @Override
    public void setActivationKey(String newActivationKey) {
        // Writes go where reads look first: onto the selected entitlement when one resolves,
        // otherwise into the fallback field, which the first case leaves unchanged.
        InstallerEntitlement selectedEntitlement = entitlementMap.get(this.selectedEntitlementId);
        if (selectedEntitlement == null) {
            this.activationKey = newActivationKey;
        } else {
            selectedEntitlement.setActivationKey(newActivationKey);
        }
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        // Stores the value without surrounding whitespace; a null argument throws
        // NullPointerException.
        this.userName = userName.trim();
    }

    @Override
    public boolean isAdmin(final String entitlementID) {
        return null != entitlementID && entitlementMap.containsKey(entitlementID)
                && (entitlementMap.get(entitlementID)).isAdmin();
    }

    @Override
    public boolean a2ak(final String entitlementID) {
        // Grouping is (known id and isA2AK) or isAdmin, and isAdmin does its own null and
        // membership check, so an unknown id yields false.
        return (null != entitlementID && entitlementMap.containsKey(entitlementID)
                && (entitlementMap.get(entitlementID)).isA2AK()
                || isAdmin(entitlementID));
    }

    @Override
    public void clearEntitlements() {
        // A new map replaces the old one, so lists returned earlier by getEntitlements are
        // unaffected; the fallback activation key is kept.
        this.entitlementMap = new LinkedHashMap<>();
        this.selectedEntitlementId = "";
    }

    @Override
    public String getActivationKeyByEntitlementId(final String entitlementId){
        final InstallerEntitlement selectedEntitlement = entitlementMap.get(entitlementId);

        String selectedEntitlementActivationKey;

        if (selectedEntitlement == null) {
            // Unlike getActivationKey, an unknown id gives an empty string rather than the
            // fallback key.
            selectedEntitlementActivationKey = "";

        } else {
            selectedEntitlementActivationKey = selectedEntitlement.getActivationKey();
        }
        return selectedEntitlementActivationKey;
    }

    @Override
    public void setVerified(final boolean status) {
        verified = status;
    }

    @Override
    public boolean isVerified(){
        return verified;
    }

    @Override
    public boolean isCodeVerificationRequired() {
        return requiresCodeVerification;
    }

    @Override
    public void setRequiresCodeVerification(boolean required) {
        this.requiresCodeVerification = required;
    }

    @Override
    public String getTwoSVMessage() {
        return twoSVMessage;
    }

    @Override
    public void setTwoSVMessage(String twoSVMessage) {
        this.twoSVMessage = twoSVMessage;
    }
}
