/*
 * Wraps a SeekableByteChannel so that each ProviderChannel call goes straight to it, and any
 * IOException comes back as a ProviderIOException tagged with the resource's StorageURI. Append
 * mode changes only writes, which are first moved to the current end of the channel. Closing
 * always notifies the supplied handler, whether or not the underlying close succeeds.
 */
package com.mathworks.storage.provider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

/**
 * Adapts a SeekableByteChannel to ProviderChannel, wrapping IOExceptions in ProviderIOExceptions.
 */
public class ProviderChannelAdapter implements ProviderChannel {
    private final SeekableByteChannel fChannel;
    private final StorageURI fStorageURI;
    private final boolean fAppendMode;
    private final ChannelClosedHandler fChannelClosedHandler;

    public ProviderChannelAdapter(SeekableByteChannel channel, StorageURI storageURI, boolean appendMode, ChannelClosedHandler channelClosedHandler) {
        fChannel = channel;
        fStorageURI = storageURI;
        fAppendMode = appendMode;
        fChannelClosedHandler = channelClosedHandler;
    }

    public int read(ByteBuffer dst) throws ProviderException {
        try {
            return fChannel.read(dst);
        } catch (IOException e) {
            throw newProviderIOException(e);
        }
    }

    public int write(ByteBuffer src) throws ProviderException {
        try {
            // The position is moved to the current size before every write, so in append mode data
            // lands at the end even after position(long) was called elsewhere.
            if (fAppendMode) {
                fChannel.position(fChannel.size());
            }
            return fChannel.write(src);
        } catch (IOException e) {
            throw newProviderIOException(e);
        }
    }

    public long position() throws ProviderException {
        try {
            return fChannel.position();
        } catch (IOException e) {
            throw newProviderIOException(e);
        }
    }

    public void position(long newPosition) throws ProviderException {
        try {
            fChannel.position(newPosition);
        } catch (IOException e) {
            throw newProviderIOException(e);
        }
    }

    public long size() throws ProviderException {
        try {
            return fChannel.size();
        } catch (IOException e) {
            throw newProviderIOException(e);
        }
    }

    public void close() throws ProviderException {
        try {
            fChannel.close();
        } catch (IOException e) {
            throw newProviderIOException(e);
        } finally {
            // Runs in finally so the handler hears of the close even when fChannel.close() throws;
            // that IOException is still passed on wrapped.
            fChannelClosedHandler.channelClosed();
        }
    }

    /**
     * Never returns because it always throws; callers write "throw newProviderIOException(e)" so
     * the compiler sees each catch block end.
     */
    private ProviderException newProviderIOException(IOException e) throws ProviderIOException {
        throw new ProviderIOException(fStorageURI, e);
    }
}
