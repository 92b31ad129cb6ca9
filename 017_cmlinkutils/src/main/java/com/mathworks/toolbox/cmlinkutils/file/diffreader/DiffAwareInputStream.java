package com.mathworks.toolbox.cmlinkutils.file.diffreader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An input stream capable of reading a conventional-format diff file and feeding bytes
 * out from a certain portion of that file. Concrete descendants implement <code>#getData()</code>
 * to choose which portion of the file to feed through.
 */
public abstract class DiffAwareInputStream extends InputStream
{
    private final InputStream fDelegateStream;
    /**
     * Holds one chunk at a time and is replaced after each chunk completes.
     */
    private DiffReader fDiffReader = new DiffReader();
    private List<Integer> fBuffer = new ArrayList<Integer>();
    private int fBufferPointer = 0;
    private boolean fDelegateEnded = false;

    public DiffAwareInputStream(InputStream delegateStream)
    {
        fDelegateStream = delegateStream;
    }

    @Override
    public void close() throws IOException
    {
        // Only the delegate is closed; buffered bytes are not cleared.
        fDelegateStream.close();
    }

    @Override
    public int read() throws IOException
    {
        // Buffered bytes are served first; the delegate is read only once the buffer is used up.
        int result = readFromBuffer();
        if (result > -1)
        {
            return result;
        }

        // Refills until a chunk produces bytes or the delegate is at end of stream, so an empty
        // chunk (a version with no lines) does not end the stream early.
        do
        {
            populateBuffer();
            result = readFromBuffer();
        }
        while (result == -1 && !fDelegateEnded);

        return result;
    }

    private void populateBuffer() throws IOException
    {
        final List<Integer> data = readDataThroughDiffReader();

        fBuffer = new ArrayList<Integer>(data);
        fBufferPointer = 0;
    }

    private List<Integer> readDataThroughDiffReader() throws IOException
    {
        while (true)
        {
            int nextByte = fDelegateStream.read();
            // Bytes go in one at a time until the reader reports a chunk boundary. add(-1) returns
            // true, so end of stream also ends the loop.
            if (fDiffReader.add(nextByte))
            {
                fDelegateEnded = nextByte == -1;
                break;
            }
        }

        List<Integer> data = getData(fDiffReader);
        // A fresh reader lets the next chunk start in the initial state with empty buffers.
        fDiffReader = new DiffReader();
        
        return data;
    }

    protected abstract List<Integer> getData(DiffReader fDiffReader);

    private int readFromBuffer()
    {
        if (fBufferPointer < fBuffer.size())
        {
            // Values are the bytes 0 to 255 from the delegate, stored boxed.
            int result = fBuffer.get(fBufferPointer);
            fBufferPointer++;
            
            return result;
        }

        return -1;
    }
}
