package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSFTPCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchTunneler;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.PsexecShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RcpCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RshShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.WindowsRcpCopier;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides access to the Commands and the Protocols among other things.
 *
 */
public final class ProtocolProvider {
    /**
     * Built eagerly when the class loads, so the constructor's default registrations exist before
     * any caller can look up a protocol.
     */
    private static final ProtocolProvider INSTANCE = new ProtocolProvider();

    // The class of the Command is the key, not the Type of the protocol.

    private LazyProtocolMap fProtocolSetByCommand;

    private ProtocolProvider() {
        fProtocolSetByCommand = new LazyProtocolMap();

        // Registration order matters because each put moves its protocol to the front. The last
        // protocol registered for a command is preferred. On Windows, ShellCommand ends up as
        // JSch, Rsh, Psexec, and CopyCommand as JSch then Rcp.
        PathUtils.Platform localPlatform = PathUtils.Platform.getLocal();
        if (localPlatform.getPlatformType().isWindows()) {
            registerProtocol(ShellCommand.class, PsexecShellSender.class);
        }
        registerProtocol(ShellCommand.class, RshShellSender.class);
        registerProtocol(ShellCommand.class, JSchShellSender.class);

        if (localPlatform.getPlatformType().isWindows()) {
            registerProtocol(CopyCommand.class, WindowsRcpCopier.class);
        } else {
            registerProtocol(CopyCommand.class, RcpCopier.class);
        }
        registerProtocol(CopyCommand.class, JSchSFTPCopier.class);
        registerProtocol(CopyCommand.class, JSchCopier.class);

        registerProtocol(TunnelCommand.class, JSchTunneler.class);
    }

    public static ProtocolProvider getInstance() {
        return INSTANCE;
    }
    
    /**
     * Registering a protocol class that is already present moves it to the front rather than
     * adding it twice. For example, [A, B] plus B becomes [B, A].
     */
    public synchronized void registerProtocol(Class<? extends Command> commandClass, Class<? extends Protocol> protocolClass) {
        fProtocolSetByCommand.put(commandClass, protocolClass);
    }

    public Set<Protocol> getAllAvailableProtocols() {
        return fProtocolSetByCommand.getAllProtocols();
    }

    /**
     * Returns the list of protocols, in order of preference, that can be used for running a command
     * class on a host. Preference is given to protocols the host has been configured to use,
     * followed by the registered protocols for the command class.
     * 
     * @param commandClass - the class of the command to run.
     * @param host - the host to run on, may be null.
     * @return a list of protocols
     */
    List<Protocol> getProtocolsForCommandAndHost(Class<? extends Command> commandClass, Host host) throws NoMatchingProtocolException {
        // Insertion order is preference order. Host-configured protocols are added first, and a
        // registered protocol already in the set keeps its earlier place.
        LinkedHashSet<Protocol> protocolSet = new LinkedHashSet<Protocol>();

        if (host != null) {
            // The host is asked about the class itself and then each Command supertype, so a
            // setting on a more specific type comes first.
            for (Class<? extends Command> commandClassOrInterface : getInterfacesAndClasses(commandClass)) {
                Protocol protocol = host.getProtocolForCommand(commandClassOrInterface);
                if (protocol != null) {
                    protocolSet.add(protocol);
                }
            }
        }
        // This throws NoMatchingProtocolException when nothing is registered for the hierarchy,
        // even if the host supplied a protocol.
        protocolSet.addAll(getRegisteredProtocols(commandClass));

        return new LinkedList<Protocol>(protocolSet);
    }

    /**
     * Ensure each type of protocol is only represented once.
     * 
     * @return list of String objects containing the type of protocol.
     */
    public List<String> getProtocolTypes() {
        // Several protocols can share a type, so the set keeps one entry per type, in the order
        // first seen.
        Set<String> types = new LinkedHashSet<String>();
        for (Protocol protocol : fProtocolSetByCommand.getAllProtocols()) {
            types.add(protocol.getProtocolType());
        }
        return new LinkedList<String>(types);
    }

    /**
     * Returns the types of the protocols registered for the command class.
     */
    public List<String> getProtocolTypes(Class<? extends Command> commandClass) throws NoMatchingProtocolException {
        assert(commandClass != null);
        List<String> types = new LinkedList<String>();
        for (Protocol protocol : getRegisteredProtocols(commandClass)) {
            types.add(protocol.getProtocolType());
        }
        return types;
    }
    

    /**
     * Get instance of the protocol for a given type.
     * 
     * @param protocolType Type of protocol
     * @return instance of protocol supporting the input type
     * @throws NoSuchProtocolException : can't find the protocol.
     */
    public Protocol getProtocolByType(String protocolType) throws NoSuchProtocolException {
        // Every registered protocol is instantiated here. The first one whose type matches wins.
        for (Protocol protocol : fProtocolSetByCommand.getAllProtocols()) {
            if (protocol.getProtocolType().equals(protocolType)) {
                return protocol;
            }
        }
        throw new NoSuchProtocolException(protocolType);
    }

    
    /**
     * Get the command class associated with a given protocol type.
     */
    public Class<? extends Command> getCommandClassByProtocolType(String protocolType) throws NoSuchProtocolException {
        return getProtocolByType(protocolType).getCommandClass();
    }

    
    /**
     * Using the specified command class, collect the protocols registered for it and for
     * all of the command classes and interfaces it extends or implements.
     * 
     * @param commandClass
     * @return list that contains at least one Protocol.
     * @throws NoMatchingProtocolException if no protocol is registered.
     */
    private List<Protocol> getRegisteredProtocols(Class<? extends Command> commandClass) throws NoMatchingProtocolException {
        // Protocols of more specific classes come first. One registered under several supertypes
        // is kept once, at its first position.
        LinkedHashSet<Protocol> protocolSet = new LinkedHashSet<Protocol>();
        for (Class<? extends Command> commandClassOrInterface : getInterfacesAndClasses(commandClass)) {
            if (fProtocolSetByCommand.containsKey(commandClassOrInterface)) {
                protocolSet.addAll(fProtocolSetByCommand.get(commandClassOrInterface));
            }
        }
        if (protocolSet.isEmpty()) {
            throw new NoMatchingProtocolException(commandClass);
        }
        return new LinkedList<Protocol>(protocolSet);
    }
    
    
    /**
     * Return a list of the input class and all Command classes and interfaces that are, directly or
     * indirectly, implemented or extended by it.
     * 
     * @param commandClass - the class to start from.
     * @return List containing the answer.
     */
    static List<Class<? extends Command>> getInterfacesAndClasses(Class<? extends Command> commandClass) {
        // Breadth-first walk over superclasses and interfaces. For example, a class implementing
        // only ShellCommand yields [that class, ShellCommand, Command].
        LinkedHashSet<Class<? extends Command>> set = new LinkedHashSet<Class<? extends Command>>();
        List<Class<?>> list = new LinkedList<Class<?>>();
        list.add(commandClass);
        while (!list.isEmpty()) {
            Class<?> clazz = list.remove(0);
            // getSuperclass returns null for interfaces and for Object.
            if (clazz == null) continue;
            // Types outside the Command hierarchy are dropped, and their supertypes are never
            // visited.
            if (!Command.class.isAssignableFrom(clazz)) continue;
            // The set removes interfaces that are reached by more than one path.
            set.add(clazz.asSubclass(Command.class));
            list.add(clazz.getSuperclass());
            list.addAll(Arrays.asList(clazz.getInterfaces()));
        }

        return new LinkedList<Class<? extends Command>>(set);
    }


    
    /**
     * Stores protocol classes per command class and creates each protocol only when first looked
     * up. One instance per protocol class is shared across all command classes.
     */
    private static final class LazyProtocolMap {
        
        private Map<Class<? extends Command>, LinkedHashSet<Class<? extends Protocol>>> fProtocolClassSetByCommandClass;
        private Map<Class<? extends Protocol>, Protocol> fProtocolInstances;
        
        public LazyProtocolMap() {
            fProtocolClassSetByCommandClass = new LinkedHashMap<Class<? extends Command>, LinkedHashSet<Class<? extends Protocol>>>();
            fProtocolInstances = new LinkedHashMap<Class<? extends Protocol>, Protocol>();
        }
        
        /**
         * Copying into a list lets the new class be placed first. Rebuilding the set then drops
         * any later duplicate.
         */
        public synchronized void put(Class<? extends Command> commandClass, Class<? extends Protocol> protocolClass) {
            LinkedHashSet<Class<? extends Protocol>> protocolClasses = fProtocolClassSetByCommandClass.get(commandClass);
            LinkedList<Class<? extends Protocol>> protocolList = (protocolClasses == null)?
                    new LinkedList<Class<? extends Protocol>>() :
                    new LinkedList<Class<? extends Protocol>>(protocolClasses);
            protocolList.addFirst(protocolClass);
            fProtocolClassSetByCommandClass.put(commandClass, new LinkedHashSet<Class<? extends Protocol>>(protocolList));
        }
        
        /**
         * Returns null for an unregistered command class, so callers check containsKey first.
         */
        public synchronized Set<Protocol> get(Class<? extends Command> commandClass) {
            if (!fProtocolClassSetByCommandClass.containsKey(commandClass)) {
                return null;
            }

            Set<Protocol> returnSet = new LinkedHashSet<Protocol>();
            for (Class<? extends Protocol> protocolClass : fProtocolClassSetByCommandClass.get(commandClass)) {
                returnSet.add(getProtocol(protocolClass));
            }
            
            return returnSet;
        }
        
        /**
         * Needs an accessible no-argument constructor. A failed creation is not cached, so the
         * next lookup tries again.
         */
        private synchronized Protocol getProtocol(Class<? extends Protocol> protocolClass) {
            if (!fProtocolInstances.containsKey(protocolClass)) {
                try {
                    fProtocolInstances.put(protocolClass, protocolClass.newInstance());
                } catch (InstantiationException e) {
                    throw new ProtocolCreationException(protocolClass, e);
                } catch (IllegalAccessException e) {
                    throw new ProtocolCreationException(protocolClass, e);
                }
            }

            return fProtocolInstances.get(protocolClass);
        }
        
        public synchronized boolean containsKey(Class<? extends Command> commandClass) {
            return fProtocolClassSetByCommandClass.containsKey(commandClass);
        }
        
        /**
         * A single protocol class that cannot be created makes this whole call throw.
         */
        public synchronized Set<Protocol> getAllProtocols() {
            Set<Protocol> protocols = new LinkedHashSet<Protocol>();
            for (LinkedHashSet<Class<? extends Protocol>> protocolClasses : fProtocolClassSetByCommandClass.values()) {
                for (Class<? extends Protocol> protocolClass : protocolClasses) {
                    protocols.add(getProtocol(protocolClass));
                }
            }
            return protocols;
        }
        
        /**
         * Unchecked, so get and getAllProtocols need no throws clause.
         */
        public static final class ProtocolCreationException extends RuntimeException {
            
            private ProtocolCreationException(Class<? extends Protocol> protocolClass, Throwable cause) {
                super("Cannot create an instance of protocol " + protocolClass.getSimpleName() + ".", cause);
            }
        }
    }

}
