/*
 * Keeps a problem manager pointed at whatever graph the wrapped dependency manager currently
 * holds. The constructor builds a ProblemManagerBase from the project set, the analyzer factory
 * and the wrapped manager's graph at that moment. Each overridden operation that can change the
 * graph (analyze, setDependencyGraph, clear, load) first delegates and then hands the resulting
 * graph to the problem manager. Callers observe updated problems through getProblemManager, and
 * dispose releases that manager.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.managers.ProblemManagerBase;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.util.Disposable;

import java.io.InputStream;

/**
 * A DependencyManager decorator which performs a problem analysis on the current graph
 * every time the graph instance is changed (i.e. loaded, analyzed, etc). The updated
 * problems can be received/observed by listening to the problem manager.
 */
public class ProblemAnalysingDependencyManager extends DependencyManagerDecorator implements Disposable {
    private final ProblemManagerBase fProblemManager;
	
	public ProblemAnalysingDependencyManager(final ProjectManagementSet manager,
                                             final DependencyManager decorated,
                                             final ProblemAnalyzerFactory analyzer) {
        super(decorated);
        // The initial graph comes straight from the decorated manager, before any operation runs
        // through this decorator.
        fProblemManager = ProblemManagerBase.newInstance(manager, analyzer, decorated.getDependencyGraph());
	}

	public ProblemManager getProblemManager() {
		return fProblemManager;
	}
	
	@Override
    public void analyze(final DependencyAnalysisRequest request) throws ProjectException {
		// Delegating first means the problem manager receives the graph after analysis has
		// finished. If the delegate throws, the update is skipped and the problem manager keeps
		// the previous graph.
		super.analyze(request);
        updateProblemManager();
    }
    
	@Override
    public void setDependencyGraph(final GraphContainer graph) throws ProjectException {
		super.setDependencyGraph(graph);
        updateProblemManager();
    }
    
	@Override
    public void clear() throws ProjectException {
		super.clear();
        updateProblemManager();
    }
	
	@Override
    public void load(final GraphSerializer.Reader reader, final InputStream inputStream) throws ProjectException {
		super.load(reader, inputStream);
        updateProblemManager();
	}
	
	/**
	 * The graph is fetched again on every call rather than stored, so a graph instance replaced by
	 * load or setDependencyGraph is picked up.
	 */
	private void updateProblemManager() throws ProjectException {
        final DependencyGraph graph = getDependencyGraph();
        fProblemManager.setDependencyGraph(graph);
    }
	
	/**
	 * Only the problem manager is disposed here; the decorated manager is left untouched.
	 */
	public void dispose() {
		fProblemManager.dispose();
	}
}
