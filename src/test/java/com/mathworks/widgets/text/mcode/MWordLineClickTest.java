package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In an M file (under Xvfb), a double click on a word selects that word and a triple click
 * selects the clicked line.
 */
class MWordLineClickTest {

    @Test
    void doubleClickSelectsTheWordAndTripleClickTheLine(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("w.m"), "y = 0;\nz = helper(3);\nend\n");
        SyntaxTextPane[] pane = new SyntaxTextPane[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                pane[0] = new SyntaxTextPane();
                pane[0].read(file.toFile());
                frame[0] = new JFrame();
                frame[0].add(new JScrollPane(pane[0]));
                frame[0].setSize(400, 300);
                frame[0].setVisible(true);
                pane[0].requestFocusInWindow();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        boolean[] focused = new boolean[1];
        for (int i = 0; i < 100 && !focused[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> focused[0] = pane[0].isFocusOwner());
        }
        String[] selected = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Rectangle r = pane[0].modelToView(13);
                for (int n = 1; n <= 3; n++) {
                    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                        pane[0].dispatchEvent(new MouseEvent(pane[0], id, System.currentTimeMillis(),
                                id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                                r.x + 1, r.y + r.height / 2, n, false, MouseEvent.BUTTON1));
                    }
                    if (n > 1)
                        selected[n - 2] = pane[0].getSelectedText();
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                frame[0].dispose();
            }
        });
        assertEquals("helper", selected[0], "a double click on the word");
        assertEquals("z = helper(3);\n", selected[1], "a triple click on the line");
    }
}
