/*
 * Raw-bytes counterpart of the JSON service: payloads pass through unchanged as byte arrays in
 * both directions. Incoming requests are wrapped in MessageRaw with channel and context state.
 * Unlike the JSON service, publishing while the connector is stopped always logs a warning and a
 * stack trace.
 */
package com.mathworks.connector.message_service.impl;

import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.bayeux.PublishRequest;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageRaw;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.Subscriber;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageServiceJniPush extends AbstractMessageService implements MessageServiceOpaque {

    private static final Logger logger = Logger.getLogger(MessageServiceJniPush.class.getName());    

    public MessageServiceJniPush() {
    }

    @Override
    public void handleMessage(Message message) {
        throw new IllegalArgumentException("handleMessage without a subscription id is not supported");
    }
    
    @Override
    public void handlePublishRequest(PublishRequest request, Subscriber subscriber) {
        MessageServiceFactory.getMessageService();
        MessageRaw message = new MessageRaw(request.channel, request.data, request.contextState);
        // Handler exceptions are logged as warnings, not passed back to the adaptor.
        try {
	    subscriber.handle(message);
	} catch (Exception e) {
	    logger.log(Level.WARNING, "Error in subscription handler", e);
	}
    }

    @Override
    public void publish(String channel, byte[] data) {
        // While the connector is stopped the message is dropped.
        if (JniMessageServiceAdaptor.isRunning()) {
            if (loggingLevel == 1) {
                System.out.println("Publish: " + channel);
            } else if (loggingLevel >= 2) {
                try {
                    System.out.println("Publish: " + channel + ", " + new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (loggingLevel >= 3) {
                System.out.flush();
            }

            // contextState is left unset on outgoing requests.
            PublishRequest message = new PublishRequest();
            message.channel = channel;
            message.data = data;
            try {
                JniMessageServiceAdaptor.doPublish(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            logger.log(Level.WARNING, "Received message when Connector isn't running: " + channel);
            Thread.dumpStack();
        }
    }
}
