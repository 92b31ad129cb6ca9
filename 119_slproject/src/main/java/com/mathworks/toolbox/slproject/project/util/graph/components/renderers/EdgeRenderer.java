/*
 * Draws graph edges between the component labels inside vertices rather than between vertex
 * centres, with a filled arrow head at the destination. paintEdge skips any edge whose edge,
 * source or destination fails the context's include predicates. On first use it builds the edge
 * and arrow shapes from the vertex renderer's shape and label positions, stores them per edge, and
 * draws only the edges whose view-space shape meets the screen rectangle. Cached shapes stay in
 * use until clearCache runs, which both setters call; transform hands out the cached edge shape.
 * The pluggable EdgeShapeFactory decides the curve, with a cubic and a straight-line version
 * provided.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.renderers.BasicEdgeArrowRenderingSupport;
import edu.uci.ics.jung.visualization.renderers.EdgeArrowRenderingSupport;
import edu.uci.ics.jung.visualization.renderers.Renderer;
import edu.uci.ics.jung.visualization.transform.shape.GraphicsDecorator;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

/**
 * An edge renderer that renders edges between subcomponents
 */
@ThreadCheck(access = OnlyEDT.class)
public class EdgeRenderer<V, E, C> implements Renderer.Edge<V, E>, Transformer<Context<Graph<V, E>, E>, Shape> {

    /**
     * Builds an edge's shape in the same coordinates as the two placed vertex shapes it is given.
     */
    public static interface EdgeShapeFactory<V, E> {
        public Shape create(final E edge, final VertexInfo<V> source, final VertexInfo<V> dest);
    }
    
    /**
     * Per-endpoint data for a shape factory: the vertex, its shape moved to its location, and the
     * vertical offsets of the edge's upstream and downstream components inside it.
     */
    public static class VertexInfo<V> {
        private V fVertex;
        private Shape fShape;
        /**
         * Offset from the top of the shape to the label of the edge's upstream component; the
         * cubic factory reads it from the source endpoint and reads fDownLocation from the
         * destination.
         */
        private int fUpLocation;
        private int fDownLocation;
    }
    
    /**
     * Distance that curve end points sit inside the vertex's side, so an edge starts and ends over
     * the vertex shape.
     */
    private static final double INDENT = 10;
    /**
     * Upper limit on how far control points reach horizontally from the curve ends.
     */
    private static final double CONTROL = 100;
    /**
     * Fixed distance that a self-loop's control points sit outside the vertex's left side.
     */
    private static final double LOOP_CONTROL = 50;
    /**
     * Weight given to vertical distance in getControlSize, which also divides the result by it.
     */
    private static final double CONTROL_SCALE = 3;
    
    /**
     * Scratch objects reused and overwritten on every cache miss; a factory must not keep them
     * after create returns.
     */
    private final VertexInfo<V> fUpstreamInfo = new VertexInfo<V>();
    private final VertexInfo<V> fDownstreamInfo = new VertexInfo<V>();
    /**
     * Keyed by edge and filled together with fArrowCache.
     */
    private final Map<E, Shape> fEdgeCache = new HashMap<E, Shape>();
    private final Map<E, Shape> fArrowCache = new HashMap<E, Shape>();
    
    private EdgeShapeFactory<V, E> fEdgeShapeFactory = new CubicShapeFactory<V, E>();
    private EdgeArrowRenderingSupport<V,E> fArrowRenderingSupport = new BasicEdgeArrowRenderingSupport<V, E>();

    public void paintEdge(final RenderContext<V, E> rc, final Layout<V, E> layout, final E e) {
        
        // The renderer must be used with a ComponentRenderContext; any other RenderContext fails
        // at this cast.
        final ComponentRenderContext<V, E, C> context = (ComponentRenderContext<V, E, C>) rc;
        
        final Graph<V, E> graph = layout.getGraph();
        final V source = graph.getSource(e);
        final V dest = graph.getDest(e);

        final Predicate<Context<Graph<V, E>, E>> edgeFilter = context.getEdgeIncludePredicate();
        final Predicate<Context<Graph<V, E>, V>> vertexFilter = context.getVertexIncludePredicate();

        // Only render if edge, source and target are present
        final boolean render = edgeFilter.evaluate(Context.getInstance(graph, e)) &&
                               vertexFilter.evaluate(Context.getInstance(graph, source)) &&
                               vertexFilter.evaluate(Context.getInstance(graph, dest));
        
        if (render) {
            
            Shape edgeShape = fEdgeCache.get(e);
            Shape arrowShape = fArrowCache.get(e);
            
            // A shape missing from either map makes both shapes be rebuilt.
            if (edgeShape == null || arrowShape == null) {
                final VertexInfo<V> sourceInfo = getVertexInfo(fUpstreamInfo, context, layout, source, e);
                final VertexInfo<V> destInfo = getVertexInfo(fDownstreamInfo, context, layout, dest, e);
                

                edgeShape = fEdgeShapeFactory.create(e, sourceInfo, destInfo);
                arrowShape = getArrowShape(context, graph, e, edgeShape, destInfo.fShape);
                fEdgeCache.put(e, edgeShape);
                fArrowCache.put(e, arrowShape);
            }
            
            // The culling rectangle is the screen device's size anchored at the origin; an edge
            // lying wholly outside it is not drawn but stays cached.
            final Dimension screenSize = context.getScreenDevice().getSize();
            final Rectangle unrotatedScreen = new Rectangle(0, 0, (int) screenSize.getWidth(), (int) screenSize.getHeight());
            if (context.getMultiLayerTransformer().transform(Layer.VIEW, edgeShape).intersects(unrotatedScreen)) {
                renderEdge(context, e, edgeShape, arrowShape);
            }
        }
    }
    
    public Shape transform(final Context<Graph<V, E>, E> context) {
        // Null for an edge not painted since the last clearCache.
        return fEdgeCache.get(context.element);
    }
    
    public void clearCache() {
        fEdgeCache.clear();
        fArrowCache.clear();
    }
    
    private VertexInfo<V> getVertexInfo(final VertexInfo<V> vertexInfo,
                                        final ComponentRenderContext<V, E, C> context,
                                        final Layout<V, E> layout,
                                        final V vertex,
                                        final E edge) {
        final Point2D location = context.getMultiLayerTransformer().transform(Layer.LAYOUT, layout.transform(vertex));
        final ComponentVertexRenderer<V, E, C> renderer = context.getComponentVertexRenderer();
        // Preparing first makes getShape and getComponentLabelLocation describe this vertex, not
        // the one prepared before it.
        renderer.prepare(context, layout, vertex);
        vertexInfo.fShape = AffineTransform.getTranslateInstance(location.getX(), location.getY()).
                                       createTransformedShape(renderer.getShape());

        // Both offsets are filled for every endpoint, and the shape factory picks the one it
        // needs.
        vertexInfo.fUpLocation = renderer.getComponentLabelLocation(context.getUpstreamEdgeComponentTransformer().transform(edge));
        vertexInfo.fDownLocation = renderer.getComponentLabelLocation(context.getDownstreamEdgeComponentTransformer().transform(edge));
        vertexInfo.fVertex = vertex;
        return vertexInfo;
    }
    
    private static double getControlSize(final double x1, final double y1,
                                         final double x2, final double y2) {
        // Vertical distance counts three times: ends 120 apart across and 30 apart down give 90
        // vertically, a delta of 150 and a control size of 50. From a delta of 300 upward the
        // result stays at 100, where both branches meet.
        final double xDelta = x2 - x1;
        final double yDelta = CONTROL_SCALE * (y2 - y1);
        final double delta = Math.sqrt(xDelta * xDelta + yDelta * yDelta);
        
        if (delta < 3 * CONTROL) {
            return delta / CONTROL_SCALE;
        } else {
            return CONTROL;
        }
    }
    
    private Shape getArrowShape(final ComponentRenderContext<V, E, C> context, final Graph<V, E> graph,
                                final E edge, final Shape edgeShape, final Shape destinationShape) {
        // The arrow support places the arrow where the edge meets the destination shape; the
        // context's arrow outline is then moved by that transform.
        final AffineTransform at = fArrowRenderingSupport.getArrowTransform(context, edgeShape, destinationShape);
        final Shape shape = context.getEdgeArrowTransformer().transform(Context.getInstance(graph, edge));
        return at.createTransformedShape(shape);
    }

    private void renderEdge(final ComponentRenderContext<V, E, C> context, final E edge,
                            final Shape edgeShape, final Shape arrowShape) {
        
        final GraphicsDecorator gc = context.getGraphicsContext();
        
        // The paint and stroke are saved and restored afterwards, so the shared graphics context
        // is left as it was found for later painting.
        final Paint oldPaint = gc.getPaint();
        final Stroke oldStroke = gc.getStroke();
        
        gc.setPaint(context.getEdgeDrawPaintTransformer().transform(edge));
        gc.setStroke(context.getEdgeStrokeTransformer().transform(edge));
        gc.draw(edgeShape);
        
        // Arrow is only filled, not outlined
        gc.setPaint(context.getArrowFillPaintTransformer().transform(edge));
        gc.fill(arrowShape);
        
        gc.setPaint(oldPaint);
        gc.setStroke(oldStroke);
    }
    
    public EdgeArrowRenderingSupport<V, E> getEdgeArrowRenderingSupport() {
        return fArrowRenderingSupport;
    }

    public void setEdgeArrowRenderingSupport(final EdgeArrowRenderingSupport edgeArrowRenderingSupport) {
        this.fArrowRenderingSupport = edgeArrowRenderingSupport;
        // Cached arrows were placed by the previous support, so they are dropped.
        clearCache();
    }

    public EdgeShapeFactory<V, E> getEdgeShapeFactory() {
        return fEdgeShapeFactory;
    }

    public void setEdgeShapeFactory(final EdgeShapeFactory<V, E> edgeShapeFactory) {
        this.fEdgeShapeFactory = edgeShapeFactory;
        // Cached edges came from the previous factory, so they are dropped.
        clearCache();
    }


    public static class CubicShapeFactory<V, E> implements EdgeShapeFactory<V, E> {
        @Override
        public Shape create(final E edge, final VertexInfo<V> source, final VertexInfo<V> dest) {
            final Rectangle2D sourceBounds = source.fShape.getBounds2D();
            final double sourceY = sourceBounds.getY() + source.fUpLocation;
            final Rectangle2D targetBounds = dest.fShape.getBounds2D();
            final double targetY = targetBounds.getY() + dest.fDownLocation;
            // For a self-loop, both ends sit 10 inside the left side and the controls sit 50
            // outside it, so the curve bulges left between the two label heights.
            if (source.fVertex == dest.fVertex) {
                return new CubicCurve2D.Double(sourceBounds.getMinX() + INDENT, sourceY,
                                               sourceBounds.getMinX() - LOOP_CONTROL, sourceY,
                                               targetBounds.getMinX() - LOOP_CONTROL, targetY,
                                               targetBounds.getMinX() + INDENT, targetY);
            } else if (sourceBounds.getCenterX() < targetBounds.getCenterX()) {
                // Source left of destination: the edge leaves the source's right side and enters
                // the destination's left side, with horizontal control points that give an
                // S-shape.
                final double sourceRight = sourceBounds.getMaxX();
                final double destLeft = targetBounds.getMinX();
                
                final double control = getControlSize(sourceRight, sourceY, destLeft, targetY);
                
                return new CubicCurve2D.Double(sourceRight - INDENT, sourceY,
                                               sourceRight + control, sourceY,
                                               destLeft - control, targetY,
                                               destLeft + INDENT, targetY);
            } else {
                // Otherwise, equal centres included, the layout is mirrored: the edge leaves the
                // source's left side and enters the destination's right side.
                final double sourceLeft = sourceBounds.getMinX();
                final double destRight = targetBounds.getMaxX();
                
                final double control = getControlSize(sourceLeft, sourceY, destRight, targetY);
                
                return new CubicCurve2D.Double(sourceLeft + INDENT, sourceY,
                                               sourceLeft - control, sourceY,
                                               destRight + control, targetY,
                                               destRight - INDENT, targetY);
            }
        }
    }
    
    public static class LineShapeFactory<V, E> implements EdgeShapeFactory<V, E> {
        @Override
        public Shape create(final E edge, final VertexInfo<V> source, final VertexInfo<V> dest) {
            final Rectangle2D sourceBounds = source.fShape.getBounds2D();
            final Rectangle2D targetBounds = dest.fShape.getBounds2D();
            
            // A straight line between shape centres that ignores label offsets, so a self-loop
            // becomes a zero-length line.
            return new Line2D.Double(sourceBounds.getCenterX(), sourceBounds.getCenterY(),
                                     targetBounds.getCenterX(), targetBounds.getCenterY());
        }
    }
}
