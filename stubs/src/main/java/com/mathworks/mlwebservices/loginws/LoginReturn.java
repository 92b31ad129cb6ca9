package com.mathworks.mlwebservices.loginws;

/**
 * Stand-in for the response bean of the vendor's login web-service client (no registry serves
 * it): the security token of a sign-in, or the messages that refuse it. Called members only.
 */
public class LoginReturn {

    private String token;
    private ArrayOfMWMessage messages;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ArrayOfMWMessage getMessages() {
        return messages;
    }

    public void setMessages(ArrayOfMWMessage messages) {
        this.messages = messages;
    }
}
