/*
 * Runs the double-click actions that fit a set of selected model nodes. The provider picks the
 * candidate actions, each one's canPerform check filters them, and failures go to the exception
 * handler. Everything runs on the calling thread.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Collection;

public class HierarchicalNodeJTreeDoubleClickActionProvider<E extends Exception>
{
    private final HierarchicalNodeDoubleClickActionProvider<E> fDoubleClickActionProvider;
    private final ExceptionHandler fExceptionHandler;

    HierarchicalNodeJTreeDoubleClickActionProvider(
        HierarchicalNodeDoubleClickActionProvider<E> doubleClickActionProvider,
        ExceptionHandler exceptionHandler)
    {
        this.fDoubleClickActionProvider = doubleClickActionProvider;
        this.fExceptionHandler = exceptionHandler;
    }

    public void handleDoubleClick(Collection<HierarchicalNode<?, E>> nodes)
    {
        // Actions run one after another in the provider's order, and a failing action does not
        // stop the ones after it.
        for (HierarchicalNodeDoubleClickAction<?, E> action : fDoubleClickActionProvider
            .selectDoubleClickActions(nodes))
        {
            if (action.canPerform(nodes))
            {
                try
                {
                    action.performAction(nodes);
                }
                catch (Exception e)
                {
                    // Only Exception is caught, so an Error still propagates out of the loop.
                    fExceptionHandler.handle(e);
                }
            }
        }
    }
}
