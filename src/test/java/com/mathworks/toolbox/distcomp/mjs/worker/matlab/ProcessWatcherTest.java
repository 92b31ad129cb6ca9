package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The watcher of a worker's engine process, on a plain child process. */
class ProcessWatcherTest {

    @Test
    void interruptedEndWatcherStillReportsTheShutdown() throws Exception {
        final Process process = new ProcessBuilder("sleep", "60").start();
        final CountDownLatch shutdown = new CountDownLatch(1);
        try {
            final ProcessWatcher watcher = new ProcessWatcher(process, () -> false, new ProcessStateListener() {
                @Override
                public void processStarted() {
                }

                @Override
                public void processShutdown(final int exitValue) {
                    shutdown.countDown();
                }
            });
            watcher.startWatching();
            watcher.getEndWatcherThread().interrupt();

            assertTrue(shutdown.await(10, TimeUnit.SECONDS), "the listener was not told of the shutdown");
        } finally {
            process.destroyForcibly();
        }
    }
}
