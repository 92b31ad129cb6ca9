/*
 * Forwards editor commands to MATLAB by calling the sf function with the arguments 'Private',
 * 'eml_man', a command name and that command's own arguments. One shared Matlab instance, created
 * when the class loads, serves every call here. Each command wrapper picks a command name and
 * hands its model handle and values to an eml_man overload. The overload packs them into an Object
 * array for feval. The class also caches the MATLAB root path in forward-slash form.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

final class EMLMan
{
  // static variable to hold the instance of Matlab class.
  // all the Matlab work is to be done using this.
  private static final Matlab sMatlab = new Matlab();
  /**
   * Normalised once at class load: backslashes become forward slashes and a trailing slash is
   * added, so a root of a\b is stored as a/b/ and callers can append relative paths directly.
   */
  private static final String sMatlabRoot =
    new StringBuffer().append(Matlab.matlabRoot().replace('\\', '/')).
                                                   append("/").toString();
                                                   
  static final String getMatlabRoot() { return sMatlabRoot; }
  
  // make the instance of Matlab available to all classes in this package
  static final Matlab getMatlab() { return sMatlab; }
  
  // method to call the function assuming nargout = 0
  static void feval(String func, Object[] cellArgs)
  {
    // Calls with a null completion observer, and the method is void, so no output from the MATLAB
    // function reaches the Java caller.
    sMatlab.feval(func, cellArgs, (CompletionObserver) null);
  }
  
  static void evalConsoleOutput(String command)
  {
    // Passes the command text to the shared Matlab instance unchanged; unlike feval it does not go
    // through the sf/eml_man prefix.
    sMatlab.evalConsoleOutput(command);
  }
  
  private static void eml_man(String function, Object[] args)
  {
    // These three leading values are always sent first, so sf receives its dispatch arguments
    // before the command-specific ones.
    Object[] prefix = {"Private", "eml_man", function};
    Object[] newArgs;
    
    // Sized for the prefix plus every caller argument; an empty args array yields just the three
    // prefix values.
    newArgs = new Object[prefix.length + args.length];
    
    for (int i = 0; i < prefix.length; ++i) {
      newArgs[i] = prefix[i];
    }
    
    // Caller arguments keep their order after the prefix. For example, update_data(5, "abc")
    // produces {"Private", "eml_man", "update_data", 5, "script", "abc"}.
    for (int i = 0; i < args.length; ++i) {
      newArgs[prefix.length + i] = args[i];
    }

    // All eml_man commands go through the single MATLAB function sf, with feval's null observer.
    feval("sf", newArgs);
  }
  
  /**
   * The fixed-arity overloads only wrap their arguments in an Object array and delegate, so
   * wrappers can pass zero to four values without building arrays themselves.
   */
  private static void eml_man(String function)
  {
    eml_man(function, new Object[0]);
  }
  
  private static void eml_man(String function, Object arg0)
  {
    eml_man(function, new Object[] {arg0});
  }
  
  private static void eml_man(String function, Object arg0, Object arg1)
  {
    eml_man(function, new Object[] {arg0, arg1});
  }
  
  private static void eml_man(String function, Object arg0, Object arg1,
                              Object arg2)
  {
    eml_man(function, new Object[] {arg0, arg1, arg2});
  }
  
  private static void eml_man(String function, Object arg0, Object arg1,
                              Object arg2, Object arg3)
  {
    eml_man(function, new Object[] {arg0, arg1, arg2, arg3});
  }
  
  // API's to call different eml_man interface functions
  static void notify_options(Integer modelHandle)
  {
    eml_man("notify_options", modelHandle);
  }
  
  static void query_symbol(Integer modelHandle, Integer x)
  {
    eml_man("query_symbol", modelHandle, x);
  }

  static void sim_command(Integer modelHandle, String text)
  {
    eml_man("sim_command", modelHandle, text);
  }
  
  static void close_ui(Integer modelHandle)
  {
    eml_man("close_ui", modelHandle);
  }
  
  static void update_data(Integer modelHandle, String text)
  {
    // Inserts the literal "script" before the text, so MATLAB receives the handle, "script" and
    // the text as three arguments.
    eml_man("update_data", modelHandle, "script", text);
  }
  
  static void model_dirty(Integer modelHandle)
  {
    eml_man("model_dirty", modelHandle);
  }
  
  static void update_diagram(Integer modelHandle)
  {
    eml_man("update_diagram", modelHandle);
  }
  
  static void debugger_step(Integer modelHandle)
  {
    eml_man("debugger_step", modelHandle);
  }
  
  static void debugger_step(Integer modelHandle, Integer offset)
  {
    // Same command as the one-argument debugger_step, with the offset appended as an extra
    // argument.
    eml_man("debugger_step", modelHandle, offset);
  }
  
  static void debugger_step_in(Integer modelHandle)
  {
    eml_man("debugger_step_in", modelHandle);
  }
  
  static void debugger_step_out(Integer modelHandle)
  {
    eml_man("debugger_step_out", modelHandle);
  }
  
  static void debugger_stop(Integer modelHandle)
  {
    eml_man("debugger_stop", modelHandle);
  }
  
  static void debugger_continue(Integer modelHandle)
  {
    eml_man("debugger_continue", modelHandle);
  }
  
  static void browse_symbol(Integer modelHandle, String identifier)
  {
    eml_man("browse_symbol", modelHandle, identifier);
  }
  
  static void goto_sf_explorer(Integer modelHandle)
  {
    eml_man("goto_sf_explorer", modelHandle);
  }
  
  static void goto_sf_editor(Integer modelHandle)
  {
    eml_man("goto_sf_editor", modelHandle);
  }
  
  static void new_model(Integer modelHandle)
  {
    eml_man("new_model", modelHandle);
  }
  
  static void open_model(Integer modelHandle)
  {
    eml_man("open_model", modelHandle);
  }
  
  static void save_model(Integer modelHandle)
  {
    eml_man("save_model", modelHandle);
  }
  
  static void save_model_as(Integer modelHandle)
  {
    eml_man("save_model_as", modelHandle);
  }
  
  static void exit_matlab(Integer modelHandle)
  {
    eml_man("exit_matlab", modelHandle);
  }
  
  static void manage_emldesktop(String operation)
  {
    eml_man("manage_emldesktop", operation);
  }

  static void infer_dbg(Integer modelHandle, Boolean pauseAt)
  {
    eml_man("infer_dbg", modelHandle, pauseAt);
  }

  static void compile(Integer modelHandle)
  {
    eml_man("compile", modelHandle);
  }

  static void update_ui_state(Integer modelHandle)
  {
    // Negative handles are dropped here without calling MATLAB; zero and positive handles are
    // forwarded.
    if (modelHandle.intValue() < 0) return;
    eml_man("update_ui_state", modelHandle);
  }

  static void sync_prototype(Integer modelHandle)
  {
    eml_man("sync_prototype", modelHandle);
  }

  static void clear_all_infer_and_runtime_breakpoints(Integer modelHandle)
  {
    eml_man("clear_all_infer_and_runtime_breakpoints", modelHandle);
  }

  static void register_breakpoint(Integer modelHandle,
                                  Integer lineNumber,
                                  Integer breakpoint,
                                  Integer breakonInfer)
  {
    // Uses the four-argument overload, so the arguments arrive in the order handle, line number,
    // breakpoint, breakonInfer.
    eml_man("register_breakpoint", modelHandle, lineNumber, breakpoint,
            breakonInfer);
  }

  static void eml_functions_help(Integer modelHandle)
  {
    eml_man("eml_functions_help", modelHandle);
  }

  static void eml_functions_help()
  {
    // Sends the command with no model handle, only the three prefix values.
    eml_man("eml_functions_help");
  }

  static void help_editor()
  {
    eml_man("help_editor");
  }
}
