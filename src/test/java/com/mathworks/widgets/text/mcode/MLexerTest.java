package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.SyntaxTextPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * M code coloured in the editor (under Xvfb): the syntax of an M file's document (MSyntax, lexing
 * through MLexer) gives a keyword's and a comment's token, a "%{" block's inner line as comment,
 * and the code line after a long line (more tokens than the lexer's first token array holds) as
 * code.
 */
class MLexerTest {

    @Test
    void anMFilesDocumentIsLexedAsTheEditorColoursIt(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "if total > 0 % report\n%{\nx = 1;\n%}\nm = [" + "1 2 ".repeat(50) + "\n1 2];\nif x, end\n";
        Path file = Files.writeString(dir.resolve("colours87.m"), text);
        Map<Integer, TokenID> tokens = new HashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                BaseDocument doc = (BaseDocument) pane.getDocument();
                char[] chars = doc.getText(0, doc.getLength()).toCharArray();
                Syntax syntax = doc.getFreeSyntax();
                syntax.load(null, chars, 0, chars.length, true, chars.length);
                for (TokenID id; (id = syntax.nextToken()) != null;) {
                    tokens.put(syntax.getTokenOffset(), id);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(MTokenContext.IF, tokens.get(text.indexOf("if")));
        assertEquals(MTokenContext.LINE_COMMENT, tokens.get(text.indexOf("% report")));
        assertEquals(MTokenContext.BLKCOM, tokens.get(text.indexOf("x = 1;")));
        assertEquals(MTokenContext.END, tokens.get(text.lastIndexOf("end")));
    }
}
