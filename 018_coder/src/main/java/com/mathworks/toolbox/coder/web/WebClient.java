package com.mathworks.toolbox.coder.web;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base contract specifying the controlled life-cycle of a web-based MATLAB Coder client.
 */
public interface WebClient {

    /**
     * Performs base initialization of this client, passing in the context in which this
     * client is starting.<br><br>
     * <p/>
     * This must be the initial operation performed on the client. Any configuration or
     * parameter calls should be done AFTER this method is called to ensure that those
     * operations are not hindered.
     *
     * @param context the context of this application in which this client is exists.
     */
    void init(@NotNull final WebAppContext context);

    /**
     * The shutdown request does not require an immediate response from this client. The
     * client performs its disposal steps and then completes the shutdown process.
     */
    void shutdown();

    /**
     * The immediate shutdown operation for this client. This will perform all basic
     * operations and remove all references to this object.
     */
    void shutdownNow();

    /**
     * Returns the current status of this client.
     *
     * @return the state of this client.
     */
    @NotNull
    WebClientState getState();

    /**
     * Returns the current source path, used to display resources. The returned path will
     * be dependent on the build setting (debug vs. release).
     *
     * @return the source path under which resources will be searched.
     */
    @NotNull
    String getResourcePath();

    /**
     * Returns the current URL of display.<br><br>
     * <p/>
     * If a URL is not available, this will return <code>null</code>.
     *
     * @return the URL in use by the client or <code>null</code> if a URL has not been
     * created.
     */
    @Nullable
    URL getCurrentUrl();

    /**
     * Returns the client-unique ID currently assigned to this client.
     *
     * @return the client ID of the current client.
     */
    @NotNull
    String getClientId();

    /**
     * Schedules the task that should be run once the specified state has been achieved.
     * If the client is already in that state, the task is run immediately.
     *
     * @param clientState the state that marks the completion of a phase by this client.
     * @param task        the task that should be run after the state has been
     *                    achieved.
     */
    void whenState(@NotNull final WebClientState clientState, @NotNull final Runnable task);
}
