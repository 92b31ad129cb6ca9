/*
 * Logs exceptions to standard error and, when resource keys are given, also shows a localized
 * error dialog.
 */
package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.wizard.ui.WizardUI;

import java.util.ResourceBundle;

final class ExceptionHandlerImpl
    implements
    ExceptionHandler {

  private final ResourceBundle bundle;
  private final WizardUI ui;

  @Inject
  ExceptionHandlerImpl(ResourceBundle bundle, WizardUI ui) {
    this.bundle = bundle;
    this.ui = ui;
  }

  public void handleException(Throwable e) {
    logException(e);
  }

  public void logException(Throwable e) {
    e.printStackTrace();
  }

  public void initialize() {
    // After this, exceptions escaping any thread reach uncaughtException and are only logged.
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void handleException(Throwable e, String titleKey, String messageKey) {
    logException(e);
    // A key absent from the bundle makes getString throw after the exception has already been
    // logged.
    ui.showErrorMessage(bundle.getString(titleKey), bundle.getString(messageKey));
  }

  public void uncaughtException(Thread t, Throwable e) {
    logException(e);
  }
}
