/*
 * Receives MATLAB debugger callbacks and turns each one into a one-line Emacs Lisp form sent
 * through the shared Emacs singleton. Zero-based line numbers become one-based and file paths are
 * normalized. The handlers that send a message check isRunning first, except doDBStop, because
 * Emacs.sendMessage launches Emacs when it is not running. A stop event is therefore the only
 * event here that can start Emacs.
 */
package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;

/**
 *
 * Forwards MATLAB debugger events to Emacs.
 *
 */
public class DebugEventHandler implements MatlabDebugObserver {
    private Emacs sEmacs;

    public DebugEventHandler() {
        // This is captured once, so an Emacs instance must already exist, because getTheEditor
        // returns the instance stored by the Emacs constructor, or null before that.
        sEmacs = Emacs.getTheEditor();
    }

    // line numbers are sent to Emacs one-based
    public void doDBStop(String file, int line) {
	file = Emacs.normalizePath(file);
	sEmacs.sendMessage("(matlab-eei-event-stop \"" + file + "\" " + (line + 1) + ")");
    }

    public void doDBClearAll() {
        // if emacs is not running, do nothing
        if (sEmacs.isRunning()) {
	    // Checking first keeps sendMessage from launching Emacs just to report this event.
	    sEmacs.sendMessage("(matlab-eei-event-clear-breakpoints)");
        }
    }

    public void doDBCont() {
        // if emacs is not running, do nothing
        if (sEmacs.isRunning()) {
	    sEmacs.sendMessage("(matlab-eei-event-continue)");
        }
    }

    public void doDBQuit() {
        // if emacs is not running, do nothing
        if (sEmacs.isRunning()) {
	    sEmacs.sendMessage("(matlab-eei-event-exit-debug)");
        }
    }

    public void doDebugMode(boolean debugmode) {
    }

    public void doSetBreakpoints(String location, int[] line) {
        // if emacs is not running, do nothing
        if (sEmacs.isRunning()) {
            for (int i=0; i<line.length; i++) {
	        // Each breakpoint line goes in its own message, so an array of three lines sends three
	        // forms.
	        String file = Emacs.normalizePath(location);
                int lineNo = line[i] + 1;
	        sEmacs.sendMessage("(matlab-eei-event-set-breakpoint \"" + file + "\" " + lineNo + ")");
            }
        }
    }

    public void doRemoveBreakpoints(String location, int[] line) {
        // if emacs is not running, do nothing
        if (sEmacs.isRunning()) {
            for (int i=0; i<line.length; i++) {
	        String file = Emacs.normalizePath(location);
                int lineNo = line[i] + 1;
	        sEmacs.sendMessage("(matlab-eei-event-clear-breakpoint \"" + file + "\"" + lineNo + ")");
            }
        }
    }

    public void doStopConditions(int statuses) {
        if (sEmacs.isRunning()) {
            String state = "(list ";
            // Bits are read in the order 0x1, 4, 2, 8, so statuses 5 yields (list t t nil nil).
            if ((statuses & 0x1) != 0) state += "t ";
            else  state += "nil ";
            if ((statuses & 4) != 0) state += "t ";
            else  state += "nil ";
            if ((statuses & 2) != 0) state += "t ";
            else  state += "nil ";
            if ((statuses & 8) != 0) state += "t ";
            else  state += "nil ";
            state = state + ")";
            sEmacs.sendMessage("(matlab-eei-event-stop-if " + state + ")");
        }
    }

    public void doDbupDbdownChange(String line, int index) {
    }

    public void doWorkspaceChange(MatlabDebugServices.StackInfo stackinfo) {
        if (sEmacs.isRunning()) {
            String[] names = stackinfo.getWorkspaceNames();
            String list = "(matlab-eei-event-stack-update (list ";
            for (int i = 0; i<names.length; i++) 
                list = list + "\"" + names[i] + "\" ";
            // Names are wrapped in quotes as given; names a and b with index 1 give
            // (matlab-eei-event-stack-update (list "a" "b" ) 1).
            list = list + ") " + stackinfo.getCurrentEntryIndex() + ")"; 
            sEmacs.sendMessage(list);
        }
    }
}
