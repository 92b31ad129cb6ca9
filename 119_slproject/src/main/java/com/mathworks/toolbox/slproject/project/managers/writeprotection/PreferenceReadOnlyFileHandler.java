/*
 * Delegates makeWritable to whichever handler the write-permissions preference selects from a
 * handler set built for the project, or to the supplied fallback when none is selected. The set is
 * built once in the constructor, but the selection is repeated on every call, so a changed
 * preference applies to the next call.
 */
package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.prefs.global.project.WritePermissionsPreference;

import java.io.File;
import java.util.Collection;

/**
 * Read only file handler that finds the preferred handler from all available file handlers.
 */
public class PreferenceReadOnlyFileHandler implements ReadOnlyFileHandler {
    private final WritePermissionsPreference fPreference = new WritePermissionsPreference();
    private final ReadOnlyFileHandlerSet fHandlers;
    private final ReadOnlyFileHandler fFallbackHandler;

    public PreferenceReadOnlyFileHandler(final ProjectManagementSet projectManagingSet, final ReadOnlyFileHandler fallbackHandler) {
        fHandlers = new ReadOnlyFileHandlerSet(projectManagingSet);
        fFallbackHandler = fallbackHandler;
    }

    @Override
    public void makeWritable(final Collection<File> writeProtectedFiles) throws ProjectException {
        ReadOnlyFileHandler readOnlyFileHandler = fPreference.selectPreferredHandler(fHandlers.getHandlers());
        // A null selection means no preferred handler matched, so the fallback given at
        // construction is used.
        if (readOnlyFileHandler == null) {
            readOnlyFileHandler = fFallbackHandler;
        }
        readOnlyFileHandler.makeWritable(writeProtectedFiles);
    }
}
