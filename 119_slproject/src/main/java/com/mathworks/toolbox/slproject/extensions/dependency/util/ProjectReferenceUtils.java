/*
 * Finds projects related to a project or to dependency vertices through the singleton project
 * store, and only when that store is a ProjectStoreManager. getAllProjectSetsInTheHierarchy walks
 * the store's connectivity map breadth first from a root. getProjectNames first caches the project
 * managers of successfully loaded projects by root folder. It then resolves each vertex by walking
 * up from its file, loading projects from disk only where the cache has no answer, and caching
 * every folder it visits.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.BreadthFirstProcessor;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ProjectReferenceUtils {

    private ProjectReferenceUtils() {
    }

    /**
     * Maps each reachable loaded project to its control set; the source is a HashSet, so the order
     * is unspecified.
     */
    public static Collection<ProjectManagementSet> getAllProjectSetsInTheHierarchy(final File projectRoot) {
        return ListTransformer.transform(getAllLoadedProjectsInTheHierarchy(projectRoot),
                new SafeTransformer<LoadedProject, ProjectManagementSet>() {
                    @Override
                    public ProjectManagementSet transform(final LoadedProject loadedProject) {
                        return loadedProject.getProjectControlSet();
                    }
                });
    }

    private static Collection<LoadedProject> getAllLoadedProjectsInTheHierarchy(final File projectRoot) {
        final Collection<LoadedProject> result = new HashSet<>();

        final ProjectStore store = SingletonProjectStore.getInstance();
        if (store instanceof ProjectStoreManager) {
            final ProjectStoreManager storeManager = (ProjectStoreManager) store;
            final Queue<LoadedProject> loadedProjects = new LinkedList<>();
            try {
                // A root the store does not know, or a lookup exception (which is logged), leaves
                // the queue empty and therefore the result empty.
                final LoadedProject entry = storeManager.getEntry(projectRoot);
                if (entry != null) {
                    loadedProjects.add(entry);
                }
            } catch (ProjectException e) {
                ProjectExceptionHandler.logException(e);
            }
            final Map<LoadedProject, Collection<LoadedProject>> connectivity = storeManager.getConnectivity();

            while (!loadedProjects.isEmpty()) {
                final LoadedProject nextProjectInTheHierarchy = loadedProjects.poll();
                // The visited check lets cycles and shared references terminate, because each
                // project is added and expanded only once. Example: A references B and C, and both
                // reference D; D is queued twice but expanded once.
                if (!result.contains(nextProjectInTheHierarchy)) {
                    result.add(nextProjectInTheHierarchy);
                    if (connectivity.containsKey(nextProjectInTheHierarchy)) {
                        loadedProjects.addAll(connectivity.get(nextProjectInTheHierarchy));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Determines the project the vertex belongs to and returns its name. This is an expensive
     * operation so care should be exercised when using this method.
     *
     * @return the project name or {@code null} if it is not part of a project.
     * @see #getProjectNames(Collection)
     */
    public static String getProjectName(final DependencyVertex vertex) {
        // Wraps the vertex in a singleton set, so it pays the full cache-building cost of
        // getProjectNames for just one vertex.
        return getProjectNames(Collections.singleton(vertex)).get(vertex);
    }

    /**
     * Builds a mapping of vertices to project names while minimizing the amount of project loads that
     * need to occur.
     *
     * @return a map of vertex to project name.
     */
    public static Map<DependencyVertex, String> getProjectNames(
            final Collection<DependencyVertex> vertices) {
        // Maps a folder to the project manager that owns it, or to null when a walk found none;
        // the cache is local to this call.
        final Map<File, ProjectManager> cache = new HashMap<>();

        final ProjectStore store = SingletonProjectStore.getInstance();
        if (store instanceof ProjectStoreManager) {
            try {
                ((ProjectStoreManager) store).traverseHierarchy(new BreadthFirstProcessor() {
                    @Override
                    public void process(final LoadedProject loadedProject) throws ProjectException {
                        // Projects that failed to load are left out, so their folders fall back to
                        // the on-disk search below.
                        if (loadedProject.successfullyLoaded()) {
                            cache.put(loadedProject.getProjectRoot(), loadedProject.getProjectControlSet().getProjectManager());
                        }
                    }
                });
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }

        return getProjectNames(cache, vertices);
    }

    private static Map<DependencyVertex, String> getProjectNames(
            final Map<File, ProjectManager> cache,
            final Collection<DependencyVertex> vertices) {

        final Map<DependencyVertex, String> result = new HashMap<>();
        for (final DependencyVertex vertex : vertices) {
            final File file = vertex.getFile();
            if (file != null) {
                ProjectManager manager = null;

                final List<File> directories = new LinkedList<>();
                File candidateDir = file;
                // A path that is not an existing regular file, such as a folder, is used itself as
                // the first candidate folder.
                if (candidateDir.isFile()) {
                    candidateDir = candidateDir.getParentFile();
                }
                while (candidateDir != null) {
                    directories.add(candidateDir);
                    // This uses containsKey rather than a null check, so a cached null ends the
                    // walk early without loading anything.
                    if (cache.containsKey(candidateDir)) {
                        manager = cache.get(candidateDir);
                        break;
                    } else {
                        final ProjectMetadataLocation location = new ProjectMetadataLocation(candidateDir);
                        // The first ancestor holding project core metadata is loaded from disk; a
                        // load failure gives null.
                        if (location.hasCoreFile()) {
                            manager = loadProject(candidateDir);
                            break;
                        }
                    }
                    candidateDir = candidateDir.getParentFile();
                }

                // Finding an owning project is not enough: the file must also be reported as in
                // the project, otherwise the vertex gets no entry.
                if (manager != null && isInProject(manager, file)) {
                    result.put(vertex, manager.getName());
                }

                // Every folder walked, including the one that decided the outcome, is cached with
                // that outcome. Example: for /w/p/src/f.m with metadata in /w/p, both /w/p/src and
                // /w/p map to that manager, so the next vertex in /w/p/src stops at its first
                // step.
                put(cache, directories, manager);
            }
        }

        return result;
    }

    private static ProjectManager loadProject(final File file) {
        try {
            return ProjectManagerBase.loadProject(file);
        } catch (Exception e) {
            //If I cannot load the project, no worries
            return null;
        }
    }

    private static boolean isInProject(final ProjectManager manager, final File file) {
        try {
            return manager.isFileInProject(file);
        } catch (Exception e) {
            //If I cannot get file status, just return as if no file exists
            return false;
        }
    }

    private static <K, V> void put(final Map<K, V> map, final Collection<K> keys, final V value) {
        for (final K key : keys) {
            map.put(key, value);
        }
    }
}
