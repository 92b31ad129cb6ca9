package com.mathworks.storage.hdfs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.StorageURI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file read through a Hadoop channel into a buffer, as a caller reads a file.
 */
class HDFSProviderChannelJobTest {

    @Test
    void readFillsTheBufferWithTheFileContent(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("a.txt");
        Files.write(file, "abc".getBytes(StandardCharsets.UTF_8));
        FileSystem fs = FileSystem.getLocal(new Configuration());
        org.apache.hadoop.fs.Path path = new org.apache.hadoop.fs.Path(file.toUri());
        ProviderChannel channel = HDFSProviderChannel.openReadOnly(fs.open(path), fs.getFileStatus(path),
                new StorageURI(file.toUri().toString()));
        try {
            ByteBuffer buffer = ByteBuffer.allocate(10);
            assertEquals(3, channel.read(buffer));
            buffer.flip();
            assertEquals("abc", StandardCharsets.UTF_8.decode(buffer).toString());
        } finally {
            channel.close();
        }
    }
}
