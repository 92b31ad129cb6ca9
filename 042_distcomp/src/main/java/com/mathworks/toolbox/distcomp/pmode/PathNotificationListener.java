/*
 * Turns path and workspace notifications from the gateway into commands and broadcasts each one to
 * the worker pool. addpath, rmpath and cd become path commands of the matching type, while clear
 * becomes a clear command. register and unregister add or remove this listener from the gateway at
 * most once each, using fRegistered under the object lock.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;

/**
 * Listens to path change notifications and propagates the messages back to
 * OutputGroup to notify workers about the change.
 */
class PathNotificationListener implements PathNotificationGateway.Listener
{
    /**
     * True only while this listener is added to the gateway, so a second register or unregister
     * call does nothing.
     */
    private boolean fRegistered;
    private final OutputGroup fOutputGroup;
    
    PathNotificationListener(OutputGroup outputGroup)
    {
        this.fRegistered = false;
        this.fOutputGroup = outputGroup;
    }
    
    synchronized void register()
    {
        if (this.fRegistered == false) {
            PathNotificationGateway.addListener(this);
            this.fRegistered = true;
        }
    }
    
    synchronized void unregister()
    {
        if (this.fRegistered == true) {            
            PathNotificationGateway.removeListener(this);
            this.fRegistered = false;            
        }
    }
    
    @Override
    public void addpath(String[] paths, String where) {
        pathNotified(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.ADDPATH, paths, where));
    }
    
    @Override
    public void rmpath(String[] paths) {
        pathNotified(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.RMPATH, paths));
    }
    
    @Override
    public void cd(String path) {
        pathNotified(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.CD, path));
    }
    
    @Override
    public void clear(String[] items) {
        pathNotified(new ClearNotificationCommand(items));
    }
    
    private void pathNotified(MCommand command) {
        // Recipients are read at send time, so instances that connect later never receive earlier
        // changes.
        this.fOutputGroup.sendTo(this.fOutputGroup.getConnectedInstances(), command);
    }
}
