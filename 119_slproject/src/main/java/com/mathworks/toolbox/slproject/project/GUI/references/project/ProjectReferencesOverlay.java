/*
 * Hosts the references view inside a standalone panel, with a footer beneath it that carries a
 * help button, a close action, and progress from project-reference tasks. The embedded view gets a
 * notifier that ignores every event and only hands back this panel's exception context. Disposing
 * the overlay disposes the footer first and then the view.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.TypeFilteringProgressController;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.StandardOverlayFooterPanel;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.HelpButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;

import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JComponent;

public class ProjectReferencesOverlay implements DisposableComponent
{
    //===========================================================================
    private final StandardOverlayFooterPanel fFooter;
    /**
     * Must stay declared before fViewContext, because field initializers run in textual order and
     * the context is built from this panel.
     */
    private final MJPanel fRoot = new MJPanel();
    
    private final ProjectReferenceView fReferenceView;
    private final File fProjectRoot;
    
    //===========================================================================
    private final ViewContext fViewContext = new DeferredComponentExceptionHandler(fRoot);
    
    //===========================================================================
    public ProjectReferencesOverlay(
            final ProjectManager projectManager,
            final ProjectStore projectStore,
            final ProgressController controller,
            final Runnable closeDialogRunnable)
    {
        // Passing false marks the view as not made for an initially loaded project, so its first
        // visibility check does not request display.
        fReferenceView = ProjectReferenceView.provideInstanceFor(projectManager,
                projectStore, controller, new BlankNotifier(), false);

        fProjectRoot = projectManager.getProjectRoot();
        
        // The footer gets the caller's controller wrapped with the project-reference task type,
        // not the controller itself.
        final TypeFilteringProgressController referenceController =
                new TypeFilteringProgressController(
                        new ProgressDispatchingProjectManager.ProjectReferenceManagerTaskType(), controller);

        // The separator border on the view's component marks where the view ends and the footer
        // begins.
        fReferenceView.getComponent().setBorder(UIConstants.FOOTER_SEPARATOR);
        
        final JComponent helpButton = new HelpButton(
                "referenced_projects").getComponent();
        
        fFooter = new StandardOverlayFooterPanel(closeDialogRunnable,
                referenceController, helpButton);
        
        // create the main panel
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        // The parallel horizontal group makes both the view and the footer span the full width.
        layout.setHorizontalGroup(layout
                .createParallelGroup()
                .addComponent(fReferenceView.getComponent())
                .addComponent(fFooter.getComponent()));
        // The footer is held at its preferred height, so any extra height goes to the references
        // view.
        layout.setVerticalGroup(layout
                .createSequentialGroup()
                .addComponent(fReferenceView.getComponent())
                .addComponent(fFooter.getComponent(),
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE));
        
        fRoot.setOpaque(true);
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
    
    //===========================================================================
    private class BlankNotifier implements ProjectViewNode.Notifier
    {
        //=======================================================================
        @Override
        public void pathChanged() { }

        //=======================================================================
        @Override
        public void iconChanged() { }

        //=======================================================================
        @Override
        public void visibilityChanged() { }

        //=======================================================================
        @Override
        public void toolStripsChanged() { }

        //=======================================================================
        @Override
        public void requestDisplay() { }

        //=======================================================================
        @Override
        public ViewContext getContext()
        {
            // The only non-empty member: exceptions raised in the embedded view reach this
            // overlay's handler for fRoot.
            return fViewContext;
        }
    }

    //===========================================================================
    @Override
    public void dispose()
    {
        fFooter.dispose();
        fReferenceView.dispose();
    }
}
