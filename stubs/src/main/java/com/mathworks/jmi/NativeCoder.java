package com.mathworks.jmi;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's answers to the code generation app's
 * calls, in the types the app reads. A licence checkout (license('checkout', id)) always refuses: 0 as
 * the engine's number. The registered hardware targets (emlcprivate('ctGetRegisteredTargets', ...)):
 * none, an empty list of targets and of their key upgrades, and no hardware registry.
 */
public final class NativeCoder {

    private NativeCoder() {
    }

    /** The answer to the call, or null where it is none of the above. */
    public static Object answer(String function, Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        if ("license".equals(function) && "checkout".equals(args[0])) {
            return new double[] {0};
        }
        if ("emlcprivate".equals(function) && "ctGetRegisteredTargets".equals(args[0])) {
            return new Object[] {new Object[0], new Object[0], null};
        }
        return null;
    }
}
