package com.mathworks.cfbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.text.PlainDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving a document: listeners told of the saved file find the document's text in it.
 */
class FileUtilsJobTest {

    @Test
    void listenersToldOfASavedDocumentReadItsText(@TempDir Path dir) throws Exception {
        File file = dir.resolve("notes.txt").toFile();
        PlainDocument document = new PlainDocument();
        document.insertString(0, "hello", null);
        List<String> read = new ArrayList<>();
        FileSystemListener listener = new FileSystemAdapter() {
            @Override
            public void fileCreated(File created) {
                if (created.equals(file)) {
                    try {
                        read.add(new String(Files.readAllBytes(created.toPath()), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        FileSystemNotificationUtils.addFileSystemListener(listener);
        try {
            FileUtils.write(document, file, StandardCharsets.UTF_8);
        } finally {
            FileSystemNotificationUtils.removeFileSystemListener(listener);
        }
        assertEquals(List.of("hello"), read);
    }
}
