/*
 * Runs each incoming request on the driver side: it invokes the request against the context,
 * stamps the response with the request's sequence number, and returns it to the sender through the
 * return group. initReturnGroup must be called before dispatch. The static buffer check is shared
 * with SparkIntegDriverClient, which runs it after every send.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.logging.Level;

public final class SparkIntegDriverDispatcher implements PeerDispatcher<SparkIntegDriverRequest> {
    /**
     * Stays null until initReturnGroup is called; dispatch relies on it being set.
     */
    private ReturnGroup fReturnGroup = null;
    private final SparkIntegDriverContext fContext;

    public SparkIntegDriverDispatcher(final SparkIntegDriverContext context) {
        fContext = context;
    }

    public void initReturnGroup(final ReturnGroup returnGroup) {
        fReturnGroup = returnGroup;
    }

    public void dispatch(SparkIntegDriverRequest request, final Instance source) {

        SparkIntegDriverResponse response = null;
        try {
            response = request.invoke(fContext);
            // Copies the request's sequence number so the sender can match this reply to the
            // request it sent.
            response.setOriginalSequenceNumber(request.getSequenceNumber());
            fReturnGroup.returnTo(source, response);
        } catch (RuntimeException e) {
            // On failure, any buffers the response holds are freed. On success they are left
            // alone, since the response has already been passed to returnTo.
            checkForLeakedBuffers(response);
            throw e;
        } finally {
            // The request's buffers are checked on every path, whether or not invoke succeeded.
            checkForLeakedBuffers(request);
        }
    }

    public Class<SparkIntegDriverRequest> getRootMessageClass() {
        return SparkIntegDriverRequest.class;
    }

    /**
     * Does nothing for null messages, for messages that are not BufferTransferrable, or when no
     * buffers remain. Otherwise it logs the message and frees the buffers. Errors from freeing are
     * only logged, so they cannot replace an exception already propagating through the caller's
     * finally block.
     */
    static void checkForLeakedBuffers(Message message) {
        if (message != null) {
            if (message instanceof BufferTransferrable) {
                BufferTransferrable buffs = (BufferTransferrable) message;
                ByteBufferHandle[] byteBuffers = buffs.getByteBuffers();
                if (byteBuffers.length == 0) {
                    return;
                }
                PackageLogger.LOGGER.severe("Found leaked memory buffer on message: " + message);
                try {
                    ByteBufferHandle.freeBuffers(byteBuffers);
                } catch (Throwable t) {
                    PackageLogger.LOGGER.log(Level.SEVERE, "Error while attempting to cleanup leaked data buffers", t);
                }
            }
        }
    }
}
