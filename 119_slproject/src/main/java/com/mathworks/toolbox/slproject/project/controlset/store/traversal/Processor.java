package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;

/**
 * Callback run once per queued project. isDepthFirst decides whether the traverser drains its
 * queue from the end or from the start.
 */
public interface Processor {
    /** This method will be invoked by {@link ProjectControlHierarchyTraverser} when traversing graphs to
     *  execute some process on the {@link LoadedProject}s
     *
     *  @param lp - the non-null {@link LoadedProject} to process
     */
    void process(LoadedProject lp) throws ProjectException;

    /** This setting signifies whether the traversal mode is Depth First or Breadth First */
    boolean isDepthFirst();
}
