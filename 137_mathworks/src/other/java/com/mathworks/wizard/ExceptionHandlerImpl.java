/*
 * Reports failures to the user and the log, and can act as the JVM-wide default handler for
 * uncaught exceptions. Each report writes the full stack trace to the AppLogger, stores the
 * throwable in ExceptionHandlerImplUtility and shows an error message through WizardUI that
 * includes the log path. initialize() must run before exit(), since exit() restores the handler
 * that initialize() saved. An uncaught exception between the two is reported with a closing note
 * and ends the session as FAILED.
 */
package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.install_task.ExceptionHandler;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.WizardUI;

import java.io.PrintWriter;
import java.io.StringWriter;

final class ExceptionHandlerImpl implements ExceptionHandler {

    private final WizardUI ui;
    private final AppLogger appLogger;
    private final ExitHandler exitHandler;
    /**
     * Null until initialize() runs; exit() restores whatever was saved, which may itself be null.
     */
    private Thread.UncaughtExceptionHandler originalUncaughtExceptionHandler;

    @Inject
    ExceptionHandlerImpl(final WizardUI ui,
                         final AppLogger appLogger,
                         final ExitHandler exitHandler) {
        this.ui = ui;
        this.appLogger = appLogger;
        this.exitHandler = exitHandler;
    }

    @Override
    public void handleException(final Throwable throwable) {
        displayDefaultExceptionMessage(throwable, "");
    }

    public void logException(Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        appLogger.logMsg(writer.toString());
        ExceptionHandlerImplUtility.setException(throwable);
    }


    @Override
    public void initialize() {
        originalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void handleException(final Throwable throwable,
                                final String exceptionTitle,
                                final String exceptionMessage) {
        logException(throwable);
        ui.showErrorMessage(exceptionTitle, exceptionMessage);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        handleExceptionThatRequiresExit(throwable);
        exitHandler.exit(ExitStatus.FAILED);
    }

    /**
     * Wrapping the cause in an unchecked exception lets it leave methods that have no throws
     * clause.
     */
    public void unwindAndExit(final Throwable cause) {
        throw new RuntimeException(cause);
    }


    @Override
    public void exit() {
        Thread.setDefaultUncaughtExceptionHandler(originalUncaughtExceptionHandler);
    }

    private void displayDefaultExceptionMessage(final Throwable throwable,
                                                final String text) {
        handleException(throwable,
                WizardResourceKeys.EXCEPTION_TITLE.getString(),
                WizardResourceKeys.EXCEPTION_MESSAGE.getString(text, appLogger.getPath())
        );
    }

    /**
     * The leading space separates the closing text from whatever precedes it in the formatted
     * message.
     */
    public void handleExceptionThatRequiresExit(final Throwable throwable) {
        final String textCloseStr = WizardResourceKeys.EXCEPTION_TEXT_CLOSE.getString();
        displayDefaultExceptionMessage(throwable, " ".concat(textCloseStr));
    }


    public Exception processException(final Throwable throwable) {
        return null;
    }


}
