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

/**
 * Builds and prints the usage text and then ends the JVM. printHelpAndExit exits with 0, and any
 * validation failure goes through error() and exits with 1 without printing help.
 */
public final class HelpPrinter
{
    /**
     * Read once when the class loads. When it is set, help covers only that command type and never
     * offers the command type parameter.
     */
    private static final String COMMAND_TYPE_PROPERTY =
        System.getProperty("commandtype");
    
    /** Registry of available remote execution commands. */
    private final FactoryRegistry fRegistry;
    
    /** Resource handler for localised help. */
    private final ResourceHandler fHandler;

    /** The name of this script. */
    private final String fScriptName;
    
    /** Factory to create HelpItems. */
    private final HelpItemFactory fFactory;
    
    /** The global help items. */
    private final List<HelpItem> fGlobalItems;

    /**
     * Constructs a HelpPrinter object for the given factories.
     * @param registry The factory that creates remote execution commands.
     * @param handler The resource handler used to look up localised help strings.
     * @param scriptName The name of the script we are generating help for.
     */
    public HelpPrinter(final FactoryRegistry registry, final ResourceHandler handler,
                       final String scriptName)
    {
        // The order of the global items added here is the order they appear in every usage
        // listing. COMMAND_TYPE and PROTOCOL are left out because they are added depending on
        // context.
        fRegistry = registry;
        fHandler = handler;
        fScriptName = scriptName;
        fFactory = new HelpItemFactory(fHandler);
        fGlobalItems = new LinkedList<HelpItem>();
        fGlobalItems.add(fFactory.create(GlobalParameter.REMOTE_HOST));
        fGlobalItems.add(fFactory.create(GlobalParameter.REMOTE_PLATFORM_TYPE));
        fGlobalItems.add(fFactory.create(GlobalParameter.USE_BACKSLASH));
        fGlobalItems.add(fFactory.create(GlobalParameter.QUIET));
        fGlobalItems.add(fFactory.create(GlobalParameter.LOG));
        fGlobalItems.add(fFactory.create(GlobalParameter.HELP));
    }

    /**
     * Prints help to the console appropriate to the context represented by <var>e</var>,
     * <var>commandTypeString</var> and <var>protocolType</var> before exiting with a status of 0.
     * @param e The execution exception that led to this help.
     * @param commandTypeString The command type, or null.
     * @param protocolType The protocol type, or null.
     * @param reportErrorOnly If true, prints the error to stderr followed by the help information.
     * Otherwise, prints the error to stderr and exits with a status of 1.
     */
    public void printHelpAndExit(final RemoteExecutionException e,
                                 final String commandTypeString, 
                                 final String protocolType,
                                 final boolean reportErrorOnly)
    {
        // Print full error and stacktrace to log.
        if (e != null)
        {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Logger.LOGGER.warning(sw.toString());
            
            // Print message of exception to stderr.
            final String message = e.getMessage();
            
            // With reportErrorOnly the message is printed and help follows. Otherwise error()
            // exits with status 1, so no help is printed.
            if (reportErrorOnly)
            {
                System.err.println("\nError: " + message);
            }
            else
            {
                error(message);
            }
        }

        
        List<HelpItem> helpItems;
            
        // When specified as a system property, commandtype has a fixed value and the command
        // function no longer has a parameter for commandtype. 
        if (COMMAND_TYPE_PROPERTY == null)
        {
            // Create help items - optional context information will limit this output.
            helpItems = createHelpItems(commandTypeString, protocolType);
        }
        else
        {
            // Will print out only the items for the fixed commandtype.
            helpItems = createHelpItemsFixedCommandType(COMMAND_TYPE_PROPERTY, protocolType);
        }

        // Static help items.
        final HelpItem headerItem = fFactory.create(fScriptName.toUpperCase() + ".Header");
        // Keys are "Usage." plus the upper-cased script name plus the section, then the resource
        // suffix. For example, script "myscript" reads "Usage.MYSCRIPT.Footer.KEY".
        final HelpItem footerItem = fFactory.create(fScriptName.toUpperCase() + ".Footer");
        final HelpItem exampleItem = fFactory.create(fScriptName.toUpperCase() + ".Examples");

        // Format the help items where there can be several lines of usage information. 
        final String helpItemsStr = formatOutput(headerItem, footerItem, exampleItem, helpItems);
        
        // Print the help items.
        System.out.println(helpItemsStr);

        // Status 0 is returned even when an error message was printed above with reportErrorOnly.
        System.exit(0);
    }
        
    /** 
     * Create the help items using the supplied commandTypeString. Will print out all 
     * Parameters/help for the specified command only.
     * @param commandTypeString The command type, or null.
     * @param protocolType The protocol type, or null.
     * @return The list of help items for the specified commandTypeString.
     */
    private List<HelpItem> createHelpItemsFixedCommandType(final String commandTypeString,
            					                           final String protocolType) {
        
        // The only caller passes the non-null system property value.
        assert commandTypeString != null;

        Protocol protocol = null;

        // Get or validate protocol type.
        if (protocolType != null) 
        {
            try
            {
                // An unknown protocol type ends the process in error(), so protocol stays null
                // only when no type was given.
                protocol =
                    ProtocolProvider.getInstance().getProtocolByType(protocolType);
            }
            catch (NoSuchProtocolException ex)
            {
                // Must have specified an invalid protocol type with -protocol
                error("protocol " + protocolType + " does not exist.");
            }
        }

        // Might be null
        final Class<? extends Command> commandClass = fRegistry.getCommandClassByType(commandTypeString);
        
        // Check command type.
        if (protocol != null)
        {
            // TODO This is problematic in the general case because protocols
            //      may support multiple classes of command.
            if (!protocol.getCommandClass().isAssignableFrom(commandClass))
            {
                error("protocol " + protocolType + 
                      " cannot be used for " +
                      "command type " + commandTypeString);
            }
        }
        
        final List<HelpItem> helpItems = new LinkedList<HelpItem>();

        // The command's own item comes before its parameters in the usage line.
        helpItems.add(fFactory.create(commandClass));
        
        // Add help for the commandClass and parameters.
        final CommandFactory<?> commandFactory = fRegistry.getFactoryByCommandClass(commandClass);
        // Parameters appear in the iteration order of the factory's set.
        for (final Parameter<?> parameter : commandFactory.getParameters()) 
        {
            helpItems.add(fFactory.create(parameter));
        }

        // Add help items for the protocols - 
        // the availability of protocols will be dependent on the parameters and the commandtype.
        final List<HelpItem> protocolItems = createProtocolHelpItems(protocol, commandClass); 
        
        // Add all the items together. Also, add items for Global Parameters (e.g. -log).
        // and add some sensible item separators.
        return concatHelpItems(helpItems, protocolItems);       
    }
    
    /** 
     * Create the help items using the supplied commandTypeString. Will print out all 
     * Parameters/help for all commandTypes.
     * @param commandTypeString The command type, or null.
     * @param protocolType The protocol type, or null.
     * @return The list of help items.
     */
    public List<HelpItem> createHelpItems(final String commandTypeString,
                                          final String protocolType)
    {
        // The first item depends on what is known. With neither a command nor a protocol, it is
        // COMMAND_TYPE with the registered types as its format argument. Otherwise it is a bare
        // item named after the command or protocol type; its empty description means it shows only
        // in the usage line.
        final List<HelpItem> helpItems = new LinkedList<HelpItem>();

        // Add a special initial item for COMMAND_TYPE, or commandType, if supplied.
        helpItems.add((commandTypeString == null) ?
            ((protocolType == null)
                ? fFactory.create(GlobalParameter.COMMAND_TYPE, fRegistry.getCommandTypes().toString())
                : fFactory.create(protocolType, "", "")) :
            fFactory.create(commandTypeString, "", ""));

        Protocol protocol = null;

        // Get or validate protocol type.
        if (protocolType != null) 
        {
            try
            {
                // An unknown protocol type exits in error(), so a non-null protocolType here
                // always yields a protocol.
                protocol =
                    ProtocolProvider.getInstance().getProtocolByType(protocolType);
            }
            catch (NoSuchProtocolException ex)
            {
                // Must have specified an invalid protocol type with -protocol
                error("protocol " + protocolType + " does not exist.");
            }
        }

        // Might be null
        final Class<? extends Command> commandClass =
            (commandTypeString == null) ? (protocol == null ? null :
                protocol.getCommandClass()) :
            fRegistry.getCommandClassByType(commandTypeString);
        
        // Check command type.
        if (commandTypeString != null && protocol != null)
        {
            // TODO This is problematic in the general case because protocols
            //      may support multiple classes of command.
            if (!protocol.getCommandClass().isAssignableFrom(commandClass))
            {
                // Checked only when both were given. With only a protocol, the command class was
                // taken from that protocol, so there is nothing to compare.
                error("protocol " + protocolType + 
                      " cannot be used for " +
                      "command type " + commandTypeString);
            }
        }
        
        // [Command type-specific] [Optional] or [Protocol] [Required]
        if (commandClass == null)
        {
            // Missing command type, 
            // [Protocol Type] [Required]
            helpItems.add(fFactory.create("CommandType"));
        }
        else
        {
            // Add help for the commandClass.
            helpItems.add(fFactory.create(commandClass));
            
            // Add help for parameters.
            final CommandFactory<?> commandFactory =
                fRegistry.getFactoryByCommandClass(commandClass);
            // Parameters appear in the iteration order of the factory's set.
            for (final Parameter<?> parameter : commandFactory.getParameters())
            {
                helpItems.add(fFactory.create(parameter));
            }
        }
        
        // Add help items for the protocols - only certain protocols are available 
        // according to the command type.
        final List<HelpItem> protocolItems =
            createProtocolHelpItems(protocol, commandClass); 
        
        // Add all the items together and add some sensible item separators.
        return concatHelpItems(helpItems, protocolItems);
    }

    /**
     * Returns a list of HelpItem objects describing each protocol available. If protocol (and
     * hence commandClass) are null, the list will contain keys for all registered protocols. If
     * protocol (and hence commandClass) are not null, the list will contain keys for all possible
     * credential types for the given protocol. 
     * @param protocol The protocol for which to provide credential information, or null.
     * @param commandClass The command class for which to list available protocols, or null.
     * @return The list of HelpItems describing available protocols and their credentials.
     */
    private List<HelpItem> createProtocolHelpItems(
        final Protocol protocol,
        final Class<? extends Command> commandClass)
    {
        // Lists selectable protocols when none was chosen, or the chosen protocol's parameters
        // otherwise.
        final List<HelpItem> protocolItems = new LinkedList<HelpItem>();
        
        if (protocol == null)
        {
            List<String> availableProtocols = null;
            // With no command class every protocol type is listed; otherwise only those that
            // support the class. If none match, error() exits.
            if (commandClass == null)
            {
                availableProtocols =
                    ProtocolProvider.getInstance().getProtocolTypes();
            }
            else
            {
                try
                {
                    availableProtocols =
                        ProtocolProvider.getInstance().getProtocolTypes(commandClass);
                }
                catch (NoMatchingProtocolException ex)
                {
                    error("no available protocols found for command type " +
                                  commandClass.getSimpleName()); 
                }
            }
            
            // Remove any undocumented protocols from the list.
            final Iterator<String> protocolIterator = availableProtocols.iterator();
            // Removal goes through the iterator, so entries can be dropped while the list is
            // walked.
            while (protocolIterator.hasNext())
            {
                if (fHandler.isResourceUndocumented(protocolIterator.next()))
                {
                    protocolIterator.remove();
                }
            }
            
            // No protocol is selected, so show the available protocols.
            protocolItems.add(fFactory.create(GlobalParameter.PROTOCOL, availableProtocols.toString(), fScriptName));
            // The PROTOCOL item carries the filtered type list as its format argument and is
            // followed by the "Usage.ProtocolType" header item.
            protocolItems.add(fFactory.create("ProtocolType"));
        }
        else
        {
            for (final Parameter<?> parameter : protocol.getParameters())
            {
                // If there are multiple ways to authenticate, then we need the parameters for
                // each way shown separately, separated by or.
                if (parameter instanceof CredentialParameter)
                {
                    // Each possible credential description becomes a group of its parameters.
                    // Groups are joined by an "or" item, and the last group is followed by a
                    // separator.
                    final CredentialParameter param = (CredentialParameter)parameter;
                    
                    // Add item and describe the options.
                    final Iterator<CredentialDescription> descriptionIterator =
                        param.getPossibleCredentialDescriptions().iterator();
                    while (descriptionIterator.hasNext())
                    {
                        // Get next description and parameters that make up that description.
                        final CredentialDescription credential = descriptionIterator.next();
                        
                        // If there are no parameters, we cannot display them.
                        if (credential.getParameters().size() == 0)
                        {
                            // An empty description adds nothing. The "or" decision for the
                            // previous group uses hasNext, which still counts this description.
                            continue;
                        }
                        
                        for (final Parameter<?> p : credential.getParameters())
                        {
                            protocolItems.add(fFactory.create(p));
                        }
                        
                        if (descriptionIterator.hasNext())
                        {
                            // The key starts with four backspace characters, so on a terminal "or"
                            // is drawn further left than the key column. It still counts as 6
                            // characters when the key width is computed.
                            protocolItems.add(fFactory.create("\b\b\b\bor", "", ""));
                        }
                        else
                        {
                            protocolItems.add(HelpItem.SEPARATOR);
                        }
                    }
                }
                else
                {
                    protocolItems.add(fFactory.create(parameter));
                }
            }
        }
        return protocolItems;
    }

    /**
     * Output order is command items, separator, global items, separator, protocol items. A
     * separator follows a section only when that section is non-empty, and the global list always
     * holds the six items added in the constructor.
     */
    public List<HelpItem> concatHelpItems(
            final List<HelpItem> helpItems,
            final List<HelpItem> protocolItems)
    {
        final List<HelpItem> items = new LinkedList<HelpItem>();
        items.addAll(helpItems);
        if (helpItems.size() > 0)
        {
            items.add(HelpItem.SEPARATOR);
        }
        items.addAll(fGlobalItems);
        if (fGlobalItems.size() > 0)
        {
            items.add(HelpItem.SEPARATOR);
        }
        items.addAll(protocolItems);
        return items;
    }

    /**
     * Never returns. Callers depend on this: after a failed lookup the code goes on as if the
     * value were valid.
     */
    private void error(final String errorMessage)
    {
        // Write error message and 'see help...' to standard error. 
        System.err.println("\nError: " + errorMessage);
        System.err.println("Type '" + fScriptName + " -help' for more information.\n");
        
        // Exit with value 1.
        System.exit(1);
    }

    /**
     * Produces a formatted String from the given map of arguments and descriptions.
     * @param headerItem The item specifying the header of the usage.
     * @param footerItem The item specifying the footer of the usage.
     * @param exampleItem The item specifying the examples of usage.
     */
    private String formatOutput(
            final HelpItem headerItem,
            final HelpItem footerItem,
            final HelpItem exampleItem,
            final List<HelpItem> usageItems)
    {
        // Layout is the header, then the usage lines, then one description block per distinct key,
        // then examples and footer. The first usage item follows "Usage: <script>" and later items
        // are indented to the same width.
        final int keyWidth = computeKeyWidth(usageItems);
        
        final StringBuilder outputBuilder = new StringBuilder("\n");

        outputBuilder.append(headerItem.getKeyDescriptionString(keyWidth));
        
        final String space = "";
        String prefix = "Usage: " + fScriptName;

        // A blank string as long as the prefix. For example, script "abc" gives "Usage: abc",
        // which is 10 characters, and a 10-space indent.
        final String prefixSpace = String.format("%" + prefix.length() + "s", space);
        
        for (final HelpItem usageItem : usageItems)
        {
            // Items that render as "" (hidden, or empty key and value) do not use up the
            // first-line prefix. SEPARATOR renders as a padding-only line and does use it up.
            final String usageString = usageItem.getKeyValueString(prefix);
            if (usageString.length() > 0)
            {
                outputBuilder.append(usageString);
                prefix = prefixSpace;
            }
        }
        
        outputBuilder.append("\n");
        
        // Add the key / description mapping.
        for (final HelpItem currentItem : new LinkedHashSet<HelpItem>(usageItems))
        {
            // The LinkedHashSet keeps the first item for each key because equality is by key only.
            // A parameter listed twice is described once, and all empty-key items collapse into
            // one.
            outputBuilder.append(currentItem.getKeyDescriptionString(keyWidth));
        }

        // Append Examples section.
        outputBuilder.append(exampleItem.getKeyDescriptionString(keyWidth));
        
        // Append Footer.
        outputBuilder.append(footerItem.getKeyDescriptionString(keyWidth));
        
        return outputBuilder.toString();
    }

    /**
     * Widest key of at most 16 characters; for example, keys of length 4, 11 and 20 give 11.
     * Longer keys are left out so they do not push every description right; formatDescription puts
     * them on a line of their own instead. Hidden items are counted too.
     */
    private int computeKeyWidth(final List<HelpItem> usageItems)
    {
        int keyWidth = 0;
        for (final HelpItem currentItem : usageItems)
        {
            final String keyString = currentItem.getKey();
            
            // We keep things neat by ignoring long strings as they are likely to hurt us with large spacing.
            if (keyString.length() <= 16)
            {
                 keyWidth = Math.max(keyString.length(), keyWidth);
            }
        }
        return keyWidth;
    }
    
    /**
     * Turns parameters, resource names and literal strings into HelpItems, taking text from the
     * ResourceHandler.
     */
    private static final class HelpItemFactory
    {
        private ResourceHandler fHandler;
        
        HelpItemFactory(final ResourceHandler handler)
        {
            fHandler = handler;
        }
        
        /**
         * args fill the format specifiers in the description when it is printed, not now.
         */
        HelpItem create(final Parameter<?> parameter, final Object... args)
        {
            final String parameterKey = fHandler.getResourceKey(parameter);
            final String parameterValue = fHandler.getResourceValue(parameter);
            final String parameterDescription = fHandler.getResourceDescription(parameter);
            final boolean isParameterRequired = parameter.isRequired();
            
            final HelpItem helpItem = new HelpItem(
                parameterKey, parameterValue, parameterDescription, isParameterRequired, args);
           
            // Check whether this should be visible.
            final boolean isUndocumented = fHandler.isResourceUndocumented(parameter);
            // Hidden items stay in the list: they print nothing but still count toward the key
            // width.
            helpItem.setHidden(isUndocumented);
            
            return helpItem;
        }
        
        HelpItem create(final String nameHeader)
        {
            // For example, "CommandType" becomes "Usage.CommandType", and KEY, VALUE and DESC are
            // appended to that. Such items are always required, so they are never bracketed.
            final String resKey = "Usage." + nameHeader;
            final String headerKey = fHandler.getResourceKey(resKey);
            final String headerValue = fHandler.getResourceValue(resKey);
            final String headerDescription = fHandler.getResourceDescription(resKey);
            return new HelpItem(headerKey, headerValue, headerDescription, true);
        }
        
        HelpItem create(final Class<? extends Command> commandClass)
        {
            // Keyed by simple name; for example, ShellCommand reads "Usage.ShellCommand".
            return create(commandClass.getSimpleName());
        }
        
        HelpItem create(final String protocolKey, final String value, final String description)
        {
            return new HelpItem(protocolKey, value, description, true);
        }
    }
    
    /**
     * One line of usage plus one description block. Equality and hashing use only the key.
     */
    private static final class HelpItem
    {
        private static final int LINE_WIDTH = 80;
        
        /**
         * A single shared instance, recognised by identity rather than by its empty fields.
         */
        public static final HelpItem SEPARATOR = new HelpItem("", "", "", true);
        
        private String fKey;
        private String fValue;
        private String fDescription;
        private boolean fRequired;
        private Object[] fArgs;
        private boolean fHidden = false;
        
        HelpItem(final String key, final String value, final String description,
                 final boolean required, final Object ... args)
        {
            fKey = key;
            fValue = value;
            fDescription = description;
            fRequired = required;
            fArgs = args;
        }
        
        String getKey()
        {
            return fKey;
        }
        
        void setHidden(boolean hidden)
        {
            fHidden = hidden;
        }
        
        String getKeyValueString(final String firstLinePrefix)
        {
            if (fHidden)
            {
                return "";
            }
            
            // Any other item with empty key and value is left out of the usage line.
            if (this != SEPARATOR && fKey.length() == 0 && fValue.length() == 0)
            {
                return "";
            }
            
            final StringBuilder keyBuilder = new StringBuilder(fKey);
            
            if (fValue != null && fValue.length() > 0)
            {
                if (keyBuilder.length() > 0)
                {
                    keyBuilder.append(" ");
                }
                
                keyBuilder.append(fValue);
            }
            
            if (!fRequired)
            {
                // Optional items are bracketed; for example, key "-log" with value "file" gives "[
                // -log file ]".
                keyBuilder.insert(0, "[ ").append(" ]");
            }
            
            // The prefix length is also the padding, so wrapped usage lines line up under the
            // first one.
            return formatDescription(firstLinePrefix, firstLinePrefix.length(), keyBuilder.toString());
        }
        
        String getKeyDescriptionString(final int keyWidth)
        {
            if (fHidden)
            {
                return "";
            }
            
            // ResourceHandler supplies a non-empty default description, so only items built with
            // "" reach this branch.
            if (this == SEPARATOR || fDescription.length() == 0)
            {
                return "";
            }
            
            final int paddingWidth = keyWidth;
            // The description is used as a format string, so a literal percent sign in resource
            // text must be written as %%.
            final String formattedDescription = String.format(fDescription, fArgs);    
            return formatDescription(fKey, paddingWidth, formattedDescription) + "\n";
        }        

        private static String formatDescription(
            final String key,
            final int paddingWidth,
            final String description)
        {
            // For example, padding 11 leaves 69 columns for text. The two-space gap is not
            // subtracted, so a line can reach 82 columns.
            final int descriptionWidth = LINE_WIDTH - paddingWidth;
            
            String firstLinePrefix = key;
            final StringBuilder builder = new StringBuilder();
            for (final String line : wrap(description, descriptionWidth))
            {
                // A key longer than the padding goes on its own line, and the text starts on the
                // next line fully indented.
                if (firstLinePrefix.length() > paddingWidth)
                {
                    builder.append(firstLinePrefix).append("\n");
                    firstLinePrefix = "";
                }
                
                builder.append(String.format("%-" + paddingWidth + "s  %s" + "\n", firstLinePrefix, line));
                firstLinePrefix = "";
            }
            return builder.toString();
        }
        
        /**
         * Splits on newlines and then breaks each line at the last space at or before lineWidth.
         * For example, "aaa bbb" at width 5 gives "aaa" and "bbb". A word with no space in range
         * stays whole and overlong, and empty input gives one empty line.
         */
        private static List<String> wrap(final String input, final int lineWidth)
        {
            final List<String> output = new LinkedList<String>();
            final String[] tokens = input.split("\n");
            
            for (String line : tokens)
            {
                do
                {
                    int splitPoint = line.length();
                    if (splitPoint >= lineWidth)
                    {
                        final int lastSpaceIndex =
                            line.lastIndexOf(" ", lineWidth);
                        if (lastSpaceIndex >= 0)
                        {
                            splitPoint = lastSpaceIndex;
                        }
                    }
                    output.add(line.substring(0, splitPoint));
                    line = line.substring(splitPoint).trim();
                } while (line.length() > 0);
            }
            return output;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof HelpItem))
            {
                return false;
            }
            
            final HelpItem other = (HelpItem) o;
            
            // Key only, matching hashCode. This is what lets the LinkedHashSet in formatOutput
            // drop repeated keys.
            return fKey.equals(other.fKey);
        }

        @Override
        public int hashCode()
        {
            return fKey.hashCode();
        }
    }
}
