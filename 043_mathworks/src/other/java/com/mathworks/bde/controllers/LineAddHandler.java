package com.mathworks.bde.controllers;

import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.PointConnectionPoint;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

// modal handler for adding lines.  This handler gets installed whenever we are adding a line.
public class LineAddHandler extends BaseDragHandler
{
    private static final Cursor DEFAULT = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor COPY_DROP = DragSource.DefaultCopyDrop;
    private static final Cursor COPY_NODROP = DragSource.DefaultCopyNoDrop;

    private Line line = null;
    private PointConnectionPoint endConnection = null;
    private ConnectionPoint startConnection = null;
    private int numberOfTimesClicked = 0;

    /**
     * Must be set before press(); press() calls createLine on it without a null check.
     */
    public void setStartConnectionPoint(ConnectionPoint startConnectionPoint)
    {
        startConnection = startConnectionPoint;
    }

    public boolean needStartConnection()
    {
        return (startConnection == null);
    }

    /**
     * The first press adds a new line from the start connection to a free point and brings it to
     * the front of the diagram; a later press moves the free end of that line.
     */
    @Override
    public void press(MouseEvent e, DiagramController dc)
    {
        ++numberOfTimesClicked;
        if (numberOfTimesClicked == 1)
        {
            endConnection = new PointConnectionPoint(e.getPoint());
            line = startConnection.createLine(endConnection);
            dc.getDiagramView().getDiagram().add(line);
            dc.getDiagramView().getDiagram().moveToFront(line);
        }
        else
            endConnection.setPoint(e.getPoint());
    }

    @Override
    public void drag(MouseEvent e, DiagramController dc)
    {
        endConnection.setPoint(dc.getMouseCurrentPoint());

        Point mouse = dc.getMouseCurrentPoint();
        DiagramElement de = DiagramElement.elementAt(
            dc.getDiagramView().getDiagram().getElements(), mouse, line);

        // The cursor signals drop or no-drop only over a block. Anywhere else it stays the
        // default.
        Cursor c = DEFAULT;
        if (de != null)
        {
            if (de instanceof Block)
            {
                if (de.canLineBeConnected(line))
                    c = COPY_DROP;
                else
                    c = COPY_NODROP;
            }
        }
        dc.getDiagramView().setCursor(c);
    }

    @Override
    public void release(MouseEvent e, DiagramController dc)
    {
        dc.getDiagramView().setCursor(DEFAULT);

        Point mouse = dc.getMouseCurrentPoint();
        DiagramElement de = DiagramElement.elementAt(
            dc.getDiagramView().getDiagram().getElements(), mouse, line);

        // if we have a successfully added line then cleanup here
        if (line.handleDrop(de) || numberOfTimesClicked == 2)
            cleanup();
    }

    @Override
    public void cleanup()
    {
        startConnection = null;
        numberOfTimesClicked = 0;
    }

}
