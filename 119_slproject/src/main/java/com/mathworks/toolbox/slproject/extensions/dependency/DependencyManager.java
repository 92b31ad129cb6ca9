package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.util.termination.ObservablePollTerminator;

/**
 * A GraphContainer that is filled either by analyze or by setDependencyGraph. It also exposes a
 * terminator, a registry and a listener list.
 */
public interface DependencyManager extends GraphContainer
{
    void analyze(DependencyAnalysisRequest request) throws ProjectException;
    ObservablePollTerminator getAnalysisTerminator();
    void setDependencyGraph(GraphContainer graphContainer) throws ProjectException;
    void clear() throws ProjectException;
    DependencyRegistry getRegistry();
    void addListener(DependencyManagerListener listener);
    void removeListener(DependencyManagerListener listener);
}
