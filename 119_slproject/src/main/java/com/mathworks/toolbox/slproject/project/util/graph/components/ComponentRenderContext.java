package com.mathworks.toolbox.slproject.project.util.graph.components;

import com.mathworks.toolbox.slproject.project.util.graph.components.filters.RendererFilter;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.ComponentVertexRenderer;
import com.mathworks.toolbox.slproject.project.util.graph.util.DataGroup;
import com.mathworks.toolbox.slproject.project.util.graph.util.PickedGroup;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.RenderContext;

import java.util.List;

import org.apache.commons.collections15.Transformer;

/**
 * An overridden version of RenderContext that includes methods for handling
 * components.
 */
public interface ComponentRenderContext<V, E, C> extends RenderContext<V, E> {

    /**
     * Returns the PickedGroup that holds the vertices that are currently
     * picked.
     *
     * @return the PickedGroup that holds the vertices that are currently
     * picked
     */
    public PickedGroup<V> getPickedVertexState();

    /**
     * Returns the PickedGroup that holds the edges that are currently
     * picked.
     *
     * @return the PickedGroup that holds the edges that are currently
     * picked
     */
    public PickedGroup<E> getPickedEdgeState();

    /**
     * Return the expanded state for vertices.
     */
    public PickedGroup<V> getVertexExpansionState();

    /**
     * Return the expanded height for vertices.
     */
    public DataGroup<V,Integer> getVertexExpansionHeight();

    /**
     * Return the expanded scroll for vertices.
     */
    public DataGroup<V,Integer> getVertexExpansionScrollHeight();

    /**
     * Gives the label text for a component.
     */
    public Transformer<C, String> getComponentLabelTransformer();

    public void setComponentLabelTransformer(Transformer<C, String> componentLabelTransformer);

    /**
     * Gives the components of a vertex as a list, looked up with the graph as context.
     */
    public Transformer<Context<Graph<V, E>, V>, List<C>> getVertexComponentTransformer();

    public void setVertexComponentTransformer(
            Transformer<Context<Graph<V, E>, V>, List<C>> vertexComponentTransformer);

    /**
     * Upstream and downstream edge transformers are set separately, so one edge can resolve to a
     * different component for each.
     */
    public Transformer<E,C> getUpstreamEdgeComponentTransformer();

    public void setUpstreamEdgeComponentTransformer(Transformer<E, C> upstreamEdgeComponentTransformer);

    public Transformer<E,C> getDownstreamEdgeComponentTransformer();

    public void setDownstreamEdgeComponentTransformer(Transformer<E, C> downstreamEdgeComponentTransformer);

    public ComponentVertexRenderer<V, E, C> getComponentVertexRenderer();

    public void setComponentVertexRenderer(ComponentVertexRenderer<V, E, C> componentVertexRenderer);

    /**
     * Tooltips are supplied separately for vertices, edges and components, each by its own
     * transformer.
     */
    public Transformer<V,String> getVertexTooltipTransformer();

    public void setVertexTooltipTransformer(Transformer<V, String> vertexTooltipTransformer);

    public Transformer<E,String> getEdgeTooltipTransformer();

    public void setEdgeTooltipTransformer(Transformer<E, String> edgeTooltipTransformer);

    public Transformer<C,String> getComponentTooltipTransformer();

    public void setComponentTooltipTransformer(Transformer<C, String> componentTooltipTransformer);

    /**
     * The filter is typed over vertex, edge and component together.
     */
    public RendererFilter<V,E,C> getRendererFilter();

    public void setRendererFilter(RendererFilter<V, E, C> rendererFilter);
}
