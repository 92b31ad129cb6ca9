/*
 * Shows test-harness failures as errors in the command window it was given: noTypesFound and
 * testFailed show the message passed in, and wrapperCreationFailed shows a fixed message from the
 * resources.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.CustomCommandWindow;

public class DefaultTestHarnessAdapter extends TestHarnessAdapter
{
    private final CustomCommandWindow fCommandWindow;

    public DefaultTestHarnessAdapter(CustomCommandWindow commandWindow)
    {
        fCommandWindow = commandWindow;
    }
    
    @Override
    public void noTypesFound(String error)
    {
        getCommandWindow().showError(error);
    }

    @Override
    public void wrapperCreationFailed()
    {
        getCommandWindow().showError(getWrapperCreationFailedError());
    }
    
    @Override
    public void testFailed(String error)
    {
        // A null message shows nothing, so a failure with no text leaves the window unchanged.
        if (error != null)
        {
            getCommandWindow().showError(error);
        }
    }

    /**
     * Static, so other code can get the same wrapper-failure text without holding an adapter.
     */
    public static String getWrapperCreationFailedError()
    {
        return CoderResources.getString("wfa.run.wrapperCreationFailed");
    }

    protected CustomCommandWindow getCommandWindow()
    {
        return fCommandWindow;
    }
}
