/*
 * Holds the one process-wide project store and a shared loaded-file list, and wires the
 * environment and canvas listeners onto that store. The static block runs after all three static
 * fields are set, so CANVAS_LISTENER exists when it is registered. When MATLAB is available, the
 * constructor registers a quit hook that removes each top-level project. Adding a top-level
 * project also records its project manager in the recent-project list.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.CanvasProjectContainerListener;
import com.mathworks.toolbox.slproject.project.RecentProjectList;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.AggregateLoadedFileList;
import com.mathworks.toolbox.slproject.project.matlab.environment.EnvironmentManagingProjectStoreListener;

import java.io.File;

public class SingletonProjectStore extends FullProjectStore {
    private static final ProjectStoreManager INSTANCE = new SingletonProjectStore();
    private static final AggregateLoadedFileList LOADED_FILE_LIST = new AggregateLoadedFileList();
    private static final CanvasProjectContainerListener CANVAS_LISTENER = new CanvasProjectContainerListener();
    static {
        INSTANCE.addListener(new EnvironmentManagingProjectStoreListener());
        INSTANCE.addListener(CANVAS_LISTENER);
    }

    public static boolean isUIEnabled() {
        return CANVAS_LISTENER.isEnabled();
    }

    public static boolean enableUIResponse(boolean enable) {
        return CANVAS_LISTENER.setEnabled(enable);
    }

    public static ProjectStoreManager getInstance() {
        return INSTANCE;
    }

    public static AggregateLoadedFileList getLoadedFileList() {
        return LOADED_FILE_LIST;
    }

    /**
     * Returns whichever project the store's collection yields first, or null when no top-level
     * project is open.
     */
    public static LoadedProject getFirstRoot() {
        for (LoadedProject root : getInstance().getTopLevelProjects()) {
            return root;
        }
        return null;
    }
    
    private SingletonProjectStore() {
        if (Matlab.isMatlabAvailable()) {
            Matlab.registerQuitListener(() -> {
                for (LoadedProject topLevelProject : getTopLevelProjects()) {
                    // Each removal is tried on its own: a failure is logged and the loop moves on
                    // to the next project.
                    try {
                        removeTopLevelProject(topLevelProject.getProjectRoot());
                    } catch (Exception e) {
                        ProjectExceptionHandler.logException(e);
                    }
                }
            });
        }
    }

    @Override
    public LoadedProject addTopLevelProject(File toAdd) throws ProjectException {
        LoadedProject cached = super.addTopLevelProject(toAdd);
        // The project is recorded only after the add succeeds; if super throws, the recent list is
        // untouched.
        RecentProjectList.addProject(cached.getProjectControlSet().getProjectManager());
        return cached;
    }
}
