package com.mathworks.activationclient.model.message;

/**
 * The licensed end user named on the entitlement (empty when the activating user is that user).
 */
public class LeuData implements ActivationMessage {
    private final String firstName;
    private final String lastName;
    private final String emailAddress;

    public LeuData(String firstName, String lastName, String emailAddress) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
    }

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
