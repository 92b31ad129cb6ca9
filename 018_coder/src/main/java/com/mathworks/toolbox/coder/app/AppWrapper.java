/*
 * Declares what an app host must offer: an optional temp file manager and message bus, lifecycle
 * notifications for closing, closed, setup complete and GUI realized, and two display flags.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.mb.impl.MessageBusImpl;
import com.mathworks.toolbox.coder.mlfb.TempFileManager;

import org.jetbrains.annotations.Nullable;

public interface AppWrapper
{
    @Nullable TempFileManager getTempFileManager();
    
    @Nullable MessageBusImpl getMessageBus();

    void appClosing();
    
    void appClosed();

    void appSetupComplete();

    void appGuiRealized();

    boolean isShowOnReady();
    
    boolean isShowDefaultTitle();
}
