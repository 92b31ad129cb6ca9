package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.undo.UndoableEdit;

import java.util.Vector;

/**
 * A change of the figure's own properties (its size, from a drag of the layout's corner): undo
 * gives the layout area back the properties it had when the edit was made, redo the new ones, the
 * last of the pairs recorded.
 */
public class UndoFigure implements UndoableEdit
{
    private final LayoutArea fLayout;
    private final Object[] fBefore;
    private final Object[] fAfter;

    public UndoFigure(LayoutArea layout, Vector pairs)
    {
        fLayout = layout;
        fBefore = layout.getProperties();
        fAfter = pairs.isEmpty() ? null : (Object[])pairs.lastElement();
    }

    public String getName()
    {
        return "Resize";
    }

    public void undo()
    {
        fLayout.setProperties(fBefore);
        fLayout.fireContentChangedEvent();
        fLayout.repaint();
    }

    public void redo()
    {
        fLayout.setProperties(fAfter);
        fLayout.fireContentChangedEvent();
        fLayout.repaint();
    }
}
