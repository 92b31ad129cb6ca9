package com.mathworks.toolbox.testmeas.template;

import java.util.List;

/**
 * Stand-in for the test and measurement template library (no registry serves it): the text
 * between two occurrences of the token is written once per handler, each handler filling its
 * copy.
 */
public class RepeatToken implements Token {
    private final String fToken;
    private final List<StringTokenHandler> fHandlers;

    public RepeatToken(String token, List<StringTokenHandler> handlers) {
        fToken = token;
        fHandlers = handlers;
    }

    public String process(String template) {
        int start = template.indexOf(fToken);
        int end = start < 0 ? -1 : template.indexOf(fToken, start + fToken.length());
        if (end < 0) {
            return template;
        }
        String body = template.substring(start + fToken.length(), end);
        StringBuilder sb = new StringBuilder(template.substring(0, start));
        for (StringTokenHandler handler : fHandlers) {
            sb.append(handler.processTokens(body));
        }
        sb.append(process(template.substring(end + fToken.length())));
        return sb.toString();
    }
}
