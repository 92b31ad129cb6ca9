package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads the whole file into a direct buffer at construction, sends it to numRecipients
 * destinations, and frees the buffer once all have replied.
 */
public class FileTransferObserver extends
    MultipleFinalReturnMessageObserver<DependencyCommandResult> {

    /** The byte buffer handle to the file that is to be transmitted */
    final ByteBufferHandle byteBufferHandle;
    
    /** The input stream for the file; closed once the file has been read into the buffer */
    private final FileInputStream fis;
    
    /** The file object that we're transmitting */
    private final File fFile;
        
    FileTransferObserver(File file, int numRecipients)
            throws IOException {
        super(DependencyCommandResult.class, numRecipients);

        fFile = file;
        // The stream is opened before the try, so a missing file throws with nothing left open.
        fis = new FileInputStream(file);
        final FileChannel fc;
        ByteBufferHandle allocated = null;

        try {
            fc = fis.getChannel();
            long length = fc.size();
            // Create a buffer to hold the file to be sent.
            // Cast to int - probably a bit dangerous if the file is extremely, extremely large
            byteBufferHandle = allocated = ByteBufferHandle.allocateDirect((int)length);

            // Get the handle again
            final ByteBuffer buf = byteBufferHandle.get();

            // Fill the buffer
            int bytesRead = 0;
            // Loops because one channel read may return fewer bytes than remain. A negative count
            // means the file ended before its reported size.
            while (length > 0) {
                bytesRead = fc.read(buf);
                if (bytesRead < 0) {
                    throw new IOException("End Of Stream reached whilst copying " +
                        "the file channel to local buffer");
                }
                length -= bytesRead;
            }
            // Rewinds so readers start at byte 0. The limit stays at capacity, which equals the
            // file length.
            buf.position(0);
            
            fc.close();
            fis.close();
        } catch (IOException ioe) {
            // Closes the stream on the failure path too. close is harmless if the stream is
            // already closed.
            if (allocated != null) {
                allocated.free();
            }
            fis.close();
            throw ioe;
        }
    }
    
    /**
     * This method will only be called when every destination has replied back to us,
     * confirming receipt of the file, hence it is safe to free
     * the buffer now
     */
    @Override
    protected void onAllComplete() {
        // Runs once all replies are in. The buffer must not be touched after this.
        byteBufferHandle.free();
    }

    /**
     * Throws TransferInProgressException until a response has been received from all
     * process instances. If the dependency update failed on a few machine instances,
     * you will get a Collection of the Throwables.
     */
    public Collection<Throwable> getTransferErrors() throws TransferInProgressException {
        // Both error methods need every reply. An empty collection means every destination
        // succeeded.
        if ( ! allMessagesReceived() ) {
            throw new TransferInProgressException();
        }
        Collection<Throwable> throwables = new LinkedList<Throwable>();
        for(DependencyCommandResult result : getReturnMessages()) {
            if(!result.commandCompletedSucessfully()) {
                throwables.add(result.getException());
            }
        }
        return throwables;
    }
    
  public Collection<Pair<ProcessInstance, Throwable>> getSourceAndTransferErrors()
      throws TransferInProgressException {
    if (!allMessagesReceived()) {
      throw new TransferInProgressException();
    }
    Collection<Pair<ProcessInstance, Throwable>> throwables = new LinkedList<Pair<ProcessInstance, Throwable>>();

    // Pairs each failure with the process instance that reported it.
    Collection<Map.Entry<ProcessInstance, DependencyCommandResult>> returnMessages = this
        .getSourcesAndReturnMessages();
    Iterator<Map.Entry<ProcessInstance, DependencyCommandResult>> iter = returnMessages.iterator();

    while (iter.hasNext()) {

      Map.Entry<ProcessInstance, DependencyCommandResult> entry = iter.next();
      ProcessInstance workerInstance = entry.getKey();
      DependencyCommandResult result = entry.getValue();

      if (!result.commandCompletedSucessfully()) {
        throwables.add(new Pair<ProcessInstance, Throwable>(workerInstance, result
            .getException()));
      }
    }
    return throwables;
  }
  
    /**
     * This method waits for every FileTransferObserver in a list of FileTransferObservers.
     * Each finished observer is moved from the first collection to the second one.
     * Returns false if the overall timeout expires before all of them have finished.
     */
    public static boolean waitForCompletionOfObserverList(
        Collection<FileTransferObserver> ftoList,
        Collection<FileTransferObserver> finishedFtos, long timeout, TimeUnit unit) {
        // One deadline is shared by the whole list. Example: with 10 s total and the first
        // observer taking 4 s, the next gets 6 s, and once the deadline passes each wait gets 0.
        // On false, finished observers have already moved to finishedFtos and the rest stay in
        // ftoList, whose iterator must support remove.
        assert timeout >= 0 : "Wait time must be positive.";

        final long timeoutInMillis = unit.toMillis(timeout);
        final long start = System.currentTimeMillis();
        long elapsed = 0;
        
        final Iterator<FileTransferObserver> iter = ftoList.iterator();
        while (iter.hasNext()) {
            final FileTransferObserver fto = iter.next();
            final boolean finished =
                fto.await(elapsed < timeoutInMillis ? timeoutInMillis - elapsed : 0L,
                    TimeUnit.MILLISECONDS);
            if (!finished) {
                return false;
            }
            finishedFtos.add(fto);
            iter.remove();
            elapsed = System.currentTimeMillis() - start;
        }
        return true;
    }
    
    /**
     * @return the file you sent
     */
    public File getFile() {
        return fFile;
    }
}
