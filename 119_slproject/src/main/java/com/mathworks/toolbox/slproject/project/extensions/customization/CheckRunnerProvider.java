package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions.FinalActionFactory;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.CheckRepresentationOfFinalActon;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.io.File;
import java.util.Collection;

/**
 * To provide project upgrade functionality for project X an extension claiming to
 * be able to that must register a {@link CheckRunnerProvider}.
 * When performing an upgrade process for project X we will loop over all registered {@link CheckRunnerProvider}s,
 * and query them by using their canProcess method.
 * canProcess is a fast check which is meant to return true if we are trying to upgrade a project X
 * If a {@link CheckRunnerProvider}.canProcess returns true, then the {@link CheckRunnerProvider}'s provide method
 * is called in order to get the actual upgrade process implementation.
 *
 * Ensure that there is no more than a single {@link CheckRunnerProvider} instance that claims
 * to be able to process a given project. It is an error to have two {@link CheckRunnerProvider}.canProcess
 * that both return true for the same project.
 */

public interface CheckRunnerProvider {
    /**
     * Called only after canProcess returned true, to build the actual upgrade checks; may throw
     * ProjectException while building them.
     */
    Collection<CheckRunner> provide() throws ProjectException;

    /**
     * Must stay fast, and must not return true for a project that another registered provider also
     * claims.
     */
    boolean canProcess(File projectFile);

    /**
     * OsgiCheckRunnerProvider uses only the first factory of this collection to match a final
     * action type.
     */
    Collection<FinalActionFactory> provideFactory();

    <T extends FinalAction<?>> CheckRepresentationOfFinalActon getCheckRepresentationOfFinalAction(T finalAction);
}
