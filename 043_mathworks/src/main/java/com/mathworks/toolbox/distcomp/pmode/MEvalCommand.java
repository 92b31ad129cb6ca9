package com.mathworks.toolbox.distcomp.pmode;

/**
 * Requests that that the specified command be invoked in the MATLAB text console.
 */
public class MEvalCommand extends MExecutorCommand {
   /**
    * Command text handed to MExecutor.eval, fixed at construction.
    */
   public final String fCommand;

   public MEvalCommand(String command) {
      fCommand = command;
   }
}
