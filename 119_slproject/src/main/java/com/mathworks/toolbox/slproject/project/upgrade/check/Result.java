/*
 * Pairs a status with message text for one outcome; the type parameter picks the status enum:
 * OfCheck for a check, OfFix for a fix and OfFinalAction for a final action. OfCheck and OfFix
 * each carry a string value and can be looked up from it with getEnum.
 */
package com.mathworks.toolbox.slproject.project.upgrade.check;

public class Result<S> {
    private final S fStatus;
    private final String fResultText;

    public Result(S status, String resultText) {
        fStatus = status;
        fResultText = resultText;
    }

    public S getStatus() {
        return fStatus;
    }

    public String getResultText() {
        return fResultText;
    }

    public enum OfCheck {
        PASSED("Pass"),
        WARNING("Warning"),
        FAILED("Fail"),
        ERRORED("Error"),
        NOTRUN("NotRun");

        private String fValue;
        OfCheck(String value) {
            fValue = value;
        }

        public String getValue() {
            return fValue;
        }

        /**
         * Matching is exact and case-sensitive: "Warning" gives WARNING, while "warning", an
         * unknown string or null makes the loop find nothing and throws IllegalArgumentException.
         */
        public static OfCheck getEnum(String type) {
            for ( OfCheck status : OfCheck.values() ) {
                if (status.getValue().equals(type)) {
                    return status;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public enum OfFix {
        APPLIED("Applied"),
        NOTRUN("NotRun");

        private String fValue;

        OfFix(String value) {
            fValue = value;
        }

        public String getValue() {
            return fValue;
        }

        /**
         * Same lookup rule as OfCheck.getEnum: "Applied" gives APPLIED, and any other string,
         * including null, throws IllegalArgumentException.
         */
        public static OfFix getEnum(String type) {
            for ( OfFix status : OfFix.values() ) {
                if (status.getValue().equals(type)) {
                    return status;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public enum OfFinalAction {
        APPLIED,
        ERRORED,
        NOTRUN
    }

}
