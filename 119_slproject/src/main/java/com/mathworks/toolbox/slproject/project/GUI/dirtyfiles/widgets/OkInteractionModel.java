/*
 * Dialog model with only the continue action; isAborted always reports false.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

public class OkInteractionModel extends AbstractDialogInteractionModel
{
    public boolean isAborted()
    {
        return false;
    }
}
