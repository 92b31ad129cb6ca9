package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import edu.uci.ics.jung.graph.Graph;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Paint;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Decoration utilities.
 */
public class DecorationUtils {

    /** Spacing around text in buttons. */
    private static final Insets MARGIN = new Insets(0, 0, 0, 0);

    private DecorationUtils() {
    }

    /**
     * Configure a button to look like toolbar buttons.
     *
     * @param button      the button
     * @param leftAligned <code>true</code> if the button should be aligned to the left, <code>false</code> if it should be
     *                    aligned to the right
     */
    public static void configureButton(final MJButton button, final boolean leftAligned) {
        // Runs first so that the settings below take precedence over the toolbar defaults.
        MJToolBar.configureButton(button);
        button.unHideText();
        button.setMargin(MARGIN);
        button.setOpaque(false);
        button.setHorizontalAlignment(leftAligned ? SwingConstants.LEADING : SwingConstants.TRAILING);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Set the name to be the text, stripping off HTML markup or anything in parentheses
        button.setName(StringEscapeUtils.unescapeHtml(button.getText().replaceAll("<.*?>|\\(.*?\\)", "").trim()));
    }

    /**
     * Compile map of all the items that have each paint.
     *
     * @param items      the items to parse through
     * @param decoration the decoration to apply to each item
     * @param <I>        the item type
     * @return a map of the items labeled by each paint
     */
    public static <I> Map<Paint, Collection<I>> find(final Collection<I> items, final Decoration<I, Paint> decoration) {
        // The lazy map creates an empty list on the first get of any paint, so get never returns
        // null here. Items whose transform is null are skipped. A paint repeated in one item's
        // list adds that item once per repeat.
        final Map<Paint, Collection<I>> paintsToItems = createLazyMap();
        for (final I item : items) {
            final List<Paint> paints = decoration.transform(item);
            if (paints != null) {
                for (final Paint paint : paints) {
                    paintsToItems.get(paint).add(item);
                }
            }
        }
        return paintsToItems;
    }

    /**
     * Compile map of the source vertices of edges that have each paint.
     *
     * @param graph      the graph
     * @param decoration the decoration to apply to each edge
     * @param <V>        the vertex type
     * @param <E>        the edge type
     * @return a map of the items labeled by each paint
     */
    public static <V, E> Map<Paint, Collection<V>> findSourceVertices(final Graph<V, E> graph, final Decoration<E, Paint> decoration) {
        final Map<Paint, Collection<V>> paintsToVertices = createLazyMap();
        final Collection<E> edges = graph.getEdges();
        for (final E edge : edges) {
            final List<Paint> paints = decoration.transform(edge);
            if (paints != null) {
                // The source is added once per matching edge, so a vertex with several edges of
                // the same paint appears several times.
                final V source = graph.getSource(edge);
                for (final Paint paint : paints) {
                    paintsToVertices.get(paint).add(source);
                }
            }
        }
        return paintsToVertices;
    }

    /**
     * Reading an absent key from the returned map inserts an empty list for it, so callers must
     * treat empty lists as absent.
     */
    private static <V> Map<Paint, Collection<V>> createLazyMap() {
        return LazyMap.decorate(new HashMap<Paint, Collection<V>>(), new Factory<Collection<V>>() {
            @Override
            public Collection<V> create() {
                return new LinkedList<V>();
            }
        });
    }
}
