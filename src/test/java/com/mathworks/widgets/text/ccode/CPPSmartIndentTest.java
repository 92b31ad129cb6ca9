package com.mathworks.widgets.text.ccode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import javax.swing.SwingUtilities;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C files in the editor's pane indent by the braces above (under Xvfb): Text > Smart Indent puts
 * a function's lines one level in under its "{" (also the last line of a text without a line
 * feed, and the lines of a selection starting mid-line, the line after it kept), and a "}" typed
 * at the end of the text moves back to its "{" line's level. With a newline wanted before a
 * brace, a brace where the format support allows no insertion is left as it is.
 */
class CPPSmartIndentTest {

    @Test
    void smartIndentAndTypedBraceFollowTheBracesAbove(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("bad.c"),
                "int main(void)\n  {\nint x = 1;\n      if (x) {\nx = 2;\n  }\n return x;\n        }");
        String[] text = new String[3];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                pane.getSmartIndentAction().actionPerformed(
                        new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
                text[0] = pane.getText();
                pane.setText("int g(void)\n{\nreturn 1;\n    g();\n}");
                pane.select(15, 20);
                pane.getSmartIndentAction().actionPerformed(
                        new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
                text[2] = pane.getText();
                pane.setText("void f(void)\n{\n    g();\n    ");
                pane.setCaretPosition(pane.getDocument().getLength());
                SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_TYPED,
                        System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '}'));
                text[1] = pane.getText();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("int main(void)\n{\n    int x = 1;\n    if (x) {\n        x = 2;\n    }\n    return x;\n}",
                text[0]);
        assertEquals("int g(void)\n{\n    return 1;\n    g();\n}", text[2]);
        assertEquals("void f(void)\n{\n    g();\n}", text[1]);
    }

    /** A kit of its own, so that the setting below reaches no other test. */
    public static class NewlineBeforeBraceKit extends CPPKit {
    }

    @Test
    void aBraceWhereNoNewlineMayGoIsLeftAsItIs(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Settings.setValue(NewlineBeforeBraceKit.class, "cpp-format-newline-before-brace", Boolean.TRUE);
        BaseDocument doc = new BaseDocument(NewlineBeforeBraceKit.class, false);
        doc.insertString(0, "if (x) {\n}", null);
        CPPFormatter formatter = new CPPFormatter(NewlineBeforeBraceKit.class) {
            protected void initFormatLayers() {
                addFormatLayer(new CPPLayer() {
                    protected FormatSupport createFormatSupport(FormatWriter formatWriter) {
                        return new CPPFormatSupport(formatWriter) {
                            public boolean canInsertToken(TokenItem beforeToken) {
                                return false;
                            }
                        };
                    }
                });
            }
        };
        assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> formatter.reformat(doc, 0, doc.getLength()));
        assertEquals("if (x) {\n}", doc.getText(0, doc.getLength()));
    }
}
