/*
 * Adapts Hadoop's FSDataInputStream and FSDataOutputStream to the ProviderChannel interface for
 * one file location. Static factories pick a private constructor that stores an input stream, an
 * output stream, or both. A null stream marks a direction the channel does not support, so read or
 * write on it ends as UnsupportedOperation. Each stream operation runs inside a
 * ContextClassLoaderGuard and logs failures before converting them to ProviderException.
 */
package com.mathworks.storage.hdfs;

import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.ProviderErrorCode;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.StorageURI;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.Channels;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.WritableByteChannel;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;

public final class HDFSProviderChannel implements ProviderChannel
{
    /**
     * Rethrows e inside a try so the catch clauses can dispatch on its runtime type. Most branches
     * return the mapped exception for the caller to throw, while the NonWritableChannelException
     * branch throws it directly. A ProviderException passed in, such as the null-stream check in
     * read or write, comes back as UnsupportedOperation. Anything unmatched becomes Unknown.
     */
    public static ProviderException handleException(Exception e, StorageURI location_) throws ProviderException
    {
        try
        {
            throw e;
        }
        catch(BufferOverflowException buffOverflow)
        {
            return new ProviderException(ProviderErrorCode.IOError, location_);
        }
        catch(ReadOnlyBufferException readOnlyBuff)
        {
            return new ProviderException(ProviderErrorCode.UnsupportedOperation, location_);
        }
        catch(NonWritableChannelException nonwrite)
        {
            throw new ProviderException(ProviderErrorCode.UnsupportedOperation, location_);
        }
        catch(IOException ex)
        {
            return new ProviderException(ProviderErrorCode.IOError, location_);
        }
        catch(UnsupportedOperationException unsupp)
        {
            return new ProviderException(ProviderErrorCode.UnsupportedOperation, location_);
        }
        catch(ProviderException p)
        {
            return new ProviderException(ProviderErrorCode.UnsupportedOperation, location_);
        }
        catch(Exception exp)
        {
            return new ProviderException(ProviderErrorCode.Unknown, location_);
        }
    }

    public static HDFSProviderChannel openReadOnly(FSDataInputStream fis, FileStatus fileMetadata, StorageURI uri)  throws ProviderException
    {
        return new HDFSProviderChannel(fis, fileMetadata, uri);
    }

    public static ProviderChannel openForWrite(FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri) throws ProviderException
    {
        return new HDFSProviderChannel(fos, fileMetadata, uri);
    }

    public static ProviderChannel openForReadWrite(FSDataInputStream fis, FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri) throws ProviderException
    {
        return new HDFSProviderChannel(fis, fos, fileMetadata, uri);
    }

    /**
     * Read-only: the output stream stays null, so write is refused and position() reports the
     * input stream's offset.
     */
    private HDFSProviderChannel(FSDataInputStream fis, FileStatus fileMetadata, StorageURI uri)
    {
        inputstream_ = fis;
        outputstream_ = null;
        metadata_ = fileMetadata;
        location_ = uri;
    }

    /**
     * Write-only: with no input stream, read is refused and position(long) has no effect.
     */
    private HDFSProviderChannel(FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri)
    {
        inputstream_ = null;
        outputstream_ = fos;
        metadata_ = fileMetadata;
        location_ = uri;
    }

    /**
     * With both streams held, position() reports and position(long) moves only the input stream's
     * offset.
     */
    private HDFSProviderChannel(FSDataInputStream fis, FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri)
    {
        inputstream_ = fis;
        outputstream_ = fos;
        metadata_ = fileMetadata;
        location_ = uri;
    }

    @Override
    public int read(ByteBuffer dst) throws ProviderException
    {
        try (ContextClassLoaderGuard contextClassLoaderGuard = new ContextClassLoaderGuard())
        {
            boolean hasArray = dst.hasArray();
            int capacity = dst.capacity();
            // Without an accessible array the read goes into a temporary array of dst's remaining
            // size, copied into dst afterwards.
            byte[] buffer = hasArray ? dst.array() : new byte[dst.remaining()];
            // An array-backed buffer is filled in place, so the start index adds arrayOffset to
            // position; for example, arrayOffset 4 and position 10 start writing at index 14.
            int offset = hasArray ? dst.arrayOffset() + dst.position() : 0;
            int retval = -1;
            if (inputstream_ == null)
            {
                throw new ProviderException(ProviderErrorCode.UnsupportedOperation, location_);
            }
            // Fills at most dst's remaining bytes from its position; returns -1 at end of stream.
            retval = inputstream_.read(buffer, offset, dst.remaining());

            // A result of 0 or -1 leaves dst's position unchanged.
            if (retval > 0)
            {
                if (!hasArray)
                {
                    // put copies only the bytes read and advances dst's position.
                    dst.put(buffer, 0, retval);
                }
                else
                {
                    // Bytes were written straight into the backing array, bypassing dst, so its
                    // position is advanced by hand; for example, position 10 plus 6 bytes read
                    // gives 16.
                    dst.position(dst.position() + retval);
                }
            }
            return retval;
        }
        catch (Exception e)
        {
            Log.logException(HadoopProviderImpl.class, "read", e, dst);
            throw handleException(e, location_);
        }
    }

    @Override
    public int write(ByteBuffer src) throws ProviderException
    {
        try (ContextClassLoaderGuard contextClassLoaderGuard = new ContextClassLoaderGuard())
        {
            if (outputstream_ == null)
            {
                throw new ProviderException(ProviderErrorCode.UnsupportedOperation, location_);
            }
            // A new channel wraps the output stream on each call. It writes src's remaining bytes,
            // advances src's position, and returns the count.
            WritableByteChannel channel = Channels.newChannel(outputstream_);
            return channel.write(src);
        }
        catch (Exception e)
        {
            Log.logException(HadoopProviderImpl.class, "write", e, src);
            throw handleException(e, location_);
        }
    }

    /**
     * The input stream takes precedence when both are held; -1 is returned only when neither
     * stream is present.
     */
    @Override
    public long position() throws ProviderException
    {
        try (ContextClassLoaderGuard contextClassLoaderGuard = new ContextClassLoaderGuard())
        {
            if (inputstream_ != null)
            {
                return inputstream_.getPos();
            }
            if (outputstream_ != null)
            {
                return outputstream_.getPos();
            }
            return -1;
        }
        catch (IOException ex)
        {
            Log.logException(HadoopProviderImpl.class, "position", ex);
            throw new ProviderException(ProviderErrorCode.IOError, location_);
        }
    }

    /**
     * Only the input stream is seeked; an IOException, such as one from a seek the stream cannot
     * perform, becomes IOError.
     */
    @Override
    public void position(long newPosition) throws ProviderException
    {
        try (ContextClassLoaderGuard contextClassLoaderGuard = new ContextClassLoaderGuard())
        {
            if (inputstream_ != null)
            {
                inputstream_.seek(newPosition);
            }
        }
        catch (IOException ex)
        {
            Log.logException(HadoopProviderImpl.class, "position", ex, newPosition);
            throw new ProviderException(ProviderErrorCode.IOError, location_);
        }
    }

    /**
     * No class-loader guard is used here because the value is read from the stored FileStatus
     * without touching a stream.
     */
    @Override
    public long size() throws ProviderException
    {
        // the size comes from the file status captured when the channel was opened
        return metadata_.getLen();
    }

    /**
     * Closes the output stream first. If both closes throw, the input stream's IOException from
     * the finally block replaces the output's, and the one that escapes is logged and rethrown as
     * IOError.
     */
    @Override
    public void close() throws ProviderException
    {
        try (ContextClassLoaderGuard contextClassLoaderGuard = new ContextClassLoaderGuard())
        {
            // The input stream is closed even if closing the output stream throws.
            try
            {
                if (outputstream_ != null)
                {
                    outputstream_.close();
                }
            }
            finally
            {
                if (inputstream_ != null)
                {
                    inputstream_.close();
                }
            }
        }
        catch (IOException ex)
        {
            Log.logException(HadoopProviderImpl.class, "close", ex);
            throw new ProviderException(ProviderErrorCode.IOError, location_);
        }
    }
    /**
     * Null when the channel was opened without read access; read, position and close all check it
     * before use.
     */
    private FSDataInputStream inputstream_;
    /**
     * Null when the channel was opened without write access; write refuses to run without it.
     */
    private FSDataOutputStream outputstream_;
    /**
     * File status captured when the channel was opened; size returns its stored length, so bytes
     * written through this channel do not change it.
     */
    private FileStatus metadata_;
    /**
     * Attached to every ProviderException this channel raises so callers can tell which file
     * failed.
     */
    private StorageURI location_;
}
