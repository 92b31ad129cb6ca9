package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * A {@link Decoration} generates annotations for vertices or edges in a graph.
 * A {@link DecoratingGraphViewer} applies one via setVertexFillPaintDecoration,
 * setVertexDrawPaintDecoration or setEdgePaintDecoration.
 *
 * @param <I> the input type to the transform method.
 * @param <O> the output type to the transform method.
 */
public interface Decoration<I, O> extends Transformer<I, List<O>>, Unique
{
    String getName();

    Map<O, String> getDescriptions();

    /**
     * BaseGraphViewer enables a decoration when it is applied and disables it when replaced. While
     * disabled, it is rendered as if absent.
     */
    void setEnabled(boolean enabled);

    boolean isEnabled();

    void addDecorationListener(DecorationListener listener);

    void removeDecorationListener(DecorationListener listener);
}
