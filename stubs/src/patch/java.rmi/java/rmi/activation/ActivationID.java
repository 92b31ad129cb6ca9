package java.rmi.activation;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UID;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only. There is no activation daemon:
 * a service that it would activate is started by its own main.
 */
public class ActivationID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UID fUid = new UID();

    /** With no activation daemon there is nothing to activate the object: it is refused. */
    public Remote activate(final boolean force) throws ActivationException, RemoteException {
        throw new ActivationException("No activation system: " + this);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ActivationID && ((ActivationID) obj).fUid.equals(fUid);
    }

    @Override
    public int hashCode() {
        return fUid.hashCode();
    }

    @Override
    public String toString() {
        return "ActivationID[" + fUid + "]";
    }
}
