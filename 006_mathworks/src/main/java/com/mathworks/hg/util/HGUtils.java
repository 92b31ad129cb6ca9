package com.mathworks.hg.util;

/**
 * Hands peer work to the HGPeerQueue. Each runnable is queued and the queue is flushed to the
 * event thread at once, so runnables run in the order they come, batched by the queue's rules.
 */
public class HGUtils {
    /** Something that is still working, for a caller that waits for it. */
    public interface WaitStatusProvider {
        boolean keepWaiting();
    }

    private HGUtils() {
    }

    public static void invokeLater(HGPeerRunnable runnable) {
        HGPeerQueue queue = HGPeerQueue.getInstance();
        queue.add(runnable);
        queue.flush();
    }

    public static boolean isEchoNeeded() {
        return HGPeerQueue.getInstance().isEchoNeeded();
    }

    public static void clearEchoNeeded() {
        HGPeerQueue.getInstance().clearEchoNeeded();
    }
}
