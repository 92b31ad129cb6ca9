package com.mathworks.mlwebservices.segv.V1.ws;

/**
 * Stand-in for the vendor's crash-report web-service client (not served by any registry). There is
 * no report service on this machine: every report is refused, and nothing is sent anywhere.
 * Called members only.
 */
public final class ReportSegv {

    private ReportSegv() {
    }

    /**
     * Refuses the report of the given crash file.
     *
     * @throws IllegalStateException always: the report service refuses the report
     */
    public static void reportFile(String crashFile, String emailAddress, String reproductionSteps, String serviceUrl) {
        throw new IllegalStateException("The crash report service refused the report of " + crashFile
                + ": no report service is available");
    }
}
