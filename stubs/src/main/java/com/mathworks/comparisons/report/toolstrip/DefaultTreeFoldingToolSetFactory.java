/*
 * Stand-in for the host comparison tool's expand-all and collapse-all tool set (com.mathworks.comparisons.report.toolstrip.DefaultTreeFoldingToolSetFactory),
 * read from the host's tool set resource beside ComparisonTabConfigurationFactory.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

public class DefaultTreeFoldingToolSetFactory implements ToolSetFactory {
    @Override
    public TSToolSet createToolSet() {
        return new TSToolSet(TSToolSetContents.readToolSetContents(ComparisonTabConfigurationFactory.class, "resources/TreeFoldingComparisonToolset.xml"));
    }
}
