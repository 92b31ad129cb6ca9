package com.mathworks.toolbox.slproject.project.hierarchy;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.MapTransformer;
import com.mathworks.toolbox.shared.computils.collections.MapUtil;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.ArchiveSerializer;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.UserProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.BasicInMemoryProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.HierarchicalProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.LoggingProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectControlSetLoader;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreDecorator;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.BreadthFirstProcessor;
import com.mathworks.toolbox.slproject.project.util.graph.algorithms.SearchUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Immutable snapshot of a top-level project and the projects reached from it. Loaded projects are
 * keyed by root directory, and roots that failed to load are kept in a separate collection.
 */
public class ProjectHierarchy
{
    /**
     * Has a null top-level root, so getTopLevelRoot() returns null for any hierarchy that ends up
     * empty.
     */
    private static final ProjectHierarchy EMPTY_PROJECT_HIERARCHY = new ProjectHierarchy(null, Collections.<File, ProjectManager>emptyMap(), Collections.<File>emptySet());

    /**
     * Gives the root of loaded and failed projects alike.
     */
    private static final SafeTransformer<LoadedProject, File> ROOT_EXTRACTOR = new SafeTransformer<LoadedProject, File>()
    {
        public File transform(LoadedProject lp)
        {
            return lp.getProjectRoot();
        }
    };

    /**
     * Default extractor. It asks the loaded control set for its ProjectManager.
     */
    private static final Transformer<LoadedProject, ProjectManager, ProjectException> PROJECT_EXTRACTOR =
        new Transformer<LoadedProject, ProjectManager, ProjectException>()
        {
            public ProjectManager transform(LoadedProject lp) throws ProjectException
            {
                return lp.getProjectControlSet().getProjectManager();
            }
        };

    private final File fTopLevelRoot;
    private final Map<File, ProjectManager> fProjects;
    private final Collection<File> fUnsuccessfullyLoadedProjectRoots;

    private ProjectHierarchy(File topLevelRoot,
                             Map<File, ProjectManager> projects,
                             Collection<File> unsuccessfullyLoadedProjectRoots)
    {
        fTopLevelRoot = topLevelRoot;
        // These are unmodifiable views over the passed collections, not copies, so callers must
        // not change them after construction.
        fProjects = Collections.unmodifiableMap(projects);
        fUnsuccessfullyLoadedProjectRoots = Collections.unmodifiableCollection(unsuccessfullyLoadedProjectRoots);
    }

    /**
     * Creates a ProjectHierarchy for the project whose root is
     * <code>topLevel</code>, along with any projects referenced from it.
     * @param topLevel Any file or directory.
     * @return a ProjectHierarchy representing the referenced projects, if
     * any, of a Simulink project whose root is specified by topLevel, if any.
     * @throws ProjectException if the project store cannot be set up
     */
    public static ProjectHierarchy createHierarchy(final File topLevel) throws ProjectException
    {
        return createHierarchy(topLevel, PROJECT_EXTRACTOR);
    }

    /**
     * Creates a ProjectHierarchy.
     * <code>projectExtractor</code> is the method that will be used to
     * extract the values from the nodes in the hierarchy.
     * <code>topLevel</code> specifies the top level
     * project in the hierarchy.  This method traverses the hierarchy, using
     * <code>topLevel</code> as the starting point.  The project, along with any
     * projects referenced from it, will be returned in the ProjectHierarchy.
     * @param topLevel Any file or directory.
     * @return a ProjectHierarchy representing the referenced projects, if
     * any, of a Simulink project whose root is specified by topLevel, if any.
     * @throws ProjectException if the project store cannot be set up
     */
    public static ProjectHierarchy createHierarchy(final File topLevel, final Transformer<LoadedProject, ProjectManager, ProjectException> projectExtractor) throws ProjectException
    {
        // Each call builds its own temporary store, so hierarchies never share loaded state.
        final ProjectStoreManager projectStore = createProjectStore();
        projectStore.addTopLevelProject(topLevel);
        final Map<File, ProjectManager> projects = new HashMap<File, ProjectManager>();
        final Collection<File> unsuccessfullyLoadedProjectRoots = new HashSet<File>();
        try
        {
            // Every visited project lands in exactly one of the two collections. A root visited
            // twice overwrites its map entry or is merged in the set.
            projectStore.traverseHierarchy(new BreadthFirstProcessor()
            {
                @Override
                public void process(LoadedProject loadedProject) throws ProjectException
                {
                    final File projectRoot = ROOT_EXTRACTOR.transform(loadedProject);
                    if(loadedProject.successfullyLoaded())
                    {
                        // A custom extractor decides what ProjectManager is stored for each root.
                        projects.put(projectRoot, projectExtractor.transform(loadedProject));
                    }
                    else
                    {
                        unsuccessfullyLoadedProjectRoots.add(projectRoot);
                    }
                }
            });
        }
        catch(ProjectException e)
        {
            // A failure part way through is logged, not rethrown. The result then holds only the
            // projects processed before the failure.
            ProjectExceptionHandler.logException(e);
        }

        // Remove the top-level project from the temporary store before returning
        projectStore.removeTopLevelProject(topLevel);

        // The top-level root is recorded even if it failed to load. In that case it appears among
        // the failed roots instead of in getProjects().
        return new ProjectHierarchy(topLevel, projects, unsuccessfullyLoadedProjectRoots);
    }

    /**
     * Creates a project hierarchy consisting of only one project.
     * @param project The sole project in the hierarchy.
     * @return A ProjectHierarchy with one entry.
     */
    public static ProjectHierarchy createSingleProjectHierarchy(ProjectManager project)
    {
        // The top-level root is the project's own root, and no roots are recorded as failed.
        return new ProjectHierarchy(project.getProjectRoot(),
                                    Collections.singletonMap(project.getProjectRoot(), project),
                                    Collections.<File>emptyList());
    }

    /**
     * The loader always passes false to UserProjectControlSet and ignores its own boolean
     * argument. Wrapping order is decorator, hierarchical, logging, then basic in-memory store.
     */
    private static ProjectStoreManager createProjectStore()
    {
        final ProjectControlSetLoader projectControlSetLoader = new ProjectControlSetLoader()
        {
            public ProjectControlSet load(File topLevelName, boolean unused) throws ProjectException
            {
                return new UserProjectControlSet(topLevelName, false);
            }
        };

        return new ProjectStoreDecorator(new HierarchicalProjectStore(new LoggingProjectStore(new BasicInMemoryProjectStore(projectControlSetLoader, false)), projectControlSetLoader))
        {
            // Refreshes right after a top-level project is added, so later traversal or
            // connectivity queries run on a refreshed store.
            public LoadedProject addTopLevelProject(File toplevelRoot) throws ProjectException
            {
                LoadedProject inSpecificDetailed = super.addTopLevelProject(toplevelRoot);
                refresh();
                return inSpecificDetailed;
            }
        };
    }

    public File getTopLevelRoot()
    {
        return fTopLevelRoot;
    }

    public Map<File, ProjectManager> getProjects()
    {
        return fProjects;
    }

    /**
     * Return a Collection of the file paths for the roots of any Simulink
     * projects in this hierarchy which could not be loaded.
     * @return A Collection containing the root paths for any Simulink
     * projects in this hierarchy which could not be loaded.
     */
    public Collection<File> getUnsuccessfullyLoadedProjectRoots()
    {
        return fUnsuccessfullyLoadedProjectRoots;
    }

    /**
     * Keeps only the top-level project. Returns the empty hierarchy when the top level is absent
     * or failed to load, and failed roots are dropped.
     */
    public ProjectHierarchy removeAllReferences()
    {
        final ProjectManager pm = fProjects.get(fTopLevelRoot);
        return pm == null ? EMPTY_PROJECT_HIERARCHY : new ProjectHierarchy(fTopLevelRoot, MapUtil.mapFrom(fTopLevelRoot, pm), Collections.<File>emptySet());
    }

    /**
     * Removes the given roots and anything reachable only through them. Example: A references B,
     * and B references C. Removing B leaves just A, because C is reached only via B.
     */
    public ProjectHierarchy removeProjects(Collection<File> projectsToRemove) throws ProjectException
    {
        final Collection<File> acceptableProjectRoots = new HashSet<File>(fProjects.keySet());
        acceptableProjectRoots.addAll(fUnsuccessfullyLoadedProjectRoots);
        acceptableProjectRoots.removeAll(projectsToRemove);
        // Also handles the empty hierarchy. Its null root is never in the set.
        if(!acceptableProjectRoots.contains(fTopLevelRoot))
        {
            // The top-level project itself was removed, so nothing remains.
            return EMPTY_PROJECT_HIERARCHY;
        }

        // Reachability is recomputed from a fresh store, not from data held in this hierarchy.
        final Collection<File> downstreamProjects = findDownstreamRoots(acceptableProjectRoots, fTopLevelRoot);

        // Splits the reachable roots into failed ones and loaded ones, so each list keeps its
        // meaning.
        final Collection<File> downstreamUnsuccessfullyLoadedProjectRoots = new HashSet<File>(fUnsuccessfullyLoadedProjectRoots);
        downstreamUnsuccessfullyLoadedProjectRoots.retainAll(downstreamProjects);
        downstreamProjects.removeAll(downstreamUnsuccessfullyLoadedProjectRoots);

        // Keeps managers only for reachable roots that loaded.
        final Map<File, ProjectManager> downstreamProjectManagers = MapUtil.filterKeys(fProjects, downstreamProjects);

        return new ProjectHierarchy(fTopLevelRoot, downstreamProjectManagers, downstreamUnsuccessfullyLoadedProjectRoots);
    }

    /**
     * Searches breadth-first from startRoot and only walks through roots in acceptableRoots.
     */
    private static Collection<File> findDownstreamRoots(final Collection<File> acceptableRoots, final File startRoot) throws ProjectException
    {
        final ProjectStoreManager projectStore = createProjectStore();
        projectStore.addTopLevelProject(startRoot);
        final Map<File, Collection<File>> referenceMap =
            MapTransformer.transform(projectStore.getConnectivity(),
                                     new SafeTransformer<Map.Entry<LoadedProject, Collection<LoadedProject>>, Map.Entry<File, Collection<File>>>()
                                     {
                                         public Map.Entry<File, Collection<File>> transform(Map.Entry<LoadedProject, Collection<LoadedProject>> connection)
                                         {
                                             final File sourceRoot = ROOT_EXTRACTOR.transform(connection.getKey());
                                             final Collection<File> destinationRoots = ListTransformer.transform(connection.getValue(), ROOT_EXTRACTOR);
                                             return new AbstractMap.SimpleEntry<File, Collection<File>>(sourceRoot, destinationRoots);
                                         }
                                     });

        final SafeListFilter<File> filterAcceptableRoots = new SafeListFilter<File>()
        {
            public boolean accept(File projectRoot)
            {
                return acceptableRoots.contains(projectRoot);
            }
        };

        final SafeTransformer<File, Collection<File>> downstreamFinder = new SafeTransformer<File, Collection<File>>()
        {
            public Collection<File> transform(File root)
            {
                // A root with no entry in the connectivity map has no children.
                final Collection<File> referencedProjects = referenceMap.get(root);
                // Filtering here stops the search at an excluded root, so that root's descendants
                // are not reached through it.
                return referencedProjects == null ? Collections.<File>emptySet() : ListTransformer.transform(referencedProjects, filterAcceptableRoots);
            }
        };

        final Collection<File> downstreamProjects = SearchUtils.breadthFirstSearch(Collections.singleton(startRoot), downstreamFinder);

        // Remove garbage
        projectStore.removeTopLevelProject(startRoot);

        return downstreamProjects;
    }

    /**
     * Returns the files of every project in this ProjectHierarchy.
     * @return A Collection containing the files of all projects contained in
     * this ProjectHierarchy object.
     */
    public Collection<File> getAllProjectFiles() throws ProjectException
    {
        // Takes the union over all loaded projects, merging duplicate files. Failed roots
        // contribute nothing.
        return ListTransformer.accumulateInto(new HashSet<File>(), fProjects.values(),
                                              new Transformer<ProjectManager, Collection<File>, ProjectException>()
                                              {
                                                  public Collection<File> transform(ProjectManager projectControlSet) throws ProjectException
                                                  {
                                                      return projectControlSet.getProjectFiles();
                                                  }
                                              });
    }

    /**
     * Return the root directories of all of the successfully loaded projects
     * in this ProjectHierarchy.
     * @return A collection of all of the root directories for the loaded
     * Simulink projects in this ProjectHierarchy.
     */
    public Collection<File> getAllProjectRoots()
    {
        // This is the key set of an unmodifiable map, so callers cannot change it.
        return fProjects.keySet();
    }

    /**
     * Where each loaded project of this hierarchy goes in an archive, by its root: the top-level
     * project at the serializer's root location, each referenced project at its referenced
     * location, both named as the serializer names the project.
     */
    public Map<File, String> generateLocations(ArchiveSerializer serializer)
    {
        final Map<File, String> locations = new HashMap<File, String>();
        for (Map.Entry<File, ProjectManager> entry : fProjects.entrySet())
        {
            final String name = serializer.getProjectName(entry.getValue());
            locations.put(entry.getKey(), entry.getKey().equals(fTopLevelRoot) ? serializer.getRootLocation(name) : serializer.getReferencedLocation(name));
        }
        return locations;
    }

    /**
     * Returns the loaded projects of this hierarchy other than the top-level one.
     */
    public Collection<ProjectManager> getAllReferencedProjects()
    {
        final Collection<ProjectManager> referenced = new ArrayList<ProjectManager>();
        for (Map.Entry<File, ProjectManager> entry : fProjects.entrySet())
        {
            if (!entry.getKey().equals(fTopLevelRoot))
            {
                referenced.add(entry.getValue());
            }
        }
        return referenced;
    }
}
