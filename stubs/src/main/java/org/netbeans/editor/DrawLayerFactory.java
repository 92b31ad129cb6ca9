package org.netbeans.editor;

import java.awt.Color;

/** Stands in for the early NetBeans editor library's DrawLayerFactory: the library's standard layers. */
public class DrawLayerFactory {
    public static final String SYNTAX_LAYER_NAME = "syntax-layer";
    public static final int SYNTAX_LAYER_VISIBILITY = 1000;
    public static final String ANNOTATION_LAYER_NAME = "annotation-layer";
    public static final int ANNOTATION_LAYER_VISIBILITY = 2000;
    public static final String HIGHLIGHT_SEARCH_LAYER_NAME = "highlight-search-layer";
    public static final int HIGHLIGHT_SEARCH_LAYER_VISIBILITY = 9000;
    public static final String INC_SEARCH_LAYER_NAME = "inc-search-layer";
    public static final int INC_SEARCH_LAYER_VISIBILITY = 9500;
    public static final String BLOCK_SEARCH_LAYER_NAME = "block-search-layer";
    public static final int BLOCK_SEARCH_LAYER_VISIBILITY = 8500;
    public static final String SELECTION_LAYER_NAME = "selection-layer";
    public static final int SELECTION_LAYER_VISIBILITY = 10000;
    public static final String GUARDED_LAYER_NAME = "guarded-layer";
    public static final int GUARDED_LAYER_VISIBILITY = 1400;
    public static final String CARET_LAYER_NAME = "caret-layer";
    public static final int CARET_LAYER_VISIBILITY = 10100;
    public static final String HIGHLIGHT_ROW_LAYER_NAME = "highlight-row-layer";
    public static final int HIGHLIGHT_ROW_LAYER_VISIBILITY = 500;

    private DrawLayerFactory() {
    }

    /** Colors the rows holding the caret or the marks. */
    public static abstract class ColorLineLayer extends DrawLayer.AbstractLayer {
        private final Coloring coloring;

        public ColorLineLayer(String name) {
            this(name, null);
        }

        public ColorLineLayer(String name, Coloring coloring) {
            super(name);
            this.coloring = coloring;
        }

        public boolean extendsEOL() {
            return true;
        }

        protected Coloring getColoring(DrawContext ctx) {
            return coloring;
        }

        public void updateContext(DrawContext ctx) {
            Coloring c = getColoring(ctx);
            if (c != null) {
                if (c.getForeColor() != null) ctx.setForeColor(c.getForeColor());
                if (c.getBackColor() != null) ctx.setBackColor(c.getBackColor());
                if (c.getFont() != null) ctx.setFont(c.getFont());
            }
        }
    }

    /** Marks the text found by incremental search. */
    public static class IncSearchLayer extends DrawLayer.AbstractLayer {
        /** The coloring last applied. */
        protected Coloring coloring;
        private int offset;
        private int length;
        private boolean enabled;

        public IncSearchLayer() {
            this(INC_SEARCH_LAYER_NAME);
        }

        protected IncSearchLayer(String name) {
            super(name);
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setArea(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            if (!enabled) return false;
            int p = ctx.getFragmentOffset();
            return p >= offset && p < offset + length;
        }

        protected Coloring getColoring(DrawContext ctx) {
            Object c = SettingsUtil.getColoring(ctx.getEditorUI().getKitClass(), "inc-search", false);
            return (c instanceof Coloring) ? (Coloring) c : null;
        }

        public void updateContext(DrawContext ctx) {
            coloring = getColoring(ctx);
            if (coloring != null) {
                coloring.apply(ctx);
            }
        }
    }

    /** Colors the character at the caret (e.g. a matching brace). */
    public static class CaretLayer extends DrawLayer.AbstractLayer {
        public CaretLayer() {
            super(CARET_LAYER_NAME);
        }

        protected Coloring getColoring(DrawContext ctx) {
            return null;
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            return (mark != null) && mark.getActivateLayer();
        }

        public void updateContext(DrawContext ctx) {
            Coloring c = getColoring(ctx);
            if (c != null) {
                Color f = c.getForeColor();
                if (f != null) ctx.setForeColor(f);
                if (c.getBackColor() != null) ctx.setBackColor(c.getBackColor());
            }
        }
    }
}
