/*
 * Decorator that writes project lifecycle and entry-point activity to the project logger. When
 * entries are added it logs each project root as loading and attaches a LoggingLister to that
 * project's entry-point job runner, which then logs each command as it starts and completes. When
 * entries are removed it logs each root as closing.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunnerListener;
import com.mathworks.toolbox.slproject.project.logging.ProjectLoggerContainer;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class LoggingProjectStore extends ProjectStoreDecorator {

    public LoggingProjectStore(ProjectStoreManager projectStore) {
        super(projectStore);
    }

    private CompUtilsLogger getLogger() {
        return ProjectLoggerContainer.getLogger();
    }

    private void log(final String string) {
        getLogger().log(string);
    }

    @Override
    public void addEntriesToStore(Map<File, LoadedProject> newEntries) throws ProjectException {
        // Entries are stored first, so if the wrapped store throws, nothing is logged and no
        // listener is attached.
        super.addEntriesToStore(newEntries);
        for (LoadedProject cached : newEntries.values()) {
            addLogging(cached);
        }
    }

    /**
     * The loading message is written even when the project has no control set. A listener is
     * attached only when both the control set and its entry-point runner exist; otherwise the
     * method returns after that message alone.
     */
    public void addLogging(LoadedProject cached) {
        final JobRunner<EntryPointType, EntryPointCommand, EntryPointResult> entryPointRunner;

        log("Loading project: " + cached.getProjectRoot());
        LoggingLister logger = new LoggingLister(cached.getProjectRoot());
        ProjectControlSet controlSet = cached.getProjectControlSet();
        if(controlSet == null) {
            return;
        }
        entryPointRunner = controlSet.getEntryPointRunner();
        if (entryPointRunner != null) {
            entryPointRunner.addListener(logger);
        }
    }

    @Override
    public void removeEntriesFromStore(Collection<File> toRemove) throws ProjectException {
        // Closing messages are written before delegating, so they appear even if the removal then
        // fails.
        for (File file : toRemove) {
            log("Closing project: " + file);
        }
        super.removeEntriesFromStore(toRemove);
    }

    /**
     * Listener on one project's entry-point job runner that logs per-command progress; its
     * initializing and finished callbacks log nothing.
     */
    private class LoggingLister implements JobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult> {
        private final File fProjectRoot;

        private LoggingLister(File projectRoot) {
            fProjectRoot = projectRoot;
        }

        @Override
        public void initializing(EntryPointType command, Collection<EntryPointCommand> items) {

        }

        @Override
        public void running(EntryPointCommand command) {
            log("running: " + getDescription(command));
        }

        @Override
        public void completed(EntryPointCommand command, EntryPointResult result) {
            // A missing result or result type is logged as null, giving "completed: <description>
            // (null)".
            EntryPointResultType resultType = result == null ? null : result.getResultType();
            String typeDescription = resultType == null ? "null" : resultType.getName();
            log("completed: " + getDescription(command) + " (" + typeDescription + ")");
        }

        @Override
        public void finished(EntryPointResult result) {

        }

        private String getDescription(EntryPointCommand command) {
            return command.getDefinition().getDescription(fProjectRoot, command.getEntryPoint());
        }
    }
}
