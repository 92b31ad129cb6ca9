/*
 * Swing action that, when fired, asks a supplied getter for a function and opens that function's
 * file in the MATLAB editor, then moves to the function by name; the getter is run again on every
 * firing, so the action follows whatever the getter returns at that moment.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ReturnRunnable;

import java.awt.event.ActionEvent;
import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the function returned by the getter in the MATLAB editor.
 */
public final class OpenInEditorAction extends MJAbstractAction
{
////// Fields ///////////////////////////////////////////////////////////////////////////////
    /** The function getter. */
    private final ReturnRunnable<Function> fFunctionGetter;

////// Constructors /////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new {@link OpenInEditorAction}.
     *
     * @param getter    the function getter; not {@code null}
     */
    public OpenInEditorAction(@NotNull final ReturnRunnable<Function> getter) {
        // The same resource key supplies the label here, the tooltip and the component name below.
        super(CoderResources.getString("f2f.action.openInEditor"),
              CoderResources.getIcon("open_in_editor.png"));

        fFunctionGetter = getter;

        setTip(CoderResources.getString("f2f.action.openInEditor"));
        setComponentName("f2f.action.openInEditor");
    }

////// AbstractAction Overrides /////////////////////////////////////////////////////////////
    @Override
    public void actionPerformed(@NotNull final ActionEvent event) {
        // A null result makes the action do nothing.
        Function function = fFunctionGetter.run();
        if (function != null) {
            File function_file = function.getFile();
            // The editor opened for the file is then asked to jump to the function's name.
            MLEditorServices.getEditorApplication()
                            .openEditor(function_file)
                            .goToFunction(function.getName(), "");
        }
    }
}
