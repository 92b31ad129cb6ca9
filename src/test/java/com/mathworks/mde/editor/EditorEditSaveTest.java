package com.mathworks.mde.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Editor (run under Xvfb): edit typed in the Command Window opens an M file in the Editor group of the
 * started desktop (the engine's edit hands it to the editor); typed text goes into the document and Ctrl+S writes it to the file;
 * a word typed after that is taken back by one Undo, which makes the document clean again, and
 * Redo makes it dirty again.
 */
class EditorEditSaveTest {

    @Test
    void openedFileTakesTypedTextCtrlSSavesItAndOneUndoTakesBackATypedWordToClean(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("foo.m"), "x = 1;\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        // The user types edit at the prompt; the engine's edit opens the file in the editor.
        XCmdWndView[] cmd = new XCmdWndView[1];
        waitFor(() -> (cmd[0] = onEdt(() -> find(MLDesktop.getInstance().getMainFrame(), XCmdWndView.class))) != null);
        SwingUtilities.invokeAndWait(() -> {
            cmd[0].requestFocusInWindow();
            for (char c : ("edit " + file + "\n").toCharArray()) {
                int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                key(cmd[0], KeyEvent.KEY_PRESSED, 0, code, c);
                key(cmd[0], KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
                key(cmd[0], KeyEvent.KEY_RELEASED, 0, code, c);
            }
        });
        EditorSyntaxTextPane[] pane = new EditorSyntaxTextPane[1];
        waitFor(() -> (pane[0] = onEdt(() -> find())) != null && pane[0].isShowing());
        assertEquals(file.toString(), MLEditorServices.builtinGetOpenDocumentNames()[0]);
        // The file's client is in the desktop's Editor group (the group that the layouts name).
        assertEquals(1, MLDesktop.getInstance().getGroupMembers("Editor").length);

        SwingUtilities.invokeAndWait(() -> {
            pane[0].requestFocusInWindow();
            pane[0].setCaretPosition(pane[0].getDocument().getLength());
            for (char c : "y = 2;".toCharArray()) {
                key(pane[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.getExtendedKeyCodeForChar(c), c);
                key(pane[0], KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
            }
        });
        waitFor(() -> MLEditorServices.isDocumentDirty(file.toString()));
        assertEquals("x = 1;\n", Files.readString(file));

        SwingUtilities.invokeAndWait(() -> key(pane[0], KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's'));
        waitFor(() -> !MLEditorServices.isDocumentDirty(file.toString()));
        assertEquals("x = 1;\ny = 2;", Files.readString(file).trim());
        assertFalse(MLEditorServices.isDocumentDirty(file.toString()));

        SwingUtilities.invokeAndWait(() -> {
            for (char c : "total".toCharArray()) {
                key(pane[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.getExtendedKeyCodeForChar(c), c);
                key(pane[0], KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
            }
        });
        waitFor(() -> MLEditorServices.isDocumentDirty(file.toString()));
        SwingUtilities.invokeAndWait(() -> pane[0].getUndoAction().actionPerformed(new ActionEvent(pane[0], ActionEvent.ACTION_PERFORMED, "")));
        assertEquals("x = 1;\ny = 2;", onEdt(() -> pane[0].getText()).trim());
        // Undo back to the saved text makes the document clean; Redo makes it dirty again.
        waitFor(() -> !MLEditorServices.isDocumentDirty(file.toString()));
        SwingUtilities.invokeAndWait(() -> pane[0].getRedoAction().actionPerformed(new ActionEvent(pane[0], ActionEvent.ACTION_PERFORMED, "")));
        waitFor(() -> MLEditorServices.isDocumentDirty(file.toString()));
    }

    private static void key(Component c, int id, int modifiers, int code, char ch) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch));
    }

    private static EditorSyntaxTextPane find() {
        for (Window w : Window.getWindows()) {
            EditorSyntaxTextPane p = find(w, EditorSyntaxTextPane.class);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T p = find((Container) c, type);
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
