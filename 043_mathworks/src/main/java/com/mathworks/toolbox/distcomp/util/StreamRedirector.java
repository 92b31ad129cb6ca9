package com.mathworks.toolbox.distcomp.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** A class that provides a framework for forwarding output from one
 *  stream to another.  Notice that no filtering is applied to the output.
 */
public class StreamRedirector
    implements Runnable
{
    
    // ---  Singleton Pattern  ---
    
    private static StreamRedirector sStreamRedirector = new StreamRedirector();
    
    public static StreamRedirector getInstance ()
    {
        return sStreamRedirector;
    }
    
    // ---  Member variables  ---
    
    private List activeRedirections = Collections.synchronizedList(new LinkedList());
    private Thread fThread;
    
    // ---  Creation Methods  ---
    
    public RedirectionPair addRedirect (InputStream input,
                                        OutputStream output)
    {
        // Both streams are buffered. Output is flushed after each copy, so buffering adds no delay
        // beyond one pass.
        RedirectionPair pair = new RedirectionPair(new BufferedInputStream(input),
                                                   new BufferedOutputStream(output));
        this.addPairToList(pair);
        return pair;
    }
    
    public void removeRedirect (RedirectionPair pair)
    {
        // Removed from the list first, so later passes skip it. pipeAvailableData is synchronized
        // on the pair, so the final drain does not interleave with a pass already in progress.
        this.removePairFromList(pair);
        try
        {
            // Be sure to clean out all the data before
            // turning off redirection.
            pair.pipeAvailableData();
        } catch (IOException ex)
        {
            // Ignore; the redirection has already been removed.
        }
    }
    
    public int getNumberOfRedirections ()
    {
        return activeRedirections.size();
    }
    
    public boolean isThreadAlive ()
    {
        // Null means no thread has been started or the last one has exited.
        final Thread thread = fThread;
        return thread == null ? false : thread.isAlive();
    }
    
    // ---  Behavior  ---
    
    public void run ()
    {
        // Each pass copies from a snapshot array, so pairs can be added or removed during the
        // copy.
        while (true)
        {
            // Get all available data from the list.
            Object[] items = this.activeRedirections.toArray();
            
            // Run through all objects and copy available
            // data to the output streams.
            for (int i=0; i < items.length; ++i)
            {
                RedirectionPair pair = (RedirectionPair) items[i];
                try
                {
                    // An IOException drops only this pair. The others keep being served.
                    pair.pipeAvailableData();
                } catch (IOException ex)
                {
                    // Remove only this stream
                    this.removePairFromList(pair);
                }
            }
            
            try
            {
                // Data is forwarded about once a second.
                Thread.sleep(1000);
            } catch (InterruptedException ex)
            { // Stop redirecting when interrupted.
                this.fThread = null;
                return;
            }
            
            // Now, check to see if there are active
            // streams to redirect.
            synchronized (this)
            {
                // addPairToList holds the same lock, so a pair added concurrently is either seen
                // here or starts a new thread.
                if (this.activeRedirections.size() == 0)
                {
                    this.fThread = null;
                    return;
                }
            }
            
            // There are streams left.
            // Continue looping.
        }
    }
    
    // ---  List Manipulation  ---
    
    private synchronized void addPairToList (RedirectionPair pair)
    {
        // True when no thread is running, in which case a new one is started after the add.
        boolean terminateThread = (fThread == null);
        activeRedirections.add(pair);
        
        if (terminateThread)
        {
            fThread = new Thread(this);
            fThread.start();
        }
    }
    
    private synchronized void removePairFromList (RedirectionPair pair)
    {
        activeRedirections.remove(pair);
    }
    
    // ---  Inner class for Pairing OutputStream with InputStream  ---

    public static class RedirectionPair
    {
        
        // ---  Member variables  ---

        /* Data available on fInput is copied to fOutput.
         */
        private InputStream fInput;
        private OutputStream fOutput;

        // ---  Constructor  ---

        RedirectionPair (InputStream input,
                         OutputStream output)
        {
            fInput = input;
            fOutput = output;
        }

        // ---  Methods  ---

        /* Seize the lock on this to prevent atomicity violations
         * if multiple threads start this code.
         */
        private synchronized void pipeAvailableData ()
            throws IOException
        {

            while (true)
            { // Keep looping until the available() method says
              // that no pending data exists.

                int available = fInput.available();
                // Zero from available() ends the drain even if the stream is not at its end. End
                // of stream is not detected here.
                if (available == 0)
                {
                    return;
                }

                // Copy available data to the OutputStream
                byte[] buffer = new byte[available];
                // read may return fewer bytes than available() reported. The loop repeats until
                // available() reports 0.
                int read = fInput.read(buffer);
                if (read > 0)
                {
                    fOutput.write(buffer, 0, read);
                    // Without flush, the data may stay in the buffer.
                    fOutput.flush();
                }
            }
        }

    }
}
