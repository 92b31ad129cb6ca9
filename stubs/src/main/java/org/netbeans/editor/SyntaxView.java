package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * Part of the stand-in for the early NetBeans editor library: the view of a BaseDocument's lines,
 * drawing each token in its coloring (Settings: token name + "-coloring") over the default one.
 */
class SyntaxView extends PlainView {
    private final BaseTextUI ui;

    SyntaxView(Element elem, BaseTextUI ui) {
        super(elem);
        this.ui = ui;
    }

    private Coloring coloringOf(TokenID id, TokenContextPath tcp) {
        EditorUI eui = ui.getEditorUI();
        if (eui == null || id == null || tcp == null) return null;
        Coloring c = eui.getColoring(tcp.getFullTokenName(id));
        if (c == null && id.getCategory() != null) {
            c = eui.getColoring(tcp.getFullTokenName(id.getCategory()));
        }
        return c;
    }

    protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
        Document d = getDocument();
        if (!(d instanceof BaseDocument) || p1 <= p0) {
            return super.drawUnselectedText(g, x, y, p0, p1);
        }
        BaseDocument doc = (BaseDocument) d;
        EditorUI eui = ui.getEditorUI();
        Color defFore = getContainer().getForeground();
        Font defFont = g.getFont();
        Element root = doc.getDefaultRootElement();
        Element line = root.getElement(root.getElementIndex(p0));
        int ls = line.getStartOffset();
        int le = Math.min(line.getEndOffset(), doc.getLength());
        Segment seg = new Segment();
        doc.getText(ls, le - ls, seg);
        Syntax syntax = doc.getFreeSyntax();
        int pos = p0;
        try {
            syntax.load(null, seg.array, seg.offset, seg.count, true, le);
            TokenID id;
            while (pos < p1 && (id = syntax.nextToken()) != null) {
                int ts = ls + syntax.getTokenOffset() - seg.offset;
                int te = ts + syntax.getTokenLength();
                if (te <= pos) continue;
                int s = Math.max(ts, pos);
                int e = Math.min(te, p1);
                if (s > pos) {
                    g.setColor(defFore);
                    x = drawPlain(g, x, y, pos, s, doc);
                }
                Coloring c = coloringOf(id, syntax.getTokenContextPath());
                g.setColor((c != null && c.getForeColor() != null) ? c.getForeColor() : defFore);
                Font f = defFont;
                if (c != null && c.getFont() != null) {
                    f = c.apply(new Coloring(defFont, null, null)).getFont();
                }
                g.setFont(f);
                x = drawPlain(g, x, y, s, e, doc);
                g.setFont(defFont);
                pos = e;
            }
        } catch (RuntimeException ex) {
            // a scanner failing on partial text: draw the rest plainly
        }
        if (pos < p1) {
            g.setColor(defFore);
            x = drawPlain(g, x, y, pos, p1, doc);
        }
        return x;
    }

    private int drawPlain(Graphics g, int x, int y, int p0, int p1, Document doc) throws BadLocationException {
        Segment s = new Segment();
        doc.getText(p0, p1 - p0, s);
        return Utilities.drawTabbedText(s, x, y, g, this, p0);
    }
}
