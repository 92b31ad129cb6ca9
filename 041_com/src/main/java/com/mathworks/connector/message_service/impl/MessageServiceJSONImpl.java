/*
 * Message service for JSON payloads. publish converts an object to JSON text, encodes it as UTF-8
 * and passes it to the native adaptor. Incoming requests for its subscriptions are decoded from
 * UTF-8 and parsed into maps, arrays or converted objects, then delivered as MessageNative with
 * channel and context state. Converter registration goes to one static JSONConverterImpl.
 */
package com.mathworks.connector.message_service.impl;

import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.bayeux.PublishRequest;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageNative;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.messageservice.json.JSONCustomConverters;
import com.mathworks.messageservice.json.converters.JSONTypeConverter;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageServiceJSONImpl extends AbstractMessageService implements MessageService, JSONCustomConverters {

    private static final Logger logger = Logger.getLogger(MessageServiceJSONImpl.class.getName());
    /**
     * Static, so converters registered through any instance apply to every instance.
     */
    private static final JSONConverterImpl jsonConverter = new JSONConverterImpl();

    public MessageServiceJSONImpl() {
    }

    @Override
    public void handleMessage(Message message) {
        // Delivery works only through the subscription-id path in the base class.
        throw new IllegalArgumentException("handleMessage without a subscription id is not supported");
    }
    
     @Override
    public void handlePublishRequest(PublishRequest request, Subscriber subscriber) {
	try {
	    // Parse failures and handler exceptions are both logged as warnings and not passed back to
	    // the adaptor.
	    Object data = convertFromJSON(new String(request.data, "UTF-8"));
	    MessageNative message = new MessageNative(request.channel, data, request.contextState);
	    subscriber.handle(message);
	} catch (Exception e) {
	    logger.log(Level.WARNING, "Error in subscription handler", e);
	}
    }

    public void publish(String channel, Object data) {

        // While the connector is stopped the message is dropped, with a trace only when logging is
        // on.
        if (JniMessageServiceAdaptor.isRunning()) {
            try {
                String jsonMessage = convertToJSON(data);
                if (loggingLevel == 1) {
                    System.out.println("Publish: " + channel);
                } else if (loggingLevel >= 2) {
                    System.out.println("Publish: " + channel + ", " + jsonMessage);
                }

                // contextState is left unset on outgoing requests.
                PublishRequest message = new PublishRequest();
                message.channel = channel;
                message.data = jsonMessage.getBytes("UTF-8");
                JniMessageServiceAdaptor.doPublish(message);
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "Unable to handle message.", e);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (loggingLevel > 0) {
                System.out.println("Received message when Connector isn't running: " + channel);
                Thread.dumpStack();
            }
        }
    }

    String convertToJSON(Object object) {
        return jsonConverter.convertToJson(object);
    }

    Object convertFromJSON(String json) {
        return jsonConverter.convertFromJson(json);
    }

    @Override
    public void registerConverter(Class clazz, String property, JSONTypeConverter converter) {
        jsonConverter.registerConverter(clazz, property, converter);
    }

    @Override
    public void registerConverter(Class<?> clazz, Object converter) {
        jsonConverter.registerConverter(clazz, converter);
    }
}
