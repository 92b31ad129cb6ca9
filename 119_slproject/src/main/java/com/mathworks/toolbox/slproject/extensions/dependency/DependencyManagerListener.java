/*
 * Adds to the analyzer events notices that the graph changed, that an analysis started with its
 * file count, and that it stopped.
 */
package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzerListener;

public interface DependencyManagerListener extends DependencyAnalyzerListener
{
    void dependencyGraphChanged();
    void analysisStarted(int numberOfFiles);
    void analysisStopped();
}
