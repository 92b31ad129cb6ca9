package com.mathworks.messageservice;

/**
 * Publishes Java values as JSON on a channel and hands subscribers the values decoded from JSON.
 */
public interface MessageService {
    void publish(String channel, Object data);

    void subscribe(String channel, Subscriber subscriber);

    void unsubscribe(String channel, Subscriber subscriber);

    void handleMessage(Message message);
}
