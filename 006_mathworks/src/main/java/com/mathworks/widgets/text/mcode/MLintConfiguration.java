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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Allows you to customize the behavior of the mlint class {@link MLint}. To do this, use the
 * <code>MLint</code> method {@link MLint#getMessages(String, String, MLintConfiguration)}.
 * <p>
 * In its simplest use, you can pass a <code>MLintConfiguration</code> object in to an <code>MLint</code> method. In a more
 * complex use, you could first manipulate the <code>MLintConfiguration</code> object to change the state of mlint messages, and pass
 * that <code>MLintConfiguration</code> to an <code>MLint</code> method as a custom mlint configuration.
 * <p>
 * A static instance of an <code>MLintConfiguration</code> exists in {@link MLintPrefsUtils}. To change its state, you have to modify
 * the state of that instance. However, if you create a new <code>MLintConfiguration</code> instance for use in
 * <code>&nbsp;MLint</code>, you can change the state of and use that <code>MLintConfiguration</code> instance without affecting the
 * static instance.
 *
 */
public final class MLintConfiguration {
    /** The line separator used for this platform */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /** The local ResourceBundle */
    private static final ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    /** A reserved severity value indicating severity is not used */
    private static final int UNUSED_SEVERITY = -1;
    /** Character indicating that an item is disabled */
    private static final char DISABLED = '0';
    /** Character indicating that an item is enabled */
    private static final char ENABLED = '1';
    /** Character indicating that a line is a comment */
    private static final char COMMENT_CHAR = '#';

    /** The messages that have been changed from their defaults */
    private final Map fMessages;

    /** Set of enabled message categories */
    private final Set fEnabledCategories;

    /** Set of disabled message categories */
    private final Set fDisabledCategories;

    /** The file from which the configuration was read */
    private final File fFile;

    /**
     * Exception thrown when a format error is encountered while reading an mlint configuration file
     */
    public static class FormatException extends RuntimeException {
        private final String fKey;
        private final int fLineNumber;

        public FormatException(final String key, final int lineNum, final String info) {
            // The resource pattern gets the line number as argument {0} and the extra info as {1}.
            // Info may be null, as it is for a bad line start.
            super(MessageFormat.format(sRes.getString(key), new Integer(lineNum), info));
            fKey = key;
            fLineNumber = lineNum;
        }

        public int getLineNumber() {
            return fLineNumber;
        }

        public String getKey() {
            return fKey;
        }
    }

    /**
     * Class describing a single configuration entry
     */
    private static final class ConfigEntry {
        /** Whether or not this entry is enabled */
        private final boolean fEnabled;
        /** Severity value; only relevant if fEnabled is true */
        private final int fSeverity;

        /** Creates a new ConfigEntry with the given enabled state and severity */
        ConfigEntry(final boolean enabled, final int severity) {
            fEnabled = enabled;
            fSeverity = severity;
        }

        /** Returns a formatted string appropriate for use in a config file */
        public String getFormattedString(final String tag) {
            // Example: enabled with severity 3 and tag ABC gives 13ABC. Disabled gives 0ABC, since
            // disabled entries carry UNUSED_SEVERITY. This is the line format that applyLine
            // parses back.
            String result = String.valueOf(fEnabled ? ENABLED : DISABLED);
            // applyLine reads back only a single digit, so only severities 0 to 9 round-trip
            // through a file.
            if (fSeverity != UNUSED_SEVERITY)
                result += String.valueOf(fSeverity);
            return result + tag;
        }
    }

    /**
     * Creates an empty configuration. An empty configuration is one in which all MESSAGES are enabled and available using their
     * default settings
     *
     * @return a new empty configuration without a file association
     */
    public static MLintConfiguration createEmpty() {
        // The cast selects the File constructor over the copy constructor. A bare null would be
        // ambiguous between them.
        return new MLintConfiguration((File)null);
    }

    /**
     * Creates an empty configuration that has a file association. An empty configuration is one in which all MESSAGES are enabled and
     * available using their default settings
     *
     * @param file the file with which the configuration is associated
     * @return a new empty configuration
     */
    public static MLintConfiguration createEmpty(final File file) {
        return new MLintConfiguration(file);
    }

    /**
     * Reads an mlint configuration from a file in a strict fashion.
     *
     * @param file the mlint configuration file
     * @return the configuration found in the file
     * @throws java.io.IOException any IO problems
     * @throws FormatException if the configuration file is improperly formatted
     */
    public static MLintConfiguration read(final File file) throws IOException, FormatException {
        return read(file, false);
    }

    /**
     * Reads an mlint configuration from a file.
     *
     * @param file the mlint configuration file
     * @param lenient If <code>true</code>, suppresses errors
     * @return the configuration found in the file
     * @throws java.io.IOException any IO problems
     * @throws FormatException if the configuration file is improperly formatted
     */
    public static MLintConfiguration read(final File file, final boolean lenient)
            throws IOException, FormatException {
        if (file == null) {
            throw new IllegalArgumentException("'file' cannot be null");
        }

        BufferedReader reader = null;
        // The configuration keeps the file so that save() writes back to it.
        final MLintConfiguration config = new MLintConfiguration(file);

        try {
            reader = new BufferedReader(new FileReader(file));

            int lineNum = 0;
            while (reader.ready()) {
                // Line numbers in error reports start at 1.
                lineNum++;
                applyLine(reader.readLine(), lineNum, config, lenient);
            }
            return config;
        } catch (final FileNotFoundException ex) {
            // Caught ahead of IOException, so a missing file is rethrown even in lenient mode.
            throw ex;
        } catch (final IOException ex) {
            // if we were reading leniently, suppress this error.
            if (!lenient) {
                throw ex;
            }
        } finally {
            // The reader is closed on every path. An IOException from close propagates whatever
            // lenient says.
            if (reader != null)
                reader.close();
        }

        // Reached only after a suppressed lenient IOException. It returns whatever lines were
        // applied before the failure.
        return config;
    }

    /**
     * Reads the configuration from one line of the configuration file
     *
     * @param lineText text of the line in the configuration file
     * @param lineNum the number of the line
     * @param configuration configuration to which the line applies
     * @param lenient if <code>true</code>, suppresses format errors
     * @throws FormatException if lineText is not formatted properly and lenient is <code>false</code>
     */
    private static void applyLine(final String lineText, final int lineNum,
            final MLintConfiguration configuration, final boolean lenient)
            throws FormatException {
        // Whitespace-only lines are skipped. Only a '#' in the first column marks a comment; an
        // indented '#' line falls through and fails the first-character check.
        if (lineText.trim().length() == 0 || lineText.startsWith(String.valueOf(COMMENT_CHAR))) {
            // blank or commented; do nothing
            return;
        }

        // The line is non-blank here, so index 0 exists. The state character must be in column 0,
        // so leading spaces are a format error.
        final char firstChar = lineText.charAt(0);
        if (firstChar != DISABLED && firstChar != ENABLED) {
            if (lenient)
                return;
            throw new FormatException("mlintConfiguration.lineStart", lineNum, null);
        }

        // The tag starts after the state character, or after the severity digit when one follows.
        int tagStart = 1;
        int severity = UNUSED_SEVERITY;
        final boolean enabled = (firstChar == ENABLED);

        // Severity is parsed only on enabled lines. On a disabled line a digit after 0 stays part
        // of the tag, e.g. 05ABC gives tag 5ABC.
        if (enabled && lineText.length() > 1 && lineText.charAt(1) >= '0' && lineText.charAt(1) <= '9') {
            // Single digit only: 13ABC gives severity 3 and tag ABC.
            severity = lineText.charAt(1) - '0';
            tagStart++;
        }

        final String tag = lineText.substring(tagStart).trim();
        // After trimming, the tag must be one or more uppercase ASCII letters or digits. Lowercase
        // letters or inner spaces are rejected.
        if (!tag.matches("[A-Z\\d]++")) {
            if (lenient)
                return;
            throw new FormatException("mlintConfiguration.badTag", lineNum, tag);
        }

        // Categories are checked first because they take no severity. Passing !enabled as clear
        // means a category line always sets the category and never clears it.
        if (isCategory(tag)) {
            configuration.setCategoryEnabled(tag, enabled, !enabled);
        } else if (enabled) {
            // An enabled message line must name a severity. A disabled one never needs it.
            if (severity == UNUSED_SEVERITY) {
                if (lenient)
                    return;
                throw new FormatException("mlintConfiguration.noSeverity", lineNum, lineText);
            }
            // File entries are stored as overrides: enabled ones as non-transient, disabled ones
            // with addToConfig true, so saving writes them back.
            configuration.enableMessage(tag, severity, false);
        } else {
            configuration.disableMessage(tag, true);
        }
    }

    /**
     * Determines if a tag represents a valid category.
     *
     * @param tag the category tag to test
     * @return <code>true</code> if tag represents a valid category; <code>false</code> otherwise
     */
    private static boolean isCategory(final String tag) {
        // The category list comes from MLint and is scanned on every call. Matching is exact and
        // case-sensitive.
        final List categories = MLint.getCategories();
        for (final Iterator iterator = categories.iterator(); iterator.hasNext();) {
            final MLint.Category category = (MLint.Category)iterator.next();
            if (category.getTag().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the file with which this configuration is associated.
     *
     * @return the file, or null if no file is associated
     */
    public File getFile() {
        return fFile;
    }

    /**
     * Writes this configuration to its original file.
     *
     * @throws IllegalStateException if not originally read from a file
     * @throws IOException if write not successful
     */
    public void save() throws IOException {
        // Only configurations made with a file, by read or createEmpty(File), can be saved in
        // place.
        if (fFile == null)
            throw new IllegalStateException("Configuration was not created via read(File)");
        saveTo(fFile);
    }

    /**
     * Writes this configuration to a file.
     *
     * @param file the destination file
     * @throws IOException if an IO problem occurs writing the file
     */
    public void saveTo(final File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("'file' cannot be null");
        } else if (file.exists() && !file.canWrite()) {
            // A missing file passes this check and is created by FileWriter. An existing read-only
            // file is refused before it is opened.
            throw new IOException(sRes.getString("mlintConfiguration.readOnly"));
        }

        // Copyright line
        BufferedWriter writer = null;
        try {
            // FileWriter replaces any existing content.
            writer = new BufferedWriter(new FileWriter(file));
            final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            writer.write("# Copyright " + currentYear + " Example Software Ltd.");
            // applyLine skips the header comment and the blank line on reading, so a saved file
            // reads back to the same entries.
            writer.newLine();
            writer.newLine();

            writer.write(getMessagesAsString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Tests whether this configuration has been customized
     *
     * @return <code>true</code> if the configuration has not been customized; <code>false</code> otherwise
     */
    public boolean isEmpty() {
        // Empty means no message overrides and no category settings. Such a configuration writes
        // no entry lines.
        return fMessages.isEmpty() && fEnabledCategories.isEmpty() && fDisabledCategories.isEmpty();
    }

    /**
     * Gets the enabled state of an mlint message.
     *
     * @param tag string indicating the message
     * @param defaultState state to return if not set in this configuration
     * @return enabled status of the message, or the given <code>defaultState</code> if the message has not been customized
     */
    public boolean isEnabled(final String tag, final boolean defaultState) {
        // tag is trusted not null
        boolean result = defaultState;

        // Only the enabled flag is consulted. A stored severity does not affect the result.
        final ConfigEntry configEntry = (ConfigEntry)fMessages.get(tag);
        if (configEntry != null)
            result = configEntry.fEnabled;

        return result;
    }

    /**
     * Gets a string describing the non-default settings of this configuration that can be passed into native mlint.
     *
     * @return the native mlint configuration string
     */
    public String getMessagesAsString() {
        // Order is enabled categories, then message entries sorted by tag, then disabled
        // categories, each ending in the platform separator. Example: enabled category C and
        // disabled message ABC give 1C and then 0ABC. An empty configuration gives an empty
        // string.
        final StringBuffer enabledBuffer = new StringBuffer();
        for (final Iterator iterator = fEnabledCategories.iterator(); iterator.hasNext();) {
            enabledBuffer.append(ENABLED).append(iterator.next()).append(LINE_SEPARATOR);
        }

        // Sort messages (for predictable output)
        final List messageTags = new ArrayList(fMessages.keySet());
        // Sorting keeps the string identical for equal message overrides, which lets
        // MLint.getMessages skip resending an unchanged configuration. The category sets are hash
        // sets and are not sorted.
        Collections.sort(messageTags);

        for (final Iterator tagIterator = messageTags.iterator(); tagIterator.hasNext();) {
            final String messageTag = (String)tagIterator.next();
            enabledBuffer.append(((ConfigEntry)fMessages.get(messageTag))
                    .getFormattedString(messageTag));
            enabledBuffer.append(LINE_SEPARATOR);
        }

        for (final Iterator iterator = fDisabledCategories.iterator(); iterator.hasNext();) {
            enabledBuffer.append(DISABLED).append(iterator.next()).append(LINE_SEPARATOR);
        }

        return enabledBuffer.toString();
    }

    /**
     * Prevents mlint from returning a given message when mlint is executed with this configuration.
     *
     * @param tag the message tag to disable
     * @param addToConfig whether to add this disabling to the configuration itself
     */
    public void disableMessage(final String tag, final boolean addToConfig) {
        // Empty tags are rejected too, although the message mentions only null.
        if (tag == null || tag.length() == 0)
            throw new IllegalArgumentException("'tag' cannot be null");

        // With addToConfig false the override is dropped, so the message falls back to its default
        // instead of being disabled.
        if (!addToConfig) {
            // Do not add to configuration; remove from config if present
            fMessages.remove(tag);
        } else {
            fMessages.put(tag, new ConfigEntry(false, UNUSED_SEVERITY));
        }
    }

    /**
     * Enables an mlint message at a specified severity.
     *
     * @param tag the message tag being enabled
     * @param severity the message severity
     * @param isTransient if true, do not add to configuration; remove if present
     */
    public void enableMessage(final String tag, final int severity, final boolean isTransient) {
        if (tag == null || tag.length() == 0)
            throw new IllegalArgumentException("'tag' cannot be null");

        // A transient enable removes any override instead of storing one. The message reverts to
        // its default and severity is ignored.
        if (isTransient) {
            // Do not add to configuration; remove from config if present
            fMessages.remove(tag);
        } else {
            // Replaces any earlier entry for the tag, including a disabled one.
            fMessages.put(tag, new ConfigEntry(true, severity));
        }
    }

    /**
     * Enables, disables, or clears the enabled status of a category to MLint.
     *
     * @param categoryTag identifier of a category
     * @param enabled enabled status for the category
     * @param clear if equal to <code>enabled</code>, the enabled status is cleared
     */
    public void setCategoryEnabled(final String categoryTag, final boolean enabled,
            final boolean clear) {
        // When enabled equals clear, both sets are cleared. Otherwise the tag moves into one set
        // and out of the other, so no tag is ever in both. Example: (tag, true, false) enables,
        // (tag, false, true) disables, (tag, true, true) clears.
        if (enabled == clear) {
            fEnabledCategories.remove(categoryTag);
            fDisabledCategories.remove(categoryTag);
        } else if (enabled) {
            fEnabledCategories.add(categoryTag);
            fDisabledCategories.remove(categoryTag);
        } else {
            fDisabledCategories.add(categoryTag);
            fEnabledCategories.remove(categoryTag);
        }
    }

    /**
     * Tests if a category is enabled.
     *
     * @param categoryTag identifier of a category
     * @param defaultEnabled default enabled status for the category
     * @return the enabled status, either as specified by <code>defaultEnabled</code> or as specified by this configuration object
     */
    public boolean isCategoryEnabled(final String categoryTag, final boolean defaultEnabled) {
        boolean enabled = defaultEnabled;
        // The sets are disjoint, so the order of the checks does not change the result. An
        // untouched category returns defaultEnabled.
        if (fEnabledCategories.contains(categoryTag)) {
            enabled = true;
        } else if (fDisabledCategories.contains(categoryTag)) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * If a file is associated with this configuration, checks to see if the file cannot be written.
     *
     * @return <code>true</code> if the file is read-only; <code>false</code> if the file can be written or no file is associated
     */
    public boolean isReadOnly() {
        // A file that does not exist yet counts as writable.
        return (fFile != null) && fFile.exists() && !fFile.canWrite();
    }

    /**
     * Creates a copy of this configuration.
     *
     */
    public MLintConfiguration copy() {
        return new MLintConfiguration(this);
    }

    /**
     * Copy constructor
     *
     * @param other configuration to copy
     */
    private MLintConfiguration(final MLintConfiguration other) {
        // The maps and sets are copied, so adding or removing entries in the copy leaves the
        // original unchanged. ConfigEntry fields are final, so the shared entries cannot be
        // changed through either.
        fFile = other.fFile;
        fMessages = new HashMap(other.fMessages);
        fEnabledCategories = new HashSet(other.fEnabledCategories);
        fDisabledCategories = new HashSet(other.fDisabledCategories);
    }

    /**
     * Constructs from a file.
     *
     * @param file the file with which this configuration is associated
     */
    private MLintConfiguration(final File file) {
        // The file may be null, and such a configuration cannot be written with save().
        fFile = file;
        fMessages = new HashMap();
        fEnabledCategories = new HashSet();
        fDisabledCategories = new HashSet();
    }
}
