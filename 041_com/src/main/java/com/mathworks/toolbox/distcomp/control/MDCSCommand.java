/*
 * Abstract command for the remote command machinery. Subclasses supply run, a pre-run description,
 * the protected flag and retry timing, plus beforeRun and afterRun hooks that do nothing by
 * default.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Command;

public abstract class MDCSCommand extends RemoteCommand implements Command {
    private static final long serialVersionUID = 1L;

    public abstract boolean protectedOperation();

    public abstract String getPreRunDescription();

    protected void beforeRun() throws Exception {
    }

    protected void afterRun() throws Exception {
    }

    public abstract MDCSCommandResults run() throws Exception;

    public abstract int maxTimeForRemoteTries();

    public abstract int timeBetweenTriesInMilliSeconds();
}
