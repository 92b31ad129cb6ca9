package java.rmi.activation;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only. There is no activation daemon:
 * a service that it would activate is started by its own main.
 */
public abstract class Activatable {

    protected Activatable() {
    }

    /** Exports the object on the port as an ordinary remote object: nothing activates it later. */
    public static Remote exportObject(final Remote obj, final ActivationID id, final int port)
            throws RemoteException {
        return UnicastRemoteObject.exportObject(obj, port);
    }

    public static Remote exportObject(final Remote obj, final ActivationID id, final int port,
                                      final RMIClientSocketFactory csf, final RMIServerSocketFactory ssf)
            throws RemoteException {
        return UnicastRemoteObject.exportObject(obj, port, csf, ssf);
    }

    public static boolean unexportObject(final Remote obj, final boolean force) throws NoSuchObjectException {
        return UnicastRemoteObject.unexportObject(obj, force);
    }
}
