/*
 * A stop button for a long-running operation, tied to one terminator. It starts hidden and
 * disabled, and callers make it usable when work begins. A click relabels it to a stopping state
 * and disables it, then queues terminate as a separate executor task. reset restores the stop
 * label but leaves the button disabled.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class CancelButton extends AbstractProjectButton {
    private TriggerableTerminator fTerminator;
    
    public CancelButton(TriggerableTerminator terminator) {
        super("ui.button.stop");
        fButton.setIcon(SlProjectIcons.getIcon("icon.cancel"));
        fTerminator = terminator;
        setUsable(false);
        initializeToolTip();
    }
    
    public void reset() {
        setButtonTextAndEnabledState("ui.button.stop", false);
    }
    
    private void showStopping() {
        setButtonTextAndEnabledState("ui.button.stopping", false);
    }
    
    private void setButtonTextAndEnabledState(final String key, final boolean enabled) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fButton.setEnabled(enabled);
                fButton.setText(SlProjectResources.getString(key));
            }
        };
        // Works from any thread: on the event thread it runs at once; otherwise invokeAndWait
        // blocks the caller until the label has changed, and a failure there is only logged.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException | InvocationTargetException e) {
                ProjectExceptionHandler.logException(e);
            }
        }
    }
    
    @Override
    public String getToolTip() {
        return null;
    }

    @Override
    public void clickAction() {
        // This click handler runs on the executor thread, so showStopping takes the invokeAndWait
        // path and the label changes before terminate is queued.
        showStopping();
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fTerminator.terminate();
            }
        });
    }
}
