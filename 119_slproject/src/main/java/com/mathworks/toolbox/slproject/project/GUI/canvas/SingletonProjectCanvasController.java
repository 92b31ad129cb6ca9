/*
 * Holds one SingleClientProjectCanvasController, created when this class is initialized, and
 * getInstance returns that same instance each time. The private constructor prevents instances of
 * the holder.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient.SingleClientProjectCanvasController;

public class SingletonProjectCanvasController {

    private static final SingleClientProjectCanvasController  PROJECT_CANVAS_CONTROLLER = new SingleClientProjectCanvasController();

    private SingletonProjectCanvasController() {

    }

    public static SingleClientProjectCanvasController getInstance() {
        return PROJECT_CANVAS_CONTROLLER;
    }
}
