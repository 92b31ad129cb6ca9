/*
 * Handles merge requests. A POST body is read into a fresh arguments object and passed to the
 * comparison manager, and the comparison ID it returns becomes the response message. Any other
 * method yields null.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.MutableMergeArguments;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.apache.commons.collections15.Factory;

/**
 * Handle merge comparison creation requests
 */
public class MergeHttpHandler extends BaseHttpHandler<ComparisonID> {

    private       LinkComparisonManager               fLinkComparisonManager;
    private final Factory<MutableMergeArguments>      fMergeRequestFactory;


    public MergeHttpHandler(final LinkComparisonManager linkComparisonManager, Logger logger) {
        super(logger);
        fLinkComparisonManager = linkComparisonManager;
        // Each create call builds a new MutableMergeArguments, so each request gets its own
        // arguments object.
        fMergeRequestFactory = new Factory<MutableMergeArguments>() {
            @Override
            public MutableMergeArguments create() {
                return new MutableMergeArguments();
            }
        };
    }

    @Override
    public ComparisonID getResponseMessage(final HttpExchange httpExchange) throws IOException, ComparisonException {

        if (httpExchange.getRequestMethod().equals("POST")) {
            final MutableMergeArguments args = receiveRequest(httpExchange, fMergeRequestFactory);
            // A ComparisonException from startMerge propagates out of this method rather than
            // being turned into a response here.
            return fLinkComparisonManager.startMerge(args);
        }

        return null;
    }
}
