/*
 * Static helpers for the array widgets: resource lookup with optional one-argument formatting,
 * naming the current debug workspace, turning a table model into MATLAB constructor text or
 * tab-delimited text, building the paste-incompatibility alert, and switchable logging. Both text
 * builders go through createArrayConstructor. It first tries stored read-only text from a
 * ValueTableModel, and otherwise walks every cell through getValueQuotesString. The logging switch
 * is one static flag shared by every caller in the process.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.table.TableModel;

public final class ArrayUtils {
    /**
     * Loaded once when the class initializes, so a missing bundle makes the class itself fail to
     * load.
     */
    private static ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.mlwidgets.array.resources.RES_Array");
    private static boolean sLogging = false;

    // Constructors
    private ArrayUtils() {
    }

    // Resource methods
    static String getResource(final String resourceKey) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key rather than
        // returning null.
        return sBundle.getString(resourceKey);
    }

    static String getResource(final String resourceKey, final String argument) {
        String string = getResource(resourceKey);
        if (string != null) {
            // The argument fills the {0} placeholder; for example, a pattern "Paste with {0}" and
            // argument "X" give "Paste with X".
            string = MessageFormat.format(string, new String[]{argument});
        }
        return string;
    }

    // Debugging and logging methods
    public static String getCurrentStack(Object context) {
        // Falls back to "Base" when no stack information is available.
        String stackName = "Base"; // default stack

        // only the current workspace entry is returned
        MatlabDebugServices.StackInfo stackInfo = MatlabDebugServices.createStackInfo(context);
        if (stackInfo != null) {
            // The name is taken at the current entry index, and "<Base>" is then mapped to "Base",
            // so callers see one spelling for the base workspace.
            stackName = stackInfo.getWorkspaceNames()[stackInfo.getCurrentEntryIndex()];
            if (stackName.equals("<Base>")) {
                stackName = "Base";
            }
        }

        return stackName;
    }


    /**
     * Creates a single MATLAB multi-line array constructor specification,
     * <code>[1,2;3,4]</code>.
     */
    static String arrayToMatlabConstructor(TableModel model, int tableType, boolean storedFormat) {
        // Brackets are the default; tableType 1 switches to braces for cell arrays, and any other
        // value keeps brackets.
        String separatorLeft = "[";
        String separatorRight = "]";

        // cell array
        if (tableType == 1) {
            separatorLeft = "{";
            separatorRight = "}";
        }

        return createArrayConstructor(model, separatorLeft, separatorRight, ',', ';',
                storedFormat, true);
    }

    /**
     * Creates a tab-delimited spreadsheet content specification of the
     * specified range.
     */
    static String arrayToTabbedConstructor(TableModel model, boolean storedFormat) {
        // No enclosing delimiters and no type separators; tabs go between columns and a newline
        // follows each row, which suits spreadsheet pasting.
        return createArrayConstructor(model, "", "", '\t', '\n', storedFormat, false);
    }

    private static String createArrayConstructor(TableModel model, String separatorLeft,
            String separatorRight, char columnSplit, char rowSplit,
            boolean storedFormat, boolean insertSeparators) {

        // Stored-format shortcut: the read-only text for section (0,0) is reused directly. For
        // example, "1\t2\n3\t4\n\n" loses its trailing blank line, becoming "1\t2\n3\t4", and with
        // MATLAB separators becomes "[1,2;3,4]".
        if (storedFormat && model instanceof ValueTableModel) {
            String rodataForSection = ((ValueTableModel) model).getRODataForSection(0, 0);
            if (rodataForSection != null) {
                if (rodataForSection.endsWith("\n\n")) {
                    rodataForSection = rodataForSection.substring(0, rodataForSection
                            .length() - 2);
                }

                return separatorLeft + rodataForSection.replace('\t', columnSplit).replace('\n',
                        rowSplit) + separatorRight;
            }
        }

        // The capacity of about seven characters per cell is only an initial size; the buffer
        // grows as needed.
        StringBuffer data = new StringBuffer(model.getRowCount() * model.getColumnCount() * 7);
        data.append(separatorLeft);

        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColumnCount(); col++) {
                data.append(getValueQuotesString(model, row, col, storedFormat, insertSeparators));
                // Column separators go only between columns, while the row separator is appended
                // after every row, the last included; a 2x2 grid of 1..4 in brackets yields
                // "[1,2;3,4;]".
                if (col < model.getColumnCount() - 1) {
                    data.append(columnSplit);
                }
            }
            data.append(rowSplit);
        }

        data.append(separatorRight);

        return data.toString();
    }

    private static String getValueQuotesString(final TableModel model, final int row, final int col,
            final boolean storedFormat, final boolean insertTypeSeparators) {
        Object value;
        // A ValueTableModel is asked for the value in stored or display format; any other model
        // uses its plain getValueAt.
        if (model instanceof ValueTableModel) {
            value = ((ValueTableModel) model).getValueAt(row, col, storedFormat);
        } else {
            value = model.getValueAt(row, col);
        }

        // A ValueDataSection renders itself with or without type separators. Every other value is
        // converted with toString, so cells must not be null here.
        if (value instanceof ValueDataSection) {
            return ((ValueDataSection) value).toString(insertTypeSeparators);
        } else {
            return value.toString();
        }
    }

    /*
     * Use the user-friendly label of the paste action without mnemonics '&' in
     * the alert message for ease of readability.
     */
    static String getUseSpreadsheetPasteMessage() {
        String pasteLabel = SpreadsheetUtils.getPasteDataMenuResource();
        pasteLabel = StringUtils.stripChar(pasteLabel, '&');

        // Windows and Mac get the spreadsheet-application wording and other platforms get the
        // tab-delimited wording, each with the stripped paste label filled in.
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            return getResource("cell.alert.PasteGeneralIncompatabilityExcel", pasteLabel);
        } else {
            return getResource("cell.alert.PasteGeneralIncompatabilityTabbed", pasteLabel);
        }
    }

    public static void setLogging(final boolean log) {
        // Changes the single static flag, so it switches logging on or off for every later log
        // call in the process.
        sLogging = log;
    }

    public static boolean isLogging() {
        return sLogging;
    }

    static void log(final Class clas, final int lineNo, final String logMessage) {
        // Delegates using the class's fully qualified name.
        log(clas.getName(), lineNo, logMessage);
    }

    static void log(final String className, final int lineNo, final String logMessage) {
        // Nothing is printed unless logging is on; output takes the form "Class : line : message".
        if (sLogging) {
            Log.printLn(className + " : " + lineNo + " : " + logMessage);
        }
    }

    public static void arrayViewAlert(Frame view, String message) {
        // Shows the message in ArrayDialog's error dialog.
        ArrayDialog.showErrorDialog(message);
    }
}
