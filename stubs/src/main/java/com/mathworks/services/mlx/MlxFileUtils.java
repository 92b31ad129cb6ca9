package com.mathworks.services.mlx;

/**
 * Stand-in for the host's live-script file support. The live editor is not in this build, so the
 * live-script (.mlx) feature is off unless the system property "mlx.enabled" turns it on. Called
 * members only.
 */
public final class MlxFileUtils {
    private MlxFileUtils() {
    }

    public static boolean isMlxEnabled() {
        return Boolean.getBoolean("mlx.enabled");
    }

    /** The rich-script form of live scripts: off with the live editor, unless "mlx.enabled" is set. */
    public static boolean isRichScriptEnabled() {
        return isMlxEnabled();
    }
}
