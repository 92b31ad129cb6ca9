package com.mathworks.matlab.environment.context;

/*
 * Stand-in for the host's environment library class com.mathworks.matlab.environment.context.Util
 * (not in any part). Called members only: this desktop runs on the local machine, never as the
 * online edition.
 */
public final class Util {
    private Util() {
    }

    public static boolean isMATLABOnline() {
        return false;
    }
}
