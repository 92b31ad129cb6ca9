package com.mathworks.messageservice;

import com.mathworks.messageservice.builders.MessageServiceBuilder;

import org.apache.commons.lang.NotImplementedException;

/**
 * Factory class which allows to get a message service.
 */
public class MessageServiceFactory {
    private static volatile MessageServiceBuilder builderImpl = null;
    private static volatile MessageService service = null;
    private static volatile MessageServiceOpaque serviceOpaque = null;

    /**
     * Get the service implementation of MessageService. This object can be used to send or receive messaging.
     * @return a message service object
     */
    public static synchronized MessageService getMessageService() {
        // Built once per builder and then reused; the lock keeps concurrent callers from building
        // twice.
        if (MessageServiceFactory.service == null) {
            MessageServiceFactory.service = getBuilder().getMessageService();
        }
        return MessageServiceFactory.service;
    }
    /**
     * Get the opaque service implementation of MessageService. This object can be used to send or receive messaging.
     * @return an opaque message service object
     */
    public static synchronized MessageServiceOpaque getMessageServiceOpaque() {
        if (serviceOpaque == null) {
            serviceOpaque = getBuilder().getMessageServiceOpaque();
        }
        return serviceOpaque;
    }

    /**
     * Set the service builder representing the service configuration to use when sending or receiving messages
     * @param builder the service builder
     */
    public static synchronized void setMessageServiceBuilder(MessageServiceBuilder builder) {
        // Compared by identity: passing the current builder again keeps the cached services, while
        // any other builder, null included, drops both so the next getter call builds from it.
        if (builderImpl != builder) {
            builderImpl = builder;
            serviceOpaque = null;
            service = null;
        }
    }

    /**
     * Get the service builder representing the service configuration
     * @return the service builder
     */
    public static synchronized MessageServiceBuilder getBuilder() {
        // Until a builder is set, or after it is set to null, this throws, and so do both service
        // getters.
        if (builderImpl == null) {
            throw new NotImplementedException("Connector is not running. Use Connector.ensureServiceOn() to ensure it is running before using it.");
        }
        return builderImpl;
    }
}
