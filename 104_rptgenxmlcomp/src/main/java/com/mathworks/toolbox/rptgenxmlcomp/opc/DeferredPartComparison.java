package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.google.common.collect.ImmutableList;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.EmptyDiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightBasicParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightXMLNode;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

/**
 * A PartComparison that does no diff work, but simply reifies two
 * PartComparisonSources in a PartSourceRegistry so that the parts can be fetched
 * lazily.
 */
public class DeferredPartComparison implements PartComparison
{
    /**
     * These names label the root-node parameters. DeferredPartSourceFactory reads
     * PART_SOURCE_PARAM back from a snippet to look up the source.
     */
    public static final String COMPARISON_ID_PARAM = "ComparisonId";
    public static final String PART_SOURCE_PARAM = "PartSource";
    private final PartComparisonSource fLeftPartSource;
    private final PartComparisonSource fRightPartSource;
    private final LightweightNode fLeftRootNode;
    private final LightweightNode fRightRootNode;
    private final String fLeftPartSourceId;
    private final String fRightPartSourceId;

    /**
     * Creates a DeferredPartComparison.
     *
     * @param leftPartSource  a PartComparisonSource for the left side of the comparison
     * @param rightPartSource a PartComparisonSource for the right side of the comparison
     * @param name            name to assign to root nodes
     * @param comparisonId    the id of the comparison, used to locate the PartSourceRegistry containing
     *                        the part comparison sources
     */
    public DeferredPartComparison(final PartComparisonSource leftPartSource, final PartComparisonSource rightPartSource, final String name, final String comparisonId)
    {
        fLeftPartSource = leftPartSource;
        fRightPartSource = rightPartSource;
        // Each side and each instance gets its own random id, so many deferred comparisons can
        // share one registry without key clashes.
        fLeftPartSourceId = UUID.randomUUID().toString();
        fRightPartSourceId = UUID.randomUUID().toString();
        // Both roots share the name and comparison id and differ only in the part source id.
        fLeftRootNode = createRootNode(name, comparisonId, fLeftPartSourceId);
        fRightRootNode = createRootNode(name, comparisonId, fRightPartSourceId);
    }

    private LightweightNode createRootNode(final String name, final String comparisonId, final String partSourceId)
    {
        final ImmutableList.Builder<LightweightParameter> parameters = new ImmutableList.Builder<LightweightParameter>();
        parameters.add(new LightweightBasicParameter(COMPARISON_ID_PARAM, comparisonId, false, false));
        parameters.add(new LightweightBasicParameter(PART_SOURCE_PARAM, partSourceId, false, false));
        return new LightweightXMLNode(name, false, parameters.build(), null);
    }

    @Override
    public void performComparison(final ComparisonParameterSet comparisonParameters)
    {
        // Sources become resolvable only once this runs. Before that, the ids on the root nodes
        // are not in the registry. The parameter set must carry the registry, since the result is
        // used without a null check.
        final PartSourceRegistry registry = CParameterPartSourceRegistry.extract(comparisonParameters);
        registry.add(fLeftPartSourceId, fLeftPartSource);
        registry.add(fRightPartSourceId, fRightPartSource);
    }

    @Override
    public PartComparisonSource getLeftPartSource()
    {
        return fLeftPartSource;
    }

    @Override
    public PartComparisonSource getRightPartSource()
    {
        return fRightPartSource;
    }

    /**
     * A PartnerIDRetriever that returns {@code null} for every ID. No result means no partners.
     *
     * @return a retriever that doesn't have partners for anything
     */
    @Override
    public PartnerIDRetriever getPartnerIDRetriever()
    {
        return new PartnerIDRetriever()
        {
            @Override
            public String getPartnerID(final String id)
            {
                return null;
            }
        };
    }

    @Override
    public Collection<ComparisonDataType> getDataTypes()
    {
        return Collections.emptyList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> getResult()
    {
        // No diff work is done here, so the result is always empty. Parts are compared later
        // through the registry.
        return new EmptyDiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>();
    }

    @Override
    public void reset()
    {
    }

    @Override
    public LightweightNode getLeftRootNode()
    {
        return fLeftRootNode;
    }

    @Override
    public LightweightNode getRightRootNode()
    {
        return fRightRootNode;
    }

    /**
     * Nothing is disposed here. The sources are handed to the registry in performComparison.
     */
    @Override
    public void dispose()
    {
    }
}
