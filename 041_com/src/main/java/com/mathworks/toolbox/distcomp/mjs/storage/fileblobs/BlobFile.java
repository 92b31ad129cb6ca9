package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.jetbrains.annotations.NotNull;

/**
 * Stores an arbitrary sequence of bytes in a file.
 * 
 * We write by seeking the location to write from, and, if the write is a full write, truncating the end.
 * 
 * 4KB is used as the minimum file size.
 *
 */
public class BlobFile {
    
    // Minimum length of a blob file on disk
    private static final long MIN_SIZE = 4096;
    // Buffer for reading blobs from disk
    private static final int READ_BUFFER_SIZE = 65536;
    private static final int WRITE_BUFFER_SIZE = 65536;
    
    private final File fFile;
    private final RandomAccessFilePool fRandomAccessFilePool;
    
    // Amount of actual data to be read back.  Since appends leave the file's spare capacity in place,
    // this size may be smaller than the file.
    private long fDataSize = 0L;
    
    // Lock on reading/writing this blob
    private final ReentrantReadWriteLock fLock = new ReentrantReadWriteLock();
    
    /**
     * Create a blob which refers to a file on disk.  The blob will have a default zero data size.
     * 
     * @param file To back the file, optionally already on disk
     */
    public BlobFile(File file, RandomAccessFilePool randomAccessFilePool) {
        fFile = file;
        fRandomAccessFilePool = randomAccessFilePool;
    }
    
    /**
     * dataSize limits every later read and copy, and it is the offset where appends start. It must
     * equal the bytes of real data in the file.
     */
    public BlobFile(File file, long dataSize, RandomAccessFilePool randomAccessFilePool)
    {
        fFile = file;
        fDataSize = dataSize;
        fRandomAccessFilePool = randomAccessFilePool;
    }
    
    public boolean exists() {
        fLock.readLock().lock();
        try {
            return fFile.exists();
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    File getParentFile() {
        fLock.readLock().lock();
        try {
            return fFile.getParentFile();
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    /**
     * Delete the file immediately, holding the write lock.
     * 
     * @return true if the file was deleted
     */
    boolean delete() {
        fLock.writeLock().lock();
        try {
            // On failure, no metric is recorded and fDataSize is left unchanged.
            if (!fFile.delete()) {
                return false;
            }
            
            JobManagerMetrics.recordBlobFileDelete(fDataSize);
            return true;
        } finally {
            fLock.writeLock().unlock();
        }
    }
    
    public String getPath() {
        fLock.readLock().lock();
        try {
            return fFile.getPath();
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    public long getDataSize() {
        fLock.readLock().lock();
        try {
            return fDataSize;
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    public BlobFile copy(File newFile) throws IOException, BlobFileException {
        fLock.readLock().lock();
        try {
            // Bounded by fDataSize so that spare capacity past the data is not copied. The read
            // lock excludes writes and appends to this blob while the copy is made.
            try (InputStream input = new BoundedInputStream(new BufferedInputStream(new FileInputStream(fFile)), fDataSize)) {
                BlobFile fileCopy = new BlobFile(newFile, fRandomAccessFilePool);
                // A full write, so the copy's file is trimmed to exactly the copied bytes without
                // spare capacity.
                fileCopy.write(input);
                return fileCopy;
            }
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    public long read(OutputStream output) throws IOException {
        fLock.readLock().lock();
        try {
            // Reading stops at fDataSize, so the padding or extra capacity after the data is never
            // returned.
            try (InputStream input = new BoundedInputStream(new BufferedInputStream(new FileInputStream(fFile)), fDataSize)) {
                Log.LOGGER.log(DistcompLevel.FIVE, "Reading bytes from " + fFile);
                long bytesRead = IOUtils.copyLarge(input, output, new byte[READ_BUFFER_SIZE]);
                JobManagerMetrics.recordBlobFileRead(bytesRead);
                return bytesRead;
            }
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    public long append(byte[] data) throws IOException, BlobFileException {
        return append(new ByteArrayInputStream(data));
    }
    
    public long append(InputStream input) throws IOException, BlobFileException {
        fLock.writeLock().lock();
        try {
            // Appends start at fDataSize, not at the end of the file, overwriting spare capacity.
            // For example, with 100 bytes of data in a 4096-byte file, appending 50 bytes fills
            // bytes 100 to 149 and leaves the file at 4096 bytes.
            long deltaDataSize = write(input, fDataSize, true);
            // Updated only after the write returns. If it throws, fDataSize stays the same even
            // though some bytes may already be on disk.
            fDataSize += deltaDataSize;
            
            JobManagerMetrics.recordBlobFileAppend(deltaDataSize);
            return deltaDataSize;
        } finally {
            fLock.writeLock().unlock();
        }
    }
    
    public long write(byte[] data) throws IOException, BlobFileException {
        return write(new ByteArrayInputStream(data));
    }
    
    public long write(InputStream input) throws IOException, BlobFileException {
        fLock.writeLock().lock();
        try {
            long originalDataSize = fDataSize;
            // A full write replaces the whole size. If it throws, fDataSize keeps its old value
            // although the file may already be partly overwritten.
            fDataSize = write(input, 0, false);
            JobManagerMetrics.recordBlobFileWrite(originalDataSize, fDataSize);
            return fDataSize;
        } finally {
            fLock.writeLock().unlock();
        }
    }
    
    private long write(InputStream input, long startPosition, boolean isAppend)
            throws IOException, BlobFileException {
        // Note this method assumes that the write lock is held and will do nothing thread-safe itself
        assert fLock.writeLock().isHeldByCurrentThread() : "Write to Blob file without holding write lock";
        // Only pool failures are wrapped as a BlobFileException. IOExceptions propagate unchanged.
        try {
            // Closing the stream returns the RandomAccessFile to the pool rather than closing it.
            try (RandomAccessOutputStream output = new RandomAccessOutputStream(fFile, fRandomAccessFilePool)) {
                output.seek(startPosition);
                long writtenCount = IOUtils.copyLarge(input, output, new byte[WRITE_BUFFER_SIZE]);
                // Only full writes truncate the file to the data written
                if (!isAppend) {
                    // Sets the length to the file pointer, which is the number of bytes just
                    // written. This drops old data, doubling capacity and the MIN_SIZE padding, so
                    // a 10-byte full write leaves a 10-byte file.
                    output.packFile();
                }
                return writtenCount;
            }
        } catch (RandomAccessFilePoolException e) {
            throw new WriteBlobFileException(e);
        }
    }
    
    /** Thrown when a failure occurred writing to the blob file */
    private static final class WriteBlobFileException extends BlobFileException {
        private static final long serialVersionUID = 5226989680993042911L;
        WriteBlobFileException(StorageException cause) {
            super(BlobFileErrorCode.WriteBlobFileError, cause);
        }
    }
    
    private static class RandomAccessOutputStream extends OutputStream {

        private RandomAccessFile iRandomAccessFile;
        private RandomAccessFilePool iRandomAccessFilePool;
        
        RandomAccessOutputStream(File file, RandomAccessFilePool randomAccessFilePool)
                throws RandomAccessFilePoolException, IOException {
            // The handle comes from the pool and its pointer position is not known, so write
            // always seeks before copying.
            iRandomAccessFile = randomAccessFilePool.getFile(file);
            iRandomAccessFilePool = randomAccessFilePool;
            
            try {
                // Minimum initial size of a file is MIN_SIZE.
                if (iRandomAccessFile.length() < MIN_SIZE) {
                    // Applies to new and empty files too. For full writes, packFile trims this padding
                    // again, so the minimum size only persists for appended blobs.
                    iRandomAccessFile.setLength(MIN_SIZE);
                }
            } catch (IOException | RuntimeException e) {
                randomAccessFilePool.returnFile(iRandomAccessFile);
                throw e;
            }
        }

        void seek(long position) throws IOException {
            iRandomAccessFile.seek(position);
        }
        
        void packFile() throws IOException {
            iRandomAccessFile.setLength(iRandomAccessFile.getFilePointer());
        }
        
        @Override
        public void write(int b) throws IOException {
            resizeFileIfNecessary(1);
            iRandomAccessFile.write(b);
        }
        
        @Override
        public void write(@NotNull byte[] b, int off, int len) throws IOException {
            resizeFileIfNecessary(len);
            iRandomAccessFile.write(b, off, len);
        }
        
        @Override
        public void close() {
            // Hands the file back to the pool instead of closing it.
            iRandomAccessFilePool.returnFile(iRandomAccessFile);
        }
        
        
        /**
         * Growing to at least double the length keeps the number of resizes small across many
         * small writes. For example, with a 4096-byte file and the pointer at 4000, writing 200
         * bytes grows the file to 8192, while writing 10000 bytes grows it to 14000.
         */
        private void resizeFileIfNecessary(int additional) throws IOException {
            long currentLength = iRandomAccessFile.length();
            long endPosition = iRandomAccessFile.getFilePointer() + additional;
            
            // If writing past the end of the file, grow it to at least double its length
            if (endPosition > currentLength) {
                iRandomAccessFile.setLength(Math.max(endPosition, currentLength * 2));
            }
        }
        
    }
}
