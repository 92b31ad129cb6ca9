/*
 * Shutdown form of the initialization root: it fixes the title resource key and selects
 * EntryPointType.SHUTDOWN, so that only shutdown file changes from the given comparison section
 * become its children.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;

public class ShutdownDiffRootNode  extends InititializationDiffRootNode {
        public ShutdownDiffRootNode(ProjectComparisonSection<Unique> projectComparisonSection) {
            super("view.references.snapshot.compare.diffTree.shutdown", projectComparisonSection, EntryPointType.SHUTDOWN );
    }
}
