/*
 * Passes bytes through a memory-mapped file. write copies the remaining bytes of each buffer in
 * list order into the mapping from offset zero, and read fills each buffer in turn from the same
 * offset. Both sum the requested bytes first and remap only when nothing is mapped or the total
 * exceeds the current mapping, so the mapping never shrinks.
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

public class MappedIpcBuffer implements Closeable {

    public MappedIpcBuffer( final Path path ) throws IOException {
        if (!Files.exists(path)) {
            Files.createFile(path);
        }
        fPath = path;
        fFileChannel = FileChannel.open(fPath, StandardOpenOption.READ, StandardOpenOption.WRITE);
    }

    public Path getPath() {
        return fPath;
    }

    public void write(List<ByteBuffer> buffers) throws IOException {
        // For example, buffers with 4 and 12 bytes remaining give 16, so at least 16 bytes are
        // mapped.
        int reserv = 0;
        for (final ByteBuffer buffer : buffers) {
            reserv += buffer.remaining();
        }

        reserve(reserv);
        // Rewinding makes each write and read start at offset zero, so a read sees the latest
        // write.
        fMappedByteBuffer.rewind();
        for (final ByteBuffer buffer : buffers) {
            fMappedByteBuffer.put(buffer);
        }
    }

    public void read(List<ByteBuffer> buffers) throws IOException {
        int reserv = 0;
        for (final ByteBuffer buffer : buffers) {
            reserv += buffer.remaining();
        }

        reserve(reserv);
        fMappedByteBuffer.rewind();
        for (final ByteBuffer buffer : buffers) {
            final int nextRead = buffer.remaining();
            // The duplicate shares the mapped bytes but has its own limit, so exactly nextRead
            // bytes are copied into buffer.
            buffer.put(((ByteBuffer)fMappedByteBuffer.duplicate().limit(fMappedByteBuffer.position() + nextRead)));
            fMappedByteBuffer.position(fMappedByteBuffer.position() + nextRead);
        }
    }

    public void write(ByteBuffer buffer) throws IOException {
        write(Arrays.asList(buffer));
    }

    public void read(ByteBuffer buffer) throws IOException {
        read(Arrays.asList(buffer));
    }

    @Override
    public void close() throws IOException {
        fMappedByteBuffer = null;
        fFileChannel.close();
    }


    //-------------------------------Private Stuff-----------------------------------------------

    private void reserve(int reserv) throws IOException {
        if (fMappedByteBuffer == null || reserv > fMappedByteBuffer.capacity()) {
            // A READ_WRITE mapping larger than the file extends the file.
            fMappedByteBuffer = fFileChannel.map(FileChannel.MapMode.READ_WRITE, 0, reserv);
        }
    }

    private final Path fPath;
    private final FileChannel fFileChannel;
    private MappedByteBuffer fMappedByteBuffer = null;
}
