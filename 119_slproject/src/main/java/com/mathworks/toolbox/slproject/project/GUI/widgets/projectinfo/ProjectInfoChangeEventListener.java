/*
 * Callbacks that ProjectInfoManager calls when the project name or description changes.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

public interface ProjectInfoChangeEventListener
{
    public void nameChanged();
    public void descriptionChanged();
}
