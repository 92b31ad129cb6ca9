package com.sun.jini.start;

import java.rmi.activation.ActivationGroup;

import net.jini.config.Configuration;

/*
 * Stand-in for Jini's descriptor of a service in a shared activation group
 * (com.sun.jini.start.SharedActivatableServiceDescriptor), which neither jsk-lib 2.1 nor River's
 * start 2.2.3 on Maven Central holds. Called members only. Creating the service registers it with
 * the activation system (Phoenix), which JDK 17 no longer has (see the java.rmi.activation
 * stand-in): create fails with the activation system's exception.
 */
public class SharedActivatableServiceDescriptor implements ServiceDescriptor {

    @Override
    public Object create(Configuration config) throws Exception {
        ActivationGroup.getSystem();
        throw new UnsupportedOperationException("No activation system to register the service with");
    }

    /** What create hands back: the created service's proxy. */
    public static class Created {
        public final Object proxy;

        public Created(Object proxy) {
            this.proxy = proxy;
        }
    }
}
