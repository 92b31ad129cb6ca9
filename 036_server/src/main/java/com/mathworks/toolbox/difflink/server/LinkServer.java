/*
 * Starts an embedded JDK HTTP server on the given address as soon as it is constructed, and routes
 * four fixed URL paths to handlers that share the supplied link version, comparison manager and
 * logger. A fifth, test-only path is added when an environment variable asks for it and the
 * handler class can be loaded. The server runs until close stops it, waiting up to the configured
 * number of seconds for exchanges in progress.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP server which handles comparison tasks by wiring them up to a
 * LinkComparisonManager
 */
public class LinkServer implements AutoCloseable {

    private final LinkVersion                   fLinkVersion;
    private final LinkComparisonManager         fLinkComparisonManager;
    private final HttpServer                    fServer;
    private final int                           fShutdownTimeoutSeconds;
    private final Logger                        fLogger;

    public LinkServer(final InetSocketAddress serverAddress, final LinkVersion linkVersion,
            final LinkComparisonManager linkComparisonManager,
            final int shutdownTimeoutSeconds, Logger logger) throws IOException {
        super();

        // The fields must be set before getComparisonHandlers runs, because each handler is built
        // from them.
        fLinkVersion = linkVersion;
        fLinkComparisonManager = linkComparisonManager;
        fShutdownTimeoutSeconds = shutdownTimeoutSeconds;
        fLogger = logger;

        // A backlog of 0 asks for the system default. A binding failure, such as a port already in
        // use, surfaces as an IOException from this constructor.
        fServer = HttpServer.create(serverAddress, 0);
        final Map<String, HttpHandler> comparisonHandlers = getComparisonHandlers();
        for (Map.Entry<String, HttpHandler> entry : comparisonHandlers.entrySet()) {
            fServer.createContext(entry.getKey(), entry.getValue());
        }
        // No executor is set, so the server uses its default one, which runs handlers on the
        // thread created by start.
        fServer.start();
    }

    @Override
    public void close() {
        fServer.stop(fShutdownTimeoutSeconds);
    }

    private Map<String, HttpHandler> getComparisonHandlers() {

        final Map<String, HttpHandler> httpHandlers = new HashMap<String, HttpHandler>();
        httpHandlers.put("/linkStatus", new LinkStatusHttpHandler(fLinkVersion, fLogger));
        httpHandlers.put("/comparisonStatus", new ComparisonStatusHttpHandler(fLinkComparisonManager, fLogger));
        httpHandlers.put("/mlDiff", new DiffHttpHandler(fLinkComparisonManager, fLogger));
        httpHandlers.put("/mlMerge", new MergeHttpHandler(fLinkComparisonManager, fLogger));

        // Test-only handler, enabled through an environment variable.
        addPollThenQuitHandlerForTest(httpHandlers);

        return Collections.unmodifiableMap(httpHandlers);
    }

    public InetSocketAddress getAddress() {
        return fServer.getAddress();
    }

    private static void addPollThenQuitHandlerForTest(final Map<String, HttpHandler> httpHandlers) {

        final String addPollThenQuitForTest = System.getenv("ADD_POLL_THEN_QUIT_FOR_TEST");
        if (addPollThenQuitForTest == null || addPollThenQuitForTest.isEmpty()) return;
        // Boolean.valueOf accepts only "true", in any letter case, so any other value leaves the
        // test path out.
        if (!Boolean.valueOf(addPollThenQuitForTest)) return;
        
        try {
            final Class<?> handlerClass =
                    Class.forName("com.mathworks.test.tools.comparisons.PollThenQuitHTTPHandler");

            httpHandlers.put("/pollThenQuitForTest", (HttpHandler) handlerClass.newInstance());
        } catch (Exception e) {
            // Ignore it; the test handler class may not be available.
        }
    }
}
