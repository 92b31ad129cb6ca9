/*
 * Wraps one button whose action is swapped between a run action and a cancel action. Clicking
 * while running switches the button to the cancel action at once. Clicking cancel relabels it with
 * the canceling text, disables it and calls terminate. The caller calls setReadyToCancel to enable
 * cancelling and setReadyToRun when the task ends. The size is fixed at construction, so swapping
 * labels does not resize the button.
 */
package com.mathworks.toolbox.slproject.project.util.termination;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button that can be used to toggle between two modes; a ready-to-run state and a ready-to-cancel state.
 */
public class CancellableActionButton implements ComponentBuilder
{
    private final JButton fButton;
    private final Action fRunAction;
    private final CancelAction fCancelAction;

    public CancellableActionButton(final Action runAction, final TriggerablePollTerminator terminator)
    {
        fRunAction = runAction;
        fCancelAction = new CancelAction(terminator);

        fButton = new MJButton(fRunAction);
        // Listeners added with addActionListener stay when setAction runs, so this also fires on
        // cancel clicks, where it sets the action already in place.
        fButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The cancel action is still disabled from setReadyToRun, so the button shows a
                // disabled Cancel until setReadyToCancel enables it.
                fButton.setAction(fCancelAction);
            }
        });

        fixButtonSize();
    }

    /**
     * Fix the button size by setting its minimum and maximum to the larger of the cancelling and ready-to-run sizes.
     */
    private void fixButtonSize()
    {
        // The canceling label is measured first; setCancelling(true) also disables the action,
        // which setReadyToRun then leaves disabled while restoring the run action.
        fButton.setAction(fCancelAction);
        fCancelAction.setCancelling(true);
        final Dimension cancelSize = fButton.getPreferredSize();
        setReadyToRun();
        final Dimension runSize = fButton.getPreferredSize();
        // Only widths decide, and the wider size's height comes along: cancel 90x24 against run
        // 70x24 gives 90x24.
        final Dimension biggest = cancelSize.width > runSize.width ? cancelSize : runSize;

        fButton.setMinimumSize(biggest);
        fButton.setMaximumSize(biggest);
    }

    public void setReadyToRun()
    {
        fButton.setAction(fRunAction);
        fCancelAction.setEnabled(false);
        fCancelAction.setCancelling(false);
    }

    public void setReadyToCancel()
    {
        fButton.setAction(fCancelAction);
        fCancelAction.setEnabled(true);
        // The label is reset so a button that showed the canceling text reads Cancel again.
        fCancelAction.setCancelling(false);
    }

    public void setEnabled(final boolean enabled)
    {
        // Only the run action changes; the cancel action's state is set by setReadyToRun,
        // setReadyToCancel and setCancelling.
        fRunAction.setEnabled(enabled);
    }

    public JButton getComponent()
    {
        return fButton;
    }

    /**
     * The cancellable button's cancel action.
     */
    private static class CancelAction extends AbstractAction
    {
        private static final String CANCEL_STRING = SlProjectResources.getString("ui.button.cancel");
        private static final String CANCELING_STRING = SlProjectResources.getString("ui.button.canceling");

        private final TriggerablePollTerminator fTerminator;

        CancelAction(final TriggerablePollTerminator terminator)
        {
            super(CANCEL_STRING);

            fTerminator = terminator;
        }

        public void setCancelling(final boolean isCancelling)
        {
            // Changing NAME relabels any button bound to this action.
            putValue(NAME, isCancelling ? CANCELING_STRING : CANCEL_STRING);

            // Passing false does not re-enable the action, which is why setReadyToCancel calls
            // setEnabled(true) itself.
            if (isCancelling) {
                setEnabled(false);
            }
        }

        public void actionPerformed(final ActionEvent e)
        {
            // Disabling before terminate keeps the button from being clicked again while
            // termination, which may be asynchronous, is pending.
            setCancelling(true);
            fTerminator.terminate();
        }
    }
}
