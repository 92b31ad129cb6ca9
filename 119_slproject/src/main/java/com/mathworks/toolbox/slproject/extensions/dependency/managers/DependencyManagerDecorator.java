/*
 * Forwards every DependencyManager call unchanged to the manager given to the constructor.
 * Subclasses override only the methods whose behaviour they extend and reach the wrapped manager
 * through super calls, because the field is private. Graph, data, listeners, registry and
 * terminator all live in the wrapped manager, so this object holds no state of its own besides
 * that reference.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.util.termination.ObservablePollTerminator;

import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.collections15.Factory;

/**
 * DependencyManager that forwards all calls to a wrapped DependencyManager
 */

public class DependencyManagerDecorator implements DependencyManager {

	/**
	 * Private, so subclasses can reach the wrapped manager only through the inherited forwarding
	 * methods.
	 */
	private final DependencyManager fDependencyManager;
	
	/**
	 * Protected, so only subclasses or classes in this package can create a decorator.
	 */
	protected DependencyManagerDecorator(DependencyManager manager){
		fDependencyManager = manager;
	}
	
	@Override
	public void addListener(DependencyManagerListener listener) {
		fDependencyManager.addListener(listener);
	}

	@Override
	public void removeListener(DependencyManagerListener listener) {
		fDependencyManager.removeListener(listener);
	}

	@Override
	public void analyze(DependencyAnalysisRequest request)
			throws ProjectException {
		// The whole analysis, including any notifications the wrapped manager sends its own
		// listeners, happens inside the wrapped manager.
		fDependencyManager.analyze(request);
	}

	@Override
	public DependencyGraph getDependencyGraph() {
		return fDependencyManager.getDependencyGraph();
	}

	@Override
	public void setDependencyGraph(GraphContainer graph)
			throws ProjectException {
		fDependencyManager.setDependencyGraph(graph);
	}

	@Override
	public void clear() throws ProjectException {
		fDependencyManager.clear();
	}

	@Override
	public DependencyRegistry getRegistry() {
		return fDependencyManager.getRegistry();
	}

	@Override
	public ObservablePollTerminator getAnalysisTerminator() {
		return fDependencyManager.getAnalysisTerminator();
	}

	@Override
	public <T> DataTransformer<T> getData(String string) {
		return fDependencyManager.getData(string);
	}

	@Override
	public <T> Collection<DataTransformer<T>> getData(Class<T> cls) {
		return fDependencyManager.getData(cls);
	}

	@Override
	public void registerData(Factory<DataTransformer<?>> factory) {
		fDependencyManager.registerData(factory);
	}

	@Override
	public void save(GraphSerializer.Writer writer, OutputStream out) throws ProjectException {
		// Saving and loading are delegated as well, so the wrapped manager decides what is written
		// and what replaces its graph.
		fDependencyManager.save(writer, out);
	}

	@Override
	public void load(GraphSerializer.Reader reader, InputStream in) throws ProjectException {
		fDependencyManager.load(reader, in);
	}
}
