/*
 * Supplies two comparison arguments for metadata XML comparisons: a rules configuration read from
 * rules.xml on the classpath, and a factory for the DOM node customizer that stamps Info elements
 * with their source file path. A new collection is built on every call.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.DomNodeCustomizerFactoryArgument;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations.InfoNodeDomNodeCustomizer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class MetadataComparisonRulesProvider implements ComparisonRulesProvider
{
    private static final String CONFIG_FILE_LOCATION = "com/mathworks/toolbox/slprojectcomparison/slproject/distributedFixedPath/util/rules.xml";

    @Override
    public Collection<ComparisonArgument<?>> getComparisonArguments()
    {
        Collection<ComparisonArgument<?>> out = new ArrayList<ComparisonArgument<?>>();
        
        // getResource returns null when rules.xml cannot be found by the class loader, and in that
        // case toString throws NullPointerException.
        out.add(new ConfigurationComparisonArgument(URI.create(MetadataComparisonRulesProvider.class.getClassLoader().getResource(CONFIG_FILE_LOCATION).toString())));

        out.add(new DomNodeCustomizerFactoryArgument(new InfoNodeDomNodeCustomizer.Factory()));
        
        return out;
    }
}
