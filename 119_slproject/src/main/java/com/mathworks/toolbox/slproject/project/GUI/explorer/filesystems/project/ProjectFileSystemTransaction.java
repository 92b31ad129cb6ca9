package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.FileSystemTransactionDecorator;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decorates a file system transaction so that new folders are added to the project and deleted
 * files are removed from it.
 */
public class ProjectFileSystemTransaction extends FileSystemTransactionDecorator {

	private final ProjectManager fProjectManager;
	private final ViewContext fViewContext;

	public ProjectFileSystemTransaction(FileSystemTransaction delegate, ProjectManager projectManager, ViewContext viewContext) {
		super(delegate);
		fProjectManager = projectManager;
		fViewContext = viewContext;
	}

	/**
	 * If directory exists on the filesystem then add it to the project.
	 */
	@Override
	public void createDirectory(FileLocation folder) throws IOException {
		// The folder is created on disk first. It is added to the project only if it exists
		// afterwards.
		super.createDirectory(folder);
		addToProjectIfItExists(folder);
	}

	private void addToProjectIfItExists(FileLocation folder) throws IOException {
		final File folderFile = folder.toFile();
		if (folder.toFile().exists()) {
			try {
				fProjectManager.add(Collections.singleton(folderFile));
			}
			catch (ProjectException ex) {
				handle(ex);
			}
		}
	}

	/**
	 * The error is logged and rethrown as an IOException, the only checked type these transaction
	 * methods can throw.
	 */
	private static void handle(ProjectException ex) throws IOException {
		ProjectExceptionHandler.logException(ex);
		throw new IOException(ex);
	}

	/**
	 * Delete from filesystem if the file still exists AND remove from project.
	 */
	@Override
	public void delete(FileLocation file, boolean toTrash) throws IOException {
		// A file already gone from disk skips the disk delete but is still removed from the
		// project.
		if (file.toFile().exists()) super.delete(file, toTrash);
		try {
			removeFromProject(Arrays.asList(file));
		}
		catch (ProjectException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Delete from filesystem the files that still exist AND remove all of them from project.
	 */
	@Override
	public void delete(final Component parentForErrorDialog, final List<FileLocation> files, final boolean toTrash,
					   final Predicate<FileSystemEntry> confirmParams, final AsyncReceiver<FileLocation> receiver) throws IOException {
		// Files that are missing from the filesystem are removed from the list to be deleted by the file system.
		Collection<FileLocation> filesToDelete = new HashSet<FileLocation>();
		// Copying into a set drops duplicate locations and leaves the caller's list untouched.
		filesToDelete.addAll(files);
		final RemoveFromProjectOnFinish delegate = new RemoveFromProjectOnFinish(receiver);
		// Missing files go straight to the removal list. Only files that still exist reach the
		// disk delete.
		delegate.moveMissingFileEntriesToTheRemoveList(filesToDelete);

		// When every file was already missing, finished is called directly. The caller is still
		// notified and project removal still happens.
		if (!filesToDelete.isEmpty())
			super.delete(ProjectRootComponentFinder.locateParent(fViewContext.getComponent()), new ArrayList<FileLocation>(filesToDelete), toTrash, confirmParams, delegate);
		else
			delegate.finished();
	}

	/**
	 * This class does two things 1) decorates the AsyncReceiver, 2) moves missing files into it's list.
	 * The decoration captures a list of files which are expected to be delete and then once finished are removed from the project.
	 */
	private class RemoveFromProjectOnFinish extends AsyncReceiver<FileLocation> {

		/**
		 * Copy-on-write, so entries added by receive cannot break the iteration done in finished.
		 */
		private final List<FileLocation> fFilesToRemove = new CopyOnWriteArrayList<FileLocation>();
		private final AsyncReceiver<FileLocation> fDelegateReceiver;

		private RemoveFromProjectOnFinish(AsyncReceiver<FileLocation> delegate) {
			fDelegateReceiver = delegate;
		}

		private void moveMissingFileEntriesToTheRemoveList(Collection<FileLocation> files) {
			for (FileLocation fileLocation : new ArrayList<FileLocation>(files)) {
				File file = fileLocation.toFile();
				if (!file.exists()) {
					fFilesToRemove.add(fileLocation);
					files.remove(fileLocation);
				}
			}
		}

		@Override
		public boolean receive(FileLocation fileLocation) {
			fDelegateReceiver.receive(fileLocation);
			// Each location reported as deleted is forwarded first and then queued for removal
			// from the project.
			return fFilesToRemove.add(fileLocation);
		}

		@Override
		public void finished() {
			// finished cannot throw ProjectException, so removal errors go to the view context
			// after the delegate has been told.
			fDelegateReceiver.finished();
			try {
				removeFromProject(fFilesToRemove);
			}
			catch (ProjectException e) {
				fViewContext.handle(e);
			}
		}

	}

	/**
	 * Remove from project - ensuring that if it is a folder it is removed from the project path as well as the project.
	 */
	private void removeFromProject(final List<FileLocation> files) throws ProjectException {
		// Files that are not in the project are dropped. Path references are removed while the
		// files are still project files, and only then are the files themselves removed.
		Collection<File> filesInProject = extractProjectFiles(files);
		if (!filesInProject.isEmpty()) {
			removeFoldersFromProjectPath(filesInProject);
			fProjectManager.remove(filesInProject);
		}
	}

	/**
	 * Remove all folders, and the folders below them, from the project path.
	 */
	private void removeFoldersFromProjectPath(Collection<File> projectFiles) throws ProjectException {

		// A set, so a file reached from two selected entries, such as a folder and its subfolder,
		// is handled once.
		Collection<File> allFiles = new HashSet<File>();
		for (File fileOrFolder : projectFiles) {
			allFiles.add(fileOrFolder);
			allFiles.addAll(fProjectManager.getChildProjectFiles(fileOrFolder));
		}

		final FolderReferenceManager folderReferenceManager = fProjectManager.getProjectPathManager();

		folderReferenceManager.removeReferences(ListTransformer.transform(allFiles, new Transformer<File, FolderReference, ProjectException>() {

			@Override
			public FolderReference transform(File file) throws ProjectException {

				// A directory that is a path reference maps to its root reference. Every other
				// file maps to null.
				if (fProjectManager.isDirectory(file) && folderReferenceManager.isReference(file)) {
					return folderReferenceManager.getRootReferenceFor(file);
				}

				return null;
			}

		}));
	}

	private Collection<File> extractProjectFiles(Collection<FileLocation> files) throws ProjectException {
		Collection<File> filesToRemove = new ArrayList<File>();
		for (FileLocation file : files) {
			final File fileToRemove = file.toFile();
			// Only files the project knows about are kept. An empty result makes removeFromProject
			// do nothing.
			if (fProjectManager.isFileInProject(fileToRemove))
				filesToRemove.add(fileToRemove);
		}
		return filesToRemove;
	}

}
