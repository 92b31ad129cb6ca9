package com.webrenderer;

import java.io.File;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * makes the browsers. The stand-in has no native engine, profile or licence of its own: the profile, home and
 * directory settings and the licence data configure nothing here and grant nothing. Its browser is PlainBrowserCanvas,
 * which shows the page through Swing's HTML view. Called members only. */
public class BrowserFactory {
    private BrowserFactory() {
    }

    public static void setProfilePath(File path) {
    }

    public static void setLicenseData(String user, String key) {
    }

    public static void setHomeDirectory(String directory) {
    }

    public static void setWebRendererDirectoryName(String name) {
    }

    public static IBrowserCanvas spawnMozilla() {
        return new PlainBrowserCanvas();
    }

    public static void destroyBrowser(IBrowserCanvas browser) {
        ((PlainBrowserCanvas) browser).destroy();
    }
}
