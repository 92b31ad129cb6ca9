package com.mathworks.widgets.text.mcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
* MLint retrieves code analyzer messages from the native mlint library.
*/
public final class MLint
{
    /**
     * Stays false if loading fails; getMessages then returns an empty list.
     */
    private static boolean sNativeLibraryExists = false;

    // Level passed to the native analyzer
    private static final int DEFAULT_LEVEL = 0;

    static {
        try {
            System.loadLibrary("nativemlint");
            sNativeLibraryExists = true;
        }
        catch (Throwable ex) {
            sNativeLibraryExists = false;
        }
    }

    // Whether the native mlint library was loaded.
    public static boolean nativeLibraryExists() {
        return sNativeLibraryExists;
    }

    /**
     * Data structure for returning the result of a native mlint parsing.
     */
    public static final class Message
    {
        private final String fMessage;
        private final int fSeverity;

        /**
         * Position fields are mutable through setters, while text and severity are fixed.
         */
        private int fLineNumber;
        private int fStartColumn;
        private int fEndColumn;

        /** Only MLint should ever construct one of these. */
        private Message(String message, int lineNumber, int startColumn,
          int endColumn, int severity) {
            fMessage = message;
            fLineNumber = lineNumber;
            fStartColumn = startColumn;
            fEndColumn = endColumn;
            fSeverity = severity;
        }

        public String getMessage() {
            return fMessage;
        }

        public int getLineNumber() {
            return fLineNumber;
        }

        public void setLineNumber(int lineNumber) {
            fLineNumber = lineNumber;
        }

        public int getStartColumn() {
            return fStartColumn;
        }

        public void setStartColumn(int startColumn) {
            this.fStartColumn = startColumn;
        }

        public int getEndColumn() {
            return fEndColumn;
        }

        public void setEndColumn(int endColumn) {
            this.fEndColumn = endColumn;
        }

        public int getSeverity() {
            return fSeverity;
        }

        public String toString() {
            return fLineNumber + " (" + fStartColumn + "," + fEndColumn + ") " + fMessage;
        }
    }


    /**
     * Returns the messages generated for the given block of code, skipping
     * those without a positive line number. The list may be empty, but it is
     * never null.
     */
    public static List getMessages(String block, String fileName) {
        // Null is rejected even when the library is missing.
        if (block == null) {
            throw new IllegalArgumentException("'buffer' cannot be null");
        }

        // Collections.EMPTY_LIST is immutable, so callers must not add to the result when the
        // library is absent.
        List messages = Collections.EMPTY_LIST;

        if (nativeLibraryExists()) {
            List unsorted = nativeGetMessages(block, fileName, DEFAULT_LEVEL);
            messages = new ArrayList(unsorted.size());
            Iterator it = unsorted.iterator();
            while (it.hasNext()) {
                Message m = (Message) it.next();
                // Messages whose line number is not positive are dropped.
                if (m.fLineNumber > 0) {
                    messages.add(m);
                }
            }
        }

        return messages;
    }

    // Called only from getMessages(message, fileName)
    private native static synchronized List nativeGetMessages(String message,
      String fileName, int level);


    // Constructors
    private MLint() { }
}
