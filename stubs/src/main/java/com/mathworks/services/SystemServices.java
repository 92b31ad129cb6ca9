package com.mathworks.services;

import java.text.DateFormat;
import java.util.Date;

/*
 * Stand-in for the host's system services (com.mathworks.services.SystemServices, in no part):
 * a date and time in the user's locale. Called members only.
 */
public final class SystemServices {

    private SystemServices() {
    }

    public static String formatDateTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    /** The processors this machine has (the local cluster's default number of workers). */
    public static int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }
}
