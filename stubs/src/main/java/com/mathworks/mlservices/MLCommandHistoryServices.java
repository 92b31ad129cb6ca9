package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLCommandHistoryServices (not
 * in any part). Called members only. No command history tool is registered in this build, so
 * there is nothing to save or clear.
 */
public class MLCommandHistoryServices {
    public static void save() {
    }

    public static void removeAll() {
    }
}
