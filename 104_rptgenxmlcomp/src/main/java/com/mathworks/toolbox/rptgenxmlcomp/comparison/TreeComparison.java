/*
 * Extends the library Comparison, whose result is a DiffResult over LightweightNode trees with
 * differences of type T. It adds access to the customization handler, partner ID retriever and
 * comparison sources that tree-based code needs.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.Collection;

/**
 * Interface for a tree-based {@link Comparison}.
 */
public interface TreeComparison<T extends Difference<LightweightNode>> extends Comparison<DiffResult<LightweightNode, T>> {

    /**
     * XMLComparisonDecorator forwards this getter and the two below straight to the comparison it
     * wraps.
     */
    CustomizationHandler<T> getCustomizationHandler();

    PartnerIDRetriever getPartnerIDRetriever();

    Collection<ComparisonSource> getComparisonSources();
}
