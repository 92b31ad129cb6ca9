/*
 * Closes the share form by calling remove on its form manager. It works as a Runnable posted to
 * the event queue and as a button listener, since actionPerformed simply calls run.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WindowCloser implements Runnable, ActionListener
{
    private ShareExtension.FormManager fFormManager;

    public WindowCloser(ShareExtension.FormManager formManager)
    {
        fFormManager = formManager;
    }

    @Override
    public void run()
    {
        fFormManager.remove();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        run();
    }
}
