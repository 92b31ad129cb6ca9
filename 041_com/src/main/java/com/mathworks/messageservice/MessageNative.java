/*
 * Immutable message that carries a channel, any Java object as its payload, and a context state.
 * The constructor throws UnsupportedOperationException for any channel that
 * MessageUtils.isChannelValid rejects. It does not check data or context, so either may be null.
 */
package com.mathworks.messageservice;

/**
 * Type-specific message passed in by the user.
 * The passed in data can be any Java object.
 */
public class MessageNative implements MessageWithContext {
    private final String channel;
    private final Object data;
    private final ContextState context;
    
    public MessageNative(String channel, Object data, ContextState context) {
        if (!MessageUtils.isChannelValid(channel)) {
            throw new UnsupportedOperationException("Invalid channel");
        }        
        
        this.channel = channel;
        this.data = data;
        this.context = context;
    }
    
    @Override
    public String getChannel() {
        return this.channel;
    }

    @Override
    public Object getData() {
        return this.data;    
    }

    @Override
    public ContextState getContext() {
        return this.context;
    }
}
