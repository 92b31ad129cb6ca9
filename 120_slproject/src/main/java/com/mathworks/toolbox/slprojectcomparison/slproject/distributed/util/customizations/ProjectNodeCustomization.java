/*
 * Abstract base for node customizations that need project access. Each instance creates its own
 * ComparisonProjectProvider when constructed and gives it to subclasses through
 * getProjectProvider.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ComparisonProjectProvider;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ProjectProvider;

public abstract class ProjectNodeCustomization extends AbstractNodeCustomization
{
    private final ProjectProvider fProjectProvider;

    protected ProjectNodeCustomization()
    {
        this.fProjectProvider = new ComparisonProjectProvider();
    }

    protected ProjectProvider getProjectProvider()
    {
        return this.fProjectProvider;
    }
}
