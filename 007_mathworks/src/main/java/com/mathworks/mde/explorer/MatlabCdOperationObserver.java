package com.mathworks.mde.explorer;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mwswing.MJUtilities;

import java.io.File;

/**
 * Hears the end of the engine's change of folder that the file browser asked for: where the engine
 * refused it, the browser goes back to the engine's folder, so the two agree.
 */
class MatlabCdOperationObserver implements CompletionObserver {
    private final NavigationContext fContext;

    MatlabCdOperationObserver(NavigationContext context) {
        fContext = context;
    }

    public void completed(int status, Object result) {
        final String cwd = MatlabPath.getCWD();
        if (cwd == null || cwd.isEmpty()) {
            return;
        }
        final FileLocation engineFolder = new FileLocation(new File(cwd));
        if (engineFolder.equals(fContext.getLocation())) {
            return;
        }
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                try {
                    fContext.setLocation(engineFolder);
                } catch (InvalidLocationException x) {
                    // the engine's folder is gone: the browser stays where it is
                }
            }
        });
    }
}
