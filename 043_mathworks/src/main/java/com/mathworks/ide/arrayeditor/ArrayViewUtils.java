/*
 * Static helpers for the array view: resource strings loaded lazily, optionally with one argument
 * substituted, the current function name pulled from debugger stack text, and an error dialog for
 * message text. The resource bundle is cached in a static field after the first lookup and reused
 * by both getResource overloads and the alert title.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

@Deprecated
class ArrayViewUtils {

    private static final String RES = "com.mathworks.ide.arrayeditor.resources.RES_ArrayView";
    private static final String NEWLINE = System.getProperty("line.separator");

    private static ResourceBundle sBundle = null;
    private static MessageFormat sFormat = null;

    private ArrayViewUtils() {
    }

    /**
     * Loads the bundle on the first call and reuses it. ResourceBundle.getString throws
     * MissingResourceException for an unknown key rather than returning null.
     */
    static String getResource(String mName) {
        String mStr = null;

        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle(RES);
        }

        if (sBundle != null) {
            mStr = sBundle.getString(mName);
        }

        return mStr;
    }

    static String getResource(String mName, String mArgument) {
        String mStr = getResource(mName);

        if (mStr != null) {
            if (sFormat == null) {
                sFormat = new MessageFormat("");
            }

            Object[] args = { mArgument };
            // Replaces the {0} placeholder in the resource text with mArgument, so a text "Limit
            // {0}" with "65536" gives "Limit 65536".
            mStr = MessageFormat.format(mStr, args);
        }

        return mStr;
    }

    static String getCurrentStack(String mLine) {
        // StringTokenizer treats each character of the separator as its own delimiter, so with a
        // CR LF separator both characters split lines. Empty tokens are never returned, which
        // keeps charAt(0) in range.
        StringTokenizer mST = new StringTokenizer(mLine, NEWLINE);
        String mStr = null;

        // the current frame is the line marked with '>'
        while (mST.hasMoreTokens() && (mStr == null)) {
            String mToken = mST.nextToken();

            if (mToken.charAt(0) == '>') {
                mStr = mToken;
            }
        }

        if (mStr == null) {
            return "Base";
        } else {
            mStr = mStr.substring(2);
            int mIndex = mStr.indexOf(" at line");

            if (mIndex == -1) {
                mIndex = mStr.indexOf(" after line");
            }

            if (mIndex != -1) {
                mStr = mStr.substring(0, mIndex);
            }

            return mStr;
        }
    }

    static void arrayViewAlert(Frame mFrame,
                               String mMessage) {
        // Carriage returns become newlines and trailing newlines are stripped, so "Bad value\r\n"
        // ends up as "Bad value".
        mMessage = mMessage.replace('\r', '\n');
        while (mMessage.endsWith("\n")) {
            mMessage = mMessage.substring(0, mMessage.length() - 1);
        }

        MJOptionPane.showMessageDialog(mFrame,
                mMessage,
                getResource("alert.Title"),
                MJOptionPane.ERROR_MESSAGE);
    }
}
