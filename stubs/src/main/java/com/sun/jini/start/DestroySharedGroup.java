package com.sun.jini.start;

import java.rmi.activation.ActivationGroup;

/*
 * Stand-in for Jini's tool that destroys a shared activation group (com.sun.jini.start.DestroySharedGroup),
 * which neither jsk-lib 2.1 nor River's start 2.2.3 on Maven Central holds. Called members only. The
 * group lives in the activation system (Phoenix), which JDK 17 no longer has (see the
 * java.rmi.activation stand-in): destroying it fails with the activation system's exception.
 */
public final class DestroySharedGroup {

    private DestroySharedGroup() {
    }

    public static void main(String[] configArgs) throws Exception {
        ActivationGroup.getSystem();
        throw new UnsupportedOperationException("No activation system holds a shared group");
    }
}
