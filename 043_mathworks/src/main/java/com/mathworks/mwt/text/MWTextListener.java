package com.mathworks.mwt.text;

/** Told of changes to a text model: text inserted, deleted or changed, styles, lines, commands. */
public interface MWTextListener extends java.util.EventListener {
    void textInserted(MWTextEvent e);

    void textDeleted(MWTextEvent e);

    void textChanged(MWTextEvent e);

    void styleChanged(MWTextEvent e);

    void lineChange(MWTextEvent e);

    void commandStarted(MWTextEvent e);

    void commandEnded(MWTextEvent e);
}
