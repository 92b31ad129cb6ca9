/*
 * Builds Swing editor actions that move the caret between editor messages, and one that shows the
 * messages at the caret as a tooltip. The next and previous actions either use a message model
 * fixed when they are created or, when none was given, fetch the active layer's model from the
 * editor's message panel each time they run. Both scan the model by index and wrap around to the
 * first or last message when no message lies beyond the caret. Each jump sets a client property on
 * the active text component before it moves the caret, so code that reacts to the move can tell it
 * came from this navigation. The open-message wrapper also registers its action with the editor's
 * key-binding manager.
 */
package com.mathworks.widgets.text.layer;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPMessagePanel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * Custom layer line-hop actions for paging through {@link EditorMessage}s.
 */
public class LayerActions
{
    public static final String NEXT_USAGE_ACTION = "next-message"; //$NON-NLS-1$
    public static final String PREVIOUS_USAGE_ACTION = "previous-message"; //$NON-NLS-1$
    public static final String MESSAGE_OPEN_ACTION = "open-mlint-message"; //$NON-NLS-1$

    /**
     * Client property key that goToMessage sets to true on the active text component just before
     * it moves the caret.
     */
    public static final String CARET_MOVED_BY_GO_TO_MESSAGE_ACTION = "layeractions.gotomessage";

    private LayerActions()
    {
    }

    /**
     * Creates a {@code BaseAction} to go to the previous message in a text document, using the model of the
     * active layer.
     */
    public static BaseAction createGoToPreviousAction()
    {
        // A null model makes the action look up the active layer's model again on every
        // invocation, so it follows whichever layer is active at that moment.
        return createGoToPreviousAction(null);
    }

    /**
     * A non-null model pins the action to that model, whatever layer is active.
     */
    public static BaseAction createGoToPreviousAction(MessageModel<EditorMessage> model)
    {
        return new GoToPreviousMessageAction(model);
    }

    public static BaseAction createGoToNextAction()
    {
        return createGoToNextAction(null);
    }

    public static BaseAction createGoToNextAction(MessageModel<EditorMessage> model)
    {
        return new GoToNextMessageAction(model);
    }

    public static Action createOpenMessageAction()
    {
        return new OpenMessageAction();
    }

    /**
     * An {@link Action} that trigger an mlint-message menu item popup
     */
    public static Action createOpenMessageMenuItemAction()
    {
        return new OpenMessageActionWrapper();
    }

    private static class GoToPreviousMessageAction extends BaseAction
    {
        private final MessageModel<EditorMessage> fModel;

        private GoToPreviousMessageAction(MessageModel<EditorMessage> model)
        {
            super(PREVIOUS_USAGE_ACTION);

            fModel = model;
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            // The action assumes its target text component implements STPBaseInterface; any other
            // component causes a ClassCastException.
            final STPBaseInterface stpbi = (STPBaseInterface) target;
            goBackward(stpbi, fModel == null ? getActiveModel(stpbi) : fModel);
        }
    }

    private static class GoToNextMessageAction extends BaseAction
    {
        private final MessageModel<EditorMessage> fModel;

        private GoToNextMessageAction(MessageModel<EditorMessage> model)
        {
            super(NEXT_USAGE_ACTION);
            fModel = model;
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            final STPBaseInterface stpbi = (STPBaseInterface) target;
            goForward(stpbi, fModel == null ? getActiveModel(stpbi) : fModel);
        }
    }

    /**
     * Jumps to the first message, in index order, whose start is strictly after the caret; for
     * example, with the caret at 10 and messages starting at 5, 10 and 20, it goes to 20, because
     * 10 is not greater than 10. A null model does nothing.
     */
    private static void goForward(final STPBaseInterface stpbi, final MessageModel<EditorMessage> model)
    {
        final int cursorPos = stpbi.getCaretPosition();
        if (model == null) {
            return;
        }
        boolean visited = false;
        for (int i = 0; i < model.getMessageCount(); i++) {
            final EditorMessage message = model.getMessageAt(i);
            if (message.getStartPosition() > cursorPos) {
                goToMessage(message, stpbi);
                visited = true;
                break;
            }
        }
        // No message starts after the caret, so the search wraps to index 0; an empty model leaves
        // the caret where it is.
        if (!visited && model.getMessageCount() > 0) {
            goToMessage(model.getMessageAt(0), stpbi);
        }
    }

    private static MessageModel<EditorMessage> getActiveModel(STPBaseInterface stpbi)
    {
        // Returns null when the editor has no message panel, and goForward and goBackward then
        // return without moving the caret.
        final STPMessagePanel result = ((MWEditorUI)ExtUtilities.getExtEditorUI(stpbi.getActiveTextComponent())).getMessagePanel();
        // get the message panel, then the model for the active layer
        return result != null ? (result.getActiveModel()) : null;
    }

    /**
     * Scans from the last index down for the first message whose end is strictly before the caret;
     * for example, with the caret at 15 and messages spanning 3–8 and 12–18, the second is skipped
     * because 18 is not less than 15, so the caret goes to 3.
     */
    private static void goBackward(final STPBaseInterface stpbi, final MessageModel<EditorMessage> model)
    {
        final int cursorPos = stpbi.getCaretPosition();
        if (model == null) {
            return;
        }
        boolean visited = false;
        for (int i = model.getMessageCount() - 1; i >= 0; i--) {
            final EditorMessage message = model.getMessageAt(i);
            // Testing the end position rather than the start skips a message that contains the
            // caret, so the action always goes to an earlier message.
            if (message.getEndPosition() < cursorPos) {
                goToMessage(message, stpbi);
                visited = true;
                break;
            }
        }
        // Wraps to the last message when none ends before the caret; an empty model does nothing.
        if (!visited && model.getMessageCount() > 0) {
            goToMessage(model.getMessageAt(model.getMessageCount() - 1), stpbi);
        }
    }

    private static void goToMessage(EditorMessage message, STPBaseInterface stpbi)
    {
        final int pos = message.getStartPosition();
        // The flag is set before the caret moves, so anything that reacts to the move can already
        // read it.
        stpbi.getActiveTextComponent().putClientProperty(CARET_MOVED_BY_GO_TO_MESSAGE_ACTION, true);
        // Passing the same position twice selects an empty range, which leaves the caret at the
        // message start with nothing selected.
        stpbi.selectAndCenterIfNotVisible(pos, pos);
    }

    private static class OpenMessageAction extends BaseAction
    {
        private OpenMessageAction()
        {
            super(MESSAGE_OPEN_ACTION);
        }

        @Override
        public void actionPerformed(ActionEvent e, JTextComponent target)
        {
            // getMessagesAtCaret looks at the range from caret−1 to the caret, clamped at 0, so a
            // message that ends right at the caret still counts.
            final List<? extends EditorMessage> messages = LayerUtils.getMessagesAtCaret(target);

            //Do nothing if there are no messages, do not overwrite existing tool tip
            if (!messages.isEmpty()) {
                final MWToolTipSupport tips = (MWToolTipSupport) ExtUtilities.getExtEditorUI(target).getToolTipSupport();
                tips.makeOrExpandTip(messages, target);
            }
        }
    }

    private static class OpenMessageActionWrapper extends ChildAction
    {
        private OpenMessageActionWrapper()
        {
            // The parent is a new OpenMessageAction, and its Action.NAME value is the key under
            // which this wrapper is registered.
            super(new OpenMessageAction());

            final String name = (String)getParent().getValue(Action.NAME);
            // Each construction registers the wrapper in the "MATLABEditor" binding set.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", name, this);
        }
    }
}
