/*
 * Acts as the unlabelled root of a references tree that spans a network of projects. It gathers
 * the project and toolbox references of the current project and, transitively, those of every
 * referenced project that is loaded. refreshNetwork walks that network with a worklist, creating a
 * cached node for each reference not yet in fNetwork and removing nodes for references it no
 * longer reaches. Nodes are keyed by their link's UUID, which getKeyFor, getIDFor and the walk all
 * use. Listeners that newInstance registers on the store and the project call updateList after a
 * store refresh or a change to either kind of reference, until dispose removes them.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkRootNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiableProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.list.ReferencedProjectNode;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ProjectReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLinkFactory;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ToolboxReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.toolbox.ReferencedToolboxNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Serves as an aggregate node which gathers both project and toolbox
 * references for an entire network of projects. */
public class ProjectReferencesRootHierarchicalNode extends
        CachedNetworkRootNode<IdentifiableProjectReferenceManager, ReferenceLink, ProjectException>
{
    //===========================================================================
    private final ProjectStore fProjectStore;
    private final ProjectStore.Listener fProjectStoreListener;
    private final ProjectUpdateListener fProjectListener;
    private final ProjectManager fProjectManager;
    /**
     * Wraps the project's reference manager together with the project UUID; getContents returns it
     * as this node's contents.
     */
    private final IdentifiableProjectReferenceManager fReferenceManager;
    private final ExceptionHandler fExceptionHandler;
    private final ReferenceLinkFactory fReferenceLinkFactory;

    //===========================================================================
    private ProjectReferencesRootHierarchicalNode(final ProjectManager projectManager,
            final ProjectStore projectStore, final ExceptionHandler handler)
    {
        fReferenceManager = new IdentifiableProjectReferenceManager(
                projectManager.getProjectReferenceManager(),
                projectManager.getUUID());

        fExceptionHandler = handler;

        fProjectStore = projectStore;

        fProjectStoreListener = new StoreUpdateListener();

        fProjectListener = new ProjectUpdateListener();

        fProjectManager = projectManager;

        // The cast requires the store to be a ProjectStoreManager, and refreshNetwork makes the
        // same cast again.
        fReferenceLinkFactory = new ReferenceLinkFactory(
                (ProjectStoreManager) fProjectStore);
    }
    
    //===========================================================================
    public static ProjectReferencesRootHierarchicalNode newInstance(
            final ProjectManager projectManager,
            final ProjectStore projectStore, final ExceptionHandler handler)
    {
        final ProjectReferencesRootHierarchicalNode node =
                new ProjectReferencesRootHierarchicalNode(
                        projectManager, projectStore, handler);
        
        // The listeners are registered only after construction is complete; dispose removes these
        // same two instances.
        projectStore.addListener(node.fProjectStoreListener);

        projectManager.addListener(node.fProjectListener);
        
        return node;
    }

    public boolean hideEdit()
    {
        // The root offers no editing: hideEdit and canEdit say so, rename does nothing, and
        // getEditableName returns null.
        return true;
    }

    public void rename(final String newName) throws ProjectException
    {
    }

    public String getEditableName() throws ProjectException
    {
        return null;
    }

    public boolean canEdit()
    {
        return false;
    }

    public boolean isLeaf()
    {
        // The root is never a leaf, even when the project has no references.
        return false;
    }

    @Override
    public String getName()
    {
        /* This is simply a root which holds the tree, we don't need a label,
         * but it shouldn't be empty. */
        return "//";
    }

    //===========================================================================
    @Override
    public Class<IdentifiableProjectReferenceManager> getType()
    {
        return IdentifiableProjectReferenceManager.class;
    }
    
    //===========================================================================
    public static String getID(ProjectManager project, FolderReference reference)
    {
        return getID(project.getUUID(), reference);
    }

    //===========================================================================
    public static String getID(String projectUUID, FolderReference reference)
    {
        // Joins a kind prefix, the owning project's UUID, the reference type and the stored path
        // with colons. For example, a toolbox reference with project UUID "u1", type "T" and
        // stored path "lib" gives "Tbx:u1:T:lib". The same reference reached from two different
        // projects therefore gets two different IDs.
        final String internalIdentifier = (reference instanceof ToolboxReference) ? "Tbx" : "Prj";
        final String colon = ":";
        final StringBuilder builder = new StringBuilder();

        builder.append(internalIdentifier);
        builder.append(colon);
        builder.append(projectUUID);
        builder.append(colon);
        builder.append(reference.getType());
        builder.append(colon);
        builder.append(reference.getStoredPath());

        return builder.toString();
    }

    //===========================================================================
    protected List<ReferenceLink> generateValueList()
            throws ProjectException
    {
        // Project references come through the identifiable wrapper, and toolbox references come
        // straight from the project manager; both are joined into one collection.
        final Collection<?> projectReferences =
            fReferenceManager.getReferences();
        
        final Collection<?> toolboxReferences = fProjectManager
                .getToolboxReferenceManager().getReferences();
        
        final Collection references = CollectionUtil.join(
                new Collection[]{projectReferences, toolboxReferences});

        // The factory turns each reference into a ReferenceLink for the current project's UUID;
        // the raw casts rely on the factory producing ReferenceLink values.
        return (List) ListTransformer.transform(references,
                fReferenceLinkFactory.transformerFor(fProjectManager.getUUID()));
    }
    
    //===========================================================================
    protected void refreshNetwork() throws ProjectException
    {
        // Maps the root folder of each loaded project to that project, so a reference's location
        // can be looked up to find the project it points to.
        final Map<File, LoadedProject> projectsByLocation = ListTransformer.asMap(
                ((ProjectStoreManager) fProjectStore).getConnectivity().keySet(),
                new SafeTransformer<LoadedProject, File>()
                {
                    @Override
                    public File transform(final LoadedProject project)
                    {
                        return project.getProjectRoot();
                    }
                });
        
        // The walk starts with the direct references of the current project.
        final JobManager jobs = new JobManager();
        jobs.addJobsFor(fProjectManager);

        // Every existing node counts as stale until the walk reaches it again.
        final Collection<String> staleNodeNames = new HashSet<String>(
                fNetwork.keySet());

        while (jobs.jobsRemain()) {
            // Jobs come off the top of a stack, so the walk is depth-first; taking a job records
            // its ID as completed.
            final ReferenceNodeSpecification currentJob = jobs.take();
            ProjectManager currentProject = currentJob.fProject;
            FolderReference currentReference = currentJob.fReference;
            
            final ReferenceLink candidate = fReferenceLinkFactory.newInstance(
                    currentProject.getUUID(), currentReference);
            
            // nodeName is the link's UUID, the same key that getKeyFor and getIDFor produce, so
            // lookups in fNetwork find nodes however they were created.
            final String nodeName = candidate.getUUID();

            final CachedNetworkNode<ReferenceLink, ProjectException> currentNode = 
                    fNetwork.get(nodeName); 
            // Existing nodes are reused unchanged, and only unknown names get a new node; a link
            // of an unsupported type yields null and adds no entry.
            if (currentNode == null) {

                final CachedNetworkNode<ReferenceLink, ProjectException> node =
                        newNetworkNodeFor(candidate, currentProject);
                
                if (node != null) {
                    fNetwork.put(nodeName, node);
                }
            }
            
            // The name is removed from the stale set even when no node was stored for it. The
            // following lookup finds no project when the referenced project is not loaded or has
            // no control set, and then no jobs are added.
            staleNodeNames.remove(nodeName);

            /* Follow the references of the referenced project, if it is loaded. */
            jobs.addJobsFor(
                extractFrom(projectsByLocation.get(getLocation(currentReference))));
        }

        // Nodes whose names were not reached in this walk are removed through the inherited
        // remove.
        for (String oldNodeUUID : staleNodeNames) {
            remove(oldNodeUUID);
        }
    }
    
    //===========================================================================
    public class ReferenceNodeSpecification
    {
        /**
         * Pairs a reference with the project that holds it; getJobID makes that pair count as one
         * job however often it is found.
         */
        private final ProjectManager fProject;
        private final FolderReference fReference;

        //=======================================================================
        private ReferenceNodeSpecification(final ProjectManager project,
                final FolderReference reference)
        {
            fProject = project;
            fReference = reference;
        }
        
        //=======================================================================
        public String getJobID()
        {
            return getID(fProject, fReference);
        }
    }
    
    //===========================================================================
    private class JobManager
    {
        /**
         * Holds the IDs of jobs already taken. A reference whose ID is here is not queued again,
         * which stops the walk from looping when projects reference each other.
         */
        private final Collection<String> fCompletedJobIds = new HashSet<String>();
        
        private final Deque<ReferenceNodeSpecification> fJobs =
                new ArrayDeque<ReferenceNodeSpecification>();

        //=========================================================================
        private void addJobsFor(final ProjectManager project) throws ProjectException
        {
            // A null project, which extractFrom returns for a project that is not loaded, adds
            // nothing.
            if (project == null) {
                return;
            }
            
            final Collection<?> projectReferences =
                    project.getProjectReferenceManager().getReferences();

            final Collection<?> toolboxReferences =
                    project.getToolboxReferenceManager().getReferences();
            
            final Collection<FolderReference> references =
                    (Collection<FolderReference>) CollectionUtil.join(
                            new Collection[]{projectReferences, toolboxReferences});
            
            for (FolderReference reference : references) {
                final ReferenceNodeSpecification candidate =
                        new ReferenceNodeSpecification(project, reference);
                
                // Only completed IDs are checked, not pending ones, so the same job can sit on the
                // stack twice; when it is taken the second time, its node already exists and
                // nothing new is created.
                if (!fCompletedJobIds.contains(candidate.getJobID())) {
                    fJobs.push(candidate);
                }
            }
        }
        
        //=======================================================================
        private ReferenceNodeSpecification take()
        {
            // pop throws NoSuchElementException on an empty deque, so the loop checks jobsRemain
            // before each take.
            final ReferenceNodeSpecification job = fJobs.pop();
            fCompletedJobIds.add(job.getJobID());
            return job;
        }
        
        //=======================================================================
        private boolean jobsRemain()
        {
            return !fJobs.isEmpty();
        }
    }
    
    //===========================================================================
    /** Returns an appropriately typed network node for a given reference link,
     * or null if the input type is not supported. */
    private CachedNetworkNode<ReferenceLink, ProjectException> newNetworkNodeFor(
            ReferenceLink referenceLink, final ProjectManager projectManager)
    {
        if (referenceLink instanceof ProjectReferenceLink) {
            // Project nodes get a read-only view of fNetwork and the shared project listener,
            // while toolbox nodes need only the link and the project that owns it.
            return ReferencedProjectNode.newInstance(
                    (ProjectReferenceLink) referenceLink, fProjectStore,
                    projectManager, Collections.unmodifiableMap(fNetwork),
                    fProjectListener);
        } else if (referenceLink instanceof ToolboxReferenceLink) {
            return new ReferencedToolboxNode(
                    (ToolboxReferenceLink) referenceLink, projectManager);
        }
        
        return null;
    }
    
    //===========================================================================
    private File getLocation(final FolderReference reference) throws ProjectException
    {
        try {
            // The canonical file is the key looked up in the location map. An IOException while
            // resolving it becomes a CoreProjectException, which ends the refresh.
            return reference.getLocation().getCanonicalFile();
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }
    
    //===========================================================================
    private ProjectManager extractFrom(final LoadedProject loadedProject)
    {
        if (loadedProject == null) {
            return null;
        }
        
        final ProjectControlSet controlSet = loadedProject.getProjectControlSet();
        
        // A loaded project without a control set has no manager to follow, so its references are
        // not walked.
        if (controlSet == null) {
            return null;
        }
        
        return controlSet.getProjectManager();
    }
    
    @Override
    protected String getIDFor(final ReferenceLink contents)
    {
        return contents.getUUID();
    }
    
    protected String getIDFor(
            final HierarchicalNode<ReferenceLink, ? extends Exception> node)
    {
        return getIDFor(node.getContents());
    }

    @Override
    protected String getNameFor(final ReferenceLink key)
    {
        // Builds a child node for the link only to read its name.
        return generateChildNodeFor(key).getName();
    }

    //===========================================================================
    /** Updates the list whenever the project store completes a refresh. */
    private class StoreUpdateListener extends AbstractProjectStoreListener
    {
        @Override
        public void refreshCompleted()
        {
            updateView();
        }

        private void updateView()
        {
            // Any ProjectException from updateList goes to the handler given at creation instead
            // of propagating to the event source.
            handleProjectUpdate();
        }
    }

    //===========================================================================
    private void handleProjectUpdate()
    {
        try {
            updateList();
        } catch (ProjectException e) {
            fExceptionHandler.handle(e);
        }
    }

    //===========================================================================
    private class ProjectUpdateListener extends AbstractProjectEventsListener
    {
        @Override
        public void referencesChanged()
        {
            handleProjectUpdate();
        }

        @Override
        public void toolboxReferenceChanged()
        {
            handleProjectUpdate();
        }
    }

    //===========================================================================
    @Override
    protected String getKeyFor(final ReferenceLink value)
    {
        return getIDFor(value);
    }
    
    //===========================================================================
    /** Removes the listeners registered on the project store and project. */
    @Override
    public void dispose()
    {
        // After the inherited cleanup, the two listeners added in newInstance are removed, so
        // store refreshes and reference changes no longer update this node.
        super.dispose();
        
        fProjectStore.removeListener(fProjectStoreListener);
        
        fProjectManager.removeListener(fProjectListener);
    }

    //===========================================================================
    @Override
    public IdentifiableProjectReferenceManager getContents()
    {
        return fReferenceManager;
    }
}
