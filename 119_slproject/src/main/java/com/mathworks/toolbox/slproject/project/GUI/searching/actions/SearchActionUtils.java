/*
 * Helpers shared by the search result double-click actions: an unchecked cast of a node's
 * contents, and a background task that opens a file with the default open command and then runs a
 * follow-up step.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.actions;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.DefaultOpen;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;

public class SearchActionUtils {
    private SearchActionUtils() {}

    /**
     * dataType only fixes the return type; because of erasure the cast is not checked here, and a
     * wrong type fails with ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Unique, E extends Exception> T extractData(HierarchicalNode<?, E> node, Class<T> dataType) {
        return (T) node.getContents();
    }

    public static void openSystemAndAct(final File file, final ExceptionThrowingRunnable action) {
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Paths that are not regular files, such as directories or deleted files, are
                    // skipped without running the action; exceptions from opening or from the
                    // action are logged.
                    if (file.isFile()) {
                        new DefaultOpen().execute(file, null);
                        action.run();
                    }
                } catch (Exception e) {
                    ProjectExceptionHandler.logException(e);
                }
            }
        });
    }
}
