/*
 * Chooses and shows a project's welcome panel, either the blank-project variant or the from-files
 * variant. show loads the project at rootFolder to see whether it has files. It finds the
 * ProjectUI through the singleton project store entry for that folder, so the project must already
 * be registered there. The blank variant is gated by a global welcome page preference that it
 * turns off before showing; the from-files variant has no gate. Both panels are built with
 * WelcomePanelBuilder on the Swing thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.WelcomePanelBuilder;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectUICustomization;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.WelcomePagePreference;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class ShowWelcomeToolAction {

    /**
     * Show the appropriate welcome panel based on the contents of the project
     *
     * @param rootFolder The project root.
     * @throws ProjectException
     */
    public static void show(File rootFolder) throws ProjectException {
        Collection<?> projectFiles = ProjectManagerBase.loadProject(rootFolder).getProjectFiles();
        final ProjectUI projectUI = ProjectUI.findProjectUI(SingletonProjectStore.getInstance()
                .getEntry(rootFolder).getProjectControlSet());
        // An empty file list, as in a new project with zero files, selects the blank welcome. One
        // or more files selects the from-files welcome.
        if (projectFiles.isEmpty()) {
            showBlankProjectWelcome(projectUI);
        } else {
            showFromFilesWelcome(projectUI);
        }
    }

    /**
     * Show the appropriate welcome panel when the project is not populated from files.
     * @param projectControlSet
     */
    public static void showBlankProjectWelcome(final ProjectControlSet projectControlSet) {
        // Unlike the ProjectUI overload's callers, this overload only logs a failure to find the
        // UI and does not throw it.
        try {
            showBlankProjectWelcome(ProjectUI.findProjectUI(projectControlSet));
        }
        catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    /**
     * Show the appropriate welcome panel when the project is not populated from files.
     * @param projectUI
     */
    public static void showBlankProjectWelcome(final ProjectUI projectUI) {
        PreferenceItem welcomePagePreference = new WelcomePagePreference();
        // The preference acts as a one-shot flag. It is set to false before the panel is posted,
        // so a later blank project reads false and shows nothing.
        if ((Boolean)welcomePagePreference.getValue()) {
            welcomePagePreference.setValue(false);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    createBlankProjectWelcome(projectUI);
                }
            });
        }
    }

    /**
     * Show the appropriate welcome panel when the project was created from or populated with files.
     * @param projectUI
     */
    public static void showFromFilesWelcome(final ProjectUI projectUI) {
        // There is no preference check here, so every call posts a panel.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createFromFilesWelcome(projectUI);
            }
        });
    }

    private static void createBlankProjectWelcome(ProjectUI projectUI) {
        String addFilesTileText = SlProjectResources.getString("interface.project.creationFromFolder.noAction.files");
        Icon addFilesTileIcon = SlProjectIcons.getIcon("interface.project.creationFromFolder.addFiles");

        // Only the blank panel gets the add-files tile, with its text and icon taken from resource
        // keys. Both panels add the project path and the startup/shutdown sections.
        WelcomePanelBuilder builder = new WelcomePanelBuilder(projectUI)
                .addTile(addFilesTileText, addFilesTileIcon)
                .addProjectPath()
                .addStartupShutdown();
        builder.showEmptyProjectWelcome();
    }

    private static void createFromFilesWelcome(ProjectUI projectUI) {
        WelcomePanelBuilder builder = new WelcomePanelBuilder(projectUI)
                        .addProjectPath()
                        .addStartupShutdown();
        // Each UI customization can add to the builder before the panel is shown. Customizations
        // therefore change only the from-files panel, never the blank one.
        for (ProjectUICustomization customization : projectUI.getCustomizations()) {
            customization.customizeWelcomePage(builder);
        }
        builder.showFromFilesWelcome();
    }
}
