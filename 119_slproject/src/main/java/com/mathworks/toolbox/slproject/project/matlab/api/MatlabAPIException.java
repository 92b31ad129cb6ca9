/*
 * Base class for exceptions passed back to MATLAB; each concrete subclass supplies its MATLAB
 * identifier as a char matrix.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

public abstract class MatlabAPIException extends Exception
{
   protected MatlabAPIException()
   {
   }

   protected MatlabAPIException(String msg, Throwable t)
   {
      super(msg, t);
   }

   protected MatlabAPIException(String s)
   {
      super(s);
   }

   /**
    * Returns the identifier in the char-array form that MatlabAPIUtils.getMatlabString produces.
    */
   public abstract char[][] getMatlabID();
}
