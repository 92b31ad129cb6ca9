/*
 * Finds local and remote socket addresses and closes a ByteChannel that may be either a plain NIO
 * SocketChannel or an SSLSocketChannel, choosing the branch by the channel's runtime type. For any
 * other channel type, the address lookups throw IllegalStateException, while forceClose falls back
 * to an ordinary close().
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

final class ByteChannelHelper {
    private ByteChannelHelper() {

    }

    /**
     * Returns the peer address, and the cast assumes an IP socket. A SocketChannel whose socket()
     * is null throws IllegalStateException instead of returning null.
     */
    static InetSocketAddress extractRemoteAddress(ByteChannel byteChannel) {
        if (byteChannel instanceof SocketChannel) {
            final Socket socket = ((SocketChannel) byteChannel).socket();
            if (socket != null) {
                return (InetSocketAddress) socket.getRemoteSocketAddress();
            } else {
                throw new IllegalStateException(byteChannel.toString() + "'s socket is not available");
            }
        } else if (byteChannel instanceof SSLSocketChannel) {
            return ((SSLSocketChannel) byteChannel).getRemoteSocketAddress();
        } else {
            throw new IllegalStateException("byteChannel is neither a SocketChannel nor a SSLSocketChannel but is an unexpected type: " + byteChannel.getClass());
        }
    }

    /**
     * An SSL channel uses its own forceClose, and every other ByteChannel gets close(). So an
     * unsupported channel type is still closed here, where the address methods would reject it.
     */
    static void forceClose(ByteChannel byteChannel) throws IOException {
        if (byteChannel instanceof SSLSocketChannel) {
            ((SSLSocketChannel) byteChannel).forceClose();
        } else {
            byteChannel.close();
        }
    }

    /**
     * Works like extractRemoteAddress but for the local end, with the same type dispatch and the
     * same IllegalStateException for a null socket or an unsupported channel type.
     */
    static InetSocketAddress extractLocalAddress(ByteChannel byteChannel) {
        if (byteChannel instanceof SocketChannel) {
            final Socket socket = ((SocketChannel) byteChannel).socket();
            if (socket != null) {
                return (InetSocketAddress) socket.getLocalSocketAddress();
            } else {
                throw new IllegalStateException(byteChannel.toString() + "'s socket is not available");
            }
        } else if (byteChannel instanceof SSLSocketChannel) {
            return ((SSLSocketChannel) byteChannel).getLocalSocketAddress();
        } else {
            throw new IllegalStateException("byteChannel is neither a SocketChannel nor a SSLSocketChannel but is an unexpected type: " + byteChannel.getClass());
        }
    }
}
