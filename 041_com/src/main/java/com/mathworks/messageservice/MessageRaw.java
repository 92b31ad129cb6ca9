package com.mathworks.messageservice;

/**
 * Type-specific message passed in by the user.
 * The passed in data is a raw byte array.
 */
public class MessageRaw implements MessageWithContext {
    private final String channel;
    private final byte[] data;
    private final ContextState context;
    
    /**
     * The channel is checked first. The byte array is stored as given, not copied, so later
     * changes to it show through getData.
     */
    public MessageRaw(String channel, byte[] data, ContextState context) {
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
    public byte[] getData() {
        return this.data;    
    }

    @Override
    public ContextState getContext() {
        return this.context;
    }
}
