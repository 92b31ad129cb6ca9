/*
 * Supplies the rendering settings for a JUNG graph view whose vertices carry lists of components
 * of type C. The superclass forwards the standard JUNG settings to a wrapped RenderContext. The
 * component-specific transformers, the vertex renderer, the renderer filter and the per-vertex
 * expansion groups are kept in fields here. The constructor installs a fixed edge-include
 * predicate. That predicate reads the expansion state and the parallel-edge index function on
 * every evaluation, so expanding or collapsing a vertex changes which edges are drawn.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.SimpleParallelEdgeIndexFunction;
import com.mathworks.toolbox.slproject.project.util.graph.components.filters.MutableRendererFilter;
import com.mathworks.toolbox.slproject.project.util.graph.components.filters.RendererFilter;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.ComponentVertexRenderer;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.DefaultComponentVertexRenderer;
import com.mathworks.toolbox.slproject.project.util.graph.util.ConstantTransformer;
import com.mathworks.toolbox.slproject.project.util.graph.util.DataGroup;
import com.mathworks.toolbox.slproject.project.util.graph.util.MutableDataGroup;
import com.mathworks.toolbox.slproject.project.util.graph.util.MutablePickedGroup;
import com.mathworks.toolbox.slproject.project.util.graph.util.PickedGroup;
import com.mathworks.util.ResolutionUtils;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.graph.util.EdgeIndexFunction;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.decorators.DirectionalEdgeArrowTransformer;
import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.Shape;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

/**
 * RenderContext for rendering pluggable component graphs.
 */
@ThreadCheck(access = OnlyEDT.class)
class PluggableComponentRenderContext<V, E, C>
        extends RenderContextDecorator<V, E>
        implements ComponentRenderContext<V, E, C> {
    /**
     * Vertices picked in this group count as expanded, and EdgeFilteringPredicate shows every edge
     * touching one of them. The group lives here, not on the delegate, and has no setter, so
     * callers change its contents rather than the reference.
     */
    private PickedGroup<V> fVertexExpansionState = new MutablePickedGroup<V>();
    /**
     * Like the expansion state, these two per-vertex groups have no setter, so the instances
     * created here are the ones every caller gets back.
     */
    private DataGroup<V, Integer> fVertexExpansionHeight = new MutableDataGroup<V, Integer>(1000);
    private DataGroup<V, Integer> fVertexExpansionScrollHeight = new MutableDataGroup<V, Integer>(0);

    /**
     * Components are labelled with their toString text until setComponentLabelTransformer replaces
     * this.
     */
    private Transformer<C, String> fComponentLabelTransformer = new ToStringLabeller<C>();
    /**
     * The vertex-component default is built with an empty list, and the edge-component and tooltip
     * defaults are ConstantTransformer instances built with null. Nothing is attached until the
     * setters below supply other transformers.
     */
    private Transformer<Context<Graph<V, E>, V>, List<C>> fVertexComponentTransformer = new ConstantTransformer<Context<Graph<V, E>, V>, List<C>>(Collections.<C>emptyList());
    private Transformer<E, C> fUpstreamEdgeComponentTransformer = new ConstantTransformer<E, C>(null);
    private Transformer<E, C> fDownstreamEdgeComponentTransformer = new ConstantTransformer<E, C>(null);
    private ComponentVertexRenderer<V, E, C> fComponentVertexRenderer = new DefaultComponentVertexRenderer<V, E, C>();
    private Transformer<V, String> fVertexTooltipTransformer = new ConstantTransformer<V, String>(null);
    private Transformer<E, String> fEdgeTooltipTransformer = new ConstantTransformer<E, String>(null);
    private Transformer<C, String> fComponentTooltipTransformer = new ConstantTransformer<C, String>(null);
    private RendererFilter<V, E, C> fRendererFilter = new MutableRendererFilter<V, E, C>();

    /**
     * Suppresses the warning raised by the unchecked cast of the arrow transformer in this
     * constructor.
     */
    @SuppressWarnings("unchecked")
    PluggableComponentRenderContext(RenderContext<V, E> delegate) {
        // Every standard JUNG setting, including the four set next, is stored in the delegate
        // rather than in this object.
        super(delegate);

        setVertexIconTransformer(new ConstantTransformer<V, Icon>(null));
        // EdgeFilteringPredicate draws only the edge that this function gives index 0 between two
        // collapsed vertices. If no edge in a parallel bundle gets index 0, that pair is drawn
        // with no connecting edge unless one end is expanded.
        setParallelEdgeIndexFunction(new SimpleParallelEdgeIndexFunction<V, E>());
        // This calls the superclass setter directly because this class's own
        // setEdgeIncludePredicate always throws. The predicate installed here therefore cannot be
        // replaced through this object.
        super.setEdgeIncludePredicate(new EdgeFilteringPredicate());
        setEdgeArrowTransformer((Transformer<Context<Graph<V, E>, E>, Shape>)new DirectionalEdgeArrowTransformer<V, E>(
            ResolutionUtils.scaleSize(15), ResolutionUtils.scaleSize(12), ResolutionUtils.scaleSize(5)));
    }

    /**
     * The cast assumes the delegate holds a PickedGroup. The assert in setPickedVertexState checks
     * this only when assertions are enabled. Otherwise a plain PickedState is stored, and this
     * getter then throws ClassCastException.
     */
    @Override
    public PickedGroup<V> getPickedVertexState() {
        return (PickedGroup<V>)super.getPickedVertexState();
    }

    @Override
    public void setPickedVertexState(PickedState<V> pickedState) {
        assert pickedState instanceof PickedGroup;
        super.setPickedVertexState(pickedState);
    }

    /**
     * The same PickedGroup requirement applies here as for the picked vertex state.
     */
    @Override
    public PickedGroup<E> getPickedEdgeState() {
        return (PickedGroup<E>)super.getPickedEdgeState();
    }

    @Override
    public void setPickedEdgeState(PickedState<E> pickedState) {
        assert pickedState instanceof PickedGroup;
        super.setPickedEdgeState(pickedState);
    }

    @Override
    public PickedGroup<V> getVertexExpansionState() {
        return fVertexExpansionState;
    }

    @Override
    public DataGroup<V, Integer> getVertexExpansionHeight() {
        return fVertexExpansionHeight;
    }

    @Override
    public DataGroup<V, Integer> getVertexExpansionScrollHeight() {
        return fVertexExpansionScrollHeight;
    }

    @Override
    public Transformer<C, String> getComponentLabelTransformer() {
        return fComponentLabelTransformer;
    }

    @Override
    public void setComponentLabelTransformer(Transformer<C, String> componentLabelTransformer) {
        // Setters store the argument as given with no null check, and each getter returns exactly
        // what was last set.
        fComponentLabelTransformer = componentLabelTransformer;
    }

    @Override
    public Transformer<Context<Graph<V, E>, V>, List<C>> getVertexComponentTransformer() {
        return fVertexComponentTransformer;
    }

    @Override
    public void setVertexComponentTransformer(Transformer<Context<Graph<V, E>, V>, List<C>> vertexComponentTransformer) {
        fVertexComponentTransformer = vertexComponentTransformer;
    }

    @Override
    public Transformer<E, C> getUpstreamEdgeComponentTransformer() {
        return fUpstreamEdgeComponentTransformer;
    }

    @Override
    public void setUpstreamEdgeComponentTransformer(Transformer<E, C> upstreamEdgeComponentTransformer) {
        fUpstreamEdgeComponentTransformer = upstreamEdgeComponentTransformer;
    }

    @Override
    public Transformer<E, C> getDownstreamEdgeComponentTransformer() {
        return fDownstreamEdgeComponentTransformer;
    }

    @Override
    public void setDownstreamEdgeComponentTransformer(Transformer<E, C> downstreamEdgeComponentTransformer) {
        fDownstreamEdgeComponentTransformer = downstreamEdgeComponentTransformer;
    }

    @Override
    public ComponentVertexRenderer<V, E, C> getComponentVertexRenderer() {
        return fComponentVertexRenderer;
    }

    @Override
    public void setComponentVertexRenderer(ComponentVertexRenderer<V, E, C> componentVertexRenderer) {
        fComponentVertexRenderer = componentVertexRenderer;
    }

    @Override
    public Transformer<V, String> getVertexTooltipTransformer() {
        return fVertexTooltipTransformer;
    }

    @Override
    public void setVertexTooltipTransformer(Transformer<V, String> vertexTooltipTransformer) {
        fVertexTooltipTransformer = vertexTooltipTransformer;
    }

    @Override
    public Transformer<E, String> getEdgeTooltipTransformer() {
        return fEdgeTooltipTransformer;
    }

    @Override
    public void setEdgeTooltipTransformer(Transformer<E, String> edgeTooltipTransformer) {
        fEdgeTooltipTransformer = edgeTooltipTransformer;
    }

    @Override
    public Transformer<C, String> getComponentTooltipTransformer() {
        return fComponentTooltipTransformer;
    }

    @Override
    public void setComponentTooltipTransformer(Transformer<C, String> componentTooltipTransformer) {
        fComponentTooltipTransformer = componentTooltipTransformer;
    }

    @Override
    public RendererFilter<V, E, C> getRendererFilter() {
        return fRendererFilter;
    }

    @Override
    public void setRendererFilter(RendererFilter<V, E, C> rendererFilter) {
        fRendererFilter = rendererFilter;
    }

    /**
     * This always throws, so the EdgeFilteringPredicate from the constructor stays in place. To
     * change which edges show, change the vertex expansion state or the parallel-edge index
     * function instead.
     */
    @Override
    public void setEdgeIncludePredicate(Predicate<Context<Graph<V, E>, E>> edgeIncludePredicate) {
        throw new UnsupportedOperationException("Not supported on a component viewer");
    }
    
    /**
     * As an inner class, it reads the enclosing context's current expansion state and
     * parallel-edge index function on each evaluation. Replacing the index function or changing
     * the expansion state therefore takes effect on the next call.
     */
    private class EdgeFilteringPredicate implements Predicate<Context<Graph<V, E>, E>> {
        public boolean evaluate(Context<Graph<V, E>, E> object) {
            Graph<V, E> graph = object.graph;
            E edge = object.element;

            V v1 = graph.getSource(edge);
            V v2 = graph.getDest(edge);

            PickedState<V> vertexExpansionState = getVertexExpansionState();
            EdgeIndexFunction<V, E> edgeIndexFunction = getParallelEdgeIndexFunction();

            // && binds tighter than ||, so an edge shows if either end is expanded, or otherwise
            // only if it is not a self-loop and has parallel index 0. Example: with three edges
            // a→b and neither end expanded, only the index-0 edge shows. Expanding a shows all
            // three, and a self-loop on a shows only while a is expanded. The vertex comparison
            // uses reference identity, not equals.
            return vertexExpansionState.isPicked(v1)
                || vertexExpansionState.isPicked(v2)
                || v1 != v2 && edgeIndexFunction.getIndex(graph, edge) == 0;
        }
    }
}
