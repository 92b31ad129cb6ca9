package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A RehashNotificationCommand tells worker or client session to
 * refresh (adjust) their MATLAB paths as required.
 *
 * When received it simply increments a counter within this class indicating to
 * issue a path refresh, it is up to the module to make this check for
 * itself.
 */
public final class RehashNotificationCommand extends MDispatchableCommand {

    private static final long serialVersionUID = 3196066184786688528L;

    /**
     * Static, so every command in this JVM adds to one shared count.
     */
    private static final AtomicInteger OUTSTANDING_REHASH_REQUEST_COUNT = new AtomicInteger(0);

    /**
     * Nothing is returned to the sender; the count is the only effect.
     */
    public void dispatch(final ReturnGroup returnGroup, final Instance instance,
                         final Session session) {
        // Increment the counter of outstanding re-hash requests.
        incrementRehashRequestCount();
    }

    /**
     * Resets the count to 0.
     * @return whether any rehash requests were outstanding.
     */
    public static boolean resetRehashRequestCount() {
        // The atomic swap means an increment racing with a reset is never lost: it lands in either
        // the old count or the new one.
        final int oldCount = OUTSTANDING_REHASH_REQUEST_COUNT.getAndSet(0);
        PackageInfo.LOGGER.fine("Reset OUTSTANDING_REHASH_REQUEST_COUNT from: "
                                + oldCount);
        return (oldCount > 0);
    }

    /**
     * Adds one to the count of outstanding rehash requests.
     */
    public static void incrementRehashRequestCount() {
        final int newCount = OUTSTANDING_REHASH_REQUEST_COUNT.incrementAndGet();
        PackageInfo.LOGGER.fine("Incremented OUTSTANDING_REHASH_REQUEST_COUNT"
                                + " to: " + newCount);
    }
}
