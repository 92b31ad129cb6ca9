package java.rmi.activation;

import java.rmi.Remote;

/*
 * Stand-in for the JDK's RMI activation (java.rmi.activation, removed from JDK 17), patched into the
 * java.rmi module (--patch-module java.rmi=target/patch/java.rmi, --add-exports
 * java.rmi/java.rmi.activation=ALL-UNNAMED). Called members only. There is no activation daemon:
 * a service that it would activate is started by its own main.
 */
public interface ActivationSystem extends Remote {
}
