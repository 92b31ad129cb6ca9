/*
 * Keeps the project's folder path references in step when directories are moved or removed. Before
 * a directory move, it removes the references inside the moved tree and trims the path. After the
 * move, it adds those references back, rebased onto the new location, or onto the old one if the
 * move failed. On removal, it drops references whose location is one of the removed folders, once
 * the wrapped manager has removed the files. Moves of plain files pass straight through.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.path.PathTrimmer;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class PathAwareProjectManager extends ProjectManagerDecorator {

	public PathAwareProjectManager(final ProjectManager projectManager) {
		super(projectManager);
	}

	@Override
	public void move(final File fromFile, final File toFile, final ProjectManager.Attribute... attributes) throws ProjectException {
		if (!fromFile.isDirectory()) {
			/* We're only interested in operations on directories */
			super.move(fromFile, toFile, attributes);
			return;
		}
		
		// All current references are captured before anything changes, so the same list can be
		// rebased afterwards.
		final FolderReferenceManager projectPathManager = super.getProjectPathManager();
        final Collection<FolderReference> oldReferences = projectPathManager.getReferences();
		
		takeDownPathPreMove(oldReferences, fromFile, projectPathManager);
		
		try {
			// If the move throws, the references are restored with fromFile as both the old and
			// new root, so they return to where they were before the exception is rethrown.
			super.move(fromFile, toFile, attributes);
			
		} catch (final ProjectException pe) {
			/* Operation failed - need to restore our old path references */
			restorePathPostMove(oldReferences, fromFile, fromFile, projectPathManager);
			throw pe;
		}

		restorePathPostMove(oldReferences, fromFile, toFile, projectPathManager);
	}
	
	private void restorePathPostMove(
        final Collection<FolderReference> oldReferences,
        final File oldRoot,
        final File newRoot,
        final FolderReferenceManager<FolderReference> projectPathManager)
            throws ProjectException {
        // relocate returns null for references outside oldRoot, so only the references removed
        // before the move are added back.
        final Collection<FolderReference> pathsToAdd = new ArrayList<FolderReference>();
		
		for (final FolderReference oldReference : oldReferences) {
			final FolderReference newReference = relocate(oldReference, oldRoot, newRoot, getProjectRoot());
			if (newReference != null) {
				pathsToAdd.add(newReference);
			}
		}
		
		projectPathManager.addReferences(pathsToAdd);
	}
	
	private static void takeDownPathPreMove(
        final Collection<FolderReference> oldReferences,
        final File rootPath,
        final FolderReferenceManager<FolderReference> projectPathManager)
            throws ProjectException {
        final Collection<FolderReference> pathsToRemove = new ArrayList<FolderReference>();
		
		for (final FolderReference oldReference : oldReferences) {
			// isInHierarchyOf counts the root folder itself, so a reference to the moved folder is
			// removed along with those below it.
			if (isInHierarchyOf(rootPath, oldReference.getLocation())) {
				pathsToRemove.add(oldReference);
			}
		}
		
		try {
			// A failure to trim the path is only logged, so the move still goes ahead.
			new PathTrimmer(rootPath).trimPath();
		} catch (final ConfigurationManagementException configurationManagementException) {
			ProjectExceptionHandler.logException(configurationManagementException);
		}
		
		projectPathManager.removeReferences(pathsToRemove);
	}
	
	/**
	 * Appending the separator to both paths stops /proj/ab from matching the root /proj/a, and
	 * still lets the root match itself, since "/proj/a/" starts with "/proj/a/".
	 */
	public static boolean isInHierarchyOf(final File hierarchyRoot, final File file) {
		final String rootPathWithSlash = hierarchyRoot.getAbsolutePath() + File.separator;
		final String filePathWithSlash = file + File.separator;
		return filePathWithSlash.startsWith(rootPathWithSlash);
	}
	
	private static FolderReference relocate(
        final FolderReference oldReference,
        final File oldRoot,
        final File newRoot,
        final File projectRoot) {
        final File oldRef = oldReference.getLocation();
		if (!isInHierarchyOf(oldRoot, oldRef)) {
			return null;
		}
		// If rebasing or building the reference fails, the error is logged and only that reference
		// is dropped; the rest of the restore continues.
		try {
            final File newRef = FileUtil.changeRoot(oldRef, oldRoot, newRoot);
            return new RelativeFolderReferenceFactory().createFor(newRef, projectRoot);
		} catch (ProjectException | IOException projectException) {
			ProjectExceptionHandler.logException(projectException);
			return null;
		}
	}

	@Override
	public Collection<File> remove(final Collection<File> files, ProjectManager.Attribute... attributes) throws ProjectException {
        // With ForcePathRemoval among the attributes, every given file is matched against
        // references, so a folder no longer on disk, where isDirectory is false, still has its
        // reference removed.
        final boolean checkEveryFile = ManagerUtilities.hasAttribute(ForcePathRemoval.class,attributes);
       
        final Collection<File> dirs = ListTransformer.transform(files, new SafeListFilter<File>() {
            @Override
            public boolean accept(final File file) {
                return checkEveryFile || file.isDirectory();
            }
        });

        final FolderReferenceManager projectPathManager = getProjectPathManager();
		// References are matched by equal File location, and they are collected before
		// super.remove while the files still exist.
		final Collection<FolderReference> folderReferencesToRemove = ListTransformer.transform(projectPathManager.getReferences(), new SafeListFilter<FolderReference>() {
            @Override
            public boolean accept(final FolderReference reference) {
                return dirs.contains(reference.getLocation());
            }
        });
		
		// References are removed only after the wrapped removal returns; if it throws, they stay.
		final Collection<File> removed = super.remove(files, attributes);
		if(!folderReferencesToRemove.isEmpty()) {
            projectPathManager.removeReferences(folderReferencesToRemove);
        }
		return removed;
	}
	
	/**
	 * Returns a new marker each time; hasAttribute matches it by class, so any instance works.
	 */
	public static ProjectManager.Attribute forcePathRemoval(){
	    return new ForcePathRemoval();
	}
	
	private static class ForcePathRemoval implements ProjectManager.Attribute {
	}
}
