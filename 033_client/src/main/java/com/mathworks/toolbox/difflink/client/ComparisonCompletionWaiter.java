package com.mathworks.toolbox.difflink.client;

import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.ComparisonStatus;

public class ComparisonCompletionWaiter
{
    private final LinkClient fLinkClient;
    private static final int POLL_INTERVAL_MILLIS = 1000;

    public ComparisonCompletionWaiter(LinkClient linkClient)
    {
        fLinkClient = linkClient;
    }

    /**
     * Polls once a second while the status reports running, for at most timeoutSeconds. Returns
     * true when the comparison stopped running, and false when its status could not be read or
     * the time ran out.
     */
    public boolean waitForCompletion(final ComparisonID comparisonID, int timeoutSeconds) throws InterruptedException
    {
        final long startTime = System.currentTimeMillis();

        ComparisonStatus status = fLinkClient.getComparisonStatus(comparisonID);
        while (status != null && status.isRunning()
                && System.currentTimeMillis() - startTime < timeoutSeconds * 1000L) {
            status = fLinkClient.getComparisonStatus(comparisonID);
            Thread.sleep(POLL_INTERVAL_MILLIS);
        }

        return (status != null && !status.isRunning());
    }
}
