package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.util.termination.ObservablePollTerminator;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.collections15.Factory;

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
    /** Adds a maker of data (a view's layout, the project's name) that is saved with the graph. */
    void registerData(Factory<DataTransformer<?>> factory);
    /** Writes the graph, its data and the registered data with the given writer. */
    void save(GraphSerializer.Writer writer, OutputStream out) throws ProjectException;
    /** Reads a graph with its data with the given reader and makes it this manager's graph. */
    void load(GraphSerializer.Reader reader, InputStream in) throws ProjectException;
}
