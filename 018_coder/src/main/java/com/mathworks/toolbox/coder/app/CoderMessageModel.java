/*
 * Holds editor messages built from a LayerMarkList. initModel asks the EditorMessageFactory for
 * one message per mark, in mark order, stores them and notifies listeners, after which the getters
 * index into that list. One factory labels each message with a generic resource string and a line
 * number; the other uses the text of the BuildError at the same index. AbstractCoderEditorMessage
 * takes positions from the mark pair and returns fixed defaults for everything else.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.InvalidMarkException;

/**
 * Data model for the {@link AbstractCoderMessageBarContributor}.
 */
public final class CoderMessageModel extends AbstractMessageModel {

    private final List<EditorMessage> fMessages;
    private final EditorMessageFactory fMessageFactory;
    //initialized by initModel()
    private LayerMarkList/*!null*/ fMarkModel;
    /**
     * Null until setPriority is called; the same value is returned for every index.
     */
    private MessageModel.Priority fPriority;

    /**
     * Access to the properties encoded by a mark, whose meaning depends on
     * the layer using them.
     */
    public interface LayerMarkCallback {
        String getMessageText(final String key, final int errorCode);
        int getLineNumber(final int line);

    }


    /**
     * Builds the editor message for a single mark of a layer.
     *
     * @see GenericMarkPairMessageFactory
     * @see BuildErrorMessageFactory
     */
    public interface EditorMessageFactory {
        EditorMessage buildEditorMessage(LayerMarkList markModel, int index);
    }

    public static class GenericMarkPairMessageFactory implements EditorMessageFactory {
        /**
         * The label is fetched once per factory instance, when the factory is created.
         */
        private final String fLabelString = CoderResources.getString(RES_GENERIC_MESSAGE_LABEL);
        private final STPInterface fStp;

        public GenericMarkPairMessageFactory(final STPInterface stp) {
            fStp = stp;
        }

        public EditorMessage buildEditorMessage(final LayerMarkList markModel, final int index) {

            return new AbstractCoderEditorMessage(markModel.get(index), fStp){

                @Override
                public String getMessage() {
                    // getLineNumber is not overridden here, so the base value 0 follows the label.
                    return fLabelString + getLineNumber();
                }
            };
        }
    }

    public static class BuildErrorMessageFactory implements EditorMessageFactory {
        private final STPInterface fStp;
        private final List<BuildError> fErrors;

        public BuildErrorMessageFactory(final STPInterface stp, final List<BuildError> errors) {
            fStp = stp;
            // The error list is matched to the marks by index, so it needs at least as many
            // entries as there are marks. A shorter list makes fErrors.get throw
            // IndexOutOfBoundsException when initModel builds that message.
            fErrors = errors;
        }

        public EditorMessage buildEditorMessage(final LayerMarkList markModel, final int index) {

            return new AbstractCoderEditorMessage(markModel.get(index), fStp){
                // The error is looked up once, when the message is built, not each time getMessage
                // is called.
                private final BuildError fError = fErrors.get(index);


                @Override
                public String getMessage() {
                    return fError.getMessage();
                }
            };
        }
    }



    private abstract static class AbstractCoderEditorMessage implements EditorMessage {

        private final MarkPair fPair;
        private final STPInterface fStp;

        protected AbstractCoderEditorMessage(final MarkPair pair, final STPInterface stp) {
            fPair = pair;
            fStp = stp;
        }

        public int getStartPosition() {
            // An invalid mark reports offset 0 instead of throwing.
            try {
                return fPair.getStartOffset();
            } catch (InvalidMarkException e) {
                return 0;
            }
        }

        public int getEndPosition() {
            try {
                return fPair.getEndOffset();
            } catch (InvalidMarkException e) {
                return 0;
            }
        }

        /**
         * Number of lines between the start and end positions; 0 if both are
         * on the same line.
         */
        public int getNumberOfLines() {
            try {
                return fStp.getLineFromPos(getEndPosition())
                    - fStp.getLineFromPos(getStartPosition());
            } catch (BadLocationException e) {
                return 0;
            }
        }

        /**
         * Always 0 by default.
         */
        public int getLineNumber() {
            return 0;
        }

        /**
         * Subclasses only need to implement getMessage; the remaining methods
         * return defaults.
         */
        public Color getColor() {
            return null;
        }

        public boolean dismissOnCaretUpdate() {
            return false;
        }

        public Icon getIcon(final int size) {
            return null;
        }

        public boolean isActionable() {
            return false;
        }

        public boolean hasTooltipAction() {
            return false;
        }

        public Action getTooltipAction() {
            return null;
        }

        public boolean isTooltipActionVisible() {
            return false;
        }

        public boolean isExtendable() {
            return false;
        }

        public boolean hasExtendedInformation() {
            return false;
        }

        public String getExtendedInformation() {
            return null;
        }

        public boolean isStatic() {
            return false;
        }
    }

    private static final String RES_GENERIC_MESSAGE_LABEL = "wfa.msg.label";

    /**
     * @param messageFactory factory used to build the {@link EditorMessage}
     *                       for each mark of the layer.
     */
    public CoderMessageModel(final EditorMessageFactory messageFactory) {
        fMessages = new ArrayList<EditorMessage>();
        fMessageFactory = messageFactory;
    }

    /**
     * Builds all messages at once, so the model is ready without a separate initModel call.
     */
    public CoderMessageModel(final EditorMessageFactory messageFactory, final LayerMarkList markModel) {
        this( messageFactory);
        initModel( markModel);
    }


    public void initModel(final LayerMarkList markModel) {
        // Clearing first means a repeated call replaces the messages rather than appending to
        // them.
        fMessages.clear();
        fMarkModel = markModel;

        for (int ii = 0; ii < fMarkModel.size(); ii++) {
            EditorMessage eMessage = fMessageFactory.buildEditorMessage(fMarkModel, ii);
            fMessages.add(eMessage);
        }
        // Listeners are notified once, after the whole list has been rebuilt.
        notifyListeners();
    }


    public int getMessageCount() {
        return fMessages.size();
    }

    public void setPriority(final MessageModel.Priority priority) {
        fPriority = priority;
    }

    public String getLayerNameAt(final int ii) {
        // Read from the mark rather than the message; this relies on messages and marks sharing
        // the same index.
        return fMarkModel.get(ii).getLayerName();
    }


    public EditorMessage getMessageAt(final int ii) {
        return fMessages.get(ii);
    }

    public String getTextAt(final int ii) {
        return getMessageAt(ii).getMessage();
    }

    public int getLineNumberAt(final int ii) {
        return getMessageAt(ii).getLineNumber();
    }

    public int getPriorityAt(final int ii) {
        // Each message's priority is its own index: the first message gets 0, the second 1.
        return ii;
    }

    public MessageModel.Priority getModelPriority(final int ii) {
        return fPriority;
    }
}
