/*
 * Points the XML comparison at a rules file bundled on the classpath, handed over as a single
 * configuration argument.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class MonolithicMetadataComparisonRulesProvider implements ComparisonRulesProvider {

    private static final String CONFIG_FILE_LOCATION =
            "com/mathworks/toolbox/slprojectcomparison/slproject/monolithic/resources/rules.xml";

    public MonolithicMetadataComparisonRulesProvider() {
        // nothing for now
    }


    @Override
    public Collection<ComparisonArgument<?>> getComparisonArguments() {
        Collection<ComparisonArgument<?>> arguments = new ArrayList<>();
        // The resource is found through this class's class loader on every call, and its URL is
        // turned into a URI by way of its string form; each call returns a new list.
        arguments.add(new ConfigurationComparisonArgument(URI.create(
                MonolithicMetadataComparisonRulesProvider.class.getClassLoader().getResource(CONFIG_FILE_LOCATION).toString()
        )));
        return arguments;
    }
}
