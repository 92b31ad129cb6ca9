/*
 * Links the native adaptor to two message services. Starting creates a raw-bytes service and a
 * JSON service and exposes them through MessageServiceFactory's builder. Each incoming publish
 * goes to both services, and each looks the subscription id up in its own table. The lifecycle and
 * debug hooks are synchronized on this instance to guard the two fields.
 */
package com.mathworks.connector.message_service.impl;

import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.bayeux.PublishRequest;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.builders.MessageServiceBuilder;

public class JniMessageServiceAdaptorImpl extends JniMessageServiceAdaptor {

    private MessageServiceJniPush messageServiceOpaque;
    private MessageServiceJSONImpl messageService;

    public JniMessageServiceAdaptorImpl() {
    }

    @Override
    protected synchronized void doImplStart() {
        // Restarting replaces both services, so subscriptions held by earlier instances are no
        // longer reached from here.
        messageServiceOpaque = new MessageServiceJniPush();
        messageService = new MessageServiceJSONImpl();
        // The anonymous builder reads the fields on each call, so it returns whichever instances
        // are current.
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilder() {

            @Override
            public MessageServiceOpaque getMessageServiceOpaque() {
                return messageServiceOpaque;
            }

            @Override
            public MessageService getMessageService() {
                return messageService;
            }
        });
    }

    @Override
    protected void doImplStop() {
    }

    @Override
    protected void doHandlePublish(int subscriptionId, PublishRequest message) {
        // Warn when a message arrives before the services were created
        synchronized (this) {
            // Only warns; the calls below then throw NullPointerException, which their catch
            // blocks print.
            if (messageServiceOpaque == null || messageService == null) {
                System.out.println("MessageService received a message before it was started");
            }
        }
        // Separate try blocks keep a failure in one service from stopping delivery to the other.
        try {
            messageServiceOpaque.handlePublishRequest(subscriptionId, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            messageService.handlePublishRequest(subscriptionId, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // FOR DEBUGGING ONLY 0 = off, 1 = id, 2 = messages, 3+ = flush
    @Override
    protected synchronized void doSetDebugLogging(int level) {
        // Before start the level is silently ignored, and the services later start with their
        // environment-derived level.
        if (messageServiceOpaque != null && messageService != null) {
            messageServiceOpaque.setDebugLogging(level);
            messageService.setDebugLogging(level);
        }
    }

    @Override
    protected synchronized void doPrintSubscriptions() {
        if (messageServiceOpaque != null && messageService != null) {
            System.out.println("MessageServiceOpaque subscriptions:");
            messageServiceOpaque.printSubscriptions();
            System.out.println("\nMessageService subscriptions:");
            messageService.printSubscriptions();
        }
    }
}
