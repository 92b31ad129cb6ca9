package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSFTPCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchTunneler;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RcpCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.WindowsRcpCopier;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Process-wide registry that maps each Command type to the Protocol classes able to run it, in
 * order of preference. Protocol objects are created only when first asked for.
 */
public final class ProtocolProvider {
    
    /**
     * Created eagerly, so the default registrations in the constructor run when this class is
     * initialised.
     */
    private static final ProtocolProvider INSTANCE = new ProtocolProvider();

    public static ProtocolProvider getInstance() {
        return INSTANCE;
    }
    
    private LazyProtocolMap fProtocolSetByCommand;

    private ProtocolProvider() {
        fProtocolSetByCommand = new LazyProtocolMap();
        
        //Register shell protocols to be used with the shell commands
        PathUtils.Platform platform = PathUtils.Platform.getLocal();
        
        // We add protocols in reverse order to start with, and then we always add first
        if (platform.getPlatformType().isWindows()) {
            //Only on windows
            registerProtocol(ShellCommand.class, PeerOrLocalShellSender.class);
        }
        // Registered after PeerOrLocalShellSender, so on Windows JSchShellSender is the first
        // shell protocol tried.
        registerProtocol(ShellCommand.class, JSchShellSender.class);

        //Register copy protocols to be used with the copy commands
        if(platform.getPlatformType().isWindows()) {
            registerProtocol(CopyCommand.class, WindowsRcpCopier.class);
        } else {
            registerProtocol(CopyCommand.class, RcpCopier.class);
        }
        registerProtocol(CopyCommand.class, JSchSFTPCopier.class);
        // Registered last, so the copy preference is JSchCopier, then JSchSFTPCopier, then the
        // platform's rcp copier.
        registerProtocol(CopyCommand.class, JSchCopier.class);

        //Register tunnel protocols to be used with the tunnel commands
        registerProtocol(TunnelCommand.class, JSchTunneler.class);
    }
    
    /**
     * Registers a <code>Protocol</code> to be available for use with
     * a <code>Command</code> type.
     * @param commandClass
     * @param protocolClass
     * 
     * @note Registers most recently added protocol as preferred use for a particular command type.
     */
     public synchronized void registerProtocol(Class<? extends Command> commandClass, Class<? extends Protocol> protocolClass) {
        // Registering a protocol class that is already present for the command moves it to the
        // front rather than adding a second entry.
        fProtocolSetByCommand.put(commandClass, protocolClass);
    }

    /**
     * Returns all registered {@link Protocol}s, instantiating them if necessary.
     * 
     * @return Set<Protocol>
     */
    public Set<Protocol> getAllAvailableProtocols() {
        // Instantiates every registered protocol. A class that cannot be instantiated raises the
        // unchecked ProtocolCreationException here.
        return fProtocolSetByCommand.getAllProtocols();
    }

    /**
     * Returns a list of protocols corresponding to a Command Class in order of preference of use
     * @param commandClass
     * @return List<Protocol>
     * @throws NoMatchingProtocolException
     */
    List<Protocol> getProtocolsForCommand(Class<? extends Command> commandClass) throws NoMatchingProtocolException {
        final List<Protocol> protocols = getRegisteredProtocols(commandClass);
        // Keeps the first occurrence of each protocol, so preference order survives.
        final Set<Protocol> set = new LinkedHashSet<Protocol>();
        set.addAll(protocols);
        return new LinkedList<Protocol>(set);
    }

    /**
     * Returns the distinct protocol types of all registered protocols,
     * in order of preference.
     * @return  a {@link java.util.List} whose elements are <code>String</code>
     * protocol type IDs
     */
    public List<String> getProtocolTypes() {
        // Ordered first by when each command type was first registered (shell, copy, tunnel by
        // default), then by preference within that type. Protocols that share a type give one
        // entry.
        final Set<Protocol> protocols = fProtocolSetByCommand.getAllProtocols();
        Set<String> set = new LinkedHashSet<String>();
        for(Protocol protocol: protocols) {
            String type = protocol.getProtocolType();
            set.add(type);
        }
        return new LinkedList<String>(set);
    }

    /**
     * Returns a <code>List</code> of protocol types that are applicable to the command type.
     *
     * If no matching protocols are found, a {@link NoMatchingProtocolException} is thrown.
     *
     * @param commandClass  command class to be used to filter the returned list
     *                     of protocol types
     * @return             protocol types that can be used with the command class
     * @throws NoMatchingProtocolException  if no protocol is registered for the command class
     */
    public List<String> getProtocolTypes(Class<? extends Command> commandClass)
            throws NoMatchingProtocolException {
        assert (commandClass != null);

        // Unlike the no-argument overload, this does not de-duplicate types, so two matching
        // protocols with the same type yield that type twice.
        final List<Protocol> protocols = getRegisteredProtocols(commandClass);
        List<String> types = new LinkedList<String>();
        for(Protocol protocol: protocols) {
            String type = protocol.getProtocolType();
            types.add(type);
        }
        return types;
    }

    /**
     * 
     * @param id  type of the protocol
     * @return    the protocol with a given type
     * @throws NoSuchProtocolException if no registered protocol has the given type
     */
    public Protocol getProtocolByType(String id) throws NoSuchProtocolException  {
        // The first protocol in getAllProtocols order with an equal type wins. A null id matches
        // nothing and ends in NoSuchProtocolException.
        Set<Protocol> protocols = fProtocolSetByCommand.getAllProtocols();
        for (Protocol protocol: protocols) {
            if (protocol.getProtocolType().equals(id)) {
                return protocol;
            }
        }

        throw new NoSuchProtocolException(id);
    }

    public Class<? extends Command> getCommandClassByProtocolType(String protocolType) throws NoSuchProtocolException {
        return getProtocolByType(protocolType).getCommandClass();
    }

    /**
     *
     * This method returns the protocols registered for the given command class
     * or any of its command superclasses and interfaces. The order of the protocols
     * guarantees that the highest preference protocols are first.
     * @param commandClass   the command class to find protocols for
     * @return a {@link List} of {@link Protocol}s matching the command class
     * @throws NoMatchingProtocolException if no protocol matches
     */
    private List<Protocol> getRegisteredProtocols(Class<? extends Command> commandClass) throws NoMatchingProtocolException {
        final List<Protocol> matches = new LinkedList<Protocol>();
        final LinkedHashSet<Protocol> set = new LinkedHashSet<Protocol>();
        // The command class itself comes first, then its supertypes, nearest first. Protocols
        // registered for the exact class therefore come before those inherited from a supertype.
        final List<Class<? extends Command>> classes = getInterfacesAndClasses(commandClass);
        
        for (Class<? extends Command> aClass : classes) {
            // Needed because get returns null for an unregistered class, and addAll(null) would
            // throw.
            if (fProtocolSetByCommand.containsKey(aClass)) {
                // The set drops a protocol registered for both the class and a supertype, keeping
                // its earlier, higher-preference position.
                set.addAll(fProtocolSetByCommand.get(aClass));
            }
        }
        if (!set.isEmpty()) {
            matches.addAll(set);
    }

        // Also reached when nothing in the hierarchy has a registration.
        if (matches.isEmpty()) {
            throw new NoMatchingProtocolException(commandClass);
        }

        return new LinkedList<Protocol>(matches);
    }
    
    /**
     * Given a class that implements a command interface, 
     * return a list of all the interfaces and superclasses from which that class derives
     */
    static List<Class<? extends Command>> getInterfacesAndClasses(Class<? extends Command> cls) {
        LinkedHashSet<Class<? extends Command>> returnSet = new LinkedHashSet<Class<? extends Command>>();
        Queue<Class<?>> classQueue = new LinkedList<Class<?>>();
        classQueue.add(cls);
        while (!classQueue.isEmpty()) {
            Class<?> next = classQueue.remove();
            // getSuperclass is null for interfaces and for Object.
            if (next == null) {
                continue;
            }
            // A type outside Command has no Command supertypes, so its branch is not explored.
            if (!(Command.class.isAssignableFrom(next))) {
                continue;
            }
            // The set removes interfaces reached along several paths, keeping the first, nearest
            // position.
            returnSet.add(next.asSubclass(Command.class));
            classQueue.add(next.getSuperclass());
            classQueue.addAll(Arrays.asList(next.getInterfaces()));
        }
        return new LinkedList<Class<? extends Command>>(returnSet);
        
    }

/** This Map class will instantiate Protocol instances only when and if getters are called
 * on the stored Protocol subclasses, caching them for future use.
 * 
 * It will reuse instances for two different command classes if the same Protocol subclass was
 * registered to process both commands.
 */
    private static final class LazyProtocolMap 
    {
        /**
         * Holds the protocol classes for each command class in preference order. Key insertion
         * order gives the command order used by getAllProtocols.
         */
        private Map<Class<? extends Command>, LinkedHashSet<Class<? extends Protocol>>> fProtocolClassSetByCommandClass;
        /**
         * One instance per protocol class, shared by every command that registered it.
         */
        private Map<Class<? extends Protocol>, Protocol> fProtocolInstances;

        public LazyProtocolMap() {
            fProtocolClassSetByCommandClass = new LinkedHashMap<Class<? extends Command>, LinkedHashSet<Class<? extends Protocol>>>();
            fProtocolInstances = new LinkedHashMap<Class<? extends Protocol>, Protocol>();
        }
        
        /**
         * Adds a command class and the protocol associated with it.
         * The most recently added protocol will be at the head of the set.
         * @param commandClass
         * @param interfaceImpl
         */
        public synchronized void put(Class<? extends Command> commandClass, Class<? extends Protocol> interfaceImpl) {
            LinkedHashSet<Class<? extends Protocol>> set = fProtocolClassSetByCommandClass.get(commandClass);
            LinkedList<Class<? extends Protocol>> protocols;
            if (set == null) { // We're first!
                protocols = new LinkedList<Class<? extends Protocol>>();
            } else {
                protocols = new LinkedList<Class<? extends Protocol>>(set);
            }
            // Add the most recent at the beginning of the linked list
            protocols.addFirst(interfaceImpl);
            // A LinkedHashSet cannot insert at its head, so the set is rebuilt from the list. A
            // class that was already present keeps only its new first position.
            set = new LinkedHashSet<Class<? extends Protocol>>(protocols);
            // Replacing the value of an existing key leaves that key's place in the map unchanged.
            fProtocolClassSetByCommandClass.put(commandClass, set);
        }
        
        /**
         * Given a commandClass, this method will lazy-load instantiate and return Protocol subclass instances
         * associated with that CommandClass if any, finally storing the instance for later use.
         * And if the same protocol was stored for two command types, it uses it twice.
         * @param commandClass
         * @return The Protocol(s) associated with the commandclass, instantiated in preference order, or null if none
         */
        public synchronized Set<Protocol> get(Class<? extends Command> commandClass) {
            // Returns null, not an empty set, when the command has no registration.
            if (!containsKey(commandClass)) {
                return null;
            }

            final LinkedHashSet<Class<? extends Protocol>> interfaceImpls = fProtocolClassSetByCommandClass.get(commandClass);

            Set<Protocol> set = new LinkedHashSet<Protocol>();
            for (Class<? extends Protocol> aClass : interfaceImpls) {
                Protocol protocol = getProtocol(aClass);
                set.add(protocol);
            }

            return set;
        }

        /**
         * Needs an accessible no-argument constructor. A failed creation is not cached, so the
         * next call tries again.
         */
        private Protocol getProtocol(Class<? extends Protocol> interfaceImpl) {
            if (!fProtocolInstances.containsKey(interfaceImpl)) {
                        try {
                            fProtocolInstances.put(interfaceImpl, interfaceImpl.newInstance());
                        } catch (InstantiationException e) {
                            throw new ProtocolCreationException(interfaceImpl, e);
                        } catch (IllegalAccessException e) {
                            throw new ProtocolCreationException(interfaceImpl, e);
                        }
                    }
            return fProtocolInstances.get(interfaceImpl);
        }

        public synchronized boolean containsKey(Class<? extends Command> commandClass) {
            return fProtocolClassSetByCommandClass.containsKey(commandClass);
        }
        
        public synchronized Set<Protocol> getAllProtocols() {
            final Set<Protocol> rv = new LinkedHashSet<Protocol>();
            for (LinkedHashSet<Class<? extends Protocol>> set : fProtocolClassSetByCommandClass.values()) {
                for (Class<? extends Protocol> impl : set) {
                    rv.add(getProtocol(impl));
                }
            }
            return rv;
        }

        /**
         * Unchecked, so it passes through callers that declare only NoMatchingProtocolException or
         * NoSuchProtocolException.
         */
        public static final class ProtocolCreationException extends RuntimeException{
            private ProtocolCreationException(Class<? extends Protocol> interfaceImpl, Throwable exception) {
                super("Cannot create an instance of protocol " + interfaceImpl.getSimpleName() + ".", exception);
            }
        }
    }
}
