/*
 * A BuildError subtype for screener results that adds no state of its own, passing the location
 * (function or file path, line, column span), severity and message straight to BuildError.
 */
package com.mathworks.toolbox.coder.model;

/**
 * Model class for the results of output of the screener
 */
public class ScreenerError extends BuildError {
   public ScreenerError(Function fun, int lineNumber, int startCol, int endCol, BuildErrorSeverity severity, String message) {
      super(fun, lineNumber, startCol, endCol, severity, message);
   }

   public ScreenerError(String filePath, int lineNumber, int startCol, int endCol, BuildErrorSeverity severity, String message) {
      super(filePath, lineNumber, startCol, endCol, severity, message);
   }
}
