/*
 * A read-only text area given the look-and-feel's label border, colours and font, so it looks like
 * a label but can wrap lines; focus traversal always skips it.
 */
package com.mathworks.wizard.ui.components;

import com.mathworks.wizard.ui.OverridesFocusTraversalRules;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;

@SuppressWarnings("serial")
final class EditableLabel extends JTextArea implements OverridesFocusTraversalRules {
    private final boolean accessible;

    EditableLabel(final boolean lineWrap, final boolean accessible) {
        this.accessible = accessible;
        setLineWrap(lineWrap);
        setWrapStyleWord(lineWrap);
        setEditable(false);
    }

    public void setText(final String text) {
        // Each "<br>" becomes a newline in the shown text; when accessible, the accessible name
        // keeps the unconverted text, and otherwise it is cleared.
        super.setText(text.replaceAll("<br>", "\n"));

        final AccessibleContext context = getAccessibleContext();
        if (accessible) {
            context.setAccessibleName(text);
        } else {
            context.setAccessibleName("");
        }
    }

    public void updateUI() {
        super.updateUI();
        // Done in updateUI so the label styling is applied again after each look-and-feel change.
        LookAndFeel.installBorder(this, "Label.border");
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
    }

    public boolean alwaysSkipFocusTraversal() {
        return true;
    }
}
