package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLPrefsDialogServices (not in
 * any part). Called members only. No preferences dialog is registered in this build: showing it
 * does nothing.
 */
public class MLPrefsDialogServices {
    public static void showPrefsDialog() {
    }

    public static void showPrefsDialog(String panelName) {
    }

    public static void showPrefsDialog(String panelName, int tab) {
    }
}
