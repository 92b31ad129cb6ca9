package com.mathworks.html;

import java.util.Arrays;
import java.util.List;

/**
 * Takes over the requests of one custom protocol ("name:command"): a request in that protocol,
 * and with one of the given commands where any are given, goes to handleMatchedRequest and is not
 * loaded; any other request is left to the browser.
 */
public abstract class CustomProtocolRequestHandler implements RequestHandler {
    private final String fProtocol;
    private final List<String> fCommands;

    protected CustomProtocolRequestHandler(String protocol) {
        this(protocol, new String[0]);
    }

    protected CustomProtocolRequestHandler(String protocol, String[] commands) {
        fProtocol = protocol;
        fCommands = Arrays.asList(commands);
    }

    public boolean handleRequest(BrowserRequest request) {
        Url url = request.getUrl();
        if (!(url instanceof CustomProtocolUrl) || !fProtocol.equalsIgnoreCase(url.getProtocol())) {
            return false;
        }
        CustomProtocolUrl customUrl = (CustomProtocolUrl) url;
        if (!fCommands.isEmpty() && !fCommands.contains(customUrl.getCommand())) {
            return false;
        }
        handleMatchedRequest(request, customUrl);
        return true;
    }

    protected abstract void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url);
}
