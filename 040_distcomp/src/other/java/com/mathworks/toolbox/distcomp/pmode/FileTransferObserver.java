package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Tracks the status of an attempt to distribute a dependency file and can 
 * provide information about the transfer if any errors occur.
 * </p><p>
 * NOT THREAD-SAFE: Do not use the same FileTransferObserver from multiple
 * threads. A simple-use pattern that works great for most situations:
 * <ol>
 * <li>Start up the transfer using the API in {@link FileDependenciesAssistant}
 * and store the returned FileTransferObserver in a local variable.</li>
 * <li>Do useful work in the client, such as creating/updating a Job.</li>
 * <li>Use {@link FileTransferObserver#waitForCompletion(double)} to wait until
 * the dependency file transfer has completed.</li>
 * <li>Check the results of {@link FileTransferObserver#getErrorMessages} to see
 * what happened.</li>
 * </ol>
 * </p>
 * @see FileDependenciesAssistant
 */
public class FileTransferObserver extends MultipleFinalReturnMessageObserver<DependencyCommandResult> {

    /** If needed, this can be used to read the file contents again */
    private final ByteBufferHandle[] fByteBufferHandles;
    
    /** 
     * This is the Dependency that we are keeping track of; this observer is
     * only made when a new dependency is added.
     */
    private final File fFile;

    /** Used when breaking the transfer into chunks */
    private static int sMAX_BUFFER_SIZE = Integer.MAX_VALUE;
    
    /** 
     * Max chunk size used when transferring the given {@code localDependency}
     * Note: This may be smaller than the {@link #sMAX_BUFFER_SIZE} 
     */
    private int fMaxBufferSize = sMAX_BUFFER_SIZE;

    /**
     * @return Package scope buffer handles this observer is using.
     */
    ByteBufferHandle[] getByteBufferHandles() {
        // Returns the observer's own array, not a copy. The buffers are freed in onAllComplete().
        return this.fByteBufferHandles;
    }
    
    /**
     * Construct an observer for the transfer where we are serializing the given file.
     * 
     * @param fileToSerialize File to serialize.
     * @param allProcessInstances List of {@link ProcessInstance}s to observe.
     * @throws IOException if the file cannot be serialized for some reason.
     */
    FileTransferObserver(final File fileToSerialize, final List<ProcessInstance> allProcessInstances) 
            throws IOException {
        // Completion requires one DependencyCommandResult from every listed process.
        super(DependencyCommandResult.class, allProcessInstances);
        
        this.fFile = fileToSerialize;
        // The whole file is read eagerly here. The channel and stream are closed even when reading
        // fails.
        ByteBufferHandle[] allocated = null;
        try (FileInputStream fileInputStream = new FileInputStream(fileToSerialize)) {
            try (FileChannel channel = fileInputStream.getChannel()) {
                
                // Allocate this way because the channel may report a size that is greater than the max size;
                // if we did it that way, then the buffer allocation would fail. So allocate using appropriate helper here
                this.fByteBufferHandles = allocated = ByteBufferHandle.allocateMultipleBuffers(channel.size(), fMaxBufferSize);
                // Buffers are filled in order from one channel, so each buffer holds the bytes
                // following the previous one. The chunk size comes from sMAX_BUFFER_SIZE as it was
                // when this observer was created.
                for (final ByteBufferHandle byteBufferHandle : this.fByteBufferHandles) {
                    // Reading and writing need to happen at the same offset, so we do this here rather than
                    // using some sort of transferTo() function from the FileChannel
                    
                    // Read all the file into the buffer.
                    int amountOfBuffer = byteBufferHandle.get().capacity();
                    
                    // A single read may return fewer bytes than requested, so it loops until this
                    // buffer's capacity is filled.
                    while (amountOfBuffer > 0) {
                        final int bytesRead = channel.read(byteBufferHandle.get());
                        
                        // Reached if the file shrank after its size was taken.
                        if (bytesRead < 0) {
                            throw new IOException("End Of Stream reached while copying the file channel to local buffer");
                        }
                        amountOfBuffer -= bytesRead;
                    }
                    
                    // The buffer is rewound so consumers read from the start. Its limit is still
                    // its capacity, which equals the bytes read.
                    byteBufferHandle.get().position(0);
                }
            }
        } catch (final IOException e) {
            ByteBufferHandle.freeBuffers(allocated);
            throw e;
        }
    }
    
    /**
     * Wait for the dependency to be transferred before local access to it is permitted.
     * 
     * @param timeoutInSeconds (largest representable duration to wait is 9223372036854 seconds)
     * @return true if the dependency has been transferred to all workers at this point.
     */
    public boolean waitForCompletion(final double timeoutInSeconds) {
        
        // Seconds are truncated to microseconds; for example, 1.5 gives 1,500,000. Values above
        // about 9.22e12 s saturate at Long.MAX_VALUE, and NaN casts to 0.
        final long timeoutInMicroSeconds = (long) Math.floor(timeoutInSeconds * 1e6);
        return this.await(timeoutInMicroSeconds, TimeUnit.MICROSECONDS);
    }

    /**
     * Check if all the dependencies were transferred from the client.  This is
     * a non-blocking call as opposed to {@link FileTransferObserver#waitForCompletion(double)}
     * which will block until all workers have reported back with their error 
     * status or a timeout has occurred.
     * 
     * @return {@code true} if all the workers associated with this dependency
     *                      have confirmed having the current copy of the given
     *                      dependency, otherwise false if any of the workers
     *                      are still waiting on the dependency update.
     */
    public boolean isComplete() {
        // Does not block.
        return super.allMessagesReceived();
    }

    @Override
    protected void onAllComplete() {
        // Runs once every worker has replied, after which the handles must not be used.
        ByteBufferHandle.freeBuffers(fByteBufferHandles);
    }

    /**
     * <p>
     * Retrieve the errors for the transfer of the given dependency file to all 
     * the workers present when the transfer was initiated.
     * </p><p>
     * Note this will throw an exception if accessed while the transfer is still 
     * in progress.
     * </p>
     * 
     * @return A Collection of {@link Throwable} objects describing each worker 
     *         that received an error during the transfer (e.g. a failure to 
     *         transfer or a worker could not be contacted).
     * @throws TransferInProgressException if the transfer has not yet completed 
     *         or all the workers have not reached a final status for 
     *         the dependency file.
     */
    public Collection<Throwable> getTransferErrors() throws TransferInProgressException {
        
        // Results are read only after every worker has replied.
        if (!allMessagesReceived()) {
            throw new TransferInProgressException();
        }

        final Collection<Throwable> transferErrors = new LinkedList<Throwable>();
        for (DependencyCommandResult successStatus : getReturnMessages()) { 
            // Only failures are collected, so an empty collection means every worker succeeded.
            if (!successStatus.commandCompletedSucessfully()) {
                transferErrors.add(successStatus.getException());
            }
        }
        
        // LinkedList is serializable
        return transferErrors;
    }
    
    /**
     * <p>
     * Retrieves the list of error messages encountered for each worker during
     * the transfer of the given dependency file.
     * </p>
     * 
     * @return List of errors encountered during dependency file transfer, one
     *         entry per worker machine in the Session.
     * 
     * @throws TransferInProgressException
     *         If there are still outstanding workers
     *         and the transfer is still in progress.
     */
    public String[] getErrorMessages() throws TransferInProgressException {
        
        if (!allMessagesReceived()) {
            throw new TransferInProgressException();
        }
        // Only failed workers appear, each as "<process>: <exception message>".
        final String[] errors = getSourcesAndReturnMessages().stream() // Entry is (ProcessInstance, DependencyCommandResult)
                .filter(entry -> !entry.getValue().commandCompletedSucessfully())
                .map(entry -> entry.getKey() + ": " + entry.getValue().getException().getMessage())
                .toArray(String[]::new);

        return errors;
    }
    
    /**
     * <p>
     * Retrieve the file for which we are tracking status. This will be the file
     * given to {@link FileDependenciesAssistant#addNewFileDependency(String, String)}
     * or the relevant <em>new</em> dependency file of in the case of the given
     * directory.
     * </p><p>
     * This is not to be confused with the on-disk file that has been copied from
     * the client. The file returned here should really only exist on the client
     * machine.
     * 
     * @return File not to be confused with a similar File on the worker machine. 
     *         The file returned by this method is a local File and may have a 
     *         matching hash to another FileTransferObserver's dependency file that 
     *         is still in transfer or has completed transfer.
     */
    public File getFile() {
        return this.fFile;
    }
    
    /**
     * Deliberately ignored; completion depends only on received return messages.
     */
    @Override
    public void aborted(final long sequenceNumber, ProcessInstance source) {
        // Do nothing
    }

    @Override
    public void expectReturnsFrom(final long sequenceNumber, final List<ProcessInstance> sources) {
        // Do nothing
    }
    
    /**
     * Sets the maximum buffer size to be used when serializing the given local
     * dependency.
     *
     * @param maxBufferSize Trims all the files serialized from the client into 
     *        chunks no larger than the given size in bytes. Values that are not
     *        positive are ignored.
     */
    public static void setMaxBufferSize(int maxBufferSize){
        // Non-positive values are ignored. The change affects only observers constructed
        // afterwards.
        if (maxBufferSize > 0) {
            sMAX_BUFFER_SIZE = maxBufferSize;
        }
    }
    
    /**
     * Resets the maximum buffer size to be used when serializing the given 
     * local dependency to the default value.
     * 
     * Set to {@link java.lang.Integer#MAX_VALUE}.
     */
    public static void resetMaxBufferSize(){
        // Restores the default Integer.MAX_VALUE chunk size for later observers.
        sMAX_BUFFER_SIZE = Integer.MAX_VALUE;
    }
}
