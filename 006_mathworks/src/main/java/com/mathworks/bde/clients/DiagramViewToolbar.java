package com.mathworks.bde.clients;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.DeleteAction;
import com.mathworks.bde.actions.LayoutAction;
import com.mathworks.bde.actions.ZoomInAction;
import com.mathworks.bde.actions.ZoomOutAction;
import com.mathworks.bde.actions.ZoomToFitAction;
import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.mwswing.MJToolBar;

/** The tool bar of a diagram client: zoom in, zoom out, zoom to fit, lay out, delete. */
public class DiagramViewToolbar extends MJToolBar {
    private final DiagramScrollPane fPane;

    public DiagramViewToolbar(BDEAppContext context, DiagramScrollPane pane) {
        fPane = pane;
        setFloatable(false);
        add(new ZoomInAction(context));
        add(new ZoomOutAction(context));
        add(new ZoomToFitAction(context));
        addSeparator();
        add(new LayoutAction(context));
        add(new DeleteAction(context));
    }

    public DiagramScrollPane getDiagramPane() {
        return fPane;
    }
}
