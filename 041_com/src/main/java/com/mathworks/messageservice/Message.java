package com.mathworks.messageservice;

/**
 * A message on a channel of the message service, as a subscriber receives it.
 */
public interface Message {
    String getChannel();

    Object getData();
}
