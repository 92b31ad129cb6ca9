package com.mathworks.bde.components.pagesetup;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Text printed on a diagram page (header, footer, notes): wrapped at word breaks to the page width
 * and centred. An empty text takes no height. "#", "of #" and "$Model" are replaced by the print
 * action before printing.
 */
public abstract class Annotation {
    protected static final Font FONT = new Font("SansSerif", Font.PLAIN, 9);

    private String fAnnotation;

    protected Annotation(String annotation) {
        fAnnotation = annotation == null ? "" : annotation;
    }

    public String getAnnotation() {
        return fAnnotation;
    }

    public void setAnnotation(String annotation) {
        fAnnotation = annotation == null ? "" : annotation;
    }

    /** The gap printed after the annotation. */
    public double getSpacing() {
        return fAnnotation.length() == 0 ? 0 : FONT.getSize();
    }

    /** The height of the wrapped text at the given width. */
    public double getHeight(Graphics g, float width) {
        if (fAnnotation.length() == 0) return 0;
        FontMetrics fm = g.getFontMetrics(FONT);
        return lines(fm, width).size() * fm.getHeight();
    }

    /** Prints the text wrapped to width, its top at (x, y). */
    public void print(Graphics2D g, float x, float y, double width) {
        if (fAnnotation.length() == 0) return;
        Font old = g.getFont();
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();
        float line = y + fm.getAscent();
        for (String s : lines(fm, (float) width)) {
            g.drawString(s, x + (float) (width - fm.stringWidth(s)) / 2, line);
            line += fm.getHeight();
        }
        g.setFont(old);
    }

    private List<String> lines(FontMetrics fm, float width) {
        List<String> out = new ArrayList<>();
        for (String para : fAnnotation.split("\n", -1)) {
            StringBuilder cur = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = cur.length() == 0 ? word : cur + " " + word;
                if (cur.length() > 0 && fm.stringWidth(next) > width) {
                    out.add(cur.toString());
                    cur = new StringBuilder(word);
                } else {
                    cur = new StringBuilder(next);
                }
            }
            out.add(cur.toString());
        }
        return out;
    }
}
