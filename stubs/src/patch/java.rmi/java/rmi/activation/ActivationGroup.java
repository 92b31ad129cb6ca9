package java.rmi.activation;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only. There is no activation daemon:
 * a service that it would activate is started by its own main.
 */
public abstract class ActivationGroup {

    protected ActivationGroup() {
    }

    /** With no activation daemon there is no activation system. */
    public static ActivationSystem getSystem() throws ActivationException {
        throw new ActivationException("No activation system");
    }
}
