package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

/**
 * Utility class to perform number conversions via MATLAB.
 * 
 * 1. ALL methods must be invoked on the MATLAB thread
 * 2. They should only ever handle MATLAB data types.
 */
public class MLNumberUtil {

  /**
   * Returns a string representation of the given Object which is either a Double,
   * Integer, or array of similar types. This method must be invoked on the MATLAB
   * thread.
   * 
   * @param format Whether the returned string should be formatted as a matrix or not.
   * @param matlabNumber The Object to convert to a string.
   * @return the string matrix of the given MATLAB number.
   */
  public static String getString(boolean format, Object matlabNumber) throws Exception {

    assert NativeMatlab.nativeIsMatlabThread() : "getString must be called on ML thread.";

    // mat2str keeps the matrix brackets and shape in the text; num2str gives plain text. Either
    // call returns one output, cast to String.
    return (String) Matlab.mtFeval((format) ? "mat2str" : "num2str",
      new Object[] { matlabNumber }, 1);

  }

  /**
   * Return the first value of the given Object as an int.  This method must be invoked
   * on the MATLAB thread.
   * 
   * @param number The Object to retrieve an int from.
   * @return the first element of the given matrix, as an int.
   */
  public static int getInteger(Object number) throws Exception {

    assert NativeMatlab.nativeIsMatlabThread() : "getInteger must be called on ML thread.";

    double[] result = (double[]) Matlab.mtFeval("str2num", new Object[] {number}, 1);

    // Only the first element is used, and the cast truncates toward zero: 3.7 gives 3 and -3.7
    // gives -3. An empty str2num result makes the index throw.
    return (int) result[0];
  }

  /**
   * Return the first value of the given Object as a double.  This method must be
   * invoked on the MATLAB thread.
   * 
   * @param value The Object to retrieve a double from.
   * @return the first element of the given matrix, as a double.
   */
  public static double getDouble(Object value) throws Exception {

    assert NativeMatlab.nativeIsMatlabThread() : "getInteger must be called on ML thread.";

    double[] result = (double[]) Matlab.mtFeval("str2num", new Object[] {value}, 1);

    return result[0];
  }

  /**
   * Returns the given string converted to number data type. This method must be
   * invoked on the MATLAB thread.
   * 
   * @param number The string to convert.
   * @return the given string converted to number data type.
   * @throws Exception Conversion failed.
   */
  public static Object getMLNumber(String number) throws Exception {
    assert NativeMatlab.nativeIsMatlabThread() : "getMLNumber must be called on ML thread.";

    // Asking for two outputs gets an Object array holding both the number and str2num's success
    // flag.
    Object[] result = (Object[]) Matlab.mtFeval("str2num", new Object[] { number }, 2);

    // A false flag means the text could not be parsed. The conversion fails with an exception
    // instead of returning an empty result.
    if (!((boolean[]) result[1])[0]) {
      throw new Exception("An error occurred while converting from string to number.");
    }

    return result[0];
  }
}
