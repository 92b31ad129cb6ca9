package com.mathworks.toolbox.coder.app.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file monitor (polling, its default) tells its observers of a change to a watched file. */
class FileMonitorTest {

    /** Deleting a watched file is reported to the observers. */
    @Test
    void deletingAWatchedFileIsReported(@TempDir Path dir) throws Exception {
        File file = Files.write(dir.resolve("mag.m"), "function y = mag(u)\ny = abs(u);\n".getBytes()).toFile();
        BlockingQueue<File> changed = new LinkedBlockingQueue<>();
        FileMonitor monitor = new FileMonitor(Runnable::run);
        monitor.addFileChangeObserver(changed::add);
        try {
            assertTrue(monitor.watchFile(file));
            Files.delete(file.toPath());
            assertEquals(file.getCanonicalFile(), changed.poll(20, TimeUnit.SECONDS));
        } finally {
            monitor.dispose();
        }
    }
}
