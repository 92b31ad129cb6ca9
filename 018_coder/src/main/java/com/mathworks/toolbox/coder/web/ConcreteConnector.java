package com.mathworks.toolbox.coder.web;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Class which implements the interface to the MATLAB connector. This only exposes the very
 * limited set of functionality needed by this particular connector. This instance is to be
 * considered a singleton.
 */
public final class ConcreteConnector implements ConnectorApi {

    /**
     * Singleton connector object.
     */
    private static final ConnectorApi SINGLETON = new ConcreteConnector();

    /**
     * Non-EDT execution thread. All connector tasks are executed by this single thread,
     * which also initializes the connector before the first task runs.<br><br>
     * <p/>
     * It is invalid to utilize the message service BEFORE the connector properly
     * initializes itself, so it is necessary to run all calls on a separate thread.
     */
    private final ExecutorService fExecutorService;

    /**
     * Latch which is released once the first connector initialization attempt has
     * finished.
     */
    private final CountDownLatch fInitializationLatch;

    /**
     * Flag which indicates whether the connector has been initialized.
     */
    private volatile boolean fConnectorInitialized;

    /**
     * Returns a reference to the singleton connector object.
     *
     * @return the static connector object.
     */
    @NotNull
    public static ConnectorApi getInstance() {
        return SINGLETON;
    }

    /**
     * Simple private constructor.
     */
    private ConcreteConnector() {
        // A single thread runs tasks in submission order, and connector initialization completes
        // before any task body. As a daemon thread it does not keep the JVM alive.
        fExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("CoderConnectorTaskThread");
        fInitializationLatch = new CountDownLatch(1);
        fConnectorInitialized = false;
        // After MATLAB shuts down, the executor rejects new submissions from runOnTaskThread.
        Utilities.addMatlabShutdownCallback(new Runnable() {
            @Override
            public void run() {
                fExecutorService.shutdown();
            }
        });
    }

    /**
     * Initializes the connector. An exception thrown by this interface should be
     * considered a hard failure in the component's ability to intercept/connection with
     * the front-end.
     *
     * @throws Exception may be a result of passing connector through to API calls.
     */
    private static void initConnector() throws Exception {
        // These calls are made only to bring the services up; their return values are discarded.
        Connector.ensureServiceOn();
        MessageServiceFactory.getMessageService();
        ConnectorClipboardService.getInstance();
    }

    /**
     * Returns the message service. The connector must already be initialized.
     *
     * @return the message service instance.
     */
    @NotNull
    @Override
    public MessageService getMessageService() {
        assertConnectorInitialized();
        return MessageServiceFactory.getMessageService();
    }

    @Override
    @NotNull
    public URL createUrl(@NotNull final String urlSuffix, @NotNull final String... queryParameters) {
        assertConnectorInitialized();
        try {
            if (queryParameters.length > 0) {
                // Query parameters alternate between key and value.
                return WebUtils.appendQueryParameters(Connector.getUrl(urlSuffix), queryParameters);
            } else {
                return new URL(Connector.getUrl(urlSuffix));
            }
        } catch (MalformedURLException ex) {
            // A malformed connector URL is rethrown unchecked.
            throw new IllegalStateException(ex);
        }
    }

    @NotNull
    @Override
    public Executor getTaskExecutor() {
        return fExecutorService;
    }

    @Override
    public boolean isConnectorInitialized() {
        return fConnectorInitialized;
    }

    @Override
    public boolean waitForConnectorInitialization() {
        // A negative value means waiting without a time limit.
        return waitForConnectorInitialization(-1);
    }

    @Override
    public boolean waitForConnectorInitialization(final int waitTimeInSeconds) {
        try {
            if (waitTimeInSeconds < 0) {
                fInitializationLatch.await();
            } else {
                // The timed await's result is ignored; the return value comes from the flag alone.
                fInitializationLatch.await(waitTimeInSeconds, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (InternalUtilities.isDebugMode()) {
                Log.logException(e);
            }
        }

        return fConnectorInitialized;
    }

    @Override
    public void runOnTaskThread(@NotNull final Runnable runnable) {
        fExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // Initialization is retried by every task until it succeeds. A failure is
                    // logged only in debug mode, and the task runs anyway, in which case
                    // getMessageService and createUrl throw.
                    if (!fConnectorInitialized) {
                        initConnector();
                        fConnectorInitialized = true;
                    }
                } catch (Exception ex) {
                    if (InternalUtilities.isDebugMode()) {
                        Log.logException(ex);
                    }
                } finally {
                    // Counted down after every attempt, whether it succeeded or failed, so waiters
                    // are released after the first attempt. Further countDown calls on a zero
                    // latch have no effect.
                    fInitializationLatch.countDown();
                }

                runnable.run();
            }
        });
    }

    private void assertConnectorInitialized() {
        if (!fConnectorInitialized) {
            throw new IllegalStateException("Connector not initialized");
        }
    }
}
