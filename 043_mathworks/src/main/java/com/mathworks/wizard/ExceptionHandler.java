package com.mathworks.wizard;

/**
 * A handler for exceptional circumstances.
 */
public interface ExceptionHandler
    extends
    Thread.UncaughtExceptionHandler {

  /**
   * Pass the exception to the exception handler.
   *
   * @param e for the handler to deal with.
   */
  void handleException(Throwable e);

  /**
   * Records the exception without showing a dialog.
   */
  void logException(Throwable e);

  /**
   * Sets up handling for uncaught exceptions.
   */
  void initialize();

  /**
   * Both keys are looked up in the resource bundle.
   */
  void handleException(Throwable e, String dialogTitleKey, String dialogMessageKey);

}
