/*
 * Base for decorations that are recomputed from the dependency graph. Each graph change, and each
 * enabling, queues an update on an UpdateExecutor that wraps the shared project executor. The
 * subclass's update builds fresh output and description maps and publishes them by swapping atomic
 * references, and listeners are then notified. The subclasses here build each map fully before
 * setting it. Readers such as transform and getDescriptions therefore see either the previous maps
 * or the new ones.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.AbstractDecoration;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract class which provides basic functionality for decorations which
 * rely on the contents of a dependency graph.
 *
 * All updates are performed in a dedicated thread.
 *
 * @param <I>
 *            The type of the input of the resulting transformer.
 * @param <O>
 *            The type of the output of the resulting transformer.
 */
abstract class GraphDependentDecoration<I, O> extends
        AbstractDecoration<I, O> {

    private final Executor fSingleThreadedExecutor;
    private final DependencyManager fDependencyManager;
    /**
     * Starts as an empty map, so transform returns null for every vertex until the first update.
     */
    private final AtomicReference<Map<I, List<O>>> fOutputMap = new AtomicReference<>();
    private final AtomicReference<Map<O, String>> fDescriptionMap = new AtomicReference<>();
    private final ExceptionHandler fExceptionHandler;

    GraphDependentDecoration(String name,
                             DependencyManager dependencyManager, ExceptionHandler exceptionHandler) {
        super(name);
        fSingleThreadedExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
        fExceptionHandler = exceptionHandler;
        fDependencyManager = dependencyManager;
        fDependencyManager.addListener(new AbstractDependencyManagerListener() {
            @Override
            public void dependencyGraphChanged() {
                runUpdate();
            }
        });
        fOutputMap.set(new HashMap<I, List<O>>());
        fDescriptionMap.set(new HashMap<O, String>());
    }

    protected abstract void update() throws ProjectException;

    protected DependencyGraph getDependencyGraph() {
        return fDependencyManager.getDependencyGraph();
    }

    /**
     * Stores the caller's map itself. setEnabled(false) and runUpdate later clear it in place, so
     * the map passed in must be mutable.
     */
    protected void setOutputMap(Map<I, List<O>> outputMap) {
        fOutputMap.set(outputMap);
    }

    protected void setDescriptionMap(Map<O, String> descriptionMap) {
        // Wrapped so that callers of getDescriptions cannot alter the legend.
        Map<O, String> map = Collections.unmodifiableMap(descriptionMap);
        fDescriptionMap.set(map);
    }

    protected void runUpdate() {
        // isEnabled is checked before queuing, again when the task starts, and again after update.
        // The decoration can be disabled while the task waits or runs, and a result computed after
        // disabling is cleared.
        if (isEnabled()) {
            fSingleThreadedExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnabled()) {
                            return;
                        }
                        update();
                        if (!isEnabled()) {
                            fOutputMap.get().clear();
                        }
                        fireUpdateEvent();

                    } catch (ProjectException e) {
                        fExceptionHandler.handle(e);
                    }
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            runUpdate();
        } else {
            // Clear the decorations when disabled.
            fOutputMap.get().clear();
        }
    }

    @Override
    public List<O> transform(I vertex) {
        // Null for vertices without an entry, including every vertex while the decoration is
        // disabled.
        return fOutputMap.get().get(vertex);
    }

    @Override
    public Map<O, String> getDescriptions() {
        return fDescriptionMap.get();
    }

}
