/*
 * Handles a double-click on startup or shutdown list nodes by opening the files behind them.
 * performAction pulls the IdentifyableEntryPointCommand values out of the clicked nodes and maps
 * each to its entry point's file. It then hands the whole batch to the project executor, which
 * opens each file with the default open command. A failure on one file is reported to the view
 * context, and the loop goes on with the rest.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.DefaultOpen;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;

public class StartupFileDoubleClickHandler implements HierarchicalNodeDoubleClickAction<IdentifyableEntryPointCommand, ProjectException> {
    private final ViewContext fViewContext;

    public StartupFileDoubleClickHandler(ViewContext vc) {
        fViewContext = vc;
    }

    public Class<IdentifyableEntryPointCommand> getValueType() {
        return IdentifyableEntryPointCommand.class;
    }

    /**
     * Returns false, so the action is not tied to the Swing thread; the file opening is queued on
     * the project executor in any case.
     */
    public boolean needsSwing() {
        return false;
    }

    public void performAction(Collection<HierarchicalNode<?, ProjectException>> collection) throws ProjectException {
        // The file list is built on the calling thread, before any work is queued, so the
        // background task only reads a finished collection.
        final Collection<File> files = ListTransformer.transform(
                HierarchicalNodeUtil.extractData(collection, getValueType()),
                new SafeTransformer<IdentifyableEntryPointCommand, File>() {
                    public File transform(IdentifyableEntryPointCommand identifyableEntryPointCommand) {
                        EntryPoint entryPoint = identifyableEntryPointCommand.getEntryPoint();
                        // A command whose entry point is null maps to a null file instead of
                        // throwing here.
                        return entryPoint == null ? null : entryPoint.getFile();
                    }
                });
        ProjectExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        for (File file : files) {
                            try {
                                // Each file gets a fresh DefaultOpen and no extra argument.
                                new DefaultOpen().execute(file, null);
                            } catch (ProjectException pe) {
                                // The catch sits inside the loop, so one file that fails to open
                                // does not stop the others.
                                fViewContext.handle(pe);
                            }
                        }
                    }
                });
    }

    /**
     * Both checks accept any selection, including an empty one.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> collection) {
        return true;
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> collection) {
        return true;
    }
}
