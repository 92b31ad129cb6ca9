/*
 * Resolves each side of a difference to a Source. It reads the part source id stored as a
 * parameter on that side's node snippet, fetches the matching part source from the shared
 * registry, and passes it to the supplied factory function. The ids must already be in the
 * registry under the parameter name that DeferredPartComparison writes on its root nodes.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.treeapi.build.DifferenceSourceFactory;
import com.mathworks.comparisons.treeapi.main.Source;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;

import java.util.function.Function;

/**
 * DifferenceSourceFactory implementation for DeferredPartComparison. Converts
 * id references to PartComparisonSources into Sources.
 */
public class DeferredPartSourceFactory implements DifferenceSourceFactory<LightweightNode>
{
    private final PartSourceRegistry fSourceRegistry;
    private final Function<PartComparisonSource, Source> fSourceFactory;

    public DeferredPartSourceFactory(final PartSourceRegistry sourceRegistry, final Function<PartComparisonSource, Source> sourceFactory)
    {
        fSourceRegistry = sourceRegistry;
        fSourceFactory = sourceFactory;
    }

    @Override
    public Source create(final Difference<LightweightNode> difference, final ComparisonSide side)
    {
        // Works for snippets that carry the PartSource parameter, such as the root nodes
        // DeferredPartComparison creates with a random UUID for each side.
        final String id = LightweightNodeUtils.getParameterValue(difference.getSnippet(side), DeferredPartComparison.PART_SOURCE_PARAM);
        final PartComparisonSource partComparisonSource = fSourceRegistry.get(id);
        // The registry result is handed straight to the factory function without checks.
        return fSourceFactory.apply(partComparisonSource);
    }
}
