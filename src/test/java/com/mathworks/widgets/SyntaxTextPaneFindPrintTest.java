package com.mathworks.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.widgets.text.print.TextPrintable;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Find and replace in a text pane, as the find dialog's clients do it (under Xvfb): find goes
 * forward through the matches of the active pane and wraps; whole words skip a longer word;
 * replace all changes every match as one undoable edit; incremental search finds the next match
 * of the letters typed, and Enter leaves the caret after it. The print preview draws the pane's
 * text on its one page.
 */
class SyntaxTextPaneFindPrintTest {

    @Test
    void findReplaceAndPrintPreview(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        SyntaxTextPane[] pane = new SyntaxTextPane[1];
        Path file = prefs.resolve("words.c");
        java.nio.file.Files.writeString(file, "alpha beta alphabet alpha\n");
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new SyntaxTextPane();
            try {
                pane[0].read(file.toFile());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            SyntaxTextPaneUtilities.activate(pane[0]);
            pane[0].setCaretPosition(0);
        });
        SyntaxTextPane stp = pane[0];
        String[] found = new String[4];
        SwingUtilities.invokeAndWait(() -> {
            SyntaxTextPaneUtilities.findString("alpha", false, true, true, true);
            found[0] = stp.getSelectionStart() + "-" + stp.getSelectionEnd();
            SyntaxTextPaneUtilities.findString("alpha", false, true, true, true);
            found[1] = stp.getSelectionStart() + "-" + stp.getSelectionEnd();
            SyntaxTextPaneUtilities.findString("alpha", false, true, true, true);
            found[2] = stp.getSelectionStart() + "-" + stp.getSelectionEnd();
            found[3] = String.valueOf(SyntaxTextPaneUtilities.findString("gamma", false, false, true, true));
        });
        assertEquals("0-5", found[0]);
        assertEquals("20-25", found[1]);
        assertEquals("0-5", found[2]);
        assertEquals("false", found[3]);

        SwingUtilities.invokeAndWait(() ->
            SyntaxTextPaneUtilities.replaceAll("alpha", "omega", true, true, true));
        assertEquals("omega beta alphabet omega\n", stp.getText());
        SwingUtilities.invokeAndWait(() -> stp.getUndoAction().actionPerformed(
            new java.awt.event.ActionEvent(stp, java.awt.event.ActionEvent.ACTION_PERFORMED, "undo")));
        assertEquals("alpha beta alphabet alpha\n", stp.getText());

        // Incremental search: the letters typed after Ctrl+S find the next match from the caret;
        // Enter ends the search with the caret after that match. The status observer is told the
        // prompt with the search text.
        java.util.List<Object> prompts = new java.util.concurrent.CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            stp.setCaretPosition(1);
            stp.addIncSearchObserver((o, arg) -> prompts.add(arg));
            stp.startIncSearch(true);
            for (char c : "alph".toCharArray()) {
                press(stp, java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c);
            }
        });
        for (int i = 0; i < 50 && prompts.stream().noneMatch(p -> String.valueOf(p).endsWith("alph")); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(400);
        SwingUtilities.invokeAndWait(() -> press(stp, java.awt.event.KeyEvent.VK_ENTER, '\n'));
        assertEquals(15, stp.getCaretPosition(), "after the next 'alph' from the caret");
        assertTrue(prompts.stream().anyMatch(p -> String.valueOf(p).endsWith("alph")), prompts.toString());

        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.fillRect(0, 0, 612, 792);
        TextPrintable preview = new TextPrintable(stp.getDocument(), 0, stp.getDocument().getLength(), null);
        assertEquals(Printable.PAGE_EXISTS, preview.print(g, new PageFormat(), 0));
        assertEquals(Printable.NO_SUCH_PAGE, preview.print(page.createGraphics(), new PageFormat(), 1));
        boolean ink = false;
        for (int x = 0; x < 612 && !ink; x++) {
            for (int y = 0; y < 792 && !ink; y++) {
                ink = (page.getRGB(x, y) & 0xffffff) != 0xffffff;
            }
        }
        assertTrue(ink, "the preview page shows the text");
        assertFalse(stp.getText().isEmpty());
    }

    /** A key press as the keyboard gives it to the pane's key listeners. */
    private static void press(SyntaxTextPane stp, int code, char c) {
        java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(stp, java.awt.event.KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, code, c);
        for (java.awt.event.KeyListener l : stp.getKeyListeners()) {
            l.keyPressed(e);
        }
    }
}
