/*
 * Supplies the comparison engine with one configuration argument that points at the rules.xml
 * resource beside this package. The resource is located through the class loader, and its URL
 * string is turned into a URI.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class MetadataComparisonRulesProvider implements ComparisonRulesProvider
{
    private static final String CONFIG_FILE_LOCATION = "com/mathworks/toolbox/slprojectcomparison/slproject/distributed/util/rules.xml";

    @Override
    public Collection<ComparisonArgument<?>> getComparisonArguments()
    {
        Collection<ComparisonArgument<?>> arguments = new ArrayList<>();
        // A new list holding this single argument is built on every call.
        arguments.add(new ConfigurationComparisonArgument(URI.create(MetadataComparisonRulesProvider.class.getClassLoader().getResource(CONFIG_FILE_LOCATION).toString())));
        return arguments;
    }
}
