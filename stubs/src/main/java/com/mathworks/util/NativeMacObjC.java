package com.mathworks.util;

import java.awt.Component;
import java.io.File;

/*
 * Stand-in for the host's Macintosh native library class com.mathworks.util.NativeMacObjC (not in
 * any part). Called members only. The native dialogs are not there: the requester hears a cancel.
 */
public class NativeMacObjC {
    public interface FileDialogRequester {
        void callback(File directory, String[] fileNames, Boolean approved);
    }

    public static void showNativeMacOpenDialog(File directory, String file, String title, Component parent,
                                               FileDialogRequester requester, boolean multiSelect,
                                               boolean chooseDirectories) {
        requester.callback(directory, new String[0], Boolean.FALSE);
    }

    public static void showNativeMacSaveDialog(File directory, String file, String title, Component parent,
                                               FileDialogRequester requester) {
        requester.callback(directory, new String[0], Boolean.FALSE);
    }

    /** Brings the application to the front on the Macintosh host; nothing to do elsewhere. */
    public static void macActivateIgnoringOtherApps() {
    }
}
