package java.rmi.activation;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only. There is no activation daemon:
 * a service that it would activate is started by its own main.
 */
public class ActivationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActivationException() {
        super();
    }

    public ActivationException(final String message) {
        super(message);
    }

    public ActivationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
