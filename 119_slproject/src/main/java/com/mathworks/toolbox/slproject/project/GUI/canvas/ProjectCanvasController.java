package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import javax.swing.JComponent;

/**
 * Controls the children shown in one project canvas and the canvas's visibility.
 */
public interface ProjectCanvasController {

    public void setChild(ProjectCanvasChild child);

    /**
     * Shows the child only when the licence it needs is granted. That licence check is the host's
     * and stands in no part: it always refuses, so the child is disposed, never shown, and the
     * refusal is reported.
     */
    default void setChildWithLicenseCheck(ProjectCanvasChild child) {
        child.dispose();
        ProjectExceptionHandler.handle(new CoreProjectException("canvas.license.refused"));
    }

    public ProjectCanvasChild getChild();

    public int getChildCount();

    public void clearChildren();

    public void close();

    public void removeCurrentChild();

    public void setVisible(boolean visibility);

    public void setID(String uniqueID);

    public JComponent getComponent();
}
