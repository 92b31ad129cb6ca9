/*
 * Wraps Code Analyzer (MLint) messages as editor messages for a message panel. `update` turns each
 * MLint message into an inner `CodeAnalyzerMessage`, marks the model valid and hands the list,
 * with the pane's line count, to the superclass. Messages work out their document positions from
 * the pane only when asked. A static doc helper, shared by every instance, supplies extended help.
 * Messages with an auto fix offer a tooltip action that applies that fix to the pane.
 */
package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorTipDocHelper;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MLint;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;

public class CodeAnalyzerMessageModel extends AbstractMessageModel {

    /**
     * Static, so one helper set through `setDocHelper` serves every model; while it is null no
     * message reports extended information.
     */
    private static EditorTipDocHelper sDocHelper = null;

    private final STPBaseInterface fSyntaxPane;
    /**
     * Set to true by every `update`; callers can clear it through `setValid` and read it back with
     * `isValid`.
     */
    private boolean fValid;

    CodeAnalyzerMessageModel(final STPBaseInterface pane) {
        fSyntaxPane = pane;
    }

    /**
     * The cast requires the entry at this index to be a `CodeAnalyzerMessage`; `update` only ever
     * adds that type.
     */
    MLint.Message getMLintMessageAt(final int index) {
        return ((CodeAnalyzerMessage) super.getMessageAt(index)).getMLintMessage();
    }

    public String getTextAt(final int index) {
        return null;
    }

    public int getLineNumberAt(final int index) {
        return getMLintMessageAt(index).getLineNumber() - 1;
    }

    public int getPriorityAt(final int index) {
        return getMLintMessageAt(index).getSeverity();
    }

    public MessageModel.Priority getModelPriority(final int index) {
        return MessageModel.Priority.TRANSIENT_LAYER;
    }

    public void update(final List<MLint.Message> messages) {
        final List<EditorMessage> transformedMessages = new ArrayList<EditorMessage>(messages.size());
        for (final MLint.Message message : messages) {
            transformedMessages.add(new CodeAnalyzerMessage(message));
        }
        setValid(true);
        // The flag is set before the superclass update runs, so it is already true during that
        // update.
        super.update(transformedMessages, fSyntaxPane.getNumLines());
    }

    void setValid(final boolean isValid) {
        fValid = isValid;
    }

    boolean isValid() {
        return fValid;
    }

    void refreshMessageValidStatePainting() {
        // Notifies listeners without changing the messages, so that painting can follow a change
        // of the valid flag.
        notifyListeners();
    }

    EditorKit getSyntaxKit() {
        return fSyntaxPane.getEditorKit();
    }

    /**
     * Implementation of EditorMessage for MLint messages.
     */
    public class CodeAnalyzerMessage implements EditorMessage {

        private final MLint.Message iMessage;

        public CodeAnalyzerMessage(final MLint.Message message) {
            iMessage = message;
        }

        @Override
        public int getStartPosition() {
            try {
                // The offset is worked out from the current document on each call. The interface
                // method cannot declare the checked exception, so it is rethrown unchecked.
                return CodeAnalyzerUtilities.getStartPosition(fSyntaxPane.getDocument(), iMessage);
            } catch (final BadLocationException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Color getColor() {
            return CodeAnalyzerUtils.getColorForSeverity(iMessage.getSeverity());
        }

        public boolean dismissOnCaretUpdate() {
            return true;
        }

        @Override
        public int getLineNumber() {
            // The same one-based to zero-based shift as the model's `getLineNumberAt`.
            return iMessage.getLineNumber() - 1;
        }

        @Override
        public Icon getIcon(final int lineLength) {
            return CodeAnalyzerUtils.getSeverityIcon(iMessage, lineLength);
        }

        @Override
        public boolean isActionable() {
            return true;
        }

        @Override
        public boolean hasTooltipAction() {
            return iMessage.hasAutoFix();
        }

        @Override
        public Action getTooltipAction() {
            // Each call builds a new action bound to this message; it is offered only when
            // `hasTooltipAction` reports an auto fix.
            return new MLintFixAction(iMessage);
        }

        public boolean isTooltipActionVisible() {
            return hasTooltipAction();
        }

        @Override
        public boolean hasExtendedInformation() {
            // True only when a helper is installed and it has help for this message's tag.
            // `getExtendedInformation` depends on this check having passed.
            return (sDocHelper != null) && sDocHelper.hasExtendedHelp(getMLintMessage().getTag());
        }

        @Override
        public boolean isExtendable() {
            return true;
        }

        @Override
        public String getMessage() {
            return iMessage.getMessage();
        }

        @Override
        public int getEndPosition() {
            try {
                return CodeAnalyzerUtilities.getEndPosition(fSyntaxPane.getDocument(), iMessage);
            } catch (final BadLocationException e) {
                throw new RuntimeException(e);
            }
        }

        // because these messages are, by definition, one-line long, this will always be 1
        public int getNumberOfLines() {
            return 1;
        }

        public String getExtendedInformation() {
            assert sDocHelper != null : "Expanded messages should not " + //$NON-NLS-1$
                            "be available if there is no doc helper"; //$NON-NLS-1$
            String extendedHelp = sDocHelper.getExtendedHelp(getMLintMessage().getTag());
            // If the helper has no text for the tag, the bundle's "no expanded message" string is
            // returned instead.
            if (extendedHelp == null) {
                extendedHelp = CodeAnalyzerUtils.getBundle().getString("exmlint.noExpandedMessage"); //$NON-NLS-1$
            }
            return extendedHelp;
        }

        public boolean isStatic() {
            return true;
        }

        public MLint.Message getMLintMessage() {
            return iMessage;
        }
    }

    public static void setDocHelper(final EditorTipDocHelper docHelper) {
        sDocHelper = docHelper;
    }

    /**
     * Action that is performed when the auto fix link from an MLint message in the editor is
     * clicked.
     */
    private class MLintFixAction extends AbstractAction {

        private final MLint.Message iMessage;

        MLintFixAction(final MLint.Message message) {
            iMessage = message;
            putValue(NAME, CodeAnalyzerUtils.getBundle().getString("exmlint.fixButtonText")); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            // Applies this message's auto-fix changes to the pane that owns the model.
            CodeAnalyzerUtils.applyAutoFixes(fSyntaxPane, iMessage.getAutoFixChanges());
        }
    }
}
