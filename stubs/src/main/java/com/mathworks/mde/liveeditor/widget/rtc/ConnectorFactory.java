package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.messageservice.MessageServiceFactory;

/*
 * Stand-in for the host live editor's connector access com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory
 * (in no part). The connector is the host's; it is ready once it has installed the message service
 * (MessageServiceFactory's builder). Called members only.
 */
public final class ConnectorFactory {
    private ConnectorFactory() {
    }

    /** Runs the task now if the connector is ready, else on a thread of its own once it is. */
    public static void runWhenReady(final Runnable task) {
        if (isReady()) {
            task.run();
            return;
        }
        Thread waiter = new Thread(() -> {
            try {
                while (!isReady()) {
                    Thread.sleep(200);
                }
                task.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "ConnectorFactory.runWhenReady");
        waiter.setDaemon(true);
        waiter.start();
    }

    private static boolean isReady() {
        try {
            return MessageServiceFactory.getBuilder() != null;
        } catch (RuntimeException notRunning) {
            return false;
        }
    }
}
