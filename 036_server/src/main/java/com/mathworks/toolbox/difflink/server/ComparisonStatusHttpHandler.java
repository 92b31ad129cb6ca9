/*
 * Answers a POST whose body is a comparison ID with a status message saying whether the given
 * LinkComparisonManager reports that comparison as running.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.ComparisonStatus;
import com.mathworks.toolbox.difflink.util.messages.ComparisonStatusMessage;
import com.mathworks.toolbox.difflink.util.messages.MutableComparisonID;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.apache.commons.collections15.Factory;

public class ComparisonStatusHttpHandler extends BaseHttpHandler<ComparisonStatusMessage>{
    private LinkComparisonManager fLinkComparisonManager;
    private final Factory<ComparisonID> fComparisonIDFactory;

    public ComparisonStatusHttpHandler(LinkComparisonManager linkComparisonManager, Logger logger) {
        super(logger);
        fLinkComparisonManager = linkComparisonManager;

        // Supplies a new mutable ID for each request, so the decoder fills a fresh object and
        // decoded requests never share state.
        fComparisonIDFactory = new Factory<ComparisonID>() {
            @Override
            public ComparisonID create() {
                return new MutableComparisonID();
            }
        };
    }
    @Override
    public ComparisonStatusMessage getResponseMessage(HttpExchange httpExchange) throws IOException {
        if (httpExchange.getRequestMethod().equals("POST")) {
            ComparisonID comparisonID = receiveRequest(httpExchange, fComparisonIDFactory);
            Boolean isRunning = fLinkComparisonManager.isRunning(comparisonID);
            return new ComparisonStatusMessage(new ComparisonStatus(isRunning));
        }
        // Returning null for any other method makes the base handler close the exchange without
        // sending a status or body.
        return null;
    }
}
