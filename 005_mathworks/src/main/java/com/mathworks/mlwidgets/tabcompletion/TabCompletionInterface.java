package com.mathworks.mlwidgets.tabcompletion;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * What a text component gives tab completion: the component, where the completed text starts,
 * and how it handles keys and the plain Tab.
 */
public interface TabCompletionInterface {
    JTextComponent getComponent();

    /** @return the offset before which completion does not look for the word */
    int getTabCompletionStartOffset();

    JScrollPane getScrollPane();

    void processKey(KeyEvent event);

    boolean isTabCompletionEnabled();

    /** @return the action Tab runs when completion is off */
    ActionListener getDefaultInsertTabAction();

    /** @return true while an input method composes text */
    boolean isComposing();

    void tabCompletionStarted();
}
