/*
 * Opens the project upgrade app and releases it when the extension stops. open builds the app
 * container once through a MATLAB function, caches it and shows it on each call. stop marks the
 * extension disposed and disposes the cached container. Both methods are synchronized, so they
 * never interleave, and once stop has run every later open returns without doing anything.
 */
package com.mathworks.toolbox.slproject.extensions.upgrade;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.AbstractProjectExtension;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;

import java.util.concurrent.Callable;

public class UpgradeExtension extends AbstractProjectExtension {
    private MLArrayRef fAppContainer = null;
    private boolean fIsDisposed = false;

    public UpgradeExtension() {}

    public synchronized void open() throws ProjectException {
        if (fIsDisposed) {
            return;
        }

        if (fAppContainer == null) {
            fAppContainer = (MLArrayRef)this.call("matlab.internal.project.upgrade.ui.UpgradeAppContainer", 1);
        }

        this.call("show", 0, new Object[]{fAppContainer});
    }

    public synchronized void stop() {
        this.fIsDisposed = true;
        if (this.fAppContainer != null) {
            this.fAppContainer.dispose();
        }
    }

    /**
     * Runs the named MATLAB function through CurrentMatlab.invokeAndWaitWhenMatlabIdle and blocks
     * until it returns; nargout is the number of outputs requested, 1 for creating the container
     * and 0 for show.
     */
    private Object call(String functionName, int nargout, Object... args) throws ProjectException {
        return CurrentMatlab.invokeAndWaitWhenMatlabIdle((Callable<Object>) () -> {
            return Matlab.mtFeval(functionName, args, nargout);
        });
    }
}
