package com.mathworks.widgets.text.mcode;

import com.mathworks.util.LanguageUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java interface to the native version of MLint.
 */
public final class MLint
{
    private static boolean sNativeLibraryExists;
    /**
     * Maps a message tag to its enabled-by-default state. It is filled at class load from the
     * native definitions and, for tags missing there, by isEnabledByDefault.
     */
    private static final Map<String, Boolean> DEFAULT_ENABLED_STATES = new HashMap<String, Boolean>();

    public static final int SEVERITY_THRESHOLD = 1;

    /**
     * Any Throwable, including a link error, leaves the class loadable with sNativeLibraryExists
     * false. DEFAULT_ENABLED_STATES may then be empty or partly filled.
     */
    static
    {
        try
        {
            System.loadLibrary("nativemlint");
            // Set right after loading. If a later native call here throws, the catch turns it back
            // to false.
            sNativeLibraryExists = true;
            if (LanguageUtils.isJapanese())
            {
                nativeEnableJapaneseMessages();
            }

            final List<MessageDefinition> definitions = nativeGetMessageDefinitions();
            for (MessageDefinition definition : definitions)
            {
                DEFAULT_ENABLED_STATES.put(definition.getTag(), definition.fEnabledByDefault);
            }
        }
        catch (Throwable error)
        {
            // catch problems with runtime libraries
            sNativeLibraryExists = false;
        }
    }

    /**
     * The configuration string last sent to the native side. It starts null, so the first
     * getMessages call always sends one, because equals(null) is false.
     */
    private static String sLastConfiguration;

    /**
     * Tell if the native library was sucessfully loaded, so that we can prepare to
     * prevent calls to any of the native routines.
     *
     * @return true if the library was loaded, false if not.
     */
    public static boolean nativeLibraryExists()
    {
        return sNativeLibraryExists;
    }

    /**
     * The constructor is private and nothing here calls it. Instances come back from
     * nativeGetMessageDefinitions.
     */
    public static final class MessageDefinition
    {
        private final String fMessage;
        private final String fTag;
        private final String fCategoryTag;
        private final boolean fEnabledByDefault;
        private final int fSeverity;

        private MessageDefinition(final String message,
                                  final String tag,
                                  final String categoryTag,
                                  final boolean enabledByDefault,
                                  final int severity)
        {
            assert (message != null) : "message is null";
            assert (tag != null) : "tag is null";
            assert (categoryTag != null) : "category is null";

            fMessage = message;
            fCategoryTag = categoryTag;
            fTag = tag;
            fEnabledByDefault = enabledByDefault;
            fSeverity = severity;
        }

        public String getMessage()
        {
            return fMessage;
        }

        /**
         * The first state recorded for a tag wins. A later definition with the same tag and a
         * different default does not change the answer.
         */
        public boolean isEnabledByDefault()
        {
            if (!DEFAULT_ENABLED_STATES.containsKey(fTag))
            {
                DEFAULT_ENABLED_STATES.put(fTag, fEnabledByDefault);
            }
            return DEFAULT_ENABLED_STATES.get(fTag);
        }

        public String getTag()
        {
            return fTag;
        }

        public String getCategoryTag()
        {
            return fCategoryTag;
        }

        public int getSeverity()
        {
            return fSeverity;
        }

        @Override
        public String toString()
        {
            return fMessage;
        }
    }

    public static final class Category
    {
        private final String fName;
        private final String fTag;

        private Category(final String name,
                         final String tag)
        {
            fName = name;
            fTag = tag;
        }

        public String getName()
        {
            return fName;
        }

        public String getTag()
        {
            return fTag;
        }

        @Override
        public String toString()
        {
            return fName;
        }
    }


    public static final class AutoFixChange
    {
        private final int fStartLine;
        private final int fStartColumn;
        private final int fEndLine;
        private final int fEndColumn;
        private final String fText;

        private AutoFixChange(final int startLine,
                              final int startColumn,
                              final int endLine,
                              final int endColumn,
                              final String text)
        {
            fStartLine = startLine;
            fStartColumn = startColumn;
            fEndLine = endLine;
            fEndColumn = endColumn;
            fText = text;
        }

        public int getStartLine()
        {
            return fStartLine;
        }

        public int getStartColumn()
        {
            return fStartColumn;
        }

        public int getEndLine()
        {
            return fEndLine;
        }

        public int getEndColumn()
        {
            return fEndColumn;
        }

        public String getText()
        {
            return fText;
        }

        @Override
        public String toString()
        {
            return "[AutoFixChange L" + fStartLine + ", C" + fStartColumn +
                ", to L" + fEndLine + ", C" + fEndColumn + ", " + fText + "]";
        }
    }

    /**
     * Text, tag and severity are fixed. Line and column can be moved through the setters.
     */
    public static final class Message
    {
        private final String fMessage;
        private final String fTag;
        private final int fSeverity;
        private int fLineNumber;
        private int fStartColumn;
        private int fEndColumn;
        private String fAutoFixMessage;
        private List<AutoFixChange> fAutoFixChanges;

        private Message(final String message,
                        final String tag,
                        final int lineNumber,
                        final int startColumn,
                        final int endColumn,
                        final int severity)
        {
            fMessage = message;
            fTag = tag;
            fLineNumber = lineNumber;
            fStartColumn = startColumn;
            fEndColumn = endColumn;
            fSeverity = severity;
        }

        public String getTag()
        {
            return fTag;
        }

        public String getMessage()
        {
            return fMessage;
        }

        public int getLineNumber()
        {
            return fLineNumber;
        }

        public void setLineNumber(final int lineNumber)
        {
            fLineNumber = lineNumber;
        }
        public int getStartColumn()
        {
            return fStartColumn;
        }
        public void setStartColumn(final int columnStart)
        {
            fStartColumn = columnStart;
        }
        public int getEndColumn()
        {
            return fEndColumn;
        }

        public void setEndColumn(final int columnEnd)
        {
            fEndColumn = columnEnd;
        }

        public int getSeverity()
        {
            return fSeverity;
        }

        private void setAutoFixMessage(final String autoFixMessage)
        {
            fAutoFixMessage = autoFixMessage;
        }

        public String getAutoFixMessage()
        {
            return fAutoFixMessage;
        }

        /**
         * True only when an autofix message was set. The change list is kept separately.
         */
        public boolean hasAutoFix()
        {
            return fAutoFixMessage != null;
        }

        private void addAutoFixChange(final AutoFixChange change)
        {
            if (fAutoFixChanges == null)
            {
                fAutoFixChanges = new ArrayList<AutoFixChange>();
            }
            fAutoFixChanges.add(change);
        }

        public List<AutoFixChange> getAutoFixChanges()
        {
            if (fAutoFixChanges == null)
            {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(fAutoFixChanges);
        }

        @Override
        public String toString()
        {
            return fLineNumber + " (" + fStartColumn + ',' + fEndColumn + ") " + fMessage + " autoFix: " + fAutoFixMessage + " changes: " + fAutoFixChanges;
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Get a list of messages for the given filename and buffer.
     *
     * @param buffer the buffer to analyze
     * @param fileName the name of the file.
     */
    public static List<Message> getMessages(final String buffer,
                                            final String fileName)
    {
        // An empty configuration means the native defaults apply. The content type used carries no
        // custom type.
        return getMessages(buffer,
                           fileName,
                           MLintConfiguration.createEmpty());
    }
    
    /**
     * Get a list of messages for the given filename and buffer.
     *
     * @param buffer the buffer to analyze
     * @param fileName the name of the file.
     * @param configuration The MLint configuration for the message or an empty list for MLint defaults.
     *
     * @return list of MLint Messages found in <code>buffer</code>; never null, but may be empty
     */
    public static synchronized List<Message> getMessages(final String buffer,
                                                         final String fileName,
                                                         final MLintConfiguration configuration)
    {
        return getMessages(buffer,
                           fileName,
                           configuration,
                           false);
    }

    /**
     * Get a list of messages for the given filename and buffer.
     *
     * @param buffer the buffer to analyze
     * @param fileName the name of the file.
     * @param configuration The MLint configuration for the message or an empty list for MLint defaults.
     * @param isEml <code>true</code> if file is an EML, <code>false</code> if file is not EML
     *
     * @return list of MLint Messages found in <code>buffer</code>; never null, but may be empty
     */
    public static synchronized List<Message> getMessages(final String buffer,
                                                         final String fileName,
                                                         final MLintConfiguration configuration,
                                                         final boolean isEml)
    {
        // For EML the content type is "eml", which getMessages turns into the option "-eml".
        return getMessages(buffer,
                           fileName,
                           configuration,
                           isEml ? new DefaultCodeAnalyzerContentType(true, "eml") : new DefaultCodeAnalyzerContentType());
    }
    
    /**
     * The no-argument form reports no custom type, so getMessages sets no option for it.
     */
    public static class DefaultCodeAnalyzerContentType
        implements CodeAnalyzerContentType
    {
        private final String fMessageType;
        private final boolean fHasMessageType;
        
        public DefaultCodeAnalyzerContentType()
        {
            this(false, "");
        }
        
        public DefaultCodeAnalyzerContentType(final boolean hasMessageType,
                                              final String messageType)
        {
            fHasMessageType = hasMessageType;
            fMessageType = messageType;
        }
        
        @Override
        public boolean hasCustomContentType()
        {
            return fHasMessageType;
        }
        
        @Override
        public String getContentType()
        {
            return fMessageType;
        }
    }
    
    /**
     * Get a list of messages for the given filename and buffer.
     *
     * @param buffer the buffer to analyze
     * @param fileName the name of the file.
     * @param configuration The MLint configuration for the message or an empty list for MLint defaults.
     * @param type Type of the message
     *
     * @return list of MLint Messages found in <code>buffer</code>; never null, but may be empty
     */
    public static synchronized List<Message> getMessages(final String buffer,
                                                         final String fileName,
                                                         final MLintConfiguration configuration,
                                                         final CodeAnalyzerContentType type)
    {
        return getMessages(buffer,
                           fileName,
                           configuration,
                           type,
                           false);
    }
    
    /**
     * Get a list of messages for the given filename and buffer, computed
     * on the main native thread.
     *
     * @param buffer the buffer to analyze
     * @param fileName the name of the file.
     * @param configuration The MLint configuration for the message or an empty list for MLint defaults.
     * @param type Type of the message
     *
     * @return list of MLint Messages found in <code>buffer</code>; never null, but may be empty
     */
    public static synchronized List<Message> getMessagesUsingMainThread(final String buffer,
                                                                        final String fileName,
                                                                        final MLintConfiguration configuration,
                                                                        final CodeAnalyzerContentType type)
    {
        // The final true asks for computation on the main native thread.
        return getMessages(buffer,
                           fileName,
                           configuration,
                           type,
                           true);
    }
    
    /**
     * Get a list of messages for the given filename and buffer.
     *
     * @param buffer the buffer to analyze
     * @param fileName the name of the file.
     * @param configuration The MLint configuration for the message or an empty list for MLint defaults.
     * @param type Type of the message
     * @param useDefaultThread <code>true</code> if messages should be computed on the main native thread,
     *                         <code>false</code> if messages can be computed on other helper threads as well.
     *
     * @return list of MLint Messages found in <code>buffer</code>; never null, but may be empty
     */
    private static synchronized List<Message> getMessages(final String buffer,
                                                          final String fileName,
                                                          final MLintConfiguration configuration,
                                                          final CodeAnalyzerContentType type,
                                                          final boolean useDefaultThread)
    {
        if (buffer == null)
        {
            throw new IllegalArgumentException("'buffer' cannot be null");
        }

        List<Message> messages = Collections.emptyList();
        
        if (nativeLibraryExists())
        {
            // Options are cleared on every call, so a content-type option from an earlier call never
            // carries over.
            nativeResetOptions();
            if (type != null && type.hasCustomContentType())
            {
                nativeSetOption("-" + type.getContentType());
            }
            
            // configuration must not be null here, or this line throws NullPointerException.
            final String configurationString = configuration.getMessagesAsString();
            // The native configuration is resent only when its text changes. This method is
            // synchronized on the class, so sLastConfiguration is read and written under the same
            // lock.
            if (!configurationString.equals(sLastConfiguration))
            {
                nativeSetConfiguration(configurationString);
                sLastConfiguration = configurationString;
            }

            // An empty buffer returns the empty list without a native call.
            if (buffer.length() > 0)
            {
                try
                {
                    messages = nativeGetMessages(buffer, fileName, useDefaultThread);
                }
                catch (final OutOfMemoryError e)
                {
                    Log.printLn(CodeAnalyzerUtils.getBundle().getString("mlint.msg.insufficientMemoryMessages"));
                }
            }
        }

        // The empty list from Collections.emptyList cannot be modified, so callers must not add to
        // the result.
        return messages;
    }

    //---------------------------------------------------------------------

    public static synchronized List<MessageDefinition> getMessageDefinitions()
    {
        // Each call asks the native side again and wraps the result read-only.
        return Collections.unmodifiableList(nativeGetMessageDefinitions());
    }

    /**
     * Linear search over a freshly fetched list. Returns null when no definition has this tag.
     */
    public static MessageDefinition getMessageDefinition(final String tag)
    {
        for (MessageDefinition definition : getMessageDefinitions())
        {
            if (definition.getTag().equals(tag))
            {
                return definition;
            }
        }
        return null;
    }

    public static synchronized List<Category> getCategories()
    {
        return Collections.unmodifiableList(nativeGetCategories());
    }

    private static native void nativeEnableJapaneseMessages();

    private static native void nativeSetConfiguration(String configuration);

    private static native List<Message> nativeGetMessages(String buffer,
                                                          String fileName,
                                                          boolean useDefaultThread);

    private static native List<MessageDefinition> nativeGetMessageDefinitions();

    private static native List<Category> nativeGetCategories();

    private MLint()
    {
    }

    private static native void nativeSetOption(String option);
    
    private static native void nativeResetOptions();
    
    /**
     * Type of the message to analyze
     */
    public interface CodeAnalyzerContentType {
        /**
         * Checks if the content type has been explicitly specified
         * @return true - there is a content type specified
         * @return false - there is no content type specified
         */
        boolean hasCustomContentType();
        
        /**
         * Returns a string representing the content type
         * @return a string representing the content type
         */
        String getContentType();
    }
}
