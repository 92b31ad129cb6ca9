package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Typing at the end of a freshly opened M file, as in the editor, indents by the lines above
 * (under Xvfb): an "end" typed under an indented "if" moves under it, and Enter after that "end"
 * starts the new line at the "if"'s level, inside the "for".
 */
class MSmartIndentTypedTest {

    @Test
    void typedEndAndEnterAtTheEndIndentByTheLinesAbove(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("typed.m"),
                "for k = 1:3\n    if x > 0\n        y = 1;\n        en");
        String[] typed = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                pane.setCaretPosition(pane.getDocument().getLength());
                SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_TYPED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'd'));
                typed[0] = pane.getText();
                SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
                typed[1] = pane.getText();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("for k = 1:3\n    if x > 0\n        y = 1;\n    end", typed[0]);
        assertEquals("for k = 1:3\n    if x > 0\n        y = 1;\n    end\n    ", typed[1]);
    }
}
