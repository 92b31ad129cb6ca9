package com.mathworks.toolbox.coder.web;

import com.mathworks.messageservice.MessageService;

import java.net.URL;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the API used to interact with the connector service.
 */
public interface ConnectorApi {

    /**
     * Obtains a handle to the message service. This object is the singleton <b>server</b>
     * {@link com.mathworks.messageservice.MessageService MessageService} instance.
     *
     * @return the message service instance.
     */
    @NotNull
    MessageService getMessageService();

    /**
     * Generates a resource URL using a specific source path and a configurable number of
     * arguments to append.
     *
     * @param urlSuffix  the path of the resource to be opened.
     * @param parameters the URL query parameters to add in "key/value" array format.
     * @return a URL which contains the parameters of the connector service as well as the
     * specified parameters.
     */
    @NotNull
    URL createUrl(@NotNull final String urlSuffix, @NotNull final String... parameters);

    /**
     * Returns the executor service which will be used to execute actions on the connector
     * bus. This includes both connector-specific calls and other arbitrary task.
     *
     * @return the executor service which will be used to run connector-related tasks.
     */
    @NotNull
    Executor getTaskExecutor();

    /**
     * Indicates whether the connector has been initialized.
     *
     * @return true if the connector is ready to accept URL connections.
     */
    boolean isConnectorInitialized();

    /**
     * Waits for the connector to initialize. This will block until the connector has
     * finished its initialization attempt.
     *
     * @return true if the connector was initialized, false otherwise.
     */
    boolean waitForConnectorInitialization();

    /**
     * Waits for the connector initialization attempt, using the provided value as a
     * cut-off time. Once the wait time expires, this method returns the <i>current</i>
     * initialization state of the connector.
     *
     * @param waitSeconds the maximum number of seconds to wait. An argument less than 0
     *                    indicates that the thread can be blocked indefinitely.
     * @return true if the connector is initialized, false otherwise.
     */
    boolean waitForConnectorInitialization(int waitSeconds);

    /**
     * Runs the specified task on the connector task thread. This will ensure that all
     * connector operations occur on the same thread.
     *
     * @param runnable the runnable object to be run.
     */
    void runOnTaskThread(@NotNull final Runnable runnable);
}
