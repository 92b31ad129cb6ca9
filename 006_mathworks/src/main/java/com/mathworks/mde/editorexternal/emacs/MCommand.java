/*
 * Parses one space-separated command line from Emacs and dispatches on its first token. Depending
 * on the token, it calls the shared Debugger, runs MATLAB code, or replies to Emacs through
 * sendMessage. Each handler takes its arguments from the same StringTokenizer in a fixed order,
 * such as a file name and then a line number for breakpoints. Only eval reads extra input from the
 * transceiver. Variable display is asynchronous: MATLAB evaluates a command and a
 * CompletionObserver sends the value back.
 */
package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;

import java.util.StringTokenizer;

/** Extend this class to add new MEI commands. */
public class MCommand { 
	/**
	 * This is looked up once at construction, separately from the Emacs passed to the constructor,
	 * and replies such as variable values go through it.
	 */
	private Emacs emacs = Emacs.getTheEditor() ;
	Debugger fDebugger ;
        /**
         * Shared by all instances, and null when MATLAB is not available, in which case eval skips
         * execution.
         */
        private static Matlab sMatlab = Matlab.isMatlabAvailable() ? new Matlab() : null;
        /**
         * Created on the first displayVariable call and reused after that.
         */
        VariableValueHandler fVarValueHandler;	
        String fVariable;

	public MCommand(Emacs e) {
		fDebugger = e.getTheDebugger() ;
	} ;
	
	/** Parse and execute an MEI command that came from Emacs. */
	public void execute(String s) {
		StringTokenizer st = new StringTokenizer(s, " ") ;
		if (!st.hasMoreTokens()) {
			System.err.println("Invalid command: \"" + s + "\"") ;
		} else {
			// Unknown tokens match no branch and are ignored. The run branch passes everything
			// after the four characters "run " unsplit, so spaces inside the MATLAB command
			// survive.
			String this_token = st.nextToken() ;
			// Any first token beginning with q, not only quit, shuts the interface down.
			if(this_token.startsWith("q"))
				quit(st) ;
			else if(this_token.equals("request_set_breakpoint"))
			    setBreakpoint(st) ;
			else if(this_token.equals("request_clear_breakpoint"))
			    clearBreakpoint(st) ;
			else if(this_token.equals("request_clear_breakpoints"))
			    fDebugger.clearBreakpoints() ;
			else if(this_token.equals("init_breakpoints"))
			    initBreakpoints(st) ;
			else if(this_token.equals("toggle_stop_if"))
			    toggleStopIf(st) ;
			else if(this_token.equals("step"))
			    fDebugger.step() ;
			else if(this_token.equals("step_in"))
			    fDebugger.stepIn() ;
			else if(this_token.equals("step_out"))
			    fDebugger.stepOut() ;
			else if(this_token.equals("continue"))
			    fDebugger.cont() ;
			else if(this_token.equals("exit_debug"))
			    fDebugger.exit_debug_mode() ;
			else if(this_token.equals("reset_file"))
			    resetFile(st);
			else if(this_token.equals("display_variable"))
			    displayVariable(st);
			else if(this_token.equals("get_stop_conditions"))
			    getStopConditions();
			else if(this_token.equals("update_debug_mode_status"))
			    updateDebugModeStatus();
			else if(this_token.equals("update_stack"))
			    updateStack();
			else if(this_token.equals("bump_stack"))
			    bumpStack(st);
			else if(this_token.equals("eval"))
			    eval(st) ;
			else if(this_token.equals("run"))
			    run(s.substring(4));
		} ;
	} ;

	private void quit(StringTokenizer st) {
		Emacs.getTheEditor().quit() ;
	} ;

	private void setBreakpoint(StringTokenizer st) {
		String fileName = st.hasMoreTokens() ? st.nextToken() : null ;
		if(fileName == null) {
			System.out.println("Error: breakpoint file path missing.") ;
			return ;
		} ;
		// The tokenizer splits only on spaces, so a path containing spaces must arrive with tabs
		// in their place; this restores the spaces.
		fileName = fileName.replace('\t', ' ');
		String nextString = st.hasMoreTokens() ? st.nextToken() : null ;
		if(nextString == null) {
			System.out.println("Error: breakpoint line number missing.") ;
			return ;
		} ;
		// A non-numeric line token raises NumberFormatException, which is not caught here.
		int line = new Integer(nextString).intValue() ;
		Emacs.getTheEditor().getTheDebugger().setBreakpoint(fileName, line) ;
	} ;

	private void initBreakpoints(StringTokenizer st) {
		String fileName = st.hasMoreTokens() ? st.nextToken() : null ;
		if(fileName == null) {
			System.out.println("Error: breakpoint file path missing.") ;
			return ;
		} ;
		// The literal token nil stands for no file and is ignored.
		if(!fileName.equals("nil"))
		    fDebugger.initBreakpoints(fileName) ;
	} ;

	private void clearBreakpoint(StringTokenizer st) {
		String fileName = st.hasMoreTokens() ? st.nextToken() : null ;
		if(fileName == null) {
			System.out.println("Error: breakpoint file path missing.") ;
			return ;
		} ;
		fileName = fileName.replace('\t', ' ');
		String nextString = st.hasMoreTokens() ? st.nextToken() : null ;
		if(nextString == null) {
			System.out.println("Error: breakpoint line number missing.") ;
			return ;
		} ;
		int line = new Integer(nextString).intValue() ;
		fDebugger.clearBreakpoint(fileName, line) ;
	} ;

	private void toggleStopIf(StringTokenizer st) {
		String condition = st.hasMoreTokens() ? st.nextToken() : null ;
		if(condition == null) {
			System.out.println("Internal Error: stop condition missing.") ;
			return ;
		} ;
		// Each of the four condition names toggles one debugger setting; any other name is
		// reported and ignored.
		if(condition.equals("error")) {
			fDebugger.toggleStopIfError() ;
		} else if(condition.equals("caught_error")) {
			fDebugger.toggleStopIfCaughtError() ;
		} else if(condition.equals("warning")) {
			fDebugger.toggleStopIfWarning() ;
		} else if(condition.equals("nan_inf")) {
			fDebugger.toggleStopIfNanInf() ;
		} else {
			System.out.println("Internal Error: invalid stop condition: "
					   + condition + ".") ;
			return ;
		} ;
	} ;
	
	private void run(String st){
		MLExecuteServices.consoleEval(st);
	}
	
	private void eval(StringTokenizer st) {
		if (!st.hasMoreTokens()) {
			System.err.println("Expression length missing.") ;
			return ;
		} ;
		int len = 0 ;
		try {
			len = Integer.valueOf(st.nextToken()).intValue() ;
		} catch(NumberFormatException e) {
			System.err.println("Invalid expression length.") ;
			return ;
		} ;
		if(len < 1) return ;
		// Emacs sends "eval N" and then exactly N raw characters, read by count so the expression
		// may span lines, such as "eval 5" followed by x=1; and a newline. The read comes before
		// the sMatlab check, so the characters are consumed even without MATLAB and later line
		// reads stay aligned.
		String expr = Emacs.getTheEditor().getTheTransceiver().receiveExpression(len) ;
		if((expr != null) && (sMatlab != null))
			MLExecuteServices.executeCommand(expr) ;
	} ;
	
	private void resetFile(StringTokenizer st) {
		String fileName = st.hasMoreTokens() ? st.nextToken() : null ;
		if(fileName == null) {
			System.out.println("Error: breakpoint file path missing.") ;
			return ;
		} ;
		MatlabPath.callFSChange(fileName, true);
		MatlabPath.clearFunctionFullPath(fileName);
	}

        class VariableValueHandler implements CompletionObserver {              
             public String escapeString(String origstring) {
                 // Fast path: a string with no backslash or double quote is returned unchanged.
                 if (origstring.indexOf('\\') == -1 &&
                     origstring.indexOf('"') == -1)
                    return origstring;
                 StringBuffer sbuffer = new StringBuffer(origstring.length()+16);
                 for (int i=0; i<origstring.length(); i++) {
                   char c = origstring.charAt(i);
                   // Backslashes are doubled and double quotes escaped so the value fits inside an
                   // Emacs Lisp string literal; a"b\c becomes a\"b\\c.
                   switch (c) {
                       case '\\':
                         sbuffer.append("\\\\");
                         break;

                       case '\"':
                         sbuffer.append("\\\"");
                         break;

                       default:
	                 sbuffer.append(c); 
                         break;
                   }
                 }
                 return sbuffer.toString();
             }

             /**
              * Called when the command from displayVariable finishes, and a null output sends
              * nothing. Escaping runs before trim, so only surrounding whitespace is dropped.
              */
             public void completed(int identifier, Object output) {
                 if (output != null) {
	                 String varval = (String)output;
                         varval = escapeString(varval);
	                 varval = varval.trim();
                         emacs.sendMessage("(matlab-eei-event-variable-value \"" + varval + "\")");
      		  
	         }
             }
         }

	private void displayVariable(StringTokenizer st) {

             if (st == null || !st.hasMoreTokens()) {
		 System.err.println("Internal error: invalid display variable command.");	
		 return ;
             }
             fVariable = st.nextToken();
             // Doubled single quotes escape quotes inside a MATLAB string; for x this builds eval(
             // 'if exist(''x'',''var''), datatipinfo(x), end', ''); so datatipinfo runs only for
             // an existing variable, and the empty catch argument swallows errors.
             String command = "eval( 'if exist(''"+ fVariable + "'',''var''), datatipinfo(" +  fVariable +"), end', '');";
             if (fVarValueHandler == null)
                  fVarValueHandler = new VariableValueHandler();
             // This returns before the value is known, and the handler's completed method sends
             // the result to Emacs.
             sMatlab.eval(command, fVarValueHandler);		
	}

	private void getStopConditions() {
		fDebugger.getStopConditions() ;
	}

	private void updateDebugModeStatus() {
		String isInDebugMode="nil";
		if (fDebugger.isInDebugMode())
		    isInDebugMode="t";
	 	emacs.sendMessage("(matlab-eei-debug-mode-status " + isInDebugMode + ")");
	}

	private void updateStack() {
		// Outside debug mode Emacs gets no reply to this request.
		if (fDebugger.isInDebugMode())
		    fDebugger.getStackPosition();
	}
        static public Matlab getMatlab() {
            return sMatlab;
        }

	private void bumpStack(StringTokenizer st) {
	    if (st == null || !st.hasMoreTokens()) {
		 System.err.println("Internal error: missing stack delta.");	
		 return ;
             }
             // The delta token must be an integer; a non-numeric token raises
             // NumberFormatException here.
             fDebugger.changeStackPosition(new Integer(st.nextToken()));
	}

}
