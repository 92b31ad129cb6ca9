/*
 * Wraps each custom file action defined by the status cache's CM adapter in a context-menu item.
 * The items are built once, in the constructor, and exposed as a read-only collection. The adapter
 * calls back into an anonymous factory for each action it defines. Each callback numbers its item
 * so that keys differ, and all items share the factory's cache, project manager and view context.
 * An item is offered when its action accepts the file's cached CM state. It runs the action on
 * each selected file, or on the project root when nothing is selected.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.custom;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that instantiates CustomActionProvider objects.
 */
public class CMCustomActionProviderFactory {
	/**
	 * Filled only while the constructor runs; getActionProviderSet returns an unmodifiable view of
	 * it, so callers cannot add or remove items.
	 */
	private final Collection<CMActionProviderMenuItem> fProviderSet = new ArrayList<CMActionProviderMenuItem>();
	private final CmStatusCache fCmStatusCache;
	private final ProjectManager fFactoryProjectManager;
	private final ViewContext fFactoryViewContext;

	public CMCustomActionProviderFactory(final CmStatusCache cmStatusCache, ProjectManager projectManager, ViewContext viewContext){
		fCmStatusCache = cmStatusCache;
		fFactoryProjectManager = projectManager;
		fFactoryViewContext = viewContext;

		// Holder object so the anonymous callback can advance a shared counter. Because
		// incrementAndGet is used from 0, keys run custom_cm_menu_1, custom_cm_menu_2, and so on,
		// in the order the adapter reports actions; three actions end at custom_cm_menu_3.
		final AtomicInteger count = new AtomicInteger(0);
		cmStatusCache.getAdapter().buildCustomFileActions(new InternalCustomizationFileActionFactory(){
			@Override
			public void createFileAction(InternalCoreFileAction fileAction) {
				fProviderSet.add(new CustomActionProvider(fileAction, count.incrementAndGet()));
			}
		});
	}

	private class CustomActionProvider extends CMActionProviderMenuItem {

		private final InternalCoreFileAction iCoreFileAction;

		private CustomActionProvider(InternalCoreFileAction coreFileAction, int count) {
			// Reads the enclosing factory's fields, which the outer constructor assigns before
			// calling buildCustomFileActions, so they are set when items are created here.
			super("custom_cm_menu_" + count, fCmStatusCache, fFactoryProjectManager, fFactoryViewContext);
			iCoreFileAction = coreFileAction;
		}

		@Override
		public boolean isApplicable(FileSystemEntry location) {
			if (location == null){
				return false;
			}
			// Uses the cached CM state for the file rather than asking the repository; a
			// NullPointerException thrown by isValid hides the item instead of propagating.
			File file = location.getLocation().toFile();
			InternalFileState fileState = fCmStatusCache.getFileState(file);
			try {
				return iCoreFileAction.isValid(file, fileState);
			} catch (NullPointerException e) {
				return false;
			}
		}

		@Override
		public void run(Collection<File> collection) throws Exception {
			// Customizations can work on single files or on the current location. An empty set of Files
			// is deemed to be the current location, for which the project root is used.
			if (collection.isEmpty()) {
				iCoreFileAction.execute(fFactoryProjectManager.getProjectRoot());
			} else {
				for (File f : collection) {
					iCoreFileAction.execute(f);
				}
			}
		}

		@Override
		public SelectionMode getSelectionMode() {
			// Matches run: one selected file, or an empty selection standing for the current
			// location.
			return SelectionMode.SINGLE_SELECTION_OR_CURRENT_LOCATION;
		}

		@Override
		public String getTitle() {
			return iCoreFileAction.getDescription();
		}
	}

	public Collection<CMActionProviderMenuItem> getActionProviderSet() {
		return Collections.unmodifiableCollection(fProviderSet);
	}
}
