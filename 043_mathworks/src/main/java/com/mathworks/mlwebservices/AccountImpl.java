/*
 * Holds one user's session in memory: profile fields, the security token, and entitlements keyed
 * by id, with one id marked as selected. getSelectedEntitlement, getActivationKey and
 * setActivationKey all look up the selected id in the map, and fall back to null or to the
 * account-level key when it has no entry. Permission checks read the permission strings of a
 * stored entitlement, so an entitlement must be added before isAdmin or a2ak can return true for
 * its id.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.ArrayOfString;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.MaskFormatter;

class AccountImpl implements Account {
    private String securityToken;
    /**
     * Keyed by entitlement id; LinkedHashMap keeps insertion order for getEntitlements, and
     * re-adding an id replaces the value without moving it.
     */
    private Map<String, MWAEntitlement> entitlementMap = new LinkedHashMap<String, MWAEntitlement>();
    private String emailAddress = "";
    private String password;
    /**
     * Empty at start and after clearEntitlements; any selected id with no map entry is treated by
     * every lookup as no selection.
     */
    private String selectedEntitlementId = "";
    private String firstName = "";
    private String lastName = "";
    private String userName = "";
    private String activationKey;

    /**
     * Overwrites only these four fields; token, password, user name and entitlements keep their
     * values.
     */
    public void initialize(final String anEmailAddress,
                           final String aFirstName,
                           final String aLastName,
                           final String anActivationKey) {
        emailAddress = anEmailAddress;
        firstName = aFirstName;
        lastName = aLastName;
        activationKey = anActivationKey;
    }

    public boolean isLoggedIn() {
        return (securityToken != null && securityToken.length() != 0);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String anPassword) {
        password = anPassword;
    }

    public MWAEntitlement getSelectedEntitlement() {
        return entitlementMap.get(selectedEntitlementId);
    }

    /**
     * The id is not checked against the map, so getSelectedEntitlement returns null until an
     * entitlement with that id is added.
     */
    public void setSelectedEntitlement(final String anId) {
        selectedEntitlementId = anId;
    }

    /**
     * Stores the entitlement before selecting it so the selection resolves; a null argument throws
     * NullPointerException at getId.
     */
    public void setSelectedEntitlement(MWAEntitlement anEntitlement) {
        addEntitlement(anEntitlement);
        selectedEntitlementId = anEntitlement.getId();
    }

    public void addEntitlement(final MWAEntitlement anEntitlement) {
        String id = anEntitlement.getId();
        entitlementMap.put(id, anEntitlement);
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(final String aSecurityToken) {
        securityToken = aSecurityToken;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(final String anEmailAddress) {
        emailAddress = anEmailAddress;
    }

    /**
     * Copies the values into a new list, so callers can change the list without touching the map;
     * the entitlement objects are shared.
     */
    public List<MWAEntitlement> getEntitlements() {
        final Collection<MWAEntitlement> values = entitlementMap.values();
        return new ArrayList<MWAEntitlement>(values);
    }

    public String getActivationKey() {
        final MWAEntitlement anEntitlement = entitlementMap.get(selectedEntitlementId);
        String unmaskedKey;

        if (anEntitlement == null) {
            unmaskedKey = activationKey;
        } else {
            final String key = anEntitlement.getActivationKey();
            // A selected entitlement with a null or empty key falls back to the account-level key,
            // as does having no selection.
            if (key != null && !"".equalsIgnoreCase(key)) {
                unmaskedKey = key;
            } else {
                unmaskedKey = activationKey;
            }
        }

        String maskedKey;

        // Neither source had a key, so callers get an empty string rather than null.
        if (unmaskedKey == null) {
            maskedKey = "";
        } else {
            String mask = AccountFactoryImpl.getActivationKeyMask();
            try {
                MaskFormatter maskFormat = new MaskFormatter(mask);
                // A key that fits the mask comes back formatted; one that does not makes
                // stringToValue throw, and the key is returned as stored.
                maskedKey = (String)maskFormat.stringToValue(unmaskedKey);
            } catch (ParseException e) {
                maskedKey = unmaskedKey;
            }
        }

        return maskedKey;
    }

    /**
     * Writes where getActivationKey reads first: the selected entitlement if it resolves,
     * otherwise the account-level field.
     */
    public void setActivationKey(final String anActivationKey) {

        final MWAEntitlement anEntitlement = entitlementMap.get(selectedEntitlementId);

        if (anEntitlement == null) {
            activationKey = anActivationKey;
        } else {
            anEntitlement.setActivationKey(anActivationKey);
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String anUserName) {
        userName = anUserName;
    }

    public boolean isAdmin(final String anEntitlementId) {
        return null != anEntitlementId && containsPermission(anEntitlementId, "ActivateForOthers");
    }

    public boolean a2ak(final String anEntitlementId) {
        return null != anEntitlementId &&
                (containsPermission(anEntitlementId, "ActivationKeyAvailable") || isAdmin(anEntitlementId));
    }

    /**
     * False for a null id, an id not in the map, or an entitlement without a permission array or
     * item array; otherwise an exact, case-sensitive match on the permission name decides.
     */
    private boolean containsPermission(final String anEntitlementId, final String permission) {
        boolean result = false;

        if (null != anEntitlementId) {
            final MWAEntitlement anEntitlement = entitlementMap.get(anEntitlementId);

            if (anEntitlement == null) {
                return false;
            }

            final ArrayOfString permissions = anEntitlement.getPermissions();
            if (permissions != null) {
                String[] item = permissions.getItem();
                if (item != null) {
                    List<String> list = new ArrayList<String>();
                    list.addAll(Arrays.asList(item));
                    result = list.contains(permission);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the map and resets the selection, so getActivationKey then falls back to the
     * account-level key.
     */
    public void clearEntitlements() {
        entitlementMap = new LinkedHashMap<String, MWAEntitlement>();
        selectedEntitlementId = "";
    }

    /**
     * Unlike getActivationKey, returns the entitlement's key as stored, unmasked and possibly
     * null; only an unknown id yields an empty string.
     */
    public String getActivationKeyByEntitlementId(String anEntitlementId) {
        final MWAEntitlement anEntitlement = entitlementMap.get(anEntitlementId);
        if (anEntitlement == null) {
            return "";
        }
        return anEntitlement.getActivationKey();
    }

}
