/*
 * Supplies the arguments an MW core properties XML comparison runs with: a configuration resource
 * packaged beside this class and a search path naming the toolbox jar under the install root. Each
 * call builds a new mutable collection holding these two arguments.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties;

import com.mathworks.comparisons.util.MatlabRoot;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ConfigurationComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PathComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.ComparisonRulesProvider;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Rules provider for MW core properties XML
 */
public class MWCorePropertiesXMLRulesProvider implements ComparisonRulesProvider {

    /**
     * Relative path, so getResource resolves it against this class's package.
     */
    private static final String CONFIG_FILE_LOCATION = "resources/Configuration.xml";
    /**
     * Computed once at class load from MatlabRoot.get(), with the platform separator between each
     * segment.
     */
    private static final String XMLCOMP_JAR_LOCATION = MatlabRoot.get() + File.separator + "java" + File.separator +
            "jar" + File.separator + "toolbox" + File.separator + "rptgenxmlcomp.jar";

    @Override
    public Collection<ComparisonArgument<?>> getComparisonArguments() {
        final Collection<ComparisonArgument<?>> arguments = new ArrayList<ComparisonArgument<?>>();

        // Class.getResource returns null when the resource is absent, and calling toString on it
        // then throws a NullPointerException.
        arguments.add(new ConfigurationComparisonArgument(URI.create(getClass().getResource(CONFIG_FILE_LOCATION).toString())));
        // The single jar path is copied into a mutable ArrayList rather than passed as the
        // immutable singleton list.
        arguments.add(new PathComparisonArgument(new ArrayList<String>(Collections.singletonList(XMLCOMP_JAR_LOCATION))));

        return arguments;
    }
}
