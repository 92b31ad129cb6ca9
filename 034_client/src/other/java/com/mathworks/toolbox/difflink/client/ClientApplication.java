/*
 * Connects a command-line client to a running MATLAB link, asks it to run a comparison and waits
 * for that comparison to finish. runMain first makes one quick search for an acceptable link
 * client; if none answers, it launches MATLAB from the location in the first argument and polls
 * again for up to the startup timeout. Subclasses supply runComparison, which gets the remaining
 * arguments and the found client. Any failure along the way is logged, a generic message naming
 * the log files is printed, and the process exits with status 1.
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

public abstract class ClientApplication {

    /**
     * Together with the startup timeout this sets the poll count after a launch: 300_000 / 1_000
     * gives 300 searches, with a one-second sleep before each one after the first.
     */
    private static final int LINK_CLIENT_POLL_INTERVAL_MILLIS = 1_000;
    private static final int MATLAB_STARTUP_TIMEOUT_MILLIS = 300_000;

    private static final String CLIENT_LOG_NAME = "mwDiffLinkClient";

    /**
     * There is no practical limit on the wait, so a started comparison is awaited for as long as
     * it runs.
     */
    private static final int COMPARISON_TIMEOUT_SECONDS = Integer.MAX_VALUE;

    private static final Logger LOGGER = getClientLogger();

    /**
     * Receives the arguments without the MATLAB location. It must return a non-null ID, because
     * runMain treats null as a failed request.
     */
    protected abstract ComparisonID runComparison(String[] args, LinkClient linkClient) throws Exception;

    public void runMain(final String[] args) {
        try {
            logCharacterEncodings();

            final File matlabLoc = new File(args[0]);
            // A count of 1 means one search with no sleep, so an already running link is found at
            // once.
            LinkClient linkClient = pollForLinkClient(1, matlabLoc);
            if (linkClient == null) {
                launchNewMATLABProcess(matlabLoc);
                linkClient = pollForLinkClient(
                        MATLAB_STARTUP_TIMEOUT_MILLIS / LINK_CLIENT_POLL_INTERVAL_MILLIS, matlabLoc);
            }
            if (linkClient == null) {
                throw new RuntimeException(
                        "Failed to find existing link client and client for launched MATLAB");
            }

            // Drops the first argument, the MATLAB location. For example, {"/opt/matlab", "a",
            // "b"} becomes {"a", "b"}.
            final ComparisonID cid = runComparison(Arrays.copyOfRange(args, 1, args.length),
                    linkClient);

            if (cid == null) {
                throw new RuntimeException("Diff request failed");
            }

            final ComparisonCompletionWaiter ccw = new ComparisonCompletionWaiter(linkClient);
            ccw.waitForCompletion(cid, COMPARISON_TIMEOUT_SECONDS);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, ex);
            System.err.println(getGenericErrorMessage());
            System.exit(1);
        }
    }

    private static void launchNewMATLABProcess(final File matlabLoc) throws InterruptedException,
            IOException {
        final MatlabLauncherFactory launcherFactory = new MatlabLauncherFactory();
        launcherFactory.getLauncher(matlabLoc).launch();
    }

    // Tries up to maxPollCount searches, sleeping one poll interval between attempts.
    private static LinkClient pollForLinkClient(final int maxPollCount, final File matlabLoc)
            throws InterruptedException {
        LinkClient linkClient = null;

        int pollCount = 0;
        // Stops at the first search that returns a client. Otherwise it stops after maxPollCount
        // searches and returns null.
        while (linkClient == null && pollCount < maxPollCount) {
            if (pollCount > 0) {
                Thread.sleep(LINK_CLIENT_POLL_INTERVAL_MILLIS);
            }

            final LinkClientSearch ls = new LinkClientSearch(APIUtil.SERVER_BASE_ADDRESS,
                                                             APIUtil.PORT_SEARCH_STRATEGY,
                                                             getLinkPredicate(matlabLoc),
                                                             LOGGER);
            linkClient = ls.getItem();
            pollCount++;
        }

        return linkClient;
    }

    private static Predicate<LinkVersion> getLinkPredicate(final File matlabLoc) {
        // When this variable is set and non-empty, only a link reporting the same instance ID is
        // accepted, and matlabLoc is ignored. A null version is rejected.
        final String instanceID = System.getenv("DIFF_LINK_INSTANCE_ID");
        if (instanceID != null && !instanceID.isEmpty()) {
            return new Predicate<LinkVersion>() {
                @Override
                public boolean evaluate(final LinkVersion version) {
                    return version != null && instanceID.equals(version.getInstanceID());
                }
            };
        }
        else {
            return new ClientLinkVersionPredicate(matlabLoc, getClientLogger());
        }
    }

    private static Logger getClientLogger() {
        return APIUtil.getFileOutputLogger(CLIENT_LOG_NAME);
    }

    private static String getGenericErrorMessage() {
        // The message points at every client log file in the comparisons temp directory, using the
        // log name followed by a wildcard.
        return ResourceManager.format("link.exception.genericSend", new Object[] {
                ComparisonsTempDirManager.getTempDir() + File.separator + CLIENT_LOG_NAME + "*.log"
        });
    }

    private static void logCharacterEncodings() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Client application character encodings: \n");
        sb.append("    Charset.defaultCharset() : ").append(Charset.defaultCharset()).append("\n");
        sb.append("    System.getProperty(\"file.encoding\") : ").append(
                System.getProperty("file.encoding"));
        getClientLogger().log(Level.FINE, sb.toString());
    }

}
