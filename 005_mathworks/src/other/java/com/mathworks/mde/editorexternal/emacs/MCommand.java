/*
 * Parses single-line commands from Emacs and routes each one to the debugger, to MATLAB
 * evaluation, or to path-cache resets, sending replies back as Lisp forms. execute takes the first
 * whitespace token as the command name and passes the remaining tokenizer to a helper, which reads
 * its own arguments. Variable display is asynchronous: the eval request carries a
 * VariableValueHandler, whose completed callback escapes the result and sends it to Emacs. The
 * shared MATLAB handle is created once per class, and only when MATLAB is available.
 */
package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;

import java.util.StringTokenizer;

/**
   Dispatches commands received from Emacs to MATLAB and the debugger.
*/
public class MCommand {
  /**
   * Messages go through the editor singleton, not the constructor argument; the argument is used
   * only to fetch the debugger.
   */
  private Emacs emacs        = Emacs.getTheEditor();
  Debugger      fDebugger;

  /**
   * Null when MATLAB is not available; eval checks this before executing, and getMatlab hands the
   * same handle to other classes.
   */
  private static Matlab sMatlab = 
    (Matlab.isMatlabAvailable() ? (new Matlab()) :  null);  

  public              MCommand(Emacs emacs) {
    fDebugger = emacs.getTheDebugger();
  }
  /**
   * Unknown command names fall through every branch and are ignored without any message, while a
   * line of only whitespace has no tokens and is reported as invalid.
   */
  public void         execute(String command) {
    StringTokenizer st       = new StringTokenizer(command);
    if(!st.hasMoreTokens()) {
      System.err.println("Invalid command: \""+ command + "\"");
      return;
    }
    String commandName = st.nextToken();
    // Any name starting with q quits, so q, quit and qx all end the session.
    if(commandName.startsWith("q")) {
      quit(st);
    } else if(commandName.equals("request_set_breakpoint")) {
      setBreakpoint(st);
    } else if(commandName.equals("request_clear_breakpoint")) {
      clearBreakpoint(st);
    } else if(commandName.equals("request_clear_breakpoints")) {
      fDebugger.clearBreakpoints();
    } else if(commandName.equals("init_breakpoints")) {
      initBreakpoints(st);
    } else if(commandName.equals("toggle_stop_if")) {
      toggleStopIf(st);
    } else if(commandName.equals("step")) {
      fDebugger.step();
    } else if(commandName.equals("step_in")) {
      fDebugger.stepIn();
    } else if(commandName.equals("step_out")) {
      fDebugger.stepOut();
    } else if(commandName.equals("continue")) {
      fDebugger.cont();
    } else if(commandName.equals("exit_debug")) {
      fDebugger.exit_debug_mode();
    } else if(commandName.equals("reset_file")) {
      resetFile(st);
    } else if(commandName.equals("display_variable")) {
      displayVariable(st);
    } else if(commandName.equals("get_stop_conditions")) {
      getStopConditions();
    } else if(commandName.equals("update_debug_mode_status")) {
      updateDebugModeStatus();
    } else if(commandName.equals("update_stack")) {
      updateStack();
    } else if(commandName.equals("bump_stack")) {
      bumpStack(st);
    } else if(commandName.equals("eval")) {
      eval(st);
    } else if(commandName.equals("run")) {
      // run passes the raw remainder of the line rather than tokens, so spacing inside the MATLAB
      // command is kept; for run plot(x, y) the console receives plot(x, y).
      run(command.substring("run ".length()));
    }
  }
  private void        quit(StringTokenizer st) {
    Emacs.getTheEditor().quit();
  }
  private void        setBreakpoint(StringTokenizer st) {
    String fileName = st.hasMoreTokens() ? st.nextToken() : null;
    if(fileName == null) {
      System.out.println("Error: breakpoint file path missing.");
      return;
    }
    // Both arguments are required; the line token is parsed with the Integer constructor, which
    // throws NumberFormatException for non-numeric text such as 12a.
    String line = st.hasMoreTokens() ? st.nextToken() : null;
    if(line == null) {
      System.out.println("Error: breakpoint line number missing.");
      return;
    }
    int lineNo = new Integer(line).intValue();
    Emacs.getTheEditor().getTheDebugger().setBreakpoint(fileName, lineNo);
  }
  private void        initBreakpoints(StringTokenizer st) {
    String fileName = st.hasMoreTokens() ? st.nextToken() : null;
    if(fileName == null) {
      System.out.println("Error: breakpoint file path missing.");
      return;
    }
    // A path of nil is treated as no file, and nothing is sent to the debugger.
    if(!fileName.equals("nil")) {
      fDebugger.initBreakpoints(fileName);
    }
  }
  private void        clearBreakpoint(StringTokenizer st) {
    String fileName = st.hasMoreTokens() ? st.nextToken() : null;
    if(fileName == null) {
      System.out.println("Error: breakpoint file path missing.");
      return;
    }
    String line = st.hasMoreTokens() ? st.nextToken() : null;
    if(line == null) {
      System.out.println("Error: breakpoint line number missing.");
      return;
    }
    int lineNo = new Integer(line).intValue();
    fDebugger.clearBreakpoint(fileName, lineNo);
  }
  private void        toggleStopIf(StringTokenizer st) {
    String type = st.hasMoreTokens() ? st.nextToken() : null;
    if(type == null) {
      System.out.println("Internal Error: stop condition missing.");
      return;
    }
    // Each recognized type flips one debugger setting; this method sends no reply of its own.
    if(type.equals("error")) {
      fDebugger.toggleStopIfError();
    } else if(type.equals("caught_error")) {
      fDebugger.toggleStopIfCaughtError();
    } else if(type.equals("warning")) {
      fDebugger.toggleStopIfWarning();
    } else if(type.equals("nan_inf")) {
      fDebugger.toggleStopIfNanInf();
    } else {
      System.out.println("Internal Error: invalid stop condition: "+type +".");
    }
  }
  private void        run(String command) {
    MLExecuteServices.consoleEval(command);
  }
  /**
   * The protocol has two steps: the command line carries only a character count, as in eval 7, and
   * the next 7 characters are then read raw from the socket, so the expression may contain
   * newlines.
   */
  private void        eval(StringTokenizer st) {
    int exprLen = 0;

    // check for expression length
    if (!st.hasMoreTokens()) {
      System.err.println("Expression length missing.");
      return;
    }

    // get expression length string
    try {
      exprLen = Integer.valueOf( st.nextToken() ).intValue();
    }
    catch (NumberFormatException e) {
      System.err.println("Invalid expression length.");
      return;
    }

    // A zero or negative length returns before touching the socket, so no characters are consumed.
    if (exprLen<1) return;

    // get expression from Emacs
    String expression = Emacs.getTheEditor().getTheTransceiver().
      receiveExpression(exprLen);

    // execute the expression 
    if (expression != null && sMatlab != null)
      MLExecuteServices.executeCommand(expression);   
  }
  private void resetFile(StringTokenizer st) {
    String fileName = st.hasMoreTokens() ? st.nextToken() : null;
    if(fileName == null) {
      System.out.println("Error: breakpoint file path missing.");
      return;
    }
    // Tell Matlab that the file has changed.
    MatlabPath.callFSChange(fileName, true);
    // Clear this file's cached full path
    MatlabPath.clearFunctionFullPath(fileName);
  }

  /**
   * Callback for the asynchronous datatip evaluation started in displayVariable; one lazily
   * created instance serves all requests.
   */
  class VariableValueHandler implements CompletionObserver
  {
      /**
       * Backslash-escapes backslashes and double quotes so the text fits inside a Lisp string
       * literal; raw a"b\c becomes a\"b\\c, and a string with neither character is returned as the
       * same object.
       */
      public String escapeString(String raw)
      {
          if ((raw.indexOf('\\') == -1) &&
              (raw.indexOf('"') == -1)) {
              return raw;
          } else {
              StringBuffer modified = new StringBuffer(raw.length() +
                                                       16);  // room for growth
              int index = 0;
              while( index < raw.length() ) {
                  char current = raw.charAt(index);
                  switch( current ) {
                  case '\\':
                      modified.append("\\\\");
                      break;
                  case '"':
                      modified.append("\\\"");
                      break;
                  default:
                      modified.append(current);
                      break;
                  }
                  index++;
              }    
              return modified.toString();        
          }
      }
    public void completed(int chx, Object result)
    {
      // escape the embedded quotes and backslashes
      if (result != null) {
	  // The result is cast to String and escaped before trimming, then wrapped as a
	  // matlab-eei-event-variable-value form.
	  String tipString = escapeString((String)result);
	  tipString = tipString.trim();
	  emacs.sendMessage("(matlab-eei-event-variable-value \""+
			    tipString+"\")");
      }
      // a null result is ignored
    }
  }

  VariableValueHandler fVarValueHandler;  
  /**
   * Name of the most recently requested variable, overwritten by each display_variable command.
   */
  String fVariable;
  private void        displayVariable(StringTokenizer st) {
    if(st == null || !st.hasMoreTokens()) {
      System.err.println("Internal error: invalid display variable command.");
      return;
    }
    fVariable = st.nextToken();
    // only show the datatip if the name is an existing variable
    String command = "eval( 'if exist(''" + fVariable + "'',''var''), datatipinfo("
	+ fVariable + "), end', '');";

    if (fVarValueHandler == null)
      fVarValueHandler = new VariableValueHandler();

      // get the datatip string for the specified var
      sMatlab.eval(command, fVarValueHandler);
  }
  private void        getStopConditions() {
    fDebugger.getStopConditions();
  }
  private void        updateDebugModeStatus() {
    // t and nil are the Lisp true and false values Emacs reads.
    String debugMode = (fDebugger.isInDebugMode() ? "t" : "nil");
    emacs.sendMessage("(matlab-eei-debug-mode-status "+ debugMode + ")");
  }
  // Update the line displayed for the debugging current line arrow.
  private void        updateStack() {
    // Outside debug mode no stack query is made.
    if(fDebugger.isInDebugMode()) {
      fDebugger.getStackPosition();
    }
  }

  public static Matlab getMatlab() {
    return sMatlab;
  }
  
  // Bump the stack up or down by the value specified in the tokenizer.
  private void        bumpStack(StringTokenizer st) {
    if(st == null || !st.hasMoreTokens()) {
      System.err.println("Internal error: missing stack delta.");
      return;
    }
    // The delta token is parsed with the Integer constructor, so a signed value like -1 or 2
    // passes through, and non-numeric text throws NumberFormatException.
    fDebugger.changeStackPosition(new Integer(st.nextToken()));
  }
}
