package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A click beside a bracket of an M file draws its match (under Xvfb): the matched ")" is drawn
 * otherwise than an unmatched ")" of the same line, and after a click beside a ")" its "(" is
 * drawn otherwise than an unmatched "(" (the syntax support walks backward).
 */
class MBracketMatchDrawTest {

    @Test
    void aClickBesideABracketDrawsItsMatch(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "a = (1) + (2);\n";
        Path file = Files.writeString(dir.resolve("draw.m"), text);
        int[][] cells = clickAndDraw(file, text, text.indexOf('(') + 1, ')');
        assertFalse(Arrays.equals(cells[0], cells[1]), "the matched ')' is drawn as the unmatched one");
        cells = clickAndDraw(file, text, text.indexOf(')') + 1, '(');
        assertFalse(Arrays.equals(cells[0], cells[1]), "the matched '(' is drawn as the unmatched one");
    }

    /** Clicks at the offset, draws the pane and gives the pixels of the first and the last ch. */
    private static int[][] clickAndDraw(Path file, String text, int click, char ch) throws Exception {
        int[][] cells = new int[2][];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                JFrame frame = new JFrame();
                frame.add(pane);
                frame.setSize(400, 200);
                frame.setVisible(true);
                Rectangle at = pane.modelToView(click);
                ((MouseListener) pane.getCaret()).mousePressed(new MouseEvent(pane,
                        MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        at.x, at.y + at.height / 2, 1, false, MouseEvent.BUTTON1));
                BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
                pane.paint(image.getGraphics());
                cells[0] = cell(image, pane, text.indexOf(ch));
                cells[1] = cell(image, pane, text.lastIndexOf(ch));
                frame.dispose();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return cells;
    }

    /** The pixels of the character at the offset. */
    private static int[] cell(BufferedImage image, SyntaxTextPane pane, int offset) throws Exception {
        Rectangle r = pane.modelToView(offset);
        int w = pane.modelToView(offset + 1).x - r.x;
        return image.getRGB(r.x, r.y, w, r.height, null, 0, w);
    }
}
