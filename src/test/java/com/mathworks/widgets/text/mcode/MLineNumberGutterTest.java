package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The line numbers of an M file opened in the editor (under Xvfb) follow the lines inserted into
 * it: the gutter grows with the text and widens for two-digit numbers.
 */
class MLineNumberGutterTest {

    @Test
    void gutterFollowsInsertedLines(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("g.m"), "function g\nx = 1;\nend\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        MLEditorServices.openDocument(file.toString());
        JTextComponent[] pane = new JTextComponent[1];
        for (int i = 0; i < 100 && (pane[0] == null || !pane[0].isShowing()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> pane[0] = SyntaxTextPaneUtilities.getLastActiveComponent());
        }
        int[] sizes = new int[4];
        SwingUtilities.invokeAndWait(() -> {
            try {
                sizes[3] = gutter(pane[0]).getWidth();
                pane[0].getDocument().insertString(pane[0].getDocument().getLength(), "y = 2;\n".repeat(80), null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {
                sizes[0] = gutter(pane[0]).getHeight();
                sizes[1] = pane[0].getHeight();
                sizes[2] = gutter(pane[0]).getWidth();
            });
        }
        assertTrue(sizes[1] > pane[0].getVisibleRect().height, "the text outgrows its window");
        assertEquals(sizes[1], sizes[0], "the gutter is as high as the text");
        assertTrue(sizes[2] > sizes[3], "the gutter widens for two-digit numbers");
    }

    private static Component gutter(JTextComponent pane) {
        return org.netbeans.editor.Utilities.getEditorUI(pane).getGlyphGutter();
    }
}
