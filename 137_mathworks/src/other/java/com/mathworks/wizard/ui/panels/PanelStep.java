/*
 * Turns a PanelUI into a wizard step. Every forward or backward visit creates fresh navigation
 * buttons, lets the panel adjust each one, and hands the panel, its navigation bar, the Next
 * button and a cancel command to the WizardUI container. Next and Back both call the panel's apply
 * first and move only when it returns true. The cancel command pauses the step's background tasks
 * while it asks for confirmation. It then either cancels every task and exits with CANCELLED, or
 * resumes the tasks it paused. Constructor overloads fill in no help key and the default cancel
 * message when these are not given.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install_task.BackgroundTask;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.command.Command;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;
import com.mathworks.wizard.ui.navigation.NavigationPanelBuilder;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class PanelStep extends AbstractLoggingStep {

    /**
     * Supplies the panel, title and button hooks on every visit; its apply result is the gate for
     * both Back and Next.
     */
    protected PanelUI pnlUI;
    protected final NavigationButtonFactory navButtonFactory;
    private final NavigationPanelBuilder navPanelBuilder;
    protected final WizardUI container;
    private final String name;
    private final boolean showFooterImage;
    /**
     * Private copy of the constructor's tasks; with an empty array, cancelling only asks and then
     * exits or returns.
     */
    private BackgroundTask[] tasks;
    private ExitHandler exitHandler;
    /**
     * Null means no help button is offered.
     */
    private String hlpKey = null;
    private ResourceRetriever resourceRetriever;
    /**
     * Key of the cancel confirmation message; the dialog title is always CANCEL_TITLE.
     */
    private WizardResourceKeys cancelText = WizardResourceKeys.CANCEL_TEXT;

    private PanelStep(final PanelUI pnlUI,
            final NavigationButtonFactory navButtonFactory,
            final NavigationPanelBuilder navPanelBuilder,
            final WizardUI container,
            final String name,
            final ExitHandler exitHandler, final ResourceRetriever resourceRetriever,
            final AppLogger logger,
            final boolean showFooterImage,
            final String hlpKey, final WizardResourceKeys cancelText,
            final BackgroundTask... tasks) {
        // getLoggerData is read here once, when the step is built, not on each visit.
        super(logger, pnlUI.getLoggerData());
        this.pnlUI = pnlUI;
        this.container = container;
        this.navButtonFactory = navButtonFactory;
        this.navPanelBuilder = navPanelBuilder;
        this.name = name;
        this.exitHandler = exitHandler;
        this.resourceRetriever = resourceRetriever;
        this.cancelText = cancelText;
        // Cloning keeps later changes to the caller's array from reaching this step.
        this.tasks = tasks.clone();
        this.showFooterImage = showFooterImage;
        this.hlpKey = hlpKey;
    }

    PanelStep(final PanelUI pnlUI,
            final NavigationButtonFactory navButtonFactory,
            final NavigationPanelBuilder navPanelBuilder,
            final WizardUI container,
            final String name,
            final ExitHandler exitHandler, final ResourceRetriever resourceRetriever,
            final AppLogger logger,
            final boolean showFooterImage,
            final BackgroundTask... tasks) {
        // Uses no help key and the default cancel message.
        this(pnlUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, resourceRetriever, logger,
             showFooterImage, null, WizardResourceKeys.CANCEL_TEXT, tasks);
    }

    PanelStep(final PanelUI pnlUI,
            final NavigationButtonFactory navButtonFactory,
            final NavigationPanelBuilder navPanelBuilder,
            final WizardUI container,
            final String name,
            final ExitHandler exitHandler,
            final String hlpKey, final ResourceRetriever resourceRetriever,
            final AppLogger logger,
            final boolean showFooterImage,
            final BackgroundTask... tasks) {
        // Uses the same defaults except for the help key, which in this overload comes before
        // resourceRetriever in the parameter list.
        this(pnlUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, resourceRetriever, logger,
             showFooterImage, hlpKey, WizardResourceKeys.CANCEL_TEXT, tasks);
    }

    public PanelStep(final PanelUI pnlUI,
            final NavigationButtonFactory navButtonFactory,
            final NavigationPanelBuilder navPanelBuilder,
            final WizardUI container,
            final String name,
            final ExitHandler exitHandler, final ResourceRetriever resourceRetriever,
            final AppLogger logger,
            final boolean showFooterImage,
            final BackgroundTask tasks,
			final WizardResourceKeys cancelTitleKey) {
        // The single task becomes a one-element array, paired with a caller-chosen cancel-message
        // key and no help key.
        this(pnlUI, navButtonFactory, navPanelBuilder, container, name, exitHandler, resourceRetriever, logger,
             showFooterImage, null, cancelTitleKey, tasks);
    }

    @Override
    public void reverseVisitStep(final StepCallback callback) {
        visit(callback);
    }

    @Override
    public void forwardVisitStep(final StepCallback callback) {
        visit(callback);
        // The base class's forward handling runs only after the panel has been shown.
        super.forwardVisitStep(callback);
    }

    /**
     * The call order sets the bar layout. Left-anchored buttons are Back, then any custom buttons,
     * then Next; right-anchored buttons are Cancel, then Help if present. setupContainer builds
     * the navigation panel from what has been added, so every button must be added before it, and
     * focus is requested last.
     */
    private void visit(final StepCallback callback) {
        setupBackButton(callback);
        setupCustomButtons();
        final JButton nextButton = setupNextButton(callback);
        final Command cancel = createCancelCommand();
        setupCancelButton(cancel);
        setupHelpButton();
        setupContainer(nextButton, cancel);
        requestInitialFocus(nextButton);
    }

    private Command createCancelCommand() {
        return new Command() {
               @Override
               public void execute() {
                   // Example: with three tasks where two report a successful pause, answering no
                   // resumes just those two. Answering yes cancels all three, including the one
                   // that did not pause, and then exits.
                   final String title = resourceRetriever.getResource(WizardResourceKeys.CANCEL_TITLE);
                   final String message = resourceRetriever.getResource(cancelText);
                   final Collection<BackgroundTask> runningTasks = new ArrayList<BackgroundTask>();
                   for (BackgroundTask task : tasks) {
                       if(task.pause()) {
                           runningTasks.add(task);
                       }
                   }
                   if (container.getResponseToYesNoQuestion(title, message, MessageType.QUESTION)) {
                       for (BackgroundTask task : tasks) {
                           task.cancel();
                       }
                       exitHandler.exit(ExitStatus.CANCELLED);
                   } else {
                       for (BackgroundTask runningTask : runningTasks) {
                           runningTask.resume();
                       }
                   }
               }
           };
    }

    private void requestInitialFocus(final JButton nextButton) {

        // The panel chooses which component gets focus, with the Next button offered as a
        // candidate.
        final JComponent initialFocus = pnlUI.getInitialFocus(nextButton);
        // Deferred to a later pass of the Swing event thread, so it runs after the page has been
        // handed to the container; a disabled component is left unfocused.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (initialFocus.isEnabled()) {
                    initialFocus.requestFocusInWindow();
                }
            }
        });
    }

    private void setupContainer(final JButton nextButton, final Command cancel) {
        // The navigation panel is built now from the buttons added in the earlier setup calls.
        container.showPanel(pnlUI.getPanel(), name, navPanelBuilder.buildNavigationPanel(showFooterImage),
                            nextButton, cancel, pnlUI.getTitle(), pnlUI.getAccessibleName());
    }

    private void setupHelpButton() {
        // A help button appears only when a key was given and that key resolves to non-empty text.
        if (hlpKey != null && !"".equals(resourceRetriever.getResource(hlpKey))) {
            final JButton helpButton = navButtonFactory.createHelpButton(hlpKey);
            pnlUI.configureHelpButton(helpButton);
            navPanelBuilder.addRightAnchoredButtons(helpButton);
        }
    }

    private void setupCancelButton(final Command cancel) {
        final JButton cancelButton = navButtonFactory.createCancelButton(cancel);
        // The panel may change or hide the button; NotesPanelUI, for one, hides it.
        pnlUI.configureCancelButton(cancelButton);
        navPanelBuilder.addRightAnchoredButtons(cancelButton);
    }


    private JButton setupNextButton(final StepCallback callback) {
        final JButton nextButton = createNextButton(callback);
        // Lets the panel tie Next's enabled state to its inputs, as LinuxOptionsPanelUI does.
        pnlUI.configureNextButton(nextButton);
        navPanelBuilder.addLeftAnchoredButtons(nextButton);
        return nextButton;
    }

    private JButton createNextButton(final StepCallback callback) {
        return navButtonFactory.createNextButton(new StepForwardCommand(callback));
    }

    private void setupCustomButtons() {
        final Collection<AbstractButton> customButtons = new ArrayList<AbstractButton>();
        // The panel fills the collection; if it adds nothing, no buttons sit between Back and
        // Next.
        pnlUI.addCustomButtonsInBetweenBackAndNext(navButtonFactory, customButtons);
        navPanelBuilder.addLeftAnchoredButtons(customButtons.toArray(new AbstractButton[customButtons.size()]));
    }

    private void setupBackButton(final StepCallback callback) {
        // Back also applies the panel, and the wizard stays on the page if apply returns false.
        final JButton backButton = navButtonFactory.createBackButton(new Command() {
            @Override
            public void execute() {
                if (pnlUI.apply()) {
                    callback.stepBack();
                }
            }
        });
        // The callback sets the initial enabled state, which the panel hook may then override;
        // NotesPanelUI, for example, always disables Back.
        backButton.setEnabled(callback.canStepBack());
        pnlUI.configureBackButton(backButton);
        navPanelBuilder.addLeftAnchoredButtons(backButton);
    }

    /**
     * Next's action: commits the panel through apply and steps forward only when apply returns
     * true.
     */
    private class StepForwardCommand implements Command {
        private final StepCallback callback;

        StepForwardCommand(final StepCallback callback) {
            this.callback = callback;
        }

        @Override
        public void execute() {
            if (pnlUI.apply()) {
                callback.stepForward();
            }
        }
    }


}
