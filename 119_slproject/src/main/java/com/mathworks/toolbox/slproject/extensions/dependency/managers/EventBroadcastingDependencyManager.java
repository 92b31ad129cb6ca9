/*
 * Wraps another manager and notifies its own listener list around changes to the graph. analyze
 * announces a start with the request's file count, delegates, and then announces a stop followed
 * by a graph change, even when the wrapped analysis throws. setDependencyGraph and clear delegate
 * first and then announce a change. Each listener is kept here and also registered with the
 * wrapped manager.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is a DependencyManagerDecorator that fires events when its graph is set/changed
 */
    public class EventBroadcastingDependencyManager extends DependencyManagerDecorator {

        /**
         * Copy-on-write, so a listener may add or remove listeners while an event is being
         * broadcast.
         */
        private final Collection<DependencyManagerListener> fListeners
        = new CopyOnWriteArrayList<DependencyManagerListener>();
        
        public EventBroadcastingDependencyManager(DependencyManager manager){
        	super(manager);
        }

        @Override
        public void analyze(DependencyAnalysisRequest request) throws ProjectException{
            // Reports the size of the request's file collection as passed in, before any filtering
            // the wrapped manager does.
            broadcastDependencyAnalysisStarted(request.getFiles().size());
            try {
                super.analyze(request);
            } finally {
                broadcastDependencyAnalysisStopped();
                broadcastDependencyGraphChangedEvent();
            }
        }

        @Override
        public void setDependencyGraph(GraphContainer container) throws ProjectException {
            super.setDependencyGraph(container);
            broadcastDependencyGraphChangedEvent();
        }
        
        @Override
        public void clear() throws ProjectException{
            super.clear();
            broadcastDependencyGraphChangedEvent();
        }

        @Override
        public void addListener(DependencyManagerListener listener) {
            fListeners.add(listener);
            // Also registered with the wrapped manager, so the listener gets this class's events
            // and whatever the wrapped manager sends its own listeners.
            super.addListener(listener);
        }

        @Override
        public void removeListener(DependencyManagerListener listener) {
            fListeners.remove(listener);
            super.removeListener(listener);
        }

        private void broadcastDependencyGraphChangedEvent(){
            for (DependencyManagerListener l : fListeners) {
                l.dependencyGraphChanged();
            }
        }

        private void broadcastDependencyAnalysisStarted(int numFiles){
            for (DependencyManagerListener l : fListeners) {
                l.analysisStarted(numFiles);
            }
        }

        private void broadcastDependencyAnalysisStopped(){
            for (DependencyManagerListener l : fListeners) {
                l.analysisStopped();
            }
        }
    }
