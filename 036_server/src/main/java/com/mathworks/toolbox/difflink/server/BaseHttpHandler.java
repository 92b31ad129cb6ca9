/*
 * Turns each HTTP exchange into an XML message round trip: a subclass builds the reply in
 * getResponseMessage, usually by decoding the request body with receiveRequest, and handle encodes
 * any non-null reply with status 200. Failures are mapped to a status code and an error dialog on
 * the desktop. A ComparisonException gives 400 and is swallowed, while an IOException or
 * RuntimeException gives 500 and is rethrown. The exchange is closed on every path through handle.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.util.ResourceManager;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.difflink.util.messages.LinkMessage;
import com.mathworks.toolbox.difflink.util.messages.XMLDecoder;
import com.mathworks.toolbox.difflink.util.messages.XMLEncoder;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;

/**
 * Base HTTP handler that decodes XML requests and sends XML responses.
 */
public abstract class BaseHttpHandler<R extends LinkMessage> implements HttpHandler {
    private final Logger fLogger;

    protected BaseHttpHandler(Logger logger) {
        fLogger = logger;
    }

    /**
     * Decodes the body into a fresh object from the factory; any decoding failure is logged and
     * wrapped in an IOException, so handle answers it with 500.
     */
    protected <T extends LinkMessage> T receiveRequest(HttpExchange httpExchange, Factory<T> in) throws IOException {
        try {
            try (final InputStream requestStream = httpExchange.getRequestBody()) {
                @SuppressWarnings("RedundantTypeArguments") final T requestData = new XMLDecoder<T>(in).<T>decode(requestStream);
                return requestData;
            }
        } catch (Exception e) {
            fLogger.log(Level.WARNING, e);
            throw new IOException(e);
        }
    }

    /**
     * Returning null means no status or body is sent; the exchange is only closed.
     */
    protected abstract R getResponseMessage(HttpExchange httpExchange) throws IOException, ComparisonException;

    @Override
    public final void handle(HttpExchange httpExchange) throws IOException {
        fLogger.log(Level.FINE, "Handling httpExchange");
        try {
            final R response = getResponseMessage(httpExchange);
            if (response != null) {
                sendResponse(httpExchange, response);
            }
        } catch (IOException | RuntimeException e) {
            fLogger.log(Level.WARNING, e);
            // The dialog names the log files matching mwDiffLinkServer*.log in the comparisons
            // temp directory, so the user can find the details of the failure.
            showExceptionDialog(new ComparisonException(ResourceManager.format("link.exception.genericReceive",
                    ComparisonsTempDirManager.getTempDir() + File.separator + "mwDiffLinkServer" + "*.log")));
            httpExchange.sendResponseHeaders(500, 0);
            throw e;
        } catch (ComparisonException e) {
            showExceptionDialog(e);
            httpExchange.sendResponseHeaders(400, 0);
        } finally {
            // Closing here covers the success, null-reply and both failure paths.
            httpExchange.close();
        }
    }

    private <T extends LinkMessage> void sendResponse(HttpExchange httpExchange, T response) throws IOException {
        // A response length of 0 selects chunked encoding in the com.sun HttpServer, so the XML
        // can be streamed without knowing its size first.
        httpExchange.sendResponseHeaders(200, 0);
        try (final OutputStream responseBody = httpExchange.getResponseBody()) {
            new XMLEncoder().encode(response, responseBody);
        } catch (Exception e) {
            fLogger.log(Level.WARNING, e);
            throw new IOException(e);
        }
    }

    private static void showExceptionDialog(final Exception exception) {
        // Posted with invokeLater because handle runs on a server thread, and Swing dialogs must
        // be built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ErrorDialog(ResourceManager.getString("link.dialog.title"), exception.getMessage(),
                        MatlabDesktopServices.getDesktop().getMainFrame()).show();
            }
        });
    }
}
