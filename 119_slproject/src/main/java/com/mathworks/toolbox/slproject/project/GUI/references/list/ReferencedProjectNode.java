/*
 * Network tree node for a referenced project, which may or may not be loaded in the project store.
 * At construction it looks up the loaded project by the reference's canonical location. It records
 * the project's name and UUID, falling back to the stored path and null when the lookup fails.
 * newInstance also registers the events listener on that project, and performCleanUp later removes
 * it. Children are the project's own project and toolbox references, turned into ReferenceLinks.
 * Their nodes are not built here but fetched from a network map shared by UUID.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list;

import com.mathworks.toolbox.cmlinkutils.util.Indexed;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ProjectReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLinkFactory;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ReferencedProjectNode extends CachedNetworkNode<ReferenceLink, ProjectException>implements Indexed
{
    private final String fName;
    private final ProjectStoreManager fProjectStore;
    private final ProjectManager fParentProject;
    /**
     * Shared map from reference UUID to node; this node only reads it to find its children and
     * never adds entries.
     */
    private final Map<String, CachedNetworkNode<ReferenceLink, ProjectException>> fNetwork;
    /**
     * UUID of the referenced project when it was loaded at construction, otherwise null; passed to
     * the ReferenceLinkFactory transformer when children are built.
     */
    private final String fID;
    private final ProjectEventsListener fListener;
    private final ProjectReferenceLink fReferenceLink;
    /**
     * Holds the listener removal; it is set only by attachListener, and only when the project was
     * loaded at that moment.
     */
    private volatile Runnable fOnClose = null;

    public ReferencedProjectNode(final ProjectReferenceLink referenceLink,
                                 final ProjectStore projectStore,
                                 final ProjectManager parentProject,
                                 final Map<String, CachedNetworkNode<ReferenceLink, ProjectException>> network,
                                 final ProjectEventsListener listener)
    {
        fReferenceLink = referenceLink;
        // The store must actually be a ProjectStoreManager; any other implementation makes this
        // cast throw ClassCastException.
        fProjectStore = (ProjectStoreManager) projectStore;
        fParentProject = parentProject;
        // Looked up once, so fName and fID are snapshots and are not refreshed if the project is
        // loaded or unloaded later.
        ProjectManager project = tryToGetProject();
        fName = populateName(project);
        fID = project == null ? null : project.getUUID();
        fNetwork = network;
        fListener = listener;
    }

    private void attachListener()
    {
        // Looks the project up again; if it is not loaded, no listener is added and fOnClose stays
        // null.
        final ProjectManager projectManager = tryToGetProject();
        if ( projectManager == null )
        {
            return;
        }
        projectManager.addListener(fListener);
        fOnClose = new Runnable()
        {
            public void run()
            {
                projectManager.removeListener(fListener);
            }
        };
    }

    public void performCleanUp()
    {
        // Reads the volatile field once into a local so the null check and the run use the same
        // value; nothing happens if no listener was attached.
        final Runnable onClose = fOnClose;
        if ( onClose != null )
        {
            onClose.run();
        }
    }

    private ProjectManager tryToGetProject()
    {
        try
        {
            return getProjectManager();
        }
        catch ( ProjectException e )
        {
            // Both failure kinds are logged and turned into null, so the constructor and
            // attachListener carry on as if the project were not loaded.
            ProjectExceptionHandler.logException(e);
        }
        catch ( IOException e )
        {
            ProjectExceptionHandler.logException(e);
        }
        return null;
    }

    private String populateName(final ProjectManager project)
    {
        return getNameFrom(fReferenceLink.getReference(), project);
    }

    public static String getNameFrom(final FolderReference folderReference, final ProjectManager project)
    {
        final String storedPath = folderReference.getStoredPath();
        // An unloaded project named by stored path "../lib" shows as "../lib"; a loaded one shows
        // its project name instead.
        return project == null ? storedPath : project.getName();
    }

    public File getParentRoot()
    {
        return fParentProject.getProjectRoot();
    }

    @Override
    protected String getIDFor(ReferenceLink child)
    {
        return child.getUUID();
    }

    public ProjectManager getProjectManager() throws ProjectException, IOException
    {
        // Null means the referenced project is not in the store; a loaded entry without a control
        // set also yields null below.
        final LoadedProject loadedProject = getLoadedProject();
        if ( loadedProject == null )
        {
            return null;
        }
        final ProjectControlSet projectControlSet = loadedProject.getProjectControlSet();
        return projectControlSet == null ? null : projectControlSet.getProjectManager();
    }

    private LoadedProject getLoadedProject() throws ProjectException, IOException
    {
        // Keys the store by canonical file, so different spellings of the same folder resolve to
        // the same entry; getCanonicalFile can throw IOException.
        return fProjectStore.getEntry(fReferenceLink.getReference().getLocation().getCanonicalFile());
    }

    public void populateChildList() throws ProjectException
    {
        // Cleared before the lookup, so after an IOException the list stays empty, and a
        // ProjectException propagates with the list already empty.
        fChildList.clear();
        try
        {
            final ProjectManager projectManager = getProjectManager();
            // Project references come first, then toolbox references; an unloaded project gives an
            // empty list.
            final List combinedList = projectManager == null ? new ArrayList<FolderReference>() : (List) CollectionUtil.join(new Collection[]{
                    projectManager.getProjectReferenceManager().getReferences(),
                    projectManager.getToolboxReferenceManager().getReferences()});
            // Each reference becomes a ReferenceLink through a factory bound to this store and to
            // fID, the referenced project's UUID.
            fChildList.addAll(ListTransformer.transform(combinedList, new ReferenceLinkFactory(fProjectStore).transformerFor(fID)));
        }
        catch ( IOException e )
        {
            ProjectExceptionHandler.logException(e);
        }
    }

    protected List<ReferenceLink> generateValueList() throws ProjectException
    {
        return new ArrayList<ReferenceLink>(fChildList);
    }

    @Override
    protected HierarchicalNode<ReferenceLink, ProjectException> generateChildNodeFor(ReferenceLink referenceLink)
    {
        // Only looks the child up in the shared network and never creates one, so the result is
        // null when the UUID has no entry.
        return (HierarchicalNode) fNetwork.get(referenceLink.getUUID());
    }

    @Override
    protected String getNameFor(ReferenceLink referenceLink)
    {
        final HierarchicalNode<ReferenceLink, ProjectException> childNode = generateChildNodeFor(referenceLink);
        // Falls back to the stored path when the network holds no node for this link.
        return childNode == null ? referenceLink.getReference().getStoredPath() : childNode.getName();
    }

    @Override
    public ProjectReferenceLink getContents()
    {
        return fReferenceLink;
    }

    public String getName()
    {
        return fName;
    }

    public String getID()
    {
        // Returns the link's UUID, which differs from fID, the referenced project's UUID.
        return fReferenceLink.getUUID();
    }

    public Class<ProjectReferenceLink> getType()
    {
        return ProjectReferenceLink.class;
    }

    public int getIndex()
    {
        // Every instance reports index 0.
        return 0;
    }

    public static ReferencedProjectNode newInstance(final ProjectReferenceLink reference,
                                                    final ProjectStore projectStore,
                                                    final ProjectManager parentProject,
                                                    final Map<String, CachedNetworkNode<ReferenceLink, ProjectException>> network,
                                                    final ProjectEventsListener listener)
    {
        // Construct first, then attach the listener; a node built directly with the constructor
        // never registers fListener, so performCleanUp has nothing to remove.
        final ReferencedProjectNode loadedProjectNode = new ReferencedProjectNode(reference, projectStore, parentProject, network, listener);
        loadedProjectNode.attachListener();
        return loadedProjectNode;
    }
}
