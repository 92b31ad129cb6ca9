/*
 * Refreshes a search results tree in the background. updateLater queues a task on an
 * UpdateExecutor over the project executor. That task reloads the root's list and then reloads
 * each direct child that is itself a CachingHierarchicalNode. Deeper levels are not refreshed
 * here, and a ProjectException ends the pass and goes to the handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

public class CachingHierarchicalTreeUpdater {
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
    private final CachingHierarchicalNode<?, ?, ProjectException> fRootNode;
    private final ExceptionHandler fHandler;

    public CachingHierarchicalTreeUpdater(final CachingHierarchicalNode<?, ?, ProjectException> rootNode, ExceptionHandler handler) {
        fRootNode = rootNode;
        fHandler = handler;
    }

    public void updateLater() {
        fUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private void update() {
        try {
            // The root is updated first so that the loop walks the children of the refreshed list.
            fRootNode.updateList();

            for (HierarchicalNode child : fRootNode.getChildren()) {
                if (child instanceof CachingHierarchicalNode) {
                    ((CachingHierarchicalNode<?, ?, ProjectException>) child).updateList();
                }
            }
        } catch (ProjectException e) {
            fHandler.handle(e);
        }
    }
}
