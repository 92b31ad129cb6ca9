/*
 * Answers partner-ID queries for a node ID by passing each one straight to the comparison
 * algorithm supplied at construction, without keeping any state of its own.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

public class XMLComparisonPartnerIDRetriever implements PartnerIDRetriever {
    private final ComparisonAlgorithm fComparisonAlgorithm;
    
    public XMLComparisonPartnerIDRetriever(final ComparisonAlgorithm comparisonAlgorithm) {
        fComparisonAlgorithm = comparisonAlgorithm;
    }
    
    public String getPartnerID(final String nodeID) {
        return fComparisonAlgorithm.getPartnerID(nodeID);
    }
}
