package com.mathworks.filechooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import host.HostLauncher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's file chooser (run under Xvfb): its open dialog, shown from the event thread, waits
 * there (the modal worker keeps the events coming) until the user opens the file chosen, and hands
 * that file back.
 */
class FileChooserJobTest {

    @Test
    void openDialogHandsBackTheFileOpened(@TempDir Path dir) throws Exception {
        HostLauncher.startEngine();
        File file = Files.writeString(dir.resolve("data.m"), "x = 1;").toFile();
        FileChooser[] chooser = new FileChooser[1];
        File[] chosen = new File[1];
        SwingUtilities.invokeLater(() -> {
            chooser[0] = new FileChooser(dir.toFile());
            chooser[0].setAcceptAllFileFilterUsed(true);
            chooser[0].setSelectedFile(file);
            chooser[0].showOpenDialog(null);
            if (chooser[0].getState() == JFileChooser.APPROVE_OPTION) {
                chosen[0] = chooser[0].getSelectedFile();
            }
        });
        JButton open = null;
        for (int i = 0; i < 100 && open == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    open = onEdt(() -> find(((JDialog) window).getContentPane(), "Open"));
                }
            }
        }
        assertNotNull(open);
        JButton button = open;
        SwingUtilities.invokeAndWait(button::doClick);
        for (int i = 0; i < 50 && chosen[0] == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(file.getAbsoluteFile(), chosen[0].getAbsoluteFile());
    }

    private static JButton find(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = find((Container) child, text);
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
