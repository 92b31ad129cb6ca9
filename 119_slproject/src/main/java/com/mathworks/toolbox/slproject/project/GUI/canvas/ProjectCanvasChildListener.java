/*
 * Callbacks a canvas child fires when its title or toolstrips change.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

public interface ProjectCanvasChildListener {

    public void titleChanged();
    
    public void toolStripsChanged(boolean updateToolStrips);
}
