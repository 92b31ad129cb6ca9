/*
 * Reads each stored message as a DefaultMessage and takes its text, line number and priority from
 * it. An element of any other type makes these getters throw ClassCastException.
 */
package com.mathworks.widgets.messagepanel;

import java.util.List;

public class DefaultMessageModel extends AbstractMessageModel {
    public DefaultMessageModel() {
        super();
    }

    @SuppressWarnings("unchecked")
    public DefaultMessageModel(List messages, int lineCount) {
        super(messages, lineCount);
    }

    @Override
    public String getTextAt(int index) {
        return ((DefaultMessage) getMessageAt(index)).getText();
    }

    @Override
    public int getLineNumberAt(int index) {
        return ((DefaultMessage) getMessageAt(index)).getLineNumber();
    }

    @Override
    public int getPriorityAt(int index) {
        return ((DefaultMessage) getMessageAt(index)).getPriority();
    }

    @Override
    public Priority getModelPriority(int index) {
        // Ignores the index, so every message is drawn as a transient stripe, never as a
        // base-layer bar.
        return MessageModel.Priority.TRANSIENT_LAYER;
    }
}
