/*
 * Builds one panel for editing an entry point by laying out a file view and browse control, an
 * icon preview with change and restore buttons, a name field and a group drop-down in a two-column
 * label/control grid. Every widget is handed the same EntryPointDataModel, so each reads from or
 * writes to that one shared model. Choosing a file in the browser calls changeFile on the model,
 * which can copy in the properties of an entry point already known for that file. A custom focus
 * policy skips the read-only path field and starts on the browse control while it is visible.
 * dispose forwards to the view widgets that need releasing.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectFileSelector;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Panel used to modify the properties of an entry point.
 */
public class EntryPointEditorPanel implements DisposableComponent
{
    /**
     * Root panel that holds every widget; getComponent returns it and the deferred exception
     * handler is bound to it.
     */
    private final JPanel fRoot;
    /**
     * Shared model that all widgets are built around; the file selector listener writes new file
     * choices into it.
     */
    private final EntryPointDataModel fEntryPointModel;

    private final ProjectFileSelector fFileBrowser;
    private final EntryPointGroupSelectionWidget fGroupSelector;
    private final EntryPointNameEditorWidget fNameEditor;
    private final EntryPointFileView fFileViewer;
    private final EntryPointIconView fIconViewer;
    private final EntryPointIconSpecifier fIconChanger;
    private final EntryPointRestoreDefaultIconButton fIconClearer;

    public EntryPointEditorPanel(EntryPointDataModel entryPointModel,
                                 ProjectManager projectManager,
                                 final ViewContext viewContext)
    {
        fRoot = new MJPanel();

        fEntryPointModel = entryPointModel;

        // One handler, tied to the root panel, is shared by the file selector and the group
        // selector for reporting their errors.
        final DeferredComponentExceptionHandler exceptionHandler
            = new DeferredComponentExceptionHandler(fRoot);
        // The selector's listener reads fEntryPointModel when a file is picked, so that field is
        // assigned above before this call.
        fFileBrowser = createProjectFileSelector(projectManager, exceptionHandler, viewContext);
        fFileViewer = EntryPointFileView.newInstance(projectManager, entryPointModel);
        fIconViewer = EntryPointIconView.newInstance(entryPointModel);
        fIconChanger = new EntryPointIconSpecifier(entryPointModel, viewContext);
        fIconClearer = EntryPointRestoreDefaultIconButton.newInstance(entryPointModel);
        fGroupSelector = EntryPointGroupSelectionWidget.newInstance(entryPointModel,
                                                                    projectManager,
                                                                    exceptionHandler);
        fNameEditor = EntryPointNameEditorWidget.newInstance(fEntryPointModel);

        // Transparent so the background of the containing view shows through.
        fRoot.setOpaque(false);
        // Layout reads the component of each widget, so it must run after all of them are built.
        layout();
        setFocusTraversal();
    }

    private void setFocusTraversal()
    {
        // Replaces the default tab order of the root panel for the two cases handled below.
        fRoot.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy()
        {
            @Override
            protected boolean accept(Component aComponent)
            {
                // Keeps the path text field out of the tab order, together with its own
                // setFocusable(false), since it only displays the file.
                return aComponent != fFileViewer.getComponent() && super.accept(aComponent);
            }

            @Override
            public Component getFirstComponent(Container aCycleRoot)
            {
                // Focus starts on the browse control while it is shown, not on the first component
                // in layout order.
                Component browser = fFileBrowser.getComponent();
                return browser.isVisible() ? browser : super.getFirstComponent(aCycleRoot);
            }
        });
    }

    /**
     * Releases the five view widgets; the file selector and icon change button are not disposed
     * here.
     */
    @Override
    public void dispose()
    {
        fFileViewer.dispose();
        fIconViewer.dispose();
        fIconClearer.dispose();
        fNameEditor.dispose();
        fGroupSelector.dispose();
    }

    /**
     * Two columns: labels on the left, controls on the right. Rows appear top to bottom as file,
     * icon, name, group, following the vertical group; the horizontal group only sets column
     * membership, so its order differs without effect.
     */
    private void layout()
    {
        MJLabel fileLabel = createLabel("shortcut.edit.fileLabel");
        MJLabel iconLabel = createLabel("shortcut.edit.icon");
        MJLabel groupLabel = createLabel("shortcut.edit.group");
        MJLabel nameLabel = createLabel("shortcut.edit.name");

        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);

        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(fileLabel)
                .addComponent(iconLabel)
                .addComponent(groupLabel)
                .addComponent(nameLabel))
            .addGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addComponent(fFileViewer.getComponent())
                    .addComponent(fFileBrowser.getComponent()))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(fIconViewer.getComponent())
                    .addComponent(fIconChanger.getComponent())
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, -1, Integer.MAX_VALUE)
                    .addComponent(fIconClearer.getComponent()))
                .addComponent(fGroupSelector.getComponent())
                .addComponent(fNameEditor.getComponent())));

        // Each control is pinned to its preferred height (min, preferred and max all
        // PREFERRED_SIZE), so rows never grow when the panel is taller than needed.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(fileLabel)
                .addComponent(fFileViewer.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE)
                .addComponent(fFileBrowser.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup()
                .addComponent(iconLabel)
                .addComponent(fIconViewer.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE)
                .addComponent(fIconChanger.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE)
                .addComponent(fIconClearer.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup()
                .addComponent(nameLabel)
                .addComponent(fNameEditor.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup()
                .addComponent(groupLabel)
                .addComponent(fGroupSelector.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE)));
    }

    /**
     * Hides the browse control; GroupLayout by default lays out hidden components as absent, and
     * the focus policy then falls back to the default first component.
     */
    public void disableBrowse()
    {
        fFileBrowser.getComponent().setVisible(false);
    }

    private static MJLabel createLabel(String resourceKey)
    {
        // Label text comes from the resource key with a colon appended, e.g. a resolved "Name"
        // becomes "Name:".
        return new MJLabel(SlProjectResources.getString(resourceKey) + ":");
    }

    private ProjectFileSelector createProjectFileSelector(ProjectManager projectManager,
                                                          ExceptionHandler exceptionHandler,
                                                          final ViewContext viewContext)
    {
        ProjectFileSelector fileSelector = new ProjectFileSelector(projectManager, exceptionHandler);
        // Picking a file re-targets the shared model; a failure in changeFile goes to the view
        // context, not the deferred handler used elsewhere.
        fileSelector.addListener(new ProjectFileSelector.Listener()
        {
            public void fileSelected(File file)
            {
                try
                {
                    fEntryPointModel.changeFile(file);
                }
                catch (ProjectException ex)
                {
                    viewContext.handle(ex);
                }
            }
        });
        return fileSelector;
    }


    public JComponent getComponent()
    {
        return fRoot;
    }
}
