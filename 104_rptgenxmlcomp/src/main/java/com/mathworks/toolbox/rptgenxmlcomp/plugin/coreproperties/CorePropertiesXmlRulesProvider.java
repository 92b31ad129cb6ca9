/*
 * Supplies the arguments for core properties comparisons: a configuration file found through
 * Resources, and a PATHS argument holding the rptgenxmlcomp.jar path under the MATLAB root. The
 * jar path is built once, when the class initializes, from MatlabRoot and the platform separator.
 * When a Java class path parameter is also given, XMLComparisonDriver merges that list after this
 * jar path.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties;

import com.mathworks.comparisons.util.MatlabRoot;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PathComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.resources.Resources;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CorePropertiesXmlRulesProvider implements ComparisonRulesProvider {

    private static final String XMLCOMP_JAR_LOCATION = 
        MatlabRoot.get() + File.separator + "java" + File.separator + 
            "jar" + File.separator + "toolbox" + File.separator + 
            "rptgenxmlcomp.jar";

    public Collection<ComparisonArgument<?>> getComparisonArguments() {
        final Collection<ComparisonArgument<?>> arguments = new ArrayList<ComparisonArgument<?>>();
        arguments.add(new ConfigurationComparisonArgument(URI.create(Resources.getResource("Configuration.xml").toString())));
        arguments.add(new PathComparisonArgument(new ArrayList<String>(Arrays.asList(
                XMLCOMP_JAR_LOCATION))));
        return arguments;
    }
}
