/*
 * Computes the reference graph beneath the top-level projects and keeps the inner store's entries
 * in step with it. Each refresh walks the old graph, rebuilds it by following every project's
 * folder references from each root, loading unknown roots through the loader, then walks the new
 * graph and returns the difference as added and removed projects. The graph and root list live in
 * two volatile fields that traverseHierarchy and getConnectivity read, so they reflect the last
 * completed refresh.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.cmlinkutils.types.Change;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.SuccessfullyLoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.UnsuccessfullyLoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.CollectingProcessor;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Order;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.ProjectControlHierarchyTraverser;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerBase;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HierarchicalProjectStore extends ProjectStoreDecorator
{
    private final ProjectControlSetLoader fControlSetLoader;
    /**
     * Maps each reachable project to its direct references; replaced as a whole on refresh, never
     * modified in place.
     */
    private volatile Map<LoadedProject, Collection<LoadedProject>> fConnectionCache;
    /**
     * Top-level projects as of the last refresh, the starting points for traversal.
     */
    private volatile Collection<LoadedProject> fRootsCache;

    public HierarchicalProjectStore(ProjectStoreManager projectStore, ProjectControlSetLoader controlSetLoader)
    {
        super(projectStore);
        fControlSetLoader = controlSetLoader;
        fConnectionCache = new HashMap<LoadedProject, Collection<LoadedProject>>();
        fRootsCache = new ArrayList<LoadedProject>();
    }

    public Change<LoadedProject> refresh() throws ProjectException
    {
        final CollectingProcessor deleted = new CollectingProcessor(Order.BREADTH_FIRST);
        // Collects the graph from the previous refresh before the caches are replaced.
        traverseHierarchy(deleted);

        HashMap<LoadedProject, Collection<LoadedProject>> connections = new HashMap<LoadedProject, Collection<LoadedProject>>();
        final Map<File, LoadedProject> entries = new HashMap<File, LoadedProject>();

        fRootsCache = getTopLevelProjects();
        for (LoadedProject topLevel : fRootsCache)
        {
            File path = topLevel.getProjectRoot();
            // Prefer an entry created earlier in this pass, such as a root already reached as a
            // reference of another root. Otherwise use the stored entry unless it failed to load
            // while the root loaded, and failing that, the root object itself.
            LoadedProject updatedProjectControlSet = entries.get(path);
            if (updatedProjectControlSet == null)
            {
                updatedProjectControlSet = super.getEntry(path);
                if (updatedProjectControlSet == null
                        || (updatedProjectControlSet.getProjectControlSet() == null && topLevel.getProjectControlSet() != null))
                {
                    updatedProjectControlSet = topLevel;
                }
            }
            entries.put(topLevel.getProjectRoot(), updatedProjectControlSet);

            // Walks this root's references, reusing and extending entries so a project reached
            // from two roots is loaded once.
            updateConnectivity(updatedProjectControlSet, connections, entries);
        }

        // Must be assigned before the second traversal, which reads it to find what is now
        // reachable.
        fConnectionCache = connections;
        // Overwrites existing store entries for the same files, including the roots chosen above.
        super.addEntriesToStore(entries);

        // Snapshot taken before deleted is trimmed, since added must be compared with the full old
        // set. Example: old A, B, C and new A, B, D leave deleted as C and added as D.
        final ArrayList<LoadedProject> deletedBefore = new ArrayList<LoadedProject>(deleted);

        CollectingProcessor added = new CollectingProcessor(Order.DEPTH_FIRST);
        traverseHierarchy(added);

        deleted.removeAll(added);
        added.removeAll(deletedBefore);

        Collection<File> collection = convert(deleted);
        // Drops projects no longer reachable from any root; their files are taken from
        // getProjectRoot.
        super.removeEntriesFromStore(collection);

        return new Change<LoadedProject>()
        {
            public Collection<LoadedProject> getAdded()
            {
                return added;
            }

            public Collection<LoadedProject> getRemoved()
            {
                return deleted;
            }
        };

    }

    private static Collection<File> convert(Collection<LoadedProject> deleted)
    {
        Collection<File> collection = new ArrayList<File>();
        for (LoadedProject projectControlSet : deleted)
        {
            collection.add(projectControlSet.getProjectRoot());
        }
        return collection;
    }

    /**
     * Depth-first: the containsKey check ends recursion on a project already visited, so a cycle
     * such as A referencing B referencing A stops when A is reached again; the entry is stored
     * before recursing for that reason.
     */
    private void updateConnectivity(LoadedProject head,
                                    Map<LoadedProject, Collection<LoadedProject>> connections,
                                    final Map<File, LoadedProject> entries) throws ProjectException
    {
        if (connections.containsKey(head))
        {
            return;
        }

        Collection<LoadedProject> projectControlSets = getReferences(head, entries);
        connections.put(head, Collections.unmodifiableCollection(projectControlSets));
        for (LoadedProject reference : projectControlSets)
        {
            updateConnectivity(reference, connections, entries);
        }
    }

    /**
     * A failed project has no control set and so no references. Each folder reference is resolved
     * to a project root, and two references to the same root give the same entry twice.
     */
    private Collection<LoadedProject> getReferences(LoadedProject head, Map<File, LoadedProject> projectControlSetsToAdd) throws ProjectException
    {
        Collection<LoadedProject> references = new ArrayList<LoadedProject>();
        ProjectControlSet projectControlSet = head.getProjectControlSet();
        if (projectControlSet == null)
        {
            return references;
        }
        for (FolderReference folderReference : projectControlSet.getProjectManager().getProjectReferenceManager().getReferences())
        {
            File reference = FolderReferenceManagerBase.resolveToRoot(folderReference);
            references.add(provideProjectControlSet(reference, projectControlSetsToAdd));
        }
        return references;
    }

    /**
     * Before the first refresh both caches are empty, so nothing is visited.
     */
    public void traverseHierarchy(Processor processor) throws ProjectException
    {
        new ProjectControlHierarchyTraverser(fConnectionCache, fRootsCache).run(processor);
    }

    /**
     * Looks first in this pass's entries, then the store, and only then loads. A load failure
     * becomes an UnsuccessfullyLoadedProject plus a MATLAB warning instead of an exception; both
     * outcomes are put in the map so the root is not loaded again during the same pass.
     */
    private LoadedProject provideProjectControlSet(File reference, Map<File, LoadedProject> projectControlSetsToAdd) throws ProjectException
    {
        LoadedProject topLevel;
        topLevel = projectControlSetsToAdd.get(reference);
        if (topLevel == null)
        {
            topLevel = super.getEntry(reference);
        }
        if (topLevel == null)
        {
            try
            {
                topLevel = new SuccessfullyLoadedProject(fControlSetLoader.load(reference, false));
            }
            catch(ProjectException e)
            {
                topLevel = new UnsuccessfullyLoadedProject(reference, e);
                throwMissingReferenceWarning(reference);
            }
            projectControlSetsToAdd.put(reference, topLevel);
        }
        return topLevel;
    }

    public Map<LoadedProject, Collection<LoadedProject>> getConnectivity()
    {
        // Returns a copy of the map; the value collections are the unmodifiable ones stored during
        // refresh.
        return new HashMap<LoadedProject, Collection<LoadedProject>>(fConnectionCache);
    }

    private static void throwMissingReferenceWarning(File reference)
    {
        // The fixed %s format keeps any percent or backslash in the message from being read as
        // format directives.
        MatlabFevalRequest warningRequest = new MatlabFevalRequest("warning", new Object[] {"MATLAB:project:controlset:MissingReference", "%s",getMissingProjectMessage(reference) });
        FutureFevalResult future = MvmContext.get().getExecutor().submit(warningRequest, DequeueMode.PPE);
        try
        {
            // Any failure while getting the result is logged and not propagated, so a missing
            // reference never aborts the refresh.
            MatlabUtils.getUserMVMResult(future);
        }
        catch (Exception e)
        {
            ProjectExceptionHandler.logException(e);
        }
    }

    private static String getMissingProjectMessage(File reference)
    {
        return MessageFormat.format(XMLMessageSystem.getBundle("MATLAB:project:controlset").getString("MissingReference"), new Object[]{reference.getPath()});
    }
}
