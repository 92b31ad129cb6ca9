/*
 * Mutable holder for one published message: channel, payload bytes, context and ids.
 */
package com.mathworks.connector.message_service.bayeux;

public class PublishRequest {
    public String channel;
    public byte[] data;
    public ContextStateImpl contextState;
    public String id;
    public String clientId;
}
