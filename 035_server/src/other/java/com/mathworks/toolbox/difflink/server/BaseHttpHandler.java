package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.comparisons.util.ResourceManager;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.difflink.util.messages.LinkMessage;
import com.mathworks.toolbox.difflink.util.messages.XMLDecoder;
import com.mathworks.toolbox.difflink.util.messages.XMLEncoder;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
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
 * Abstract HTTP handler that sends a Link response message in response to
 * received messages.
 */
public abstract class BaseHttpHandler<R extends LinkMessage> implements HttpHandler {
    private final Logger fLogger;

    protected BaseHttpHandler(final Logger logger) {
        super();
        fLogger = logger;
    }

    /**
     * Parses a Link request message of the specified type from an
     * HttpExchange.
     *
     * @param <T> The request message type of the resulting object.
     * @param httpExchange The HttpExchange to read the request from.
     * @param factory A factory that can create the resulting object.
     * @return A Link request message object.
     * @throws IOException
     */
    protected <T extends LinkMessage> T receiveRequest(
        final HttpExchange httpExchange, final Factory<T> factory) throws IOException {
        // The request body stream is closed when decoding ends, whether it succeeds or fails.
        try (final InputStream input = httpExchange.getRequestBody()) {
            return new XMLDecoder<T>(factory).decode(input);
        }
        catch (Exception e) {
            // Any decoding failure is logged and rethrown as an IOException, so handle answers it
            // with status 500 and rethrows it.
            fLogger.log(Level.WARNING, e);
            throw new IOException(e);
        }
    }

    /**
     * Returns a Link response message in response to the received Link request
     * message.
     *
     * @param httpExchange An exchange containing a received Link request
     *                     message.
     * @return A Link response message.
     * @throws IOException
     * @throws ComparisonException
     */
    protected abstract R getResponseMessage(final HttpExchange httpExchange)
        throws IOException, ComparisonException;

  /*
   * We catch any exception here so that we can log errors that occur in the
   * HTTP server. We rethrow the exception to avoid trying to recover, since
   * anything might go wrong here.
   */

    @Override
    public final void handle(final HttpExchange httpExchange) throws IOException {
        fLogger.log(Level.FINE, "Handling httpExchange");
        try {
            final R responseMessage = getResponseMessage(httpExchange);
            // A null response sends no status or body; the exchange is only closed in the finally
            // block.
            if (responseMessage != null) {
                sendResponse(httpExchange, responseMessage);
            }
        }
        catch (final IOException | RuntimeException e) {
            fLogger.log(Level.WARNING, e);
            // Unexpected failures show a generic message that points at the mwDiffLinkServer log
            // files in the temp directory, not the exception's own text.
            showExceptionDialog(new ComparisonException(
                ResourceManager.format(
                    "link.exception.genericReceive",
                    FileUtils.getTempDir() + File.separator + "mwDiffLinkServer" + "*.log")));
            httpExchange.sendResponseHeaders(500, 0); // internal
            // server
            // error
            throw e;
        }
        catch (final ComparisonException e) {
            // A ComparisonException shows its own message and is answered with 400 without being
            // rethrown.
            showExceptionDialog(e);
            httpExchange.sendResponseHeaders(400, 0);
        }
        finally {
            // The exchange is closed on every path, including after a rethrow.
            httpExchange.close();
        }
    }

    private <T extends LinkMessage> void sendResponse(
        final HttpExchange httpExchange, final T linkResponse) throws IOException {
        // Headers must be sent before the body is written. A length of 0 lets the body have any
        // length.
        httpExchange.sendResponseHeaders(200, 0);
        try (final OutputStream output = httpExchange.getResponseBody()) {
            new XMLEncoder().encode(linkResponse, output);
        }
        catch (Exception e) {
            fLogger.log(Level.WARNING, e);
            throw new IOException(e);
        }
    }

    private static void showExceptionDialog(final Exception e) {
        // The dialog is built on the Swing event thread, so the HTTP server thread does not wait
        // for it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ErrorDialog errorDialog =
                    new ErrorDialog(
                        ResourceManager.getString("link.dialog.title"),
                        e.getMessage(),
                        MatlabDesktopServices.getDesktop().getMainFrame());
                errorDialog.show();
            }
        });
    }
}
