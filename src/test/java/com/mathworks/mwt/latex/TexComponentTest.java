package com.mathworks.mwt.latex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

/** The TeX renderer lays out the equation it is given: scripts rise, fractions stack. */
class TexComponentTest {

    @Test
    void equationsAreMeasuredByTheirLayout() {
        Dimension plain = new TexComponent("x2").getPreferredSize();
        Dimension power = new TexComponent("x^2").getPreferredSize();
        Dimension frac = new TexComponent("\\frac{a}{b}").getPreferredSize();
        Dimension ab = new TexComponent("ab").getPreferredSize();

        assertTrue(plain.width > 0 && plain.height > 0);
        assertTrue(power.height > plain.height, "a superscript rises above the line");
        assertTrue(frac.height > 2 * ab.height - 2, "a fraction stacks its numerator over its denominator");
        assertTrue(frac.width < ab.width, "numerator and denominator share one column");
    }

    @Test
    void badTeXKeepsThePreviousEquation() {
        TexComponent tex = new TexComponent("a+b");
        Dimension before = tex.getPreferredSize();
        tex.setText("\\nosuchcommand{");
        assertEquals("\\nosuchcommand{", tex.getText());
        assertEquals(before, tex.getPreferredSize());
    }

    @Test
    void aFontSizeThatIsNoNumberKeepsTheTextVisible() {
        Dimension named = new TexComponent("\\fontsize{large}{x}").getPreferredSize();
        assertEquals(new TexComponent("x").getPreferredSize(), named);
    }

    @Test
    void badTeXFromTheStartIsMeasuredAsNothing() {
        assertEquals(new Dimension(0, 0), new TexComponent("\\nosuchcommand{").getPreferredSize());
    }
}
