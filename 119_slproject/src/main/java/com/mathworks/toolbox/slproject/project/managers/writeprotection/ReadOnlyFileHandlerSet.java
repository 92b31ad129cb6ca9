/*
 * Builds once, per project, the ordered handler choices for read-only metadata: report an error,
 * check out through configuration management when the project's status cache has an adapter, and
 * change file attributes directly.
 */
package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Contains the handlers for read-only metadata that should be available to the user.
 */
public class ReadOnlyFileHandlerSet {
    private final List<DescriptiveReadOnlyFileHandler> fHandlers;

    public ReadOnlyFileHandlerSet(final ProjectManagementSet projectManagingSet) {
        final List<DescriptiveReadOnlyFileHandler> handlers = new ArrayList<>();
        final EventBroadcastingCMAdapter cmAdapter = projectManagingSet.getProjectCMStatusCache().getAdapter();
        handlers.add(new ErrorReportingReadOnlyFileHandler());
        // Without an adapter the checkout choice is left out, giving two handlers instead of
        // three.
        if (cmAdapter != null) {
            handlers.add(new CheckingOutReadOnlyFileHandler(cmAdapter));
        }
        handlers.add(new AutomaticReadOnlyFileHandler());
        fHandlers = handlers;
    }

    public Collection<DescriptiveReadOnlyFileHandler> getHandlers() {
        // Returns a read-only view so callers cannot change the list.
        return Collections.unmodifiableList(fHandlers);
    }
}
