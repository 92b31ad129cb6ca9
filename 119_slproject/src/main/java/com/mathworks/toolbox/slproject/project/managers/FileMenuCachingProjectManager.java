/*
 * Wraps a project manager so that repeated in-project checks and entry point lookups are answered
 * from memory instead of the wrapped manager. Per-file answers live in a concurrent map and the
 * entry point collection lives in an atomic reference. The listener added in wrap clears both
 * caches when metadata, the file list or references change, and clears only the entry point cache
 * when entry points change. The constructor is private, so instances come only from wrap and each
 * one has that listener.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class FileMenuCachingProjectManager extends ProjectManagerDecorator {

	/**
	 * Maps each queried file to its last answer; a missing key means the file was not asked about
	 * yet or the map was cleared.
	 */
	private final Map<File, Boolean> fInProjectCache = new ConcurrentHashMap<File, Boolean>();
	/**
	 * Holds the fetched entry point collection; null means the next call must fetch it again.
	 */
	private final AtomicReference<Collection<EntryPoint>> fEntryPointCache = new AtomicReference<Collection<EntryPoint>>();

	private FileMenuCachingProjectManager(final ProjectManager projectManager) {
		super(projectManager);
	}

	public static ProjectManager wrap(final ProjectManager projectManager) {
		final FileMenuCachingProjectManager cachingProjectManager = new FileMenuCachingProjectManager(projectManager);
		// The listener is added to the wrapper itself, so it hears the same events as the wrapped
		// manager.
		cachingProjectManager.addListener(new AbstractProjectEventsListener(){
			@Override
			public void metadataChanged() {
				cachingProjectManager.clearFileCache();
				cachingProjectManager.clearEntryPointCache();
			}

			@Override
			public void fileListUpdated(Collection<File> updatedFiles) {
				cachingProjectManager.clearFileCache();
				cachingProjectManager.clearEntryPointCache();
			}

			@Override
			public void entryPointsChanged() {
				cachingProjectManager.clearEntryPointCache();
			}

			@Override
			public void referencesChanged() {
				cachingProjectManager.clearFileCache();
				cachingProjectManager.clearEntryPointCache();
			}
		});
		return cachingProjectManager;
	}

	private void clearFileCache() {
		fInProjectCache.clear();
	}

	private void clearEntryPointCache() {
		fEntryPointCache.set(null);
	}

	@Override
	public EntryPointManager getEntryPointManager() {
		// Each call returns a new decorator, but they all share fEntryPointCache, so one fetch
		// serves every caller until an event clears it.
		return new EntryPointManagerDecorator(super.getEntryPointManager()) {

			@Override
			public Collection<EntryPoint> getEntryPoints() throws ProjectException {
				Collection<EntryPoint> entryPoints = fEntryPointCache.get();
				if (entryPoints == null) {
					entryPoints = super.getEntryPoints();
					fEntryPointCache.set(entryPoints);
				}
				return entryPoints;
			}

		};
	}

	@Override
	public boolean isFileInProject(final File file) throws ProjectException {
		// A miss asks the wrapped manager and stores the answer, so later calls for that file skip
		// it until the map is cleared; if the call throws, nothing is stored.
		Boolean fileInProject =	fInProjectCache.get(file);

		if (fileInProject == null) {
			fileInProject = super.isFileInProject(file);
			fInProjectCache.put(file, fileInProject);
		}

		return fileInProject;
	}

}
