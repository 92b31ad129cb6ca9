/*
 * Adds decoration-driven painting, corner legends, a status label and a Ctrl+C copy action to a
 * JUNG visualization viewer, and is confined to the Swing event thread. The constructor installs
 * render-context transformers for vertex fill, vertex outline paint and stroke, and edge paint and
 * stroke. Each paint transformer reads the Decoration held by a DecorationContainer, which may
 * also own a legend widget. A decoration is set through its container, which swaps listeners,
 * updates the transformer and legend, and repaints. Later decoration events and viewer change
 * events refresh the legends and repaint. Four ExpandableWidgets sit in the viewer's corners
 * through a GroupLayout, and print hides the collapsed ones while rendering.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.actions.CopyToClipboardAction;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.components.filters.EverythingRendererFilter;
import com.mathworks.toolbox.slproject.project.util.graph.components.filters.RendererFilter;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.picking.PickedInfo;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections15.Transformer;

import static com.mathworks.toolbox.slproject.project.util.graph.decorations.DecorationLegendWidget.Type.EDGE;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.DecorationLegendWidget.Type.VERTEX_FILL;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.DecorationUtils.find;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.DecorationUtils.findSourceVertices;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.Orientation.BOTTOM_LEFT;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.Orientation.BOTTOM_RIGHT;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.Orientation.TOP_LEFT;
import static com.mathworks.toolbox.slproject.project.util.graph.decorations.Orientation.TOP_RIGHT;

/**
 * Wraps a ComponentVisualizationViewer and adds decorations, legends, a status message
 * and a copy-to-clipboard accelerator.
 */
@ThreadCheck(access = OnlyEDT.class)
public class BaseGraphViewer<V, E> implements DecoratingGraphViewer<V, E>
{

    /**
     * The wrapped viewer. Its render context receives every transformer installed here, and its
     * layout holds the legends and the status label.
     */
    private final ComponentVisualizationViewer<V, E, ?> fViewer;
    private final JLabel fStatusMessage;
    /**
     * Holds one expandable widget per corner. The two top widgets are the legends of the fill and
     * edge containers. The two bottom widgets start empty and are filled through
     * setBottomLeftComponent and setBottomRightComponent.
     */
    private final Map<Orientation, ExpandableWidget> fWidgets;

    /**
     * The vertex fill and edge containers carry legends. The vertex outline container has none, so
     * its legend steps are skipped.
     */
    private final DecorationContainer<V> fVertexFillPaintContainer;
    private final DecorationContainer<V> fVertexDrawPaintContainer;
    private final DecorationContainer<E> fEdgePaintContainer;

    /**
     * Takes every default paint and stroke from a DefaultGraphViewerCustomization.
     */
    public BaseGraphViewer(ComponentVisualizationViewer<V, E, ?> componentVisualizationViewer)
    {
        this(componentVisualizationViewer, new DefaultGraphViewerCustomization());
    }

    public BaseGraphViewer(ComponentVisualizationViewer<V, E, ?> componentVisualizationViewer,
                           BaseGraphViewerCustomization customization)
    {
        fStatusMessage = new MJLabel();
        fWidgets = new EnumMap<Orientation, ExpandableWidget>(Orientation.class);

        fViewer = componentVisualizationViewer;

        fStatusMessage.setHorizontalAlignment(SwingConstants.CENTER);

        fStatusMessage.setName("statusMessage");

        // The bottom widgets start with a null title and component. They must be in the map before
        // layoutLegends runs, because it looks up all four corners and would fail on a missing
        // one.
        fWidgets.put(Orientation.BOTTOM_LEFT, new ExpandableWidget(Orientation.BOTTOM_LEFT, null, null));
        fWidgets.put(Orientation.BOTTOM_RIGHT, new ExpandableWidget(Orientation.BOTTOM_RIGHT, null, null));

        fVertexFillPaintContainer =
            setupVertexFillPaintTransformer(customization.getDefaultVertexFillPaint(),
                                            customization.getDefaultHighlightedVertexFillPaint());
        // The default draw paint is passed for both the plain and the highlighted case. A vertex
        // outline therefore changes colour only when the vertex is picked or when the decoration
        // supplies paints.
        fVertexDrawPaintContainer =
            setupVertexDrawPaintTransformer(customization.getDefaultVertexDrawPaint(),
                                            customization.getDefaultVertexDrawPaint(),
                                            customization.getSelectedVertexDrawPaint());
        // The stroke transformer reads fVertexDrawPaintContainer only at render time, so it sees
        // the container assigned on the previous statement.
        setupVertexDrawStrokeTransformer(customization.getDefaultVertexDrawStroke(),
                                         customization.getSelectedVertexDrawStroke(),
                                         customization.getHighlightedVertexDrawStroke());

        // The top-left legend, and the top-right one below, must be in the map before
        // layoutLegends runs.
        fWidgets.put(Orientation.TOP_LEFT, fVertexFillPaintContainer.fLegend.getWidget());

        // The highlighted edge stroke goes to the edge legend, and also to the edge stroke
        // transformer on the next statement.
        fEdgePaintContainer = setupEdgePaintTransformer(customization.getDefaultEdgePaint(),
                                                        customization.getHighlightedEdgeStroke());
        setupEdgeStrokeTransformer(customization.getDefaultEdgeStroke(), customization.getHighlightedEdgeStroke());

        fWidgets.put(Orientation.TOP_RIGHT, fEdgePaintContainer.fLegend.getWidget());

        layoutLegends();

        setupCopyToClipboardAccelerator();

        // Any change event from the viewer refreshes all three containers: legends are updated and
        // the viewer is repainted.
        componentVisualizationViewer.addChangeListener(new ChangeListener()
                                                       {
                                                           @Override
                                                           public void stateChanged(ChangeEvent changeEvent)
                                                           {
                                                               updateDecorations();
                                                           }
                                                       });
    }

    /**
     * On each axis a parallel group holds three parts: the top row or left column, the status
     * label, and the bottom row or right column. The corner widgets and the status label therefore
     * overlay the graph area. Widgets are capped at their preferred size. The gaps, which can
     * stretch from 0 to Integer.MAX_VALUE, absorb the spare space and push each widget into its
     * corner.
     */
    private void layoutLegends()
    {
        final GroupLayout layout = new GroupLayout(fViewer);
        fViewer.setLayout(layout);

        // Container gaps keep the widgets off the viewer's edges.
        layout.setAutoCreateContainerGaps(true);

        // Horizontally, each row is: left widget, stretchable gap, right widget. The status label
        // may grow to Short.MAX_VALUE wide, and because the constructor centres its text, the
        // message sits mid-width.
        layout.setHorizontalGroup(layout.createParallelGroup().addGroup(layout.createSequentialGroup()
                                                                               .addComponent(fWidgets.get(TOP_LEFT).getComponent(),
                                                                                             0,
                                                                                             GroupLayout.PREFERRED_SIZE,
                                                                                             GroupLayout.PREFERRED_SIZE)
                                                                               .addGap(0, 0, Integer.MAX_VALUE)
                                                                               .addComponent(fWidgets.get(TOP_RIGHT).getComponent(),
                                                                                             0,
                                                                                             GroupLayout.PREFERRED_SIZE,
                                                                                             GroupLayout.PREFERRED_SIZE))
                                           .addComponent(fStatusMessage,
                                                         0,
                                                         GroupLayout.PREFERRED_SIZE,
                                                         Short.MAX_VALUE)
                                           .addGroup(layout.createSequentialGroup()
                                                         .addComponent(fWidgets.get(BOTTOM_LEFT).getComponent(),
                                                                       0,
                                                                       GroupLayout.PREFERRED_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE)
                                                         .addGap(0, 0, Integer.MAX_VALUE)
                                                         .addComponent(fWidgets.get(BOTTOM_RIGHT).getComponent(),
                                                                       0,
                                                                       GroupLayout.PREFERRED_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE)));

        // Vertically, each column is: top widget, stretchable gap, bottom widget. For example,
        // TOP_LEFT is pinned to the top and BOTTOM_LEFT to the bottom of the left side.
        layout.setVerticalGroup(layout.createParallelGroup().addGroup(layout.createSequentialGroup()
                                                                               .addComponent(fWidgets.get(TOP_LEFT).getComponent(),
                                                                                             GroupLayout.DEFAULT_SIZE,
                                                                                             GroupLayout.PREFERRED_SIZE,
                                                                                             GroupLayout.PREFERRED_SIZE)
                                                                               .addGap(0, 0, Integer.MAX_VALUE)
                                                                               .addComponent(fWidgets.get(BOTTOM_LEFT).getComponent(),
                                                                                             GroupLayout.DEFAULT_SIZE,
                                                                                             GroupLayout.PREFERRED_SIZE,
                                                                                             GroupLayout.PREFERRED_SIZE))
                                           .addComponent(fStatusMessage)
                                           .addGroup(layout.createSequentialGroup()
                                                         .addComponent(fWidgets.get(TOP_RIGHT).getComponent(),
                                                                       GroupLayout.DEFAULT_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE)
                                                         .addGap(0, 0, Integer.MAX_VALUE)
                                                         .addComponent(fWidgets.get(BOTTOM_RIGHT).getComponent(),
                                                                       GroupLayout.DEFAULT_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE)));
    }

    /**
     * Registered with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Ctrl+C fires when the viewer or any
     * component inside it has focus. The action receives this wrapper, not the raw viewer.
     */
    private void setupCopyToClipboardAccelerator() {
        fViewer.registerKeyboardAction(new CopyToClipboardAction(this, null),
                                       KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                                       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private DecorationLegendWidget.Callback<V> createVertexLegendCallback()
    {
        return new DecorationLegendWidget.Callback<V>()
        {
            @Override
            public void paintSelected(Decoration<V, Paint> decoration, Paint paint)
            {
                // Groups every graph vertex by the paint the decoration gives it. The vertices
                // under the chosen legend paint then become the picked vertex set.
                Map<Paint, Collection<V>> paintVerticies = find(fViewer.getGraphLayout()
                                                                          .getGraph()
                                                                          .getVertices(), decoration);
                fViewer.getRenderContext().getPickedVertexState().setPicked(paintVerticies.get(paint));
            }
        };
    }

    private DecorationLegendWidget.Callback<E> createEdgeLegendCallback()
    {
        return new DecorationLegendWidget.Callback<E>()
        {
            @Override
            public void paintSelected(Decoration<E, Paint> decoration, Paint paint)
            {
                // The map built by findSourceVertices is keyed by paint and holds vertices. The
                // vertices under the chosen paint become the picked vertex set, so choosing an
                // edge colour in the legend selects vertices, not edges.
                Map<Paint, Collection<V>> paintEdges = findSourceVertices(fViewer.getGraphLayout()
                                                                                 .getGraph(), decoration);
                fViewer.getRenderContext().getPickedVertexState().setPicked(paintEdges.get(paint));
            }
        };
    }

    /**
     * Built without picked info, so picking never changes a vertex's fill. Only the decoration or
     * the two default paints apply.
     */
    private DecorationContainer<V> setupVertexFillPaintTransformer(Paint paint, Paint highlight)
    {
        final DecorationTransformer<V> transformer = new DecorationTransformer<V>(paint, highlight);
        final DecorationLegendWidget<V> legend =
            new DecorationLegendWidget<V>(createVertexLegendCallback(), TOP_LEFT, VERTEX_FILL, null);
        fViewer.getRenderContext().setVertexFillPaintTransformer(transformer);
        // Gives the legend component a fixed name, as the status label has, so it can be looked up
        // by name.
        legend.getWidget().getComponent().setName("VertexFillPaintLegend");
        return new DecorationContainer<V>(transformer, legend);
    }

    private DecorationContainer<V> setupVertexDrawPaintTransformer(final Paint defaultPaint,
                                                                   final Paint highlightedPaint,
                                                                   final Paint selectedPaint)
    {
        // Picked vertices get selectedPaint ahead of any decoration paint.
        final DecorationTransformer<V> transformer =
            new DecorationTransformer<V>(defaultPaint, highlightedPaint, fViewer.getPickedVertexState(), selectedPaint);
        fViewer.getRenderContext().setVertexDrawPaintTransformer(transformer);
        return new DecorationContainer<V>(transformer, null);
    }

    private void setupVertexDrawStrokeTransformer(final Stroke defaultStroke,
                                                  final Stroke selectedStroke,
                                                  final Stroke highlightedStroke)
    {
        // Checks run in this order. A picked vertex gets the selected stroke. Otherwise, any
        // non-null result from the outline decoration gives the highlighted stroke, even an empty
        // list and whether or not the decoration is enabled. Otherwise the default stroke applies.
        final Transformer<V, Stroke> strokeTransformer = new Transformer<V, Stroke>()
        {
            @Override
            public Stroke transform(V v)
            {
                if(fViewer.getPickedVertexState().isPicked(v)) {
                    return selectedStroke;
                } else if(fVertexDrawPaintContainer.getDecoration() != null &&
                          fVertexDrawPaintContainer.getDecoration().transform(v) != null) {
                    return highlightedStroke;
                } else {
                    return defaultStroke;
                }
            }
        };
        fViewer.getRenderContext().setVertexStrokeTransformer(strokeTransformer);
    }

    private DecorationContainer<E> setupEdgePaintTransformer(Paint paint, final Stroke highlightedStroke)
    {
        // All three paint slots get the same paint. Picked edges, and edges an enabled decoration
        // leaves unpainted, keep the default colour; only the decoration's own paints change an
        // edge's colour.
        final DecorationTransformer<E> transformer = new DecorationTransformer<E>(paint,
                                                                                  paint,
                                                                                  fViewer.getPickedEdgeState(),
                                                                                  paint);
        final DecorationLegendWidget<E> legend =
            new DecorationLegendWidget<E>(createEdgeLegendCallback(), TOP_RIGHT, EDGE, highlightedStroke);
        fViewer.getRenderContext().setEdgeDrawPaintTransformer(transformer);
        legend.getWidget().getComponent().setName("EdgePaintLegend");
        return new DecorationContainer<E>(transformer, legend);
    }

    private void setupEdgeStrokeTransformer(final Stroke defaultStroke, final Stroke highlightedStroke)
    {
        final Transformer<E, Stroke> strokeTransformer = new Transformer<E, Stroke>()
        {
            @Override
            public Stroke transform(E e)
            {
                // Returns the highlighted stroke only when the edge decoration gives at least one
                // paint. A null or empty list, or no decoration at all, gives the default stroke.
                // The decoration's enabled flag is not consulted here.
                if (fEdgePaintContainer.getDecoration() != null) {
                    final List<Paint> paints = fEdgePaintContainer.getDecoration().transform(e);

                    if (paints != null && !paints.isEmpty()) {
                        return highlightedStroke;
                    }
                }

                return defaultStroke;
            }
        };

        fViewer.getRenderContext().setEdgeStrokeTransformer(strokeTransformer);
    }

    /**
     * Returns the wrapped viewer itself, with the legends already laid out inside it.
     */
    @Override
    public VisualizationViewer<V, E> getComponent()
    {
        return fViewer;
    }

    @Override
    public Decoration<V, Paint> getVertexFillPaintDecoration()
    {
        return fVertexFillPaintContainer.getDecoration();
    }

    @Override
    public void setVertexFillPaintDecoration(Decoration<V, Paint> decoration)
    {
        // The container disables and unhooks the old decoration, enables the new one and repaints.
        // Passing null clears the fill decoration.
        fVertexFillPaintContainer.setDecoration(decoration);
    }

    @Override
    public Decoration<V, Paint> getVertexDrawPaintDecoration()
    {
        return fVertexDrawPaintContainer.getDecoration();
    }

    @Override
    public void setVertexDrawPaintDecoration(Decoration<V, Paint> decoration)
    {
        // Same container path as the fill decoration. No legend is updated here, because the
        // outline container has none.
        fVertexDrawPaintContainer.setDecoration(decoration);
    }

    @Override
    public Decoration<E, Paint> getEdgePaintDecoration()
    {
        return fEdgePaintContainer.getDecoration();
    }

    @Override
    public void setEdgePaintDecoration(Decoration<E, Paint> decoration)
    {
        fEdgePaintContainer.setDecoration(decoration);
    }

    @Override
    public void setBottomLeftComponent(String title, JComponent component)
    {
        fWidgets.get(BOTTOM_LEFT).setComponent(title, component);
    }

    @Override
    public void setBottomRightComponent(String title, JComponent component)
    {
        fWidgets.get(BOTTOM_RIGHT).setComponent(title, component);
    }

    /**
     * Works for the four corners the constructor puts into fWidgets.
     */
    @Override
    public boolean isExpanded(Orientation location)
    {
        return fWidgets.get(location).isExpanded();
    }

    @Override
    public void setExpanded(Orientation location, boolean expand)
    {
        fWidgets.get(location).setExpanded(expand);
    }

    @Override
    public void setStatusMessage(String status)
    {
        fStatusMessage.setText(status);
        // A null status hides the label. Any non-null text, even an empty string, keeps it
        // visible.
        fStatusMessage.setVisible(status != null);
    }

    @Override
    public void print(Graphics2D g)
    {
        // Records, per corner, whether its widget is visible but collapsed. Only those widgets are
        // hidden while printing. Expanded legends appear in the output, and widgets that are
        // already hidden stay hidden.
        final Map<Orientation, Boolean> toclose = new EnumMap<Orientation, Boolean>(Orientation.class);

        for(Map.Entry<Orientation, ExpandableWidget> entry : fWidgets.entrySet())
        {
            final ExpandableWidget target = entry.getValue();
            final boolean tempclose = target.getComponent().isVisible() && !target.isExpanded();
            toclose.put(entry.getKey(), tempclose);
        }

        // The current filter is saved so the finally block can put it back after printing with
        // EverythingRendererFilter.
        final RendererFilter initialFilter = fViewer.getRenderContext().getRendererFilter();
        // Because this is a finally block, the filter and widget visibility are restored even if
        // printing throws.
        try {
            //Temporarily close legend
            for(Map.Entry<Orientation, Boolean> entry : toclose.entrySet()) {
                if(entry.getValue()) {
                    fWidgets.get(entry.getKey()).getComponent().setVisible(false);
                }
            }
            //Render everything
            fViewer.getRenderContext().setRendererFilter(new EverythingRendererFilter());
            //Call in to print
            fViewer.print(g);
        } finally {
            //Restore renderer filter and legend visibility
            fViewer.getRenderContext().setRendererFilter(initialFilter);
            // Shows again exactly the widgets hidden above, using the same recorded flags.
            for(Map.Entry<Orientation, Boolean> entry : toclose.entrySet()) {
                if(entry.getValue()) {
                    fWidgets.get(entry.getKey()).getComponent().setVisible(true);
                }
            }
        }
    }

    /**
     * Each update refreshes a legend if there is one and repaints, so one change produces three
     * repaint requests.
     */
    private void updateDecorations()
    {
        fVertexFillPaintContainer.update();
        fVertexDrawPaintContainer.update();
        fEdgePaintContainer.update();
    }

    /**
     * Keeps one paint transformer, an optional legend and the current decoration in step. It also
     * listens to that decoration for changes.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private class DecorationContainer<I>
    {

        private final DecorationTransformer<I> fTransformer;
        private final DecorationLegendWidget<I> fLegend;
        /**
         * Created once per container and reused, so removeDecorationListener in setDecoration
         * removes the same instance that was added.
         */
        private final DecorationListener fListener;
        private Decoration<I, Paint> fDecoration;

        private DecorationContainer(DecorationTransformer<I> transformer, DecorationLegendWidget<I> legend)
        {
            fLegend = legend;
            fTransformer = transformer;
            // Both notifications take the same path: an update posted to the event queue.
            fListener = new DecorationListener()
            {
                @Override
                public void enabled(boolean enabled)
                {
                    updated();
                }

                @Override
                public void updated()
                {
                    // invokeLater runs update on the EDT after the current event. Notifications
                    // from any thread therefore never touch the legend or repaint off the EDT.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Deferred to the EDT.
                            update();
                        }
                    });
                }
            };
        }

        /**
         * Pushes the current decoration, possibly null, to the legend and repaints. It leaves the
         * transformer alone, since setDecoration already gave it the same decoration.
         */
        public void update()
        {
            if (fLegend != null) {
                fLegend.setDecoration(getDecoration());
            }
            fViewer.repaint();
        }

        public Decoration<I, Paint> getDecoration()
        {
            return fDecoration;
        }

        /**
         * Steps run in order: detach the old decoration, point the transformer and legend at the
         * new one, store it, then attach and enable it. Passing the same decoration again disables
         * and re-enables it. The listener is added before setEnabled(true), so this container
         * hears any notification that enabling sends.
         */
        public void setDecoration(final Decoration<I, Paint> decoration)
        {
            // Cleanup after existing decoration.
            if (fDecoration != null) {
                // The old decoration is disabled before its listener is removed, so any
                // notification it sends still reaches this container. The update that notification
                // schedules runs later and shows whichever decoration is current by then.
                fDecoration.setEnabled(false);
                fDecoration.removeDecorationListener(fListener);
            }

            fTransformer.setDecoration(decoration);
            if (fLegend != null) {
                fLegend.setDecoration(decoration);
            }
            fDecoration = decoration;

            // Apply new decoration.
            if (fDecoration != null) {
                fDecoration.addDecorationListener(fListener);
                fDecoration.setEnabled(true);
            }

            fViewer.repaint();
        }

    }

    /**
     * Maps each element to a single Paint. A picked element gets the picked paint, an element
     * under an enabled decoration gets paint from that decoration, and any other element gets the
     * default paint.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private static class DecorationTransformer<I> implements Transformer<I, Paint>
    {

        private final Paint fDefault;
        private final Paint fDefaultHighlight;
        private final PickedInfo<I> fPickedInfo;
        private final Paint fPickedOutput;

        private Decoration<I, Paint> fDecoration;

        /**
         * Without picked info, the picked check in transform never applies.
         */
        DecorationTransformer(Paint defaultPaint, Paint defaultHighlight)
        {
            this(defaultPaint, defaultHighlight, null, null);
        }

        DecorationTransformer(Paint defaultPaint,
                              Paint defaultHighlight,
                              PickedInfo<I> pickedInfo,
                              Paint pickedOutput)
        {
            fDefault = defaultPaint;
            fDefaultHighlight = defaultHighlight;
            fPickedInfo = pickedInfo;
            fPickedOutput = pickedOutput;
        }

        public void setDecoration(Decoration<I, Paint> decoration)
        {
            this.fDecoration = decoration;
        }

        @Override
        public Paint transform(I element)
        {
            // fPickedInfo is null for the fill transformer, so that transformer goes straight to
            // the decoration check.
            if (fPickedInfo != null && fPickedInfo.isPicked(element)) {
                return fPickedOutput;
            } else if (fDecoration != null && fDecoration.isEnabled()) {
                final List<Paint> paints = fDecoration.transform(element);
                if (paints != null && !paints.isEmpty()) {
                    // One paint is returned as is. Two or more, for example [red, blue], are
                    // combined into a single StripePaint.
                    if (paints.size() == 1) {
                        return paints.get(0);
                    } else {
                        return new StripePaint(paints);
                    }
                } else {
                    // An enabled decoration that gives this element null or an empty list yields
                    // the highlight default. Elements outside the decoration thus differ from the
                    // no-decoration case, which yields fDefault.
                    return fDefaultHighlight;
                }
            } else {
                return fDefault;
            }
        }


    }

}
