package com.mathworks.storage.provider;

/**
 * The object to implement by clients wishing to receive channel closed event
 * notification from the {@link ProviderChannel}.
 *
 */
public interface ChannelClosedHandler
{
    /**
     * Handler for ChannelClosed.
     * This method is called for every ProviderChannel that is closed
     * when the client requests that the provider routes this event.
     *
     * @throws ProviderException thrown by provider in case of error handling close of channel.
     */
    public void channelClosed() throws ProviderException;
}
