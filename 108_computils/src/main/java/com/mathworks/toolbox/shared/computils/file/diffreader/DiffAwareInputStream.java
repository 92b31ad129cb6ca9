package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An InputStream which may be passed a file that contains SVN diff markers,
 * where only the data of the version chosen by the subclass will be outputted
 */
public abstract class DiffAwareInputStream extends InputStream{
    private final InputStream fDelegateStream;
    /**
     * A fresh reader is used for each segment, so state from one conflict block never carries into
     * the next.
     */
    private DiffReader fDiffReader = new DiffReader();
    /**
     * Holds the chosen version's bytes for the current segment. fBufferPointer is the index of the
     * next byte to return.
     */
    private List<Integer> fBuffer = new ArrayList<Integer>();
    private int fBufferPointer = 0;
    private boolean fDelegateEnded = false;

    /**
     * Constructs a DiffAwareInputStream from delegating to the given input stream
     * @param delegateStream The stream to delegate reading
     */
    public DiffAwareInputStream(InputStream delegateStream) {
        fDelegateStream = delegateStream;
    }

    /**
     * Closes the input stream
     * @throws IOException If there is an error while closing the delegated input stream
     */
    @Override
    public void close() throws IOException {
        fDelegateStream.close();
    }

    /**
     * Reads from the current input stream.
     *
     * @return The next byte of the chosen version ("mine", "theirs" or "base"), or -1 at the end of the stream
     * @throws IOException If there is an error reading the delegate inputstream
     */
    @Override
    public int read() throws IOException {
        // Buffered values are bytes from 0 to 255, so -1 here only means the buffer is exhausted.
        int readFromBuffer = readFromBuffer();
        if (readFromBuffer > -1) {
            return readFromBuffer;
        }

        // The buffer is refilled until it holds data or the delegate stream has ended. If it is
        // still empty, -1 is returned, which callers take as end of stream.
        do {
            populateBuffer();
            readFromBuffer = readFromBuffer();
        } while (readFromBuffer == -1 && !fDelegateEnded);
        return readFromBuffer;
    }

    /**
     * Populates the buffer
     *
     * @throws IOException If there is an error reading the delegated inputstream
     */
    private void populateBuffer() throws IOException {
        List<Integer> data = readDataThroughDiffReader();

        fBuffer = new ArrayList<Integer>(data);
        fBufferPointer = 0;
    }

    /**
     * Reads from the delegated inputStream and attempts to process this through the diffReader
     *
     * @return The section of data read from the diff
     * @throws IOException If there is an error reading the delegated inputstream.
     */
    private List<Integer> readDataThroughDiffReader() throws IOException {
        int data;
        do {
            // Reads one byte at a time until the reader reports the segment complete or the
            // delegate returns -1.
            data = fDelegateStream.read();
        } while (!fDiffReader.add(data));
        fDelegateEnded = data == -1;

        List<Integer> returnedData = getData(fDiffReader);

        // The reader is replaced only after getData has copied its data out.
        fDiffReader = new DiffReader();
        return returnedData;
    }

    /**
     * Attempts to read from the buffer, this returns -1 if there is nothing available in the buffer
     *
     * @return The next byte available in the stream or -1.
     */
    private int readFromBuffer() {
        if (fBufferPointer < fBuffer.size()) {
            return fBuffer.get(fBufferPointer++);
        } else {
            return -1;
        }
    }

    /**
     * Gets the Data that is relevant for this diff reader
     * @param diffReader The reader that is currently processing the stream
     * @return A collection of intergers that represent the data
     */
    protected abstract List<Integer> getData(DiffReader diffReader);
}
