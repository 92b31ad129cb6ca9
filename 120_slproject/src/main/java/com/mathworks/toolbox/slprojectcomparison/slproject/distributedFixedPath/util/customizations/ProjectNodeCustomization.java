/*
 * Base for node customizations that need the current project. Each instance creates its own
 * ComparisonProjectProvider at construction and exposes it to subclasses through
 * getProjectProvider.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ComparisonProjectProvider;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ProjectProvider;

public abstract class ProjectNodeCustomization extends AbstractNodeCustomization
{
    private final ProjectProvider fProjectProvider;

    protected ProjectNodeCustomization()
    {
        super();
        fProjectProvider = new ComparisonProjectProvider();
    }
    
    protected ProjectProvider getProjectProvider()
    {
        return fProjectProvider;
    }
}
