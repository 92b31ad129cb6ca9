/*
 * Reads a Swing text Document as a character stream, keeping the next offset in fPosition and
 * copying text through one reusable Segment. The offset can be moved with setPosition, mark and
 * reset, and setDocument rewinds to offset 0 and reopens the reader. Once close has been called,
 * every read, skip, mark and reset throws an IOException.
 */
package com.mathworks.mwswing.text;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * An implementation of Reader which will read the contents of a text Document.
 * 
 */
public class DocumentReader extends Reader
{
    private Document fDocument;
    private int fPosition = 0;
    private int fMarkPos = 0;
    private boolean fIsClosed = false;

    /**
     * Reused by every getText call, so reads allocate no new segment.
     */
    private Segment fSegment;

    public DocumentReader()
    {
        fSegment = new Segment();
    }

    public DocumentReader(Document document)
    {
        this();
        fDocument = document;
    }

    public void setDocument(Document document)
    {
        fDocument = document;
        fPosition = 0;
        fMarkPos = 0;
        fIsClosed = false;
    }

    public void setPosition(int position)
    {
        fPosition = position;
    }

    public int getPosition()
    {
        return fPosition;
    }

    public int read() throws IOException
    {
        checkIfClosed();

        // Returning -1 at or past the end is how a Reader signals end of stream.
        if (fPosition >= fDocument.getLength()) {
            return -1;
        }

        try {
            fDocument.getText(fPosition, 1, fSegment);
        } catch (BadLocationException ble) {
            throw new IOException();
        }
        fPosition++;

        // The char is returned as an int from 0 to 65535, which never collides with the -1 end
        // marker.
        return fSegment.array[fSegment.offset];
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        checkIfClosed();

        int docLength = fDocument.getLength();
        if (fPosition >= docLength) {
            return -1;
        }
        // Clamps to what is left: with length 10, position 7 and len 5, only 3 chars are copied
        // and 3 is returned.
        if ((fPosition + len) > docLength) {
            len = docLength - fPosition;
        }

        try {
            fDocument.getText(fPosition, len, fSegment);
            System.arraycopy(fSegment.array, fSegment.offset, cbuf, off, len);
        } catch (BadLocationException ble) {
            throw new IOException();
        }
        fPosition += len;

        return len;
    }

    public long skip(long n) throws IOException
    {
        checkIfClosed();

        fPosition += n;
        int docLength = fDocument.getLength();
        // Clamps at the end: length 10, position 8 and n 5 give position 13, so n drops by 3 to 2
        // and the position is set to 10.
        if (fPosition > docLength) {
            n -= (fPosition - docLength);
            fPosition = docLength;
        }
        return n;
    }

    public boolean ready() throws IOException
    {
        return !fIsClosed;
    }

    public boolean markSupported()
    {
        return true;
    }

    /**
     * readAheadLimit is ignored; the mark stays valid however far the reader moves.
     */
    public void mark(int readAheadLimit) throws IOException
    {
        checkIfClosed();

        fMarkPos = fPosition;
    }

    public void reset() throws IOException
    {
        checkIfClosed();

        fPosition = fMarkPos;
    }

    public void close() throws IOException
    {
        fIsClosed = true;
    }

    private void checkIfClosed() throws IOException
    {
        if (fIsClosed) {
            throw new IOException("using reader after close");
        }
    }

}
