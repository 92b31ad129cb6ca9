package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.awt.Rectangle;
import java.awt.Shape;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldHierarchyEvent;
import org.netbeans.api.editor.fold.FoldHierarchyListener;
import org.netbeans.api.editor.fold.FoldUtilities;

/**
 * Part of the stand-in for the early NetBeans editor library: the view of a BaseDocument's lines.
 * Each fragment (a token, cut at the draw marks) is drawn in its token's coloring (Settings:
 * token name + "-coloring") over the default one, then changed by the active draw layers of the
 * document and of the editor UI, lowest visibility first. A layer is asked with the nearest mark
 * of its name before the fragment (for a line layer: on the fragment's line).
 * The lines inside a collapsed fold of the component's fold hierarchy (after the fold's first
 * line, up to its last) are not shown; the lines below move up.
 */
class SyntaxView extends PlainView {
    private final BaseTextUI ui;
    private FoldHierarchy folds;
    private final FoldHierarchyListener foldListener = new FoldHierarchyListener() {
        public void foldHierarchyChanged(FoldHierarchyEvent evt) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getContainer() != null) {
                        preferenceChanged(null, true, true);
                        getContainer().repaint();
                    }
                }
            });
        }
    };
    /** While the lines are drawn run by run, geometry is that of the unfolded lines. */
    private boolean unfoldedGeometry;

    SyntaxView(Element elem, BaseTextUI ui) {
        super(elem);
        this.ui = ui;
    }

    @Override
    public void setParent(View parent) {
        if (parent == null && folds != null) {
            folds.removeFoldHierarchyListener(foldListener);
            folds = null;
        }
        super.setParent(parent);
        if (parent != null && folds == null && getContainer() instanceof JTextComponent) {
            folds = FoldHierarchy.get((JTextComponent) getContainer());
            folds.addFoldHierarchyListener(foldListener);
        }
    }

    /** For each line the row it shows on (a hidden line: its fold's first line's row), or null when no line is hidden. */
    private int[] rows() {
        if (folds == null || unfoldedGeometry) {
            return null;
        }
        Element root = getElement();
        int lines = root.getElementCount();
        boolean[] hidden = null;
        folds.lock();
        try {
            for (Fold fold : FoldUtilities.findRecursive(folds.getRootFold())) {
                if (fold.isCollapsed()) {
                    int first = root.getElementIndex(fold.getStartOffset());
                    int last = root.getElementIndex(fold.getEndOffset());
                    for (int i = first + 1; i <= last && i < lines; i++) {
                        if (hidden == null) {
                            hidden = new boolean[lines];
                        }
                        hidden[i] = true;
                    }
                }
            }
        } finally {
            folds.unlock();
        }
        if (hidden == null) {
            return null;
        }
        int[] rows = new int[lines];
        int row = -1;
        for (int i = 0; i < lines; i++) {
            if (!hidden[i]) {
                row++;
            }
            rows[i] = Math.max(row, 0);
        }
        return rows;
    }

    private int lineHeight() {
        return getContainer().getFontMetrics(getContainer().getFont()).getHeight();
    }

    /** The allocation of all lines unfolded. */
    private Rectangle unfolded(Shape a) {
        Rectangle r = new Rectangle(a.getBounds());
        r.height = Math.max(r.height, getElement().getElementCount() * lineHeight());
        return r;
    }

    @Override
    public float getPreferredSpan(int axis) {
        int[] rows = rows();
        if (axis != View.Y_AXIS || rows == null) {
            return super.getPreferredSpan(axis);
        }
        return (rows[rows.length - 1] + 1) * lineHeight();
    }

    /** Draws each run of shown lines moved up to its rows. */
    @Override
    public void paint(Graphics g, Shape a) {
        int[] rows = rows();
        if (rows == null) {
            super.paint(g, a);
            return;
        }
        Rectangle alloc = unfolded(a);
        int h = lineHeight();
        int first = 0;
        unfoldedGeometry = true;
        try {
            for (int i = 1; i <= rows.length; i++) {
                boolean runEnds = i == rows.length || rows[i] != rows[i - 1] + 1;
                if (runEnds) {
                    Graphics rg = g.create();
                    try {
                        rg.translate(0, (rows[first] - first) * h);
                        rg.clipRect(alloc.x, alloc.y + first * h, alloc.width, (i - first) * h);
                        super.paint(rg, alloc);
                    } finally {
                        rg.dispose();
                    }
                    // a hidden line starts no run
                    while (i < rows.length && i > 0 && rows[i] == rows[i - 1]) {
                        i++;
                    }
                    first = i;
                }
            }
        } finally {
            unfoldedGeometry = false;
        }
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int[] rows = rows();
        if (rows == null) {
            return super.modelToView(pos, a, b);
        }
        Rectangle r = super.modelToView(pos, unfolded(a), b).getBounds();
        int line = getElement().getElementIndex(pos);
        r.y += (rows[line] - line) * lineHeight();
        return r;
    }

    @Override
    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
        int[] rows = rows();
        if (rows == null) {
            return super.viewToModel(fx, fy, a, bias);
        }
        Rectangle alloc = unfolded(a);
        int h = lineHeight();
        int row = Math.max(0, (int) (fy - alloc.y) / h);
        int line = rows.length - 1;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] >= row) {
                line = i;
                break;
            }
        }
        float y = alloc.y + line * h + Math.min(h - 1, Math.max(0, fy - alloc.y - row * h));
        return super.viewToModel(fx, y, alloc, bias);
    }

    @Override
    public void insertUpdate(DocumentEvent e, Shape a, javax.swing.text.ViewFactory f) {
        super.insertUpdate(e, a, f);
        repaintFolded();
    }

    @Override
    public void removeUpdate(DocumentEvent e, Shape a, javax.swing.text.ViewFactory f) {
        super.removeUpdate(e, a, f);
        repaintFolded();
    }

    /** With lines hidden, an edit's damage is not where the unfolded lines would be: draw all. */
    private void repaintFolded() {
        if (getContainer() != null && rows() != null) {
            getContainer().repaint();
        }
    }

    /** The drawing state of one fragment. */
    private static final class Ctx implements DrawContext {
        Color fore, back, underline, wave, strike, top;
        Font font;
        int fragOffset, fragLength, tokenOffset, tokenLength, startOffset, endOffset;
        char[] buffer;
        int bufferStart;
        TokenID tokenID;
        TokenContextPath tcp;
        boolean bol, eol;
        EditorUI editorUI;

        public Color getForeColor() { return fore; }
        public void setForeColor(Color c) { fore = c; }
        public Color getBackColor() { return back; }
        public void setBackColor(Color c) { back = c; }
        public Color getUnderlineColor() { return underline; }
        public void setUnderlineColor(Color c) { underline = c; }
        public Color getWaveUnderlineColor() { return wave; }
        public void setWaveUnderlineColor(Color c) { wave = c; }
        public Color getStrikeThroughColor() { return strike; }
        public void setStrikeThroughColor(Color c) { strike = c; }
        public Color getTopBorderLineColor() { return top; }
        public void setTopBorderLineColor(Color c) { top = c; }
        public Font getFont() { return font; }
        public void setFont(Font f) { font = f; }
        public int getFragmentOffset() { return fragOffset; }
        public int getFragmentLength() { return fragLength; }
        public char[] getBuffer() { return buffer; }
        public int getBufferStartOffset() { return bufferStart; }
        public TokenID getTokenID() { return tokenID; }
        public TokenContextPath getTokenContextPath() { return tcp; }
        public int getTokenOffset() { return tokenOffset; }
        public int getTokenLength() { return tokenLength; }
        public int getStartOffset() { return startOffset; }
        public int getEndOffset() { return endOffset; }
        public boolean isBOL() { return bol; }
        public boolean isEOL() { return eol; }
        public EditorUI getEditorUI() { return editorUI; }
    }

    private static final class Tok {
        final int start, end;
        final TokenID id;
        final TokenContextPath tcp;

        Tok(int start, int end, TokenID id, TokenContextPath tcp) {
            this.start = start;
            this.end = end;
            this.id = id;
            this.tcp = tcp;
        }
    }

    private static final class LayerMarks {
        final DrawLayer layer;
        final List<Mark> marks;

        LayerMarks(DrawLayer layer, List<Mark> marks) {
            this.layer = layer;
            this.marks = marks;
        }
    }

    private Coloring coloringOf(EditorUI eui, TokenID id, TokenContextPath tcp) {
        if (eui == null || id == null || tcp == null) return null;
        Coloring c = eui.getColoring(tcp.getFullTokenName(id));
        if (c == null && id.getCategory() != null) {
            c = eui.getColoring(tcp.getFullTokenName(id.getCategory()));
        }
        return c;
    }

    private static int off(Mark m) {
        try {
            return m.getOffset();
        } catch (InvalidMarkException e) {
            return -1;
        }
    }

    /** The layers of the document and the editor UI with their marks, lowest visibility first. */
    private List<LayerMarks> layers(BaseDocument doc, EditorUI eui) {
        List<DrawLayer> all = new ArrayList<DrawLayer>();
        List<Integer> vis = new ArrayList<Integer>();
        for (DrawLayer l : doc.getDrawLayers()) {
            all.add(l);
            vis.add(doc.getLayerVisibility(l));
        }
        if (eui != null) {
            for (DrawLayer l : eui.getLayers()) {
                int v = eui.getLayerVisibility(l);
                int i = 0;
                while (i < vis.size() && vis.get(i) <= v) i++;
                all.add(i, l);
                vis.add(i, v);
            }
        }
        MarkChain[] chains = doc.getMarkChains();
        List<LayerMarks> r = new ArrayList<LayerMarks>();
        for (DrawLayer l : all) {
            List<Mark> marks = new ArrayList<Mark>();
            if (eui != null) marks.addAll(eui.getDrawMarks(l.getName()));
            for (MarkChain c : chains) {
                if (l.getName().equals(c.getLayerName())) {
                    for (MarkFactory.ChainDrawMark m = c.getChain(); m != null; m = m.next) {
                        if (m.isValid()) marks.add(m);
                    }
                }
            }
            r.add(new LayerMarks(l, marks));
        }
        return r;
    }

    protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
        Document d = getDocument();
        if (!(d instanceof BaseDocument) || p1 <= p0) {
            return super.drawUnselectedText(g, x, y, p0, p1);
        }
        BaseDocument doc = (BaseDocument) d;
        EditorUI eui = ui.getEditorUI();
        Color defFore = getContainer().getForeground();
        Color compBack = getContainer().getBackground();
        Font defFont = g.getFont();
        Element root = doc.getDefaultRootElement();
        Element line = root.getElement(root.getElementIndex(p0));
        int ls = line.getStartOffset();
        int le = Math.min(line.getEndOffset(), doc.getLength());
        Segment seg = new Segment();
        doc.getText(ls, le - ls, seg);

        // the tokens of the line
        List<Tok> toks = new ArrayList<Tok>();
        try {
            Syntax syntax = doc.getFreeSyntax();
            // the line starts in the state the lines above hand it (a block comment, a continuation)
            Utilities.MarkInfo left = Utilities.getLeftSyntaxMark(doc, ls);
            syntax.load(left == null ? null : left.getStateInfo(), seg.array, seg.offset, seg.count, true, le);
            TokenID id;
            while ((id = syntax.nextToken()) != null) {
                int ts = ls + syntax.getTokenOffset() - seg.offset;
                toks.add(new Tok(ts, ts + syntax.getTokenLength(), id, syntax.getTokenContextPath()));
            }
        } catch (RuntimeException ex) {
            toks.clear(); // a scanner failing on partial text: draw the line plainly
        }

        List<LayerMarks> lms = layers(doc, eui);
        TreeSet<Integer> cuts = new TreeSet<Integer>();
        cuts.add(p0);
        cuts.add(p1);
        for (Tok t : toks) {
            cuts.add(t.start);
            cuts.add(t.end);
        }
        for (LayerMarks lm : lms) {
            for (Mark m : lm.marks) cuts.add(off(m));
            if (lm.layer instanceof DrawLayerFactory.IncSearchLayer) {
                DrawLayerFactory.IncSearchLayer isl = (DrawLayerFactory.IncSearchLayer) lm.layer;
                cuts.add(isl.getOffset());
                cuts.add(isl.getOffset() + isl.getLength());
            }
        }
        Integer[] pts = cuts.subSet(p0, true, p1, true).toArray(new Integer[0]);
        int ti = 0;
        for (int i = 0; i + 1 < pts.length; i++) {
            int s = pts[i];
            int e = pts[i + 1];
            if (e <= s) continue;
            while (ti < toks.size() && toks.get(ti).end <= s) ti++;
            Tok tok = (ti < toks.size() && toks.get(ti).start <= s) ? toks.get(ti) : null;
            Ctx ctx = new Ctx();
            ctx.editorUI = eui;
            ctx.fore = defFore;
            ctx.font = defFont;
            ctx.fragOffset = s;
            ctx.fragLength = e - s;
            ctx.startOffset = p0;
            ctx.endOffset = p1;
            ctx.buffer = seg.array;
            ctx.bufferStart = ls - seg.offset;
            ctx.bol = (s == ls);
            ctx.eol = (e >= le);
            if (tok != null) {
                ctx.tokenID = tok.id;
                ctx.tcp = tok.tcp;
                ctx.tokenOffset = tok.start;
                ctx.tokenLength = tok.end - tok.start;
                Coloring c = coloringOf(eui, tok.id, tok.tcp);
                if (c != null) {
                    c.apply(ctx);
                }
            }
            for (LayerMarks lm : lms) {
                Mark best = null;
                int bestOff = -1;
                boolean lineLayer = lm.layer instanceof DrawLayerFactory.ColorLineLayer;
                for (Mark m : lm.marks) {
                    int mo = off(m);
                    if (mo < 0 || mo > s || (lineLayer && mo < ls)) continue;
                    boolean act = (m instanceof MarkFactory.DrawMark) && ((MarkFactory.DrawMark) m).getActivateLayer();
                    if (mo > bestOff || (mo == bestOff && act)) {
                        best = m;
                        bestOff = mo;
                    }
                }
                try {
                    if (lm.layer.isActive(ctx, (MarkFactory.DrawMark) best)) {
                        lm.layer.updateContext(ctx);
                    }
                } catch (RuntimeException ex) {
                    Utilities.annotateLoggable(ex);
                }
            }
            x = drawFragment(g, x, y, s, e, doc, ctx, compBack);
        }
        g.setFont(defFont);
        g.setColor(defFore);
        return x;
    }

    private int drawFragment(Graphics g, int x, int y, int s, int e, Document doc, Ctx ctx, Color compBack)
        throws BadLocationException {
        Segment text = new Segment();
        doc.getText(s, e - s, text);
        Font f = (ctx.font != null) ? ctx.font : g.getFont();
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();
        int w = javax.swing.text.Utilities.getTabbedTextWidth(text, fm, x, this, s);
        if (ctx.back != null && !ctx.back.equals(compBack)) {
            g.setColor(ctx.back);
            g.fillRect(x, y - fm.getAscent(), w, fm.getHeight());
        }
        if (ctx.top != null) {
            g.setColor(ctx.top);
            g.drawLine(x, y - fm.getAscent(), x + w - 1, y - fm.getAscent());
        }
        g.setColor(ctx.fore != null ? ctx.fore : getContainer().getForeground());
        int nx = javax.swing.text.Utilities.drawTabbedText(text, x, y, g, this, s);
        if (ctx.underline != null) {
            g.setColor(ctx.underline);
            g.drawLine(x, y + 1, nx - 1, y + 1);
        }
        if (ctx.strike != null) {
            g.setColor(ctx.strike);
            int sy = y - fm.getAscent() / 3;
            g.drawLine(x, sy, nx - 1, sy);
        }
        if (ctx.wave != null) {
            g.setColor(ctx.wave);
            for (int wx = x; wx < nx - 1; wx += 2) {
                g.drawLine(wx, y + 1 + ((wx / 2) % 2), wx + 2, y + 1 + (((wx + 2) / 2) % 2));
            }
        }
        return nx;
    }
}
