package com.mathworks.matlab.api.editor;

import javax.swing.Action;
import javax.swing.Icon;
import java.awt.Color;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorMessage (in no part): one
 * message an editor shows at a place in its text, with its marker colour and icon and an optional action.
 * Called members only; the part's code analyzer and coder messages implement it.
 */
public interface EditorMessage {
    String getMessage();

    int getLineNumber();

    int getStartPosition();

    int getEndPosition();

    Color getColor();

    Icon getIcon(int lineLength);

    boolean isActionable();

    boolean hasTooltipAction();

    Action getTooltipAction();

    boolean hasExtendedInformation();

    String getExtendedInformation();

    boolean isExtendable();

    /** The number of lines the message spans. */
    int getNumberOfLines();

    /** Whether the message stays while the text is edited (not one of a transient layer). */
    boolean isStatic();
}
