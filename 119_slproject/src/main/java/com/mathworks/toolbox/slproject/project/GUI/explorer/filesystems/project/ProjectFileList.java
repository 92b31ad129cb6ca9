package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.FilterableFileReceiver;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.ProjectAbstractFileList;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollator;
import com.mathworks.toolbox.slproject.project.hierarchy.TraversalContinuationCondition;
import com.mathworks.toolbox.slproject.project.hierarchy.TraversalTerminator;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;

/**
 * This class is responsible for handling the request for
 * collecting all of the files in a predetermined {@link FileLocation}
 * for a specific instance of a {@link ProjectFileSystem} object.
 */
public class ProjectFileList extends ProjectAbstractFileList {

    private final FileLocation fLocation;
    private final AbstractProjectFileSystem fFileSystem;
    private final FilterableFileReceiver fFilterableFileReceiver;
    private final boolean fFullyRecurseTheFileSystem;

   /**
    * Decides which traversed files are received and which nodes the traversal may step past.
    */
   private final Filter<File, ProjectManager, ProjectException> fPreFilter;


    /**
     * Create a new instance of this class to service a file list request.
     * @param fileSystem the file system creating this instance
     * @param pManager the {@link ProjectManager} instance relevant to this file system
     * @param location the {@link FileLocation location} relevant to the request being processed
     * @param preFilter the filter deciding which project files are listed
     * @throws IOException thrown when the file list is not able to be created
     */
    public ProjectFileList(
        final AbstractProjectFileSystem fileSystem,
        final ProjectManager pManager,
        final FileLocation location,
        final Filter<File, ProjectManager, ProjectException> preFilter
    ) throws IOException {

        super(pManager, fileSystem, location);

        fPreFilter = preFilter;
        // Get a new receiver for passing each displayable
        // found file under the location specified
        fFilterableFileReceiver = fileSystem.generate();
        fFileSystem = fileSystem;
        fLocation = location;

        // Recurse through the whole project when the view is flat or a search filter is active
        fFullyRecurseTheFileSystem = fFileSystem.isFlat() || fFileSystem.getSearchFilterContainer().getFilter() != null;
    }

    @Override
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> receiver) throws IOException {

        final AbstractProjectFileSystem fs = fFileSystem;
        final ProjectManager project = getProjectManager();
        final File location = fLocation.toFile();

        // During a full recursion, only the project root is listed and every other location
        // finishes empty. This way a flat or filtered view shows each file once, from the root.
        if (project != null && fs != null &&
            !(fFullyRecurseTheFileSystem &&
               !project.getProjectRoot().equals(location))
        ) {

            fs.setBusy(true);


            // finally makes sure finished is called and the busy flag is cleared even when the
            // traversal throws.
            try {

                // A full recursion is only started from the project root
                retrieveChildFiles(location, receiver, project);

            }
            catch (final ProjectException pException) {

                // Only report a project exception
                // if the location of this file list
                // still exists on disk
                if (location.exists())
                    throw new IOException(pException);
            }
            finally {

                // Get the receiver to report the loaded files
                // to those interested in collecting
                // this information
                receiver.finished();
                fs.setBusy(false);
            }
            return;
        }
        else
            receiver.finished();
    }

    /**
     * This method is responsible for traversing successive
     * areas of the project and collecting all or part
     * of the files for the final file list.
     *
     * @param location the location from which the file list is being created
     * @param dirListener the receiver that will be notified regarding the discovery of a valid file
     * @param project the project being traversed
     * @throws ProjectException thrown when an underlying project-level
     *         requirement has failed
     */
    private void retrieveChildFiles(
        final File location,
        final AsyncReceiver<FileSystemEntry> dirListener,
        final ProjectManager project
    ) throws ProjectException {

        // Grab the node for the location specified as well
        // as the traversal that will be performed
        final ProjectNodeFactory pFactory = new ProjectNodeFactory(project);
        // The location's own node starts the traversal. moveForward passes it without handing it
        // to the receiver, so the location is not listed as its own entry.
        final ProjectNode parentNode = pFactory.getProjectNode(location);
        final ProjectNodeCollator pTraversal = new ProjectNodeCollator(parentNode);

        // Do the actual work, perform the traversal and
        // receive each file/dir along the way that is allowed.
        // This work is also monitored by the terminator
        // specified by the traversal
        pTraversal.traverse(
                new TraversalContinuationCondition() {

                    // The return value decides whether the traversal steps past this node. In a
                    // tree view it returns false for every child after receiving it.
                    public boolean moveForward(final ProjectNode pNode) {

                        // The parent node itself is always passed
                        if (pNode == parentNode)
                            return true;

                        // Whenever the listener has been closed,
                        // don't even bother taking any more steps
                        boolean goingIsCool = !getClosedFlag().get();

                        // Only use files from the project which
                        // are accepted by the pre-filter
                        if (goingIsCool) {
                            // A file the pre-filter rejects is neither received nor stepped past.
                            // An IOException or ProjectException on one node only stops the
                            // traversal at that node; the rest of the listing goes on.
                            try {
                                final File f = pNode.toFile();
                                goingIsCool = fPreFilter.isApplicable(f, project);
                                if(goingIsCool){
                                    fFilterableFileReceiver.receive(f, dirListener);
                                }
                            }
                            catch (final IOException ioe) {
                                goingIsCool = false;
                            } catch (ProjectException e) {
                                goingIsCool = false;
                            }
                        }

                        // Only descend further when the whole
                        // file system is being recursed
                        return (fFullyRecurseTheFileSystem && goingIsCool);
                    }
                },
                new TraversalTerminator() {
                    // Checked by the traversal so it stops as soon as the list is closed, even
                    // partway through a branch.
                    public Boolean run() {
                            return getClosedFlag().get();
                        }
                }
        );
    }

}
