/*
 * Forwards every RenderContext getter and setter unchanged to the delegate given at construction,
 * and keeps no rendering state of its own. Subclasses override selected methods and inherit the
 * rest. In this package, PluggableComponentRenderContext narrows the picked-state getters and
 * blocks setEdgeIncludePredicate. Because every call reaches the same delegate, a setting changed
 * through this wrapper is seen by anything else holding that delegate, and a change made directly
 * on the delegate is seen here.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components;

import edu.uci.ics.jung.algorithms.layout.GraphElementAccessor;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.graph.util.EdgeIndexFunction;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.picking.PickedState;
import edu.uci.ics.jung.visualization.renderers.EdgeLabelRenderer;
import edu.uci.ics.jung.visualization.renderers.VertexLabelRenderer;
import edu.uci.ics.jung.visualization.transform.shape.GraphicsDecorator;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

class RenderContextDecorator<V, E> implements RenderContext<V, E> {
    /**
     * The delegate owns every setting. The constructor does not check it for null, so a null
     * delegate fails with NullPointerException at the first forwarded call.
     */
    private final RenderContext<V, E> fDelegate;

    /**
     * This constructor is package-private, so only classes in this package can create or extend
     * the decorator.
     */
    RenderContextDecorator(RenderContext<V, E> delegate) {
        fDelegate = delegate;
    }

    /**
     * The label offset and arrow placement tolerance are plain values held by the delegate.
     */
    public int getLabelOffset() {
        return fDelegate.getLabelOffset();
    }

    public void setLabelOffset(int labelOffset) {
        fDelegate.setLabelOffset(labelOffset);
    }

    public float getArrowPlacementTolerance() {
        return fDelegate.getArrowPlacementTolerance();
    }

    public void setArrowPlacementTolerance(float arrowPlacementTolerance) {
        fDelegate.setArrowPlacementTolerance(arrowPlacementTolerance);
    }

    /**
     * PluggableComponentRenderContext sets its DirectionalEdgeArrowTransformer through this setter
     * during construction, so the arrow shape ends up stored on the delegate.
     */
    public Transformer<Context<Graph<V, E>, E>, Shape> getEdgeArrowTransformer() {
        return fDelegate.getEdgeArrowTransformer();
    }

    public void setEdgeArrowTransformer(Transformer<Context<Graph<V, E>, E>, Shape> edgeArrowTransformer) {
        fDelegate.setEdgeArrowTransformer(edgeArrowTransformer);
    }

    /**
     * The arrow predicate decides, per edge in its graph context, whether JUNG draws an arrowhead
     * at all. The arrow transformer above supplies the arrowhead's shape.
     */
    public Predicate<Context<Graph<V, E>, E>> getEdgeArrowPredicate() {
        return fDelegate.getEdgeArrowPredicate();
    }

    public void setEdgeArrowPredicate(Predicate<Context<Graph<V, E>, E>> predicate) {
        fDelegate.setEdgeArrowPredicate(predicate);
    }

    public Transformer<E, Font> getEdgeFontTransformer() {
        return fDelegate.getEdgeFontTransformer();
    }

    public void setEdgeFontTransformer(Transformer<E, Font> transformer) {
        fDelegate.setEdgeFontTransformer(transformer);
    }

    /**
     * This returns whatever the delegate holds. Under PluggableComponentRenderContext, that is the
     * EdgeFilteringPredicate installed by its constructor.
     */
    public Predicate<Context<Graph<V, E>, E>> getEdgeIncludePredicate() {
        return fDelegate.getEdgeIncludePredicate();
    }

    /**
     * PluggableComponentRenderContext overrides this to throw. Its constructor reaches this
     * forwarding version through super to install its own predicate.
     */
    public void setEdgeIncludePredicate(Predicate<Context<Graph<V, E>, E>> predicate) {
        fDelegate.setEdgeIncludePredicate(predicate);
    }

    /**
     * Edge label closeness, the label renderer and the edge paint transformers are forwarded with
     * no changes or defaults added here.
     */
    public Transformer<Context<Graph<V, E>, E>, Number> getEdgeLabelClosenessTransformer() {
        return fDelegate.getEdgeLabelClosenessTransformer();
    }

    public void setEdgeLabelClosenessTransformer(Transformer<Context<Graph<V, E>, E>, Number> transformer) {
        fDelegate.setEdgeLabelClosenessTransformer(transformer);
    }

    public EdgeLabelRenderer getEdgeLabelRenderer() {
        return fDelegate.getEdgeLabelRenderer();
    }

    public void setEdgeLabelRenderer(EdgeLabelRenderer edgeLabelRenderer) {
        fDelegate.setEdgeLabelRenderer(edgeLabelRenderer);
    }

    public Transformer<E, Paint> getEdgeFillPaintTransformer() {
        return fDelegate.getEdgeFillPaintTransformer();
    }

    public void setEdgeFillPaintTransformer(Transformer<E, Paint> transformer) {
        fDelegate.setEdgeFillPaintTransformer(transformer);
    }

    public Transformer<E, Paint> getEdgeDrawPaintTransformer() {
        return fDelegate.getEdgeDrawPaintTransformer();
    }

    public void setEdgeDrawPaintTransformer(Transformer<E, Paint> transformer) {
        fDelegate.setEdgeDrawPaintTransformer(transformer);
    }

    public Transformer<E, Paint> getArrowDrawPaintTransformer() {
        return fDelegate.getArrowDrawPaintTransformer();
    }

    public void setArrowDrawPaintTransformer(Transformer<E, Paint> transformer) {
        fDelegate.setArrowDrawPaintTransformer(transformer);
    }

    public Transformer<E, Paint> getArrowFillPaintTransformer() {
        return fDelegate.getArrowFillPaintTransformer();
    }

    public void setArrowFillPaintTransformer(Transformer<E, Paint> transformer) {
        fDelegate.setArrowFillPaintTransformer(transformer);
    }

    /**
     * The edge shape transformer works on a graph context like the arrow transformer, while the
     * label, stroke and paint transformers take the bare edge.
     */
    public Transformer<Context<Graph<V, E>, E>, Shape> getEdgeShapeTransformer() {
        return fDelegate.getEdgeShapeTransformer();
    }

    public void setEdgeShapeTransformer(Transformer<Context<Graph<V, E>, E>, Shape> transformer) {
        fDelegate.setEdgeShapeTransformer(transformer);
    }

    public Transformer<E, String> getEdgeLabelTransformer() {
        return fDelegate.getEdgeLabelTransformer();
    }

    public void setEdgeLabelTransformer(Transformer<E, String> transformer) {
        fDelegate.setEdgeLabelTransformer(transformer);
    }

    public Transformer<E, Stroke> getEdgeStrokeTransformer() {
        return fDelegate.getEdgeStrokeTransformer();
    }

    public void setEdgeStrokeTransformer(Transformer<E, Stroke> transformer) {
        fDelegate.setEdgeStrokeTransformer(transformer);
    }

    public Transformer<E, Stroke> getEdgeArrowStrokeTransformer() {
        return fDelegate.getEdgeArrowStrokeTransformer();
    }

    public void setEdgeArrowStrokeTransformer(Transformer<E, Stroke> transformer) {
        fDelegate.setEdgeArrowStrokeTransformer(transformer);
    }

    /**
     * The graphics context is the drawing surface that JUNG renderers paint through, and it is
     * held by the delegate like every other setting.
     */
    public GraphicsDecorator getGraphicsContext() {
        return fDelegate.getGraphicsContext();
    }

    public void setGraphicsContext(GraphicsDecorator graphicsContext) {
        fDelegate.setGraphicsContext(graphicsContext);
    }

    /**
     * EdgeFilteringPredicate calls this getter on every evaluation. Replacing the function through
     * the setter below changes which parallel edge counts as index 0.
     */
    public EdgeIndexFunction<V, E> getParallelEdgeIndexFunction() {
        return fDelegate.getParallelEdgeIndexFunction();
    }

    public void setParallelEdgeIndexFunction(EdgeIndexFunction<V, E> parallelEdgeIndexFunction) {
        fDelegate.setParallelEdgeIndexFunction(parallelEdgeIndexFunction);
    }

    /**
     * The return type is plain PickedState. PluggableComponentRenderContext narrows it by casting
     * the value returned here to PickedGroup.
     */
    public PickedState<E> getPickedEdgeState() {
        return fDelegate.getPickedEdgeState();
    }

    /**
     * Both picked-state setters forward the argument without checking its type.
     */
    public void setPickedEdgeState(PickedState<E> pickedEdgeState) {
        fDelegate.setPickedEdgeState(pickedEdgeState);
    }

    public PickedState<V> getPickedVertexState() {
        return fDelegate.getPickedVertexState();
    }

    public void setPickedVertexState(PickedState<V> pickedVertexState) {
        fDelegate.setPickedVertexState(pickedVertexState);
    }

    /**
     * The renderer pane and screen device are Swing objects the delegate keeps for painting labels
     * and other components.
     */
    public CellRendererPane getRendererPane() {
        return fDelegate.getRendererPane();
    }

    public void setRendererPane(CellRendererPane rendererPane) {
        fDelegate.setRendererPane(rendererPane);
    }

    public JComponent getScreenDevice() {
        return fDelegate.getScreenDevice();
    }

    public void setScreenDevice(JComponent screenDevice) {
        fDelegate.setScreenDevice(screenDevice);
    }

    public Transformer<V, Font> getVertexFontTransformer() {
        return fDelegate.getVertexFontTransformer();
    }

    public void setVertexFontTransformer(Transformer<V, Font> transformer) {
        fDelegate.setVertexFontTransformer(transformer);
    }

    /**
     * PluggableComponentRenderContext installs a null-valued constant icon transformer through
     * this setter at construction.
     */
    public Transformer<V, Icon> getVertexIconTransformer() {
        return fDelegate.getVertexIconTransformer();
    }

    public void setVertexIconTransformer(Transformer<V, Icon> transformer) {
        fDelegate.setVertexIconTransformer(transformer);
    }

    /**
     * Unlike the edge predicate, the vertex include predicate is not overridden in this package,
     * so callers can still replace it through a subclass.
     */
    public Predicate<Context<Graph<V, E>, V>> getVertexIncludePredicate() {
        return fDelegate.getVertexIncludePredicate();
    }

    public void setVertexIncludePredicate(Predicate<Context<Graph<V, E>, V>> predicate) {
        fDelegate.setVertexIncludePredicate(predicate);
    }

    public VertexLabelRenderer getVertexLabelRenderer() {
        return fDelegate.getVertexLabelRenderer();
    }

    public void setVertexLabelRenderer(VertexLabelRenderer vertexLabelRenderer) {
        fDelegate.setVertexLabelRenderer(vertexLabelRenderer);
    }

    public Transformer<V, Paint> getVertexFillPaintTransformer() {
        return fDelegate.getVertexFillPaintTransformer();
    }

    public void setVertexFillPaintTransformer(Transformer<V, Paint> transformer) {
        fDelegate.setVertexFillPaintTransformer(transformer);
    }

    public Transformer<V, Paint> getVertexDrawPaintTransformer() {
        return fDelegate.getVertexDrawPaintTransformer();
    }

    public void setVertexDrawPaintTransformer(Transformer<V, Paint> transformer) {
        fDelegate.setVertexDrawPaintTransformer(transformer);
    }

    public Transformer<V, Shape> getVertexShapeTransformer() {
        return fDelegate.getVertexShapeTransformer();
    }

    public void setVertexShapeTransformer(Transformer<V, Shape> transformer) {
        fDelegate.setVertexShapeTransformer(transformer);
    }

    public Transformer<V, String> getVertexLabelTransformer() {
        return fDelegate.getVertexLabelTransformer();
    }

    public void setVertexLabelTransformer(Transformer<V, String> transformer) {
        fDelegate.setVertexLabelTransformer(transformer);
    }

    public Transformer<V, Stroke> getVertexStrokeTransformer() {
        return fDelegate.getVertexStrokeTransformer();
    }

    public void setVertexStrokeTransformer(Transformer<V, Stroke> transformer) {
        fDelegate.setVertexStrokeTransformer(transformer);
    }

    /**
     * The multi-layer transformer holds the layout and view transforms that map graph coordinates
     * to screen coordinates.
     */
    public MultiLayerTransformer getMultiLayerTransformer() {
        return fDelegate.getMultiLayerTransformer();
    }

    public void setMultiLayerTransformer(MultiLayerTransformer multiLayerTransformer) {
        fDelegate.setMultiLayerTransformer(multiLayerTransformer);
    }

    /**
     * Pick support locates the vertex or edge under a point, and is stored on the delegate like
     * the rest.
     */
    public GraphElementAccessor<V, E> getPickSupport() {
        return fDelegate.getPickSupport();
    }

    public void setPickSupport(GraphElementAccessor<V, E> pickSupport) {
        fDelegate.setPickSupport(pickSupport);
    }
}
