package com.mathworks.mlservices;

import java.io.File;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLHelpServices (not in any
 * part). Called members only. Like the host, it hands the calls that show help on to the help
 * browser of the registrar com.mathworks.mde.help.HelpBrowserRegistrar; without that class they do
 * nothing. The doc root is the folder set with setDocRoot, else the system property "docroot".
 */
public class MLHelpServices {
    private static final String REGISTRAR = "com.mathworks.mde.help.HelpBrowserRegistrar";
    private static String sDocRoot = System.getProperty("docroot", "");
    private static MLHelpRegistrar sRegistrar;

    private static synchronized MLHelpBrowser getBrowser(boolean show) {
        if (sRegistrar == null) {
            try {
                sRegistrar = (MLHelpRegistrar) Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return sRegistrar.getHelpBrowser(show);
    }

    public static String getMapfileName(String product, String mapName) {
        return "help" + File.separator + product + File.separator + mapName + ".map";
    }

    /** A new browser opens on the topic, not on its first Contents entry. */
    public static void displayTopic(String mapfileName, String topic) {
        MLHelpBrowser browser = getBrowser(false);
        if (browser != null) browser.displayTopic(mapfileName, topic);
    }

    public static void showReferencePage(String filename) {
        MLHelpBrowser browser = getBrowser(true);
        if (browser != null) browser.showReferencePage(filename);
    }

    public static void showHelpPage(String topic, String keyword) {
        MLHelpBrowser browser = getBrowser(true);
        if (browser != null) browser.showHelpPage(topic, keyword);
    }

    public static void cshDisplayTopic(String mapfileName, String topic) {
        displayTopic(mapfileName, topic);
    }

    public static void cshDisplayTopic(Object parent, String mapfileName, String topic) {
        displayTopic(mapfileName, topic);
    }

    public static void setDocRoot(String docRoot) {
        sDocRoot = docRoot;
    }

    public static void invoke() {
        MLHelpBrowser browser = getBrowser(true);
        if (browser != null) browser.invoke();
    }

    public static void showNavigator() {
        MLHelpBrowser browser = getBrowser(true);
        if (browser != null) browser.showNavigator();
    }

    public static void showDemos() {
        MLHelpBrowser browser = getBrowser(true);
        if (browser != null) browser.showDemos();
    }

    public static void showProductPage(String product) {
        MLHelpBrowser browser = getBrowser(true);
        if (browser != null) browser.showProductPage(product);
    }

    public static String getDocRoot() {
        return sDocRoot;
    }

    /** The page the help browser shows, or null while none is shown. */
    public static String getCurrentLocation() {
        return sRegistrar == null ? null : getBrowser(false).getCurrentLocation();
    }
}
