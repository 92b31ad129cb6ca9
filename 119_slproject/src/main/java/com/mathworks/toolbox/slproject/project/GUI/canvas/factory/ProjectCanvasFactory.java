package com.mathworks.toolbox.slproject.project.GUI.canvas.factory;

import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.util.Disposable;

/**
 * Main entry point for clients to request ProjectCanvas controllers.
 */
public interface ProjectCanvasFactory extends Disposable {

    /**
     * @return whether or not this factory can provide more than one {@link ProjectCanvasController}.
     */
    boolean isMultiInstance();

    /**
     * Creates a controller for the Project Canvas UI.
     *
     * @return controller
     */
    ProjectCanvasController create();

    /**
     * Provides a controller for the Project Canvas UI identified by the given name.
     *
     * @param name identifies the Project Canvas UI
     * @return controller
     */
    ProjectCanvasController provideFor(String name);

    /*
     * Make the relevant Project Canvas UI visible.
     */
    void show();
}
