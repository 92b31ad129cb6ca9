package com.mathworks.toolbox.coder.nide.editor;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.coder.nide.impl.NideDebugEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code browser: a C file is shown in the coder's editor with the coder's C kit. (A source
 * file's kit, CoderEditorUI, asserts an editor UI layout that the built MWEditorUI does not have, so it is tried
 * without assertions, see the README.)
 */
class CoderCodeBrowserTest {

    @Test
    void cFileIsShownWithTheCKit(@TempDir Path dir) throws Exception {
        assertShownWith(Files.writeString(dir.resolve("mag.c"), "int mag(int u) {\n    return u < 0 ? -u : u;\n}\n"),
                        CoderCKit.class, "return u < 0 ? -u : u;");
    }

    private static void assertShownWith(Path file, Class<?> kit, String line) throws Exception {
        String title = " - " + file.getFileName();
        NideDebugEditor editor = NideDebugEditor.newInstance(600, 400, file.toString());
        JEditorPane[] pane = new JEditorPane[1];
        for (int i = 0; i < 100 && pane[0] == null; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (f.isShowing() && f.getTitle().endsWith(title)) {
                        pane[0] = find(f);
                    }
                }
            });
            Thread.sleep(100);
        }
        try {
            assertNotNull(pane[0], "no editor shows " + file.getFileName());
            assertInstanceOf(kit, pane[0].getEditorKit());
            assertTrue(pane[0].getText().contains(line), pane[0].getText());
        } finally {
            editor.dispose();
        }
    }

    private static JEditorPane find(Component c) {
        if (c instanceof JEditorPane) {
            return (JEditorPane) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JEditorPane found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
