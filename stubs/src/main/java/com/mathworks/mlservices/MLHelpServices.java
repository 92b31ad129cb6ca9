package com.mathworks.mlservices;

import java.io.File;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLHelpServices (not in any
 * part). Called members only. No help browser is registered in this build: the calls that would
 * show help do nothing.
 */
public class MLHelpServices {
    private static String sDocRoot = "";

    public static String getMapfileName(String product, String mapName) {
        return "help" + File.separator + product + File.separator + mapName + ".map";
    }

    public static void displayTopic(String mapfileName, String topic) {
    }

    public static void cshDisplayTopic(String mapfileName, String topic) {
    }

    public static void cshDisplayTopic(java.awt.Component parent, String mapfileName, String topic) {
    }

    public static void setDocRoot(String docRoot) {
        sDocRoot = docRoot;
    }

    public static void invoke() {
    }

    public static void showDemos() {
    }

    public static void showProductPage(String product) {
    }

    public static String getDocRoot() {
        return sDocRoot;
    }

    /** No help browser is registered: no page is current. */
    public static String getCurrentLocation() {
        return null;
    }
}
