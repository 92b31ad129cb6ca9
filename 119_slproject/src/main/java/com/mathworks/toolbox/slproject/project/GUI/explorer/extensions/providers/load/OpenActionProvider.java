/*
 * Supplies the explorer's Open action. The action is hidden from the context menu unless every
 * selected entry is a file, is enabled by TrueIfFileExists, and is inapplicable under MATLAB
 * Online. Running it gives each selected underlying entry its own Status and hands each non-folder
 * to the project executor. The executor resolves any shortcut or link, passes the result through
 * the veto chain, and opens it in MATLAB with uiopen if no veto fires. Each per-file Status
 * completes when the file is skipped, vetoed or opened, and the returned Status groups them all.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.load;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.TrueIfFileExists;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Predicate;
import com.mathworks.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class OpenActionProvider implements ActionProvider {

	private final Collection<PreLoadVetoAction> fPreLoadVetActionChain;

	public OpenActionProvider(final CmStatusCache cmStatusCache, ViewContext context){
       	// Order matters: the folder veto runs first, so the conflict-marker check, which may scan
       	// the file and show a dialog, is never reached for folders.
       	fPreLoadVetActionChain = Arrays.asList(
				new DoNotLoadFolderVetoAction(),
				new ConflictMarkerVetoAction(cmStatusCache, context)
		);
	}

	@Override
	public boolean isApplicable(FileSystemEntry fileSystemEntry) {
		// Disable for MATLAB Online.
		if (MatlabPlatformUtil.isMatlabOnline()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void configureActions(ActionRegistry registry) {
		registry.getAction(CoreActionID.OPEN).setCode(
            SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
			new StatusRunnable<ActionInput>() {
                @Override
                public Status run(final ActionInput input) {
                    return open(input);
                }
            });
		registry.getAction(CoreActionID.OPEN).setEnabled(new TrueIfFileExists());
		registry.getAction(CoreActionID.OPEN).setVisibleOnContextMenu(new Predicate<ActionInput>() {
			@Override
			public boolean accept(final ActionInput input) {
				final Collection<FileSystemEntry> selection = input.getSelection();
				if (selection.isEmpty()) {
					return false;
				}
				// Starts true and is ANDed per entry, so one null or folder entry hides the item;
				// for two files and one folder it ends false.
				boolean singleFile = true;
				for (FileSystemEntry entry : selection) {
					singleFile = singleFile
									&& entry != null
									&& !entry.isFolder();
				}
				return singleFile;
			}
		});
	}

	private Status open(final ActionInput input) {
		final List<Status> allStatuses = new ArrayList<Status>();
		final String overallMessage = CoreActionProvider.formatLabel("progress.open", "progress.open.multiple", input.getSelection());
		// The statuses are collected before any background load finishes, so the returned group
		// tracks loads still in progress.
		for (final FileSystemEntry file : FileSystemUtils.getUnderlyingEntries(input.getSelection())) {
			final Status currentStatus = new Status(overallMessage, true);
			load(file, currentStatus, overallMessage);
			allStatuses.add(currentStatus);
		}
		return new Status(allStatuses);
	}

	private void load(final FileSystemEntry file, final Status currentStatus, final String overallMessage) {
		// Unresolved folders are completed at once without being submitted; an entry that only
		// turns out to be a folder after resolving a link is caught by the folder veto instead.
		if (file.isFolder()) {
			currentStatus.markCompleted();
			return;
		}

		// The work runs on the project executor rather than the calling thread, which lets
		// ConflictMarkerVetoAction block while it waits for its dialog.
		ProjectExecutor.getInstance().submit(
			new Runnable(){
				public void run() {
					// Resolving shortcuts or links may fail
					final FileSystemEntry matlabAccessibleEntry;
					try {
						matlabAccessibleEntry = MLFileSystemUtils.getMatlabAccessibleEntry(file.getSystem().followShortcutOrLink(file));
					} catch (IOException e) {
						// A failed resolution completes the status without opening anything or
						// reporting the error.
						currentStatus.markCompleted();
						return;
					}

					// Check for pre-load validity using Chain of Responsibility pattern
					for (PreLoadVetoAction vetoAction : fPreLoadVetActionChain){
						// The first veto stops the chain and completes the status; later veto
						// actions are not consulted.
						if (vetoAction.actWithVeto(matlabAccessibleEntry)) {
							currentStatus.markCompleted();
							return;
						}
					}

					// The load has been allowed. Proceed to using the Matlab engine to load the file.
					openInMatlab(matlabAccessibleEntry, currentStatus);
				}
			}
		);
	}

	private static void openInMatlab(FileSystemEntry file, final Status currentStatus) {

		// Open the file with uiopen; the status completes when the command has finished
		final String uiOpenCommand = "uiopen('" + StringUtils.quoteSingleQuotes(file.getLocation().toString()) + "',1)";
      	new Matlab().evalConsoleOutput(uiOpenCommand, new CompletionObserver(){
			@Override
			public void completed(int i, Object o) {
				// Marks the status done whatever the completion code and result.
				currentStatus.markCompleted();
			}
		});
	}
}
