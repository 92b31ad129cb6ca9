package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.HierarchyDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.NativeDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.ProgressDispatchingDependencyManager;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.AbstractProjectExtension;

/**
 * Holds a plain and a hierarchy dependency manager. Each is wrapped so that its analysis reports
 * to the project's progress controller.
 */
public class DependencyExtension extends AbstractProjectExtension
{
    private final DependencyManager fDependencyManager;
    /**
     * The native managers are kept apart from their wrappers because dispose, the native container
     * and cache loading are not on the DependencyManager interface.
     */
    private final NativeDependencyManager fNativeDependencyManager;
    private final DependencyManager fHierarchyDependencyManager;
    private final NativeDependencyManager fNativeHierarchyDependencyManager;

    public DependencyExtension(ProjectManagementSet managementSet) throws ProjectException
    {
        fNativeDependencyManager = new NativeDependencyManager(managementSet);

        fDependencyManager =
                new ProgressDispatchingDependencyManager(fNativeDependencyManager,
                                                         managementSet.getProgressController());
        fNativeHierarchyDependencyManager = new HierarchyDependencyManager(managementSet);
        fHierarchyDependencyManager =
                new ProgressDispatchingDependencyManager(fNativeHierarchyDependencyManager,
                                                         managementSet.getProgressController());
    }

    @Override
    public void stop()
    {
        // stop disposes only the native managers, the hierarchy one first.
        fNativeHierarchyDependencyManager.dispose();
        fNativeDependencyManager.dispose();
    }
    
    public DependencyManager getDependencyManager()
    {
        return fDependencyManager;
    }

    public DependencyManager getHierarchyDependencyManager()
    {
        return fHierarchyDependencyManager;
    }

    /**
     * This and ensureCacheLoaded use only the plain native manager. The hierarchy manager has no
     * counterpart here.
     */
    public MLArrayRef getNativeContainer()
    {
        return fNativeDependencyManager.getNativeContainer();
    }

    public void ensureCacheLoaded() throws ProjectException
    {
        fNativeDependencyManager.ensureCacheLoaded();
    }
}
