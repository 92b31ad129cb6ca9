/*
 * Builds and owns a two-card flow shown over a project UI. create takes the progress controller
 * and project manager from the control set. It makes a project-path card with first-step buttons
 * and a startup/shutdown card with final buttons that take runAfterFinish. It then hands both
 * cards, with one shared deferred card controller, to a ProjectOverlayStackView. dispose forwards
 * to that view.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.elements;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.cmlinkutils.widgets.cards.CardStackElement;
import com.mathworks.toolbox.shared.computils.widgets.cards.controller.DeferredCardStackController;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.ProjectOverlayStackView;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.widgets.CreateFromFilesButtonPanel;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.widgets.CreateFromFilesButtonPanelEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.util.Disposable;

import java.util.Arrays;
import java.util.List;

public class SetUpProjectUI implements Disposable {

    private final ProjectOverlayStackView fProjectOverlayStackView;

    /**
     * Private, so instances come only from create, which assembles the cards and controller this
     * needs.
     */
    private SetUpProjectUI(ProjectUI projectUI, List<CardStackElement> elements, DeferredCardStackController cardStackController) {
        fProjectOverlayStackView = new ProjectOverlayStackView(projectUI, elements, cardStackController);
    }

    @Override
    public void dispose() {
        fProjectOverlayStackView.dispose();
    }

    public static SetUpProjectUI create(ProjectUI projectUI, ProjectControlSet controlSet, Runnable runAfterFinish, ViewContext viewContext) {
        // Both button panels and the overlay view receive this same controller instance. It is
        // created first because the buttons need it before the view is built.
        DeferredCardStackController cardStackController = new DeferredCardStackController();
        ProgressController progressController = controlSet.getProgressController();
        ProjectManager projectManager = controlSet.getProjectManager();

        // Create panels
        ProjectPathPanel projectPathPanel = new ProjectPathPanel(projectManager, viewContext);
        StartupShutdownPanel startupShutdownPanel = StartupShutdownPanel.create(projectManager, viewContext);

        // Create buttons
        CreateFromFilesButtonPanel runButtons =
                CreateFromFilesButtonPanel.createFirstButtonPanel(cardStackController);
        CreateFromFilesButtonPanel finishButtons =
                CreateFromFilesButtonPanel.createFinalButtonPanel(cardStackController, runAfterFinish);

        // Each card wraps a panel with its button row and the shared progress controller. The path
        // card gets the first-step buttons, and the startup/shutdown card gets the final ones
        // holding runAfterFinish.
        CardStackElement pathCard = new CreateFromFilesButtonPanelEnclosure(projectPathPanel, runButtons, progressController);
        CardStackElement shutdownCard = new CreateFromFilesButtonPanelEnclosure(startupShutdownPanel, finishButtons, progressController);
        // List order sets card order, so the path card comes before the startup/shutdown card.
        List<CardStackElement> cards = Arrays.asList(pathCard, shutdownCard);

        return new SetUpProjectUI(projectUI, cards, cardStackController);
    }
}
