/*
 * Builds a button that pops up a menu of shortcut types (startup script, shutdown script, batch
 * job) and creates the chosen shortcut in the project. The menu is built once in the constructor
 * and reused for every popup. Picking an item opens a save dialog at the project root limited to
 * MATLAB code files, then hands an approved file to ShortcutCreator on the ProjectExecutor.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint;

import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.shared.computils.widgets.PopupMenuButton;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.ShortcutCreationDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.ShortcutCreator;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions.BatchJobShortcutDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions.ShutdownScriptDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions.StartupScriptDefinition;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.commons.collections15.Factory;

public class CreateEntryPointButton implements ComponentBuilder {
    /**
     * Shared by all instances; each definition supplies one menu item's text and icon and is later
     * passed to ShortcutCreator.createEntryPoint.
     */
    private static final Collection<ShortcutCreationDefinition> DEFINITIONS =
            Arrays.asList(new ShortcutCreationDefinition[]{
                    new StartupScriptDefinition(),
                    new ShutdownScriptDefinition(),
                    new BatchJobShortcutDefinition()
            });

    private final ProjectManager fProjectManager;
    private final JComponent fButton;

    public CreateEntryPointButton(final ProjectManager projectManager) {
        fProjectManager = projectManager;
        // Built before the factory, which captures this final local and returns the same menu on
        // every call instead of making a new one.
        final JPopupMenu menu = createMenu();
        PopupMenuButton button = new PopupMenuButton(
                SlProjectResources.getString("ui.button.createShortcut"),
                new Factory<JPopupMenu>() {
                    @Override
                    public JPopupMenu create() {
                        return menu;
                    }
                },
                false);

        fButton = button.getComponent();
        fButton.setToolTipText(SlProjectResources.getString("ui.button.createShortcut.tooltip"));
        // This name, and each item's name set to its definition's class name, identify components
        // independently of the localized text.
        fButton.setName("ui.button.createShortcut");
    }

    @Override
    public JComponent getComponent() {
        return fButton;
    }

    private JPopupMenu createMenu() {
        final MJPopupMenu menu = new MJPopupMenu();
        for (final ShortcutCreationDefinition entryPointCreationDefinition : DEFINITIONS) {
            final JMenuItem item = new JMenuItem(entryPointCreationDefinition.getDescription());
            item.setName(entryPointCreationDefinition.getClass().getName());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The loop variable is final, so each listener keeps its own definition and a
                    // click runs the dialog for that definition only.
                    createShortcut(entryPointCreationDefinition);
                }
            });
            item.setIcon(entryPointCreationDefinition.getIcon());
            menu.add(item);
        }
        return menu;
    }

    private void createShortcut(final ShortcutCreationDefinition definition) {
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setCurrentDirectory(fProjectManager.getProjectRoot());
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(MatlabProductFileExtensionFilter.getMatlabCodeFileFilter());
        // The dialog is parented to whatever ProjectRootComponentFinder locates from the button;
        // the return value is ignored and the chooser state is checked below instead.
        fileChooser.showSaveDialog(ProjectRootComponentFinder.locateParent(getComponent()));
        final File file = fileChooser.getSelectedFile();
        // Cancelling, closing the dialog, or approving with no file selected all return early, so
        // no creation work is scheduled.
        if (fileChooser.getState() != JFileChooser.APPROVE_OPTION || file == null) {
            return;
        }

        // Creation is scheduled on the ProjectExecutor rather than run on the thread handling the
        // menu click, so this method returns right after scheduling.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                createShortcut(file, definition);
            }
        });
    }

    /**
     * Runs on the executor; a ProjectException from creating the entry point goes to
     * ProjectExceptionHandler with the button as component, and other exceptions are not caught
     * here.
     */
    private void createShortcut(final File file, final ShortcutCreationDefinition definition) {
        try {
            final ShortcutCreator creator = new ShortcutCreator(fProjectManager);
            creator.createEntryPoint(file, definition);
        } catch (ProjectException p) {
            ProjectExceptionHandler.handle(p, getComponent());
        }
    }
}
