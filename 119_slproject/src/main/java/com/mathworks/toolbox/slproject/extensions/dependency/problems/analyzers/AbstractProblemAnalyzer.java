/*
 * Base for problem analyzers that supplies listener management. Registrations go into one
 * ProblemListenerGroup, and subclasses fetch that group through getProblemListener to report
 * changes as a single ProblemListener.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers;

import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.ProblemListenerGroup;

public abstract class AbstractProblemAnalyzer implements ProblemAnalyzer
{
    private final ProblemListenerGroup fListenerGroup = new ProblemListenerGroup();

    public void addListener(ProblemListener listener)
    {
        fListenerGroup.addListener(listener);
    }

    public void removeListener(ProblemListener listener)
    {
        fListenerGroup.removeListener(listener);
    }

    protected ProblemListener getProblemListener()
    {
        return fListenerGroup;
    }

    /**
     * Subclasses that override dispose call this last, after detaching their own sources, as
     * CollatingAnalyzer and FileSystemAnalyzer do.
     */
    public void dispose()
    {
        fListenerGroup.dispose();
    }
}
