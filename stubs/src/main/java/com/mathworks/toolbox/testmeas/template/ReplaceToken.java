package com.mathworks.toolbox.testmeas.template;

/**
 * Stand-in for the test and measurement template library (no registry serves it): every
 * occurrence of the token is replaced by the value.
 */
public class ReplaceToken implements Token {
    private final String fToken;
    private final String fValue;

    public ReplaceToken(String token, String value) {
        fToken = token;
        fValue = value;
    }

    public String process(String template) {
        return template.replace(fToken, fValue);
    }
}
