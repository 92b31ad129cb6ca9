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
    private String activationType;
    private String entitlementTypeId;
    private String licenseNumber;
    private String licenseOption;
    private String expirationDate;
    private boolean mutable;
    private String fik;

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

    /**
     * The File Installation Key that the service gives with the licence.
     */
    public String getFIK() {
        return fik;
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

    public String getActivationType() {
        return activationType;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }

    public String getEntitlementTypeId() {
        return entitlementTypeId;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLicenseOption() {
        return licenseOption;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public boolean getMutable() {
        return mutable;
    }
}
