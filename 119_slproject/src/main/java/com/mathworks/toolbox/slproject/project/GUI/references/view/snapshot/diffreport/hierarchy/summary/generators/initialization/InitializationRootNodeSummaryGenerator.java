/*
 * Summarises the startup and shutdown roots of the diff tree. It reuses the inherited
 * child-walking generateReport, with InitializationNodeSummaryGenerator as the delegate, so every
 * InitializationDiffNode child becomes one report entry. canHandle admits only
 * ShutdownDiffRootNode and StartupDiffRootNode, and the inherited generateReport casts whatever it
 * receives.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.initialization;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.ShutdownDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.StartupDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.UniquePathBasedRootNodeSummaryGenerator;

public class InitializationRootNodeSummaryGenerator extends UniquePathBasedRootNodeSummaryGenerator
{

    public InitializationRootNodeSummaryGenerator()
    {
        super(new InitializationNodeSummaryGenerator());
    }

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> aInitDiffNodes)
    {
        return aInitDiffNodes instanceof ShutdownDiffRootNode 
                || aInitDiffNodes instanceof StartupDiffRootNode;
    }

   


}
