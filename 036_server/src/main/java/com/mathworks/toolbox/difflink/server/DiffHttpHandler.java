/*
 * Decodes the POST body into diff arguments, passes them to the LinkComparisonManager and returns
 * the resulting ID for the base handler to encode. A ComparisonException from starting the diff
 * becomes a 400 reply with an error dialog, and a decoding failure becomes a 500 reply.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.DiffArguments;
import com.mathworks.toolbox.difflink.util.messages.MutableDiffArguments;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.apache.commons.collections15.Factory;

/**
 * Starts a diff for each POST request and responds with its comparison ID.
 */
public class DiffHttpHandler extends BaseHttpHandler<ComparisonID> {
    private LinkComparisonManager fLinkComparisonManager;
    private final Factory<DiffArguments> fDiffRequestFactory;

    public DiffHttpHandler(final LinkComparisonManager linkComparisonManager, Logger logger) {
        super(logger);
        fLinkComparisonManager = linkComparisonManager;

        // Supplies new mutable arguments for each request, so the decoder always fills a fresh
        // object.
        fDiffRequestFactory = new Factory<DiffArguments>() {
            @Override
            public DiffArguments create() {
                return new MutableDiffArguments();
            }
        };
    }

    @Override
    public ComparisonID getResponseMessage(HttpExchange httpExchange) throws IOException, ComparisonException {
        if (httpExchange.getRequestMethod().equals("POST")) {
            DiffArguments diffArguments = receiveRequest(httpExchange, fDiffRequestFactory);
            return fLinkComparisonManager.startDiff(diffArguments);
        }
        // A null reply makes the base handler only close the exchange, with no status sent.
        return null;   //Do nothing for all other HTTP methods
    }
}
