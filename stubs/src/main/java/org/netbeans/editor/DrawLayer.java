package org.netbeans.editor;

/**
 * Stands in for the early NetBeans editor library's DrawLayer: a layer that may change how each
 * fragment of text is drawn; it turns on and off at the draw marks carrying its name.
 */
public interface DrawLayer {

    String getName();

    boolean extendsEOL();

    boolean extendsEmptyLine();

    int getNextActivityChangeOffset();

    void setNextActivityChangeOffset(int nextActivityChangeOffset);

    void init(DrawContext ctx);

    boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark);

    void updateContext(DrawContext ctx);

    /** A layer with the plumbing done; subclasses give isActive and updateContext. */
    abstract class AbstractLayer implements DrawLayer {
        private final String name;
        private int nextActivityChangeOffset = Integer.MAX_VALUE;

        public AbstractLayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean extendsEOL() {
            return false;
        }

        public boolean extendsEmptyLine() {
            return false;
        }

        public int getNextActivityChangeOffset() {
            return nextActivityChangeOffset;
        }

        public void setNextActivityChangeOffset(int nextActivityChangeOffset) {
            this.nextActivityChangeOffset = nextActivityChangeOffset;
        }

        public void init(DrawContext ctx) {
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            return (mark != null) ? mark.getActivateLayer() : false;
        }

        public String toString() {
            return "Layer " + getName();
        }
    }

    /** A layer that applies a coloring while it is active. */
    abstract class ColoringLayer extends AbstractLayer {
        public ColoringLayer(String name) {
            super(name);
        }

        protected abstract Coloring getColoring(DrawContext ctx);

        public void updateContext(DrawContext ctx) {
            Coloring c = getColoring(ctx);
            if (c != null) {
                if (c.getForeColor() != null) ctx.setForeColor(c.getForeColor());
                if (c.getBackColor() != null) ctx.setBackColor(c.getBackColor());
                if (c.getFont() != null) ctx.setFont(c.getFont());
                if (c.getUnderlineColor() != null) ctx.setUnderlineColor(c.getUnderlineColor());
                if (c.getWaveUnderlineColor() != null) ctx.setWaveUnderlineColor(c.getWaveUnderlineColor());
                if (c.getStrikeThroughColor() != null) ctx.setStrikeThroughColor(c.getStrikeThroughColor());
                if (c.getTopBorderLineColor() != null) ctx.setTopBorderLineColor(c.getTopBorderLineColor());
            }
        }
    }
}
