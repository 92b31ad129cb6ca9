package com.mathworks.mlwidgets.html;

import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web browser's preferences: whether pages are read through a proxy, and the proxy's host and
 * port. setProxySettings makes the stored values the ones the Java URL connections use.
 */
public class HTMLPrefs {
    private static final String USE_PROXY = "HTMLUseProxy";
    private static final String PROXY_HOST = "HTMLProxyHost";
    private static final String PROXY_PORT = "HTMLProxyPort";
    private static final String SYSTEM_BROWSER = "HTMLSystemBrowser";
    private static final String BROWSER_TAB_MAXIMUM = "HTMLBrowserTabMaximum";

    private HTMLPrefs() {
    }

    public static boolean getUseProxy() {
        return Prefs.getBooleanPref(USE_PROXY, false);
    }

    public static void setUseProxy(boolean useProxy) {
        Prefs.setBooleanPref(USE_PROXY, useProxy);
    }

    public static String getProxyHost() {
        return Prefs.getStringPref(PROXY_HOST, "");
    }

    public static void setProxyHost(String host) {
        Prefs.setStringPref(PROXY_HOST, host);
    }

    public static String getProxyPort() {
        return Prefs.getStringPref(PROXY_PORT, "");
    }

    public static void setProxyPort(String port) {
        Prefs.setStringPref(PROXY_PORT, port);
    }

    /** The command that opens a page in the system's browser (on Unix). */
    public static String getSystemBrowser() {
        return Prefs.getStringPref(SYSTEM_BROWSER, "xdg-open");
    }

    /** How many web browsers may be open at once; asked for more, the active one is reused. */
    public static int getBrowserTabMaximum() {
        return Prefs.getIntegerPref(BROWSER_TAB_MAXIMUM, 10);
    }

    private static final List<ActionListener> sProxyListeners = new CopyOnWriteArrayList<ActionListener>();

    /** The listener is told each time the stored proxy is applied (setProxySettings). */
    public static void addProxyListener(ActionListener listener) {
        sProxyListeners.add(listener);
    }

    /** Applies the stored proxy to the http and https connections, or clears it, and tells the proxy listeners. */
    public static void setProxySettings() {
        String[] schemes = { "http", "https" };
        for (int i = 0; i < schemes.length; i++) {
            if (getUseProxy() && getProxyHost().length() > 0) {
                System.setProperty(schemes[i] + ".proxyHost", getProxyHost());
                System.setProperty(schemes[i] + ".proxyPort", getProxyPort());
            } else {
                System.clearProperty(schemes[i] + ".proxyHost");
                System.clearProperty(schemes[i] + ".proxyPort");
            }
        }
        ActionEvent e = new ActionEvent(HTMLPrefs.class, ActionEvent.ACTION_PERFORMED, "proxy");
        for (ActionListener listener : sProxyListeners) {
            listener.actionPerformed(e);
        }
    }
}
