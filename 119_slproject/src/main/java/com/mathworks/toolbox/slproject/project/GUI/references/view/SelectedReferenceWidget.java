package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.SwitchableView;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;

import java.io.File;

import javax.swing.JComponent;

/**
 * - Container for a folder or toolbox reference view, or a message, depending on how it is used
 * - CAB: EDT
 */
public class SelectedReferenceWidget implements DisposableComponent
{
    private final SwitchableView fSwitchableView;
    private final LoadedProjectResolver fLoadedProjectResolver;
    private final FileViewContainer fFileViewContainer;
    private final ProjectViewNode.Notifier fNotifier;

    /**
     * @param loadedProjectResolver lookup for loaded reference projects
     * @param fileViewContainer manages the visibility of reference current files
     * @param notifier tool strip notifications
     */
    @ThreadCheck(access = OnlyEDT.class)
    public SelectedReferenceWidget(final LoadedProjectResolver loadedProjectResolver,
                                   final FileViewContainer fileViewContainer,
                                   final ProjectViewNode.Notifier notifier)
    {
        fLoadedProjectResolver = loadedProjectResolver;
        fSwitchableView = new SwitchableView();

        // Start with the empty-selection panel, so getComponent() has something to show before any
        // reference is chosen.
        fSwitchableView.setCurrentView(new NoItemSelectedPanel());
        fFileViewContainer = fileViewContainer;
        fNotifier = notifier;
    }

    /**
     * Indicate that the user has selected a project reference on EDT
     * @param folderReference   The folder reference that the user has selected
     * @param primaryProjectFile path of the primary project.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void showProjectReference(final ProjectReference folderReference, final File primaryProjectFile)
    {
        // Either lookup may return null. createViewFor turns that into a placeholder view rather
        // than failing.
        final LoadedProject referencedProject = fLoadedProjectResolver.lookup(folderReference);
        final LoadedProject primaryProject = fLoadedProjectResolver.lookup(primaryProjectFile);
        
        fSwitchableView.setCurrentView(createViewFor(folderReference, referencedProject, primaryProject));
    }

    /**
     * Indicate that the user has selected a toolbox reference on EDT
     * @param toolboxReference  the reference selected
     * @param toolboxFile       the toolbox file
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void showToolboxReference(final ToolboxReference toolboxReference, final File toolboxFile)
    {
        fSwitchableView.setCurrentView(createViewFor(toolboxReference, toolboxFile));
    }

    private DisposableComponent createViewFor(final FolderReference reference,
                                              final LoadedProject loadedProject,
                                              final LoadedProject primaryProject)
    {
        final DisposableComponent disposableComponent;

        // A missing reference or an unresolved primary project both fall back to the
        // empty-selection panel. This check must stay first, because the full view needs the
        // primary project's control set.
        if (reference == null || primaryProject == null) {
            disposableComponent = new NoItemSelectedPanel();
        } else if (loadedProject == null || !loadedProject.successfullyLoaded()) {
            disposableComponent = new LoadFailedReferenceView(reference, loadedProject);
        } else {
            disposableComponent = new ReferencedProjectView(primaryProject.getProjectControlSet(), loadedProject.getProjectControlSet(),
                                                            reference, fFileViewContainer, fNotifier);
        }

        return disposableComponent;
    }

    private DisposableComponent createViewFor(ToolboxReference toolboxReference, File toolboxFile)
    {
        final DisposableComponent disposableComponent;
        // Either argument being null shows the empty-selection panel instead of a toolbox view.
        if (toolboxReference == null || toolboxFile == null) {
            disposableComponent = new NoItemSelectedPanel();
        } else {
            disposableComponent = new ToolboxReferenceView(toolboxReference, toolboxFile);
        }
        return disposableComponent;
    }

    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent()
    {
        return fSwitchableView.getComponent();
    }

    public void dispose()
    {
        // The switchable view holds the current child view, so disposing it is the only cleanup
        // here.
        fSwitchableView.dispose();
    }
}
