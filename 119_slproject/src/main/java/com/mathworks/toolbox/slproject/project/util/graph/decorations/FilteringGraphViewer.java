/*
 * Wraps another DecoratingGraphViewer so that vertex-fill and edge-paint decorations are replaced
 * by FilteredDecoration wrappers before being passed on. Each wrapper's getDescriptions scans the
 * viewer's current graph for the items each paint is applied to. It drops paints that no item uses
 * and adds each remaining paint's item count to its description as gray HTML text. Edge legends
 * show the count before the description and vertex legends after it; all other calls pass through
 * GraphViewerDecorator unchanged.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import java.awt.Color;
import java.awt.Paint;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections15.Transformer;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Filtering graph viewer.
 * <p/>
 * Wraps the decorations so that their descriptions only list paints in use, with a count of the items using each.
 */
public class FilteringGraphViewer<V, E> extends GraphViewerDecorator<V, E> {

    /**
     * Written into the HTML descriptions as a hex colour for the item counts.
     */
    private static final Color COUNT_COLOR = Color.GRAY;

    public FilteringGraphViewer(final DecoratingGraphViewer<V, E> delegate) {
        super(delegate);
    }

    @Override
    public void setVertexFillPaintDecoration(Decoration<V, Paint> decoration) {
        // A null decoration is passed on unwrapped, so clearing the decoration still works.
        if (decoration != null) {
            decoration = new FilteredDecoration<V>(decoration, new Transformer<Decoration<V, Paint>, Map<Paint, Collection<V>>>() {
                @Override
                public Map<Paint, Collection<V>> transform(final Decoration<V, Paint> decoration) {
                    // The graph is read on every getDescriptions call, so the counts reflect the
                    // graph when the legend is built, not when the decoration was set.
                    return DecorationUtils.find(getComponent().getGraphLayout().getGraph().getVertices(), decoration);
                }
            }, false);
        }
        super.setVertexFillPaintDecoration(decoration);
    }

    @Override
    public void setEdgePaintDecoration(Decoration<E, Paint> decoration) {
        if (decoration != null) {
            // Here true puts the count before the description; the vertex wrapper above passes
            // false to put it after.
            decoration = new FilteredDecoration<E>(decoration, new Transformer<Decoration<E, Paint>, Map<Paint, Collection<E>>>() {
                @Override
                public Map<Paint, Collection<E>> transform(final Decoration<E, Paint> decoration) {
                    return DecorationUtils.find(getComponent().getGraphLayout().getGraph().getEdges(), decoration);
                }
            }, true);
        }
        super.setEdgePaintDecoration(decoration);
    }

    /**
     * Filtered decoration.
     */
    private static class FilteredDecoration<I> extends DecorationDecorator<I, Paint> {

        /** Map from decoration to paints to items transformer */
        private final Transformer<Decoration<I, Paint>, Map<Paint, Collection<I>>> fTransformer;

        /**
         * True to put the count before the description, false to put it after.
         */
        private final boolean fLeft;

        private FilteredDecoration(final Decoration<I, Paint> delegate,
                                   final Transformer<Decoration<I, Paint>, Map<Paint, Collection<I>>> transformer,
                                   final boolean left) {
            super(delegate);
            fTransformer = transformer;
            fLeft = left;
        }

        @Override
        public Map<Paint, String> getDescriptions() {
            final Map<Paint, String> originalDescriptions = super.getDescriptions();
            // A LinkedHashMap keeps the delegate's order of descriptions, so the legend lists
            // paints in the same order, minus the unused ones.
            final Map<Paint, String> filteredDescriptions = new LinkedHashMap<Paint, String>();

            // Add a map of paints to the various items that use them
            final Map<Paint, Collection<I>> paintsToItems = fTransformer.transform(this);

            // Filter the map
            for (final Map.Entry<Paint, String> entry : originalDescriptions.entrySet()) {
                final Paint paint = entry.getKey();
                // DecorationUtils.find returns a lazy map, so getting an unused paint adds and
                // returns an empty list; the isEmpty test is what drops such paints.
                final Collection<? extends Object> items = paintsToItems.get(paint);
                if (items != null && !items.isEmpty()) {
                    final String description = entry.getValue();

                    final int count = items.size();
                    // Masking with 0xffffff drops the alpha byte; Color.GRAY is (128, 128, 128),
                    // giving "#808080".
                    final String color = String.format("#%06X", (0xffffff & COUNT_COLOR.getRGB()));
                    // Add the size of each collection in parentheses
                    final String newDescription;
                    if (fLeft) {
                        // The description is escaped so characters like & and < show literally.
                        // For example, "Foo & Bar" with 3 items becomes "<html><font
                        // color=#808080>(3)</font> Foo &amp; Bar</html>".
                        newDescription = String.format("<html><font color=%s>(%d)</font> %s</html>", color, count, StringEscapeUtils.escapeHtml(description));
                    } else {
                        // For example, "Foo & Bar" with 3 items becomes "<html>Foo &amp; Bar <font
                        // color=#808080>(3)</font></html>".
                        newDescription = String.format("<html>%s <font color=%s>(%d)</font></html>", StringEscapeUtils.escapeHtml(description), color, count);
                    }
                    filteredDescriptions.put(paint, newDescription);
                }
            }

            // Holds only paints used by at least one item; if none are used it is empty, and the
            // legend widget then hides itself.
            return filteredDescriptions;
        }
    }
}
