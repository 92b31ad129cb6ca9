/*
 * Creates the metadata comparison driver for the given XML comparison data. It first sets that
 * data's allow-merging parameter to false in place, so merging starts off whether or not a project
 * is loaded.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonFactory;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonData;

public class MetadataComparisonFactory implements ComparisonFactory
{

    @Override
    public SwingDTClientPlugin createComparison(XMLComparisonData comparisonData)
    {
        comparisonData.getComparisonParameters().setValue(ComparisonParameterAllowMerging.getInstance(), false);
        return new MetadataComparisonDriver(comparisonData);
    }

}
