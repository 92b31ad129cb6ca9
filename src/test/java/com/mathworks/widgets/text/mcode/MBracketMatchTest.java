package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.mathworks.widgets.SyntaxTextPane;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * A bracket's match in an M file, found as the caret finds it after a click beside the bracket
 * (under Xvfb): the document's syntax support walks the lines forward from a "(" and backward
 * from a ")".
 */
class MBracketMatchTest {

    @Test
    void aBracketsMatchIsFoundBothWays(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "function y = brk(x)\ny = max(x(1), (x(2) + 1));\nend\n";
        Path file = Files.writeString(dir.resolve("brk.m"), text);
        int open = text.indexOf("max(") + 3;
        int close = text.indexOf(");");
        int[][] found = new int[2][];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                ExtSyntaxSupport support = (ExtSyntaxSupport) ((BaseDocument) pane.getDocument()).getSyntaxSupport();
                found[0] = support.findMatchingBlock(open, false);
                found[1] = support.findMatchingBlock(close, false);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(new int[] {close, close + 1}, found[0]);
        assertArrayEquals(new int[] {open, open + 1}, found[1]);
    }
}
