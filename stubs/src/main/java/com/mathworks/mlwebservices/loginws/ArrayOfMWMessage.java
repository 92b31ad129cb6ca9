package com.mathworks.mlwebservices.loginws;

/**
 * Stand-in for the message list of a response of the vendor's web-service client (no registry
 * serves it). Called members only.
 */
public class ArrayOfMWMessage {

    private MWMessage[] message;

    public MWMessage[] getMessage() {
        return message;
    }

    public void setMessage(MWMessage[] message) {
        this.message = message;
    }
}
