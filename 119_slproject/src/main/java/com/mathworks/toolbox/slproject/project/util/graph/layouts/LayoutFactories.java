package com.mathworks.toolbox.slproject.project.util.graph.layouts;

import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.balloon.BalloonLayout;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout;

import edu.uci.ics.jung.algorithms.layout.FRLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * The graph layouts a user can choose: layered from left to right or from top to bottom, balloon
 * trees of the minimum spanning forest, and force directed. Each lays out every connected part of
 * the graph on its own, the parts grouped side by side and the lone vertices beside them. A saved
 * layout is found again by its UUID, the constant's name.
 */
public enum LayoutFactories implements LayoutFactory {
    HORIZONTAL {
        @Override
        public <V, E> Layout<V, E> create(final Graph<V, E> graph, final Map<V, Dimension> vertexSizes) {
            return new MultiGraphGroupLayout<V, E>(graph, new Transformer<Graph<V, E>, Layout<V, E>>() {
                @Override
                public Layout<V, E> transform(final Graph<V, E> part) {
                    return new SugiyamaLayout<V, E>(part, GraphConstants.SPACING, sizes(vertexSizes));
                }
            }, GraphConstants.SPACING, vertexSizes);
        }
    },
    VERTICAL {
        @Override
        public <V, E> Layout<V, E> create(final Graph<V, E> graph, final Map<V, Dimension> vertexSizes) {
            // Laid out as layers from left to right on swapped sizes, then turned a quarter so the
            // layers run from top to bottom.
            final Dimension spacing = new Dimension(GraphConstants.SPACING.height * 2,
                                                    GraphConstants.HORIZONTAL_SPACING.width * 2);
            final Map<V, Dimension> swapped = new HashMap<V, Dimension>();
            for (final Map.Entry<V, Dimension> size : vertexSizes.entrySet()) {
                swapped.put(size.getKey(), new Dimension(size.getValue().height, size.getValue().width));
            }
            return new TransformLayout<V, E>(new MultiGraphGroupLayout<V, E>(graph, new Transformer<Graph<V, E>, Layout<V, E>>() {
                @Override
                public Layout<V, E> transform(final Graph<V, E> part) {
                    return new SugiyamaLayout<V, E>(part, spacing, sizes(swapped));
                }
            }, spacing, swapped), Math.PI / 2, 1);
        }
    },
    BALLOON {
        @Override
        public <V, E> Layout<V, E> create(final Graph<V, E> graph, final Map<V, Dimension> vertexSizes) {
            return new MultiGraphGroupLayout<V, E>(graph, new Transformer<Graph<V, E>, Layout<V, E>>() {
                @Override
                public Layout<V, E> transform(final Graph<V, E> part) {
                    return new MinimumSpanningTreeLayout<V, E>(part, new Transformer<Forest<V, E>, Layout<V, E>>() {
                        @Override
                        public Layout<V, E> transform(final Forest<V, E> forest) {
                            return new BalloonLayout<V, E>(forest, GraphConstants.SPACING);
                        }
                    });
                }
            }, GraphConstants.SPACING, vertexSizes);
        }
    },
    FRUCHTERMAN_REINGOLD {
        @Override
        public <V, E> Layout<V, E> create(final Graph<V, E> graph, final Map<V, Dimension> vertexSizes) {
            return new MultiGraphGroupLayout<V, E>(graph, new Transformer<Graph<V, E>, Layout<V, E>>() {
                @Override
                public Layout<V, E> transform(final Graph<V, E> part) {
                    return new FRLayout<V, E>(part);
                }
            }, GraphConstants.SPACING, vertexSizes);
        }
    };

    @Override
    public String getUUID() {
        return name();
    }

    private static <V> Transformer<V, Dimension> sizes(final Map<V, Dimension> vertexSizes) {
        return new Transformer<V, Dimension>() {
            @Override
            public Dimension transform(final V vertex) {
                final Dimension size = vertexSizes.get(vertex);
                return size == null ? new Dimension() : size;
            }
        };
    }
}
