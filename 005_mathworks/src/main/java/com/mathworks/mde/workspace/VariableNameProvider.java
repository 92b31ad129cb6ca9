package com.mathworks.mde.workspace;

/**
 * Implementing classes provide names of variables in a workspace.
 * For example, the workspace panel might implement this interface.
 */
public interface VariableNameProvider {
   /**
    * Get names (not fully qualified) of all variables in a workspace.
    */
   public String[] getVariableNames();

   /**
    * Get classes of all variables in a workspace.
    */
   public String[] getVariableClasses();
}
