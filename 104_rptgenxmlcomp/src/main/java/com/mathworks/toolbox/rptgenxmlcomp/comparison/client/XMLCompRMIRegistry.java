/*
 * Creates one RMI registry per JVM, lazily, on the first call to getInstance, and exposes the port
 * it bound. Creation starts at port 1099 and moves to the next port whenever binding fails. If
 * every port fails, the warning is logged and callers get an instance with no registry and port 0.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.comparisons.log.SingletonComparisonLogger;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.logging.Level;

public class XMLCompRMIRegistry {
    private final Registry fRegistry;
    private final int fPort;

    private XMLCompRMIRegistry(final Registry registry, final int port) {
        fRegistry = registry;
        fPort = port;
    }

    public int getPort() {
        return fPort;
    }

    public static XMLCompRMIRegistry getInstance() {
        return XMLCompRegistryHolder.REGISTRY;
    }

    private static class XMLCompRegistryHolder {
        /**
         * Nested holder idiom: the JVM initializes this class, and so creates the registry, only
         * on first access from getInstance, and class initialization makes that creation happen
         * once even across threads.
         */
        static final XMLCompRMIRegistry REGISTRY = createRegistryInstance(1099);

        private static XMLCompRMIRegistry createRegistryInstance(final int port) {
            try {
                return createRegistry(port);
            } catch (XMLCompConnectionException e) {
                SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
                // Failure is absorbed here, so getInstance never throws; the fallback instance
                // holds a null registry and reports port 0.
                return new XMLCompRMIRegistry(null, 0);
            }
        }

        private static XMLCompRMIRegistry createRegistry(final int port) throws XMLCompConnectionException {

            try {
                final Registry registry = LocateRegistry.createRegistry(port);
                return new XMLCompRMIRegistry(registry, port);
            } catch (RemoteException e) {
                //Try next higher port
                if ((port - 1099) < 20) {
                    return createRegistry(port + 1);
                } else {
                    throw new XMLCompConnectionException(e.getMessage());
                }
            }
        }
    }
}
