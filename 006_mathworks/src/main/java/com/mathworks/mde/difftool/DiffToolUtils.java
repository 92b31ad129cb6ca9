package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class DiffToolUtils {
    /**
     * Both getLineLength methods always return a width from 40 to 80.
     */
    private static final int MIN_LINE_LENGTH = 40;
    private static final int MAX_LINE_LENGTH = 80;

    static final int DEFAULT_LINE_LENGTH = 60;

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.difftool.resources.RES_difftool");

    /**
     * \r\n is tried first, so a CRLF ending counts as one break rather than two with an empty line
     * between.
     */
    private static final Pattern sLinePattern = Pattern.compile("\\r\\n|\\n|\\r");

    // Strings shared by several classes
    static final String FILE_COMPARISONS = "File Comparisons";
    static final String NEW_FILE_COMPARISON = "File Comparison";

    static String intlString(String s) {
        return sRes.getString(s);
    }

    /**
     * Show an error message.
     * @param message The message to display
     * @param component The parent component if that is necessary for the System's L&F. May be null.
     */
    static void showErrorMessage(Object message, Component component) {
        MJOptionPane.showMessageDialog(component, message, FILE_COMPARISONS, JOptionPane.ERROR_MESSAGE);
    }

    public static String getFileName(String path) {
        String result = path;
        // Only the platform separator is checked. A path without one is returned unchanged.
        int index = result.lastIndexOf(File.separator);
        if (index != -1) {
            result = result.substring(index + 1);
        }
        return result;
    }

    public static boolean fileExistsAndIsFile(String path) {
        File f = new File(path);
        return f.exists() && f.isFile();
    }

    /**
     * Finds the longest line in a file. See also {@link #getLineLength(String)}
     *
     * @param filePath full or relative path name of the file to analyze.
     * @param minLength the minimum length to return; raised to MIN_LINE_LENGTH if smaller.
     * @return the length of the longest line in the file, or the minimum if all lines
     * are shorter.  Note that if there exists a line that exceeds MAX_LINE_LENGTH, the method
     * returns MAX_LINE_LENGTH rather than the long line length.
     */
    public static int getLineLength(String filePath, int minLength) {
        // Example: minLength 20 rises to 40. If the longest line is 55, the result is 55. Any
        // minLength of 80 or more returns 80 without reading.
        int lineLength = minLength;
        // Hard standard of the minimum lineLength
        if (lineLength < MIN_LINE_LENGTH)
            lineLength = MIN_LINE_LENGTH;

        // Prevent any function calling readers when the max lineLength already exceeds MAX_LINE_LENGTH
        if (lineLength >= MAX_LINE_LENGTH)
            return MAX_LINE_LENGTH;

        BufferedReader reader = null;
        try {
            // A missing path or a directory reads nothing, and the floored minimum is returned.
            if (fileExistsAndIsFile(filePath)) {
                reader = new BufferedReader(new FileReader(new File(filePath)));
                String line;
                while ((line = reader.readLine()) != null) {
                    lineLength = Math.max(lineLength, line.length());
                    // Reading stops at the first line that reaches 80; the rest of the file is not
                    // read.
                    if (lineLength >= MAX_LINE_LENGTH)
                        return MAX_LINE_LENGTH;
                }
            }
        } catch (Exception longshot) {
            // Log the exception, do not rethrow it, and fall back to MAX_LINE_LENGTH.
            Log.logException(longshot);
            // Any failure while opening or reading gives the widest width.
            return MAX_LINE_LENGTH;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                // Discard this exception: this is a read-only operation.
            }
        }

        return lineLength;
    }

    /**
     * Finds the max line length in the buffer. This length will not exceed MAX_LINE_LENGTH.
     *
     * Note: buffer may be encoded with \r\n, \n, or \r
     *
     * @param buffer The buffer to analyze.
     * @return the length of the longest line in the buffer, not exceeding MAX_LINE_LENGTH. Or this
     * returns the min line length. Also note that if there exists a line that exceeds MAX_LINE_LENGTH,
     * the method will return MAX_LINE_LENGTH rather than the long line length.
     */
    public static int getLineLength(String buffer) {
        // Starting at the minimum means an empty or short buffer gives 40.
        int maxLength = MIN_LINE_LENGTH;
        int startIdx = 0, endIdx;

        Matcher m = sLinePattern.matcher(buffer);
        while (m.find()) {
            endIdx = m.start();
            // m.start() minus startIdx is the line's length without its terminator.
            maxLength = Math.max(maxLength, endIdx-startIdx);
            startIdx = m.end();

            if (maxLength >= MAX_LINE_LENGTH) {
                maxLength = MAX_LINE_LENGTH;
                break;
            }
        }

        // Text after the last terminator counts as a line. A trailing terminator leaves nothing
        // here, so no empty last line is measured. Example: lines of 50 and 90 characters give 80.
        if (buffer.length() > startIdx) {
            maxLength = Math.max(maxLength, buffer.length() - startIdx);
            maxLength = Math.min(maxLength, MAX_LINE_LENGTH);
        }

        return maxLength;
    }

    static DropTargetListener getIgnoreAllDragTargetListener() {
        return new IgnoreAllListener();
    }

    private static class IgnoreAllListener implements DropTargetListener {
        // Listener to ignore all DnD. It just rejects anything dragged.
        public void dragEnter(DropTargetDragEvent dtde) { dtde.rejectDrag(); }
        public void dragExit(DropTargetEvent dte) {}
        public void dragOver(DropTargetDragEvent dtde) { dtde.rejectDrag(); }
        public void drop(DropTargetDropEvent dtde) {}
        public void dropActionChanged(DropTargetDragEvent dtde) {}
    }
}
