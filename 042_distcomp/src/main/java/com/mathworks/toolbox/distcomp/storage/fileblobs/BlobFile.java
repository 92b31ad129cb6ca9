package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.BufferedStreamCopier;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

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
 * A blobFile is a file that has read, write and append functionality.
 * 
 * BlobFile does not create the files it represents, those should be created by a {@link BlobFileFactory} 
 * and deleted with a {@link BlobFileAllocator}
 */
public class BlobFile {
    /** The minimum file size in bytes */
    private static final int MIN_SIZE = 4096;
    private final File fFile;
    private final RandomAccessFilePool fRandomAccessFilePool;
    /**
     * fDataSize counts only the valid bytes. The file on disk is usually longer because resizeFile
     * pads it, so reads must be bounded by this value and not by the file length.
     */
    private long fDataSize = 0;
    private final Lock fLock = new ReentrantLock();

    /**
     * Nominates a file in which data will be stored
     * @param value
     */
	public BlobFile(File value, RandomAccessFilePool randomAccessFilePool) {
		fFile = value;
		fRandomAccessFilePool = randomAccessFilePool;
	}

	/**
	 * Constructor used for blob files that already hold data of a known size.
	 */
    public BlobFile(File value, long dataSize, RandomAccessFilePool randomAccessFilePool) {
        fFile = value;
        fDataSize = dataSize;
        fRandomAccessFilePool = randomAccessFilePool;
    }

	public boolean exists() {
		return fFile.exists();
	}
	
	File getParentFile() {
		return fFile.getParentFile();
	}
	
	/** Delete the file represented by this blob from disk. */
	boolean delete() {
		try {
			close();
		} catch (IOException e) {
            // Ignored; the file is deleted regardless
		}
		return fFile.delete();
	}

	/**
	 * Obtains the {@link File#getPath() path} of the underlying file.
	 */
	public String getPath() {
		return fFile.getPath();
	}

    /***
     * Get the size of the data written to the blobFile
     * @return length of the data
     */
    public long getDataSize() {
        return fDataSize;
    }

	/**
	 * Creates a copy of this {@code BlobFile} at the specifed {@code File} location.
	 * 
	 * @param dest refers to the location of the copy
	 * @return The new {@code BlobFile} of the stored data.
	 */
	public BlobFile copy(File dest) throws IOException, BlobFileException {
		InputStream input = new BufferedInputStream(new FileInputStream(fFile));
		try {
		    // The lock is held for the whole copy, so appends and writes on this blob cannot
		    // change its size or content while the bytes are copied.
		    fLock.lock();
		    try {
		        // The new blob starts with the source size, and write then replaces it with the
		        // number of bytes actually copied.
		        BlobFile newBlobFile = new BlobFile(dest, fDataSize, fRandomAccessFilePool);
		        newBlobFile.write(input, fDataSize);
		        return newBlobFile;
		    } finally {
	            fLock.unlock();
		    }
		} finally {
		    input.close();
		}
	}

	/**
	 * Reads data from this {@code BlobFile}, writing it to the specified {@code stream}.
	 * 
	 * The number of bytes written is the data size of this BlobFile
	 * 
	 * @param stream into which the contents of this {@code BlobFile} are written.
	 * @return The number of bytes actually written.
	 */
	public long read(OutputStream stream) throws IOException {
		return read(stream, fDataSize);
	}

    /**
     * Reads data from this {@code BlobFile}, writing it to the specified
     * {@code stream}.
     * 
     * @param stream into which the contents of this {@code BlobFile} are
     *        written.
     * @param maxSize The number of bytes to write to the stream.
     * @return The number of bytes actually written.
     */
	public long read(OutputStream stream, long maxSize) throws IOException {
		// maxSize alone bounds the copy. A value above fDataSize can also copy padding bytes that
		// lie past the data.
		InputStream input = new BufferedInputStream(new FileInputStream(fFile));
		try {
		    fLock.lock();
		    try {
		        Log.LOGGER.log(DistcompLevel.FIVE,  "Reading " + maxSize + " bytes from " + fFile);
		        return BufferedStreamCopier.copyStreams(input, stream, maxSize);
		    } finally {
	            fLock.unlock();
		    }
		} finally {
		    input.close();
		}
	}

	public void append(byte[] bytes) throws IOException, BlobFileException {
	    fLock.lock();
	    try {
	        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
	        // The append starts at the current end of data, and the size grows only by the bytes
	        // actually copied.
	        long bytesWritten = write(input, bytes.length, fDataSize);
	        fDataSize += bytesWritten;
	    } finally {
	        fLock.unlock();
	    }
	}

    /**
     * Takes data from the specified {@code stream}, writing to this
     * {@code BlobFile}.
     * 
     * @param input {@code InputStream} to read data from this stream.
     * @param length The maximum number of bytes to write to the BlobFile.
     */
	public void append(InputStream input, long length) throws IOException, BlobFileException {
	    fLock.lock();
	    try {
	        long bytesWritten = write(input, length, fDataSize);
	        fDataSize += bytesWritten;
        } finally {
            fLock.unlock();
        }
	}

	public void write(byte[] bytes) throws IOException, BlobFileException {
	    fLock.lock();
	    try {
    	    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    		// Writing from offset 0 resets the size to the bytes written. Older bytes beyond that
    		// stay on disk but fall outside the data size.
    		fDataSize = write(input, bytes.length, 0);
	    } finally {
	        fLock.unlock();
	    }
	}

    /**
     * Takes data from the specified {@code stream}, writing to this
     * {@code BlobFile}.
     * 
     * Data already in this {@code BlobFile} will be overwritten.
     * 
     * @param input {@code InputStream} to read data from this stream.
     * @param length The maximum number of bytes to write to the BlobFile.
     */
	public void write(InputStream input, long length) throws IOException, BlobFileException {
	    fLock.lock();
	    try {
	        fDataSize = write(input, length, 0);
        } finally {
            fLock.unlock();
        }
	}

    /**
     * Callers must hold fLock. Returns the bytes copied, at most length. The pooled file is handed
     * back in finally even if the copy fails, and pool failures surface as BlobFileException.
     */
    private long write(InputStream input, long length, long offset) throws IOException, BlobFileException {
        try {
            RandomAccessOutputStream output = new RandomAccessOutputStream(fFile, fRandomAccessFilePool);
            try {
                // Seek first so the copy starts at offset. resizeFile only grows the file here, so
                // the file pointer is not moved by it.
                output.seek(offset);
                output.resizeFile(offset + length);
                return BufferedStreamCopier.copyStreams(input, output, length);
            } finally {
                output.close();
            }
        } catch (RandomAccessFilePoolException e) {
            throw new BlobFileException("Unable to write to blob file", e);
        }
	}

    /**
     * Holds no resources, so there is nothing to close.
     */
	public void close() throws IOException {
	}

	@Override
    public void finalize() throws Throwable {
    	Log.LOGGER.finest(getClass().getSimpleName() + " finalize started");
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Provides a random access outputstream that, when writing,
     * will always write to the paticular set location on disk.
     */
    private static class RandomAccessOutputStream extends OutputStream {
        /**
         * The file is borrowed from the pool and must be handed back through close, never closed
         * directly.
         */
        RandomAccessFile iRandomAccessFile;
        RandomAccessFilePool iRandomAccessFilePool;
        
        public RandomAccessOutputStream(File file, RandomAccessFilePool randomAccessFilePool) throws RandomAccessFilePoolException {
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
        public void write(byte[] b, int off, int len) throws IOException {
            iRandomAccessFile.write(b, off, len);
        }

        @Override
        public void close() {
            // This returns the handle to the pool rather than closing it, so another writer can
            // reuse it.
            iRandomAccessFilePool.returnFile(iRandomAccessFile);
        }

        /**
         * If we are writing past the end of the file then we will want the file
         * to become larger.
         */
        public void resizeFile(long valueToWriteMaxExtent) throws IOException {
            long length = iRandomAccessFile.length();
            if (length < MIN_SIZE) {
                iRandomAccessFile.setLength(MIN_SIZE);
                length = MIN_SIZE;
            }
            // Growth doubles the needed extent to leave room for later appends. For example, a
            // 10000-byte file written up to 12000 becomes 24000 bytes long, while a write up to
            // 8000 leaves it unchanged.
            if (valueToWriteMaxExtent >= length) {
                // Extends the length of the file to be twice the size needed
                iRandomAccessFile.setLength(2 * valueToWriteMaxExtent);
            }
        }
    }
}
