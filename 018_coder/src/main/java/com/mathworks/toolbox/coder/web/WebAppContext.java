package com.mathworks.toolbox.coder.web;

import com.mathworks.toolbox.coder.mb.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Maintains a reference to the context in which the app is currently operating.
 */
public interface WebAppContext {

    /**
     * Runtime message bus that will be used to communicate between the various
     * sub-components of the web IDE.
     *
     * @return the current message bus in use by the application.
     */
    @NotNull
    MessageBus getMessageBus();

    /**
     * Permits access to underlying API for the MATLAB connector. This allows both the
     * application and individual plug-ins to interact with the connector service using
     * the same instance.
     *
     * @return the interface to the MATLAB connector.
     */
    @NotNull
    ConnectorApi getConnectorApi();
}
