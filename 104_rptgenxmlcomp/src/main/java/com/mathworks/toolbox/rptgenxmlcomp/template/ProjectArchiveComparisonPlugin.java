/*
 * A plugin that, when constructed, registers one comparison-type component, a new
 * ProjectArchiveComparisonType.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive.ProjectArchiveComparisonType;

public class ProjectArchiveComparisonPlugin extends ComparisonPluginImpl {


    public ProjectArchiveComparisonPlugin() {
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE,
                                   new ProjectArchiveComparisonType());
    }
}
