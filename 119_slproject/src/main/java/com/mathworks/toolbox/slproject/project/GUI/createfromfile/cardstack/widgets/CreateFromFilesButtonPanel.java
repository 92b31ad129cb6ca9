/*
 * Builds the bottom button row of a card-stack wizard page in one of three forms: Next only, Back
 * and Next, or Back and Finish. Back and Next call previous and next on the given controller, and
 * Finish runs a Runnable supplied by the caller. Each button gets its label and behaviour from one
 * action that wraps a Runnable, and all buttons are laid out once in the constructor. getComponent
 * then returns that single panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.cards.controller.CardStackController;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * General class for creating a panel holding buttons to go to the next/previous panel.
 */
public class CreateFromFilesButtonPanel implements ComponentBuilder {

    public static final String HELP_LOCATION_STRING = "new_project_from_model";

    public static final String FINISH_BUTTON_NAME = "CreateFromFiles_FinishButton";

    public static final String BACK_BUTTON_NAME = "CreateFromFiles_BackButton";

    public static final String NEXT_BUTTON_NAME = "CreateFromFiles_NextButton";

    private static final String FINISH_BUTTON_TEXT = SlProjectResources.getString("ui.button.finish");

    private static final String NEXT_BUTTON_TEXT = SlProjectResources.getString("ui.button.next");

    private static final String BACK_BUTTON_TEXT =  SlProjectResources.getString("ui.button.back");

    private final JPanel fMainPanel;

    /**
     * Private, so panels are made only through the three factory methods, each of which fixes the
     * button set and its order.
     */
    private CreateFromFilesButtonPanel(final JButton[] buttons) {
        // The first button group is given an empty array, so every button goes into the second
        // group in the order given, e.g. Back before Finish.
        fMainPanel = ButtonLayouts.createSplitPanelForDialogBottom(new JButton[0], buttons);
    }

    /**
     * Used for the first page, where there is nothing to go back to.
     */
    public static CreateFromFilesButtonPanel createFirstButtonPanel(final CardStackController controller) {
        final JButton nextButton = createNextButton(controller);

        return new CreateFromFilesButtonPanel(new JButton[]{nextButton});
    }

    public static CreateFromFilesButtonPanel create(final CardStackController controller) {
        final JButton backButton = createBackButton(controller);
        final JButton nextButton = createNextButton(controller);

        return new CreateFromFilesButtonPanel(new JButton[]{backButton, nextButton});
    }

    /**
     * The runnable must not be null, because a click runs it without a check.
     */
    public static CreateFromFilesButtonPanel createFinalButtonPanel(final CardStackController controller,
                                                                    final Runnable runnable) {
        final JButton backButton = createBackButton(controller);
        final JButton finishButton = createFinishButton(runnable);

        return new CreateFromFilesButtonPanel(new JButton[]{backButton, finishButton});
    }

    private static JButton createFinishButton(final Runnable runnable) {
        return createButton(FINISH_BUTTON_TEXT, FINISH_BUTTON_NAME, runnable);
    }

    private static JButton createNextButton(final CardStackController controller) {
        return createButton(NEXT_BUTTON_TEXT, NEXT_BUTTON_NAME, new Runnable() {
            @Override
            public void run() {
                controller.next();
            }
        });
    }

    private static JButton createBackButton(final CardStackController controller) {
        return createButton(BACK_BUTTON_TEXT, BACK_BUTTON_NAME, new Runnable() {
            @Override
            public void run() {
                controller.previous();
            }
        });
    }

    /**
     * setAction applies the action's name as the button text; the name becomes the component name
     * that identifies the button.
     */
    private static JButton createButton(final String text, final String name, final Runnable runnable) {
        final JButton button = new MJButton();
        button.setAction(new DefaultButtonAction(text, runnable));
        button.setName(name);
        // This must come after setAction, because Swing copies the action's short description into
        // the tooltip when the action is set; clearing it here leaves the button without a
        // tooltip.
        button.setToolTipText(null);

        return button;
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    /**
     * Adapts a Runnable to a Swing action whose name is the button label, so the button text and
     * click behaviour come from one object.
     */
    private static class DefaultButtonAction extends MJAbstractAction {

        private final Runnable fRunnable;

        DefaultButtonAction(final String text, final Runnable runnable) {
            super(text);
            fRunnable = runnable;
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // The Runnable runs on whichever thread delivers the event, which is the Swing event
            // thread for a button click.
            fRunnable.run();
        }
    }
}
