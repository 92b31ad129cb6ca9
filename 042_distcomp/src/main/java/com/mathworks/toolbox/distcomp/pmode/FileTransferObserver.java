/*
 * Reads an entire file into a direct byte buffer when constructed and keeps it in
 * byteBufferHandle. Through the superclass, it then collects one DependencyCommandResult per
 * process in the given list. onAllComplete frees that buffer, so the buffer is only available
 * until every reply is in. Both error getters refuse with TransferInProgressException until all
 * replies have arrived, then return only the failed results. The static helper waits on a list of
 * observers under one shared time budget, moving each finished observer into an output collection.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A handler for the feedback from a given file transfer request.
 * 
 * <p>
 * The get methods throw a TransferInProgressException until all replies are
 * received.
 * 
 */
public class FileTransferObserver extends
        MultipleFinalReturnMessageObserver<DependencyCommandResult> {

    // Created in the constructor, freed in onAllComplete
    final ByteBufferHandle byteBufferHandle;
    /**
     * The constructor closes this stream both on success and on any IOException, so afterwards the
     * field refers to a closed stream.
     */
    private final FileInputStream fis;
    private final File fFile;

    FileTransferObserver(File file, List<ProcessInstance> localList) throws IOException {
        super(DependencyCommandResult.class, localList);
        fFile = file;
        fis = new FileInputStream(file);
        ByteBufferHandle allocated = null;
        try {
            final FileChannel channel = fis.getChannel();
            final long size = channel.size();
            // The handle is also kept in the local allocated because the catch block cannot read
            // the final field, which may not be definitely assigned there.
            byteBufferHandle = allocated = ByteBufferHandle.allocateDirect((int) size);
            final ByteBuffer byteBuffer = byteBufferHandle.get();
            long toGo = size;
            // A single read may return fewer bytes than asked for, so it loops until size bytes
            // are in; a 10000-byte file might arrive as 6000 and then 4000.
            while (toGo > 0) {
                final int bytesRead = channel.read(byteBuffer);
                // A -1 here means the stream ended early; without this throw, subtracting -1 would
                // grow toGo and the loop would never end.
                if (bytesRead < 0) {
                    throw new IOException(
                            "End Of Stream reached whilst copying the file channel to local buffer");
                }
                toGo -= bytesRead;
            }
            // Reset the position to zero - ready to be read
            byteBuffer.position(0);
            channel.close();
            fis.close();
        } catch (IOException e) {
            // allocated is still null when allocateDirect itself threw, so only a buffer that was
            // actually obtained gets freed.
            if (allocated != null) {
                allocated.free();
            }
            fis.close();
            // Rethrow after closing the stream
            throw e;
        }
    }

    @Override
    protected void onAllComplete() {
        // After this runs, the buffer behind byteBufferHandle has been released.
        byteBufferHandle.free();
    }

    /**
     * @returns the errors of the commands that were unsuccessful on any lab
     *          where observed; empty if there were none.
     * @throws TransferInProgressException
     */
    public Collection<Throwable> getTransferErrors() throws TransferInProgressException {
        if (!allMessagesReceived()) {
            throw new TransferInProgressException();
        }

        final List<Throwable> labErrors = new LinkedList<Throwable>();
        for (DependencyCommandResult result : getReturnMessages()) {
            // Only unsuccessful results contribute, so a fully successful transfer gives an empty
            // list.
            if (!result.commandCompletedSucessfully()) {
                labErrors.add(result.getException());
            }
        }

        return labErrors;
    }

    /**
     * @returns A Collection of Pairs whose members are the ProcessInstance that
     *          returned the error, paired with the error which occurred.
     * @throws TransferInProgressException
     */
    public Collection<Pair<ProcessInstance, Throwable>> getSourceAndTransferErrors()
        throws TransferInProgressException {
        if (!allMessagesReceived()) {
            throw new TransferInProgressException();
        }

        final List<Pair<ProcessInstance, Throwable>> labErrors = new LinkedList<Pair<ProcessInstance, Throwable>>();
        // This does the same filtering as getTransferErrors but keeps each failing source process
        // with its exception.
        for (Map.Entry<ProcessInstance, DependencyCommandResult> entry : getSourcesAndReturnMessages()) {
            final DependencyCommandResult message = entry.getValue();
            if (!message.commandCompletedSucessfully()) {
                labErrors.add(new Pair<ProcessInstance, Throwable>(entry.getKey(), message
                        .getException()));
            }
        }
        return labErrors;
    }

    public static boolean waitForCompletionOfObserverList(
            final Collection<FileTransferObserver> inobserverList,
            final Collection<FileTransferObserver> outObserverList, final long timeWaitinMillis,
            final TimeUnit unit) {
        assert timeWaitinMillis >= 0 : "Wait time must be positive.";
        // Despite the parameter name, the value is in the given unit; 2 with SECONDS becomes 2000
        // ms.
        final long milliseconds = unit.toMillis(timeWaitinMillis);
        long dt = 0;
        final long remove_start_time = System.currentTimeMillis();
        for (Iterator<FileTransferObserver> it = inobserverList.iterator(); it.hasNext();) {
            FileTransferObserver observer = it.next();
            // This is the budget left after earlier waits, floored at 0; with 2000 ms and a first
            // await taking 1500 ms, the next observer gets 500 ms, and once time runs out each
            // later observer gets a zero-length wait.
            long remaining_dt = dt < milliseconds ? milliseconds - dt : 0;
            // On the first timeout it returns false at once: completed observers have already
            // moved to outObserverList and the rest stay in inobserverList, so a caller can wait
            // again on what remains.
            if (!observer.await(remaining_dt, TimeUnit.MILLISECONDS)) {
                return false;
            }
            outObserverList.add(observer);
            // This relies on inobserverList's iterator supporting remove.
            it.remove();
            dt = System.currentTimeMillis() - remove_start_time;
        }
        return true;
    }

    public File getFile() {
        return fFile;
    }
}
