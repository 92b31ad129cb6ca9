package com.mathworks.toolbox.slproject.project.filemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.Dirty;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.MatlabEditorFileList;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabFileDisplayingHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabUnsavedChangesDiscardingHandler;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project's files open in the editor (run under Xvfb): the project opens a file in the
 * program's editor, lists it as loaded, marks it dirty once edited, and discards the edit by
 * closing it without saving.
 */
class EditorLoadedFilesTest {

    @Test
    void openedFileIsListedDirtyAfterAnEditAndDiscardingClosesItUnsaved(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        File file = Files.writeString(dir.resolve("foo.m"), "x = 1;\n").toFile();
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        SwingUtilities.invokeAndWait(() -> {
            try {
                new MatlabFileDisplayingHandler().handle(file, Collections.emptyList(), Collections.emptyList());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        MatlabEditorFileList list = new MatlabEditorFileList();
        waitFor(() -> loaded(list, file) != null);
        assertEquals("foo.m", loaded(list, file).getFileName());
        assertTrue(!loaded(list, file).getBlockingStatus().contains(Dirty.getInstance()));

        JTextComponent[] pane = new JTextComponent[1];
        waitFor(() -> (pane[0] = onEdt(() -> find())) != null && pane[0].isShowing());
        SwingUtilities.invokeAndWait(() -> {
            pane[0].requestFocusInWindow();
            pane[0].setCaretPosition(pane[0].getDocument().getLength());
            for (char c : "y = 2;".toCharArray()) {
                pane[0].dispatchEvent(new KeyEvent(pane[0], KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        waitFor(() -> loaded(list, file) != null && loaded(list, file).getBlockingStatus().contains(Dirty.getInstance()));

        MatlabUnsavedChangesDiscardingHandler discard = new MatlabUnsavedChangesDiscardingHandler();
        assertTrue(discard.accept(file));
        discard.handle(file, Collections.emptyList(), Collections.emptyList());
        waitFor(() -> loaded(list, file) == null);
        assertEquals("x = 1;\n", Files.readString(file.toPath()));
    }

    private static LoadedFile loaded(MatlabEditorFileList list, File file) {
        Collection<LoadedFile> files = list.getLoadedFiles();
        for (LoadedFile f : files) {
            if (f.getFilePath().equals(file.getAbsolutePath())) {
                return f;
            }
        }
        return null;
    }

    /** The editor's text pane. */
    private static JTextComponent find() {
        for (Window w : Window.getWindows()) {
            JTextComponent p = find(w);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static JTextComponent find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c.getClass().getSimpleName().equals("EditorSyntaxTextPane")) {
                return (JTextComponent) c;
            }
            if (c instanceof Container) {
                JTextComponent p = find((Container) c);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
