package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Group of misc utility functions associated with the array.
 *
 */
public class ArrayUtils {
    //
    // Constants -----------------------------------------------------------------------------
    //

    private static final String RES = "com.mathworks.mlwidgets.array.resources.RES_Array";

    //
    // Static Class Data ---------------------------------------------------------------------
    //

    private static ResourceBundle sBundle = null;
    private static MessageFormat sFormat = null;

    /**
     * Private constructor provides static usage only
     */
    private ArrayUtils() {
    }


    /**
     * Retrieve a String resource from the package's resource bundle.
     * @param id The resource key
     * @return A String corresponding to the given id.
     */
    protected static String getResource(String id) {
        String retVal = null;

        // The bundle is loaded on the first call and cached for every later lookup.
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle(RES);
        }
        if (sBundle != null) {
            retVal = sBundle.getString(id);

        }
        return retVal;
    }


    /**
     * Retrieve a formatted String resource from the package's resource bundle.
     * @param id The resource key
     * @param val The value inserted into the resource
     * @return A String corresponding to the given id formatted with the given value.
     */
    protected static String getResource(String id, String val) {
        // Inserts val at {0} in the resource. Example: "Use {0}" with val "Paste" gives "Use
        // Paste".
        String retVal = getResource(id);

        if (retVal != null) {
            if (sFormat == null) {
                sFormat = new MessageFormat("");
            }

            String[] vals = {val};

            retVal = MessageFormat.format(retVal, vals);
        }
        return retVal;
    }


    /**
     * Retrieves the name of the debug stack where the viewer is currently
     * positioned, if it can still be identified. Otherwise defaults to
     * "Base" workspace level.
     * @return A string specifying where the workspace belongs to on the
     * call stack.
     */
    protected static String getCurrentStack(Object stack) {
        // "Base" is returned whenever no stack info can be built.
        String label = "Base";

        MatlabDebugServices.StackInfo stackInfo =
            MatlabDebugServices.createStackInfo(stack);

        if (stackInfo != null) {
            int index = stackInfo.getCurrentEntryIndex();

            // The label is the workspace name at the stack's current entry index.
            label = stackInfo.getWorkspaceNames()[index];
            // The base workspace is reported as "<Base>" and shown without the angle brackets.
            if (label.equals("<Base>")) {
                label = "Base";
            }
        }

        return label;
    }

    /**
     * Throws up modal dialog to query user for yes/no answers
     * @param frame The Frame parent of the dialog
     * @param message The message to be displayed to the user
     */
    protected static boolean askUser(Frame frame, String message) {
        return MJOptionPane.showConfirmDialog(frame, message,
                                              getResource("alert.Title"),
                                              MJOptionPane.YES_NO_OPTION,
                                              MJOptionPane.WARNING_MESSAGE) ==
            MJOptionPane.YES_OPTION;
    }

    /**
     * Throws up a modal dialog to the user.
     * @param frame The Frame parent of the dialog
     * @param message The message to be displayed to the user
     */
    protected static void arrayViewAlert(Frame frame, String message) {
        // CR becomes LF and trailing newlines are then dropped. Example: "a\r\nb\r\n" becomes
        // "a\n\nb".
        message = message.replace('\r', '\n');
        while (message.endsWith("\n")) {
            message = message.substring(0, message.length() - 1);
        }

        MJOptionPane.showMessageDialog(frame, message,
                                       getResource("alert.Title"),
                                       MJOptionPane.WARNING_MESSAGE);
    }

    /**
     * The index expression of a selection, rows then columns, e.g. "1:3,2" (see
     * SpreadsheetUtils.getSelectionString for each part and its range).
     */
    public static String getSelectionString(List<int[]> rowIntervals, int rowRange,
                                            List<int[]> columnIntervals, int columnRange) {
        return SpreadsheetUtils.getSelectionString(rowIntervals, rowRange) + ","
            + SpreadsheetUtils.getSelectionString(columnIntervals, columnRange);
    }

    /**
     * Example: {{1,2},{3,4}} gives "[1,2;3,4;]", and an array with no rows gives "[]".
     */
    static String numericArrayToMatlabConstructor(Object[][] val) {
        return arrayToMatlabConstructor("[", val, "]");
    }

    static String cellArrayToMatlabConstructor(Object[][] val) {
        return arrayToMatlabConstructor("{", val, "}");
    }

    private static String arrayToMatlabConstructor(String delOpen,
                                                   Object[][] val,
                                                   String delClose) {
        final StringBuffer stringRep = new StringBuffer(delOpen);

        for (int row = 0; row < val.length; ++row) {
            final Object[] currRow = val[row];
            for (int column = 0; column < currRow.length; ++column) {
                final Object currCell = currRow[column];
                // A null cell leaves an empty slot. Example: {{1,null,3}} gives "[1,,3;]".
                if (currCell != null) {
                    stringRep.append(currCell);
                }

                if (column < currRow.length - 1) {
                    stringRep.append(",");
                }
            }
            // Every row ends in ";", including the last.
            stringRep.append(";");
        }

        stringRep.append(delClose);

        return stringRep.toString();
    }


    /**
     * Finds the correct accelerator name, decides which message to use,
     * and inserts the accelerator name into that message.
     * @return The message to be displayed
     */
    static String getUseSpreadsheetPasteMessage() {
        // The '&' characters are stripped from the menu resource before the name is inserted into
        // the message.
        final String pasteMenuName = StringUtils.stripChar(
                                         SpreadsheetUtils.getPasteDataMenuResource(),
                                         '&');
        final String resource;

        if (PlatformInfo.isWindows() ||
            PlatformInfo.isMacintosh())
        {
            // Windows and Mac use the Excel message
            resource = "cell.alert.PasteGeneralIncompatabilityExcel";
        } else {
            // Other platforms use the tabbed-text message
            resource = "cell.alert.PasteGeneralIncompatabilityTabbed";
        }

        return ArrayUtils.getResource(resource, pasteMenuName);
    }
}
