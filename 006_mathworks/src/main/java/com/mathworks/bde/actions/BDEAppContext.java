package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.graphLayout.FadeLayout;

/**
 * What the editor's actions work on: the diagram in focus, the view and scroll pane that show it,
 * and the force-directed layout used to place its blocks.
 */
public interface BDEAppContext {
    Diagram getFocusDiagram();

    DiagramView getFocusView();

    DiagramScrollPane getFocusScrollPane();

    FadeLayout getFadeLayout();
}
