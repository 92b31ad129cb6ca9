package com.mathworks.mlwidgets.path;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Helpers of the tools that change the current folder or the search path: the engine warns
 * (warning id ending in "changeNotification") when it cannot be told of later changes to the
 * files of a folder it now uses, and the tools then explain this to the user.
 */
public class PathUtils {
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_path");
    private static final String WARNING_ID = "changeNotification";

    /** Reasons for the change, as the callers give them. */
    public static final int CD_REASON = 1;
    public static final int PATH_REASON = 2;

    private PathUtils() {
    }

    /** @return true when the engine's output of a folder or path change holds that warning */
    public static boolean changeNotificationWarningThrown(Object output) {
        return output != null && String.valueOf(output).indexOf(WARNING_ID) >= 0;
    }

    /** Tells the user that changes to the files of the folder may go unnoticed. */
    public static void showChangeNotificationDialog(Frame parent, int reason) {
        MJOptionPane.showMessageDialog(parent,
                                       sRes.getString(reason == PATH_REASON ? "changeNotification.path"
                                                                            : "changeNotification.cd"),
                                       sRes.getString("changeNotification.title"),
                                       MJOptionPane.WARNING_MESSAGE);
    }
}
