package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The conflict marker extraction dialog as a user meets it: it opens on a conflicted file, Extract
 * writes the mine version over the file and the theirs version beside it, and the dialog closes.
 */
class ConflictMarkerExtractorDialogTest {

    @Test
    void extractButtonWritesTheVersionsAndCloses(@TempDir Path dir) throws Exception {
        Path conflicted = dir.resolve("x.m");
        Files.writeString(conflicted, "a\n<<<<<<< .mine\nmine line\n||||||| .r1\nbase line\n=======\n"
                + "theirs line\n>>>>>>> .r2\nz\n");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AtomicReference<ConflictMarkerExtractorDialog> dialog = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> dialog.set(new ConflictMarkerExtractorDialog(conflicted.toFile(), executor)));
        SwingUtilities.invokeLater(() -> dialog.get().setVisible(true));
        for (int i = 0; i < 100 && !dialog.get().isShowing(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(dialog.get(),
                ConflictMarkerExtractorDialog.EXTRACT_BUTTON_NAME)).doClick());
        for (int i = 0; i < 200 && dialog.get().isDisplayable(); i++) {
            Thread.sleep(50);
        }
        executor.shutdown();

        assertEquals("a\nmine line\nz\n", Files.readString(conflicted));
        try (var files = Files.list(dir)) {
            assertTrue(files.anyMatch(p -> !p.equals(conflicted) && readQuietly(p).equals("a\ntheirs line\nz\n")));
        }
        assertTrue(!dialog.get().isDisplayable());
    }

    @Test
    void failedExtractionLeavesTheConflictedFile(@TempDir Path dir) throws Exception {
        Path conflicted = dir.resolve("x.m");
        String text = "a\n<<<<<<< .mine\nmine line\n=======\ntheirs line\n>>>>>>> .r2\nz\n";
        Files.writeString(conflicted, text);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CompletableFuture<Exception> failure = new CompletableFuture<>();
        Path missing = dir.resolve("missing").resolve("x_theirs.m");
        AtomicReference<ConflictMarkerExtractorDialog> dialog = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            dialog.set(new ConflictMarkerExtractorDialog(conflicted.toFile(), executor, failure::complete));
            JTextField theirs = (JTextField) find(dialog.get(), "theirsFileSelectorText");
            theirs.setText(missing.toString());
            theirs.postActionEvent();
            ((AbstractButton) find(dialog.get(), ConflictMarkerExtractorDialog.EXTRACT_BUTTON_NAME)).doClick();
        });
        Exception e = failure.get(10, TimeUnit.SECONDS);
        assertTrue(e instanceof java.io.IOException && e.getMessage().contains(missing + " (" + e.getCause().getMessage() + ")"),
                String.valueOf(e));
        executor.shutdown();
        assertEquals(text, Files.readString(conflicted));
        try (var files = Files.list(dir)) {
            assertEquals(1, files.count());
        }
        SwingUtilities.invokeAndWait(() -> dialog.get().dispose());
    }

    private static String readQuietly(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            return "";
        }
    }

    private static Component find(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
