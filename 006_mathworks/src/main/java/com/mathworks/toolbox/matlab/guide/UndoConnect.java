package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.toolbox.matlab.guide.palette.LOGlueWrapper;

import java.util.Vector;

/**
 * A connection made (connect true) or taken away between two controls: undo takes the glue
 * wrappers out of the layout and detaches their listeners, redo puts them back; for a connection
 * taken away it is the other way round.
 */
class UndoConnect implements UndoableEdit
{
    private final LayoutArea fLayout;
    private final boolean fConnect;
    private final LOGlueWrapper[] fGlue;

    UndoConnect(LayoutArea layout, boolean connect, Vector glueWrappers)
    {
        fLayout = layout;
        fConnect = connect;
        fGlue = (LOGlueWrapper[])glueWrappers.toArray(new LOGlueWrapper[0]);
    }

    public String getName()
    {
        return "Connect";
    }

    public void undo()
    {
        apply(!fConnect);
    }

    public void redo()
    {
        apply(fConnect);
    }

    private void apply(boolean connect)
    {
        for (LOGlueWrapper glue : fGlue)
        {
            if (connect)
            {
                glue.reconnect();
                fLayout.addWrapper(glue, -1, true);
            }
            else
            {
                glue.disconnect();
                fLayout.removeWrapper(glue, true);
            }
        }
        fLayout.fireContentChangedEvent();
        fLayout.repaint();
    }
}
