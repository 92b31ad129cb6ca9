/*
 * Gathers the settings for a new project through chained setters, validates them, and creates the
 * project either as a fresh definition folder or by extracting a template. Changing the project
 * directory drops the held CM status cache, and detectCMAdapter looks a new one up for that
 * directory. That cache supplies the source-control adapter and root, which create connects and
 * uses. create layers auxiliary-file, optional CM-aware and event-broadcasting managers over the
 * base manager, then writes the metadata, adds built-in labels and records the project as recent.
 * Listeners hear of directory and adapter changes on the calling thread while the creator's lock
 * is held.
 */
package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RootSearchingCmStatusCacheFactory;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.RecentProjectList;
import com.mathworks.toolbox.slproject.project.labels.builtin.BuiltInLabelSet;
import com.mathworks.toolbox.slproject.project.managers.AuxiliaryFilesManagingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.CMAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.EventBroadCastingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.ProjectMetadataPreference;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.templates.nocode.SingleTemplateExtractor;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;

public class ProjectCreator {

    /**
     * Supplies the CM status cache for a directory in detectCMAdapter, and is built over the
     * constructor's provider and fProjectCMInteractor.
     */
    private final RootSearchingCmStatusCacheFactory fCmStatusCacheFactory;
    /**
     * Shared with the cache factory, and it supplies the status broadcaster for the
     * event-broadcasting adapter in decorateWithCMAwareProjectManager.
     */
    private final ProjectCMInteractor fProjectCMInteractor = new ProjectCMInteractor();
    private final Collection<ProjectCreatorListener> fListeners =
            new CopyOnWriteArrayList<>();
    
    /**
     * Holds the one cache currently in use, and setCache disposes the previous cache whenever it
     * is replaced.
     */
    private final AtomicReference<Disposable> fHeldCache = new AtomicReference<>();
    /**
     * These settings are volatile because getExtractedProjectRoots and createTemplateExtractor
     * read them without taking the lock.
     */
    private volatile File fProjectDirectory = null;
    private volatile String fProjectName = null;
    private volatile MetadataManagerFactory fMetadataManagerFactory = null;
    private volatile InternalCMAdapter fCMAdapter = null;
    /**
     * When this is null, decorateWithCMAwareProjectManager falls back to the project directory as
     * the CM root.
     */
    private volatile File fCmRoot = null;
    /**
     * A non-null value makes create extract this template instead of making a fresh definition
     * folder.
     */
    private volatile File fTemplate = null;


    public ProjectCreator() {
        // Uses createNewProvider(), whereas createWithGlobalCMProvider passes getInstance().
        this(SingletonPooledCmStatusCacheProvider.createNewProvider());
    }

    public ProjectCreator(CmStatusCacheProvider cmStatusCacheProvider) {
        fCmStatusCacheFactory = new RootSearchingCmStatusCacheFactory(cmStatusCacheProvider, fProjectCMInteractor);

        // Set the default values of the metadata:
        fMetadataManagerFactory = new ProjectMetadataPreference().getValue().getFactory();
    }

    public static ProjectCreator createWithGlobalCMProvider(){
        return new ProjectCreator(SingletonPooledCmStatusCacheProvider.getInstance());
    }
    
    /** Validates the specified data */
    public synchronized void validate() throws ProjectException {
        // Check minimal necessities that are required for project creation
        if (fProjectName == null || fProjectName.isEmpty()) {
            throw new CoreProjectException("exception.project.create.illegalProjectName");
        }
        if (fProjectDirectory == null) {
            throw new CoreProjectException("exception.project.create.illegalProjectFolder");
        }

        if (!fProjectDirectory.exists()) {
            throw new CoreProjectException("exception.file.dir.doesNotExist", fProjectDirectory);
        }
        if (!fProjectDirectory.isDirectory()) {
            throw new CoreProjectException("exception.project.create.projectFolderIsNotAFolder", fProjectDirectory);
        }
        if (fMetadataManagerFactory == null) {
            throw new CoreProjectException("exception.project.create.insufficientData");
        }
        // Checks every root the project would occupy, which is the directory itself or each root
        // the template would extract into.
        if (doesProjectAlreadyExists()) {
            throw new CoreProjectException("exception.project.create.projectAlreadyExists");
        }
        // Refuses a directory under the MATLAB root unless the build flag file from
        // getSandboxFlagFile exists.
        if(isProjectDirectoryInMatlabRoot()){
            throw new CoreProjectException("interface.project.creationFromModel.matlabrooterror");
        }
        if (isDirectoryNameDisallowed(fProjectDirectory)) {
            throw new CoreProjectException("exception.project.create.illegalProjectFolderName", fProjectDirectory.getName());
        }
        // A child folder such as Resources or RESOURCES blocks creation, while an all-lowercase
        // resources folder passes.
        String illegalFolderName = findIncompatibleReourcesFolder(fProjectDirectory);
        if (!illegalFolderName.isEmpty()) {
            throw new CoreProjectException("exception.project.create.illegalProjectResourcesFolder", illegalFolderName);
        }
    }
    
    /** Creates the new project, returning a {@link ProjectManager} to the new project */
    public synchronized ProjectManager create() throws ProjectException {
        // Always auto-detects, which replaces any adapter given earlier through setCMAdapter.
        return create(true);
    }
    
    /** Creates the new project or extract the template, returning a {@link ProjectManager} to the new project */
    public synchronized ProjectManager create(boolean detectCMAdapter) throws ProjectException {
        // Validation runs first, so nothing is written or connected when the settings are invalid.
        validate();

        // Detection and connection happen before any project folder is made, so a connect failure
        // aborts with nothing created.
        prepareCMAdapter(detectCMAdapter);

        // Without a template, instantiateProjectManager makes the definition folder, or fails if a
        // core metadata file already exists there.
        ProjectManager projectManager = hasTemplate() ?
                extractTemplate() : instantiateProjectManager(fProjectDirectory, fMetadataManagerFactory);
        try {
            // Decorate the project manager with capabilities
            projectManager = new AuxiliaryFilesManagingProjectManager(projectManager);
            projectManager = decorateWithCMAwareProjectManager(projectManager);
            projectManager = new EventBroadCastingProjectManager(projectManager);
            projectManager.create(fProjectName);  // Create the necessary metadata
            addDefaultCategories(projectManager); // Add association file with built-in categories
            RecentProjectList.addProject(projectManager); // And finally load it up
        } catch (ProjectException e) {
            // Only a definition folder made by instantiateProjectManager is deleted, and extracted
            // template files are left in place. Failures before this try, for example during
            // extraction, skip this cleanup.
            if (!hasTemplate()) {
                deleteDefinitionDir(projectManager);
            }
            throw e;
        }

        return projectManager;
    }
    
    private void prepareCMAdapter(boolean detectCMAdapter) throws ProjectException {
        // Detect a CM adapter for this project
        if (detectCMAdapter) {
            detectCMAdapter();
        }

        // Now make sure the CM adapter is connected if one is available.
        if (fCMAdapter != null) {
            // Only reached when an adapter was detected or set, so creation without source control
            // proceeds with no connection.
            ensureCMAdapterIsReady(fCMAdapter);
        }
    }

    private ProjectManager decorateWithCMAwareProjectManager(
            ProjectManager projectManager) {
        if (fCMAdapter == null) {
            // Don't decorate
            return projectManager;
        } else {
            // Decorate
            EventBroadcastingCMAdapter eventBroadcastingProvider =
                    new EventBroadcastingCMAdapter(fCMAdapter,fProjectCMInteractor.getStatusBroadcaster());
            // A CM root from the cache or setCMAdapter is used first, and otherwise the project
            // directory serves as the CM root.
            File projectCmRoot = fCmRoot == null ? fProjectDirectory : fCmRoot;
            return new CMAwareProjectManager(projectManager, eventBroadcastingProvider, projectCmRoot);
        }
    }

    private ProjectManager extractTemplate() throws ProjectException {

        // Extract the template and get its root:
        SingleTemplateExtractor projectExtractor = createTemplateExtractor();
        // The returned folder becomes the root of the base manager, while every extracted root is
        // offered to CM below.
        File extractedProjectDir = projectExtractor.extract();

        // Add the files to CM if necessary
        addProjectFilesToCM(projectExtractor.getExtractedProjectRoots());

        // And return the new project manager
        return new ProjectManagerBase(extractedProjectDir);
    }

    private void addProjectFilesToCM(final Collection<File> projectLocations)
            throws ProjectException {

        if (fCMAdapter == null) {
            return;
        }

        // A set, so a file reported by more than one root or by both getters is added once.
        final Collection<File> allMetadataFiles = new HashSet<>();
        for (File location : projectLocations) {
        	ProjectManagerBase newProjectManager = new ProjectManagerBase(location);
        	allMetadataFiles.addAll(newProjectManager.getAllMetadataFiles());
        	allMetadataFiles.addAll(newProjectManager.getProjectFiles());
        }

        // Delegate - TODO: Should we check if these are to be ignored?
        CMActionManager cmActionManager = new BasicCMActionManager(fCMAdapter);

        try {
            cmActionManager.add(allMetadataFiles, fCmRoot);
        } catch (ConfigurationManagementException e1) {
            // The CM failure is rewrapped with its message, and files extracted before it stay on
            // disk.
            throw new CoreProjectException("cmError.unableToAddFiles", e1.getMessage(), e1);
        }
    }

    /** Add a listener for initializing project properties.
     *  Beware: holds the listener in a non weak reference! */
    public void addListener(ProjectCreatorListener projectCreatorListener) {
        fListeners.add(projectCreatorListener);
    }

    private static void deleteDefinitionDir(final ProjectManager projectManager) {
        // Only the definition folder is deleted recursively, and the project root and its other
        // files remain.
        final File path = projectManager.getProjectDefinitionDir();
        try {
            FileUtils.deleteDirectory(path);
        } catch (IOException e) {
            // Just swallow the exception since ProjectException is always thrown above
            // and is one that is more important to propagate
        }
    }

    private static void addDefaultCategories(ProjectManager projectManager) throws ProjectException {
        // Add the built-in labels unless they already exist
        BuiltInLabelSet defaultLabels = new BuiltInLabelSet();
        defaultLabels.addToProjectIfNotPresent(projectManager);
    }

    private static ProjectManager instantiateProjectManager(final File rootFolder, final MetadataManagerFactory metadataManagerFactory)
            throws ProjectException {
        final ProjectManager projectManager = new ProjectManagerBase(rootFolder, metadataManagerFactory);

        final File projectDefinitionDir = projectManager.getProjectDefinitionDir();

        // An existing definition folder is accepted only when it holds no core file, in which case
        // it is reused as is.
        if (projectDefinitionDir.exists()) { // Check if it is because a project exists
            final ProjectMetadataLocation mdms = new ProjectMetadataLocation(projectManager.getProjectRoot());
            final boolean projectExists = mdms.getCoreFile().exists();
            if (projectExists) {
                throw new CoreProjectException("exception.metadata.projectAlreadyExists", rootFolder);
            }
        } else {
            boolean succeeded = projectDefinitionDir.mkdirs();
            // Since the folder did not exist, false means it could not be created.
            if (!succeeded) {
                throw new CoreProjectException("exception.metadata.ioWrite", rootFolder);
            }
        }

        return projectManager;
    }

    private static void ensureCMAdapterIsReady(
            final InternalCMAdapter cmAdapter) throws ProjectException {
        // Connects only when the adapter is not ready, so an adapter that is already connected is
        // reused as is.
        if (!cmAdapter.isReady()) {
            try {
                cmAdapter.connect();
            } catch (ConfigurationManagementException e) {
                throw new CoreProjectException(e);
            }
        }
    }


    // ------ Setters and getters ------

    public synchronized ProjectCreator setTemplate(File template){
        this.fTemplate = template;
        // Chainable like the other setters, and setting null sends create back to a fresh,
        // non-template project.
        return this;
    }

    public synchronized File getTemplate(){
        return fTemplate;
    }


    public boolean hasTemplate() {
        // Not synchronized itself, but it reads through the synchronized getter.
        return getTemplate() != null;
    }


    public synchronized File getProjectDirectory() {
        return fProjectDirectory;
    }

    public synchronized InternalCMAdapter getCMAdapter() {
        return fCMAdapter;
    }

    public synchronized void setCMAdapter(
            InternalCMAdapter cmAdapter, File cmRoot) {

        // Reference comparison, so only a different adapter instance notifies listeners, and a new
        // root with the same adapter is stored silently.
        boolean cmAdapterDidChange = fCMAdapter != cmAdapter;

        fCMAdapter = cmAdapter;
        fCmRoot = cmRoot;

        if (cmAdapterDidChange) {
            broadcastCMAdapterChange(fCMAdapter);
        }
    }

    /**
     * Detects a CM adapter automatically for the given project directory.
     */
    public synchronized ProjectCreator detectCMAdapter(){
        // Clears any held cache and adapter first, so a failed lookup leaves no adapter rather
        // than the old one. Listeners may then hear null followed by the new adapter.
        setCache(null);

        try {
            setCache(fCmStatusCacheFactory.provideCacheFor(fProjectDirectory, false));
        } catch (ConfigurationManagementException e) {
            // The lookup error is only logged, so create continues without source control.
            ProjectExceptionHandler.logException(e);
        }

        return this;
    }

    public synchronized void setCache(CmStatusCache cache) {
        // The old cache is disposed after the swap and before the adapter is updated from the new
        // cache.
        Disposable oldCache = fHeldCache.getAndSet(cache);

        if (oldCache != null) {
            oldCache.dispose();
        }
        
        // The adapter and root always come from the same cache, or both become null together.
        setCMAdapter(cache == null ? null : cache.getAdapter(), cache == null ? null : cache.getRoot());
    }


    public synchronized ProjectCreator setProjectDirectory(File projectDirectory) {
        try {
            // The canonical form resolves relative paths and links, so the MATLAB-root parent
            // check and the existence checks compare like with like. On an IOException the path is
            // kept as given.
            fProjectDirectory = projectDirectory == null ? null : projectDirectory.getCanonicalFile();
        } catch (IOException e1) {
            fProjectDirectory = projectDirectory;
        }

        // Listeners hear the new path before the cache is dropped, and dropping it may then also
        // announce a null adapter.
        broadcastProjectDirectoryChange(fProjectDirectory);

        // A directory change discards any detected adapter, so detectCMAdapter or create(true)
        // must look it up again.
        setCache(null);
        
        return this;
    }

    private void broadcastProjectDirectoryChange(File projectDirectory) {
        for (ProjectCreatorListener projectCreatorListener : fListeners) {
            projectCreatorListener.projectRootSet(projectDirectory);
        }
    }
    
    private void broadcastCMAdapterChange(InternalCMAdapter cmAdapter) {
        for (ProjectCreatorListener projectCreatorListener : fListeners) {
            projectCreatorListener.cmAdapterChanged(cmAdapter);
        }
    }

    public synchronized ProjectCreator setProjectName(String projectName) {
        fProjectName = projectName;
        return this;
    }

    public synchronized String getProjectName() {
        return fProjectName;
    }

    public synchronized ProjectCreator setMetadataManagerFactory(
            MetadataManagerFactory metadataManagerFactory) {
        fMetadataManagerFactory = metadataManagerFactory;
        return this;
    }

    public synchronized MetadataManagerFactory getMetadataManagerFactory() {
        return fMetadataManagerFactory;
    }

    private SingleTemplateExtractor createTemplateExtractor() {
        // Builds a new extractor on each call from the current template, name, directory and
        // factory, and is used both for validation and for extraction.
        return // Populate attributes
                new SingleTemplateExtractor(fTemplate)
                .setProjectName(fProjectName)
                .setProjectRoot(fProjectDirectory)
                .setMetadataManagerFactory(fMetadataManagerFactory);
    }

    private boolean doesProjectAlreadyExists() throws ProjectException{
        for ( File root : getExtractedProjectRoots() ){
            if (doesProjectExistAtLocation(root)){
                return true;
            }
        }
        return false;
    }

    public Collection<File> getExtractedProjectRoots() throws ProjectException {
        final Collection<File> projectRoots = new HashSet<>();

        if (hasTemplate()) {
            SingleTemplateExtractor extractor = createTemplateExtractor();
            projectRoots.addAll(extractor.getExtractedProjectRoots());
        } else {
            // Without a template the only root is the project directory, which is null if it was
            // never set.
            projectRoots.add(fProjectDirectory);
        }
        return projectRoots;
    }

    public static boolean doesProjectExistAtLocation(File location){
        // A location counts as an existing project when it holds a core metadata file, and
        // ProjectCreatorFromZip uses the same test.
        return new ProjectMetadataLocation(location).hasCoreFile();
    }


    private boolean isProjectDirectoryInMatlabRoot() throws ProjectException {

        // With the build flag file present, directories inside the MATLAB root are allowed.
        if(FileUtil.exists(getSandboxFlagFile())){
            return false;
        }
        try {
            File matlabRoot = new File(Matlab.matlabRoot());
            return FileUtil.isParent(matlabRoot, fProjectDirectory);

        } catch (IOException e1) {
            // An IOException from the MATLAB root parent check becomes a CoreProjectException and
            // fails validation.
            throw new CoreProjectException(e1);
        }
    }


    // ------------------------------------
    // Static Utility Methods!
    // ------------------------------------

    private static File getSandboxFlagFile(){
        // Resolves to matlabroot/toolbox/matlab/project_buildtools/project_doBuild.m.
        File matlabRoot = new File(Matlab.matlabRoot());
        File toolbox = new File(matlabRoot, "toolbox");
        File matlab = new File(toolbox, "matlab");
        File dotfile = new File(matlab, "project_buildtools");
        return new File(dotfile, "project_doBuild.m");
    }

    private static String findIncompatibleReourcesFolder(File projectDir) {
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated as no conflict.
        File[] files = projectDir.listFiles();
        if(files == null){return "";}
        for( File f : files){
            final String fName = f.getName();
            final String fLowerCaseName = fName.toLowerCase();
            // For example, Resources or RESOURCES is returned, while resources and resource_files
            // are not.
            if(fLowerCaseName.equals("resources") && !fLowerCaseName.equals(fName))
                return fName; // bad folder found
        }
        return ""; // No conflict was found, proceed.
    }

    private static boolean isDirectoryNameDisallowed(File projectDir) {
        final String name = projectDir.getName();
        // Only the last name segment is checked, so /work/+pkg is rejected but /+pkg/proj is
        // accepted.
        return (name.startsWith("+") || name.startsWith("@"));
    }
}
