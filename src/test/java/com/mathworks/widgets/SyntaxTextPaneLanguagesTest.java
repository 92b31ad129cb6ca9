package com.mathworks.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.widgets.text.tlc.TLCLanguage;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.verilog.VerilogSyntax;
import com.mathworks.widgets.text.verilog.VerilogTokenContext;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;
import com.mathworks.widgets.text.vhdl.VHDLSyntax;
import com.mathworks.widgets.text.vhdl.VHDLTokenContext;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Syntax text pane (under Xvfb): a pane shows a file of each language, read through the pane's
 * own file-type lookup (M, C, Java, XML, HTML, plain) or given by an editor language's default kit
 * (TLC, VHDL, Verilog). In each coloured language a keyword and a comment are drawn in different
 * colours, and neither in the colour of plain text.
 */
class SyntaxTextPaneLanguagesTest {

    @TempDir
    static Path dir;

    @Test
    void eachLanguageShowsItsFileWithKeywordsAndCommentsColoured() throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        check("a.c", null, "int x; // hi\n", "int", "// hi", "text/c-MATLAB");
        check("A.java", null, "class A { /* c */ }\n", "class", "/* c */", "text/java-MATLAB");
        check("a.xml", null, "<a b=\"c\"><!-- note --></a>\n", "<a", "<!-- note -->", "text/xml-MATLAB");
        check("a.html", null, "<html><!-- note --></html>\n", "<html", "<!-- note -->", "text/html-MATLAB");
        check("a.tlc", TLCLanguage.INSTANCE, "%assign x = 1\n%% note\n", "%assign", "%% note", null);
        check("a.vhd", VHDLLanguage.INSTANCE, "entity foo is\n-- note\n", "entity", "-- note", null);
        check("a.v", VerilogLanguage.INSTANCE, "module top;\n// note\n", "module", "// note", null);
        check("a.m", null, "function y = f(x)\n% note\nend\n", null, null, "text/m-MATLAB");
        check("a.txt", null, "plain words\n", null, null, "text/txt-MATLAB");
    }

    /**
     * HDL sources as their lexers cut them: an escaped quote stays inside a Verilog string, a VHDL
     * choice bar is a token of its own, and fork and rem get their token types.
     */
    @Test
    void hdlLexersKeepEscapedQuotesInStringsAndEndAChoiceBar() {
        Map<String, TokenID> verilog = tokens(new VerilogSyntax(), "initial fork $display(\"say \\\"hi\\\" x\"); join\n");
        assertEquals(VerilogTokenContext.STRING, verilog.get("\"say \\\"hi\\\" x\""));
        assertEquals(VerilogTokenContext.KEYWORD, verilog.get("fork"));
        Map<String, TokenID> vhdl = tokens(new VHDLSyntax(), "when 1|others => y <= a rem b;\n");
        assertEquals(VHDLTokenContext.KEYWORD, vhdl.get("others"));
        assertEquals(VHDLTokenContext.OPERATOR, vhdl.get("rem"));
    }

    /**
     * A TLC, VHDL or Verilog pane given a background of its own, as read-only code gets one, shows
     * the blanks between words in that background too.
     */
    @Test
    void hdlBlanksShowThePanesOwnBackground() throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        checkBlanks(VHDLLanguage.INSTANCE, "entity     foo is\n", 6, 11);
        checkBlanks(VerilogLanguage.INSTANCE, "module     top;\n", 6, 11);
        checkBlanks(TLCLanguage.INSTANCE, "    %assign x = 1\n", 0, 4);
    }

    private static void checkBlanks(EditorLanguage language, String text, int from, int to) throws Exception {
        Color gray = new Color(229, 229, 229);
        BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Rectangle[] blanks = new Rectangle[2];
        SwingUtilities.invokeAndWait(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.registerEditorKit(language.getMimeType(), language.createDefaultKit());
            pane.setContentType(language.getMimeType());
            pane.setText(text);
            Color background = pane.getBackground();
            pane.setBackgroundColor(gray, false);
            try {
                pane.setSize(600, 200);
                pane.doLayout();
                pane.paint(img.getGraphics());
                blanks[0] = pane.modelToView(from);
                blanks[1] = pane.modelToView(to);
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                pane.setBackgroundColor(background, false);
            }
        });
        for (int x = blanks[0].x; x < blanks[1].x; x++) {
            for (int y = blanks[0].y; y < blanks[0].y + blanks[0].height; y++) {
                assertEquals(gray.getRGB(), img.getRGB(x, y), language.getName() + " at " + x + "," + y);
            }
        }
    }

    /** Each token of the source as the syntax returns it, keyed by its text. */
    private static Map<String, TokenID> tokens(Syntax syntax, String source) {
        char[] text = source.toCharArray();
        syntax.load(null, text, 0, text.length, true, text.length);
        Map<String, TokenID> tokens = new HashMap<>();
        TokenID token;
        while ((token = syntax.nextToken()) != null) {
            tokens.put(new String(text, syntax.getTokenOffset(), syntax.getTokenLength()), token);
        }
        return tokens;
    }

    /**
     * Shows the text in a pane; with a keyword and a comment given, checks their colours against
     * each other and against the ink of plain text.
     */
    private static void check(String name, EditorLanguage language, String text, String keyword,
                              String comment, String contentType) throws Exception {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        SyntaxTextPane[] pane = new SyntaxTextPane[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                pane[0] = new SyntaxTextPane();
                if (language != null) {
                    pane[0].registerEditorKit(language.getMimeType(), language.createDefaultKit());
                    pane[0].setContentType(language.getMimeType());
                    pane[0].setText(Files.readString(file));
                } else {
                    pane[0].read(file.toFile());
                }
                pane[0].setSize(600, 200);
                pane[0].doLayout();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(text, pane[0].getText(), name);
        if (contentType != null) {
            assertEquals(contentType, pane[0].getContentType(), name);
        }
        Map<String, Color> ink = new HashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
            pane[0].paint(img.getGraphics());
            ink.put("text", inkOf(pane[0], img, 0, text.indexOf('\n')));
            if (keyword != null) {
                ink.put("keyword", inkOf(pane[0], img, text.indexOf(keyword), text.indexOf(keyword) + keyword.length()));
                ink.put("comment", inkOf(pane[0], img, text.indexOf(comment), text.indexOf(comment) + comment.length()));
            }
        });
        assertNotNull(ink.get("text"), name + ": nothing drawn");
        if (keyword != null) {
            assertNotEquals(ink.get("keyword"), ink.get("comment"), name);
            assertNotEquals(Color.BLACK, ink.get("keyword"), name);
            assertNotEquals(Color.BLACK, ink.get("comment"), name);
        }
    }

    /** The colour drawn most in the rectangle of the text from start to end (not the background). */
    private static Color inkOf(SyntaxTextPane pane, BufferedImage img, int start, int end) {
        try {
            Rectangle a = pane.modelToView(start);
            Rectangle b = pane.modelToView(end);
            Map<Integer, Integer> counts = new HashMap<>();
            int background = pane.getBackground().getRGB() & 0xffffff;
            for (int x = a.x; x < b.x; x++) {
                for (int y = a.y; y < a.y + a.height; y++) {
                    int rgb = img.getRGB(x, y) & 0xffffff;
                    if (rgb != background) {
                        counts.merge(rgb, 1, Integer::sum);
                    }
                }
            }
            return counts.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(e -> new Color(e.getKey())).orElse(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
