/*
 * Stand-in for the host comparison tool's help tool set (com.mathworks.comparisons.report.toolstrip.DefaultHelpToolSetFactory),
 * read from the host's tool set resource beside ComparisonTabConfigurationFactory.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

public class DefaultHelpToolSetFactory implements ToolSetFactory {
    @Override
    public TSToolSet createToolSet() {
        return new TSToolSet(TSToolSetContents.readToolSetContents(ComparisonTabConfigurationFactory.class, "resources/HelpComparisonToolset.xml"));
    }
}
