package com.mathworks.mlwidgets.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The new file name dialog (run under Xvfb): a name with a '/' is refused (Save off, the reason
 * shown); a good name is saved, with the folder and the extension of the file kept.
 */
class SpecifyNewFilenameDialogTest {

    @Test
    void refusesAnInvalidNameAndReturnsTheFileUnderTheNewName(@TempDir Path dir) throws Exception {
        File file = dir.resolve("my-file.m").toFile();
        CompletableFuture<File> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() ->
            result.complete(SpecifyNewFilenameDialog.getNewFilenameForBadFilename(file, "Save", null)));
        JDialog dialog = null;
        for (int i = 0; i < 100 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(100);
            dialog = SpecifyNewFilenameDialog.getLastDialogShown();
        }
        JDialog shown = dialog;
        JTextComponent field = (JTextComponent) onEdt(() -> find(shown, SpecifyNewFilenameDialog.FILE_FIELD_NAME));
        AbstractButton save = (AbstractButton) onEdt(() -> find(shown, SpecifyNewFilenameDialog.SAVE_BUTTON_NAME));

        SwingUtilities.invokeAndWait(() -> field.setText("a/b"));
        assertFalse(save.isEnabled());
        boolean reason = false;
        for (Component c : onEdt(() -> labels(shown))) {
            reason |= ((JLabel) c).getText() != null && ((JLabel) c).getText().contains("cannot contain");
        }
        assertTrue(reason, "no reason shown for the refused name");

        SwingUtilities.invokeAndWait(() -> field.setText("myFile"));
        assertTrue(save.isEnabled());
        SwingUtilities.invokeAndWait(save::doClick);
        assertEquals(new File(dir.toFile(), "myFile.m"), result.get(10, TimeUnit.SECONDS));
    }

    private static java.util.List<Component> labels(Container parent) {
        java.util.List<Component> out = new java.util.ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (c instanceof JLabel) {
                out.add(c);
            }
            if (c instanceof Container) {
                out.addAll(labels((Container) c));
            }
        }
        return out;
    }

    private static Component find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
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

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
