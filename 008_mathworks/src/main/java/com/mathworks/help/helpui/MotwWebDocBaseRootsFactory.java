package com.mathworks.help.helpui;

import com.mathworks.html.WebUrl;

/**
 * A {@link WebDocBaseRootsFactory} that produces {@link WebDocBaseRoots} instances for resolving
 * web doc urls with and without the release directory component. The url with the release
 * directory is used as the primary root only when viewing the archive documentation, which is
 * controlled by an environment variable.
 */
public class MotwWebDocBaseRootsFactory extends WebDocBaseRootsFactory {

    private static final String USE_RELEASE_DIR_VAR = "MW_HELP_USE_RELEASE_URL";

    @Override
    public WebDocBaseRoots createBaseRoots(WebUrl docbase, String release) {
        // Both roots are built from the stripped base, so they differ only by the appended release
        // directory.
        WebUrl baseWithoutRelease = removeReleaseDirectory(docbase);
        WebUrl baseWithRelease = appendReleaseDirectory(baseWithoutRelease, release);
        // The first argument is the primary root. Archive viewing swaps the order so the
        // release-specific url is tried first.
        return useArchiveDoc() ?
                new WebDocBaseRoots(baseWithRelease, baseWithoutRelease) :
                new WebDocBaseRoots(baseWithoutRelease, baseWithRelease);
    }

    private static boolean useArchiveDoc() {
        try {
            String useReleaseDirSetting = System.getenv(USE_RELEASE_DIR_VAR);
            // Only "true" in any case, or exactly "1", enables archive mode. An unset variable or
            // values such as "yes" give false.
            return useReleaseDirSetting != null && (useReleaseDirSetting.equalsIgnoreCase("true") ||
                    useReleaseDirSetting.equals("1"));
        }
        catch (Throwable e) {
            // Catch Throwable in case of SecurityException or something else bad.
            return false;
        }
    }
}
