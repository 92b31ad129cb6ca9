package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Utilities;

/**
 * Text > Smart Indent of an M file follows the function indenting preference changed after the
 * file was indented once (under Xvfb): with "Indent nested functions only" a function's body
 * stays at the margin; once the Language page stores "Indent all functions", it is indented.
 */
class MSmartIndentPrefTest {

    @Test
    void smartIndentFollowsTheChangedFunctionIndenting(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("twice.m"), "function y = twice(x)\ny = 2 * x;\nend\n");
        String[] text = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                ActionEvent evt = new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null);
                pane.getSmartIndentAction().actionPerformed(evt);
                text[0] = pane.getText();
                Prefs.setStringPref("EditorMFunctionIndentType", "AllFunctionIndent");
                pane.getSmartIndentAction().actionPerformed(evt);
                text[1] = pane.getText();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("function y = twice(x)\ny = 2 * x;\nend\n", text[0]);
        assertEquals("function y = twice(x)\n    y = 2 * x;\nend\n", text[1]);
    }

    @Test
    void aKeyBindingOfThePaneOutlivesASettingsChange(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("keys.m"), "x = 1;\n");
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12,
            InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        Object[] bound = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                pane.getInputMap().put(stroke, "own-action");
                Class kit = Utilities.getKitClass(pane);
                Settings.setValue(kit, "key-bindings", Settings.getValue(kit, "key-bindings"));
                bound[0] = pane.getInputMap().get(stroke);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("own-action", bound[0]);
    }
}
