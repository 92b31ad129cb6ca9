package com.mathworks.toolbox.sl3d.meditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.netbeans.editor.BaseDocument;
import org.junit.jupiter.api.io.TempDir;

/**
 * The .wrl code editor language (under Xvfb): a world file is reached by its extension through the
 * registered editor languages, shown with the language's kit, and its node type, field name and
 * comment are drawn each in its own colour, none black.
 */
class VRMLEditorLanguageTest {

    @Test
    void worldFileOpensWithTheVrmlKitAndColours(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String text = "DEF Box1 Transform { # the box\n  translation 1 2 3\n}\n";
        Path file = dir.resolve("box.wrl");
        Files.writeString(file, text);

        String type = new TextFileBackingStore(file.toFile(), StandardCharsets.UTF_8)
            .getPreferredContentType("text/plain");
        EditorLanguage language = EditorLanguageUtils.findLanguage(type);
        assertSame(VRMLLanguage.class, language.getClass());

        SyntaxTextPane[] pane = new SyntaxTextPane[1];
        Map<String, Color> ink = new HashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new SyntaxTextPane();
            pane[0].registerEditorKit(type, language.createDefaultKit());
            pane[0].setContentType(type);
            pane[0].setText(text);
            pane[0].setSize(600, 200);
            pane[0].doLayout();
            BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
            pane[0].paint(img.getGraphics());
            for (String word : new String[] {"Transform", "translation", "# the box"}) {
                ink.put(word, inkOf(pane[0], img, text.indexOf(word), text.indexOf(word) + word.length()));
            }
        });
        assertEquals("x-world/x-vrml", pane[0].getContentType());
        for (Color color : ink.values()) {
            assertNotNull(color, "nothing drawn");
            assertNotEquals(Color.BLACK, color);
        }
        assertNotEquals(ink.get("Transform"), ink.get("translation"));
        assertNotEquals(ink.get("Transform"), ink.get("# the box"));
        assertNotEquals(ink.get("translation"), ink.get("# the box"));
    }

    @Test
    void reformatIndentsByTheBracketsOfThePreviousLine(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.registerEditorKit(VRMLLanguage.INSTANCE.getMimeType(), VRMLLanguage.INSTANCE.createDefaultKit());
            pane.setContentType(VRMLLanguage.INSTANCE.getMimeType());
            pane.setText("DEF A Transform {\nchildren [\n\nShape { }\nShape {\n}   \n]\n}\n");
            BaseDocument doc = (BaseDocument) pane.getDocument();
            try {
                doc.getFormatter().reformat(doc, 0, doc.getLength());
                text[0] = doc.getText(0, doc.getLength());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A closing bracket that starts a line lines up with the line that opened it; a pair on
        // one line adds nothing; blank lines are skipped; white at a line's end goes.
        assertEquals("DEF A Transform {\n    children [\n\n        Shape { }\n        Shape {\n        }\n    ]\n}\n", text[0]);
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
