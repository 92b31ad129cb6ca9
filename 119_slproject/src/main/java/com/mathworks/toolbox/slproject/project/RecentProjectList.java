package com.mathworks.toolbox.slproject.project;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.widgets.desk.Desktop;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Utility class to manage the list of user's recently used MATLAB Projects
 * in the settings history as well as in the MATLAB Desktop.
 */
public class RecentProjectList {

    /**
     * The flag is read both when the desktop update is scheduled and again on the event thread.
     * Clearing it in between still suppresses the update.
     */
    private static final AtomicBoolean UPDATE_MATLAB_DESKTOP_RECENT_PROJECT_LIST = new AtomicBoolean(true);

    private RecentProjectList() {
    }

    /**
     * Retrieve list of User's recently used MATLAB Projects.
     * @return List of the root folders of recently used MATLAB Projects.
     * Note: List is in the reverse of the order stored in the settings.
     */
    public static synchronized List<File> getRecentProjects() {
        // Each stored entry is mapped to its parent folder, so entries are expected to be files
        // inside a project root.
        try {
            List<File> list = Arrays.stream(getRecentProjectsSetting().get())
                .map(File::new).map(File::getParentFile)
                .collect(Collectors.toList());
            Collections.reverse(list);
            return list;
        } catch (SettingException e) {
            ProjectExceptionHandler.logException(e);
        }
        return new ArrayList<File>();
    }

    private static boolean isDesktopAvailable() {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        return desktop != null && desktop.getMainFrame() != null;
    }

    public static boolean getUpdateMatlabDesktop() {
        return UPDATE_MATLAB_DESKTOP_RECENT_PROJECT_LIST.get();
    }

    public static void setUpdateMatlabDesktop(boolean shouldUpdate) {
        UPDATE_MATLAB_DESKTOP_RECENT_PROJECT_LIST.set(shouldUpdate);
    }

    /**
     * Add the current MATLAB Project to the list of recently used MATLAB Projects.
     * @param projectManager MATLAB Project Manager of the current project.
     */
    public static synchronized void addProject(ProjectManager projectManager) {
        addProjectToSimulinkHistory(projectManager);
        if (UPDATE_MATLAB_DESKTOP_RECENT_PROJECT_LIST.get()) {
            final ProjectManager projectManagerCopy = projectManager;
            // The desktop's recent-file list is updated on the event dispatch thread, after this
            // synchronized method has returned.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The desktop or its main frame can be absent, so this is checked when the
                    // task runs, not when it is scheduled.
                    if (isDesktopAvailable() && UPDATE_MATLAB_DESKTOP_RECENT_PROJECT_LIST.get()) {
                        Desktop desktop = MatlabDesktopServices.getDesktop();
                        try {
                            desktop.getRecentFiles().addFile(
                                    "recent_projects",
                                    projectManagerCopy.getProjectRoot().getAbsolutePath());
                        }
                        catch (IllegalStateException ignored) {
                            // Could not add recent project to MATLAB Desktop; ignored.
                        }
                    }
                }
            });
        }
    }

    private static void addProjectToSimulinkHistory(ProjectManager manager) {
        // Nothing is recorded without a running MATLAB or an existing launcher file.
        // getExistingLauncherFile never creates a launcher.
        if (!Matlab.isMatlabAvailable()) {
            return;
        }

        File launcherFile = ProjectLauncherFile.getExistingLauncherFile(manager.getProjectRoot());
        if (launcherFile == null) {
            return;
        }

        // The feval asks for zero outputs and discards both output and error text. The submitted
        // request is not awaited, so failures are not seen here.
        final MatlabFevalRequest request = new MatlabFevalRequest(
                "slhistory.internal.History.add",
                0,
                MatlabRequest.NULL_WRITER,
                MatlabRequest.NULL_WRITER,
                launcherFile.getAbsolutePath());

        final MvmContext mvm = MvmContext.get();
        mvm.getExecutor().submit(request);
    }

    /**
     * Reads the MostRecentlyUsedSimulinkProjects entry under the slhistory settings node.
     */
    private static Setting<String []> getRecentProjectsSetting() throws SettingNotFoundException {
        SettingPath identifier = new SettingPath();
        identifier = new SettingPath(identifier, new String[] {"slhistory"} );
        return new Setting<>(identifier, "MostRecentlyUsedSimulinkProjects");
    }
}
