/*
 * Reads the text, line number and priority of each stored message by casting it to DefaultMessage,
 * so every message in the list must be one.
 */
package com.mathworks.widgets.messagepanel;

import java.util.List;

/**
 * A <code>MessageModel</code> whose messages are <code>DefaultMessage</code> objects.
 */
public class DefaultMessageModel extends AbstractMessageModel {

    public DefaultMessageModel() {
        super();
    }

    public DefaultMessageModel(List messages, int lineCount) {
        super(messages, lineCount);
    }

    public String getTextAt(int index) {
        // A message of another type throws ClassCastException here, and an index outside the list
        // fails inside getMessageAt.
        return ((DefaultMessage)getMessageAt(index)).getText();
    }

    public int getLineNumberAt(int index) {
        return ((DefaultMessage)getMessageAt(index)).getLineNumber();
    }

    public int getPriorityAt(int index) {
        return ((DefaultMessage)getMessageAt(index)).getPriority();
    }
}
