package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.util.BufferedStreamCopier;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;

/**
 * Represents a blob file.
 */
public class BlobFile {

    // Minimum file size to allocate when a file is resized. Resizing one block at a time when appending blocks of data
    // can be super slow.
    private static final int MIN_SIZE = 4 * 1024;

    private final File fFile;

    private final RandomAccessFilePool fRandomAccessFilePool;

    /**
     * This is the logical size of the blob. The file on disk may be longer because resizeFile
     * over-allocates, so reads and appends go by this value, not the file length.
     */
    private long fDataSize = 0;

    /**
     * One lock guards fDataSize and every read and write of this blob.
     */
    private final Lock fLock = new ReentrantLock();

    public BlobFile(File file, RandomAccessFilePool randomAccessFilePool) {
        fFile = file;
        fRandomAccessFilePool = randomAccessFilePool;
    }

    public BlobFile(File file, long dataSize, RandomAccessFilePool randomAccessFilePool) {
        fFile = file;
        fDataSize = dataSize;
        fRandomAccessFilePool = randomAccessFilePool;
    }


    /**
     * Returns true if the blob file exists.
     * @return true if the blob file exists.
     */
    public boolean exists() {
        return fFile.exists();
    }

    /**
     * @return The blob file parent file object.
     */
    File getParentFile() {
        return fFile.getParentFile();
    }

    boolean delete() {
        return fFile.delete();
    }

    /**
     * @return The blob file path.
     */
    public String getPath() {
        return fFile.getPath();
    }

    /**
     * Returns the size of the data in the file, in bytes.
     * @return data size.
     */
    public long getDataSize() {
        return fDataSize;
    }

    /**
     * Copy a blob file to a destination file.
     * @param destFile A destination file.
     * @return A blob file representing the copied blob file.
     * @throws IOException
     * @throws BlobFileException
     */
    public BlobFile copy(File destFile) throws IOException, BlobFileException {
        
        // The stream is opened before the lock is taken. If opening fails, there is nothing to
        // close.
        InputStream inputStream = new BufferedInputStream(new FileInputStream(fFile));

        // Lock the blob file stream so that writes wait for the read operation to finish.
        try {
            fLock.lock();
            try {
                // The destination shares this pool but has its own lock. The following write sets
                // its size to the number of bytes actually copied.
                BlobFile blobFile = new BlobFile(destFile, fDataSize, fRandomAccessFilePool);
                blobFile.write( inputStream, fDataSize );
                return blobFile;
            } finally {
                fLock.unlock();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Reads the blob from this file and writes it to an output stream.
     * @param os An output stream to write blob contents to.
     * @returns The number of bytes read from the inputStream and written to the outputStream.
     * @throws IOException if an error occurs.
     */
    public long read(OutputStream os) throws IOException {
        // This reads fDataSize bytes, not the file length, so padding added by resizeFile is never
        // returned.
        fLock.lock();
        try {
            return read(os, fDataSize);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Reads the blob from this file and writes it to an output stream.
     * @param os An output stream to write blob contents to.
     * @param length The number of bytes to read.
     * @returns The number of bytes read from the inputStream and written to the outputStream.
     * @throws IOException if an error occurs.
     */
    public long read(OutputStream os, long length) throws IOException {

        // Read the blob from this file and write the data to the output stream.
        InputStream is = new BufferedInputStream(new FileInputStream(fFile));

        try {
            // Lock the blob file stream so that writes wait for the read operation to finish.
            fLock.lock();
            try {
                Log.LOGGER.log( DistcompLevel.FIVE, "Reading " + length + " bytes from " + fFile );
                long bytes = BufferedStreamCopier.copyStreams(is, os, length);
                return bytes;
            } finally {
                fLock.unlock();
            }
        } finally {
            is.close();
        }
    }

    /** Appends the bytes to this blob file.
     * @throws IOException */
    public void append(byte[] bytes) throws IOException, BlobFileException {
        fLock.lock();
        try {
            final InputStream is = new ByteArrayInputStream(bytes);
            // If an error occurs in the write, then the data size will not be updated.
            long bytesAppended = write(is, bytes.length, fDataSize);
            fDataSize += bytesAppended;
        } finally {
            fLock.unlock();
        }
    }

    /** Appends data from the inputStream to this blob file.
     * @throws IOException */
    public void append(InputStream is, long length) throws IOException, BlobFileException {
        fLock.lock();
        try {
            // If an error occurs in the write, then the data size will not be updated.
            long bytesAppended = write(is, length, fDataSize);
            fDataSize += bytesAppended;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Writes the bytes contained in the byte array to this blob file.
     * @throws IOException if an error occurs.
     */
    public void write(byte[] bytes) throws IOException, BlobFileException {
        fLock.lock();
        try {
            final InputStream is = new ByteArrayInputStream(bytes);
            // The write starts at offset 0 and the file is not truncated. Bytes left from a longer
            // earlier write stay on disk past the new fDataSize.
            fDataSize = write( is, bytes.length, 0 );
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Writes data read from an input stream to this blob file.
     * @throws IOException if an error occurs.
     */
    public void write(InputStream is, long length) throws IOException, BlobFileException {
        fLock.lock();
        try {
            // If an error occurs in the write, then the data size will not be updated.
            fDataSize = write(is, length, 0);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Writes data read from an input stream to this blob file.
     * @returns The number of bytes read from the inputStream and written to this blob file.
     * @throws IOException if an error occurs.
     */
    private long write(InputStream is, long length, long offset) throws IOException, BlobFileException {

        // Create the output stream to write the data to the blob file.
        try {
            final RandomAccessOutputStream os = new RandomAccessOutputStream(fFile, fRandomAccessFilePool);

            try {
                // The file pointer is set first. resizeFile only grows the file past this offset,
                // so the position stays valid.
                os.seek(offset);

                // Reduce the amount of resizing we need to do by
                // resizing the RandomAccessFile with enough space.
                os.resizeFile(offset + length);
                // This returns the bytes copied. Callers assign it to fDataSize or add it there,
                // and do so only if no exception is thrown.
                return BufferedStreamCopier.copyStreams(is, os, length);
            } finally {
                os.close();
            }

        } catch (RandomAccessFilePoolException e) {
            throw new WriteBlobFileException(e);
        }

    }


    private static final class WriteBlobFileException extends BlobFileException {
        WriteBlobFileException(final StorageException cause) {
            super(BlobFileErrorCode.WriteBlobFileError, cause);
        }
    }


    /**
     * This OutputStream writes straight to a pooled RandomAccessFile with no buffering. close
     * hands the file back to the pool and does not close it.
     */
    private static class RandomAccessOutputStream extends OutputStream {

        private RandomAccessFile iRandomAccessFile;

        private RandomAccessFilePool iRandomAccessFilePool;

        RandomAccessOutputStream(File file, RandomAccessFilePool randomAccessFilePool)
                throws RandomAccessFilePoolException {
            iRandomAccessFile = randomAccessFilePool.getFile(file);
            iRandomAccessFilePool = randomAccessFilePool;
        }

        public void seek(long position) throws IOException {
            iRandomAccessFile.seek(position);
        }

        @Override
        public void write(int b) throws IOException {
            iRandomAccessFile.write(b);
        }

        @Override
        public void write(byte b[], int off, int len) throws IOException {
            iRandomAccessFile.write(b, off, len);
        }

        @Override
        public void close() {
            iRandomAccessFilePool.returnFile(iRandomAccessFile);
        }

        /**
         * Example: for a 5000-byte file and a write ending at 6000, the length becomes 12000. A
         * later write ending at 8000 leaves the length unchanged.
         */
        public void resizeFile(long newFilePointer) throws IOException {
            long currentFilePointer = iRandomAccessFile.length();

            if (currentFilePointer < MIN_SIZE) {
                iRandomAccessFile.setLength(MIN_SIZE);
                currentFilePointer = MIN_SIZE;
            }

            if (newFilePointer >= currentFilePointer) {
                // Minimize number of calls to setLength()
                iRandomAccessFile.setLength(2 * newFilePointer);
            }

        }
    }
}
