/*
 * Talks to one link server at a fixed socket address over plain HTTP, opening one connection per
 * call. Each public method builds a ServerRequest subclass that fixes the path, the HTTP method
 * and the result type. getResult writes the optional message as an XML body, and on a 200 reply
 * decodes the XML body into a fresh object from the subclass factory. Any other status or an I/O
 * error is logged at FINE and turned into null, so callers see null instead of an exception for
 * HTTP and I/O failures.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.ComparisonStatus;
import com.mathworks.toolbox.difflink.util.messages.ComparisonStatusMessage;
import com.mathworks.toolbox.difflink.util.messages.DiffArguments;
import com.mathworks.toolbox.difflink.util.messages.LinkMessage;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;
import com.mathworks.toolbox.difflink.util.messages.MutableComparisonID;
import com.mathworks.toolbox.difflink.util.messages.MutableLinkVersion;
import com.mathworks.toolbox.difflink.util.messages.MutableMergeArguments;
import com.mathworks.toolbox.difflink.util.messages.XMLDecoder;
import com.mathworks.toolbox.difflink.util.messages.XMLEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.logging.Level;

import org.apache.commons.collections15.Factory;

/**
 * Utilities for communicating with running instance of
 * server listening to client start request.
 */
public class LinkClient
{
    private final InetSocketAddress fServerAddress;
    private final Logger fLogger;

    /**
     * A server that does not accept within 10 ms causes an IOException, which getResult turns into
     * null, exactly as if no server were there.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10;
    /**
     * Zero means no read timeout, so a call waits as long as the server takes to answer.
     */
    private static final int READ_TIMEOUT_MILLIS = 0;

    public LinkClient(InetSocketAddress serverAddress, Logger logger)
    {
        fServerAddress = serverAddress;
        fLogger = logger;
    }

    public InetSocketAddress getAddress()
    {
        return fServerAddress;
    }

    /**
     * Sends a GET with no body; returns null when the server is unreachable or does not answer
     * 200.
     */
    public LinkVersion getStatus()
    {
        return new VersionRequest(fServerAddress, fLogger).getResult(null);
    }

    /**
     * Returns the id the server assigned to the new diff, or null on failure.
     */
    public ComparisonID requestDiff(DiffArguments diffArguments) throws Exception
    {
        return new DiffRequest(fServerAddress, fLogger).getResult(diffArguments);
    }

    public ComparisonID requestMerge(MutableMergeArguments mergeArguments)
    {
        return new MergeRequest(fServerAddress, fLogger).getResult(mergeArguments);
    }

    /**
     * Null when the request failed; ComparisonCompletionWaiter treats that as a status that cannot
     * be read.
     */
    public ComparisonStatus getComparisonStatus(ComparisonID comparisonID)
    {
        final ComparisonStatusMessage response = new ComparisonStatusRequest(fServerAddress, fLogger).getResult(comparisonID);
        return response != null ? response.getStatus() : null;
    }

    /*
     * ServerRequest abstracts away most of the common request code.  It requires 
     * subclasses to provide the path on the server, the request method and the result factory.
     */
    private static abstract class ServerRequest<R extends LinkMessage,M extends LinkMessage>
    {
        private final String fPathOnServer;
        private final String fRequestMethod;
        private final InetSocketAddress fServerAddress;
        private final Factory<R> fResultFactory;
        private final Logger fLogger;

        protected ServerRequest(String urlPath, String requestMethod, Factory<R> resultFactory, InetSocketAddress serverAddress, Logger logger) {
            fPathOnServer = urlPath;
            fRequestMethod = requestMethod;
            fServerAddress = serverAddress;
            fResultFactory = resultFactory;
            fLogger = logger;
        }

        /**
         * message may be null, in which case no request body is written.
         */
        protected R getResult(M message) {
            HttpURLConnection conn = null;
            try {
                // getHostString gives the host name or literal address without a reverse name
                // lookup.
                final String host = fServerAddress.getHostString();
                final int port = fServerAddress.getPort();
                final URL url = new URL("http://" + host + ":" + port + fPathOnServer);
                fLogger.log(Level.FINE, "Server URL being queried : " + url);
                // NO_PROXY makes the connection go direct even when JVM proxy settings are
                // present.
                conn = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
                conn.setRequestMethod(fRequestMethod);
                // Output is enabled only when there is a body, matching writeRequest, which only
                // opens the output stream for a non-null message.
                conn.setDoOutput(message != null);
                conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                conn.setReadTimeout(READ_TIMEOUT_MILLIS);
                conn.connect();

                writeRequest(message, conn);

                // Any status other than 200 falls through to the null return below without
                // decoding a body.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return readResponse(conn);
                }
            } catch (IOException ex) {
                fLogger.log(Level.FINE, "Read result exception");
                fLogger.log(Level.FINE, ex);
            } finally {
                if (conn != null) {
                    // Runs on every path, including the early return of a decoded result.
                    conn.disconnect();
                }
            }
            fLogger.log(Level.FINE, "Read result successful");
            return null;
        }

        private R readResponse(HttpURLConnection conn) throws IOException
        {
            // Decodes into an object created by the factory; try-with-resources closes the stream
            // even if decoding throws.
            if (fResultFactory != null) {
                final XMLDecoder decoder = new XMLDecoder(fResultFactory);
                final InputStream inputStream = conn.getInputStream();
                try (final InputStream istr = inputStream) {
                    return (R) decoder.decode(istr);
                }
            }
            else {
                final InputStream istr = conn.getInputStream();
                istr.close();
                return null;
            }
        }

        /**
         * The output stream is closed after encoding, so the whole body has been written before
         * getResult reads the response code.
         */
        private void writeRequest(M message, HttpURLConnection conn) throws IOException {
            if (message != null) {
                final XMLEncoder encoder = new XMLEncoder();
                try (OutputStream outputStream = conn.getOutputStream()) {
                    encoder.encode(message, outputStream);
                }
            }
        }
    }

    /*
     * Subclasses of ServerRequest
     */
    private static class DiffRequest extends ServerRequest<ComparisonID, DiffArguments>
    {
        private DiffRequest(InetSocketAddress server, Logger logger)
        {
            // POSTs diff arguments to /mlDiff and decodes the reply into a MutableComparisonID.
            super("/mlDiff", "POST", new Factory<ComparisonID>() {
                @Override
                public ComparisonID create() {
                    return new MutableComparisonID();
                }
            }, server, logger);
        }
    }

    private static class MergeRequest extends ServerRequest<ComparisonID, MutableMergeArguments>
    {
        private MergeRequest(InetSocketAddress server, Logger logger)
        {
            // Same result type as a diff, but the four merge paths are POSTed to /mlMerge.
            super("/mlMerge", "POST", new Factory<ComparisonID>() {
                @Override
                public ComparisonID create() {
                    return new MutableComparisonID();
                }
            }, server, logger);
        }
    }

    private static class VersionRequest extends ServerRequest<LinkVersion, LinkMessage>
    {
        private VersionRequest(InetSocketAddress server, Logger logger)
        {
            // GET /linkStatus; getStatus always passes a null message, so no body is sent.
            super("/linkStatus", "GET", new Factory<LinkVersion>() {
                @Override
                public LinkVersion create() {
                    return new MutableLinkVersion();
                }
            }, server, logger);
        }
    }

    private static class ComparisonStatusRequest extends ServerRequest<ComparisonStatusMessage,ComparisonID>
    {
        private ComparisonStatusRequest(InetSocketAddress server, Logger logger) {
            // POSTs the comparison id and decodes a status message, which getComparisonStatus
            // unwraps to its ComparisonStatus.
            super("/comparisonStatus", "POST", new Factory<ComparisonStatusMessage>() {
                @Override
                public ComparisonStatusMessage create() {
                    return new ComparisonStatusMessage();
                }
            }, server, logger);
        }
    }
}
