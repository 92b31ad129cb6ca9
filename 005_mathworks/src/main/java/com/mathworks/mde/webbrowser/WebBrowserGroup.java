package com.mathworks.mde.webbrowser;

import com.mathworks.mwswing.desk.DTGroupBase;

import java.util.ResourceBundle;

/**
 * The desktop group of the web browsers: the group the desktop's WebBrowser names, for the
 * browsers that give their group as an object.
 */
public final class WebBrowserGroup extends DTGroupBase {

    private static WebBrowserGroup sInstance;

    public static synchronized WebBrowserGroup getInstance() {
        if (sInstance == null) {
            sInstance = new WebBrowserGroup();
        }
        return sInstance;
    }

    private WebBrowserGroup() {
        setTitle(ResourceBundle.getBundle("com.mathworks.mde.webbrowser.resources.RES_WebBrowser")
                .getString("webbrowser.group_name"));
    }
}
