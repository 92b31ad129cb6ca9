package com.mathworks.messageservice;

/**
 * Channel names: a path that starts with "/", as "/a/b".
 */
public class MessageUtils {
    private MessageUtils() {
    }

    public static boolean isChannelValid(String channel) {
        return channel != null && channel.length() > 1 && channel.charAt(0) == '/'
                && channel.trim().equals(channel);
    }
}
