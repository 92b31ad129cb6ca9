package com.mathworks.mlwidgets.explorer.model.realfs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Changes to the disk through the real file system's transaction. */
class RealFileSystemTest {

    @Test
    void recursiveDeleteRemovesALinkToAFolderButNotTheFolderItPointsTo(@TempDir Path dir) throws Exception {
        Path kept = Files.createDirectories(dir.resolve("kept"));
        Files.writeString(kept.resolve("data.m"), "x = 1;");
        Path gone = Files.createDirectories(dir.resolve("gone"));
        Files.createSymbolicLink(gone.resolve("link"), kept);

        FileSystemTransaction transaction = RealFileSystem.getInstance().createTransaction();
        transaction.delete(new FileLocation(gone.toFile()), true);
        transaction.close();

        assertFalse(Files.exists(gone));
        assertTrue(Files.exists(kept.resolve("data.m")));
    }
}
