/*
 * Represents a single project reference as a branch node whose children are the managed files of
 * that reference, each shown by a ProjectFileInstanceHierarchicalNode. The factory builds the node
 * and fills its cached list at once. generateValueList supplies the files in sorted order, and
 * getNameFor labels each one with its blocking statuses. The node's own name comes from walking
 * the loaded projects in the singleton store for one whose root matches the reference's location,
 * with the location path as the fallback. The node itself cannot be edited.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.UniqueProjectFile;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ProjectReferenceInstanceHierarchicalNode
    extends
    CachingHierarchicalNode<ProjectReference, UniqueProjectFile, ProjectException>
{
    private final ProjectReference fProjectReference;
    private final FileManager fFileManager;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Creates, populates and returns an instance of this class.
     * 
     * @param projectReference The Project Reference for this node.
     * @param fileManager This project's file manager.
     * @param exceptionHandler The app's exception handler.
     * @return The node described above.
     */
    static public HierarchicalNode<ProjectReference, ProjectException>
        createInstanceOf(final ProjectReference projectReference,
                         final FileManager fileManager,
                         final ExceptionHandler exceptionHandler)
    {
        // Callers use this factory because the constructor is protected and leaves the cached list
        // empty.
        final ProjectReferenceInstanceHierarchicalNode uri = new ProjectReferenceInstanceHierarchicalNode(
            projectReference, fileManager,
            exceptionHandler);

        try
        {
            // A ProjectException while filling the list goes to the exception handler instead of
            // being thrown, so a node is returned even when its file list could not be built.
            uri.updateList();
        }
        catch (final ProjectException e)
        {
            exceptionHandler.handle( e );
        }
        return uri;
    }

    protected ProjectReferenceInstanceHierarchicalNode(final ProjectReference projectReference,
                                                       final FileManager fileManager,
                                                       final ExceptionHandler exceptionHandler)
    {
        fExceptionHandler = exceptionHandler;
        fProjectReference = projectReference;
        fFileManager = fileManager;
    }

    @Override
    protected List<UniqueProjectFile> generateValueList() throws ProjectException
    {
        final Collection<UniqueProjectFile> collection = ListTransformer
            .transform( fFileManager
                .getManagedFilesForProjectReference( fProjectReference ),
                new Transformer<File, UniqueProjectFile, ProjectException>()
                {

                    @Override
                    public UniqueProjectFile transform(final File t) throws ProjectException
                    {
                        try
                        {
                            // Each managed file is expected to already be a UniqueProjectFile. A
                            // failing cast is wrapped in CoreProjectException, so it surfaces as a
                            // ProjectException from the listing.
                            return (UniqueProjectFile) t;
                        }
                        catch ( final Exception e )
                        {
                            throw new CoreProjectException( e );
                        }
                    }

                }
                );
        // The result is copied into a new ArrayList because Collections.sort needs a mutable List.
        // The sort then orders the files by UniqueProjectFile's natural ordering.
        final List<UniqueProjectFile> sorted = new ArrayList<UniqueProjectFile>( collection );
        Collections.sort( sorted );
        return sorted;
    }

    @Override
    protected HierarchicalNode<UniqueProjectFile, ProjectException>
        generateChildNodeFor(final UniqueProjectFile uniqueProjectFile)
    {
        return new ProjectFileInstanceHierarchicalNode(uniqueProjectFile);
    }

    @Override
    protected String getNameFor(final UniqueProjectFile uniqueProjectFile)
    {
        return ProjectFileInstanceHierarchicalNode.getNameWithBlockingStatus( uniqueProjectFile );
    }

    @Override
    public ProjectReference getContents()
    {
        return fProjectReference;
    }

    @Override
    public boolean isLeaf()
    {
        return false;
    }

    @Override
    public String getName()
    {
        final StringBuilder projectReferenceName = new StringBuilder(
            getProjectNameFromFolderReference() );
        // When the reference has a UUID, the localized referenced-project status is appended in
        // parentheses, giving Name - (status). Without a UUID the name is left bare.
        if (fProjectReference.getUUID() != null) {
            projectReferenceName.append( " - (" );
            projectReferenceName.append( SlProjectResources.getString( "status.referencedProject" ) );
            projectReferenceName.append( ")" );
        }
        return projectReferenceName.toString();
    }

    /**
     * Returns the loaded project's name only when exactly one loaded project has its root at the
     * reference's canonical location. With zero or several matches, or on any exception, the raw
     * location string is used. Exceptions are also reported to the handler, wrapped in
     * CoreProjectException.
     */
    private String getProjectNameFromFolderReference(){
        final ProjectStoreManager storeManager = SingletonProjectStore
            .getInstance();
        try
        {
            final FindingProcessor processor = new FindingProcessor(
                fProjectReference.getLocation().getCanonicalFile() );
            storeManager.traverseHierarchy( processor );

            if (processor.size() == 1)
            {
                return processor.get( 0 );
            }

            return fProjectReference.getLocation().toString();
        }
        catch ( final Exception cce )
        {
            fExceptionHandler.handle( new CoreProjectException( cce ) );
            return fProjectReference.getLocation().toString();
        }
    }

    @Override
    public String getEditableName() throws ProjectException
    {
        // Editing works on the stored path of the reference, not on the display name built by
        // getName.
        return fProjectReference.getStoredPath();
    }

    @Override
    public Class<ProjectReference> getType()
    {
        return ProjectReference.class;
    }

    @Override
    public void rename(final String newName)
    {

    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public boolean hideEdit()
    {
        return true;
    }

    /**
     * Collects, as its own list contents, the name of each successfully loaded project whose root
     * equals the given file. The traversal is told not to go depth first.
     */
    private static class FindingProcessor extends ArrayList<String> implements Processor
    {

        private final File fFile;

        FindingProcessor(final File file)
        {
            fFile = file;
        }

        public void process(final LoadedProject loadedProject) throws ProjectException
        {
            // Only successfully loaded projects are checked. The others are skipped without asking
            // for their control set.
            if (loadedProject.successfullyLoaded())
            {
                final ProjectManager pMgr = loadedProject.getProjectControlSet().getProjectManager();

                if (pMgr.getProjectRoot().equals( fFile ))
                {
                    add( pMgr.getName() );
                }
            }
        }

        public boolean isDepthFirst()
        {
            return false;
        }

    }
}
