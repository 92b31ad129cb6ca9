package com.mathworks.widgets.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.text.PlainDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The code browser's text files: loaded with plain line breaks, saved back with the file's own. */
class TextFileBackingStoreTest {
    @Test
    void keepsWindowsLineEndingsThroughLoadEditSave(@TempDir File dir) throws Exception {
        File file = new File(dir, "mag.m");
        Files.write(file.toPath(), "function y = mag(u)\r\ny = abs(u);\r\n".getBytes(StandardCharsets.UTF_8));
        TextFileBackingStore store = new TextFileBackingStore(file, StandardCharsets.UTF_8);

        PlainDocument document = new PlainDocument();
        store.load(document);
        assertEquals("function y = mag(u)\ny = abs(u);\n", document.getText(0, document.getLength()));

        document.insertString(document.getLength(), "end\n", null);
        store.save(document);
        assertEquals("function y = mag(u)\r\ny = abs(u);\r\nend\r\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(store.isOutOfSync());
    }
}
