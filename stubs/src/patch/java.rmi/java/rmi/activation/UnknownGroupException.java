package java.rmi.activation;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only: the activation system's admin
 * interface (Jini's phoenix ActivationAdmin) names it among the exceptions of its group queries.
 */
public class UnknownGroupException extends ActivationException {

    private static final long serialVersionUID = 1L;

    public UnknownGroupException(final String message) {
        super(message);
    }
}
