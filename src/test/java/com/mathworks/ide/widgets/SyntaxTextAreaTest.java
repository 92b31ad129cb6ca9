package com.mathworks.ide.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

/**
 * The old IDE's M text area (run under Xvfb): M code is coloured by category and the smart
 * indenter indents the bodies of blocks (in tabs of four), dedents their ends and leaves an index's end alone.
 */
class SyntaxTextAreaTest {

    @Test
    void colorsAndIndentsMCode() {
        SyntaxTextArea area = new SyntaxTextArea();
        area.setFileType(SyntaxTextArea.M_FILE_TYPE);
        String code = "switch k\ncase 1\nx = a(end); % last\nend\nif x\ns = 'it''s';\nend\n";
        area.getModel().setText(code);
        area.indentLines(0, 6);

        String expected = "switch k\n\tcase 1\n\t\tx = a(end); % last\nend\n"
            + "if x\n\ts = 'it''s';\nend\n";
        assertEquals(expected, area.getModel().getText());

        Highlighter h = new MHighlighterFactory().create();
        String text = area.getModel().getText();
        assertEquals(h.getStyle("Keywords"), area.getModel().getStyleAt(text.indexOf("switch")));
        assertEquals(h.getStyle("Comments"), area.getModel().getStyleAt(text.indexOf("% last") + 2));
        assertEquals(h.getStyle("Strings"), area.getModel().getStyleAt(text.indexOf("'it") + 3));
        assertNotSame(h.getStyle("Keywords"), area.getModel().getStyleAt(text.indexOf("end)")));
    }
}
