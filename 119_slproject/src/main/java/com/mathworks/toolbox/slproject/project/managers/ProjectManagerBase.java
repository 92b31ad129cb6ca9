/*
 * Implements the project manager on top of a shared set of metadata managers, turning project
 * operations (adding, removing and moving files, labels, ignore patterns, configuration, name and
 * extension data) into reads and writes of metadata nodes at metadata paths. Each operation runs
 * under the read or write lock from the metadata manager, taken through AcquiredLock in
 * try-with-resources so it is released when the block exits. The constructor canonicalizes the
 * root and builds sub-managers that share the same metadata set; load or setName must run before
 * getName returns a name, and refresh re-reads the store, then the entry-point cache, then the
 * name. A file's labels are stored as Category child nodes holding a UUID and Label children.
 * Label values live apart from these, at a separate label-data path per file, which the inner
 * FileLabelBase reads and writes.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.cmlinkutils.file.BasicFileMover;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.MapUtil;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.MissingLabelException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManagerBase;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionCategory;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollator;
import com.mathworks.toolbox.slproject.project.hierarchy.collectors.InProjectNodeCollationCondition;
import com.mathworks.toolbox.slproject.project.labels.ProjectLabelInformationProvider;
import com.mathworks.toolbox.slproject.project.labels.builtin.DefaultLabelRetriever;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManager;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.metadata.MetadataFactoryFinder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.metadata.info.GenericFileDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.ProjectMetadataFileDescriber;
import com.mathworks.toolbox.slproject.project.metadata.info.ProjectPathFinderFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.AbstractFileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.ImmutableFileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelIDSet;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.util.PathLocalizedFileMetadataManager;
import com.mathworks.toolbox.slproject.project.path.ProjectPathManagerBase;
import com.mathworks.toolbox.slproject.project.path.prohibitions.PathProhibitionSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.ProjectReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.util.file.Glob;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceReferenceManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class ProjectManagerBase
	implements ProjectManager
{
	// Metadata attribute and node names
	private static final String PROJECT_UUID_FIELD = "UUID";
    private static final String NAME_FIELD = "Name";
    private static final String PROJECT_CONFIGURATION_TYPE = "Config";
    private static final String PROJECT_CONFIGURATION_FIELD = "Configuration";
    private static final String CATEGORY_KEY = "Category";
    /**
     * PROJECT_UUID_FIELD, CATEGORY_UUID_KEY, LABEL_UUID_KEY and PROJECT_UUID_KEY all hold "UUID",
     * and LABEL_VALUE_KEY and PATTERN_VALUE_KEY both hold "Value", so using one in place of
     * another with the same text reads and writes the same attribute.
     */
    private static final String CATEGORY_UUID_KEY = "UUID";
    private static final String LABEL_KEY = "Label";
    private static final String LABEL_UUID_KEY = "UUID";
    private static final String LABEL_VALUE_KEY = "Value";
    private static final String PROJECT_UUID_KEY = "UUID";
    private static final String PATTERN_VALUE_KEY = "Value";
    private static final String PATTERN_KEY = "Pattern";

	/**
	 * Supplies the metadata manager, path manager, file metadata manager and file status cache;
	 * every sub-manager built in the constructor is given this same set, so they all see one
	 * store.
	 */
	private final ProjectMetadataManagerSet fProjectMetadataManagerSet;
	private final MetadataManager fMetadataManager;
	private final MetadataPathManager fPathManager;
	/**
	 * Set only by dispose and read only by isDisposed.
	 */
	private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
	private final FileStatusCache fFileStatusCache;
	/**
	 * Memo of canonical paths keyed by File. Entries are never removed in this class, so a path
	 * resolved once keeps that string for the life of the manager.
	 */
	private final Map<File, String> fCanonicalPathCache = new ConcurrentHashMap<>();
	private final DefaultLabelRetriever fDefaultLabelRetriever = new DefaultLabelRetriever();
	private final CategoryManager fCategoryManager;
	private final ProjectMetadataFileDescriber fProjectMetadataFileDescriber;
	/**
	 * Wrapping lets refresh rebuild the entry-point cache after the metadata store is re-read.
	 */
	private final CachingEntryPointManager fEntryPointManager;
	private final ProjectReferenceManager fProjectReferenceManager;
	private final ToolboxReferenceManagerBase fToolboxReferenceManager;
	private final FolderReferenceManager<FolderReference> fProjectPathManager;
	private final File fProjectRoot;
	private final File fDefinitionDirectory;
	private final WorkingFolderReferenceReferenceManagerBase fWorkingFolderManager;
	private final EnvironmentCustomizationManager fEnvironmentCustomizationManager;
	/**
	 * Written by setName and load and read without a lock by getName; it stays null until one of
	 * them has run.
	 */
	private volatile String fProjectName;
	/**
	 * Used both for moving files on disk and for the metadata store's own file moves;
	 * setFileRenamer can swap it at any time.
	 */
	private volatile FileMover fFileMover;
	/**
	 * Only grows, through setFileNamesToIgnore; add rejects any file whose bare name is in this
	 * set.
	 */
	private final Collection<String> fIgnorableFileNames;
	private final ProjectNodeFactory fProjectNodeFactory;

	/**
	 * Field order matters here: the root is canonicalized first because most sub-managers take it,
	 * and the metadata set is assigned before createCategoryManager reads it. CategoryManagerBase,
	 * PathProhibitionSet and ProjectNodeFactory receive this while fields such as fMetadataManager
	 * and fPathManager are still unassigned.
	 */
	public ProjectManagerBase(File projectRoot, ProjectMetadataManagerSet metadataManagerSet)
		throws ProjectException
	{
		fProjectRoot = canonicalizeRoot(projectRoot);
		fIgnorableFileNames = new CopyOnWriteArraySet<>();
		fFileStatusCache = metadataManagerSet.getFileStatusCache();
		fProjectMetadataManagerSet = metadataManagerSet;
		fCategoryManager = createCategoryManager();
		fEntryPointManager = new CachingEntryPointManager(new EntryPointManagerBase(fProjectMetadataManagerSet, fProjectRoot));
		fProjectReferenceManager = new ProjectReferenceManagerBase(fProjectMetadataManagerSet, fProjectRoot);
		fToolboxReferenceManager = new ToolboxReferenceManagerBase(fProjectMetadataManagerSet, fProjectRoot);
		fWorkingFolderManager = new WorkingFolderReferenceReferenceManagerBase(fProjectMetadataManagerSet, fProjectRoot);
		fEnvironmentCustomizationManager = new EnvironmentCustomizationManagerBase(fProjectMetadataManagerSet);
		fProjectPathManager = new ProjectPathManagerBase(fProjectMetadataManagerSet, fProjectRoot, new PathProhibitionSet(this));
		fFileMover = new BasicFileMover();
		fMetadataManager = fProjectMetadataManagerSet.getMetadataManager();
		fPathManager = fProjectMetadataManagerSet.getMetadataPathManager();
		fProjectMetadataFileDescriber = new ProjectMetadataFileDescriber(new ProjectPathFinderFactory().create(fMetadataManager), fPathManager);
		// Derived from the canonical root, so the definition directory is already canonical when
		// isFileChildOfDir compares against it.
		fDefinitionDirectory = new ProjectMetadataLocation(fProjectRoot).getDirectory();
		fProjectNodeFactory = new ProjectNodeFactory(this);
	}

	/**
	 * getCanonicalFile resolves "." and ".." segments and symbolic links; an IOException becomes a
	 * CoreProjectException carrying the original, unresolved root.
	 */
	public static File canonicalizeRoot(File projectRoot)
		throws ProjectException
	{
		try {
			return projectRoot.getCanonicalFile();
		}
		catch (IOException e) {
			throw new CoreProjectException("exception.file.noCanonicalRepresentation", projectRoot, e);
		}
	}

	public ProjectManagerBase(File projectRoot, MetadataManagerFactory metadataManagerFactory)
		throws ProjectException
	{
		// The root is canonicalized here for the metadata set and again by the main constructor;
		// canonicalizing an already canonical path gives the same file, so both agree.
		this(projectRoot, new ProjectMetadataManagerSet(canonicalizeRoot(projectRoot), new FileStatusCache(), metadataManagerFactory));
	}

	public ProjectManagerBase(File projectRoot)
		throws ProjectException
	{
		// The metadata factory is chosen from what is found in the given directory.
		this(projectRoot, MetadataFactoryFinder.getManagerForDirectory(projectRoot));
	}

	/**
	 * Several methods take the write lock while already holding it (create calling setName, move
	 * calling moveFileInProject, setData calling setFileLabelData), and some take the read lock
	 * under the write lock, so these nestings rely on the underlying lock letting the same thread
	 * take it again.
	 */
	private AcquiredLock acquireReadLock()
	{
		return AcquiredLock.take(fMetadataManager.getReadLock());
	}

	private AcquiredLock acquireWriteLock()
	{
		return AcquiredLock.take(fMetadataManager.getWriteLock());
	}

	@Override
	public void dispose()
	{
		fIsDisposed.set(true);
	}

	@Override
	public boolean isDisposed()
	{
		return fIsDisposed.get();
	}

	@Override
	public void setFileRenamer(FileMover fileMover)
	{
		// Replacing the mover affects later disk moves and later metadata moves alike.
		fFileMover = fileMover;
	}

	@Override
	public FileMover getFileRenamer()
	{
		return fFileMover;
	}

	private CategoryManager createCategoryManager()
	{
		return new CategoryManagerBase(fProjectMetadataManagerSet, this);
	}

	@Override
	public String getUUID()
	{
		throw new UnsupportedOperationException("");
	}

	/**
	 * Returns the UUID stored before the call, or null if none, and leaves the new one in its
	 * place. Example: stored "A", called with "B": returns "A" and the store then holds "B";
	 * called with null: returns "A" and no UUID remains. A ProjectException is only logged, so the
	 * caller still gets whatever was read before the failure.
	 */
	String getAndSetUUIDFromMetadata(String uuid)
	{
		String existingUuid = null;
		try (AcquiredLock writeLock = acquireWriteLock()) {
			MetadataPath pathForUUID = getPathForUUID();
			// A path can be defined without holding data, so both checks are needed before reading
			// the node.
			if (fMetadataManager.isPathDefined(pathForUUID) && fMetadataManager.isDataDefinedAtPath(pathForUUID)) {
				MetadataNode uuidNode = fMetadataManager.get(pathForUUID);
				existingUuid = uuidNode.get(PROJECT_UUID_KEY);
				// The old entry is removed before the new one is set, so the path is rewritten
				// rather than merged.
				fMetadataManager.remove(Collections.singleton(pathForUUID));
			}
			if (uuid != null) {
				// We had a UUID passed in, possibly overriding an existing one.
				MetadataNode metadataNodeToSet = new MetadataNodeSpecification();
				metadataNodeToSet.put(PROJECT_UUID_KEY, uuid);
				fMetadataManager.set(MapUtil.mapFrom(pathForUUID, metadataNodeToSet));
			}
		}
		catch (ProjectException e) {
			ProjectExceptionHandler.logException(e);
		}
		return existingUuid;
	}

	private static MetadataPath getPathForUUID()
	{
		// One path element built from Config and UUID, sharing its type with the configuration
		// path.
		return new MetadataPathBuilder().add(PROJECT_CONFIGURATION_TYPE, PROJECT_UUID_FIELD).build();
	}

	private static MetadataPath getIgnoredFilesPath()
	{
		return new MetadataPathBuilder().add("IgnoredFiles", "Root").build();
	}

	private MetadataNode getIgnoredFilesNode() throws ProjectException
	{
		MetadataPath path = getIgnoredFilesPath();
		// When nothing is stored, a fresh empty Info node is returned so callers can add pattern
		// children and write it, which creates the path.
		return fMetadataManager.isPathDefined(path) ? fMetadataManager.get(path) : new MetadataNodeSpecification("Info");
	}

	@Override
	public File getProjectRoot()
	{
		return fProjectRoot;
	}

	@Override
	public void refresh()
		throws ProjectException
	{
		// Only the store refresh holds the write lock; the entry-point cache update and load run
		// after it is released, and load takes its own read lock.
		try (AcquiredLock writeLock = acquireWriteLock()) {
            fProjectMetadataManagerSet.refresh();
		}

		fEntryPointManager.updateCache();
		load();
	}

	@Override
	public File getProjectDefinitionDir()
	{
		return fDefinitionDirectory;
	}

	@Override
	public void addListener(ProjectEventsListener listener)
	{
		throw new UnsupportedOperationException("");
	}

	@Override
	public void removeListener(ProjectEventsListener listener)
	{
		throw new UnsupportedOperationException("");
	}

	@Override
	public EnvironmentCustomizationManager getEnvironmentCustomizationManager()
	{
		return fEnvironmentCustomizationManager;
	}

	@Override
	public ProjectReferenceManager getProjectReferenceManager()
	{
		return fProjectReferenceManager;
	}

	@Override
	public ToolboxReferenceManager getToolboxReferenceManager()
	{
		return fToolboxReferenceManager;
	}

	@Override
	public FolderReferenceManager<FolderReference> getProjectPathManager()
	{
		return fProjectPathManager;
	}

	@Override
	public WorkingFolderReferenceManager getWorkingFolderReferenceManager()
	{
		return fWorkingFolderManager;
	}

	@Override
	public ExportProfileManager getExportProfileManager()
	{
		// A new profile manager is built on every call; nothing is cached.
		return new ExportProfileManagerBase(fProjectMetadataManagerSet);
	}

	/**
	 * Every file is validated before anything is written, so the first invalid file throws and
	 * none of the batch is stored. Files already in the project pass validation and appear in the
	 * returned collection but get no new node, so their existing labels are not overwritten. All
	 * new nodes are written in one setFileMetadata call.
	 */
	@Override
	public Collection<File> add(Collection<File> files, Attribute... attributes)
		throws ProjectException
	{
        Map<File, MetadataNode> fileSpecs = new HashMap<>();
        // The expanded collection, not the caller's, is both validated and returned, so any parent
        // folders the helper adds face the same checks.
        Collection<File> addedFiles = ManagerUtilities.addParentDirsToCollectionIfNotInProject(this, files);
        Collection<String> ignorableFileNames = getIgnorableFileNames();
        for (File file : addedFiles) {
            // Files inside the definition directory and launcher files are project metadata
            // themselves and cannot be added as project files.
            if (isFileInProjectMetadataRoot(file) || ProjectLauncherFile.isProjectLauncherFile(file)) {
                throw new CoreProjectException("exception.add.fileIsMetadata", file);
            }
            // Only the bare file name is matched, so a reserved name is refused in any folder.
            if (ignorableFileNames.contains(file.getName())) {
                throw new CoreProjectException("exception.add.fileWithReservedName", file);
            }
            if (!file.exists()) {
                throw new CoreProjectException("exception.add.fileDoesNotExist", file);
            }
            if (!isFileInProject(file)) {
                MetadataNode fileSpec = new MetadataNodeSpecification("Info");
                if (file.isFile()) {
                    // Only regular files get a default classification label; folders are stored as
                    // a bare Info node.
                    final Label label = fDefaultLabelRetriever.getFileClassificationLabel(file, getCategoryManager());
                    if (label != null) {
                        addLabelToMetadataNode(fileSpec, label, file);
                    }
                }
                fileSpecs.put(file, fileSpec);
            }
        }
        FileMetadataManager fileMetadataManager = fProjectMetadataManagerSet.getFileMetadataManager();
		// Validation ran without a lock; only the store write is done under the write lock.
		try (AcquiredLock writeLock = acquireWriteLock()) {
            fileMetadataManager.setFileMetadata(fileSpecs);
        }
        return addedFiles;
	}

	@Override
	public Collection<String> getIgnorableFileNames()
	{
		// A copy, so callers changing it do not alter the ignore set.
		return new HashSet<>(fIgnorableFileNames);
	}

	@Override
	public Collection<File> getProjectDirectoriesToIgnore()
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			return new ArrayList<>();
		}
	}

	private boolean isFileInProjectMetadataRoot(File file)
	{
		File projectDefinitionDir = getProjectDefinitionDir();
		// Goes through the canonical-path prefix test, so a file written through "." or ".."
		// segments still matches the definition directory.
		return (projectDefinitionDir != null) && isFileChildOfDir(file, projectDefinitionDir);
	}

	/**
	 * This is a prefix test on canonical paths that matches whole path components only.
	 */
	private boolean isFileChildOfDir(File file, File directory)
	{
		// Compare canonical paths so that differently written paths match
		String filePath = getCanonicalPath(file);
		String dirPath = getCanonicalPath(directory);
		// Example: directory /p/a and file /p/abc gives the prefix "/p/a/", which fails, so not a
		// child; /p/a/x matches, and /p/a itself matches by equality. A directory path that
		// already ends in a separator, such as the filesystem root, is used as it is so the prefix
		// does not get a doubled separator.
		return filePath.equals(dirPath)
			|| filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}

	private String getCanonicalPath(File file)
	{
		// Two threads may both miss and compute the same value; the later put simply stores an
		// identical string.
		String fileCanonicalPath = fCanonicalPathCache.get(file);
		if (null == fileCanonicalPath) {
			try {
				fileCanonicalPath = file.getCanonicalPath();
			}
			catch (IOException e) {
				// Best try, serve what the client gave us.
				fileCanonicalPath = file.getAbsolutePath();
			}
			// The absolute-path fallback is cached too, so a File that once failed to canonicalize
			// keeps its absolute path here.
			fCanonicalPathCache.put(file, fileCanonicalPath);
		}
		return fileCanonicalPath;
	}

	@Override
	public ProjectConfiguration getProjectConfiguration()
		throws ProjectException
	{
		return new ProjectConfiguration(getConfigurationNode());
	}

	private MetadataNode getConfigurationNode()
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			MetadataPath pathForConfiguration = getPathForConfiguration();
			if (fMetadataManager.isPathDefined(pathForConfiguration) && fMetadataManager.isDataDefinedAtPath(pathForConfiguration)) {
				return fMetadataManager.get(pathForConfiguration);
			}
			else {
				// With no stored configuration, an empty Config node is returned, so
				// getProjectConfiguration yields a configuration with no values rather than
				// failing.
				return new MetadataNodeSpecification(PROJECT_CONFIGURATION_TYPE);
			}
		}
	}

	private static MetadataPath getPathForConfiguration()
	{
		return new MetadataPathBuilder().add(PROJECT_CONFIGURATION_TYPE, PROJECT_CONFIGURATION_FIELD).build();
	}

	@Override
	public void setProjectConfiguration(ProjectConfiguration config)
		throws ProjectException
	{
		try (AcquiredLock writeLock = acquireWriteLock()) {
			MetadataNode metadataNode = config.getMetadataNode();
			// Replaces the whole configuration node in one change.
			fMetadataManager.set(ProjectMetadataManagerSet.createSingleChangeMap(getPathForConfiguration(), metadataNode));
		}
	}

	@Override
	public FileStatusCache getFileStatusCache()
	{
		return fFileStatusCache;
	}

	@Override
	public boolean isFileContainedWithinProjectRoot(File file)
	{
		// A purely path-based check that does not consult metadata; the root itself counts as
		// contained.
		return isFileChildOfDir(file, fProjectRoot);
	}

	@Override
	public EntryPointManager getEntryPointManager()
	{
		return fEntryPointManager;
	}

	@Override
	public boolean isFileInProject(File file)
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			// Unlike isFileContainedWithinProjectRoot, this asks the metadata whether the file is
			// recorded in the project.
			return fProjectMetadataManagerSet.isFileInProject(file);
		}
	}

	@Override
	public void subscribe(FileChangeRequestListener listener)
	{
		fMetadataManager.register(listener);
	}

	@Override
	public void unSubscribe(FileChangeRequestListener listener)
	{
		fMetadataManager.unRegister(listener);
	}

	@Override
	public Collection<File> getAssociatedMetadataFiles(File file)
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			return fProjectMetadataManagerSet.getFileMetadataManager().getAssociatedMetadataFiles(file);
		}
	}

	/**
	 * Children are added and the list sorted in descending order before processing, so deeper
	 * paths come before the folders that hold them. Each file must already be in the project or
	 * the call throws; entry points among them are dropped first, then metadata is removed in
	 * every product location.
	 */
	@Override
	public Collection<File> remove(Collection<File> files, Attribute... attribute)
		throws ProjectException
	{
		Collection<File> filesToRemove = ManagerUtilities.addAnyChildProjectFiles(this, files);
		filesToRemove = FileSorter.descendingSort(filesToRemove);
		try (AcquiredLock writeLock = acquireWriteLock()) {
            // The entry-point list is read once before the loop, so it reflects entry points at
            // the start of the call.
            final Collection<File> entryPoints = EntryPointUtils.getFiles(fEntryPointManager.getEntryPoints());
            for (File file : filesToRemove) {
                if (isFileInProject(file)) {
                    if (entryPoints.contains(file)) {
                        fEntryPointManager.removeEntryPoint(file);
                    }
                }
                else {
                    throw new CoreProjectException("exception.file.notInProject", file);
                }
            }
            // Root comes first, then any other location that holds file metadata.
            for (String location : getProducts()) {
                getFileMetadataManagerFor(location).removeFileMetadata(files);
            }
        }
        return filesToRemove;
	}

	@Override
	public void move(File source, File target, Attribute... attributes)
		throws ProjectException
	{
		// Absolute paths are compared, so two spellings of the same path that differ only after
		// canonicalization are not caught here.
		if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
			// Can't move a file onto itself - just exit
		    return;
		}
		// The disk move happens before any metadata change.
		moveSingleFile(source, target);
		// Membership is judged from metadata, which still records the source after the disk move;
		// this walks the full project tree. If the source was not a project file, the files now at
		// the target that are not yet in the project are added instead of moving metadata.
		if (!getProjectFiles().contains(source)) {
			Collection<File> unmanagedFiles = ProjectFolderUtils.listUnmanagedFilesRecursively(this, Collections.singleton(target));
			add(unmanagedFiles);
			return;
		}
		try {
			try (AcquiredLock writeLock = acquireWriteLock()) {
                moveFileInProject(source, target);
            }
		} catch (ProjectException e) {
			// A metadata failure undoes the disk move by moving the target back before rethrowing,
			// so disk and metadata stay consistent.
			moveSingleFile(target, source);
			throw e;
		}
	}

	/**
	 * Move a file or folder within the project metadata. If there is no metadata to move, then this
	 * returns immediately. The file itself in the file system is not affected.
	 *
	 * @param oldName Name on disk to acquire metadata from
	 * @param newName Name to move metadata to.
	 * @throws ProjectException
	 */
	private void moveFileInProject(File oldName, File newName)
		throws ProjectException
	{
		// The new parent is put in the project first so the moved metadata has a recorded parent;
		// the disk move already ran, so the parent exists and passes the checks in add.
		ensureParentFileIsInProject(newName);
        try (AcquiredLock writeLock = acquireWriteLock()) {
            for (String location : getProducts()) {
                MetadataPath oldPath = fPathManager.getPathForFile(oldName, location);
                MetadataPath newPath = fPathManager.getPathForFile(newName, location);
                // Only locations that hold data at the old path are moved; the file mover is
                // handed over so the store can move any metadata files it keeps on disk.
                if (fMetadataManager.isDataDefinedAtPath(oldPath)) {
                    fMetadataManager.move(oldPath, newPath, fFileMover);
                }
            }
        }
	}
	
    /**
     * Lists the metadata locations that hold file entries: each top-level child whose leaf type is
     * Files contributes its location. "Root" is removed and put back at the front, so it is first
     * and present even when not stored. Example: leaves Files:Ext and Files:Root yield Root then
     * Ext.
     */
    private Collection<String> getProducts() throws ProjectException
    {
        final MetadataPath rootPath = new MetadataPathBuilder().build();
        final Collection<MetadataPath> metadataPaths = fMetadataManager.getChildLocations(rootPath);
        final Collection<String> products =
            ListTransformer.transform(
                metadataPaths,
                new SafeTransformer<MetadataPath, String>()
                {
                    @Override
                    public String transform(MetadataPath metadataPath)
                    {
                        final PathElement pathElement = metadataPath.getLeaf();
                        return pathElement.getType().equals("Files")
                               ? (pathElement.getLocation()) : (null);
                    }
                });
        products.remove("Root");
        final Collection<String> orderedProducts = new ArrayList<>();
        orderedProducts.add("Root");
        orderedProducts.addAll(products);
        return orderedProducts;
    }

    private void ensureParentFileIsInProject(File newName)
		throws ProjectException
	{
		// The root has no parent to add.
		if (isProjectRoot(newName)) {
			return;
		}

		// Only the direct parent is checked here; any further missing ancestors are left to what
		// add expands.
		File parentFile = newName.getParentFile();
		if (isFileInProject(parentFile)) {
			return;
		}
		add(Collections.singleton(parentFile));
	}

	private void moveSingleFile(File oldName, File newName)
		throws ProjectException
	{
		try {
			// A missing source is skipped without error, so a move of a file already gone from
			// disk only updates metadata.
			if (oldName.exists()) {
				fFileMover.moveFile(oldName, newName);
			}
		}
		catch (FileException e) {
			// FileException is wrapped so callers only see ProjectException.
			throw new CoreProjectException(e);
		}
	}

	@Override
	public Collection<File> getChildProjectFiles(File folder)
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			final MetadataPathManager pathManager = fProjectMetadataManagerSet.getMetadataPathManager();
			final MetadataPath metadataPath = pathManager.getPathForFile(folder);
			final MetadataManager metadataManager = fProjectMetadataManagerSet.getMetadataManager();
			Collection<File> children = new ArrayList<>();
			// A folder not recorded in metadata has no project children, giving an empty list.
			if (!metadataManager.isPathDefined(metadataPath)) {
				return children;
			}
			Collection<MetadataPath> childPaths = metadataManager.getChildLocations(metadataPath);
			final String folderPath = folder.getAbsolutePath();
			for (MetadataPath path : childPaths) {
				// Directory-signifier entries mark a path as a folder and are not files, so they
				// are left out.
				if (pathManager.isDirectorySignifier(path)) {
					continue;
				}
				final PathElement element = path.getLeaf();
				// Only direct children of leaf type File are listed; nested paths are not
				// followed.
				if (!element.getType().equals("File")) {
					continue;
				}
				final File file = FileUtil.fullFile(folderPath, element.getLocation());
				children.add(file);
			}
			return children;
		}
	}

	@Override
	public boolean isDirectory(File path)
		throws ProjectException
	{
		// The root is always a directory, even with nothing recorded for it.
		if (isProjectRoot(path)) {
			return true;
		}
		// Disk is trusted when the path exists; metadata is only consulted for paths missing on
		// disk.
		if (path.exists()) {
			return path.isDirectory();
		}

		try (AcquiredLock readLock = acquireReadLock()) {
			MetadataManager metadataManager = fProjectMetadataManagerSet.getMetadataManager();
			MetadataPathManager metadataPathManager = fProjectMetadataManagerSet.getMetadataPathManager();
			
			MetadataPath metadataPath = metadataPathManager.getPathForFile(path);
			if (!metadataManager.isPathDefined(metadataPath)) {
				return path.isDirectory();
			}
			// A recorded path is a directory exactly when its directory-signifier path is also
			// recorded, so a deleted folder that had a signifier still reports true.
			return metadataManager.isPathDefined(metadataPathManager.getDirectorySignifierPath(metadataPath));
		}
	}

	private boolean isProjectRoot(File path)
	{
		return fProjectRoot.equals(path);
	}

	@Override
	public void setExtensionMetadataMetadata(ExtensionMetadata metadata)
		throws ProjectException
	{
		// Each key/value pair of the extension data becomes one attribute of a single Extension
		// node, which replaces whatever is stored for that category.
		MetadataNode node = new MetadataNodeSpecification("Extension");
		for (Map.Entry<String, String> entry : metadata.getData()
			.entrySet()) {
			node.put(entry.getKey(), entry.getValue());
		}
		ExtensionCategory category = metadata.getExtensionCategory();
		try (AcquiredLock writeLock = acquireWriteLock()) {
			final MetadataPath path = fPathManager.getExtensionPath(category);
			fMetadataManager.set(ProjectMetadataManagerSet.createSingleChangeMap(path, node));
		}
	}

	@Override
	public ExtensionMetadata getExtensionMetadataMetadata(final ExtensionCategory category)
		throws ProjectException
	{
		final MetadataPath path = fPathManager.getExtensionPath(category);
		try (AcquiredLock lock = acquireReadLock()) {
			// Returns null when no data is stored for the category, not an empty metadata object.
			if (fMetadataManager.isDataDefinedAtPath(path)) {
				MetadataNode node = fMetadataManager.get(path);
				Map<String, String> data = new HashMap<>();
				// Every attribute is copied into a new map, so the returned metadata does not
				// refer to the stored node.
				for (String key : node.getAttributeKeys()) {
					data.put(key, node.get(key));
				}
				
				return new ExtensionMetadata(data, category);
			}
		}
		return null;
	}

	@Override
	public String getName()
	{
		// Null until load or setName has run.
		return fProjectName;
	}

	private boolean isMetadataFile(File file)
	{
		// Used to keep project metadata out of the ignored-files list.
		return ProjectLauncherFile.isProjectLauncherFile(file)
			|| (file == getProjectDefinitionDir())
			|| isFileInProjectMetadataRoot(file);
	}

	@Override
	public Collection<File> getIgnoredFiles()
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			// Patterns are expanded relative to the project root, metadata is filtered out, and
			// the TreeSet sorts by File's pathname order and drops files matched by more than one
			// pattern.
			return Glob.expandPatterns(getIgnoredFilePatterns(), getProjectRoot().toPath())
				.stream()
				.filter(f -> !isMetadataFile(f))
				.collect(Collectors.toCollection(TreeSet::new)); // Sorted results
		}
	}

	@Override
	public Collection<String> getIgnoredFilePatterns()
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			// One entry per Pattern child, in stored order.
			return getIgnoredFilesNode().getChildNodes().stream()
				.map(n -> n.get(PATTERN_VALUE_KEY))
				.collect(Collectors.toList());
		}
	}

	@Override
	public void setIgnoredFilePatterns(Collection<String> patterns)
		throws ProjectException
	{
		// Example: ["*.tmp", "bin", "*.tmp"] stores two Pattern nodes, *.tmp then bin, in
		// first-seen order; an empty collection stores the node with no children, clearing all
		// patterns.
		try (AcquiredLock writeLock = acquireWriteLock()) {
			// Remove the existing data, then set the new data.
			MetadataNode ignoredFilesNode = getIgnoredFilesNode();
			for (MetadataNode node : ignoredFilesNode.getChildNodes()) {
				ignoredFilesNode.remove(node);
			}
			final Collection<String> set = new HashSet<>();
			for (String pattern : patterns) {
				if (set.add(pattern)) {
					ignoredFilesNode.createChildNode(PATTERN_KEY).put(PATTERN_VALUE_KEY, pattern);
				}
			}
			final Map<MetadataPath, MetadataNode> map = new HashMap<>();
			map.put(getIgnoredFilesPath(), ignoredFilesNode);
			// The rebuilt node replaces the stored one in a single change.
			fMetadataManager.set(map);
		}
	}

	@Override
	public void setFileNamesToIgnore(Collection<String> fileNamesToIgnore)
	{
		// Null is ignored; otherwise names are added to both the local set and the metadata
		// manager, and earlier names are never removed.
		if (null == fileNamesToIgnore) {
			return;
		}
		fIgnorableFileNames.addAll(fileNamesToIgnore);
		try (AcquiredLock writeLock = acquireWriteLock()) {
			fProjectMetadataManagerSet.getMetadataManager()
				.addIgnorableFileNames(fileNamesToIgnore);
		}
	}

	@Override
	public void setName(String name)
		throws ProjectException
	{		
		// The node starts as Info with an empty Name, which the next line overwrites with the
		// given name.
		MetadataNode metadataNodeForProjectName = createProjectMetadataNodeSpecification();
		metadataNodeForProjectName.put(NAME_FIELD, name);
		
		try (AcquiredLock writeLock = acquireWriteLock()) {
			MetadataPath pathForProjectName = fPathManager.getProjectRootNodePath();
			Map<MetadataPath, MetadataNode> changes = new HashMap<>();
			changes.put(pathForProjectName, metadataNodeForProjectName);
			// The whole project root node is replaced by a node holding only the name.
			fMetadataManager.set(changes);
		}
		// The cached name changes only after the write succeeds, so a failed write leaves getName
		// unchanged.
		fProjectName = name;
	}

	@Override
	public void create(String name)
		throws ProjectException
	{
		// The root paths are defined before setName writes the name, and both happen under one
		// write lock, so no reader sees the paths without the name.
		try (AcquiredLock writeLock = acquireWriteLock()) {
			final Collection<MetadataPath> paths = fPathManager.getRootPaths();
			fMetadataManager.ensurePathsAreDefined(paths);
			setName(name);
		}
	}

	@Override
	public void load()
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			// Only the name is read from stored project metadata; nothing else is cached by load.
			fProjectName = fProjectMetadataManagerSet.getProjectMetadata().get(NAME_FIELD);
		}
	}

	@Override
	public void ensureProjectBookmarkFileExists()
	{
		throw new UnsupportedOperationException("");
	}

	private static MetadataNode createProjectMetadataNodeSpecification()
		throws ProjectException
	{
		MetadataNode metadataNode = new MetadataNodeSpecification("Info");
		metadataNode.put(NAME_FIELD, "");
		return metadataNode;
	}

	@Override
	public Collection<File> getProjectFiles()
		throws ProjectException
	{
		// Walks the project node tree and keeps only nodes that are in the project; no lock is
		// taken here.
		final ProjectNode rootProjectNode = fProjectNodeFactory.getRootProjectNode();
		final ProjectNodeCollator collator = new ProjectNodeCollator(rootProjectNode);
		final InProjectNodeCollationCondition condition = new InProjectNodeCollationCondition();
		return collator.recursivelyGetChildFilesWithAcceptanceCriteria(condition);
	}

	@Override
	public GenericFileDescriber getFileDescriber()
	{
		return fProjectMetadataFileDescriber;
	}

	@Override
	public String getMetadataManagerName()
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			return fMetadataManager.getName();
		}
	}

	@Override
	public Collection<File> getAllFilesUnderProjectRoot()
		throws ProjectException
	{
		final ProjectNode rootProjectNode = fProjectNodeFactory.getRootProjectNode();
		final ProjectNodeCollator collator = new ProjectNodeCollator(rootProjectNode);
		// Same walk as getProjectFiles but without the in-project condition, so files under the
		// root that are not in the project are included.
		return collator.recursivelyGetChildFiles();
	}

	@Override
	public Collection<File> getAllMetadataFiles()
	{
		Collection<File> allMetadataFiles = new ArrayList<>();
		try (AcquiredLock readLock = acquireReadLock()) {
			// The store's own files plus launcher files found under the root.
			allMetadataFiles.addAll(fProjectMetadataManagerSet.getMetadataManager()
				.getAllMetadataFiles());
			allMetadataFiles.addAll(ProjectLauncherFile.getAllLauncherFiles(fProjectRoot));
		}
		return allMetadataFiles;
	}

	@Override
	public CategoryManager getCategoryManager()
	{
		return fCategoryManager;
	}

	public static ProjectManager loadProject(File projectRoot)
		throws ProjectException
	{
		// Uses the directory-based factory and loads the name, so getName is set on return.
		final ProjectManagerBase projectManager = new ProjectManagerBase(projectRoot);
		projectManager.load();
		return projectManager;
	}

	/**
	 * Returns the labels displaced from single-valued categories. Files that are not in the
	 * project, lie in the definition directory or are launcher files are skipped without error.
	 * All changed file nodes are written in one call under the write lock.
	 */
	@Override
	public Collection<FileLabel> addLabels(Collection<File> files, Collection<Label> labels)
		throws ProjectException
	{
		final Collection<FileLabel> removedLabels = new ArrayList<>();
		try (AcquiredLock writeLock = acquireWriteLock()) {
            ProjectLabelInformationProvider provider = new ProjectLabelInformationProvider(this);
            Map<File, MetadataNode> fileMetadata = new HashMap<>();
            FileMetadataManager fileMetadataManager = fProjectMetadataManagerSet.getFileMetadataManager();
            for (File file : files) {
                if (!isFileInProject(file) || isFileInProjectMetadataRoot(file) || ProjectLauncherFile.isProjectLauncherFile(file)) {
                    // Ignore added labels on files that can not be labelled (we may get this case as a result of selection).
                    continue;
                }
                MetadataNode fileSpec = fileMetadataManager.getFileMetadata(file);
                for (Label label : labels) {
                    // Attachment is checked against the stored state, not the node being edited,
                    // so two labels of one single-valued category in one call both pass; the
                    // second then removes the first from the node and reports it as removed, and
                    // the later label wins.
                    if (!provider.isLabelAttachedToFile(file, label)) {
                        removedLabels.addAll(addLabelToMetadataNode(fileSpec, label, file));
                    }
                }
                fileMetadata.put(file, fileSpec);
            }
            fileMetadataManager.setFileMetadata(fileMetadata);
        }
		return removedLabels;
	}

	/**
	 * Finds the file's Category node by category UUID, creating it if absent, then appends a Label
	 * node with the label's UUID. For a single-valued category, every existing label in it is
	 * cleared first and returned as displaced.
	 */
	private Collection<FileLabel> addLabelToMetadataNode(MetadataNode fileNode, Label label, File file)
		throws ProjectException
	{
		final Collection<FileLabel> removedLabels = new ArrayList<>();
		String uuidForCategory = label.getCategory()
			.getUUID();
		MetadataNode categoryNode = findNamedChildNodeWithKeyValuePair(fileNode, CATEGORY_KEY, CATEGORY_UUID_KEY, uuidForCategory);
		if (null != categoryNode) {
			// If this is a single valued category remove the current labels.
			CategoryIdentifier category = label.getCategory();
			if (category.isSingleValued()) {
				removedLabels.addAll(removeEntriesForCategory(category, file, categoryNode));
			}
		}
		else {
			// Create a category for this entry
			categoryNode = fileNode.createChildNode(CATEGORY_KEY);

			// Add the category UUID
			categoryNode.put(CATEGORY_UUID_KEY, uuidForCategory);
		}
		// Add the label UUID
		categoryNode.createChildNode(LABEL_KEY)
			.put(LABEL_UUID_KEY, label.getUUID());
		return removedLabels;
	}

	/**
	 * Every child of the category node is removed. Labels that resolve by UUID in the category are
	 * reported with the file's current label data; a label that no longer resolves is still
	 * removed but not reported.
	 */
	private Collection<FileLabel> removeEntriesForCategory(CategoryIdentifier category, File file, MetadataNode categoryNode)
		throws ProjectException
	{
		final Collection<FileLabel> removedLabels = new ArrayList<>();
		final Collection<MetadataNode> childNodes = categoryNode.getChildNodes();
		final Category exactCategory = getCategoryManager().getCategoryByUUID(category.getUUID());
		for (final MetadataNode node : childNodes) {
			final String UUID = node.get(LABEL_UUID_KEY);
			Label label;
			try {
				label = exactCategory.getLabelByUUID(UUID);
				removedLabels.add(new ImmutableFileLabel(new FileLabelBase(label, file, getMetadataNodeForFileLabelData(file))));
			}
			catch (ProjectException e) {
			}
			categoryNode.remove(node);
		}
		return removedLabels;
	}

	/**
	 * Removes every child whose UUID matches, not just the first, and reports whether any was
	 * removed.
	 */
	private static boolean removeLabelFromMetadataNode(MetadataNode fileNode, Label label)
	{
		final Collection<MetadataNode> childNodes = fileNode.getChildNodes();
		boolean labelRemoved = false;
		for (MetadataNode childNode : childNodes) {
			if (childNode.get(LABEL_UUID_KEY)
				.equals(label.getUUID())) {
				fileNode.remove(childNode);
				labelRemoved = true;
			}
		}
		return labelRemoved;
	}

	/**
	 * Returns the first child with the given name whose attribute equals the value, or null.
	 * value.equals is used so a child missing the attribute, which yields null, simply does not
	 * match.
	 */
	private static MetadataNode findNamedChildNodeWithKeyValuePair(MetadataNode node, String nodeName, String key, String value)
	{
		MetadataNode foundFileNode = null;
		Collection<MetadataNode> childNodes = node.getChildNodes();
		for (MetadataNode child : childNodes) {
			if (child.getName()
				.equals(nodeName) && value.equals(child.get(key))) {
				foundFileNode = child;
				break;
			}
		}
		return foundFileNode;
	}

	@Override
	public void removeCategory(Collection<File> files, Category category)
		throws ProjectException
	{
		Map<File, MetadataNode> fileMetadataNodes = new HashMap<>();
		FileMetadataManager fileMetadataManager = fProjectMetadataManagerSet.getFileMetadataManager();
		try (AcquiredLock writeLock = acquireWriteLock()) {
			for (File file : files) {
				MetadataNode fileNode = fileMetadataManager.getFileMetadata(file);
				MetadataNode categoryNode = findNamedChildNodeWithKeyValuePair(fileNode, CATEGORY_KEY, CATEGORY_UUID_KEY, category.getUUID());
				// Only files that carried the category are put in the map and written back; the
				// rest are untouched.
				if (null != categoryNode) {
					// Found the category node.
					fileNode.remove(categoryNode);
					fileMetadataNodes.put(file, fileNode);
				}
			}
			fileMetadataManager.setFileMetadata(fileMetadataNodes);
		}
	}

	/**
	 * Label membership and label data are kept in different nodes, so both are edited per file. An
	 * emptied Category node is removed with its last label, and data is removed only for labels
	 * actually found on the file.
	 */
	@Override
	public void removeLabels(Collection<File> files, Collection<Label> labels)
		throws ProjectException
	{
        Map<File, MetadataNode> fileNodesToSet = new HashMap<>();
        Map<File, MetadataNode> fileDataNodesToSet = new HashMap<>();
        FileMetadataManager fileMetadataManager = fProjectMetadataManagerSet.getFileMetadataManager();
        boolean dataChanged = false;
		try (AcquiredLock writeLock = acquireWriteLock()) {
            for (File file : files) {
                MetadataNode fileNode = fileMetadataManager.getFileMetadata(file);
                MetadataNode fileDataNode = getMetadataNodeForFileLabelData(file);
                // Find the category node if it exists.
                for (Label label : labels) {
                    MetadataNode categoryNode = findNamedChildNodeWithKeyValuePair(fileNode, CATEGORY_KEY, CATEGORY_UUID_KEY, label.getCategory().getUUID());
                    if (null != categoryNode) {
                        MetadataNode labelNode = findNamedChildNodeWithKeyValuePair(categoryNode, LABEL_KEY, LABEL_UUID_KEY, label.getUUID());
                        if (null != labelNode) {
                            categoryNode.remove(labelNode);
                            if (categoryNode.getChildNodes().isEmpty()) {
                                // No labels left in category node, remove the node
                                fileNode.remove(categoryNode);
                            }
                            dataChanged = removeLabelFromMetadataNode(fileDataNode, label) || dataChanged;
                        }
                    }
                }
                // Every listed file's node is written back, whether or not it changed.
                fileNodesToSet.put(file, fileNode);
                fileDataNodesToSet.put(file, fileDataNode);
            }
            fileMetadataManager.setFileMetadata(fileNodesToSet);
            // Label data is written only if at least one data entry was removed, and then for all
            // listed files at once.
            if (dataChanged) {
                setFileLabelData(fileDataNodesToSet);
            }
        }
	}

	@Override
	public Collection<FileLabel> getLabels(File file)
		throws ProjectException
	{
        try (AcquiredLock readLock = acquireReadLock()) {
            // Stored IDs are resolved to labels; IDs whose label or category no longer resolves
            // are dropped.
            final Map<LabelIDSet, Label> idsToLabels = convert(getLabelIDSets(file));
            Collection<Label> labels = idsToLabels.values();
            Collection<FileLabel> fileLabels = new ArrayList<>();
            // One label-data node is read per file and shared by every FileLabelBase built from
            // it.
            MetadataNode node = getMetadataNodeForFileLabelData(file);
            for (Label label : labels) {
                fileLabels.add(new FileLabelBase(label, file, node));
            }
            return fileLabels;
        }
	}

    @Override
    public Collection<LabelIDSet> getLabelIDSets(File file) throws ProjectException {
        Collection<LabelIDSet> labels = new ArrayList<>();
        try (AcquiredLock readLock = acquireReadLock()) {
            FileMetadataManager fileMetadataManager = fProjectMetadataManagerSet.getFileMetadataManager();
            MetadataNode fileMetadata = fileMetadataManager.getFileMetadata(file);
            Collection<MetadataNode> children = fileMetadata.getChildNodes();
            for (MetadataNode child : children) {
                if (child.getName().equals(CATEGORY_KEY)) {
                    String categoryUUID = child.get(CATEGORY_UUID_KEY);
                    Collection<MetadataNode> labelChildren = child.getChildNodes();
                    for (MetadataNode labelChild : labelChildren) {
                        if (labelChild.getName().equals(LABEL_KEY)) {
                            String labelUUID = labelChild.get(LABEL_UUID_KEY);
                            if (labelUUID != null && categoryUUID != null) {
                                labels.add(new LabelIDSet(labelUUID, categoryUUID));
                            }
                        }
                    }
                }
            }
            return labels;
        }
    }

    /**
     * Missing labels and categories are logged and skipped; any other ProjectException propagates
     * to the caller.
     */
    private Map<LabelIDSet, Label> convert(Iterable<LabelIDSet> sets) throws ProjectException {
        Map<LabelIDSet, Label> convertedSets = new HashMap<>();
        for (LabelIDSet id : sets) {
            try {
                convertedSets.put(id, getCategoryManager().getCategoryByUUID(id.getCategoryUUID()).getLabelByUUID(id.getUUID()));
            } catch (MissingLabelException | MissingCategoryException e) {
                // Skip labels that can no longer be resolved
                ProjectExceptionHandler.logException(e);
            }
        }

        return convertedSets;
    }

    @Override
	public MetadataArchiver createMetadataArchiver()
	{
		return fProjectMetadataManagerSet.createMetadataArchiver();
	}

	private MetadataNode getMetadataNodeForFileLabelData(File file)
		throws ProjectException
	{
		try (AcquiredLock readLock = acquireReadLock()) {
			MetadataNode ret;
			// Label data sits at its own path per file, apart from the file's label membership
			// node.
			MetadataPath path = fPathManager.getPathForLabelDataAttachedToFile(file);

			// We only expect to call this if there is something to be retrieved, but just in case
			// we'll create a new metadata node if the path doesn't exist.
			if (fMetadataManager.isPathDefined(path)) {
				ret = fMetadataManager.get(path);
			}
			else {
				ret = new MetadataNodeSpecification("Info");
			}
			return ret;
		}
	}

	/**
	 * Maps each file to its label-data path and writes all of them in one set call.
	 */
	private void setFileLabelData(Map<File, MetadataNode> fileLabels)
		throws ProjectException
	{
		final Map<MetadataPath, MetadataNode> toSet = new HashMap<>();
		try (AcquiredLock writeLock = acquireWriteLock()) {
			for (Map.Entry<File, MetadataNode> entry : fileLabels.entrySet()) {
				MetadataNode labelNode = entry.getValue();
				toSet.put(fPathManager.getPathForLabelDataAttachedToFile(entry.getKey()), labelNode);
			}
			fMetadataManager.set(toSet);
		}
	}

	@Override
	public FileMetadataManager getFileMetadataManagerFor(final String location)
	{
		// A new manager per call, scoped to one metadata location; remove uses it for each product
		// location.
		return new PathLocalizedFileMetadataManager(fMetadataManager, fPathManager, location);
	}

	@Override
	public void touch(Collection<File> files)
	{
		// Only clears cached status for the files; metadata is not changed.
		fFileStatusCache.clear(files);
	}

	/**
	 * Pairs a label with one file and caches that label's stored value string; as an inner class
	 * it uses the outer manager's locks and metadata.
	 */
	private class FileLabelBase
		extends AbstractFileLabel
	{
		private final File fFile;
		private volatile String fData;

		/**
		 * Scans the file's label-data node for entries with this label's UUID; the last match
		 * wins, and fData stays null if none matches.
		 */
		FileLabelBase(Label label, File file, MetadataNode node)
		{
			super(label);
			fFile = file;
			String labelUUID = super.getUUID();
			for (MetadataNode labelNode : node.getChildNodes()) {
				String uuid = labelNode.get(LABEL_UUID_KEY);
				if (uuid.equals(labelUUID)) {
					fData = labelNode.get(LABEL_VALUE_KEY);
				}
			}
		}

		@Override
		public void setData(Object data)
			throws ProjectException
		{
			// The category's data handler turns the object into the stored string; a null string
			// means the data entry is removed.
			String stringData = getDataHandler().convertToString(data);
			try (AcquiredLock writeLock = acquireWriteLock()) {
				MetadataNode fileNode = getMetadataNodeForFileLabelData(fFile);
				MetadataNode labelNode = null;
				String labelUUID = super.getUUID();
				Collection<MetadataNode> childNodes = fileNode.getChildNodes();
				// The last entry with this label's UUID is the one updated or removed.
				for (MetadataNode child : childNodes) {
					if (child.get(LABEL_UUID_KEY)
						.equals(labelUUID)) {
						labelNode = child;
					}
				}
				if (stringData != null) {
					if (labelNode == null) {
						labelNode = fileNode.createChildNode(LABEL_KEY);
					}
					labelNode.put(LABEL_UUID_KEY, super.getUUID());
					labelNode.put(LABEL_VALUE_KEY, stringData);
				}
				else {
					if (labelNode != null) {
						fileNode.remove(labelNode);
					}
				}

				Map<File, MetadataNode> toSet = new HashMap<>();
				toSet.put(fFile, fileNode);
				// The whole label-data node for the file is written back, and the cached value
				// changes only after that write succeeds.
				setFileLabelData(toSet);
				fData = stringData;
			}
		}

		@Override
		public Object getData()
			throws ProjectException
		{
			try (AcquiredLock readLock = acquireReadLock()) {
				// Converts the cached string, not a fresh read, so a value written through another
				// FileLabelBase for the same file and label is not seen here.
				if (fData != null) {
					return getDataHandler().convertFromString(fData);
				}
				else {
					return null;
				}
			}
		}

		@Override
		public File getFile()
		{
			return fFile;
		}

		public void remove()
			throws ProjectException
		{
			// Do Nothing
		}
		
		private LabelDataHandler getDataHandler()
		{
			// Each category supplies its own conversion between values and stored strings.
			return getCategory().getDataTypeHandler();
		}
	}
}
