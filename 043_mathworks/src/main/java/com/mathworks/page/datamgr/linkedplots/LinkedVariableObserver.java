package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.util.DebugUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

// Observes workspace changes and calls linkplotfunc() so that
// linked plots and brushing are refreshed

public class LinkedVariableObserver implements WorkspaceObserver{

    /**
     * These fields are volatile because they are touched from the MATLAB thread, the EDT (timer
     * callbacks) and callers of executeFromDataSource.
     */
    private volatile boolean fEnabled = true;
    private volatile PostEventTimer fTimer;
    
    /**
     * This is set by executeFromDataSource and consumed by the next workspace update, which passes
     * it to linkplotfunc and then clears it.
     */
    public volatile Object fEventSource  = null;
    
    private volatile WhosInformation fWhosInformation;
    
    
    public LinkedVariableObserver() {
    }
    
    public void activate() {
        
        MatlabWorkspaceListener.addWorkspaceChangeObserver(this);
        
        MatlabWorkspaceListener.removeWorkspaceChangeObserver(this);
        
        // Register as workspace observer once MATLAB is idle
        Matlab.whenMatlabIdle(new Runnable(){
            // fTimer is created only here, so postRefresh does nothing until MATLAB has gone idle
            // once after activate.
            public void run(){
                MatlabWorkspaceListener.addWorkspaceChangeObserver(LinkedVariableObserver.this);
                fTimer = new PostEventTimer();
            }
        });
    }

    /**
     * While the timer is pending, further requests are dropped along with their arguments. A burst
     * within 500 ms yields one linkplotfunc call carrying the first caller's arguments.
     */
    public void postRefresh(){
        if (fTimer != null && !fTimer.isRunning()){
            fTimer.setCallbackArgs(null);
            fTimer.start();
        }
    }
    
    public void postRefresh(final Object stateList[]){
        if (fTimer != null && !fTimer.isRunning()){
            fTimer.setCallbackArgs(stateList);
            fTimer.start();
        }
    }
    
    public void workspaceUpdate(final WorkspaceChange event, final WhosInformation newWhos) {
        assert event != null;
        assert NativeMatlab.nativeIsMatlabThread();

        // Don't process add events
        if (event.isAddEvent() && !event.isDeleteEvent()) 
            return;

        // Do nothing if disabled
        if (!fEnabled) 
            return;
        
        // Now we need to verify whether something substantial has occurred
        // Things that are substantial are:
        //
        // - nesting levels for the variable changed
        // - scope of existing variables (e.g. from base to a function workspace)
        //
        // for that just verify if newWhos and fWhosInformation are different
        if (newWhos != null && fWhosInformation != null 
                && event.isScopeEvent() 
                && !event.isAddEvent()
                && !event.isArrayAllEvent()
                && !event.isArrayChangeEvent()
                && !event.isClearEvent()
                && !event.isDeleteEvent()
            ) {
            // if the number of variables changes all bets are off
            // 
            if (fWhosInformation.size() == newWhos.size()) {
    
                // Snapshots are compared position by position. A differing name, missing nesting
                // information, or differing function or level counts as a change.
                boolean changed = false;
                for (int idx = 0; idx < newWhos.size(); idx++) {
                    
                    if (!fWhosInformation.getName(idx).equals(newWhos.getName(idx))) {
                        changed = true;
                        break;
                    }

                    // Missing nesting information counts as a change
                    if (fWhosInformation.getNestingInformation(idx) == null || newWhos.getNestingInformation(idx) == null) {
                        changed = true;
                        break;
                    }
                    
                    if ((fWhosInformation.getNestingInformation(idx).getFunction() != null && newWhos.getNestingInformation(idx).getFunction() == null)
                     || (fWhosInformation.getNestingInformation(idx).getFunction() == null && newWhos.getNestingInformation(idx).getFunction() != null)) {
                        changed = true;
                        break;
                    }
    				
                    // By this point both functions are null or both are non-null, so equals is
                    // only reached with a non-null receiver.
                    boolean same = (fWhosInformation.getNestingInformation(idx).getFunction() == null && newWhos.getNestingInformation(idx).getFunction() == null) ||
                                (fWhosInformation.getNestingInformation(idx).getFunction().equals(newWhos.getNestingInformation(idx).getFunction()));

                    if (!same) {
                        changed = true;
                        break;
                    }

                    if (fWhosInformation.getNestingInformation(idx).getLevel()
                     != newWhos.getNestingInformation(idx).getLevel()) {
                        changed = true;
                        break;
                    }
                }
    
                // if nothing changes, there is no need to send the event
                if (!changed) {
                    return;
                }
            }
        }
        
        // The snapshot is stored before linkplotfunc runs, so the next scope event compares
        // against it even if the call fails.
        fWhosInformation = newWhos;
        
        // The rules for redrawing brushing states are:
        // 1. if this was an event generated from the datasource, pass the source along
        // 2. if not, recalculate brushing everywhere
        if (fEventSource != null) {
            // retain the undo stack and redraw brushing
            try {                
                Matlab.mtFeval("linkplotfunc", new Object[]{fEventSource,"retainUndo","redrawBrushing"}, 0);
            } catch(Exception e) {
                assert DebugUtils.outputException(e);
            }
            fEventSource = null;
        } else {
            try {
                Matlab.mtFeval("linkplotfunc", null, 0);
            } catch(Exception e) {
                assert DebugUtils.outputException(e);
            }
        }
    }

    

    public void executeFromDataSource(String command, Object eventSource) {
        // This kind of command is used to detect source for propagating
        // changes
        fEventSource = eventSource;
        
        // Keep a reference to the source; it is cleared if the
        // command does not succeed.
        Matlab ml = new Matlab();
        ml.evalConsoleOutput(command, new CompletionObserver() {
            public void completed(int arg0, Object arg1) {
                if (Matlab.getExecutionStatus(arg0) != 0) {
                    fEventSource = null;
                }
            }
        });
    }
    

    // This timer is primarily used to coalesce multiple calls to linkplotfunc
    // into a single execution
    private class PostEventTimer extends Timer implements ActionListener{
        private Object[] fCallbackArgs;
        
        public PostEventTimer(){
            // This is a one-shot 500 ms delay. Requests arriving while it is pending are dropped
            // by postRefresh.
            super(500, null);
            init();
        }
        
        public PostEventTimer(Object[] callbackArgs){
            super(500, null);
            fCallbackArgs = callbackArgs;
            init();
        }
        
        private void init(){
            setRepeats(false);
            addActionListener(this);
        }
        
        public void setCallbackArgs(Object[] callbackArgs){
            fCallbackArgs = callbackArgs;
        }
        /**
         * This runs on the EDT. fEnabled is re-read at fire time, so disabling during the delay
         * cancels the pending refresh.
         */
        public void actionPerformed(ActionEvent e){
            if (fEnabled){
                new Matlab().feval("linkplotfunc", fCallbackArgs, 0, (CompletionObserver)null);
            }
        }
    }
    
    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }
    public boolean isEnabled() {
        return fEnabled;   
    }

    public void execututeCommand(String command) {
        MLExecuteServices.executeCommand(command);
    }
}
