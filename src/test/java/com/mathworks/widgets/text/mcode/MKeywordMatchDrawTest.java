package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * A click inside a "for" of an M file marks its own "end" (rows below), and not the "end" of the
 * block after it (under Xvfb): the syntax support walks the token chain across rows.
 */
class MKeywordMatchDrawTest {

    @Test
    void aClickInAForDrawsItsEnd(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "for k = 1:3\n  x = k;\nend\nif x\n  y = 1;\nend\n";
        Path file = Files.writeString(dir.resolve("keyword.m"), text);
        int click = text.indexOf("for") + 2;
        int[][] cells = new int[4][];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                JFrame frame = new JFrame();
                frame.add(pane);
                frame.setSize(400, 200);
                frame.setVisible(true);
                BufferedImage before = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
                pane.paint(before.getGraphics());
                cells[2] = cells(before, pane, text.indexOf("end"));
                cells[3] = cells(before, pane, text.lastIndexOf("end"));
                Rectangle at = pane.modelToView(click);
                ((MouseListener) pane.getCaret()).mousePressed(new MouseEvent(pane,
                        MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        at.x, at.y + at.height / 2, 1, false, MouseEvent.BUTTON1));
                BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
                pane.paint(image.getGraphics());
                cells[0] = cells(image, pane, text.indexOf("end"));
                cells[1] = cells(image, pane, text.lastIndexOf("end"));
                frame.dispose();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(Arrays.equals(cells[0], cells[2]), "the for's end is not marked");
        assertTrue(Arrays.equals(cells[1], cells[3]), "the if's end is marked");
    }

    /** The pixels of the three characters at the offset. */
    private static int[] cells(BufferedImage image, SyntaxTextPane pane, int offset) throws Exception {
        Rectangle r = pane.modelToView(offset);
        int w = pane.modelToView(offset + 3).x - r.x;
        return image.getRGB(r.x, r.y, w, r.height, null, 0, w);
    }
}
