package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;

/**
 * Provides a mechanism for an object to be the attachment of an NIO
 * SelectionKey and thus be jointly selected against during select() calls.
 * Effectively, instances of this interface declare that
 * SocketChannel.register() has been called on them.
 */
interface Selectable {
    /**
     * Allows a Selectable to act on normal events that are not Accept'ables nor
     * Connect'ables.
     * @param commGp the communication group that is responsible for this
     * selectable
     * @throws IOException if read/write failed somehow
     */
    public void handleSelect(CommunicationGroup commGp) throws IOException;

    /**
     * Get the process instance that lies on the other end of this selectable.
     * @return remote process
     */
    public ProcessInstance getRemoteProcess();

    /**
     * Close this selectable and everything it contains.
     * @param communicationGroup the group through which this selectable was
     * created
     * @throws IOException if SocketChannel.close() fails
     */
    public void close(CommunicationGroup communicationGroup) throws IOException;
}
