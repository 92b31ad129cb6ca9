package com.mathworks.messageservice;

/**
 * Receives the messages published on the channels it subscribed to.
 */
public interface Subscriber {
    void handle(Message message);
}
