package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for a data bean of the vendor's activation web-service client (no registry serves it):
 * one entitlement (licence) of an account. Called members only.
 */
public class MWAEntitlement {

    private String id;
    private String activationKey;
    private String activationTypeId;
    private ArrayOfString permissions;
    private ArrayOfKeyPair derivedProperties;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public String getActivationTypeId() {
        return activationTypeId;
    }

    public void setActivationTypeId(String activationTypeId) {
        this.activationTypeId = activationTypeId;
    }

    public ArrayOfString getPermissions() {
        return permissions;
    }

    public ArrayOfKeyPair getDerivedProperties() {
        return derivedProperties;
    }
}
