/*
 * Startup form of the initialization root: it fixes the title resource key and selects
 * EntryPointType.STARTUP, so that only startup file changes from the given comparison section
 * become its children.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;

public class StartupDiffRootNode extends InititializationDiffRootNode {

    public StartupDiffRootNode(ProjectComparisonSection<Unique> projectComparisonSection) {
       super("view.references.snapshot.compare.diffTree.startup", projectComparisonSection, EntryPointType.STARTUP );
    }
}
