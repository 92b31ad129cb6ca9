package com.mathworks.bde.components;

import com.mathworks.bde.actions.DeleteElementAction;
import com.mathworks.bde.actions.MoveElementToBackAction;
import com.mathworks.bde.actions.MoveElementToFrontAction;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.mwswing.MJPopupMenu;

import javax.swing.JFrame;

/** The context menu of a line: delete it, or move it to the front or back. */
public class LineUI extends BDEUI {
    private final Line fLine;

    public LineUI(Line line) {
        fLine = line;
    }

    public boolean populateContextSensitiveMenu(MJPopupMenu menu, DiagramView view, JFrame frame) {
        menu.add(new DeleteElementAction(fLine));
        menu.addSeparator();
        menu.add(new MoveElementToFrontAction(fLine));
        menu.add(new MoveElementToBackAction(fLine));
        return true;
    }
}
