package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for the entitlement list of the vendor's activation web-service client (no registry
 * serves it). Called members only.
 */
public class ArrayOfMWAEntitlement {

    private MWAEntitlement[] entitlement;

    public MWAEntitlement[] getEntitlement() {
        return entitlement;
    }

    public void setEntitlement(MWAEntitlement[] entitlement) {
        this.entitlement = entitlement;
    }
}
