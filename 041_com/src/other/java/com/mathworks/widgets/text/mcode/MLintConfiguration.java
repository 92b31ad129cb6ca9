package com.mathworks.widgets.text.mcode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class stores the enabled state of messages and categories and associates a
 * severity level with each message.  A severity level of -1 is used to show that no
 * severity level specified.
 */
public final class MLintConfiguration
{
    /**
     * Value used as <code>line.separator</code> by the {@link java.lang.System}.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    /**
     * No severity. applyLine starts from the same value -1.
     */
    private static final int UNUSED_SEVERITY = -1;
    private static final char DISABLED = '0';
    private static final char ENABLED = '1';
    private static final char COMMENT_CHAR = '#';

    /**
     * fMessages maps a tag to a ConfigEntry. setCategoryEnabled keeps a category tag in at most
     * one of the two sets.
     */
    private final Map fMessages;
    private final Set fEnabledCategories, fDisabledCategories;
    private final File fFile;

    /**
     * Exception to be thrown in case the user has manually edited the configuration file
     * with an invalid format (or unknown message ID).
     */
    public static class FormatException extends RuntimeException
    {
        private final int fLineNumber;
        private final String fKey;

        /**
         * @param key Locator key for the error message.
         * @param lineNumber The error line number.
         * @param content The offending content, or null.
         */
        public FormatException(final String key, final int lineNumber, final String content)
        {
            // The line number and the content, which may be null, are format arguments 0 and 1 of
            // the bundle pattern.
            super(MessageFormat.format(sRes.getString(key), new Integer(lineNumber), content));
            fKey = key;
            fLineNumber = lineNumber;
        }
        public int getLineNumber()
        {
            return fLineNumber;
        }
        public String getKey()
        {
            return fKey;
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Creates an empty configuration.  Modifications cannot be saved (call <code>saveTo(File)</code>
     * instead).
     *
     * @return never null
     */
    public static MLintConfiguration createEmpty()
    {
        return new MLintConfiguration((File)null);
    }

    //-----------------------------------------------------------------------

    /**
     * Creates an empty configuration object associated with <code>file</code>.
     * To save changes to <code>file</code>, use <code>save</code>.
     *
     * @return never null
     */
    public static MLintConfiguration createEmpty(final File file)
    {
        return new MLintConfiguration(file);
    }

    //-----------------------------------------------------------------------

    /**
     * Reads and creates a representation of <code>file</code>, as used by MLint to selectively
     * enable and disable messages.
     *
     * @param file a valid MLint configuration file
     */
    public static MLintConfiguration read(final File file) throws IOException, FormatException
    {
        return read(file, false);
    }

    //-----------------------------------------------------------------------

    /**
     * Reads and creates a representation of <code>file</code>, as used by MLint to selectively
     * enable and disable messages.
     *
     * @param file the MLint configuration file to read
     * @param ignoreErrors if true, ignore errors in the file (for example, invalid tags)
     * @throws IOException if <code>file</code> cannot be read for some reason
     * @return new MLintConfiguration, never null
     * @throws FormatException if <code>ignoreErrors</code> is false and the configuration file is not valid
     */
    public static MLintConfiguration read(final File file, final boolean ignoreErrors)
        throws IOException, FormatException
    {
        if (file == null) throw new IllegalArgumentException("'file' cannot be null");

        BufferedReader reader = null;
        final MLintConfiguration config = new MLintConfiguration(file);
        try
        {
            reader = new BufferedReader(new FileReader(file));
            int lineNumber = 0;
            // Line numbers handed to applyLine start at 1.
            for (; reader.ready(); ) applyLine(reader.readLine(), ++lineNumber, config, ignoreErrors);
            return config;
        }
        catch (final FileNotFoundException fnfe)
        {
            throw fnfe;
        }
        catch (final IOException ioe)
        {
            // With ignoreErrors, any other read failure returns the lines applied so far.
            if (ignoreErrors)
            {
                return config;
            }
            else
            {
                throw ioe;
            }
        }
        finally
        {
            if (reader != null) reader.close();
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Applies the representation in <code>line</code>.
     *
     * @throws MLintConfiguration.FormatException if <code>ignoreErrors</code> is false
     */
    private static void applyLine(final String line,
                                  final int lineNumber,
                                  final MLintConfiguration config,
                                  final boolean ignoreErrors) throws FormatException
    {
        // Format: '0' or '1', then an optional severity digit for '1' only, then the tag. "13ABC"
        // enables ABC at severity 3, and "0ABC" disables it. A '#' counts as a comment only in the
        // first column.
        if ((line.trim().length() == 0) || line.startsWith(String.valueOf(COMMENT_CHAR)))
        {
            // Ignore whitespace-only and comment lines
            return;
        }
        final char state = line.charAt(0);
        if ((state != DISABLED) && (state != ENABLED))
        {
            if (ignoreErrors)
            {
                return;
            }
            else
            {
                throw new FormatException("mlintConfiguration.lineStart",
                    lineNumber, null);
            }
        }
        int severity = -1;
        boolean enabled = (state == ENABLED);
        int index = 1;
        // An optional single-digit severity may follow the enabled marker
        if (enabled && (line.length() > index) && (line.charAt(index) >= '0') && (line.charAt(index) <= '9'))
        {
            // Severity is a single digit, 0 to 9. "123X" gives severity 2 and tag "3X". After '0'
            // no digit is read, so "05ABC" has tag "5ABC".
            severity = ((int) line.charAt(index)) - '0';
            index++;
        }

        final String tag = line.substring(index).trim();
        // After trimming, the tag must be non-empty and contain only uppercase letters and digits.
        if (!tag.matches("[A-Z\\d]++"))
        {
            if (ignoreErrors)
            {
                return;
            }
            else
            {
                throw new FormatException("mlintConfiguration.badTag", lineNumber, tag);
            }
        }

        // For categories the severity digit is ignored. '1' enables the category and '0' disables
        // it.
        if (isCategory(tag))
        {
            config.setCategoryEnabled(tag, enabled, !enabled);
        }
        else
        {
            if (enabled)
            {
                // A message line starting with '1' needs a severity, so "1ABC" is accepted only
                // when ABC is a category.
                if (severity == -1)
                {
                    if (ignoreErrors)
                    {
                        return;
                    }
                    else
                    {
                        throw new FormatException("mlintConfiguration.noSeverity",
                            lineNumber, line);
                    }
                }
                else
                {
                    config.enableMessage(tag, severity, false);
                }
            }
            else
            {
                // A disabled message is kept as an explicit entry, so it is written back out as
                // "0TAG".
                config.disableMessage(tag, true);
            }
        }
    }

    //-----------------------------------------------------------------------

    private static boolean isCategory(final String tag)
    {
        for (MLint.Category category : MLint.getCategories())
        {
            if (category.getTag().equals(tag))
            {
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------

    /**
     * Returns the file object associated with this MLintConfiguration.
     *
     * @return File associated with this configuration, or null
     */
    public File getFile()
    {
        return fFile;
    }

    //-----------------------------------------------------------------------

    /**
     * Saves the current configuration to its associated file, {@link #getFile()}.
     *
     * @see #saveTo(File)
     * @throws IllegalStateException if no file is associated with this MLintConfiguration.
     */
    public void save() throws IOException
    {
        if (fFile == null) throw new IllegalStateException("Configuration was not created via read(File)");
        saveTo(fFile);
    }

    //-----------------------------------------------------------------------

    /**
     * Saves the current configuration to the specified <code>file</code>.
     *
     * @see #save()
     * @throws IllegalArgumentException if <code>file</code> is null
     * @throws IOException if <code>file</code> is read-only or cannot be written.
     */
    public void saveTo(final File file) throws IOException
    {
        if (file == null) throw new IllegalArgumentException("'file' cannot be null");
        // This check happens before FileWriter truncates the file. A file that does not exist yet
        // passes it.
        if (file.exists() && !file.canWrite())
        {
            throw new IOException(sRes.getString("mlintConfiguration.readOnly"));
        }

        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(file));
            final int year = Calendar.getInstance().get(Calendar.YEAR);
            // The header starts with COMMENT_CHAR and is followed by a blank line. applyLine skips
            // both when the file is read back.
            writer.write(COMMENT_CHAR + " Copyright " + String.valueOf(year) + " The MathWorks, Inc.");
            writer.newLine();
            writer.newLine();
            writer.write(getMessagesAsString());
        }
        finally
        {
            if (writer != null) writer.close();
        }
    }

    //-----------------------------------------------------------------------

    public boolean isEmpty()
    {
        return fMessages.isEmpty() && fEnabledCategories.isEmpty() && fDisabledCategories.isEmpty();
    }

    /**
     * The enabled argument is returned unchanged when the tag has no entry.
     */
    public boolean isEnabled(final String tag, final boolean enabled)
    {
        boolean enabledState = enabled;
        final ConfigEntry entry = (ConfigEntry) fMessages.get(tag);
        if (entry != null) enabledState = entry.fEnabled;
        return enabledState;
    }

    //-----------------------------------------------------------------------

    public String getMessagesAsString()
    {
        // Order: enabled categories, then messages sorted by tag, then disabled categories. Within
        // each category group the order follows HashSet iteration.
        final StringBuffer stringBuffer = new StringBuffer();
        for (Object value : fEnabledCategories)
        {
            stringBuffer.append(ENABLED).append((String) value).append(LINE_SEPARATOR);
        }
        final List keys = new ArrayList(fMessages.keySet());
        Collections.sort(keys);
        for (Object key : keys)
        {
            final String tag = (String) key;
            final ConfigEntry entry = (ConfigEntry) fMessages.get(tag);
            stringBuffer.append(entry.getFormattedString(tag)).append(LINE_SEPARATOR);
        }
        for (Object value : fDisabledCategories)
        {
            stringBuffer.append(DISABLED).append((String) value).append(LINE_SEPARATOR);
        }
        return stringBuffer.toString();
    }

    //-----------------------------------------------------------------------

    /**
     * Disable <code>message</code> from running in MLint.  Unlike enableMessage, the
     * severity is irrelevant to this method.
     *
     * @param tag Tag for the MLint message to disable
     * @param includeTag If true, disable this message explicitly by writing its
     * tag name into the configuration file.  If false, just remove its entry.
     */
    public void disableMessage(final String tag, final boolean includeTag)
    {
        // An empty tag is rejected as well as null.
        if ((tag == null) || (tag.length() == 0))
        {
            throw new IllegalArgumentException("'tag' cannot be null");
        }
        if (!includeTag)
        {
            fMessages.remove(tag);
        }
        else
        {
            fMessages.put(tag, new ConfigEntry(false, UNUSED_SEVERITY));
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Enable a particular message at a severity level.
     *
     * @param tag Message to enable.
     * @param severity Severity level.
     * @param useDefault If true, use the default severity level (i.e., don't write an entry)
     */
    public void enableMessage(final String tag, final int severity, final boolean useDefault)
    {
        if ((tag == null) || (tag.length() == 0))
        {
            throw new IllegalArgumentException("'tag' cannot be null");
        }
        // With useDefault the severity argument is ignored and any entry is removed.
        if (useDefault)
        {
            fMessages.remove(tag);
        }
        else
        {
            fMessages.put(tag, new ConfigEntry(true, severity));
        }
    }

    //-----------------------------------------------------------------------

    /**
     * Set the enabled state of the specified message category.
     *
     * @param tag String containing category tag.
     * @param enable If true, set this category to be enabled.
     * @param disable If true, set this category to be disabled.
     */
    public void setCategoryEnabled(final String tag, final boolean enable, final boolean disable)
    {
        // When both flags are equal the category leaves both sets, and isCategoryEnabled returns
        // the caller's default.
        if (enable == disable)
        {
            // Avoid writing an entry if possible
            fEnabledCategories.remove(tag);
            fDisabledCategories.remove(tag);
        }
        else if (enable)
        {
            fEnabledCategories.add(tag);
            fDisabledCategories.remove(tag);
        }
        else
        {
            fDisabledCategories.add(tag);
            fEnabledCategories.remove(tag);
        }
    }

    //-----------------------------------------------------------------------

    public boolean isCategoryEnabled(final String tag, final boolean enabledState)
    {
        // The caller's value applies only when the tag is in neither set.
        boolean enabled = enabledState;
        if (fEnabledCategories.contains(tag))
        {
            enabled = true;
        }
        else if (fDisabledCategories.contains(tag))
        {
            enabled = false;
        }
        return enabled;
    }

    //-----------------------------------------------------------------------

    public boolean isReadOnly()
    {
        // A configuration without a file is never read-only. Neither is a file that does not exist
        // yet.
        return (fFile != null) && fFile.exists() && !fFile.canWrite();
    }

    //-----------------------------------------------------------------------

    public MLintConfiguration copy()
    {
        // The copy has its own map and sets, so changes to one do not affect the other. It shares
        // the File and the ConfigEntry objects, whose fields are final.
        return new MLintConfiguration(this);
    }

    //-----------------------------------------------------------------------

    private MLintConfiguration(final MLintConfiguration configuration)
    {
        fFile = configuration.fFile;
        fMessages = new HashMap(configuration.fMessages);
        fEnabledCategories = new HashSet(configuration.fEnabledCategories);
        fDisabledCategories = new HashSet(configuration.fDisabledCategories);
    }

    private MLintConfiguration(final File file)
    {
        fFile = file;
        fMessages = new HashMap();
        fEnabledCategories = new HashSet();
        fDisabledCategories = new HashSet();
    }

    //-----------------------------------------------------------------------
    //*  Private class to contain configuration state.
    //-----------------------------------------------------------------------

    private static final class ConfigEntry
    {
        private final boolean fEnabled;
        private final int fSeverity;

        ConfigEntry(final boolean enabled, final int severity)
        {
            fEnabled = enabled;
            fSeverity = severity;
        }

        /**
         * Enabled at severity 3 with tag "ABC" gives "13ABC". Disabled with UNUSED_SEVERITY gives
         * "0ABC". Both forms are read back the same way by applyLine.
         */
        public String getFormattedString(final String tag)
        {
            String returnString = String.valueOf(fEnabled ? ENABLED : DISABLED);
            if (fSeverity != UNUSED_SEVERITY)
            {
                returnString += String.valueOf(fSeverity);
            }
            return returnString + tag;
        }
    }
}
