package com.mathworks.toolbox.slproject.project.GUI.canvas;

import javax.swing.JComponent;

/**
 * Controls the children shown in one project canvas and the canvas's visibility.
 */
public interface ProjectCanvasController {

    public void setChild(ProjectCanvasChild child);

    public ProjectCanvasChild getChild();

    public int getChildCount();

    public void clearChildren();

    public void close();

    public void removeCurrentChild();

    public void setVisible(boolean visibility);

    public void setID(String uniqueID);

    public JComponent getComponent();
}
