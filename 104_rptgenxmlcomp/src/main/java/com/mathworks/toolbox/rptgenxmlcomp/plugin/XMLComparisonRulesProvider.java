/*
 * Supplies one comparison argument: a configuration file read as a class loader resource at a
 * fixed path. That resource's URL is turned into a URI. If the resource is not found, getResource
 * returns null and the toString call throws before any argument is returned.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class XMLComparisonRulesProvider implements ComparisonRulesProvider {

    private static final String CONFIG_FILE_LOCATION =
        "com/mathworks/toolbox/rptgenxmlcomp/plugin/resources/Configuration.xml";

    @Override
    public Collection<ComparisonArgument<?>> getComparisonArguments() {
        final Collection<ComparisonArgument<?>> arguments = new ArrayList<ComparisonArgument<?>>();
        arguments.add(new ConfigurationComparisonArgument(URI.create(getClass().getClassLoader().getResource(CONFIG_FILE_LOCATION).toString())));
        return arguments;
    }
}
