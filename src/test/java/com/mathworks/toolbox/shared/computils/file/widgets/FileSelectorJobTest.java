package com.mathworks.toolbox.shared.computils.file.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file chosen in the selector and then cleared.
 */
class FileSelectorJobTest {

    @Test
    void clearingTheFileClearsTheShownPath(@TempDir Path dir) throws Exception {
        AtomicReference<String> text = new AtomicReference<>();
        AtomicReference<Object> file = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            FileSelector selector = new FileSelector();
            selector.setFile(dir.resolve("a.txt").toFile());
            selector.setFile(null);
            file.set(selector.getFile());
            text.set(findTextField(selector).getText());
        });
        assertNull(file.get());
        assertEquals("", text.get());
    }

    private static JTextField findTextField(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField) {
                return (JTextField) c;
            }
            if (c instanceof Container) {
                JTextField found = findTextField((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
