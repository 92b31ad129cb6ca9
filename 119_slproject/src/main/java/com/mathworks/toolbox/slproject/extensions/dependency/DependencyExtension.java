/*
 * Builds the project's dependency managers and hands them out. The main manager is a chain: the
 * native manager is wrapped to report progress, and that wrapper is wrapped to analyse problems,
 * so callers of getDependencyManager get both behaviours; the hierarchy manager gets only the
 * progress wrapper. stop disposes the hierarchy, problem-analysing and native managers in that
 * order, while the native container and cache loading go straight to the native manager, bypassing
 * the wrappers.
 */
package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.HierarchyDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.NativeDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.ProblemAnalysingDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.ProgressDispatchingDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers.CollatingAnalyzerFactory;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.AbstractProjectExtension;

public class DependencyExtension extends AbstractProjectExtension
{
    /**
     * The same object as the problem-analysing manager, typed as the plain interface for callers.
     */
    private final DependencyManager fDependencyManager;
    /**
     * Keeps the problems of the plain manager's graph (missing files, out of date derived files,
     * missing products) in step with each analysis and each graph set or loaded.
     */
    private final ProblemAnalysingDependencyManager fProblemAnalysingManager;
    private final NativeDependencyManager fNativeDependencyManager;
    private final DependencyManager fHierarchyDependencyManager;
    private final NativeDependencyManager fNativeHierarchyDependencyManager;

    public DependencyExtension(ProjectManagementSet managementSet) throws ProjectException
    {
        fNativeDependencyManager = new NativeDependencyManager(managementSet);

        // Built from the inside out: the native manager is created first because the progress
        // wrapper needs it, and the problem-analysing manager needs that wrapper.
        fProblemAnalysingManager = new ProblemAnalysingDependencyManager(managementSet,
                new ProgressDispatchingDependencyManager(fNativeDependencyManager,
                                                         managementSet.getProgressController()),
                new CollatingAnalyzerFactory());
        fDependencyManager = fProblemAnalysingManager;
        // Kept as the native type so stop can dispose it; the progress wrapper around it is what
        // getHierarchyDependencyManager returns.
        fNativeHierarchyDependencyManager = new HierarchyDependencyManager(managementSet);
        fHierarchyDependencyManager =
                new ProgressDispatchingDependencyManager(fNativeHierarchyDependencyManager,
                                                         managementSet.getProgressController());
    }

    /**
     * The problem-analysing wrapper is disposed before the native manager it ultimately wraps.
     */
    @Override
    public void stop()
    {
        fNativeHierarchyDependencyManager.dispose();
        fProblemAnalysingManager.dispose();
        fNativeDependencyManager.dispose();
    }
    
    public DependencyManager getDependencyManager()
    {
        return fDependencyManager;
    }

    public ProblemManager getProblemManager()
    {
        return fProblemAnalysingManager.getProblemManager();
    }

    public DependencyManager getHierarchyDependencyManager()
    {
        return fHierarchyDependencyManager;
    }

    public MLArrayRef getNativeContainer()
    {
        return fNativeDependencyManager.getNativeContainer();
    }

    public void ensureCacheLoaded() throws ProjectException
    {
        fNativeDependencyManager.ensureCacheLoaded();
    }
}
