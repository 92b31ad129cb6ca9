package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * A handler to serve request-response operations on link status requests
 */
public class LinkStatusHttpHandler extends BaseHttpHandler<LinkVersion> {

    private final LinkVersion fLinkVersion;


    public LinkStatusHttpHandler(LinkVersion linkVersion, Logger logger) {
        super(logger);
        fLinkVersion = linkVersion;
    }


    /**
     * Answers GET with the version fixed at construction. Any other method, including a lowercase
     * "get", gets null because the comparison is case-sensitive.
     */
    @Override
    public LinkVersion getResponseMessage(final HttpExchange httpExchange) throws IOException {

        /*
        Only GET requests are answered; other methods get no response message.
         */
        if (httpExchange.getRequestMethod().equals("GET")) {
            return fLinkVersion;
        }
        return null;
    }
}
