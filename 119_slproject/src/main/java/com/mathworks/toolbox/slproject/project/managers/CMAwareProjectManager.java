package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.cmlink.util.behaviour.CMFileMover;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractFileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.extensions.ExtensionMetadata;
import com.mathworks.toolbox.slproject.project.logging.ProjectLoggerContainer;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The role of this {@link ProjectManager} is to decorate the underlying {@link
 * ProjectManager} with CM actions. Since the methods in the {@link
 * ProjectManager} can be called in any order, two caches
 * (<code>fFileAddCache</code> and <code>fFileRemoveCache</code>) hold the
 * pending additions and removals.
 * <p>
 * When the CM system does not store folders, the child project files of a
 * removed folder are added to the remove cache as well, even though they are
 * not explicitly asked to be deleted.
 * <p>
 * The caches are flushed by <code>wipeCaches</code>, which is invoked after
 * each modifying operation of this class to perform the CM operations.
 */

public class CMAwareProjectManager extends ProjectManagerDecorator
{
	/**
	 * This attribute can be supplied to the remove method so that the removed
	 * files are not removed from the CM repository.
	 */
	private static class OnlyRemoveMetadata implements Attribute
	{
		/**
		 * The constructor is private so that only requestOnlyMetadataRemoved creates this marker.
		 * hasAttribute matches by class, so a fresh instance on each call is enough.
		 */
		private OnlyRemoveMetadata() {}
	}

	public static Attribute requestOnlyMetadataRemoved()
	{
		return new OnlyRemoveMetadata();
	}

	/**
	 * These are sets, so a file queued twice is sent to CM only once.
	 */
	private final Collection<File> fFileAddCache = new HashSet<File>();
	private final Collection<File> fFileRemoveCache = new HashSet<File>();

	private final CMActionManager fCMActionManager;
	private final EventBroadcastingCMAdapter fCMAdapter;
	private final ProjectFileChangeListener fProjectFileChangeListener;
	private final boolean fDirectoriesNotStored;
	private final File fCMRoot;

	public CMAwareProjectManager(final ProjectManager baseProject, EventBroadcastingCMAdapter adapter, final File cmRoot)
	{
		super(baseProject);
		fCMRoot = cmRoot;
		fCMActionManager = new BasicCMActionManager(adapter);
		fCMAdapter = adapter;
		// This is read once here. remove() uses it to decide whether files below removed folders
		// are also queued.
		fDirectoriesNotStored = fCMAdapter.isFeatureSupported(AdapterSupportedFeature.FOLDERS_NOT_STORED);


		fProjectFileChangeListener = new ProjectFileChangeListener();
		// The listener's hooks push the queued additions and removals to CM whenever the wrapped
		// manager writes.
		super.subscribe(fProjectFileChangeListener);

		// Files with names the CM adapter forbids are ignored by the project.
		super.setFileNamesToIgnore(adapter.getForbiddenFileNames());

		// register file renamer
		setFileRenamer(new CMFileMover(adapter, cmRoot));
	}

	private static boolean shouldOnlyMetadataBeRemoved(final Attribute... attributes)
	{
		return ManagerUtilities.hasAttribute(OnlyRemoveMetadata.class, attributes);
	}

	public InternalCMAdapter getCMAdapter()
	{
		return fCMAdapter;
	}

	@Override
	public Collection<File> add(Collection<File> fileSet, final Attribute... attributes) throws ProjectException
	{
		// Validation runs before anything is queued, so a rejected set leaves nothing in the
		// cache.
		ensureFilesUnderProjectRoot(fileSet);
		// Files are queued before super.add so that a write hook fired during the add sends them
		// to CM. wipeCaches then flushes what remains and clears both caches.
		fFileAddCache.addAll(fileSet);
		final Collection<File> addedFiles = super.add(fileSet, attributes);
		wipeCaches();
		return addedFiles;
	}

	@Override
	public void move(File oldFile, File newFile, final Attribute... attributes) throws ProjectException
	{
		super.move(oldFile, newFile, attributes);
		// The new location is queued for CM add only if it still lies in the project.
		if (isFileInProject(newFile))
		{
			fFileAddCache.addAll(Collections.<File>singleton(newFile));
		}
		wipeCaches();
	}

	private void ensureFilesUnderProjectRoot(final Iterable<File> fileSet) throws ProjectException
	{
		for (File file : fileSet)
		{
			if (!super.isFileContainedWithinProjectRoot(file))
			{
				throw new CoreProjectException("exception.file.notUnderProjectRoot", file, super.getProjectRoot());
			}
		}
	}

    /**
     * Returns the files of the given set that lie within the project root.
     */
    private Collection<File> getFilesInProjectRoot(final Iterable<File> fileSet)
    {
        final Collection<File> filesInProjectRoot = new ArrayList<File>();
        for (File file : fileSet)
        {
            if (super.isFileContainedWithinProjectRoot(file))
            {
                filesInProjectRoot.add(file);
            }
        }

        return filesInProjectRoot;
    }

	@Override
	public void setExtensionMetadataMetadata(final ExtensionMetadata extensionMetadata) throws ProjectException
	{
		super.setExtensionMetadataMetadata(extensionMetadata);
		wipeCaches();
	}

	@Override
	public Collection<File> remove(Collection<File> fileSet, final Attribute... attributes) throws ProjectException
	{
		ensureFilesUnderProjectRoot(fileSet);

        Collection<File> fileSetForDelete = fileSet;
        // When CM does not store folders, removing a folder must remove each project file below it
        // from CM individually.
        if (areDirectoriesUnstorable())
        {
            fileSetForDelete = ManagerUtilities.addAnyChildProjectFiles(this, fileSet);         // only when directories are not stored by CM
        }

		// With the OnlyRemoveMetadata attribute, files leave the project metadata but nothing is
		// removed from CM.
		if (!shouldOnlyMetadataBeRemoved(attributes))
        {
            fFileRemoveCache.addAll(fileSetForDelete);
        }

		// The wrapped manager gets the caller's set, not the set expanded with child files.
		final Collection<File> removedFiles = super.remove(fileSet, attributes);
		wipeCaches();
		return removedFiles;
	}

	private boolean areDirectoriesUnstorable()
	{
		return fDirectoriesNotStored;
	}

	@Override
	public void setName(final String name) throws ProjectException
	{
		super.setName(name);
		wipeCaches();
	}

	/**
	 * Creates the project, then adds the CM auxiliary files lying within the
	 * project root and the launcher file to CM.
	 */
	@Override
	public void create(String projectName) throws ProjectException
	{
		super.create(projectName);
		try
		{
			// The adapter may write auxiliary files outside the project root, so only those inside
			// are added. A CM failure is only logged, and project creation still succeeds.
			final Collection<File> entries = getFilesInProjectRoot(fCMAdapter.writeAuxFiles());
			add(entries);
		}
		catch (ConfigurationManagementException e)
		{
			ProjectLoggerContainer.getLogger().logException(e);
		}

		// The launcher file is queued only if it exists on disk.
		addBookmarkFileToAddCache();
		wipeCaches();
	}

	@Override
	public void load() throws ProjectException
	{
        /*
         * The launcher file is only added to CM if it did not exist
         * before the project was loaded.
         */
        final File existingLauncherFile = ProjectLauncherFile.getExistingLauncherFile(super.getProjectRoot());
        // The launcher file is looked up before super.load(), so a launcher file that appears only
        // after loading is queued for CM.
        super.load();
		if (existingLauncherFile == null)
		{
			addBookmarkFileToAddCache();
		}
		wipeCaches();
	}

	@Override
	public EntryPointManager getEntryPointManager()
	{
		final EntryPointManager entryPointManager = super.getEntryPointManager();
		// A new wrapper is returned on each call so that entry point changes always flush the
		// caches.
		return new CMAwareEntryPointManager(entryPointManager);
	}

	private void addBookmarkFileToAddCache()
	{
		final File launcherFile = ProjectLauncherFile.generateNewLauncherFileName(super.getProjectRoot(), super.getName());
		if (launcherFile.exists())
		{
			fFileAddCache.add(launcherFile);
		}
	}

	/**
	 * Flushes the two caches through the CMActionManager: the pending removals
	 * first, then the pending additions.
	 *
	 * Both caches are cleared afterwards, even if a CM operation fails.
	 */
	private void wipeCaches() throws ProjectException
	{
		try
		{
			// The hooks receive empty sets, so only the cached files are processed: removals
			// first, then additions. No status-change event is dispatched because the changed set
			// is empty.
			final Set<File> noFiles = new HashSet<File>();
			fProjectFileChangeListener.preWriteHook(noFiles, noFiles, noFiles);
			fProjectFileChangeListener.postWriteHook(noFiles, noFiles, noFiles);
		}
		finally
		{
			//ensure that the caches are cleared even if a CM operation failed.
			fFileAddCache.clear();
			fFileRemoveCache.clear();
		}
	}

	/**
	 * This class is listening to the file change requests happening within the Project and updating the
	 * CM persistence based on these file change Events.
	 */
	private class ProjectFileChangeListener extends AbstractFileChangeRequestListener
	{
		@Override
		public void preWriteHook(final Collection<File> addedFiles, final Collection<File> modifiedFiles,
		                         final Collection<File> removedFiles) throws ProjectException
		{
			// Before a write, only removals are sent to CM.
			preRemoveHook(removedFiles);
		}

		@Override
		public void postWriteHook(final Collection<File> addedFiles, final Collection<File> modifiedFiles,
		                          final Collection<File> deletedFiles) throws ProjectException
		{
			// Modified files are added to CM together with the add cache. Files reported as added
			// only trigger a status-change event.
			postAddHook(modifiedFiles);
			postWriteHook(addedFiles);
		}

		private void postAddHook(final Collection<File> addedFiles) throws ProjectException
		{
			fFileAddCache.addAll(addedFiles);
			// This is the cache itself, not a copy, so clearing it in the finally block empties
			// the pending set.
			Collection<File> addedEntries = fFileAddCache;

			if (addedEntries.isEmpty())
			{
				return;
			}
			try
			{
				fCMActionManager.add(addedEntries, fCMRoot);
			}
			catch (ConfigurationManagementException e)
			{
				// The cache is still cleared when the CM add fails, so the failed files are not
				// retried on the next flush.
				throw new CoreProjectException("cmError.unableToAddFiles", e.getMessage(), e);
			}
			finally
			{
				fFileAddCache.clear();
			}
		}

		private void preRemoveHook(final Collection<File> removedFiles) throws ProjectException
		{
			fFileRemoveCache.addAll(removedFiles);

			Collection<File> removeEntries = fFileRemoveCache;

			if (removeEntries.isEmpty())
			{
				return;
			}
			try
			{
				// As with additions, a failed CM remove still clears the cache, so those files are
				// dropped from the pending set.
				fCMActionManager.remove(removeEntries);
			}
			catch (ConfigurationManagementException e)
			{
				throw new CoreProjectException("cmError.unableToRemoveFiles", e.getMessage(), e);
			}
			finally
			{
				fFileRemoveCache.clear();
			}
		}

		/**
		 * Notify the InternalCMAdapter ONLY if there are changed files.
		 */
		private void postWriteHook(final Collection<File> changedFiles) throws ProjectException
		{
			if (!changedFiles.isEmpty())
			{
				fCMAdapter.dispatchFileStatusChangeEvent(changedFiles);
			}
		}
	}

	private class CMAwareEntryPointManager extends EntryPointManagerDecorator
	{

		CMAwareEntryPointManager(EntryPointManager baseEntryPointManager)
		{
			super(baseEntryPointManager);
		}

		@Override
		public void removeEntryPoint(File entryPointFile) throws ProjectException
		{
			super.removeEntryPoint(entryPointFile);
			// The flush follows the entry point change so that metadata files written by the
			// change are sent to CM.
			wipeCaches();
		}

		@Override
		public void setEntryPoint(EntryPoint entryPoint) throws ProjectException
		{
			super.setEntryPoint(entryPoint);
			wipeCaches();
		}
	}
}
