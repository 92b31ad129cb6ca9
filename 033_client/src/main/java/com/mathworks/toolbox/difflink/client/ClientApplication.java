/*
 * Shared main flow for the diff and merge command-line clients. It looks for a link server that
 * matches either the current instance id or the user, display and MATLAB root, and if none answers
 * it launches MATLAB and polls again. The subclass then turns the remaining arguments into a
 * request, and the returned comparison is polled until it stops running. Any exception along the
 * way is logged to the client log, a localized message naming the log files is printed to standard
 * error, and the JVM exits with status 1.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.util.ResourceManager;
import com.mathworks.toolbox.difflink.util.APIUtil;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.commons.collections15.Predicate;

/**
 * Generic facilities for retrieving client launched MATLAB process
 */
public abstract class ClientApplication
{
    /**
     * Divided by 1000 this gives 300 search attempts for a freshly launched MATLAB, one second
     * apart, so roughly five minutes.
     */
    private static final int MATLAB_STARTUP_TIMEOUT_MILLIS = 300000;
    private static final String CLIENT_LOG_NAME = "mwDiffLinkClient";
    /**
     * Used as seconds; waitForCompletion multiplies it by 1000L, so the product fits in a long and
     * does not overflow.
     */
    private static final int COMPARISON_TIMEOUT_SECONDS = Integer.MAX_VALUE;
    private static final Logger LOGGER = getClientLogger();

    /**
     * Receives the arguments after matlabroot and returns the server's comparison id; null means
     * the request failed, and runMain treats that as an error.
     */
    protected abstract ComparisonID runComparison(String[] args, LinkClient linkClient) throws Exception;

    public void runMain(String[] args)
    {
        try {
            logCharacterEncodings();

            // args[0] must be the MATLAB root; with no arguments the index exception lands in the
            // catch below and the process exits with status 1.
            final File matlabRoot = new File(args[0]);

            // Try to connect to an existing instance of MATLAB instance.
            LinkClient linkClient = pollForLinkClient(1, matlabRoot);

            // If there's no instance then launch MATLAB.
            if (linkClient == null) {
                launchNewMATLABProcess(matlabRoot); // First argument is matlabroot
                linkClient = pollForLinkClient(MATLAB_STARTUP_TIMEOUT_MILLIS / 1000, matlabRoot); // Wait for MATLAB to start :(
            }

            // Both the single quick search and the 300-attempt search after launching came back
            // empty.
            if (linkClient == null) {
                throw new RuntimeException("Failed to find existing link client and client for launched MATLAB");
            }

            // start diff request
            final ComparisonID id = runComparison(Arrays.copyOfRange(args, 1, args.length), linkClient);

            // LinkClient returns null for any non-200 reply or I/O error, so there is no
            // comparison to poll.
            if (id == null) {
                throw new RuntimeException("Diff request failed");
            }

            // Returns once the status stops reporting running, cannot be read, or the time runs
            // out; runMain then returns normally in each case.
            final ComparisonCompletionWaiter waiter = new ComparisonCompletionWaiter(linkClient);
            waiter.waitForCompletion(id, COMPARISON_TIMEOUT_SECONDS);

        } catch (Exception ex) {
            // Every failure ends here, including bad arguments, no matching server and a failed
            // request.
            LOGGER.log(Level.WARNING, ex);
            System.err.println(getGenericErrorMessage());
            System.exit(1);
        }
    }

    private static void launchNewMATLABProcess(File matlabRoot) throws InterruptedException, IOException
    {
        // The launch blocks only until the started process exits, so MATLAB may still be starting
        // when the next search begins.
        final AsyncMatlabProcessLauncher launcher = new MatlabLauncherFactory().getLauncher(matlabRoot);
        launcher.launch();
    }

    /**
     * timeoutSeconds is used as an attempt count: poll sleeps one second between attempts, so 1
     * means a single immediate search.
     */
    private static LinkClient pollForLinkClient(final int timeoutSeconds, final File matlabRoot) throws InterruptedException
    {
        final LinkClientSearch linkClientSearch = new LinkClientSearch(APIUtil.SERVER_BASE_ADDRESS,
                                                                       APIUtil.PORT_SEARCH_STRATEGY,
                                                                       getLinkPredicate(matlabRoot), LOGGER);
        final LinkClient linkClient = LinkClientSearch.poll(timeoutSeconds, linkClientSearch);
        return linkClient;
    }

    /**
     * With DIFF_LINK_INSTANCE_ID set and non-empty, only a server reporting that exact instance id
     * matches; otherwise the user, display and canonical MATLAB root must all match.
     */
    private static Predicate<LinkVersion> getLinkPredicate(final File matlabRoot)
    {
        final String instanceID = System.getenv("DIFF_LINK_INSTANCE_ID");
        if (instanceID != null && !instanceID.isEmpty()) {
            return new Predicate<LinkVersion>() {
                @Override
                public boolean evaluate(LinkVersion version) {
                    return version != null && instanceID.equals(version.getInstanceID());
                }
            };
        }
        return new ClientLinkVersionPredicate(matlabRoot, getClientLogger());
    }

    private static Logger getClientLogger()
    {
        return APIUtil.getFileOutputLogger(CLIENT_LOG_NAME);
    }

    private static String getGenericErrorMessage()
    {
        // The message argument is a glob for the client log files, for example <temp
        // dir>/mwDiffLinkClient*.log.
        return ResourceManager.format("link.exception.genericSend", new Object[]{ComparisonsTempDirManager.getTempDir() + File.separator +
                CLIENT_LOG_NAME + "*.log"});
    }

    private static void logCharacterEncodings()
    {
        final String msg = new StringBuilder("Client application character encodings: ").
                append("\n    Charset.defaultCharset() : ").
                append(Charset.defaultCharset()).
                append("\n    System.getProperty(\"file.encoding\") : ").
                append(System.getProperty("file.encoding")).toString();
        getClientLogger().log(Level.FINE, msg);
    }
}
