package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * In cooperation with the {@link ComponentRenderContext} this class manages
 * the rendering of {@link Component}s given specific vertices.
 *
 * <p>The {@link ComponentVertexRenderer} supplied by the {@link ComponentRenderContext}
 * provides the component and shape for each vertex.</p>
 */
@ThreadCheck( access = OnlyEDT.class )
public class VertexRenderer< V, E, C >
    implements    Renderer.Vertex< V, E >,
                  Transformer< V, Shape > {

    /**
     * Holds the translated layout-layer shape of each vertex drawn by paintVertex; vertices that
     * are excluded or off screen have no entry.
     */
    private final Map< V, Shape >   fShapeCache;

    /**
     * Creates a renderer with an empty shape cache.
     */
    public VertexRenderer( ) {
        super();
        fShapeCache = new HashMap< V, Shape >();
    }

    /**
     * Renders a {@code vertex} of the given {@link Layout}.
     *
     * <p>If this vertex is included and lies within the screen, the component of the
     * context's {@link ComponentVertexRenderer} is drawn at the vertex position.</p>
     *
     * <p>The shape of a drawn vertex is cached so it can be reused when calculating
     * intersections; otherwise it is removed from the cache.</p>
     *
     * @param context The render context.
     * @param layout The layout to get the x, y coordinates from.
     * @param vertex The vertex to render.
     */
    public void paintVertex(
            final RenderContext< V, E > context,
            final Layout< V, E > layout,
            final V vertex ) {

        // This renderer is only used together with a ComponentRenderContext.
        final ComponentRenderContext< V, E, C > rContext =
            ( ComponentRenderContext< V, E, C > ) context;

        final Graph<V,E> graph = layout.getGraph();

        // Only render the vertex if the predicate allows it!
        if( rContext.getVertexIncludePredicate( ).evaluate( Context.< Graph< V, E >, V >getInstance( graph, vertex ) ) ) {
            // Its shape and component are read only after prepare, so both belong to this vertex.
            final ComponentVertexRenderer vertexComponent =
                rContext.getComponentVertexRenderer( );

            // Give the component vertex renderer the vertex it's rendering
            vertexComponent.prepare( rContext, layout, vertex );

            // The shape is built in layout-layer coordinates; the view layer is applied only for
            // the visibility test, and drawing uses the layout-layer bounds.
            final MultiLayerTransformer transformer = rContext.getMultiLayerTransformer();

            // Position of the vertex in the layout layer.
            final Point2D vertexCenter = transformer.transform(
                    Layer.LAYOUT,
                    layout.transform(vertex)
            );

            // Move the component vertex renderer shape to the vertex position.
            final Shape shape =
                AffineTransform.getTranslateInstance(
                        vertexCenter.getX(), vertexCenter.getY()
                ).
                createTransformedShape(vertexComponent.getShape());

            // Check if the vertex is rendered within the screen bounds.
            final Dimension screenSize = rContext.getScreenDevice().getSize();
            // A shape counts as visible if it overlaps the screen even partly, e.g. on a 1920x1080
            // screen a view shape spanning x -30..10 is still drawn.
            final Rectangle viewRectangle = new Rectangle(0, 0, screenSize.width, screenSize.height);

            if( transformer.transform(Layer.VIEW, shape).intersects(viewRectangle) ) {
                renderVertex(rContext, shape, vertexComponent.getComponent());
                // Only drawn vertices are cached, so transform answers for exactly the last
                // painted set.
                fShapeCache.put(vertex, shape);
            } else {
                fShapeCache.remove(vertex);
            }
        } else {
            // Drops any shape left from an earlier paint when the vertex is now excluded.
            fShapeCache.remove(vertex);
        }
    }

    /**
     * Returns null for a vertex that was not drawn in its most recent paint or never painted.
     */
    @Override
    public Shape transform( final V vertex ) {
        return fShapeCache.get( vertex );
    }

    /**
     * Needed for vertices that are no longer painted at all, such as ones removed from the graph,
     * since paintVertex only updates entries for vertices it is given.
     */
    public void clearCache() {
        fShapeCache.clear();
    }

    private void renderVertex(
        final ComponentRenderContext<V, E, C> rContext,
        final Shape shape,
        final Component vertexRenderer ) {

        // Bounds are rounded outward to whole pixels, e.g. x 80.4..120.4 gives x = 80, width = 41.
        final Rectangle r = shape.getBounds();

        // The final false asks JUNG's graphics decorator not to validate the component before
        // painting it.
        rContext.getGraphicsContext().draw(
                vertexRenderer,
                rContext.getRendererPane(),
                r.x,
                r.y,
                r.width,
                r.height,
                false
        );
    }
}
