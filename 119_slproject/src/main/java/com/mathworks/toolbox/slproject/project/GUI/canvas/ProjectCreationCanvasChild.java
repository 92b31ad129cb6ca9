/*
 * Busy-indicator canvas child named ProjectCreationCanvas, labelled from the
 * canvas.creation.creating resource.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

public class ProjectCreationCanvasChild extends ProjectAffordanceCanvasChild {
    public ProjectCreationCanvasChild() {
        super("ProjectCreationCanvas", "canvas.creation.creating");
    }
}
