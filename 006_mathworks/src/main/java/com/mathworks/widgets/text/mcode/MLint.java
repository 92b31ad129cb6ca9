package com.mathworks.widgets.text.mcode;

import com.mathworks.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class performs mlint analysis on M code.
 *
 */
public final class MLint {
    /**
     * Last string sent to nativeSetConfiguration. It is null until the first getMessages call, so
     * that call always sends one.
     */
    private static String sLastConfiguration = null;
    /**
     * Set once by the static initializer. It stays null if the native library fails to load or
     * initialize.
     */
    private static List sDefinitions;
    /**
     * Filled by getCategories on the first request and kept for the life of the class.
     */
    private static List sCategories;
    private static boolean sNativeLibraryExists;

    static final int SEVERITY_THRESHOLD = 1;

    static {
        // The flag becomes true only after every native step succeeds, so a failure at any step
        // leaves mlint unavailable. Throwable is caught because a missing library raises
        // UnsatisfiedLinkError, which is an Error rather than an Exception.
        try {
            System.loadLibrary("nativemlint");

            // The language switch runs before the definitions are fetched, so the cached
            // definitions are built with it in effect.
            if (LanguageUtils.isJapanese())
                nativeEnableJapaneseMessages();
            // Wrapped once here. getMessageDefinitions hands this same read-only view to every
            // caller.
            sDefinitions = Collections.unmodifiableList(nativeGetMessageDefinitions());
            sNativeLibraryExists = true;
        } catch (Throwable t) {
            // Any failure to load or initialize the native library leaves mlint unavailable.
            sNativeLibraryExists = false;
        }
    }

    /**
     * Gets the existence of the native library
     *
     * @return if the native library was found
     */
    public static boolean nativeLibraryExists() {
        return sNativeLibraryExists;
    }

    /**
     * Describes an mlint message definition.
     */
    public static final class MessageDefinition {
        /** The message string */
        private final String fMessage;
        /** The tag used to refer to this message */
        private final String fTag;
        /** The tag identifying this message's category */
        private final String fCategoryTag;
        /** The default enabled setting for this message */
        private final boolean fEnabledByDefault;

        /** The default message severity */
        private final int fSeverity;

        /**
         * Private. The asserts check the string fields only when assertions are enabled, and
         * severity is not range-checked.
         */
        private MessageDefinition(final String message, final String tag,
                final String categoryTag, final boolean enabledByDefault, final int severity) {
            assert message != null : "message is null";
            assert tag != null : "tag is null";
            assert categoryTag != null : "category is null";
            fMessage = message;
            fCategoryTag = categoryTag;
            fTag = tag;
            fEnabledByDefault = enabledByDefault;
            fSeverity = severity;
        }

        /**
         * Gets the message string.
         */
        public String getMessage() {
            return fMessage;
        }

        /**
         * Gets the default enabled state.
         *
         * @return true if this message is enabled by default; false if disabled
         */
        public boolean isEnabledByDefault() {
            return fEnabledByDefault;
        }

        /**
         * Gets the tag used to refer to this message.
         */
        public String getTag() {
            return fTag;
        }

        /**
         * Gets the category tag
         * @return A string tag
         */
        public String getCategoryTag() {
            return fCategoryTag;
        }

        /**
         * Gets the default severity
         */
        public int getSeverity() {
            return fSeverity;
        }

        /** Returns the message string */
        public String toString() {
            return fMessage;
        }
    }


    /**
     * Describes a category of MLint messages.
     */
    public static final class Category {
        private final String fName;
        private final String fTag;

        /**
         * Neither field is checked for null.
         */
        private Category(final String name, final String tag) {
            fName = name;
            fTag = tag;
        }

        /**
         * Gets the human-readable name of this category.
         *
         * @return a string
         */
        public String getName() {
            return fName;
        }

        /**
         * Gets the tag used to refer to this category.
         *
         * @return a string
         */
        public String getTag() {
            return fTag;
        }

        /**
         * Returns the name of this category.
         *
         * @return a string
         */
        public String toString() {
            return fName;
        }
    }

    /**
     * Describes a modification to code in the editor
     */
    public static final class AutoFixChange {
        private final int fStartLine;
        private final int fStartColumn;
        private final int fEndLine;
        private final int fEndColumn;
        private final String fText;

        /**
         * Lines and columns are stored as given, with no check that the end follows the start.
         */
        private AutoFixChange(final int startLine, final int startColumn, final int endLine,
                final int endColumn, final String text) {
            fStartLine = startLine;
            fStartColumn = startColumn;
            fEndLine = endLine;
            fEndColumn = endColumn;
            fText = text;
        }

        /**
         *
         * @return the start line of the region the change applies to.
         */
        public int getStartLine() {
            return fStartLine;
        }

        /**
         *
         * @return the start column of the region this change applies to.
         */
        public int getStartColumn() {
            return fStartColumn;
        }

        /**
         *
         * @return the end line of the region the change applies to.
         */
        public int getEndLine() {
            return fEndLine;
        }

        /**
         *
         * @return the end column of the region the change applies to.
         */
        public int getEndColumn() {
            return fEndColumn;
        }

        /**
         *
         * @return the text that should be applied to the region such that the error is fixed.
         */
        public String getText() {
            return fText;
        }

        /** Returns the change representation as a string */
        public String toString() {
            // Example output: [AutoFixChange L3, C5, to L3, C9, x]
            return "[AutoFixChange L" + fStartLine + ", C" + fStartColumn + ", to L" + fEndLine
                    + ", C" + fEndColumn + ", " + fText + "]";
        }
    }

    /**
     * Describes a mlint message.
     */
    public static final class Message {
        /** The message string */
        private final String fMessage;
        /** The severity of this message */
        private final int fSeverity;

        /** The tag used to refer to this message */
        private final String fTag;
        /** The line number to which this message applies */
        private int fLineNumber;
        /** The column number at which this message starts */
        private int fStartColumn;
        /**
         * The column number one past the end of this message (i.e., the message is present from columns
         * <code>startColumn</code> to <code>endColumn - 1</code>, inclusive)
         */
        private int fEndColumn;

        /** Help text describing the message auto fix */
        private String fAutoFixMessage;
        /** List of edits that can be used to apply the auto fix. */
        private List fAutoFixChanges;

        /**
         * Position fields stay settable after construction, while message, tag and severity are
         * fixed. Auto-fix data starts out null and is added only through the private setters.
         */
        private Message(final String message, final String tag, final int lineNumber,
                final int startColumn, final int endColumn, final int severity) {
            fMessage = message;
            fTag = tag;
            fLineNumber = lineNumber;
            fStartColumn = startColumn;
            // The end is exclusive. Start 4 and end 7 cover columns 4, 5 and 6, and equal start
            // and end cover nothing.
            fEndColumn = endColumn;
            fSeverity = severity;
        }

        /**
         * Gets the tag used to refer to this message.
         *
         * @return a string
         */
        public String getTag() {
            return fTag;
        }

        /**
         * Gets the message string.
         *
         * @return a string
         */
        public String getMessage() {
            return fMessage;
        }

        /**
         * Gets the line number to which this message applies.
         *
         * @return a line number
         */
        public int getLineNumber() {
            return fLineNumber;
        }

        /**
         * Set the line number to which this message applies
         *
         * @param lineNumber to set at
         */
        public void setLineNumber(final int lineNumber) {
            fLineNumber = lineNumber;
        }

        /**
         * Gets the column number to which this message applies.
         *
         * @return the starting column number
         */
        public int getStartColumn() {
            return fStartColumn;
        }

        /**
         * Sets the start column of this message.
         *
         * @param startColumn the start column of this message
         */
        public void setStartColumn(final int startColumn) {
            fStartColumn = startColumn;
        }

        /**
         * Gets the column after this message.
         *
         * @return the ending column number (not including this message)
         */
        public int getEndColumn() {
            return fEndColumn;
        }

        /**
         * Sets the end column of this message.
         *
         * @param endColumn the end column of this message
         */
        public void setEndColumn(final int endColumn) {
            fEndColumn = endColumn;
        }

        /**
         * Get the severity of this message
         *
         * @return The severity of this message
         */
        public int getSeverity() {
            return fSeverity;
        }

        /**
         * Sets the auto fix message associated with this message
         *
         * @param autoFixMessage The message string
         */
        private void setAutoFixMessage(final String autoFixMessage) {
            fAutoFixMessage = autoFixMessage;
        }

        /**
         * Gets the auto fix message associated with this message
         *
         * @return The message describing the auto fix; returns null if no auto fix is available
         */
        public String getAutoFixMessage() {
            return fAutoFixMessage;
        }

        /**
         * Returns whether this message has an associated auto fix that can be applied.
         *
         * @return Returns true if this message has an auto fix
         */
        public boolean hasAutoFix() {
            // Only the fix message decides this. The change list is not consulted.
            return fAutoFixMessage != null;
        }

        /**
         * Adds a single AutoFixChange to the list of AutoFixChange objects
         *
         * @param change change to add
         */
        private void addAutoFixChange(final AutoFixChange change) {
            // The list is created on the first change, so a message with no changes keeps it null.
            if (fAutoFixChanges == null)
                fAutoFixChanges = new ArrayList();
            fAutoFixChanges.add(change);
        }

        /**
         * Returns the list of AutoFixChanges associated with this Message object
         *
         * @return A list of AutoFixChange objects
         */
        public List getAutoFixChanges() {
            if (fAutoFixChanges == null)
                return Collections.EMPTY_LIST;
            return Collections.unmodifiableList(fAutoFixChanges);
        }

        /** Returns the message string */
        public String toString() {
            // Example with no auto fix attached: 12 (4,7) text autoFix: null changes: null
            return fLineNumber + " (" + fStartColumn + ',' + fEndColumn + ") " + fMessage
                    + " autoFix: " + fAutoFixMessage + " changes: " + fAutoFixChanges;
        }
    }

    /**
     * Creates a list of mlint messages for a given buffer.
     *
     * @param buffer a string
     * @param bufferName either a file or other location identifier
     * @return a list of mlint messages
     */
    public static List getMessages(final String buffer, final String bufferName) {
        // Uses a fresh empty configuration, so every message runs with its default setting.
        return getMessages(buffer, bufferName, MLintConfiguration.createEmpty());
    }

    /**
     * Creates a list of mlint messages for a given buffer.
     *
     * @param buffer a string
     * @param bufferName either a file or other location identifier
     * @param configuration the mlint configuration to apply
     * @return a list of mlint messages
     */
    public static synchronized List getMessages(final String buffer, final String bufferName,
            final MLintConfiguration configuration) {
        // Checked before the library test, so a null buffer is rejected even when mlint is
        // unavailable.
        if (buffer == null) {
            throw new IllegalArgumentException("'buffer' cannot be null");
        }

        // Without the native library the result is the shared immutable empty list.
        List list = Collections.EMPTY_LIST;

        if (nativeLibraryExists()) {
            final String messagesAsString = configuration.getMessagesAsString();
            // The native configuration is global state, and it is resent only when the string
            // changes. The method is synchronized so that setting it and the analysis that uses it
            // cannot interleave with another call.
            if (!messagesAsString.equals(sLastConfiguration)) {
                nativeSetConfiguration(messagesAsString);
                sLastConfiguration = messagesAsString;
            }

            // Copied into a new ArrayList so the caller gets a modifiable list of its own.
            list = new ArrayList(nativeGetMessages(buffer, bufferName));
        }

        return list;
    }

    /**
     * Creates a list of mlint messages for a given buffer of the given content type. The native
     * library here takes no options, so the type sets none.
     */
    public static List getMessages(final String buffer, final String bufferName,
            final MLintConfiguration configuration, final CodeAnalyzerContentType type) {
        return getMessages(buffer, bufferName, configuration);
    }

    /**
     * Creates a list of mlint messages for a given buffer of the given content type. The native
     * library here takes no options, so the type sets none.
     */
    public static List getMessagesUsingMainThread(final String buffer, final String bufferName,
            final MLintConfiguration configuration, final CodeAnalyzerContentType type) {
        return getMessages(buffer, bufferName, configuration);
    }

    /**
     * The type of the content to analyze.
     */
    public interface CodeAnalyzerContentType {
        boolean hasCustomContentType();

        String getContentType();
    }

    /**
     * The no-argument form reports no custom type.
     */
    public static class DefaultCodeAnalyzerContentType implements CodeAnalyzerContentType {
        private final boolean fHasMessageType;
        private final String fMessageType;

        public DefaultCodeAnalyzerContentType() {
            this(false, "");
        }

        public DefaultCodeAnalyzerContentType(final boolean hasMessageType, final String messageType) {
            fHasMessageType = hasMessageType;
            fMessageType = messageType;
        }

        public boolean hasCustomContentType() {
            return fHasMessageType;
        }

        public String getContentType() {
            return fMessageType;
        }
    }

    /**
     * Gets a list of the message definitions that this instance of mlint accepts.
     *
     * @return a list of mlint message definitions
     */
    public static synchronized List getMessageDefinitions() {
        // Null when the native library did not load.
        return sDefinitions;
    }

    /**
     * Looks up an mlint message definition.
     *
     * @param tag the message definition to look up
     * @return a message definition; <code>null</code> if <code>tag</code> was not found
     */
    public static MessageDefinition getMessageDefinition(final String tag) {
        // Linear scan that returns the first definition whose tag matches. A null or unknown tag
        // yields null.
        final List messages = getMessageDefinitions();
        if (messages == null) {
            return null;
        }

        for (final Iterator iterator = messages.iterator(); iterator.hasNext();) {
            final MessageDefinition message = (MessageDefinition)iterator.next();
            if (message.getTag().equals(tag)) {
                return message;
            }
        }

        return null;
    }

    /**
     * Returns the mlint message categories.
     *
     * @return an unmodifiable list of categories
     */
    public static synchronized List getCategories() {
        // Fetched from native code once. Later calls reuse the cached list and wrap it in a new
        // read-only view each time.
        if (sCategories == null) {
            sCategories = nativeGetCategories();
        }
        return Collections.unmodifiableList(sCategories);
    }

    private static Message createInternalErrorMessage() {
        // Line 0 with start and end column 0 gives an empty span. The tag and severity are fixed.
        return new Message(MLintUtils.lookup("mlint.internalError"), "ASSRT", 0, 0, 0, 2);
    }

    /**
     * These native methods are bound by the library loaded in the static initializer. Calling one
     * without a successful load throws UnsatisfiedLinkError.
     */
    private static native void nativeEnableJapaneseMessages();

    private static native void nativeSetConfiguration(String configuration);

    private static native List nativeGetMessages(String buffer, String bufferName);

    private static native List nativeGetMessageDefinitions();

    private static native List nativeGetCategories();

    /**
     * Static utility class; it cannot be instantiated.
     */
    private MLint() {
    }
}
