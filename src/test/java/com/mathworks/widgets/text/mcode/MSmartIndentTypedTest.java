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
 * Typing in a freshly opened M file indents by the lines above (under Xvfb): an "end" typed under
 * an indented "if" moves under it, and Enter after the "if" starts the new line one level in.
 */
class MSmartIndentTypedTest {

    @Test
    void typedEndAndEnterIndentByTheLinesAbove(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "for k = 1:3\n    if x > 0\n        y = 1;\n        en\nend\n";
        Path file = Files.writeString(dir.resolve("typed.m"), text);
        String[] typed = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                pane.setCaretPosition(text.indexOf("en\n") + 2);
                SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_TYPED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'd'));
                typed[0] = pane.getText();
                pane.setCaretPosition(text.indexOf(" > 0") + 4);
                SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
                typed[1] = pane.getText();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("for k = 1:3\n    if x > 0\n        y = 1;\n    end\nend\n", typed[0]);
        assertEquals("for k = 1:3\n    if x > 0\n        \n        y = 1;\n    end\nend\n", typed[1]);
    }
}
