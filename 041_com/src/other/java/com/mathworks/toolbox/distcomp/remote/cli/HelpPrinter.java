package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class for printing help text and usage information
 *
 */
public final class HelpPrinter {
    /**
     * Read once, when the class loads. If the commandtype system property is set, help is always
     * built for that command type and the type argument of printHelpAndExit is ignored.
     */
    private static final String COMMAND_TYPE_PROPERTY =
        System.getProperty("commandtype");

    private final FactoryRegistry fRegistry;
    private final ResourceHandler fHandler;
    private final String fScriptName;
    private final HelpItemFactory fFactory;
    private final List<HelpItem> fGlobalItems;

    /**
     * Create the help printer
     * @param factoryRegistry the registry of CommandFactory objects to draw from
     * @param handler the resource handler for the script that will be printing the help
     * @param scriptName the name of the script
     */
    public HelpPrinter(final FactoryRegistry factoryRegistry,
	                     final ResourceHandler handler,
	                     final String scriptName) {
        fRegistry = factoryRegistry;
        fHandler = handler;
        fScriptName = scriptName;

        fFactory = new HelpItemFactory(fHandler);
        fGlobalItems = new LinkedList<>();
        // The global options appear in this order in every listing, after the command items and
        // before the protocol items.
        fGlobalItems.add(fFactory.create(GlobalParameter.REMOTE_HOST));
        fGlobalItems.add(fFactory.create(GlobalParameter.REMOTE_PLATFORM_TYPE));
        fGlobalItems.add(fFactory.create(GlobalParameter.USE_BACKSLASH));
        fGlobalItems.add(fFactory.create(GlobalParameter.QUIET));
        fGlobalItems.add(fFactory.create(GlobalParameter.LOG));
        fGlobalItems.add(fFactory.create(GlobalParameter.HELP));
    }

    /**
     * Print help and exit
     * @param reason if not <code>null</code>, this is the error message to display as the reason for
     * printing help
     * @param type if not <code>null</code>, print help for specified command type
     * @param protocol if not <code>null</code>, print help for specified protocol
     * @param justPrint if <code>true</code>, the error message is printed and the help follows,
     * instead of exiting with an error status
     */
    public void printHelpAndExit(final RemoteExecutionException reason, final String type,
                                 final String protocol, final boolean justPrint) {
        // The full stack trace goes only to the log; the user sees just the message.
        if (reason != null) {
            // Log the exception with the stack trace
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            reason.printStackTrace(pw);
            Logger.LOGGER.warning(sw.toString());

            final String message = reason.getMessage();
            // With justPrint, the error line is followed by the help. Otherwise error() exits with
            // status 1 before any help is printed.
            if (justPrint) {
                System.err.println("\nError: " + message);
            } else {
                error(message);
            }
        }

        List<HelpItem> helpItems;

        if (COMMAND_TYPE_PROPERTY == null) {
            helpItems = createHelpItems(type, protocol);
        } else {
            helpItems =
                createHelpItemsFixedCommandType(COMMAND_TYPE_PROPERTY, protocol);
        }

        HelpItem protocolDocItem;
        if (protocol == null) {
            // Documentation for the default protocol
            protocolDocItem = fFactory.create("NO.Protocol");
        } else {
            // An unknown protocol name has no documentation resource and surfaces as
            // I18nInternalStateException. The protocol section is then left out, since
            // formatOutput skips a null protocolInfo.
            try {
                // Documentation for a specific protocol
                protocolDocItem = fFactory.create(protocol.toUpperCase() + ".Protocol");
            } catch (final I18nInternalStateException ise) {
                protocolDocItem = null;
            }
        }

        // Keys use the upper-cased script name and then get the factory's prefix. For example,
        // script "foo" reads Usage.FOO.Header, Usage.FOO.Footer and Usage.FOO.Examples.
        HelpItem headerItem = fFactory.create(fScriptName.toUpperCase() + ".Header");
        String output = formatOutput(headerItem,
                                     protocolDocItem,
                                     fFactory.create(fScriptName.toUpperCase() + ".Footer"),
                                     fFactory.create(fScriptName.toUpperCase() + ".Examples"),
                                     helpItems);
        System.out.println(output);

        // Every path that reaches this line exits with status 0, including justPrint with an error
        // reason.
        System.exit(0);
    }

    /**
     * @param type not <code>null</code>, print help for specified command type
     * @param protocol if not <code>null</code>, print help for specified protocol
     * @return a <code>List</code> of <code>HelpItem</code> for the specified command work for the
     * scripting mode. Calls <code>System.exit</code> if the protocol does not exist or does not
     * fit the command type.
     */
    private List<HelpItem> createHelpItemsFixedCommandType(final String type, final String protocol) {
        // The only caller passes the commandtype property after checking it for null.
        assert type != null;

        Protocol protocolInstance = null;
        if (protocol != null) {
            try {
                protocolInstance =
                    ProtocolProvider.getInstance().getProtocolByType(protocol);
            } catch (NoSuchProtocolException ex) {
                // error() exits, so no later line runs with an unresolved protocol name.
                error("protocol " + protocol + " does not exist.");
            }
        }

        final Class<? extends Command> commandClass =
            fRegistry.getCommandClassByType(type);
        // The protocol's command class must be the requested class or a supertype of it.
        if (protocolInstance != null &&
            ! protocolInstance.getCommandClass().isAssignableFrom(commandClass)) {
            error("protocol " + protocol + " cannot be used for command type " + type);
        }

        // No type placeholder comes first here, because the command type is fixed. The list starts
        // with the command class documentation.
        final List<HelpItem> items = new LinkedList<>();
        // Compulsory item header for the command class
        items.add(fFactory.create(commandClass));

        // Show the available command parameters
        final CommandFactory<? extends Command> factory = fRegistry.getFactoryByCommandClass(commandClass);
        for (final Parameter<?> parameter : factory.getParameterSet().getParameters()) {
            items.add(fFactory.create(parameter));
        }

        return concatHelpItems(items, createProtocolHelpItems(protocolInstance, commandClass));
    }

    /**
     * @param type if not null, print help for specified command type
     * @param protocol if not null, print help for specified protocol
     * @return a <code>List</code> of <code>HelpItem</code> for the specified command work for the
     * scripting mode. Does not call <code>System.exit</code> if it returns the help information.
     */
    public List<HelpItem> createHelpItems(final String type, final String protocol) {
        final List<HelpItem> items = new LinkedList<>();
        // The item that may be a placeholder or the actual type of the command
        final HelpItem commandItem;

        // Choosing the header item. With neither type nor protocol, it is the COMMAND_TYPE item
        // formatted with the registry's type list. Otherwise it is an item keyed by the given
        // name, with empty value and description. Such an item shows in the usage line only and is
        // dropped from the description section.
        if (type == null) {
            if (protocol == null) {
                // Compulsory item header for the command type when none is specified
                commandItem =
                    fFactory.create(GlobalParameter.COMMAND_TYPE,
                                    fRegistry.getCommandTypes().toString());
            } else {
                // Compulsory item header for the protocol type
                commandItem = fFactory.create(protocol, "", "");
            }
        } else {
            // Compulsory item header for the command type
            commandItem = fFactory.create(type, "", "");
        }
        items.add(commandItem);

        Protocol protocolInstance = null;
        if (protocol != null) {
            try {
                protocolInstance =
                    ProtocolProvider.getInstance().getProtocolByType(protocol);
            } catch (NoSuchProtocolException ex) {
                error("protocol " + protocol + " does not exist.");
            }
        }
        Class<? extends Command> commandClass = null;
        // With only a protocol given, the command class is taken from the protocol so its
        // parameters can still be listed.
        if (type == null) {
            if (protocolInstance != null) {
                // Get the command class from the protocol
                commandClass = protocolInstance.getCommandClass();
            }
        } else {
            commandClass = fRegistry.getCommandClassByType(type);
            if (protocolInstance != null &&
                !protocolInstance.getCommandClass()
                .isAssignableFrom(commandClass)) {
                error("protocol " + protocol + " cannot be used for command type "
                      + type);
            }
        }

        // With no command class known, fall back to the general command type documentation.
        if (commandClass == null) {
            items.add(fFactory.create("CommandType"));
        } else {
            // Compulsory item header for the command class
            items.add(fFactory.create(commandClass));

            // Show the available command parameters
            final CommandFactory<? extends Command> factory =
                fRegistry.getFactoryByCommandClass(commandClass);
            for (final Parameter<?> parameter : factory.getParameterSet().getParameters()) {
                items.add(fFactory.create(parameter));
            }
        }

        return concatHelpItems(items, createProtocolHelpItems(protocolInstance, commandClass));
    }

    /**
     * Create a list of HelpItem objects for the protocol parameters.
     * @param protocolInstance if not null, use this protocol instance and return the protocol
     * parameters. If null, return help listing the available protocols.
     * @param commandClass command class, optional, may be null. If provided, limit protocol to those
     * that support this command class.
     * @return a <code>List</code> of <code>HelpItem</code> objects.
     */
    private List<HelpItem> createProtocolHelpItems(final Protocol protocolInstance,
            final Class<? extends Command> commandClass) {
        final List<HelpItem> items = new LinkedList<>();

        // Without a protocol, list the available protocol types. When a command class is known,
        // narrow the list to the protocols that support it.
        if (protocolInstance == null) {
            List<String> types = null;
            if (commandClass == null) {
                types = ProtocolProvider.getInstance().getProtocolTypes();
            } else {
                try {
                    types = ProtocolProvider.getInstance().getProtocolTypes(commandClass);
                } catch (NoMatchingProtocolException ex) {
                    // error() exits, so types is non-null by the loop below.
                    error("no available protocols found for command type "
                          + commandClass.getSimpleName());
                }
            }

            // Deal with undocumented features
            for (final Iterator<String> it = types.iterator();
            it.hasNext();) {
                final String type = it.next();
                if (fHandler.isResourceUndocumented(type)) {
                    it.remove();
                }
            }

            // Compulsory item header for the protocol when none is specified
            items.add(fFactory.create(GlobalParameter.PROTOCOL, types.toString(),
                                      fScriptName));

            // Since none are specified, document protocol in general
            items.add(fFactory.create("ProtocolType"));
        } else {
            // Show the available protocol parameters
            for (final Parameter<?> parameter : protocolInstance.getParameterSet().getParameters()) {
                // A credential parameter is not listed itself. It expands into the parameters of
                // each possible credential description, followed by a blank line.
                if (parameter instanceof CredentialParameter) {
                    final CredentialParameter credentialParameter =
                        (CredentialParameter)parameter;
                    final Set<CredentialDescription> descriptions =
                        credentialParameter.getPossibleCredentialDescriptions();
                    items.addAll(addCredentialDescriptions(descriptions));

                    // End with a blank line
                    items.add(HelpItem.SEPARATOR);
                } else {
                    items.add(fFactory.create(parameter));
                }
            }

        }
        return items;
    }

    /**
     * @param descriptions set of credential descriptions that needs to be displayed as part of the
     * help.
     * @return <code>List</code> of <code>HelpItem</code> of descriptions
     */
    private List<HelpItem> addCredentialDescriptions(final Set<CredentialDescription> descriptions) {

        // Remove if the parameter set is empty
        final Set<CredentialDescription> validDescriptions =
            new LinkedHashSet<>();
        // Descriptions without parameters would print as empty alternatives, so they are dropped.
        // LinkedHashSet keeps the input's iteration order.
        for (final CredentialDescription description : descriptions) {
            if (!description.getParameterSet().getParameters().isEmpty()) {
                validDescriptions.add(description);
            }
        }

        final List<HelpItem> items = new LinkedList<>();

        // Zero valid descriptions add nothing, and one adds its parameters plainly. More are shown
        // as brace-delimited alternatives. For example, descriptions with two and one parameters
        // give OR_START, p1, p2, OR_SEP, p3, OR_END.
        switch (validDescriptions.size()) {
        case 0:
            break;
        case 1:
            // 1 credential
            for (final Parameter<?> p :
                validDescriptions.iterator().next().getParameterSet().getParameters()) {
                items.add(fFactory.create(p));
            }
            break;
        default:
            // Many
            items.add(HelpItem.OR_START);
            for (final Iterator<CredentialDescription> it = validDescriptions.iterator();
            it.hasNext();) {
                for (final Parameter<?> p : it.next().getParameterSet().getParameters()) {
                    items.add(fFactory.create(p));
                }
                // There is another credential parameter, add an or separator
                if (it.hasNext()) {
                    items.add(HelpItem.OR_SEP);
                }
            }
            items.add(HelpItem.OR_END);
        }
        return items;
    }

    /**
     * Concatinate the main command items with the global items and the protocol-specific items.
     * @param commandItems items relating to the command type
     * @param protocolItems items relating to the protocol type
     * @return concatinated list
     */
    public List<HelpItem> concatHelpItems(final List<HelpItem> commandItems, final List<HelpItem> protocolItems) {
        // Concatenate all of the help items into a single list
        final List<HelpItem> helpItems = new LinkedList<>();
        // The order is command items, global items, then protocol items. A separator follows each
        // of the first two groups only when that group is non-empty.
        helpItems.addAll(commandItems);
        // End with a blank line if there is command help
        if (commandItems.size() > 0) {
            helpItems.add(HelpItem.SEPARATOR);
        }
        helpItems.addAll(fGlobalItems);
        if (fGlobalItems.size() > 0) {
            // End with a blank line if there is Global help
            helpItems.add(HelpItem.SEPARATOR);
        }
        helpItems.addAll(protocolItems);
        return helpItems;
    }

    /**
     * An error has occured, print out the relevant usage information and exit.
     * @param message the usage information to display
     */
    private void error(final String message) {
        System.err.println("\nError: " + message);
        System.err.println("Type '" + fScriptName + " -help' for more information.\n");
        // Never returns, so code after a call to error() runs only when no error occurred.
        System.exit(1);
    }

    /**
     * Format the output to display the help for the given basic info, additional info and the command
     * line arguments
     * @param header
     * @param protocolInfo
     * @param footer
     * @param examples
     * @param parameterItems
     * @return the formatted output displaying the usage information
     */
    private String formatOutput(final HelpItem header,
                                final HelpItem protocolInfo,
                                final HelpItem footer,
                                final HelpItem examples,
                                final List<HelpItem> parameterItems) {

        // One key column width serves every description, so the descriptions line up.
        final int keyWidth = computeKeyWidth(parameterItems);

        StringBuilder usage = new StringBuilder();

        // Display the header
        usage.append("\n");
        usage.append(header.getKeyDescriptionString(keyWidth));

        // Display the protocol info
        if (protocolInfo != null) {
            usage.append(protocolInfo.getKeyDescriptionString(keyWidth));
        }

        // Display parameter value
        final String start = "Usage: ";
        // Only the first printed item carries "Usage: <script>"; later rows are indented by blanks
        // of the same length. For example, script "foo" gives a 10-character prefix and 10 spaces.
        String firstRow = start + fScriptName;
        String followingRows =
            String.format("%" + firstRow.length() + "s", "");

        for (final HelpItem item : parameterItems) {
            String str = item.getKeyValueString(firstRow);
            // Items that print nothing (hidden, or with blank key and value) leave the first-row
            // prefix for the next item.
            if (str.length() > 0) {
                usage.append(str);
                firstRow = followingRows;
            }
        }
        usage.append("\n");

        // Display the description of all the parameters, removing
        // duplicates
        final LinkedHashSet<HelpItem> uniqueHelpItems =
            new LinkedHashSet<>(parameterItems);
        for (final HelpItem helpItem : uniqueHelpItems) {
            usage.append(helpItem.getKeyDescriptionString(keyWidth));
        }

        // Display the examples
        usage.append(examples.getKeyDescriptionString(keyWidth));

        // Display the footer
        usage.append(footer.getKeyDescriptionString(keyWidth));
        return usage.toString();
    }

    /**
     * @param parameterItems
     * @return the key width
     */
    private int computeKeyWidth(final List<HelpItem> parameterItems) {
        // Compute the max width of the key
        int keyWidth = 0;
        for (final HelpItem item : parameterItems) {
            final String key = item.getKey();
            // Ignore keys that are too long
            if (key.length() <= 16) {
                keyWidth = Math.max(key.length(), keyWidth);
            }
        }
        return keyWidth;
    }

    /**
     * Factory from which HelpItems can be created from parameters.
     */
    private static final class HelpItemFactory {

        private ResourceHandler fHandler;

        /**
         * @param handler the ResourceHandler to use to retrieve resource information
         */
        HelpItemFactory(final ResourceHandler handler) {
            fHandler = handler;
        }

        /**
         * Create a HelpItem from a parameter.
         * @param parameter parameter from which to create HelpItem
         * @param args the arguments to use to format the description
         * @return a HelpItem corresponding to a parameter
         */
        HelpItem create(final Parameter< ? > parameter, final Object... args) {

            // Bracketed when not required, or when required but promptFor() is true, because the
            // value then need not appear on the command line.
            final boolean optional = isParameterOptional(parameter);

            final String key = fHandler.getResourceKey(parameter);
            final String value = fHandler.getResourceValue(parameter);
            final String description = fHandler.getResourceDescription(parameter);

            final HelpItem item = new HelpItem(key, value, description, optional, args);

            // Hide help items that correspond to undocumented features
            item.setHidden(fHandler.isResourceUndocumented(parameter));

            return item;
        }

        /**
         * Create a HelpItem directly from keys in the basic properties file.
         * @param keySuffix the key suffix of the properties to select, such as Header, Footer, etc.
         * @return HelpItem directly constructed
         */
        HelpItem create(final String keySuffix) {
            // Every string-keyed item reads from the Usage. namespace. For example, "Header" reads
            // Usage.Header.
            final String usageKeySuffix = "Usage." + keySuffix;

            final String key = fHandler.getResourceKey(usageKeySuffix);
            final String value = fHandler.getResourceValue(usageKeySuffix);
            final String description = fHandler.getResourceDescription(usageKeySuffix);
            return new HelpItem(key, value, description, false);
        }

        /**
         * Create a HelpItem directly from a command class.
         * @param commandClass used to view properties on a command class
         * @return HelpItem directly constructed
         */
        HelpItem create(final Class<? extends Command> commandClass) {
            // Command class documentation is keyed by simple class name. For example, CopyCommand
            // reads Usage.CopyCommand.
            return create(commandClass.getSimpleName());
        }

        /**
         * Create a HelpItem from a string.
         * @param key
         * @param value
         * @param description
         * @return an item directly constructed
         */
        HelpItem create(final String key, final String value, final String description) {
            // Never hidden or optional, and has no format arguments. An empty description keeps
            // the item out of the description section.
            return new HelpItem(key, value, description, false);
        }

        private boolean isParameterOptional(final Parameter< ? > parameter) {
            return !parameter.isRequired() || parameter.promptFor();
        }
    }

    /**
     * Help Items are to be printed to the screen
     */
    private static final class HelpItem {
        // word wrapping line width
        private static final int LINE_WIDTH = 80;

        /**
         * Recognised by identity below, so other items with an empty key are not treated as
         * separators. In formatOutput's deduplication, though, it equals any item whose key is
         * empty.
         */
        public static final HelpItem SEPARATOR = new HelpItem("", "", "", false);
        /**
         * The two leading backspaces move back over the two-space gap that formatDescription puts
         * after the key column. On a terminal that honours backspace, the braces print in that
         * gap.
         */
        static final HelpItem OR_START = new HelpItem("\b\b{", "", "", false);
        static final HelpItem OR_SEP = new HelpItem("\b\b} or {", "", "", false);
        static final HelpItem OR_END = new HelpItem("\b\b}", "", "", false);


        /**
         * The name of the key
         */
        private String fKey;

        /**
         * The key value
         */
        private String fValue;

        /**
         * The help information
         */
        private String fDescription;

        /**
         * Whether or not the parameter is optional or not
         */
        private boolean fOptional;

        /**
         * Arguments to be formatted in the fDescription
         */
        private Object[] fArgs;

        /**
         * Whether to hide this item
         */
        private boolean fHidden = false;

        HelpItem(final String key, final String value, final String description,
                 final boolean optional, final Object... args) {
            fKey = key;
            fValue = value;
            fDescription = description;
            fOptional = optional;
            fArgs = args;
        }

        /**
         * @return The key
         */
        String getKey() {
            return fKey;
        }

        /**
         * Set whether this item should be hidden
         * @param hidden whether or not to hide
         */
        void setHidden(final boolean hidden) {
            fHidden = hidden;
        }

        /**
         * @param firstPrefix a prefix for the first line
         * @return A formatted string beginning with key followed by the value
         */
        String getKeyValueString(final String firstPrefix) {
            if (fHidden) {
                return "";
            }
            
            // A parameter is omitted if:
            // 1. It's not a separator
            // 2. Both the key and value of the parameter are empty
            if (this != SEPARATOR && fKey.length() == 0 && fValue.length() == 0) {
                return "";
            }

            StringBuilder sb = new StringBuilder(fKey);
            if (fValue != null && fValue.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(fValue);
            }
            if (fOptional) {
                // For example, key "-k" with value "V" becomes "[ -k V ]".
                sb.insert(0, "[ ").append(" ]");
            }

            // The key column width equals the prefix length, so the prefix fills it exactly and
            // the text starts two spaces later.
            return formatDescription(firstPrefix, firstPrefix.length(), sb.toString());
        }

        /**
         * Append the formatted description to the prefix
         * @param keyWidth width of the key string
         * @return the help description of this parameter that contains the key and the description.
         */
        String getKeyDescriptionString(final int keyWidth) {
            if (fHidden) {
                return "";
            }

            // A parameter is omitted if:
            // 1. It's not a separator
            // 2. The description of the parameter is empty
            if (this != SEPARATOR && fDescription.length() != 0) {
                return formatDescription(fKey, keyWidth,
                                         String.format(fDescription, fArgs)) + '\n';
            }
            return "";
        }

        /**
         * Format the description of the parameters
         * @param prefix the text placed in the key column of the first line
         * @param keyWidth width of the key string
         * @param wrappedText a section of information to be displayed
         * @return the help description of this parameter that contains the key and the description.
         */
        private static String formatDescription(final String prefix, final int keyWidth,
                                                final String wrappedText) {
            String actualPrefix = prefix;
            // Subtracts the key column, the two-space gap and one spare column. With keyWidth 16
            // the text is at most 61 wide, so wrapped lines fit in 16 + 2 + 61 = 79 columns.
            int textWidth = LINE_WIDTH - keyWidth - 3;
            StringBuilder out = new StringBuilder();

            for (final String text : wrap(wrappedText, textWidth)) {
                // A prefix wider than the key column goes on a line of its own
                if (actualPrefix.length() > keyWidth) {
                    out.append(actualPrefix).append("\n");
                    actualPrefix = "";
                }
                out.append(String.format("%-" + keyWidth + "s  %s\n", actualPrefix, text));
                // Continuation lines get a blank key column.
                actualPrefix = "";
            }
            return out.toString();
        }

        /**
         * Wrap the text to display across multiple lines.
         * @param text the text to display
         * @param width the line width before wrapping the text
         * @return a list of words to display on each line
         */
        private static List<String> wrap(final String text, final int width) {
            final List<String> list = new LinkedList<>();
            // preserve existing line breaks
            for (final String line : text.split("\n")) {
                String s = line;
                do {
                    int lineLength = s.length();
                    // Cuts at the last space at or before index width. For example, width 10 and
                    // "aaaa bbbb cccc" give "aaaa bbbb" and "cccc". A run with no space in range
                    // is kept whole, even when it is longer than width.
                    if (lineLength >= width) {
                        int lastSpace = s.lastIndexOf(" ", width);
                        if (lastSpace >= 0) {
                            lineLength = lastSpace;
                        }
                    }
                    list.add(s.substring(0, lineLength));
                    // Trimming drops the space at the cut and any leading indentation of the
                    // remainder.
                    s = s.substring(lineLength).trim();
                } while (s.length() > 0);
            }
            return list;
        }

        /**
         * Two HelpItem objects are equivalent if their keys are equal.
         * @param obj the Object to compare
         * @return true if the given Object is equal to this HelpItem
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof HelpItem)) {
                return false;
            }

            final HelpItem item = (HelpItem) obj;
            // Compares keys only, matching hashCode; formatOutput's deduplication relies on this.
            return fKey.equals(item.fKey);
        }

        /**
         * @return the hash code of this HelpItem
         */
        @Override
        public int hashCode() {
            return fKey.hashCode();
        }
    }
}
