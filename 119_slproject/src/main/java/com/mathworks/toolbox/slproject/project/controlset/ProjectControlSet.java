package com.mathworks.toolbox.slproject.project.controlset;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Adds the open and close lifecycle to ProjectManagementSet. A project opens through preStart then
 * start, and closes through preStop then stop. A failure in preStart ends startup, while a failure
 * in start is followed by a stop.
 */
public interface ProjectControlSet extends ProjectManagementSet {
    /**
     * Callback for exceptions, registered through add.
     */
    interface IssueListener {
        void issueEncountered(Exception e);
    }

    /**
     * First stage of startup when a project is being opened. There is no need to call
     * {@link #stop()} from within {@code preStart()}, since it is sufficient to not call
     * {@link #start()}
     *
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException if any failures occur. If an exception
     *                                                                     is thrown, the expectation is that no further
     *                                                                     startup processing will occur.
     */
    void preStart() throws ProjectException;

    /**
     * Second stage of startup.
     *
     * @throws ProjectException if any failures occur. If an exception is thrown, the expectation is that a stop
     *                          operation will be initiated.
     */
    void start() throws ProjectException;

    /**
     * First stage of project shutdown. After calling this method, the {@link #isProjectClosed()} method
     * is expected to return {@code true}.
     *
     * @throws ProjectException if any shutdown failures occur.
     */
    void preStop() throws ProjectException;

    /**
     * Second stage of shutdown.
     *
     * @throws ProjectException if any shutdown failures occur.
     */
    void stop() throws ProjectException;

    /**
     * Returns a {@code JobRunner} responsible for executing processing associated with an entry point.
     *
     * @return entry point runner
     */
    JobRunner<EntryPointType, EntryPointCommand, EntryPointResult> getEntryPointRunner();

    /**
     * Indicates whether this project is closed. See {@link #preStop()} for further details on the timing of this
     * method.
     *
     * @return {@code true} if the project is in the process of closing or has closed, {@code false} otherwise
     */
    boolean isProjectClosed();

    /**
     * Indicates whether the project is open.
     *
     * @return {@code true} if the project is in an "open" state, {@code false} otherwise
     */
    boolean isProjectStarted();

    void add(ProjectControlSet.IssueListener listener);

    void raiseToTopLevel();

    void lowerFromTopLevel();

    /**
     * ExtensionManagingProjectControlSet reads this once, when its extensions are created, to
     * decide whether non-core extensions are built.
     */
    boolean isTopLevel();

    Collection<Exception> getNonFatalStartupIssues();

    Map<File, Exception> getStartupFileExceptions();
}
