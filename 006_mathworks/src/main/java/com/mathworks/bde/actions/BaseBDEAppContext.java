package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.graphLayout.FadeLayout;

/** The context of one diagram shown in one view: the focus never moves; one layout per context. */
public class BaseBDEAppContext implements BDEAppContext {
    private final Diagram fDiagram;
    private final DiagramView fView;
    private final DiagramScrollPane fScrollPane;
    private final FadeLayout fLayout = new FadeLayout();

    public BaseBDEAppContext(Diagram diagram, DiagramView view, DiagramScrollPane scrollPane) {
        fDiagram = diagram;
        fView = view;
        fScrollPane = scrollPane;
    }

    public Diagram getFocusDiagram() {
        return fDiagram;
    }

    public DiagramView getFocusView() {
        return fView;
    }

    public DiagramScrollPane getFocusScrollPane() {
        return fScrollPane;
    }

    public FadeLayout getFadeLayout() {
        return fLayout;
    }
}
