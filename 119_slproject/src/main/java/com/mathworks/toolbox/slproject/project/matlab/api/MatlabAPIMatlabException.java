/*
 * Passes a MATLAB message identifier and its message parameters unchanged to
 * AutoConvertableException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

public class MatlabAPIMatlabException extends AutoConvertableException
{
   public MatlabAPIMatlabException(String id, final String... params)
   {
      super(id, params);
   }
}
