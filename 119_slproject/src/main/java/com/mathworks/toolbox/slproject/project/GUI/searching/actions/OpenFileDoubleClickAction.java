/*
 * Double-click handler for search result nodes that hold whole-file search data. It pulls the
 * AbstractSearchData out of the selected nodes and maps each one to its result file. Each file
 * then goes to SearchActionUtils.openSystemAndAct, which opens it on the project executor. Opening
 * happens off the Swing thread, so needsSwing reports false, and canPerform and isApplicable
 * return true for any selection.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.actions;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

public class OpenFileDoubleClickAction implements HierarchicalNodeDoubleClickAction<AbstractSearchData, ProjectException> {
    /**
     * Passed as the follow-up step after opening, so each file is opened and nothing more is done.
     */
    private final static ExceptionThrowingRunnable EMPTY_ACTION = new ExceptionThrowingRunnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public Class<AbstractSearchData> getValueType() {
        return AbstractSearchData.class;
    }

    @Override
    public boolean needsSwing() {
        return false;
    }

    @Override
    public void performAction(final Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        Collection<File> files = ListTransformer.transform(HierarchicalNodeUtil.extractData(nodes, getValueType()), new SafeTransformer<AbstractSearchData, File>() {
            @Override
            public File transform(AbstractSearchData value) {
                return value.getResult();
            }
        });

        // Each file is opened in its own task on the project executor, and errors there are logged
        // rather than thrown, so this method can return before any file is open.
        for (File file : files) {
            SearchActionUtils.openSystemAndAct(file, EMPTY_ACTION);
        }
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }
}
