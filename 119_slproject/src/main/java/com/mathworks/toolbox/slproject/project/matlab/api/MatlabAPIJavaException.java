/*
 * Exception that carries a MATLAB error identifier alongside either a plain message or a wrapped
 * cause, whose localized message becomes its own message.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

public class MatlabAPIJavaException extends MatlabAPIException
{
   private final String fMatlabErrorID;

   public MatlabAPIJavaException(String matlabErrorID, String message)
   {
      super(message);
      fMatlabErrorID = matlabErrorID;
   }

   public MatlabAPIJavaException(String matlabErrorID, final Exception e)
   {
      super(e.getLocalizedMessage(), e);
      fMatlabErrorID = matlabErrorID;
   }

   public char[][] getMatlabID()
   {
      // Converts the stored identifier on every call; nothing is cached.
      return MatlabAPIUtils.getMatlabString(fMatlabErrorID);
   }
}
