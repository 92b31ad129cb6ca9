/*
 * Receives messages from a message-service channel, turns each payload into a string and hands it
 * to the native handleJSONMessage. Instances also sit in a static, thread-safe registry keyed by a
 * random UUID. The constructor does not register the instance, so callers must call addSubscriber
 * before getSubscriber can find it, and removeSubscriber to drop it.
 */
package com.mathworks.toolbox.sharedmobilesensor;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.Subscriber;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Subscriber callback - called when a message is received on a channel that
 * this Subscriber is subscribing to.
 */
public class MatlabSubscriberImpl implements Subscriber {
    
    private final static Logger logger = Logger.getLogger(MatlabSubscriberImpl.class.getName());
    private final static ConcurrentHashMap<String, MatlabSubscriberImpl> subscribers = new ConcurrentHashMap<>();
    
    private final String subscriberId;
    private final String channel;

    public MatlabSubscriberImpl(String channel)
    {
        this.channel = channel;
        // A fresh random id per instance lets several subscribers on the same channel coexist as
        // separate registry keys.
        this.subscriberId = UUID.randomUUID().toString();
        logger.finest("new subscriber id: " + subscriberId + " for channel:" + channel);
    }
    
   
    @Override
    public void handle(Message message) {
        String json_str = null;
        // Byte payloads are decoded as UTF-8, falling back to the platform charset; any other
        // payload is cast to String.
        if (message.getData() instanceof byte[]) {
            try {
                json_str = new String((byte[]) message.getData(), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                json_str = new String((byte[]) message.getData());
            }
        } else {
            json_str = (String) message.getData();
        }

        logger.finest("Execute Callback for subscriber Id:" + subscriberId + " with message: " + json_str);

        // Failures in the native call are printed rather than thrown, so handle itself returns
        // normally.
        try{
            handleJSONMessage(json_str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public String getSubscriberId() {
        return subscriberId;
    }

    public String getChannel() {
        return channel;
    }
    
    public static void addSubscriber(MatlabSubscriberImpl subscriber)
    {
        // Adding an instance whose id is already present replaces the earlier entry.
        subscribers.put(subscriber.getSubscriberId(), subscriber);
    }
    
    public static MatlabSubscriberImpl getSubscriber(String subscriberId)
    {
        return subscribers.get(subscriberId);
    }
    
    public static void removeSubscriber(String subscriberId)
    {
        subscribers.remove(subscriberId);
    }
    
    
    public static Enumeration<MatlabSubscriberImpl> getSubscribers()
    {
        // The enumeration is weakly consistent, so concurrent adds or removes never make it throw.
        return subscribers.elements();
    }

    // Native MATLAB method to call with message.
    public native void handleJSONMessage(String jsonMessage);

}
