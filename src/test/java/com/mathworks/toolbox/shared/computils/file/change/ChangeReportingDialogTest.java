package com.mathworks.toolbox.shared.computils.file.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.change.stat.ComparableStatEntry;
import com.mathworks.toolbox.shared.computils.file.change.stat.StatBasedSnapshotGenerator;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Change reporting over a folder (run under Xvfb): a process that edits one file, adds one and
 * deletes one is followed by an information dialog that lists each under its heading; the
 * process's own failure still reaches the caller after the report.
 */
class ChangeReportingDialogTest {

    @Test
    void changesOfTheProcessAreReportedInADialog(@TempDir Path root) throws Exception {
        Files.writeString(root.resolve("a.txt"), "1");
        Files.writeString(root.resolve("b.txt"), "2");
        JFrame frame = new JFrame("owner");
        ViewContext context = new ViewContext() {
            public Component getComponent() {
                return frame;
            }

            public void handle(Exception e) {
            }
        };
        ChangeReportingDialog<ComparableStatEntry, IOException> reporter =
                new ChangeReportingDialog<>(new StatBasedSnapshotGenerator(root.toFile(), Collections.<String>emptyList()), context);

        IOException failure = new IOException("process failed");
        IOException thrown = null;
        try {
            reporter.reportProcess(() -> {
                Files.writeString(root.resolve("a.txt"), "one, longer");
                Files.writeString(root.resolve("c.txt"), "3");
                Files.delete(root.resolve("b.txt"));
                throw failure;
            }, "Update", "The update changed these files:");
        } catch (IOException e) {
            thrown = e;
        }
        assertEquals(failure, thrown);

        Dialog dialog = waitForDialog("Update");
        String text = onEdt(() -> texts(dialog));
        assertTrue(text.contains("The update changed these files:"), text);
        int added = text.indexOf("Added:");
        int deleted = text.indexOf("Deleted:");
        int modified = text.indexOf("Modified:");
        assertTrue(added >= 0 && deleted > added && modified > deleted, text);
        assertTrue(text.indexOf("c.txt", added) < deleted && text.indexOf("b.txt", deleted) < modified
                && text.indexOf("a.txt", modified) > modified, text);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static Dialog waitForDialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            Dialog found = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                        return (Dialog) window;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static String texts(Container container) {
        StringBuilder out = new StringBuilder();
        for (Component child : container.getComponents()) {
            if (child instanceof JTextComponent) {
                out.append(((JTextComponent) child).getText()).append('\n');
            }
            if (child instanceof Container) {
                out.append(texts((Container) child));
            }
        }
        return out.toString();
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }
}
