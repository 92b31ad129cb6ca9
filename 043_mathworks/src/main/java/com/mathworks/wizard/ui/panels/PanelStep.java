/*
 * Shows one wizard page. Each visit, forward or back, builds the navigation buttons, lets the
 * PanelUI adjust each one, installs the page and button bar in the WizardUI container, and moves
 * focus. Back, any custom buttons, and Next or Finish go to the left-anchored group, in that
 * order; Cancel and Help go to the right-anchored group. Next and Finish act only when the
 * PanelUI's apply returns true, while Back steps without calling apply. Cancel passes any
 * background tasks given at construction to the container.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.command.BackgroundTask;
import com.mathworks.wizard.command.Command;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;
import com.mathworks.wizard.ui.navigation.NavigationPanelBuilder;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JButton;

class PanelStep implements Step {

    protected PanelUI pnlUI;

    protected final NavigationButtonFactory navButtonFactory;
    private final NavigationPanelBuilder navPanelBuilder;
    protected final WizardUI container;
    private final String name;
    private BackgroundTask[] tasks;

    PanelStep(final PanelUI pnlUI,
              final NavigationButtonFactory navButtonFactory,
              final NavigationPanelBuilder navPanelBuilder,
              final WizardUI container,
              final String name,
              final BackgroundTask... tasks) {
        this.pnlUI = pnlUI;
        this.container = container;
        this.navButtonFactory = navButtonFactory;
        this.navPanelBuilder = navPanelBuilder;
        this.name = name;
        // clone copies the varargs array, so later writes to the caller's array do not change
        // which tasks Cancel passes on.
        this.tasks = tasks.clone();
    }


    @Override public void reverseVisitStep(final StepCallback stepCallback) {
        // Going back rebuilds the page exactly as going forward does.
        visit(stepCallback);
    }


    @Override public void forwardVisitStep(final StepCallback stepCallback) {
        visit(stepCallback);
    }


    private void visit(final StepCallback stepCallback) {
        setupBackButton(stepCallback);
        setupCustomButtons();
        final JButton nextButton = setupNextButton(stepCallback);
        setupCancelButton();
        setupHelpButton();
        // The container is filled only after all buttons have been added, because
        // buildNavigationPanel is called inside setupContainer.
        setupContainer(nextButton);
        // Focus is requested last, after setVisible, because requestFocusInWindow cannot succeed
        // on a component that is not yet showing.
        requestInitialFocus(nextButton);
    }

    private void requestInitialFocus(final JButton nextButton) {
        pnlUI.getInitialFocus(nextButton).requestFocusInWindow();
    }

    private void setupContainer(final JButton nextBtn) {
        container.setContentPanel(pnlUI.getPanel(), name);
        container.setNavigationPanel(navPanelBuilder.buildNavigationPanel(), nextBtn);
        container.setTitleKey(pnlUI.getTitleKey());
        container.setAccessibleName(pnlUI.getAccessibleName());
        container.setVisible(true);
    }


    private void setupHelpButton() {
        final String helpKey = pnlUI.getHelpKey();
        // A page with no help key (the newer pages) has no Help button.
        if (helpKey == null) {
            return;
        }
        final JButton button = navButtonFactory.createHelpButton(helpKey);
        pnlUI.configureHelpButton(button);
        navPanelBuilder.addRightAnchoredButtons(button);
    }


    private void setupCancelButton() {
        final JButton button = navButtonFactory.createCancelButton(new Command() {
            @Override public void execute() {
                container.cancel(tasks);
            }
        });
        pnlUI.configureCancelButton(button);
        navPanelBuilder.addRightAnchoredButtons(button);
    }


    private JButton setupNextButton(final StepCallback stepCallback) {
        // On the last step the button is a Finish button, which exits the container instead of
        // stepping forward.
        final JButton button = stepCallback.canStepForward() ? createNextButton(stepCallback) : createFinishButton();
        // The page may still alter the button; the welcome page relates it to its offline choice.
        pnlUI.configureNextButton(button);
        navPanelBuilder.addLeftAnchoredButtons(button);
        return button;
    }


    private JButton createFinishButton() {
        return navButtonFactory.createFinishButton(new Command() {
            @Override public void execute() {
                // When apply returns false, the wizard stays on this page.
                if (pnlUI.apply()) {
                    container.exit();
                }
            }
        });
    }


    private JButton createNextButton(final StepCallback stepCallback) {
        return navButtonFactory.createNextButton(new Command() {
            @Override public void execute() {
                if (pnlUI.apply()) {
                    stepCallback.stepForward();
                }
            }
        });
    }


    private void setupCustomButtons() {
        final Collection<AbstractButton> buttons = new ArrayList<>();
        // The page fills the collection; an empty collection adds no buttons.
        pnlUI.addCustomButtonsInBetweenBackAndNext(navButtonFactory, buttons);
        navPanelBuilder.addLeftAnchoredButtons(buttons.toArray(new AbstractButton[buttons.size()]));
    }


    private void setupBackButton(final StepCallback stepCallback) {
        final JButton button = navButtonFactory.createBackButton(new Command() {
            @Override public void execute() {
                stepCallback.stepBack();
            }
        });
        // The enabled state is set before configureBackButton, so a page such as the welcome page
        // can still disable the button.
        button.setEnabled(stepCallback.canStepBack());
        pnlUI.configureBackButton(button);
        navPanelBuilder.addLeftAnchoredButtons(button);
    }

}
