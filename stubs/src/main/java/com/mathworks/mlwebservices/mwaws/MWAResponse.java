package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for the base of every response of the vendor's activation web-service client (no
 * registry serves it): a result code (0 is success) and the service's messages. Called members
 * only.
 */
public class MWAResponse {

    private int result;
    private ArrayOfMWMessage messages;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public ArrayOfMWMessage getMessages() {
        return messages;
    }

    public void setMessages(ArrayOfMWMessage messages) {
        this.messages = messages;
    }
}
