/*
 * Builds the Swing actions for code analyzer messages: apply a message's auto-fix, suppress one
 * message, suppress a message throughout the file, or disable it in the active configuration. Each
 * action comes in two forms. The binding form has no message and, when run, looks one up from the
 * caret of the target text component. The menu form wraps a BaseAction in a ChildAction that
 * registers itself with the MATLAB editor key bindings. The auto-fix and suppress-this menu forms
 * also take a message, which labels the menu item and stays bound to the action.
 */
package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseAction;

public class CodeAnalyzerActions {

    /**
     * Supplies the pattern for the suppress-this menu label, looked up with SUPPRESS_THIS_STRING.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    public static final String MLINT_AUTO_FIX_ACTION = "mlint-fix-action";
    public static final String SUPPRESS_ALL_IN_FILE_ACTION = "mlint-suppressAll-action";
    public static final String DISABLE_ALL_MESSAGES_ACTION = "mlint-disableAll-action";
    public static final String SUPPRESS_THIS_MESSAGE_ACTION = "mlint-suppressThis-action";

    private static final String SUPPRESS_THIS_STRING = "mkit.mlint.ignore";

    private CodeAnalyzerActions() {
    }

    public static CodeAnalyzerMessageMenuAction createAutoFixMenuAction(MLint.Message message) {
        return new AutoFixActionWrapper(new AutoFixAction(message), message);
    }

    public static BaseAction createAutoFixBindingAction() {
        return new AutoFixAction();
    }

    public static CodeAnalyzerMessageMenuAction createDisableAllMenuAction() {
        return new CodeAnalyzerMessageMenuAction(new DisableMessageAction());
    }

    public static BaseAction createDisableAllBindingAction() {
        return new DisableMessageAction();
    }

    public static CodeAnalyzerMessageMenuAction createSuppressAllMenuAction() {
        return new CodeAnalyzerMessageMenuAction(new SuppressAllInFileAction());
    }

    public static BaseAction createSuppressAllBindingAction() {
        return new SuppressAllInFileAction();
    }

    public static CodeAnalyzerMessageMenuAction createSuppressThisMenuAction(MLint.Message message) {
        return new SuppressThisMessageActionWrapper(new SuppressThisMLintMessageAction(message), message);
    }

    public static BaseAction createSuppressThisBindingAction() {
        return new SuppressThisMLintMessageAction();
    }

    /**
     * Used by every action without a bound message; a null result makes the calling action do
     * nothing.
     */
    private static MLint.Message getMessage(JTextComponent textComponent) {
        return CodeAnalyzerUtils.getFirstOrFirstAutoFixableMessage(textComponent);
    }

    // Inner classes specifying all the different actions and wrappers needed

    public static class CodeAnalyzerMessageMenuAction extends ChildAction {

        /**
         * The key binding is registered under the wrapped action's NAME, e.g. "mlint-fix-action",
         * so the menu item and the plain binding action share one entry.
         */
        private CodeAnalyzerMessageMenuAction(BaseAction baseAction) {
            super(baseAction);
            String actionName = (String) baseAction.getValue(Action.NAME);
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    "MATLABEditor",
                    actionName,
                    this);
        }
    }

    private static class AutoFixActionWrapper extends CodeAnalyzerMessageMenuAction {

        private AutoFixActionWrapper(BaseAction action, MLint.Message message) {
            super(action);
            // With a null message the wrapper keeps the wrapped action's name and enabled state.
            if (message != null) {
                if (message.hasAutoFix()) {
                    ActionUtils.setName(this, message.getAutoFixMessage(), false);
                }
                // A message without an auto-fix keeps its default label but shows as a disabled
                // item.
                setEnabled(message.hasAutoFix());
            }
        }
    }

    private static class SuppressThisMessageActionWrapper extends CodeAnalyzerMessageMenuAction {

        private SuppressThisMessageActionWrapper(BaseAction action, MLint.Message message) {
            super(action);
            if (message != null) {
                // The message is truncated first, then substituted into the bundle pattern to form
                // the label.
                String formattedMessage = MessageFormat.format(BUNDLE.getString(SUPPRESS_THIS_STRING), CodeAnalyzerUtils.truncateMessage(message));
                ActionUtils.setName(this, formattedMessage, false);
            }
        }
    }

    private static class AutoFixAction extends BaseAction {

        /**
         * Set only for menu actions; when non-null it takes precedence over the caret lookup in
         * actionPerformed.
         */
        private final MLint.Message fBoundMessage;

        private AutoFixAction() {
            this(null);
        }

        private AutoFixAction(MLint.Message boundMessage) {
            super(MLINT_AUTO_FIX_ACTION);
            fBoundMessage = boundMessage;
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            final MLint.Message message = fBoundMessage != null ? fBoundMessage : getMessage(target);
            // Does nothing when there is no message or it has no auto-fix; the target must
            // implement STPBaseInterface or the cast fails.
            if (message != null && message.hasAutoFix()) {
                CodeAnalyzerUtils.applyAutoFixes((STPBaseInterface) target, message.getAutoFixChanges());
            }
        }
    }

    private static class DisableMessageAction extends BaseAction {

        DisableMessageAction() {
            super(DISABLE_ALL_MESSAGES_ACTION);
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            try {
                final MLint.Message message = getMessage(target);
                // Goes through isMessageDisableable, so nothing happens when the active
                // configuration is read-only.
                if (message != null && isMessageDisableable(message)) {
                    CodeAnalyzerUtils.disableMessage(message.getTag());
                }
            } catch (IOException e) {
                // An IOException is reported in an error dialog with no parent component, naming
                // the active configuration's file.
                CodeAnalyzerUtils.showErrorDialog(null, "mlint.msg.problemSaving",
                        MLintPrefsUtils.getActiveConfiguration().getFile(), e);
            }
        }
    }

    private static class SuppressAllInFileAction extends BaseAction {

        SuppressAllInFileAction() {
            super(SUPPRESS_ALL_IN_FILE_ACTION);
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            final MLint.Message message = getMessage(target);
            // Unlike disabling, suppression checks only the message itself, not whether the
            // configuration is read-only; the caret position tells suppressAllMessages where in
            // the text to act.
            if (message != null && CodeAnalyzerUtils.isSupressableOrDisableable(message)) {
                CodeAnalyzerUtils.suppressAllMessages(message.getTag(), target, target.getCaretPosition());
            }
        }
    }

    private static class SuppressThisMLintMessageAction extends BaseAction {

        private final MLint.Message fBoundMessage;

        SuppressThisMLintMessageAction() {
            this(null);
        }

        SuppressThisMLintMessageAction(MLint.Message boundMessage) {
            super(SUPPRESS_THIS_MESSAGE_ACTION);
            fBoundMessage = boundMessage;
        }

        @Override
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            // Same choice as AutoFixAction: the bound message wins, otherwise the message is
            // looked up from the target's caret.
            final MLint.Message message = fBoundMessage != null ? fBoundMessage : getMessage(target);
            if (message != null && CodeAnalyzerUtils.isSupressableOrDisableable(message)) {
                CodeAnalyzerUtils.suppressMessage(message.getTag(), target, target.getCaretPosition());
            }
        }
    }

    /**
     * True only when the message is suppressible or disableable and the active configuration is
     * not read-only.
     */
    public static boolean isMessageDisableable(MLint.Message message) {
        return CodeAnalyzerUtils.isSupressableOrDisableable(message) &&
                !MLintPrefsUtils.getActiveConfiguration().isReadOnly();
    }

}
