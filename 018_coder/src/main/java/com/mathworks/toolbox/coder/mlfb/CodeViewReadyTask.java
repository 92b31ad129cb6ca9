package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple interface for tasks that must wait until the function block code editor is initialized.
 */
public interface CodeViewReadyTask
{
    /**
     * Task method that will only be called when the code view is ready for use.
     *
     * @param view the code view
     * @param selection the initial block selection in the code view or {@code {@linkplain null}} if
     *                  none
     * @param cached whether or not the specified code {@code view} was newly created or not
     * @param error a error that occurred while waiting for the code view's ready signal
     */
    void onCodeViewReady( @NotNull MtCodeView view,
                          @Nullable BlockId selection,
                          boolean cached,
                          @Nullable Exception error );
}
