package com.mathworks.toolbox.slproject.extensions.dependency.refactoring;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Simple registry of the dependency re-factoring handler
 */
public enum Registry {

	/**
	 * Single instance. Both sets are empty until update() succeeds, so every type is rejected
	 * before then.
	 */
	INSTANCE;

	/**
	 * All supported re-factoring types
	 */
	private final Collection<String> fTypes;
	/**
	 * Both sets are guarded by the lock on fTypes, including in isValidFolderRenameType.
	 */
	private final Collection<String> fFolderSensitiveTypes;

	{
		fTypes = new HashSet<String>();
		fFolderSensitiveTypes = new HashSet<String>();
	}

	/**
	 * Is the provided type is a supported re-factoring type
	 * 
	 * @param type
	 *            the type of the file to check
	 * 
	 * @return true if the provided type is supported by the re-factoring
	 *         handler
	 */
	public boolean isValidType(final DependencyType type) {
		synchronized (fTypes) {
			// Types are matched by their UUID string.
			return fTypes.contains(type.getUUID());
		}
	}

	/**
	 * Is the provided type is a supported re-factoring type for a folder
	 * re-factoring
	 * 
	 * @param type
	 *            the type of the file to check
	 * 
	 * @return true if the provided type is supported by the folder
	 *         re-factoring
	 */
	public boolean isValidFolderRenameType(final DependencyType type) {
		synchronized (fTypes) {
			return fFolderSensitiveTypes.contains(type.getUUID());
		}
	}

	/**
	 * Get all re-factoring types supported by the provider re-factoring handler
	 * 
	 * @throws ProjectException
	 *             if the types cannot be retrieved from MATLAB
	 */
	public void update() throws ProjectException {
		// Asks MATLAB for two outputs: output[0] holds all supported type ids and output[1] the
		// folder-sensitive ones. Any other output shape fails the casts below.
		final MatlabFevalRequest fevalRequest = new MatlabFevalRequest(
				"Simulink.ModelManagement.Project.Dependency.getRefactoringTypes",
				Integer.valueOf(2), new Object[] {});
		final Object[] output = (Object[]) MatlabUtils
				.getUserMVMResult(MvmContext.get().getExecutor()
						.submit(fevalRequest));
		final String[] types = (String[]) output[0];
		final String[] folderTypes = (String[]) output[1];

		// The MATLAB call runs outside the lock. Both sets are then replaced under one lock, so
		// readers never see a set half cleared.
		synchronized (fTypes) {
			fTypes.clear();
			fTypes.addAll(Arrays.asList(types));
			fFolderSensitiveTypes.clear();
			fFolderSensitiveTypes.addAll(Arrays.asList(folderTypes));
		}
	}
}
