/*
 * Reacts to the end of a source-control command. When the command finishes with execution status 0
 * and reload was requested, it calls the MATLAB function reloadsys once per file, using a system
 * name derived from the path.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

class SCtrl_CompletionObsvr implements CompletionObserver
{
    private  Matlab matlab = new Matlab();
    private boolean fReload = false;
    protected String[] fileNames;
    SCtrl_CompletionObsvr( String[] fileNames, boolean reload )
    {
        this.fileNames = fileNames;
        fReload = reload;
    }
    public void completed( int exec_id, Object output_object )
    {
        if (Matlab.getExecutionStatus(exec_id) == 0) {
            if (fReload) {
                for (int i = 0; i < fileNames.length; i++) {
                    // Takes the text after the last separator and drops its last four characters,
                    // so /work/model.mdl becomes model. With no separator, lastIndexOf gives -1
                    // and the whole name is used.
                    int len = fileNames[i].lastIndexOf(System.getProperty("file.separator"));
                    String systemName = fileNames[i].substring(len+1);
                    int strsize = systemName.length();
                    systemName = systemName.substring(0,strsize-4);
                    Object[] arg_array = new Object[1];
                    arg_array[0] = systemName;
                    matlab.feval("reloadsys", arg_array, new CompletionObserver() {
                            public void completed(int exec_id, Object output_object) {
                                if(Matlab.getExecutionStatus(exec_id) != 0)
						System.out.println("Failed to reload system. Please close and open the system.");
                        	}
                        });
                }
            }
        }
    }
}
