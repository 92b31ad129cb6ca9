package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * Utility methods for formating exceptions ready for erroring/logging
 */
public final class ExceptionCauseFormatter {

    /**
     * Not instantiable; the class only holds static helpers.
     */
    private ExceptionCauseFormatter() {}

    /**
     * Convenience method for retrieving the localized message for the
     * exception's cause and possibly adding a period
     * @param throwable Throwable
     * @return String
     */
    public static String formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(final Exception throwable) {
        String message;
        // Only the direct cause is used, not the root cause. With no cause the result is empty and
        // no period is added.
        final Throwable deeperCause = throwable.getCause();
        if (null != deeperCause) {
            // A cause whose localized message is null gives the text "null.".
            message= deeperCause.getLocalizedMessage() + '.';
        } else {
            message= "";
        }
        return message;
    }
}
