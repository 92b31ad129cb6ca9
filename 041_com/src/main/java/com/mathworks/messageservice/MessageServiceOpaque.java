package com.mathworks.messageservice;

/**
 * Publishes raw bytes on a channel and hands subscribers the bytes as received.
 */
public interface MessageServiceOpaque {
    void publish(String channel, byte[] data);

    void subscribe(String channel, Subscriber subscriber);

    void unsubscribe(String channel, Subscriber subscriber);

    void handleMessage(Message message);
}
