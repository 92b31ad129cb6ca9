/*
 * Stand-in for the host comparison tool's save-as tool set (com.mathworks.comparisons.report.toolstrip.DefaultSaveAsToolSetFactory),
 * read from the host's tool set resource beside ComparisonTabConfigurationFactory. The flag
 * (whether the host's own save tools join the set) has no host tools to add here.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

public class DefaultSaveAsToolSetFactory implements ToolSetFactory {
    public DefaultSaveAsToolSetFactory(boolean withHostTools) {
    }

    @Override
    public TSToolSet createToolSet() {
        return new TSToolSet(TSToolSetContents.readToolSetContents(ComparisonTabConfigurationFactory.class,
                "resources/SaveAsComparisonToolset.xml"));
    }
}
