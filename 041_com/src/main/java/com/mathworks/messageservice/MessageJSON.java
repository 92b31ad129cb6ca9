package com.mathworks.messageservice;

/**
 * Type-specific message passed in by the user.
 * The passed in data must be either a JSON string or null.
 */
public class MessageJSON implements MessageWithContext {
    private final String channel;
    private final String data;
    private final ContextState context;
    
    /**
     * The channel is checked before any field is set, so an invalid one throws
     * UnsupportedOperationException. Data and context are not checked and may be null.
     */
    public MessageJSON(String channel, String data, ContextState context) {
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
    public String getData() {
        return this.data;    
    }

    @Override
    public ContextState getContext() {
        return this.context;
    }
}
