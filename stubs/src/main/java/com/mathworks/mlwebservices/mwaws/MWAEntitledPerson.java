package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for a data bean of the vendor's activation web-service client (no registry serves it):
 * a person named on an entitlement. Called members only.
 */
public class MWAEntitledPerson {

    private String firstName;
    private String lastName;
    private String emailAddress;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
