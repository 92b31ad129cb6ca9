/*
 * Lets two sides exchange a block of bytes through a file mapped into memory. write copies a list
 * of buffers back-to-back starting at offset 0, and read fills a list of buffers in order from the
 * same offset, so both sides must agree on the sizes. The mapping is created on first use and
 * replaced by a larger one whenever a request needs more bytes than it holds.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/**
 * Allows reading/writing memory-mapped content from/into a/multiple byte buffer(s).
 * Data are always written and read starting from the buffer offset 0.
 */
public class MappedIpcBuffer implements Closeable
{

    /**
     * This path is sent to the worker so it can open the same file.
     */
    private final Path               fPath;
    private final FileChannel        fFileChannel;
    /**
     * Stays null until the first read or write. It is replaced only by a larger mapping, so its
     * capacity never shrinks.
     */
    private MappedByteBuffer         fMappedByteBuffer = null;

    public MappedIpcBuffer(Path path) throws IOException
    {
        // An existing file is reused as it stands, and its current bytes remain until overwritten.
        if(!Files.exists(path))
        {
            Files.createFile(path);
        }
        fPath = path;
        fFileChannel = FileChannel.open(path, StandardOpenOption.READ, StandardOpenOption.WRITE);
    }

    public Path getPath()
    {
        return fPath;
    }

    public void write(List<ByteBuffer> buffers) throws IOException
    {
        int requiredSize = 0;
        for(ByteBuffer buffer : buffers)
        {
            // The total equals the sum of the unread bytes, e.g. buffers with 10 and 6 remaining
            // need 16.
            requiredSize += buffer.remaining();
        }
        reserve(requiredSize);
        // rewind moves the position back to 0 without clearing anything, so bytes beyond this
        // write keep their earlier contents.
        fMappedByteBuffer.rewind();
        for(ByteBuffer buffer : buffers)
        {
            fMappedByteBuffer.put(buffer);
        }
    }

    public void read(List<ByteBuffer> buffers) throws IOException
    {
        int requiredSize = 0;
        for(ByteBuffer buffer : buffers)
        {
            requiredSize += buffer.remaining();
        }
        reserve(requiredSize);
        fMappedByteBuffer.rewind();
        for(ByteBuffer buffer : buffers)
        {
            final int bytesToBeRead = buffer.remaining();
            // The limited duplicate makes put copy exactly bytesToBeRead bytes without moving the
            // mapped buffer's own position. The next line then advances that position past the
            // bytes just copied.
            buffer.put((ByteBuffer)fMappedByteBuffer.duplicate().limit(fMappedByteBuffer.position() + bytesToBeRead));
            fMappedByteBuffer.position(fMappedByteBuffer.position() + bytesToBeRead);
        }
    }

    public void write(ByteBuffer buffer) throws IOException
    {
        write(Arrays.asList(buffer));
    }

    public void read(ByteBuffer buffer) throws IOException
    {
        read(Arrays.asList(buffer));
    }

    @Override
    public void close() throws IOException
    {
        // Dropping the reference does not unmap the file at once; a mapping stays valid until the
        // buffer is garbage-collected.
        fMappedByteBuffer = null;
        fFileChannel.close();
    }

    /**
     * Remaps from offset 0 when there is no mapping or it is too small. For example, with capacity
     * 16 a request for 10 keeps the mapping, while a request for 32 maps 32 bytes, growing the
     * file if it is shorter.
     */
    private void reserve(int requiredSize) throws IOException
    {
        if(fMappedByteBuffer == null || requiredSize > fMappedByteBuffer.capacity())
        {
            fMappedByteBuffer = fFileChannel.map(FileChannel.MapMode.READ_WRITE, 0, requiredSize);
        }
    }

}
