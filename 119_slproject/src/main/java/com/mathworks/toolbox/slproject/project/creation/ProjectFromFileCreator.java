package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.postcreationactions.PostProjectCreationAction;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.functors.NotPredicate;
import org.apache.commons.lang.StringUtils;

/**
 * Builds a project from files. The project directory is the common root of the given files that
 * lie on the requested location's drive, and file adding can be cancelled between entries.
 */
public class ProjectFromFileCreator implements Cancellable {

    private final ProjectCreator fProjectCreator;

    /**
     * The set of Files that should be added to the created project automatically
     * in the project creation phase.
     * This set may be altered at any time in response to the user selecting or
     * deselecting files.
     */
    private final Collection<File> fProjectFiles = new CopyOnWriteArraySet<File>();
    
    /**The files that are under the project root*/ 
    private final Collection<File> fProjectDependencies = new HashSet<File>();
    
    /**The files that are NOT under the project root*/
    private final Collection<File> fExternalDependencies = new HashSet<File>();

    private final AtomicBoolean fCancelled = new AtomicBoolean(false);
    private final Collection<PostProjectCreationAction> fPostCreationActions = new CopyOnWriteArrayList<PostProjectCreationAction>();
    private final Collection<AddFilesToProjectListener> fListeners = new CopyOnWriteArrayList<AddFilesToProjectListener>();

    /**
     * Create a Project from a file or folder.
     * @param dependencies The set of dependencies that we've found that are required
     * to run the tools in fileList. e.g. if you were to write the list of files out to a
     * zip file, this is the set of files that should be included in that zip file to make
     * it self-contained.
     * @param requestedProjectLoc location whose drive root decides which files can be part of the project.
     */
    public ProjectFromFileCreator(Collection<File> dependencies, File requestedProjectLoc) throws ProjectException {
        // An empty collection is rejected before any filtering.
        if ( dependencies.isEmpty() ){
            throw new CoreProjectException(new IllegalStateException());
        }

        final File projectLocation;
        try {
            // Must run first: it fills fProjectFiles, which getCommonRoot reads. The project lands
            // at that common root, not at requestedProjectLoc itself.
            filterOutFilesOnADifferentDrive(requestedProjectLoc, dependencies);
            projectLocation = FileUtil.getCommonRoot(fProjectFiles);
        } catch(IOException ioe){
            throw new CoreProjectException(ioe);
        }
        final boolean projectexists = ProjectCreator.doesProjectExistAtLocation(projectLocation);
        if ( projectexists ){
            throw new CoreProjectException("exception.metadata.projectAlreadyExists", projectLocation);
        }
        fProjectCreator = new ProjectCreator().setProjectDirectory(projectLocation);
        // A filesystem root has an empty File.getName(), so the default name resource is used.
        if ( StringUtils.isBlank(projectLocation.getName() )){
        	fProjectCreator.setProjectName(SlProjectResources.getString("interface.project.creation.defaultProjectName"));
        } else {
        	fProjectCreator.setProjectName(projectLocation.getName());
        }
    }

    public ProjectCreator getProjectCreator(){
        return fProjectCreator;
    }
    /**
     * Add a new file to the Add to Project Workflow.
     */
    public boolean add(File f) {
        // Returns false for a file already selected, because the set ignores duplicates.
        return fProjectFiles.add(f);
    }

    /**
     * Remove a new file from the Add to Project Workflow.
     */
    public boolean remove(File f) {
        return fProjectFiles.remove(f);
    }
    
    public Collection<File> getProjectDependenciesUnderProjectRoot() throws ProjectException{
    	// Only files strictly under the project directory count; the directory itself is excluded.
    	return Collections.unmodifiableCollection(getFilteredFiles(fProjectDependencies, new ProjectFilePredicate()));
    }

    /**
     * Find the set of files to add to {@link #fProjectCreator}. 
     */
    public Collection<File> getProjectFiles() throws ProjectException {
        return getFilteredProjectFilesIncludingBaseCollection(new HashSet<File>(), new ProjectFilePredicate());
    }

    /**
     * Find the external dependencies (i.e. files that are required
     * but outside the project root).
     */
    public Collection<File> getExternalDependencies() throws ProjectException {
        // Union of both dependency sets, keeping those not strictly under the project directory.
        // For example, with project directory C:\p and dependencies C:\p\a.m and D:\lib\c.m, only
        // D:\lib\c.m is returned.
        final Collection<File> files = new HashSet<File>();
        files.addAll(fProjectDependencies);
        files.addAll(fExternalDependencies);
        
        return getFilteredFiles(files, 
        		new NotPredicate<File>(new ProjectFilePredicate()));
    }

    
    /**
     * Walk along the files and figure out which ones are on a different drive
     * to the one selected by the user and move them to external dependencies (we can't
     * add those files to the project as they are not on the same drive!). 
     */
	private void filterOutFilesOnADifferentDrive(File requestedProjectLoc, Collection<File> dependencies) throws IOException {
        // Only the drive root of requestedProjectLoc matters, not the folder itself. Relative
        // files always count as external. Absolute files on that root go both to the editable
        // selection and to the fixed dependency record.
        final File projectRoot = FileUtil.getRoot(requestedProjectLoc);
		for (File candidateFile: dependencies ) {
        	if(candidateFile.isAbsolute()){
	        	if ( FileUtil.isParent(projectRoot, candidateFile) ){
	                fProjectFiles.add(candidateFile);
	                fProjectDependencies.add(candidateFile);
	            } else {
	                fExternalDependencies.add(candidateFile);
	            }
        	} else {
        		fExternalDependencies.add(candidateFile);
        	}
        }
    }

	/**
	 * @param baseCollection The collection to which the filtered project files are added.
	 * @param predicate return true for file in to be included.
	 */
	private Collection<File> getFilteredProjectFilesIncludingBaseCollection(Collection<File> baseCollection, Predicate<File> predicate) throws ProjectException {
		// A new set, so entries in both the base collection and the filtered files appear once.
		final Collection<File> returnCollection = new HashSet<File>(baseCollection);
		returnCollection.addAll(getFilteredProjectFiles(predicate));
		//defensive copy, not that anyone but me has my handle...
    	return Collections.unmodifiableCollection(returnCollection);
	}

	private Collection<File> getFilteredProjectFiles(Predicate<File> predicate) throws ProjectException {
		final Collection<File> files = new HashSet<File>();
		// Filters a snapshot, so add() or remove() calls made meanwhile do not change this result.
		files.addAll(fProjectFiles);
        return getFilteredFiles(files, predicate);
	}
	
	private static Collection<File> getFilteredFiles(Collection<File> baseCollection, final Predicate<File> predicate) throws ProjectException {
		return ListTransformer.transform(baseCollection, new Transformer<File, File, ProjectException>(){
			public File transform(File f) throws ProjectException {
				// Files failing the predicate are mapped to null rather than passed through.
				return predicate.evaluate(f) ? f : null;
			}	
        });
	}

	/**
	 * Replaces the whole selection, including the files chosen at construction.
	 */
	public void setProjectFiles(Collection<File> collection) {
		fProjectFiles.clear();
		fProjectFiles.addAll(collection);
	}

	/**
	 * Create the Project and add all the Files to the Project.
	 * @throws ProjectException if there is a problem creating the Project.
	 */
	public ProjectManager create() throws ProjectException {

        // Listeners are started only after the project itself has been created.
        fProjectCreator.validate();
        final ProjectManager proj = fProjectCreator.create();
        broadcastStart();
        try {
        	// Cancellation is checked before each entry. Entries added before cancel() stay in the
        	// project, and post-creation actions and broadcastStop() still run afterwards.
        	Collection<File> projectFiles = getProjectFiles();
            for (final File f : projectFiles) {
            	if ( fCancelled.get() ){
            		break;
            	}
            	for(AddFilesToProjectListener listener: fListeners){
            		listener.fileAdded(f.getAbsolutePath());
            	}
            	// Each selected entry is expanded recursively, so selecting a folder adds its
            	// unmanaged contents.
            	proj.add(ProjectFolderUtils.listUnmanagedFilesRecursively(proj, Arrays.asList(f)));
            }
        } catch(ProjectException pe){
        	// Only exceptions from the add loop are paired with a stop here; exceptions from
        	// post-creation actions propagate directly.
        	broadcastStop();
        	throw pe;
        }
        
        for (PostProjectCreationAction action : fPostCreationActions) {
			action.run(proj);
			
		}
        
        broadcastStop();
		return proj;
	}
	
	private void broadcastStart() throws ProjectException {
		// Counts selected entries, not recursively listed files, matching the one fileAdded call
		// per entry in create().
		final int numFiles = getProjectFiles().size();
    	for(AddFilesToProjectListener listener: fListeners){
    		listener.start(numFiles);
    	}
		
	}

	private void broadcastStop() {
    	for(AddFilesToProjectListener listener: fListeners){
    		listener.stop();
    	}
    	
	}

    public void addFilesToProjectListener(AddFilesToProjectListener l){
    	fListeners.add(l);
    }

	/**
	 * Takes effect only between entries, and the flag is never reset.
	 */
	public void cancel() {
	    fCancelled.set(true);
	}
    public void addPostCreationAction(PostProjectCreationAction a){
        fPostCreationActions.add(a);
    }
	
    /**
     * Check to see if the given File is a member of the new Project we're creating.
     */
    private class ProjectFilePredicate implements Predicate<File> {
        /**
         * Returns true for files that lie _under_ the
         * {@link ProjectCreator#getProjectDirectory()}
         * of {@link #fProjectCreator}.
         */
		public boolean evaluate(File candidateFile) { 
			// The project directory itself is not a member, but folders under it are. An
			// IOException is logged and treated as not a member.
			final File projRoot = fProjectCreator.getProjectDirectory();
			if ( candidateFile.equals(projRoot) ){
				return false;
			}
			//Folders can be part of the Project, isn't that nice...
			try {
				return FileUtil.isParent(projRoot, candidateFile);
			} catch (IOException ioe) {
				ProjectExceptionHandler.logException(ioe);
				return false;
			} }
	}
}
