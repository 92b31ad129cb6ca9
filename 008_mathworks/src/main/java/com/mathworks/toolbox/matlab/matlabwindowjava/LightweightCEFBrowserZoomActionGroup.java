/*
 * Builds a named group of two Swing actions that step a CefBrowser's zoom by one percent. Each
 * action reads CEF's zoom value, converts it to a percentage, adds or subtracts one, and converts
 * it back before setting it. Between 20 and 500 percent the two converters undo each other. Labels
 * come from a resource bundle keyed by the action id.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.HtmlActionGroup;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.cef.browser.CefBrowser;

public class LightweightCEFBrowserZoomActionGroup extends HtmlActionGroup {

    public static final String ZOOM_ACTIONS = "ZoomActions";
    public static final String ZOOM_IN_ACTION_ID = "ZoomIn";
    public static final String ZOOM_OUT_ACTION_ID = "ZoomOut";

    private static final ResourceBundle LABEL_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_LightweightHelpPanel");

    public LightweightCEFBrowserZoomActionGroup(CefBrowser browser) {
        super(ZOOM_ACTIONS, createZoomActions(browser));
    }

    private static Map<String, Action> createZoomActions(CefBrowser browser) {
        final Map<String, Action> actions = new HashMap<String, Action>();
        Action zoomInAction = new ZoomInAction(getLabel(ZOOM_IN_ACTION_ID), browser);
        Action zoomOutAction = new ZoomOutAction(getLabel(ZOOM_OUT_ACTION_ID), browser);
        actions.put(ZOOM_IN_ACTION_ID, zoomInAction);
        actions.put(ZOOM_OUT_ACTION_ID, zoomOutAction);
        return actions;
    }

    private static String getLabel(String key) {
       // Lower-casing with Locale.ENGLISH keeps the key independent of the default locale; ZoomIn
       // becomes action.label.zoomin.
       return LABEL_BUNDLE.getString("action.label." + key.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Action that raises the browser zoom percentage by one step
     */
    private static class ZoomInAction extends AbstractAction {
        private final CefBrowser iBrowser;

        private ZoomInAction(String name, CefBrowser browser) {
            super(name);
            iBrowser = browser;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Example: at CEF value 1.5 the percentage is 150, becomes 151, and is set as 1.51.
            int zoomLevel = getZoomLevelFromCEFBrowser(iBrowser);
            ++zoomLevel;
            iBrowser.setZoomLevel(createBrowserZoomLevel(zoomLevel));
        }
    }

    /**
     * Action that lowers the browser zoom percentage by one step
     */
    private static class ZoomOutAction extends AbstractAction {
        private final CefBrowser iBrowser;

        private ZoomOutAction(String name, CefBrowser browser) {
            super(name);
            iBrowser = browser;

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Example: at CEF value 0 the percentage is 100, becomes 99, and is set as about
            // -1.0101, which reads back as 99.
            int zoomLevel = getZoomLevelFromCEFBrowser(iBrowser);
            --zoomLevel;
            iBrowser.setZoomLevel(createBrowserZoomLevel(zoomLevel));
        }
    }

    /**
     * Return zoom setting as percentage from CefBrowser zoom value
     */
    private static int getZoomLevelFromCEFBrowser(CefBrowser browser) {
        double zoomLevel = browser.getZoomLevel();
        // Zero means 100 percent. Positive values act as a multiplier (1.25 gives 125) and
        // negative values as a divisor (-1.25 gives 80).
        if (zoomLevel == 0) {
            return 100;
        } else if (zoomLevel > 0) {
            return (int) Math.round(100 * zoomLevel);
        } else {
            return (int) Math.round(-100 / zoomLevel);
        }
    }

    /*
     * CEF percentage
     * CEF value
     * -----------------
     * 500    5
     * 400    4
     * 300    3
     * 200    2
     * 150    1.5
     * 125    1.25
     * 100    0
     * 90     -1.11
     * 80     -1.25
     * 75     -1.33
     * 67     -1.5
     * 50     -2
     * 33     -3
     * 20     -5
     */
    private static double createBrowserZoomLevel(int zoomLevel) {
        // Without this check 100 would reach the last branch and give -1. Values above 500 are
        // capped at 5 and values below 20 at -5. Since 101 gives 1.01 and 99 about -1.0101, CEF
        // values between -1 and 1 other than 0 are never produced.
        if (100 == zoomLevel) {
            return 0;
        } else if (zoomLevel > 500) {
            return 5;
        } else if (zoomLevel > 100) {
            return zoomLevel / 100.0;
        } else if (zoomLevel < 20) {
            return -5;
        } else {
            return -100/((double)zoomLevel);
        }
    }
}
