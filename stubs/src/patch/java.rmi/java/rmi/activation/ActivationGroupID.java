package java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only. There is no activation daemon:
 * a service that it would activate is started by its own main.
 */
public class ActivationGroupID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UID fUid = new UID();

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ActivationGroupID && ((ActivationGroupID) obj).fUid.equals(fUid);
    }

    @Override
    public int hashCode() {
        return fUid.hashCode();
    }
}
