/*
 * Busy-indicator child that showLoading sets on a project's canvas while the project loads.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

public class ProjectLoadingCanvasChild extends ProjectAffordanceCanvasChild {
    public ProjectLoadingCanvasChild() {
        super("ProjectLoadingCanvas", "canvas.loading.projectLoading");
    }
}
