package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps two lookups: from type string to command class, and from command class to factory. Both
 * return null for anything never registered.
 */
public final class FactoryRegistry
{
    /** Map from command type to command class. */
    private final Map<String, Class<? extends Command>> fCommandClassByType;
    
    /** Map from command class to factory. */
    private final Map<Class<? extends Command>, CommandFactory<? extends Command>> fFactoryByCommandClass;
    
    /**
     * Constructs a factory registry instance.
     */
    public FactoryRegistry()
    {
        // Plain HashMaps, so the order of getCommandTypes is unspecified, and so is the order of
        // the command list shown in help.
        fCommandClassByType = new HashMap<String, Class<? extends Command>>();
        fFactoryByCommandClass = new HashMap<Class<? extends Command>, CommandFactory<? extends Command>>();
    }

    /**
     * Registers the default command factories (ShellCommandFactory, CopyCommandFactory,
     * TunnelCommandFactory).
     */
    public void registerDefaultCommandFactories()
    {
        registerCommandFactory(new ShellCommandFactory());
        registerCommandFactory(new CopyCommandFactory());
        registerCommandFactory(new TunnelCommandFactory());
    }
    
    /**
     * Registers a command factory.
     * @param factory A command factory to register.
     */
    public void registerCommandFactory(final CommandFactory<? extends Command> factory)
    {
        // A later factory with the same type or the same class silently replaces the earlier
        // entry. Two types that map to one class end up sharing the newest factory.
        fCommandClassByType.put(factory.getCommandType(), factory.getCommandClass());
        fFactoryByCommandClass.put(factory.getCommandClass(), factory);
    }
    
    /**
     * Gets the command class by command type string.
     * 
     * @param command_type_string  a string type of registered command.
     * @return a class implementing {@link Command}.
     */
    public Class<? extends Command> getCommandClassByType(final String command_type_string)
    {
        // Returns null for an unknown type; check with isCommandTypeRegistered first if that
        // matters.
        return fCommandClassByType.get(command_type_string);
    }

    /**
     * Gets a CommandFactory instance by command class implementing {@link Command}.
     * 
     * @param commandClass  the command class
     * @return a CommandFactory instance
     */
    public CommandFactory<?> getFactoryByCommandClass(final Class<? extends Command> commandClass)
    {
        return fFactoryByCommandClass.get(commandClass);
    }
    
    /**
     * Gets <code>true</code> if the specified command type is registered.
     * 
     * @param command_type_string  a string type of registered command.
     * @return <code>true</code> if registered, otherwise <code>false</code>.
     */
    public boolean isCommandTypeRegistered(final String command_type_string)
    {
        return fCommandClassByType.containsKey(command_type_string); 
    }

    /**
     * Gets the command type strings available.
     * 
     * @return the set of command type strings available.
     */
    public Set<String> getCommandTypes()
    {
        // This is the map's live key set, not a copy. Later registrations appear in it, and
        // removing from it unregisters the type.
        return fCommandClassByType.keySet();
    }
}
