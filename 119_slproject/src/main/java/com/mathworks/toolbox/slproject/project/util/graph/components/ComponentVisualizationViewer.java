/*
 * Displays a graph whose vertices carry components, built on the JUNG viewer. The constructor
 * installs a component-aware render context and renderer, rounds the view transform, and sets up
 * picking and zoom. It also hooks listeners so cached edge shapes are dropped when expansion
 * state, the layout transform or the model changes. Painting toggles font fractional metrics by
 * zoom level and can draw an FPS, zoom and count overlay.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.graph.SimpleVisualizationModel;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.ComponentRenderer;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.ZoomControl;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.ZoomScalingControl;
import com.mathworks.toolbox.slproject.project.util.graph.util.AverageFPSCalculator;
import com.mathworks.toolbox.slproject.project.util.graph.util.MutablePickedGroup;
import com.mathworks.toolbox.slproject.project.util.graph.util.NullPickedGroup;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.StaticLayout;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.BasicVisualizationServer;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.renderers.Renderer;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections15.Transformer;

/**
 * Visualization viewer for components.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ComponentVisualizationViewer<V, E, C> extends VisualizationViewer<V, E> {

    static {
        // Runs once when the class loads, registering the base server type with the preference
        // utilities.
        ComponentPreferenceUtils.addManagedComponentType(BasicVisualizationServer.class);
    }

    // Whether to display statistics.
    private static volatile boolean sDisplayStatistics = false;

    /** Average frames per second of recent paint calls. */
    private final AverageFPSCalculator fFPS = new AverageFPSCalculator(20);

    /**
     * Wraps the render context that the superclass created, and stays the viewer's context because
     * setRenderContext is ignored afterwards.
     */
    private final ComponentRenderContext<V,E,C> fRenderContext;
    private final ComponentRenderer<V,E,C> fRenderer;
    private final ZoomScalingControl<V,E> fZoomControl;

    /**
     * Creates an instance with an empty static graph layout.
     */
    public ComponentVisualizationViewer() {
        // Starts with an empty directed multigraph laid out statically.
        this(new StaticLayout<V, E>(new DirectedSparseMultigraph<V,E>()));
    }

    /**
     * Creates an instance for the specified graph layout.
     */
    public ComponentVisualizationViewer(Layout<V,E> initialLayout) {
        super(new SimpleVisualizationModel<V,E>(initialLayout));
        // The superclass's setRenderContext is called directly because this class's override does
        // nothing. The render context and renderer must exist before the setup calls below, which
        // read both.
        fRenderContext = new PluggableComponentRenderContext<V,E,C>(super.getRenderContext());
        super.setRenderContext(fRenderContext);
        fRenderer = new ComponentRenderer<V,E,C>();
        super.setRenderer(fRenderer);
        fZoomControl = new ZoomScalingControl<V,E>(this);

        setupMultiLayerTransformer();
        setupRenderContext();
        addRepaintListeners();
        // Centering and scaling waits until the first resize, when the viewer has a real size.
        addOneTimeResizeListener();
    }

    /**
     * The flag is static, so it turns the overlay on or off for every instance at once.
     */
    public static void setDisplayStatistics(final boolean displayStatistics) {
        sDisplayStatistics = displayStatistics;
    }

    public ZoomControl<V> getZoomControl() {
        return fZoomControl;
    }

    @Override
    public void setGraphLayout(Layout<V,E> layout) {
        super.setGraphLayout(layout);
        fRenderer.getVertexRenderer().clearCache();
        fRenderer.getEdgeRenderer().clearCache();
        fRenderContext.getParallelEdgeIndexFunction().reset();
        fZoomControl.updateMinimumZoom();
        fireStateChanged();
    }

    public ComponentRenderContext<V,E,C> getRenderContext() {
        return fRenderContext;
    }

    @Override
    public void setRenderContext(RenderContext<V, E> renderContext) {
        // Do nothing
    }

    public ComponentRenderer<V, E, C> getRenderer() {
        return fRenderer;
    }

    @Override
    public void setRenderer(Renderer<V, E> r) {
        // Do nothing
    }

    public void setVertexToolTipTransformer(Transformer<V,String> vts) {
        // Keeps the component render context and the superclass holding the same tooltip
        // transformer.
        fRenderContext.setVertexTooltipTransformer(vts);
        super.setVertexToolTipTransformer(vts);
    }

    public void setEdgeToolTipTransformer(Transformer<E,String> ets) {
        fRenderContext.setEdgeTooltipTransformer(ets);
        super.setEdgeToolTipTransformer(ets);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        try {
            final long startTime = System.nanoTime();

            // Work out whether to use fractional metrics or not.
            Map renderingHints = getRenderingHints();
            // Past the zoom crossover fractional metrics are switched off, and below it they are
            // on.
            renderingHints.put(
                    RenderingHints.KEY_FRACTIONALMETRICS,
                    fZoomControl.isPastCrossover() ?
                            RenderingHints.VALUE_FRACTIONALMETRICS_OFF :
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            setRenderingHints(renderingHints);

            // Paint the graph, reverting back to what the user wanted
            Graphics2D g2 = (Graphics2D) graphics;
            // The graphics' own hint is saved before the superclass paints with the viewer's
            // hints, then put back afterwards. A missing hint is restored as the default value.
            Object existingHint = g2.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
            if (existingHint == null) {
                existingHint = RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT;
            }
            super.paintComponent(graphics);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, existingHint);

            if (sDisplayStatistics) {
                fFPS.add(System.nanoTime() - startTime);
                paintStatistics(graphics);
            }
        }
        catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    private void paintStatistics(Graphics graphics) {
        // The overlay is drawn in black, and the caller's colour is restored after it.
        final Color originalColor = graphics.getColor();
        graphics.setColor(Color.BLACK);
        paintStatistics(graphics,
                String.format("FPS: %.1f", fFPS.getAverage()),
                String.format("Zoom: %.2f", fRenderContext.getMultiLayerTransformer().getTransformer(Layer.VIEW).getScaleX()),
                String.format("Edges: %d", getGraphLayout().getGraph().getEdgeCount()),
                String.format("Vertices: %d", getGraphLayout().getGraph().getVertexCount()));
        graphics.setColor(originalColor);
    }

    private void paintStatistics(Graphics graphics, String... strings) {
        // Draws each string one line above the previous, starting from the bottom edge, at an x
        // offset of one line height. For example, with height 400 and a line height of 15, FPS
        // lands at y = 385, Zoom at 370, Edges at 355 and Vertices at 340.
        int height = getHeight();
        final int vSpace = graphics.getFontMetrics().getHeight();
        for (String string : strings) {
            height -= vSpace;
            graphics.drawString(string, vSpace, height);
        }
    }

    private void setupMultiLayerTransformer() {
        final MultiLayerTransformer transformer = fRenderContext.getMultiLayerTransformer();
        final MutableTransformer viewTransformer = transformer.getTransformer(Layer.VIEW);
        // Replaces the view layer with a rounding wrapper around its existing transformer.
        transformer.setTransformer(Layer.VIEW, new RoundingMutableTransformer(viewTransformer));
    }

    private void setupRenderContext() {
        // Vertex picks go into a mutable group, while edge picks use a null group.
        setPickedVertexState(new MutablePickedGroup<V>());
        setPickedEdgeState(new NullPickedGroup<E>());
        setPickSupport(new ComponentPickSupport<V,E>(this));

        // The renderer's vertex and edge renderers double as shape transformers, so picking tests
        // the same shapes that are drawn.
        fRenderContext.setVertexShapeTransformer(fRenderer.getVertexRenderer());
        fRenderContext.setEdgeShapeTransformer(fRenderer.getEdgeRenderer());
        fRenderContext.setVertexFontTransformer(this.<V>createFontTransformer());
        fRenderContext.setEdgeFontTransformer(this.<E>createFontTransformer());
    }
    
    private void addRepaintListeners() {
        // Expanding or resizing a vertex moves edge end points, so edge shapes are dropped and the
        // view repainted.
        final ItemListener itemListener = new ItemListener() {
            @Override public void itemStateChanged(ItemEvent event) {
                getRenderer().getEdgeRenderer().clearCache();
                repaint();
            }
        };
        getRenderContext().getVertexExpansionState().addItemListener(itemListener);
        getRenderContext().getVertexExpansionHeight().addItemListener(itemListener);
        getRenderContext().getVertexExpansionScrollHeight().addItemListener(itemListener);

        // Layout transform and model changes clear only the edge cache; they do not repaint from
        // here.
        final ChangeListener changeListener = new ChangeListener() {
            @Override public void stateChanged(final ChangeEvent event) {
                    getRenderer().getEdgeRenderer().clearCache();
            }
        };
        getRenderContext().getMultiLayerTransformer().getTransformer(Layer.LAYOUT).addChangeListener(changeListener);
        getModel().addChangeListener(changeListener);
    }

    private void addOneTimeResizeListener() {
        // The listener removes itself after its first call, so later resizes keep the current
        // zoom.
        addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(final ComponentEvent event) {
                fZoomControl.centerAndScale();
                removeComponentListener(this);
            }
        });
    }

    private <T> Transformer<T,Font> createFontTransformer() {
        // Returns the viewer's font at the time of each call, so setFont changes reach vertex and
        // edge labels.
        return new Transformer<T,Font>() {
            @Override
            public Font transform(T input) {
                return ComponentVisualizationViewer.this.getFont();
            }
        };
    }
}
