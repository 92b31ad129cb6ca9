package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectToolFactory;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Access point to get toolstrip ProjectToolFactories known by the ImplementorCache.
 */
public class ProjectToolFinder
{
    /**
     * Looked up once when the class loads, so implementors registered later are not returned.
     */
    private static final Collection<ProjectToolFactory> FACTORIES = createFactories();

    /**
     * ProjectToolFinder should not be constructed as a static utility class.
     */
    private ProjectToolFinder()
    {
    }

    /**
     * Creates all known instances of ProjectToolFactory present in the Cache.
     * @return a collection of all known ProjectToolFactory instances.
     */
    private static Collection<ProjectToolFactory> createFactories()
    {
        return ImplementorsCacheFactory.getInstance().getImplementors(ProjectToolFactory.class);
    }


    /**
     * Gets all the known {@code ProjectToolFactory}s.
     * @return a collection of the known {@code ProjectToolFactory}
     */
    public static Collection<ProjectToolFactory> getFactories()
    {
        // Callers get a copy, so changing it does not alter the cached collection.
        return new ArrayList<ProjectToolFactory>(FACTORIES);
    }
}
