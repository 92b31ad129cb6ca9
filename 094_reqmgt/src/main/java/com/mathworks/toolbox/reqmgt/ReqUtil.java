package com.mathworks.toolbox.reqmgt;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.reqmgt.ui.Util;

import java.awt.Component;
import java.awt.Frame;
import java.util.ResourceBundle;

/**General Requirements Browser utility functions.
 * Method interface description for the broker class.
 * This class contains implementation details for derivation,
 * hence package visible.
 * */
class ReqUtil {
    private static final transient ResourceBundle _resources = ResourceBundle.getBundle(
            "com.mathworks.toolbox.reqmgt.resources.default");

    /**
     * Static, so every browser in the JVM shares one view setting. It starts as true, meaning all
     * nodes are visible.
     */
    private static boolean _view = true;

    /**replaces returns by white space and collapses consecutive "/" into one.
     * @param system to modify
     */
    public static String cleanUp(String system) {
        // Example: "a//b\nc" becomes "a/b c".
        char[] chars = (system.replace('\n', ' ')).toCharArray();
        StringBuffer buffer = new StringBuffer();
        // Starts at -2 so a slash at index 0 is not treated as following a previous one, as -1
        // would be.
        int slashIndex = -2;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '/') {
                buffer.append(chars[i]);
            } else {
                if (slashIndex != (i - 1)) {
                    buffer.append(chars[i]);
                }
                slashIndex = i;
            }
        }

        return new String(buffer);
    }

    /** displays an error dialog */
    public static void displayErrDialog(final Component component) {
        // lasterr is fetched asynchronously, and the dialog is shown from the observer.
        new Matlab().feval("lasterr", new Object[] {}, new CompletionObserver() {
            public void completed(int id, Object result) {
                // The component's window must be a Frame, or this cast fails.
                Frame frame = (Frame) Util.getWindow(component);
                String text;

                if (Matlab.getExecutionStatus(id) == 0) {
                    if (result == null) {
                        //generic error.
                        text = _resources.getString("genericError");
                        new MWAlert(frame, frame.getTitle(), text, 1);
                    } else {
                        text = (String) result;

                        // A newline after index 1 drops the first line, so "Error using x\nmsg"
                        // becomes "msg". A newline at index 0 or 1 keeps the whole text.
                        if (text.indexOf("\n") > 1) {
                            text = text.substring(text.indexOf("\n") + 1);
                        }

                        new MWAlert(frame, frame.getTitle(), text, 1);
                    }
                } else {
                    text = _resources.getString("genericError");
                    new MWAlert(frame, frame.getTitle(), text, 1);
                }
            }
        });
    }

    /** gets the resource bundle */
    public static ResourceBundle getResourceBundle() {
        return _resources;
    }

    /**sets the view property to show all items unrelated to requirement or not
     * @param boolean to set the value
     */
    public static void setAllNodesVisible(boolean view) {
        _view = view;
    }

    /** returns the view property
     * @return view property
     */
    public static boolean isAllNodesVisible() {
        return _view;
    }
}
