package com.mathworks.toolbox.testmeas.template;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the test and measurement template library (no registry serves it): fills a
 * template by applying its tokens in the order they were added.
 */
public class StringTokenHandler {
    private final List<Token> fTokens = new ArrayList<Token>();

    public void addToken(Token token) {
        fTokens.add(token);
    }

    public String processTokens(String template) {
        String result = template;
        for (Token token : fTokens) {
            result = token.process(result);
        }
        return result;
    }
}
