package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Typing ")" into an M file through the pane's key bindings types it and draws its match (under
 * Xvfb): the matched "(" is drawn otherwise than another "(" of the same line.
 */
class MBracketTypedMatchDrawTest {

    @Test
    void typingACloseBracketDrawsItsMatch(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "b(1); a = (1 + 2\n";
        Path file = Files.writeString(dir.resolve("typed.m"), text);
        int[][] cells = new int[2][];
        String[] typed = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                JFrame frame = new JFrame();
                frame.add(pane);
                frame.setSize(400, 200);
                frame.setVisible(true);
                pane.setCaretPosition(text.indexOf('\n'));
                SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_TYPED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ')'));
                typed[0] = pane.getText();
                BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
                pane.paint(image.getGraphics());
                cells[0] = cell(image, pane, text.indexOf('('));
                cells[1] = cell(image, pane, text.lastIndexOf('('));
                frame.dispose();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("b(1); a = (1 + 2)\n", typed[0]);
        assertFalse(Arrays.equals(cells[0], cells[1]), "the matched '(' is drawn as the other one");
    }

    /** The pixels of the character at the offset. */
    private static int[] cell(BufferedImage image, SyntaxTextPane pane, int offset) throws Exception {
        Rectangle r = pane.modelToView(offset);
        int w = pane.modelToView(offset + 1).x - r.x;
        return image.getRGB(r.x, r.y, w, r.height, null, 0, w);
    }
}
