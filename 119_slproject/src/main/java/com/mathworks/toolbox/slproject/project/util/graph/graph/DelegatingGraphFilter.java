package com.mathworks.toolbox.slproject.project.util.graph.graph;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Filter class that composes together several GraphFilters.
 *
 * Thread safe.
 *
 * @param <G> The type of graph the filter creates.
 */
public class DelegatingGraphFilter<G extends Graph<?, ?>> implements GraphFilter<G>
{
    /**
     * The copy-on-write list lets create iterate while add runs on another thread. A running
     * create uses the filters present when it started.
     */
    private final List<GraphFilter<G>> fFilters = new CopyOnWriteArrayList<GraphFilter<G>>();

    /**
     * Compose the given filter onto the end of the filter chain.
     * @param next the next filter in the chain
     * @return itself, for chaining.
     */
    public DelegatingGraphFilter<G> add(final GraphFilter<G> next)
    {
        if (next != null)
        {
            fFilters.add(next);
        }
        return this;
    }

    public G create(final G source)
    {
        // With no filters the source itself is returned. Each filter gets the previous filter's
        // output, so the order of add calls matters.
        G accumulator = source;
        for (final GraphFilter<G> filter : fFilters)
        {
            accumulator = filter.create(accumulator);
        }
        return accumulator;
    }
}
